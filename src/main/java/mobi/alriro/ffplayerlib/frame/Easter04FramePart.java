/*
 * Draws an animated decorative frame over video playback: a tiled bitmap background outside a
 * rounded window, a blurred shadow ring, an outline around the window, and bitmap stickers (leaves
 * scattered along the window edge plus one larger corner image). A part is set up in a fixed
 * order: iniData sizes everything from the frame dimensions, loadImages takes references to
 * bitmaps shared by every instance, and reBuildPaths builds the window, creates the stickers,
 * trims the paddings in adjustPaddings and then builds the border and shadow paths and the tile
 * shader. draw is then called with the play time and paints only between startTime and endTime.
 * The shared bitmaps are counted by createSum and recycled when the last instance releases them.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class Easter04FramePart extends FramePart {
    /**
     * Number of loadImages calls not yet matched by onRelease; the static bitmaps are loaded when
     * it is 0 and recycled when it drops back to 0.
     */
    private static int createSum = 0;
    /**
     * The four static bitmaps are shared by every instance, so an instance must not recycle them
     * itself; only onRelease does, at a count of 0.
     */
    private static Bitmap easterBitmap;
    private static Bitmap hwStickerBitmap;
    private static Bitmap hwTileBitmap;
    private static Bitmap leafBitmap;
    private int bgBottomPadding;
    private int bgLeftPadding;
    protected Path bgMaskPath;
    private int bgRightPadding;
    private int bgTopPadding;
    protected Path borderClipPath;
    protected float borderLength;
    protected PathMeasure borderMeasure;
    protected int borderPadding;
    protected Path borderPath;
    protected int borderRadius;
    /**
     * Offset in pixels along the closed border path, recomputed from the play time on each draw
     * while isLoopBorder is set.
     */
    private int distance = 0;
    protected boolean isClipBorder;
    protected boolean isLoopBorder;
    /**
     * Both flags start true; isScalePadding makes adjustPaddings compute an aspect-dependent
     * correction.
     */
    protected boolean isScalePadding = true;
    protected boolean isShadowBorder = true;
    protected RectF linearRect;
    protected float loopSpeed;
    /**
     * Shifts applied to every rect in reBuildPaths; adjustPaddings sets one of them, and both keep
     * their values across later rebuilds.
     */
    protected float offsetHorPadding = 0.0f;
    protected float offsetVerPadding = 0.0f;
    protected int primitiveHeight;
    protected int primitiveSpacing;
    protected int primitiveWidth;
    protected List<FrameSticker> frameStickers;
    protected Paint bgPaint;
    protected Paint shadowPaint;
    protected Paint borderPaint;
    protected Paint linearPaint;
    protected int radius;
    protected Random random;
    protected int shadowColor;
    protected int shadowPadding;
    protected Path shadowPath;
    protected int shadowStrokeWidth;
    protected Bitmap stickerBitmap;
    protected Bitmap tileBitmap;
    /**
     * 0 for a near-square frame, 1 for portrait and 2 for landscape, as chosen in iniData; it
     * decides paddings and sticker placement.
     */
    private int windowsType;

    /**
     * Bitmap placed inside a parent box through Gravity and drawn with a matrix that build
     * precomputes; it either cycles through a list of frames or shows one bitmap.
     */
    protected static class FrameSticker {
        private List<ValueAnimator> animators;
        private Bitmap bitmap;
        private int bitmapHeight;
        private int bitmapWidth;
        private int frameIndex;
        private boolean isMirror;
        private int rotate;
        private int scaleCentX;
        private int scaleCentY;
        private int xAdj;
        private int yAdj;
        /**
         * 3 is the Gravity value for left alignment.
         */
        private int gravity = 3;
        private float fatherWidth;
        private float fatherHeight;
        private int rotateCentX;
        private int rotateCentY;
        private float scale = 1.0f;
        private int alpha = 255;
        private Matrix matrix = new Matrix();
        private Paint paint = new Paint();
        private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        private int frameWaitTime = 100;
        private float width;
        private float height;

        public FrameSticker() {}

        /**
         * Must run after the size, parent size and gravity setters, since draw uses the matrix
         * only as last built; it returns this so it can end a setter chain.
         */
        public FrameSticker build() {
            Rect rectFather = new Rect(0, 0, (int) this.fatherWidth, (int) this.fatherHeight);
            Rect rect = new Rect();
            // An adjust of -1 marks a value adjustPaddings must leave alone; here it is placed as
            // 0.
            int i = this.xAdj;
            if (i == -1) {
                i = 0;
            }
            int i2 = this.yAdj;
            if (i2 == -1) {
                i2 = 0;
            }
            // Gravity.apply fits a width by height box into the parent with the adjusts as
            // offsets; for bottom gravity a negative yAdj pushes the box below the parent's bottom
            // edge.
            Gravity.apply(this.gravity, (int) this.width, (int) this.height, rectFather, i, i2, rect);
            
            // One ratio is used for both axes, so the bitmap keeps its aspect ratio and height
            // only affects where Gravity places the box; e.g. a 200 px wide bitmap with width 100
            // is drawn at 0.5 scale.
            float widthRatio = this.width / ((float) this.bitmapWidth);
            this.matrix.reset();
            // A rotation centre of (0, 0) is read as unset and falls back to the bitmap centre.
            if (this.rotateCentX == 0 && this.rotateCentY == 0) {
                this.matrix.postRotate((float) this.rotate, ((float) this.bitmapWidth) / 2.0f, ((float) this.bitmapHeight) / 2.0f);
            } else {
                this.matrix.postRotate((float) this.rotate, (float) this.rotateCentX, (float) this.rotateCentY);
            }
            // The flip is about x = 0, so a mirrored bitmap extends leftwards from the point it is
            // later translated to.
            if (this.isMirror) {
                this.matrix.postScale(-1.0f, 1.0f);
            }
            // The user scale comes before the fit-to-width scale, so scaleCent is in bitmap
            // pixels.
            this.matrix.postScale(this.scale, this.scale, (float) this.scaleCentX, (float) this.scaleCentY);
            this.matrix.postScale(widthRatio, widthRatio);
            // Translation comes last so rotation, mirroring and scaling all happen in bitmap space
            // before the image is moved to the Gravity box.
            this.matrix.postTranslate((float) rect.left, (float) rect.top);
            this.paint.setAlpha(this.alpha);
            return this;
        }

        /**
         * playTime is relative to the frame part's start time, so frame cycling and animators
         * begin when the part appears.
         */
        public void draw(Canvas canvas, long playTime) {
            if (this.animators != null) {
                for (ValueAnimator valueAnimator : this.animators) {
                    // An animator is only seeked once the play time has passed its start delay;
                    // before that it keeps its current state.
                    if (playTime >= valueAnimator.getStartDelay()) {
                        valueAnimator.setCurrentPlayTime(playTime - valueAnimator.getStartDelay());
                    }
                }
                // The matrix is rebuilt after seeking so it reflects the sticker's current rotate,
                // scale, alpha and adjust values.
                build();
            }
            if (this.bitmaps.size() > 0) {
                // Frames loop on a fixed interval, e.g. frameWaitTime 100, playTime 750 and three
                // frames gives 7 % 3 = frame 1; frameWaitTime must be non-zero or the division
                // throws.
                this.frameIndex = ((int) (playTime / ((long) Math.round((float) this.frameWaitTime)))) % this.bitmaps.size();
                if (Easter04FramePart.isExistBmp((Bitmap) this.bitmaps.get(this.frameIndex))) {
                    canvas.drawBitmap((Bitmap) this.bitmaps.get(this.frameIndex), this.matrix, this.paint);
                    return;
                }
                return;
            } else if (Easter04FramePart.isExistBmp(this.bitmap)) {
                canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
                return;
            } else {
                return;
            }
        }

        public int getAlpha() {
            return this.alpha;
        }

        public int getRotate() {
            return this.rotate;
        }

        public float getScale() {
            return this.scale;
        }

        public int getXAdj() {
            return this.xAdj;
        }

        public int getYAdj() {
            return this.yAdj;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public FrameSticker setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
            return this;
        }

        public FrameSticker setFatherSize(float fatherWidth, float fatherHeight) {
            this.fatherWidth = fatherWidth;
            this.fatherHeight = fatherHeight;
            return this;
        }

        public FrameSticker setFrameWaitTime(int frameWaitTime) {
            this.frameWaitTime = frameWaitTime;
            return this;
        }

        public FrameSticker setGravity(int gravity, int xAdj, int yAdj) {
            this.gravity = gravity;
            this.xAdj = xAdj;
            this.yAdj = yAdj;
            return this;
        }

        /**
         * The bitmap must not be null since its size is read at once; it is only drawn when the
         * frame list is empty.
         */
        public FrameSticker setImage(Bitmap bitmap, float width, float height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            return this;
        }

        /**
         * Appends to the frame list, so repeated calls add to the existing frames instead of
         * replacing them.
         */
        public FrameSticker setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }

        public FrameSticker setImageSize(float width, float height, int bitmapWidth, int bitmapHeight) {
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public FrameSticker setMirror(boolean mirror) {
            this.isMirror = mirror;
            return this;
        }

        public FrameSticker setRotate(int rotate) {
            this.rotate = rotate;
            return this;
        }

        public FrameSticker setRotateCent(int rotateCentX, int rotateCentY) {
            this.rotateCentX = rotateCentX;
            this.rotateCentY = rotateCentY;
            return this;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public FrameSticker setScaleCent(int scaleCentX, int scaleCentY) {
            this.scaleCentX = scaleCentX;
            this.scaleCentY = scaleCentY;
            return this;
        }

        public void setXAdj(int XAdj) {
            this.xAdj = XAdj;
        }

        public void setYAdj(int YAdj) {
            this.yAdj = YAdj;
        }
    }

    /**
     * Sets up only the paints and the sticker list; no sizes, bitmaps or paths are built, so
     * restoreFromMemento has to run before the part can be drawn.
     */
    public Easter04FramePart() {
        super(0, 0, 0, 0.0f, 0.0f);
        bgPaint = new Paint();
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        if (Build.VERSION.SDK_INT >= 19) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.SOLID));
        }
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.appContext, 1.0f));
        borderPaint.setColor(-16776961);
        frameStickers = new ArrayList<FrameSticker>();
        linearPaint = new Paint();
        linearPaint.setStyle(Paint.Style.STROKE);
        linearPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.appContext, 4.0f));
        linearPaint.setColor(-12940999);
    }

    public Easter04FramePart(int frameIndex, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(frameIndex, startTime, endTime, frameWidth, frameHeight);
        // iniData must run first because the shadow paint below reads shadowStrokeWidth and
        // shadowColor, and loadImages scales the tile by the frame size it uses.
        iniData();
        this.bgPaint = new Paint();
        this.shadowPaint = new Paint();
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.shadowPaint.setStrokeWidth((float) this.shadowStrokeWidth);
        this.shadowPaint.setColor(this.shadowColor);
        // BlurMaskFilter is only applied on API 19 and later; older devices draw the shadow as a
        // plain stroke.
        if (Build.VERSION.SDK_INT >= 19) {
            this.shadowPaint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.SOLID));
        }
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.appContext, 1.0f));
        this.borderPaint.setColor(-16776961);
        this.frameStickers = new ArrayList();
        this.linearPaint = new Paint();
        this.linearPaint.setStyle(Paint.Style.STROKE);
        this.linearPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.appContext, 4.0f));
        this.linearPaint.setColor(-12940999);
        loadImages();
        reBuildPaths(frameWidth, frameHeight);
    }

    /**
     * A bitmap is usable only when it is non-null and not yet recycled; the shared bitmaps may be
     * recycled by another instance's release.
     */
    protected static boolean isExistBmp(Bitmap bitmap) {
        return (bitmap == null || bitmap.isRecycled()) ? false : true;
    }

    /**
     * Trims every padding so the border outline fits the primitive width, and sets the offset that
     * recentres the border on non-square frames. Does nothing while primitiveWidth is 0; it
     * mutates the paddings in place, so it must follow a fresh iniData, or repeated rebuilds would
     * shrink them again.
     */
    private void adjustPaddings(float frameWidth, float frameHeight) {
        if (this.primitiveWidth != 0) {
            Path path = new Path();
            float scaleWidth = 1.0f;
            float scaleHeight = 1.0f;
            // For a 640 by 360 frame getScreenValue(n) is n, so bgTopPadding 30 gives scaleWidth =
            // 15 - 15 * 360 / 640 = 6.5625; for portrait the same formula fills scaleHeight from
            // bgLeftPadding, and a square frame keeps both at 1.
            if (this.isScalePadding) {
                if (frameWidth > frameHeight) {
                    scaleWidth = ((float) (this.bgTopPadding / 2)) - ((float) (this.bgTopPadding / 2)) * (frameHeight / frameWidth);
                } else if (frameWidth < frameHeight) {
                    scaleHeight = ((float) (this.bgLeftPadding / 2)) - ((float) (this.bgLeftPadding / 2)) * (frameWidth / frameHeight);
                }
            }
            // With borderPadding 28 and the numbers above, the rect is inset 27 horizontally and
            // 21.4375 vertically, giving a 586 by 317.125 round rect with corner radius 40.
            RectF rectF = new RectF(((float) this.borderPadding) - scaleHeight, ((float) this.borderPadding) - scaleWidth, frameWidth - (((float) this.borderPadding) - scaleHeight), frameHeight - (((float) this.borderPadding) - scaleWidth));
            path.addRoundRect(rectF, (float) this.borderRadius, (float) this.borderRadius, Path.Direction.CW);
            float length = new PathMeasure(path, true).getLength();
            Log.e("TAG", " borderLength1=" + length);
            float primitiveW = (float) this.primitiveWidth;
            float spacing = (float) this.primitiveSpacing;
            // Shrink the paddings so the border length fits a whole number of primitives
            float remainder = length % (primitiveW + spacing);
            // Cutting each padding by a lengthens each of the four straight edges by 2a, 8a in
            // total, so dividing the shortfall by 8 brings the length up to the next multiple;
            // e.g. length about 1737.6 with primitive 23 and spacing 0 leaves about 12.6, so the
            // cut is about (23 - 12.6) / 8 = 1.3.
            float adjustPadding = 0.0f;
            if (!(remainder == 0.0f || remainder == Float.NaN)) {
                adjustPadding = ((((spacing + primitiveW) - remainder) / 4.0f) / 2.0f) + 0.0f;
            }
            // The expression reduces algebraically to the scale value itself, so offsetVerPadding
            // becomes 6.5625 in the landscape example, while portrait and square frames set
            // offsetHorPadding to scaleHeight instead.
            if (this.isScalePadding) {
                if (scaleWidth != 1.0f) {
                    this.offsetVerPadding = ((float) this.borderPadding) - adjustPadding;
                    this.offsetVerPadding -= (((float) this.borderPadding) - adjustPadding) / ((((float) this.borderPadding) - adjustPadding) / ((((float) this.borderPadding) - scaleWidth) - adjustPadding));
                } else {
                    this.offsetHorPadding = ((float) this.borderPadding) - adjustPadding;
                    this.offsetHorPadding -= (((float) this.borderPadding) - adjustPadding) / ((((float) this.borderPadding) - adjustPadding) / ((((float) this.borderPadding) - scaleHeight) - adjustPadding));
                }
            }
            // The float cut is truncated back into the int paddings, so the fit is approximate.
            this.borderPadding = (int) (((float) this.borderPadding) - adjustPadding);
            this.bgRightPadding = (int) (((float) this.bgRightPadding) - adjustPadding);
            this.bgBottomPadding = (int) (((float) this.bgBottomPadding) - adjustPadding);
            this.bgLeftPadding = (int) (((float) this.bgLeftPadding) - adjustPadding);
            this.bgTopPadding = (int) (((float) this.bgTopPadding) - adjustPadding);
            this.shadowPadding = (int) (((float) this.shadowPadding) - adjustPadding);
            // Stickers were placed before the paddings changed, so any adjust not marked -1 is
            // shifted by the same cut and offset and the matrix rebuilt.
            for (FrameSticker frameSticker : this.frameStickers) {
                if (frameSticker.getXAdj() != -1) {
                    frameSticker.setXAdj((int) (((float) frameSticker.getXAdj()) - (this.offsetHorPadding + adjustPadding)));
                }
                if (frameSticker.getYAdj() != -1) {
                    frameSticker.setYAdj((int) (((float) frameSticker.getYAdj()) - (this.offsetVerPadding + adjustPadding)));
                }
                frameSticker.build();
            }
        }
    }

    /**
     * Needs bgMaskPath and random from an earlier iniData and reBuildPaths step; the list is
     * cleared first so a rebuild does not duplicate stickers.
     */
    public void createFrameSticker() {
        this.frameStickers.clear();
        if (isExistBmp(leafBitmap)) {
            PathMeasure pathMeasure = new PathMeasure(this.bgMaskPath, false);
            // Each leaf sits at one of 53 evenly spaced points along the window outline, chosen at
            // random, so several leaves can share a point.
            for (int i = 0; i < 20; i++) {
                float[] pos = new float[]{0.0f, 0.0f};
                pathMeasure.getPosTan(((float) this.random.nextInt(53)) * pathMeasure.getLength() / 53.0f, pos, null);
                FrameSticker sticker = new FrameSticker().setImageFrames(leafBitmap).setImageSize((float) leafBitmap.getWidth(), (float) leafBitmap.getHeight(), leafBitmap.getWidth(), leafBitmap.getHeight()).setFatherSize(this.frameWidth, this.frameHeight);
                boolean randomMirror = this.random.nextBoolean();
                sticker.setMirror(randomMirror);
                if (!randomMirror) {
                    sticker.setRotate(randomMirror ? 270 : 0);
                }
                // Gravity 8388659 aligns to start and top, making the adjusts plain coordinates;
                // portrait frames shift leaves right by half a leaf width and landscape frames
                // shift them down by half a leaf height.
                if (this.windowsType == 1) {
                    sticker.setGravity(8388659, (int) (pos[0] + leafBitmap.getWidth() / 2.0f), (int) pos[1]);
                } else if (this.windowsType == 0) {
                    sticker.setGravity(8388659, (int) pos[0], (int) pos[1]);
                } else if (this.windowsType == 2) {
                    sticker.setGravity(8388659, (int) pos[0], (int) (pos[1] + leafBitmap.getHeight() / 2.0f));
                }
                sticker.build();
                this.frameStickers.add(sticker);
            }
        }
        // The corner image is 141 by 66 units, or 1.3 times that on landscape frames.
        if (isExistBmp(easterBitmap)) {
            float moreScale = 1.0f;
            int xAdj = getScreenValue(10);
            int yAdj = -getScreenValue(20);
            if (this.windowsType == 2) {
                yAdj = -getScreenValue(20);
                moreScale = 1.3f;
            }
            // Gravity 85 anchors the image at bottom right, 10 units in from the right edge;
            // landscape uses 81 to centre it horizontally along the bottom; both use a yAdj of -20
            // units, letting it overhang the bottom edge.
            this.frameStickers.add(new FrameSticker().setImageFrames(easterBitmap).setImageSize((float) getScreenValue((int) (141.0f * moreScale)), (float) getScreenValue((int) (66.0f * moreScale)), easterBitmap.getWidth(), easterBitmap.getHeight()).setFatherSize(this.frameWidth, this.frameHeight).setGravity(this.windowsType == 2 ? 81 : 85, xAdj, yAdj).build());
        }
    }

    /**
     * Paints nothing outside startTime to endTime inclusive; the save and final restoreToCount
     * keep the scale and clips from leaking into the caller's canvas.
     */
    @Override
    public void draw(Canvas canvas, long playTime) {
        if (this.startTime > playTime || playTime > this.endTime) {
            return;
        }
        
        int layerId = canvas.save();
        // Scales uniformly by the width ratio, so the canvas is taken to have the frame's aspect
        // ratio.
        if (canvas.getWidth() != this.frameWidth || canvas.getHeight() != this.frameHeight) {
            float scale = ((float) canvas.getWidth()) / this.frameWidth;
            canvas.scale(scale, scale);
        }
        long drawTime = playTime - this.startTime;
        if (this.isLoopBorder) {
            // Uses the absolute play time; e.g. 2.5 s at loopSpeed 90 px/s gives 225 px, wrapped
            // by the border length.
            this.distance = (int) ((((double) playTime) / 1000.0d) * ((double) this.loopSpeed) % ((double) this.borderLength));
        }
        // PaintFlagsDrawFilter(0, flags) clears nothing and turns on anti-aliasing and bitmap
        // filtering for every paint drawn here.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (this.tileBitmap != null) {
            int bgLayerId = canvas.save();
            // The shadow ring is drawn before the clip and the tile fill, so the tile paints over
            // it wherever they overlap and only the part inside the window stays visible.
            if (this.isShadowBorder) {
                canvas.drawPath(this.shadowPath, this.shadowPaint);
            }
            // DIFFERENCE keeps everything outside the window, so drawPaint fills just the surround
            // with the repeating tile shader set in reBuildPaths.
            canvas.clipPath(this.bgMaskPath, Region.Op.DIFFERENCE);
            if (isExistBmp(this.tileBitmap)) {
                canvas.drawPaint(this.bgPaint);
            }
            canvas.restoreToCount(bgLayerId);
        }
        // linearRect is the same rect as the window mask, so this strokes the window's edge on top
        // of the tile.
        if (this.linearRect != null) {
            canvas.drawRoundRect(this.linearRect, (float) this.radius, (float) this.radius, this.linearPaint);
        }
        canvas.save();
        if (this.isClipBorder) {
            canvas.clipPath(this.borderPath, Region.Op.DIFFERENCE);
        }
        this.borderMeasure.getPosTan((float) this.distance, new float[2], new float[2]);
        canvas.restore();
        // Stickers are drawn last, above the background and outline, with time relative to the
        // part's start.
        Iterator<FrameSticker> it = this.frameStickers.iterator();
        while (it.hasNext()) {
            it.next().draw(canvas, drawTime);
        }
        canvas.restoreToCount(layerId);
    }

    /**
     * Converts a size given in 1/360 of the shorter frame side to pixels, e.g. a 1080 by 1920
     * frame turns 30 into round(1080 * 30 / 360) = 90.
     */
    protected int getScreenValue(int size) {
        return Math.round(Math.min(this.frameHeight, this.frameWidth) * (((float) size) / 360.0f));
    }

    /**
     * Resets every size and padding from the current frame size and creates a new Random;
     * reBuildPaths depends on these values being fresh.
     */
    public void iniData() {
        this.shadowStrokeWidth = getScreenValue(10);
        this.random = new Random();
        // Frames whose sides differ by at most 5 units count as square; otherwise the longer axis
        // gets 55-unit paddings and the shorter one 30.
        if (Math.abs(frameWidth - frameHeight) <= getScreenValue(5)) {
            this.bgLeftPadding = getScreenValue(30);
            this.bgRightPadding = getScreenValue(30);
            this.bgTopPadding = getScreenValue(30);
            this.bgBottomPadding = getScreenValue(30);
            this.windowsType = 0;
        } else if (frameWidth > frameHeight) {
            this.bgLeftPadding = getScreenValue(55);
            this.bgRightPadding = getScreenValue(55);
            this.bgTopPadding = getScreenValue(30);
            this.bgBottomPadding = getScreenValue(30);
            this.windowsType = 2;
        } else {
            this.bgLeftPadding = getScreenValue(30);
            this.bgRightPadding = getScreenValue(30);
            this.bgTopPadding = getScreenValue(55);
            this.bgBottomPadding = getScreenValue(55);
            this.windowsType = 1;
        }
        // The shadow stroke is centred on its path, so subtracting half the stroke width puts its
        // inner edge at 25 units.
        this.shadowPadding = getScreenValue(25) - (this.shadowStrokeWidth / 2);
        this.radius = getScreenValue(90);
        this.borderRadius = getScreenValue(40);
        this.borderPadding = getScreenValue(28);
        this.primitiveWidth = getScreenValue(23);
        this.primitiveHeight = getScreenValue(6);
        this.shadowColor = Color.parseColor("#0F5075");
        this.isLoopBorder = true;
        this.isClipBorder = true;
        // Loop speed is in pixels per second, derived from 30 dp.
        this.loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext, 30.0f);
    }

    /**
     * Each call takes a reference to the shared bitmaps and must be matched by one release.
     */
    public void loadImages() {
        // Only the first live instance decodes the assets; the tile is scaled so its longer edge
        // is 100 units of that instance's frame size.
        if (createSum == 0) {
            hwTileBitmap = zoomBitmap("frame/easter04/04_4.webp", getScreenValue(100));
            leafBitmap = getImageFromAssets("frame/easter04/04_3.png");
            easterBitmap = getImageFromAssets("frame/easter04/04_1.png");
        }
        // restoreFromMemento calls this again, so every call adds to the count whether or not this
        // instance has loaded before.
        createSum++;
        if (isExistBmp(hwTileBitmap)) {
            tileBitmap = hwTileBitmap;
        }
        if (isExistBmp(hwStickerBitmap)) {
            stickerBitmap = hwStickerBitmap;
        }
    }

    /**
     * Drops this instance's share; at 0 the shared bitmaps are recycled and nulled so the next
     * loadImages decodes them again.
     */
    public void onRelease() {
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(hwTileBitmap, hwStickerBitmap, leafBitmap, easterBitmap);
            hwTileBitmap = null;
            hwStickerBitmap = null;
            leafBitmap = null;
            easterBitmap = null;
        }
    }

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }

    /**
     * Builds all geometry for the given size in a fixed order: window rect and mask, stickers
     * placed on that mask, padding trim, then the border, shadow and clip paths from the trimmed
     * paddings.
     */
    public void reBuildPaths(float frameWidth, float frameHeight) {
        Log.i("MyData", " reBuildPaths ");
        this.frameStickers.clear();
        // The window uses the offsets left by any earlier adjustPaddings run, 0 on the first
        // build, since they are updated only after this rect is made.
        this.linearRect = new RectF(((float) this.bgLeftPadding) - this.offsetHorPadding, ((float) this.bgTopPadding) - this.offsetVerPadding, frameWidth - (((float) this.bgRightPadding) - this.offsetHorPadding), frameHeight - (((float) this.bgBottomPadding) - this.offsetVerPadding));
        this.bgMaskPath = new Path();
        this.bgMaskPath.addRoundRect(this.linearRect, (float) this.radius, (float) this.radius, Path.Direction.CW);
        createFrameSticker();
        // Must come after createFrameSticker, since it shifts and rebuilds the stickers already in
        // the list.
        adjustPaddings(frameWidth, frameHeight);
        this.borderPath = new Path();
        this.borderPath.addRoundRect(new RectF(((float) this.borderPadding) - this.offsetHorPadding, ((float) this.borderPadding) - this.offsetVerPadding, frameWidth - (((float) this.borderPadding) - this.offsetHorPadding), frameHeight - (((float) this.borderPadding) - this.offsetVerPadding)), (float) this.borderRadius, (float) this.borderRadius, Path.Direction.CW);
        // borderLength is measured on the closed path and bounds the looping distance in draw.
        this.borderMeasure = new PathMeasure(this.borderPath, true);
        this.borderLength = this.borderMeasure.getLength();
        this.shadowPath = new Path();
        this.shadowPath.addRoundRect(new RectF(((float) this.shadowPadding) - this.offsetHorPadding, ((float) this.shadowPadding) - this.offsetVerPadding, frameWidth - (((float) this.shadowPadding) - this.offsetHorPadding), frameHeight - (((float) this.shadowPadding) - this.offsetVerPadding)), (float) this.radius, (float) this.radius, Path.Direction.CW);
        this.borderClipPath = new Path();
        this.borderClipPath.addRoundRect(new RectF(((float) this.borderPadding) - this.offsetHorPadding, ((float) this.borderPadding) - this.offsetVerPadding, frameWidth - (((float) this.borderPadding) - this.offsetHorPadding), frameHeight - (((float) this.borderPadding) - this.offsetVerPadding)), (float) this.borderRadius, (float) this.borderRadius, Path.Direction.CW);
        // Without a usable tile the paint keeps whatever shader it had, and draw skips the fill
        // anyway.
        if (isExistBmp(this.tileBitmap)) {
            this.bgPaint.setShader(new BitmapShader(this.tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    /**
     * Final so every subclass goes through onRelease; the instance references are cleared because
     * the shared bitmaps may be recycled.
     */
    @Override
    public final void release() {
        onRelease();
        this.stickerBitmap = null;
        this.tileBitmap = null;
    }

    /**
     * Skips null or already recycled bitmaps, so it is fine to pass bitmaps that were never
     * loaded.
     */
    protected void releaseBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (isExistBmp(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Reruns the full setup after the superclass restores the frame fields, reapplying the shadow
     * paint values that iniData recomputes.
     */
    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        super.restoreFromMemento(objectMemento);
        iniData();
        this.shadowPaint.setStrokeWidth((float) this.shadowStrokeWidth);
        this.shadowPaint.setColor(this.shadowColor);
        loadImages();
        reBuildPaths(frameWidth, this.frameHeight);
    }

    /**
     * Does nothing for an unchanged size; otherwise recomputes sizes and rebuilds paths with the
     * bitmaps already held, without calling loadImages.
     */
    @Override
    public void setFrameSize(float frameWidth, float frameHeight) {
        if (frameWidth != this.frameWidth || frameHeight != this.frameHeight) {
            setFrameWidth(frameWidth);
            setFrameHeight(frameHeight);
            iniData();
            reBuildPaths(frameWidth, frameHeight);
        }
    }

    /**
     * Returns null when the asset cannot be loaded; otherwise the full-size decode is recycled
     * once the scaled copy exists.
     */
    protected Bitmap zoomBitmap(String path, int maxEdge) {
        Bitmap file = getImageFromAssets(path);
        if (file != null) {
            Bitmap result = AssetBitmapLoader.scaleBitmap(file, maxEdge);
            file.recycle();
            return result;
        }
        return null;
    }
}
