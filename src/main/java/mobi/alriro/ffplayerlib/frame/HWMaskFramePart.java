/*
 * Draws an animated frame over a video canvas: a tiled margin outside a rounded rectangle, a
 * blurred shadow ring along that rectangle's edge, a chain of bitmap segments that slides around a
 * rounded border path over time, and a flip-book sticker in the bottom-left corner. The tile,
 * border and sticker bitmaps are static and shared by all instances; createSum counts references
 * so the last onRelease recycles them. Setup runs in a fixed order. iniData computes sizes scaled
 * to the frame, then loadImages runs, then reBuildPaths. reBuildPaths builds the paths, trims
 * paddings so the border length suits the segment step, and creates the segments and, when its
 * bitmaps are live, the sticker. Each draw lays every BorderPrimitive on a chord of the border
 * path through PathMeasure, and FrameSticker picks its frame from elapsed time.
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
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * iniData, loadImages, createFrameSticker and onCreateBorderPrimitive are public and non-final and
 * are reached from the constructor, so overrides run before a subclass's own field initialisers.
 */
public class HWMaskFramePart extends FramePart {
    /**
     * Count of loadImages calls not yet balanced by onRelease; the shared bitmaps are decoded when
     * it is 0 and recycled when it drops back to 0.
     */
    private static int createSum = 0;

    /**
     * hwTileBitmap is scaled with the short side of whichever instance loads it first, and later
     * instances reuse it at that size.
     */
    private static Bitmap hwTileBitmap;
    private static Bitmap hwBorderBitmap;
    private static Bitmap hwStickerBitmap;
    /**
     * Animation frames for the corner sticker, in playback order.
     */
    private static Bitmap bmp1, bmp2, bmp3;

    /**
     * Per-instance handles to the shared bitmaps; release clears them without recycling.
     */
    protected Bitmap tileBitmap;
    protected Bitmap borderBitmap;
    protected Bitmap stickerBitmap;

    protected List<BorderPrimitive> borderPrimitives;    //图样形状
    protected List<FrameSticker> frameStickers;        //贴纸形状

    /**
     * Size of one border segment in pixels; primitiveWidth plus primitiveSpacing is the step
     * between segment starts along the border.
     */
    protected int primitiveWidth;
    protected int primitiveHeight;
    /**
     * Not assigned in this class, so it keeps its default of 0 here.
     */
    protected int primitiveSpacing;

    /**
     * bgPaint receives the repeating tile shader once reBuildPaths finds a live tileBitmap.
     */
    protected Paint bgPaint;
    protected Paint borderPaint;
    protected Paint shadowPaint;

    protected Path borderPath;
    protected Path bgMaskPath;
    protected Path shadowPath;
    protected Path borderClipPath;

    /**
     * Closed-path measure of borderPath; draw maps arc-length distances to points through it.
     */
    protected PathMeasure borderMeasure;

    /**
     * Arc length the segment chain advances per 1000 units of draw time, set from 30 dp rather
     * than from the frame size.
     */
    protected float loopSpeed;
    /**
     * Arc-length start of the first segment for the current draw, wrapped into 0..borderLength.
     */
    private int distance = 0;

    protected float borderLength;

    protected int shadowStrokeWidth;
    protected int shadowPadding;

    protected int shadowColor;

    protected int borderPadding;

    protected int bgPadding;

    /**
     * borderRadius rounds the border paths; radius rounds bgMaskPath and shadowPath.
     */
    protected int borderRadius;
    protected int radius;
    /**
     * With isLoopBorder off, distance is not recomputed and the chain stays where it last was.
     */
    protected boolean isLoopBorder;
    protected boolean isClipBorder;
    protected boolean isShadowBorder = true;
    /**
     * Lets adjustPaddings thin the margins on the frame's longer sides.
     */
    protected boolean isScalePadding = true;

    /**
     * Leaves every size at 0 and loads no bitmaps; restoreFromMemento later supplies the size and
     * runs the rest of setup.
     */
    public HWMaskFramePart() {
        super(0, 0L, 0L, 0.0F, 0.0F);
        bgPaint = new Paint();
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        // The blur is applied only above API 18; on older versions the shadow stroke is drawn
        // without blur.
        if(Build.VERSION.SDK_INT> 18)
            shadowPaint.setMaskFilter(new BlurMaskFilter(20f,BlurMaskFilter.Blur.SOLID));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.appContext, 1.0F));
        borderPaint.setColor(Color.BLUE);
        borderPrimitives = new ArrayList<>();
        frameStickers = new ArrayList<>();
    }

    /**
     * Size-dependent values come from getScreenValue, so frameWidth and frameHeight must already
     * hold the frame size when iniData runs.
     */
    public HWMaskFramePart(int id, long startTime, long endTime, float w, float h) {
        super(id, startTime, endTime, w, h);

        // 初始化数据
        iniData();

        bgPaint = new Paint();
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        // shadowStrokeWidth and shadowColor are read here, which is why iniData runs before the
        // paints are set up.
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(shadowColor);
        if(Build.VERSION.SDK_INT> 18)
            shadowPaint.setMaskFilter(new BlurMaskFilter(20f,BlurMaskFilter.Blur.SOLID));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.appContext, 1.0F));
        borderPaint.setColor(Color.BLUE);
        borderPrimitives = new ArrayList<>();
        frameStickers = new ArrayList<>();

        // loadImages must come before reBuildPaths, because the tile shader and each segment's
        // setImage read the bitmaps.
        loadImages();
        reBuildPaths(w, h);
    }

    /**
     * Converts design values on a 360-unit scale into pixels; it also restores the paddings that
     * adjustPaddings trims, so it must run before each reBuildPaths.
     */
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(25);
        // The stroke is centred on shadowPath, so moving the path in by half the stroke puts the
        // stroke's inner edge on the bgMaskPath edge; on a 720 px short side the stroke is 20,
        // bgPadding 50 and shadowPadding 40, so the stroke covers 30..50.
        shadowPadding = getScreenValue(25) - shadowStrokeWidth / 2;
        radius = getScreenValue(40);
        borderRadius = getScreenValue(40);
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(23);
        primitiveHeight = getScreenValue(6);
        shadowColor = Color.parseColor("#0F5075");
        isLoopBorder = true;
        isClipBorder = true;
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext,30.0F);
    }

    /**
     * Only a call that finds createSum at 0 decodes the assets, but every call adds one reference
     * that a later onRelease must balance.
     */
    public void loadImages() {
        if (createSum == 0) {
            hwTileBitmap = zoomBitmap("frame/hw_01/bg.webp", getScreenValue(25));
            hwBorderBitmap = getImageFromAssets("frame/hw_01/02.webp");

            bmp1 = getImageFromAssets("frame/hw_01/gif/01.webp");
            bmp2 = getImageFromAssets("frame/hw_01/gif/02.webp");
            bmp3 = getImageFromAssets("frame/hw_01/gif/03.webp");
        }
        createSum++;

        if (isExistBmp(hwTileBitmap)) tileBitmap = hwTileBitmap;
        if (isExistBmp(hwBorderBitmap)) borderBitmap = hwBorderBitmap;
        if (isExistBmp(hwStickerBitmap)) stickerBitmap = hwStickerBitmap;
    }

    /**
     * Treats a recycled bitmap like a missing one, since Canvas throws when asked to draw a
     * recycled bitmap.
     */
    protected static boolean isExistBmp(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * Order matters: the sticker must exist before adjustPaddings shifts it, paddings must be
     * adjusted before any path is built, and borderLength must be measured before
     * createBorderPrimitives uses it.
     */
    public void reBuildPaths(float w, float h) {
        Log.i("MyData"," reBuildPaths ");
        frameStickers.clear();
        createFrameSticker();
        adjustPaddings(w, h);
        borderPath = new Path();
        // Each path subtracts offsetHorPadding and offsetVerPadding from its padding, moving the
        // side and top/bottom edges outward by those amounts.
        borderPath.addRoundRect(
                new RectF(borderPadding - offsetHorPadding, borderPadding - offsetVerPadding, w - (borderPadding - offsetHorPadding), h - (borderPadding - offsetVerPadding)),
                borderRadius, borderRadius, Path.Direction.CW);

        // forceClosed is true, so distances and positions wrap around the whole rounded rect.
        borderMeasure = new PathMeasure(borderPath, true);
        borderLength = borderMeasure.getLength();

        bgMaskPath = new Path();
        bgMaskPath.addRoundRect(
                new RectF(bgPadding - offsetHorPadding, bgPadding - offsetVerPadding, w - (bgPadding - offsetHorPadding), h - (bgPadding - offsetVerPadding))
                , radius, radius, Path.Direction.CW);


        shadowPath = new Path();
        shadowPath.addRoundRect(
                new RectF(shadowPadding - offsetHorPadding, shadowPadding - offsetVerPadding, w - (shadowPadding - offsetHorPadding), h - (shadowPadding - offsetVerPadding))
                , radius, radius, Path.Direction.CW);

        borderClipPath = new Path();
        borderClipPath.addRoundRect(
                new RectF(borderPadding - offsetHorPadding, borderPadding - offsetVerPadding, w - (borderPadding - offsetHorPadding), h - (borderPadding - offsetVerPadding)),
                borderRadius, borderRadius, Path.Direction.CW);

        // Cleared first so repeated rebuilds do not stack segments.
        borderPrimitives.clear();
        createBorderPrimitives();

        // Without a live tile, bgPaint keeps whatever shader it had before.
        if (isExistBmp(tileBitmap)) {
            BitmapShader tileBa = new BitmapShader(tileBitmap, BitmapShader.TileMode.REPEAT
                    , BitmapShader.TileMode.REPEAT);
            bgPaint.setShader(tileBa);
        }
    }

    /**
     * Extra outward shift of the side (Hor) and top/bottom (Ver) edges set by adjustPaddings and
     * subtracted from every padding in reBuildPaths.
     */
    protected float offsetHorPadding = 0f;
    protected float offsetVerPadding = 0f;

    private void adjustPaddings(float w, float h) {  //调整填充内容和边框边缘的距离
        if (primitiveWidth == 0) return;

        float primitiveSum = primitiveWidth + primitiveSpacing;
        Path path = new Path();

        // w1 and h1 stay 1 for a square frame; for 1280×720 with bgPadding 50, h/w is 0.5625 and
        // h1 = 25 − 25 × 0.5625 ≈ 10.94 (bgPadding / 2 is integer division).
        float w1 = 1, h1 = 1;
        if (isScalePadding) {
            if (w > h) {                //如果宽大于高
                w1 = 1;
                h1 = (h / w);
                h1 = bgPadding / 2 - (bgPadding / 2) * h1;
            } else if (w < h) {
                h1 = 1;
                w1 = w / h;
                w1 = bgPadding / 2 - (bgPadding / 2) * w1;
            }
        }
        path.addRoundRect(new RectF(borderPadding - w1, borderPadding - h1, w - (borderPadding - w1), h - (borderPadding - h1))
                , borderRadius, borderRadius, Path.Direction.CW);
        // Perimeter of a trial border using the w1/h1 insets.
        float l = new PathMeasure(path, true).getLength();

        // mod is how far the perimeter overshoots a whole number of steps, so primitiveSum − mod
        // is the shortfall to the next multiple.
        float mod = l % primitiveSum;

        if (mod == 0 || mod == Float.NaN) {
            mod = 0;
        } else {
            // Lowering every padding by d adds 2d to width and height and 8d to the perimeter,
            // since corner arcs keep their radius; hence the shortfall is divided by 4 here and by
            // 2 below. Example: step 46, length 3000, mod 10, shortfall 36, d 4.5.
            mod = (primitiveSum - mod) / 4f;
        }
        mod = mod / 2;

        if (isScalePadding) {
            if (h1 != 1) {
                // The expression reduces to (borderPadding − mod) − (borderPadding − h1 − mod),
                // which is h1, when its divisors are nonzero; each call sets only one of the two
                // offsets.
                offsetVerPadding = (borderPadding - mod) - (borderPadding - mod) / ((borderPadding - mod) / (borderPadding - h1 - mod));
            } else {
                offsetHorPadding = (borderPadding - mod) - (borderPadding - mod) / ((borderPadding - mod) / (borderPadding - w1 - mod));
            }
        }
        // Compound assignment casts back to int and drops the fraction, so 56 − 4.5 becomes 51.
        // Paddings shrink in place, so a second call without iniData shrinks them again.
        borderPadding -= mod;
        bgPadding -= mod;
        shadowPadding -= mod;
        //  顶点图片位移
        for (FrameSticker item : frameStickers) {
            // Sticker offsets follow the border outward by the same amount; -1 marks an offset
            // that build treats as 0 and is left unchanged.
            if (item.getXAdj() != -1) item.setXAdj((int) (item.getXAdj() - (offsetHorPadding + mod)));
            if (item.getYAdj() != -1) item.setYAdj((int) (item.getYAdj() - (offsetVerPadding + mod)));
            // build must rerun for the moved offsets to reach the sticker's matrix.
            item.build();
        }
    }

    /**
     * Scales a value given for a 360 px short side to this frame's short side: 25 on a 720×1280
     * frame gives round(720 × 25 / 360) = 50.
     */
    protected int getScreenValue(int dpPx) {
        return Math.round(Math.min(frameHeight, frameWidth) * (dpPx / 360f));
    }

    /**
     * Recycles each live bitmap and skips null or already recycled ones.
     */
    protected void releaseBitmaps(Bitmap... bitmaps) {
        for (Bitmap item : bitmaps) {
            if (isExistBmp(item)) item.recycle();
        }
    }

    /**
     * Adds roughly floor((borderLength + 10) / step) segments; for length 3000 and step 46 that is
     * 65. The 10 px slack keeps the last segment when the length falls just short of a multiple.
     * The step must be positive, otherwise i never grows.
     */
    public void createBorderPrimitives() {
        float width = borderLength;
        float oneW = primitiveWidth + primitiveSpacing;
        for (float i = oneW; i <= width + 10; i += oneW) {
            borderPrimitives.add(onCreateBorderPrimitive());
        }
    }

    /**
     * Hook for the segment look; setImage reads borderBitmap's size, so borderBitmap must be live
     * when this runs.
     */
    public BorderPrimitive onCreateBorderPrimitive() {
        return new BorderPrimitive()
                .setImage(borderBitmap, primitiveWidth, primitiveHeight);
    }

    /**
     * Builds one three-frame sticker, 44×60 design units, anchored bottom-left 21 units in and 23
     * up, sized from bmp1; it adds nothing when bmp1 or bmp2 is not live.
     */
    public void createFrameSticker() {
        if(!isExistBmp(bmp1)||!isExistBmp(bmp2)||!isExistBmp(bmp2))
            return;

        FrameSticker frameSticker = new FrameSticker();
        int xPadding = getScreenValue(21);
        int yPadding = getScreenValue(23);
        frameSticker
                .setImageFrames(bmp1, bmp2, bmp3)
                .setImageSize(getScreenValue(44), getScreenValue(60), bmp1.getWidth(), bmp1.getHeight())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.LEFT | Gravity.BOTTOM, xPadding, yPadding)
                .build();
        frameStickers.clear();
        frameStickers.add(frameSticker);
    }

    @Override
    public void draw(Canvas canvas, long timeUsTime) {
        // The part is drawn only while startTime ≤ timeUsTime ≤ endTime.
        if(startTime>timeUsTime||timeUsTime>endTime)
            return;

        int save = canvas.save();

        if(canvas.getWidth()!=frameWidth||canvas.getHeight()!=frameHeight){
            // Uniform scale taken from width alone: a 1080-wide canvas for a 720-wide frame gives
            // 1.5 on both axes.
            float scale=canvas.getWidth()/ frameWidth;
            canvas.scale(scale,scale);
        }

        long thisTime=(timeUsTime-startTime);
        // Uses the absolute timeUsTime, not thisTime, so the chain does not restart at startTime;
        // time 2500, loopSpeed 60, borderLength 3000 gives 2.5 × 60 = 150.
        if (isLoopBorder)
            distance = (int) (timeUsTime / 1000.0 * loopSpeed % borderLength);

        // Turns on anti-aliasing and bitmap filtering for every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (tileBitmap != null) {
            int saveLy = canvas.save();
            // The shadow is drawn first, and the tile painted after it covers the part of the
            // shadow outside bgMaskPath.
            if (isShadowBorder) canvas.drawPath(shadowPath, shadowPaint);
            canvas.clipPath(bgMaskPath, Region.Op.DIFFERENCE);
            if (isExistBmp(tileBitmap)) {
                canvas.drawPaint(bgPaint);
            }

            canvas.restoreToCount(saveLy);
        }
        canvas.save();
        // DIFFERENCE keeps only segment pixels outside borderPath; segments are offset to the
        // outer side, so this trims any part that dips inside, as chords on the corners can.
        if (isClipBorder) canvas.clipPath(borderPath, Region.Op.DIFFERENCE);
        float distances = distance;
        float[] p1 = new float[2];
        float[] p2 = new float[2];
        float[] tan = new float[2];

        borderMeasure.getPosTan(distances, p1, tan);
        for (int i = 0; i < borderPrimitives.size(); i++) {
            BorderPrimitive primitive = borderPrimitives.get(i);
            // Each step advances by the segment's width plus spacing, and p2 becomes the next p1,
            // so each chord starts where the previous one ended.
            distances += primitive.width + primitiveSpacing;

            // A single subtraction is enough while one step is shorter than borderLength.
            if (distances > borderLength)    //初步处理边长缩小
                distances -= borderLength;

            borderMeasure.getPosTan(distances, p2, tan);
            primitive.setBaseLine(p1[0], p1[1], p2[0], p2[1])
                    .build().draw(canvas, thisTime);

            p1[0] = p2[0];
            p1[1] = p2[1];
        }


        // Pairs with the save before the border clip, so the sticker is drawn without that clip.
        canvas.restore();
        for (FrameSticker item : frameStickers) item.draw(canvas, thisTime);
        canvas.restoreToCount(save);

    }

    /**
     * A corner sticker whose matrix is computed in build from gravity placement, rotation and
     * scale; draw shows a timed frame from bitmaps, or the single bitmap when no frames were
     * added.
     */
    protected static class FrameSticker {
        private Bitmap bitmap;
        private List<Bitmap> bitmaps;
        private int gravity = Gravity.LEFT;
        /**
         * -1 in either offset is treated as 0 by build.
         */
        private int xAdj = 0, yAdj = 0;
        /**
         * A rotate centre of (0, 0) means the bitmap centre is used instead.
         */
        private int scaleCentX, scaleCentY, rotateCentX, rotateCentY;
        private boolean isMirror;
        private int frameIndex;
        private int rotate;
        private int bitmapWidth, bitmapHeight;

        /**
         * Time each animation frame stays up, in the units of draw's thisTime.
         */
        private int frameWaitTime = 100;
        private float width, height;
        private float fatherWidth, fatherHeight;
        private Paint paint;
        private Matrix matrix;
        private List<ValueAnimator> animators;

        /**
         * Extra factor applied about the scale centre, separate from the fit to width in build.
         */
        private float scale = 1;
        private int alpha = 255;

        public int getRotate() {
            return rotate;
        }

        public int getXAdj() {
            return xAdj;
        }

        public int getYAdj() {
            return yAdj;
        }

        public void setXAdj(int xAdj) {
            this.xAdj = xAdj;
        }

        public void setYAdj(int yAdj) {
            this.yAdj = yAdj;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public FrameSticker() {
            super();
            bitmaps = new ArrayList<>();
            matrix = new Matrix();
            paint = new Paint();
        }

        public FrameSticker setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
            return this;
        }

        public FrameSticker setMirror(boolean isMirror) {
            this.isMirror = isMirror;
            return this;
        }

        public FrameSticker setFrameWaitTime(int frameWaitTimeMS) {
            frameWaitTime = frameWaitTimeMS;
            return this;
        }

        public FrameSticker setFatherSize(float fatherWidth, float fatherHeight) {
            this.fatherWidth = fatherWidth;
            this.fatherHeight = fatherHeight;
            return this;
        }

        public FrameSticker setImageSize(float width, float height, int bitmapWidth, int bitmapHeight) {
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        /**
         * Reads the bitmap's size, so a null bitmap fails here.
         */
        public FrameSticker setImage(Bitmap bitmap, float width, float height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            return this;
        }

        public FrameSticker setGravity(int gravity, int xAdj, int yAdj) {
            this.gravity = gravity;
            this.xAdj = xAdj;
            this.yAdj = yAdj;
            return this;
        }

        public FrameSticker setRotateCent(int x, int y) {
            rotateCentX = x;
            rotateCentY = y;
            return this;
        }

        public FrameSticker setScaleCent(int x, int y) {
            scaleCentX = x;
            scaleCentY = y;
            return this;
        }

        public FrameSticker setRotate(int rotate) {
            this.rotate = rotate;
            return this;
        }

        /**
         * Appends, so repeated calls lengthen the frame sequence.
         */
        public FrameSticker setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }


        /**
         * Gravity.apply places a width × height box in the parent rect; for LEFT|BOTTOM, xAdj is
         * the gap from the left edge and yAdj the gap from the bottom.
         */
        public FrameSticker build() {
            Rect rect = new Rect(0, 0, (int) fatherWidth, (int) fatherHeight);
            Rect dst = new Rect();
            Gravity.apply(gravity, (int) width, (int) height, rect, //参考父容器矩形
                    xAdj == -1 ? 0 : xAdj, yAdj == -1 ? 0 : yAdj, dst);//对于边框，x，y 代表四边的padding

            // This local scale fits bitmapWidth to width; the drawn height is bitmapHeight times
            // it, so height only affects placement.
            float scale = width / bitmapWidth;

            matrix.reset();

            if (rotateCentX == 0 && rotateCentY == 0) {
                matrix.postRotate(rotate, bitmapWidth / 2f, bitmapHeight / 2f);
            }
            else {
                matrix.postRotate(rotate, rotateCentX, rotateCentY);
            }

            if(isMirror)    matrix.postScale(-1,1);
            // 此处的放缩与位置大小无关，以图片本身的大小为基础

            matrix.postScale(this.scale, this.scale, scaleCentX, scaleCentY);

            // The fit scale and move come last, so rotation and scale centres are given in bitmap
            // pixels.
            matrix.postScale(scale, scale);
            matrix.postTranslate(dst.left, dst.top);

            // Alpha is applied in build, so setAlpha takes effect only after another build.
            paint.setAlpha(alpha);
            return this;
        }

        /**
         * Seeks each animator to thisTime minus its start delay, leaves it alone before that
         * delay, then rebuilds the matrix.
         */
        public void draw(Canvas canvas, long thisTime) {
            if (animators != null) {
                for (ValueAnimator animator : animators) {
                    if (thisTime >= animator.getStartDelay()) {     //需要延时开始
                        animator.setCurrentPlayTime(thisTime - animator.getStartDelay());
                    }
                }
                build();  // 需要将动画实时变化值存进矩阵中
            }
            if (bitmaps.size() > 0) {
                // With frameWaitTime 100 and three frames, thisTime 250 gives 2 and frame 2, and
                // 350 gives 3 % 3 and frame 0; frameWaitTime must not be 0.
                frameIndex = (int) ((thisTime / Math.round(frameWaitTime)) % bitmaps.size());
                if (isExistBmp(bitmaps.get(frameIndex))) {
                    canvas.drawBitmap(bitmaps.get(frameIndex), matrix, paint);
                }
            } else {
                if (isExistBmp(bitmap)) {
                    canvas.drawBitmap(bitmap, matrix, paint);
                }
            }
        }

    }

    /**
     * One segment drawn along a chord: build turns the chord into a matrix that lays a width ×
     * height box along it, shifted half a height to one side.
     */
    protected static class BorderPrimitive {
        private List<Bitmap> bitmaps;
        private int frameWaitTime = 100;

        private int rotateCentX, rotateCentY;
        private int rotate;

        private int frameIndex;

        private Bitmap bitmap;

        private int bitmapWidth, bitmapHeight;
        private float width, height;
        private Matrix matrix;
        private Paint paint;
        private List<ValueAnimator> animators;

        private boolean isDrawDot;
        private int drawDotColor;

        public int getRotate() {
            return rotate;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        /**
         * Setting bitmapWidth to width makes the fit scale about 1, so the circle's diameter is
         * width; height still sets the side shift.
         */
        public BorderPrimitive enabledDrawDot(int color, float width, float height) {
            drawDotColor = color;
            this.width = width;
            this.height = height;
            bitmapWidth = bitmapHeight = (int) width;
            isDrawDot = true;
            return this;
        }

        public BorderPrimitive() {
            bitmaps = new ArrayList<>();
            paint = new Paint();
            matrix = new Matrix();
        }

        PointF start = new PointF();
        PointF end = new PointF();

        public BorderPrimitive setBaseLine(float x1, float y1, float x2, float y2) {
            start.set(x1, y1);
            end.set(x2, y2);
            return this;
        }

        public void setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
        }

        /**
         * Puts the rotate pivot at the bitmap centre and turns dot mode off.
         */
        public BorderPrimitive setImage(Bitmap bitmap, float w, float h) {
            this.bitmap = bitmap;
            width = w;
            height = h;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            isDrawDot = false;
            setRotateCentPx(bitmapWidth / 2, bitmapHeight / 2);
            return this;
        }

        public BorderPrimitive setImageSize(float width, float height, int bitmapWidth, int bitmapHeight) {
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public BorderPrimitive setRotateCentPx(int x, int y) {
            rotateCentX = x;
            rotateCentY = y;
            return this;
        }

        public BorderPrimitive setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }

        /**
         * Heading r, in degrees with screen y pointing down, comes from the chord. The centre
         * moves half a height to the left of the direction of travel, which on a clockwise path is
         * outward.
         */
        public BorderPrimitive build() {
            float centX = (end.x + start.x) / 2;
            float centY = (end.y + start.y) / 2;
            double r = 0;
            float oneH = height / 2;
            if (start.x == end.x) {        // x 相同，垂直线条
                if ((start.y < end.y)) {  //从上向下画
                    r = 90;
                    centX += oneH;
                } else {               //从下向上
                    r = -90;
                    centX -= oneH;
                }
            } else if (start.y == end.y) {    // y 相同，水平线条
                if (start.x < end.x) {   // start 在左侧
                    r = 0;
                    centY -= oneH;
                } else {  // start 在右侧
                    r = 180;
                    centY += oneH;
                }
            } else {
                // For a chord from (0,0) to (3,4), calcangle gives atan2(−12, 9) ≈ −53.13°, so r ≈
                // 53.13°; chords pointing left get 180° added so r keeps the true heading.
                r = -calcangle(start.x, start.y, end.x, end.y, start.x, start.y, end.x, start.y);  //当前角度相对于x轴正方向
                if (this.start.x > this.end.x) {
                    r += 180;
                }
                //向宽度缩小方向移动半个高度
                double x = oneH * Math.cos(Math.toRadians(r - 90));   //偏移量
                // At r ≈ 53.13° the shift is oneH × (0.8, −0.6).
                double y = oneH * Math.sin(Math.toRadians(r - 90));

                //必须先移动位置，再转动角度
                centX = (float) (centX + x);
                centY = (float) (centY + y);
            }
            float scale = width / bitmapWidth;

            float transX = centX - width / 2 ;   // 代表调整过后的矩形移动到新位置的偏移量(左上角属性)
            float transY = centY - height / 2;
            // setRotate replaces the old matrix, so rebuilding every frame does not pile up
            // transforms. The order is: rotate about the bitmap pivot, scale to width, centre the
            // box on (centX, centY), then turn it to heading r.
            matrix.setRotate(rotate,rotateCentX,rotateCentY);
            matrix.postScale(scale, scale);
            matrix.postTranslate(transX, transY);
            matrix.postRotate((float) r, centX, centY);
            if(isDrawDot){
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(drawDotColor);
            }
            return this;
        }

        /**
         * Signed angle in degrees, −180..180, from vector 1→2 to vector 3→4, taken from atan2 of
         * their cross and dot products.
         */
        double calcangle(double x1, double y1, double x2, double y2
                , double x3, double y3, double x4, double y4) {
            double x12 = x2 - x1;
            double y12 = y2 - y1;
            double x34 = x4 - x3;
            double y34 = y4 - y3;
            return Math.toDegrees(Math.atan2(x12 * y34 - x34 * y12, x12 * x34 + y12 * y34));
        }


        /**
         * Animators are seeked but build is not rerun here, so any change they make reaches the
         * matrix only at the next build.
         */
        public void draw(Canvas canvas, long thisTime) {
            if (animators != null) {
                for (ValueAnimator animator : animators) {
                    if (thisTime >= animator.getStartDelay()) {     //需要延时开始
                        animator.setCurrentPlayTime(thisTime - animator.getStartDelay());
                    }
                }
            }

            if(isDrawDot){
                Path path=new Path();
                // The oval uses bitmapWidth for both sides, giving a circle that the matrix then
                // places.
                path.addOval(new RectF(0,0,bitmapWidth,bitmapWidth),Path.Direction.CCW);
                path.transform(matrix);
                canvas.drawPath(path,paint);
                return;
            }

            if (bitmaps.size() > 0) {
                frameIndex = (int) ((thisTime / Math.round(frameWaitTime)) % bitmaps.size());
                if (isExistBmp(bitmaps.get(frameIndex))) {
                    canvas.drawBitmap(bitmaps.get(frameIndex), matrix, paint);
                }
            } else {
                if (isExistBmp(bitmap)) {
                    canvas.drawBitmap(bitmap, matrix, paint);
                }
            }

        }
    }


    /**
     * Returns null when the asset cannot be loaded; the unscaled source is recycled once the
     * scaled copy exists.
     */
    protected Bitmap zoomBitmap(String path, int backScreenWidth) {  //px
        Bitmap bitmap = getImageFromAssets(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap zoomBitmap = AssetBitmapLoader.scaleBitmap(bitmap, backScreenWidth);
        bitmap.recycle();
        return zoomBitmap;
    }

    @Override
    public FramePart copy(long addTestTime,long addEndTime) {
        return null;
    }
    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        iniData();
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(shadowColor);
        loadImages();
        reBuildPaths(frameWidth,frameHeight);
    }

    /**
     * Drops this instance's reference; the call that brings createSum to 0 recycles and nulls
     * every shared bitmap.
     */
    public void onRelease() {
        if (--createSum == 0) {
            releaseBitmaps(hwTileBitmap, hwBorderBitmap, hwStickerBitmap,bmp1,bmp2,bmp3);
            hwStickerBitmap = null;
            hwBorderBitmap = null;
            hwTileBitmap = null;
            bmp1=null;
            bmp2=null;
            bmp3=null;
        }
    }

    @Override
    public final void release() {
        onRelease();
        tileBitmap = null;
        borderBitmap = null;
        stickerBitmap = null;
    }

    @Override
    public void setFrameSize(float w, float h) {
        if (w != frameWidth || h != frameHeight) {
            setFrameWidth(w);
            setFrameHeight(h);
            iniData();
            reBuildPaths(w, h);

        }
    }
}
