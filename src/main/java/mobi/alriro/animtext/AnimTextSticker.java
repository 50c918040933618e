/*
 * Draws an animated text sticker on a video canvas. Text passed to setTextContext or
 * setTextContextNoTestSize is laid out by a TextDrawer and wrapped to the sticker width in
 * testTextLineWrap. It then becomes one CharAnim per character inside an AnimText, which does the
 * timed drawing. The TextDrawer reports line rectangles back through onRectChange, and these are
 * grouped into paragraphs so draw can outline each group with a rounded background path, or fill
 * one rounded box when textBackgroundFilling is set. Placement uses one stored matrix and one
 * touch point for every time in the start/end window, with the sticker centre moved onto that
 * point. Most style setters store a field for later rebuilds and also push the value into the
 * existing CharAnims, so animText must exist before they run.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.animtext.mementos.AnimTextStickerMemento;
import mobi.alriro.animtext.mementos.AnimTextType;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.instatextview.utils.ArabicUtils;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * Implements the TextDrawer listener so the drawer can hand back per-line rectangles for the
 * background shapes.
 */
public class AnimTextSticker extends TouchVideoSticker implements TextDrawer.OnRectDataChangeListener {
    /**
     * Lays out and measures the text. Both setTextContext methods replace it with a new instance,
     * and the wrap, background and spacing code all read it, so most methods need it set first.
     */
    protected TextDrawer textDrawer;
    /**
     * Trimmed copy of the last text given. testTextLineWrap re-wraps from this value, not from the
     * drawer's current text.
     */
    protected CharSequence charSequence;
    //字体
    protected Typeface typeface;
    //动画效果
    protected AnimText animText;
    /**
     * Top-left offset of the text content inside the width × height box, set by computeGravity.
     * draw translates by it before drawing the backgrounds and characters.
     */
    protected float xAdj;
    protected float yAdj;
    protected boolean isUseBorder;

    /**
     * Shadow side, kept here so resSetAnimTexts can apply it to each new CharAnim after a
     * re-layout.
     */
    protected TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    //文字颜色
    protected int textColor = Color.WHITE;
    //阴影颜色
    protected int shadowColor = Color.WHITE;
    //描边颜色
    protected int borderColor = Color.WHITE;
    //透明度
    protected int textAlpha = 255;
    /**
     * Alignment stored for the next TextDrawer that is built. drawBackground reads the drawer's
     * own alignment instead.
     */
    private TextDrawer.TEXTALIGN align = TextDrawer.TEXTALIGN.CENTER;

    /**
     * Sticker box size in unscaled pixels, where -1 means not set yet. onChangeSize only ever
     * grows these to fit the text content. The frame, the clip and the gravity placement all use
     * them.
     */
    protected int width = -1;
    protected int height = -1;
    protected int maxWidth = 0;
    /**
     * Background colour for either the per-line shapes or the filled box. draw sets it on bgPaint
     * every frame, and a colour of 0 leaves its alpha untouched.
     */
    protected int bgColor = 0;
    protected int bgAlpha = 255;
    protected int bgRound = 0;

    //行间距
    private int lineSpaceOffset = 0;
    //字体间距
    private int textSpaceOffset = 0;
    /**
     * Text size in pixels. A value of -1 tells both setTextContext methods to use 23sp instead.
     */
    private float textSize = -1;
    /**
     * Gravity flags that computeGravity ORs together and passes to Gravity.apply to place the
     * content rectangle inside the box.
     */
    private int horTextGravity = Gravity.CENTER_HORIZONTAL;
    private int verTextGravity = Gravity.CENTER_VERTICAL;
    /**
     * When true, draw fills one rounded rectangle around the whole box. When false, it outlines
     * each paragraph group from rectArrayList instead.
     */
    private boolean textBackgroundFilling = false;
    /**
     * Padding added outside the line rectangles and outside the box for both background forms. The
     * constructor sets it to 16dp.
     */
    protected float bgPadding;
    protected float radiusShadow = DisplayUtil.dip2px(AppContextHolder.appContext, 2);
    /**
     * Frame and clip margin, equal to twice bgPadding. For example, with bgPadding 24px it is
     * 48px, so the frame sits 48px outside the box on every side.
     */
    protected int offset;
    protected Drawable drawSize;
    protected Drawable drawEdit;
    protected Drawable drawAngle;
    //按钮尺寸
    protected int ctrlSize;
    /**
     * Bounds of the laid-out text, taken from the TextDrawer. They drive box growth, gravity
     * placement and the AnimText's initial size.
     */
    private Rect textContentRect;
    /**
     * Fill paint shared by both background forms. draw sets its colour and alpha every frame.
     */
    protected Paint bgPaint;
    private Gson gson;

    /**
     * Converts the dp sizes to pixels for this context and creates the placement state: a new
     * identity Matrix and a touch point at the origin. No text, drawer or animText exists yet, so
     * setTextContext, setTextContextNoTestSize or restoreFromMemento must run before draw or the
     * style setters.
     */
    public AnimTextSticker(Context context) {
        super(context);
        bgPadding = DisplayUtil.dip2px(context, 16);
        // bgPadding is cast to int before doubling. For example, 16dp at density 1.5 gives 24, so
        // offset becomes 48.
        offset = ((int) bgPadding * 2);
        drawSize = context.getResources().getDrawable(R.mipmap.img_text_box_size);
        drawEdit = context.getResources().getDrawable(R.mipmap.img_text_keyboard);
        drawAngle = context.getResources().getDrawable(R.mipmap.img_text_box_rotate);
        ctrlSize = DisplayUtil.dip2px(context, 24);
        // The main paint is white for the inner frame drawn by drawBorderInterior. borderPaint
        // gets a semi-transparent white for the outer frame drawn by drawBorder.
        paint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setColor(Color.parseColor("#33ffffff"));
        textContentRect = new Rect();
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        touchPoint = new PointF();
        stickerShowState = new StickerShowState();
        stickerShowState.matrix = new Matrix();
        stickerShowState.first = true;
        path = new Path();
        gson = new Gson();
        radius = DisplayUtil.dip2px(context, 10);
    }

    /**
     * 绘制当前状态Location
     */
    private StickerShowState stickerShowState;
    /**
     * Canvas position where the sticker centre is drawn. The same point is used for every time.
     */
    private PointF touchPoint;
    /**
     * Holds the last background path built by drawBackground.
     */
    private Path path;
    /**
     * Corner radius for the background paths, 10dp. The drawBgWhen methods halve it for tight
     * corners and then double it back, so between calls it keeps its constructor value.
     */
    private float radius;

    /**
     * Time-keyed touch tracks are not kept, because this sticker has a single position. The
     * time-based methods below either ignore the time or do nothing.
     */
    @Override
    public void panTouchPointTime(long touchTime) {

    }

    @Override
    public void addStickerLocat(StickerShowState location) {
        // Keeps a reference to the given matrix, not a copy. Later changes to location.matrix
        // therefore move this sticker as well.
        stickerShowState.matrix = location.matrix;
    }

    @Override
    public void addTouchPoint(float x, float y, long touchTime) {
        // Overwrites the single position. touchTime is ignored.
        touchPoint.set(x, y);
    }

    @Override
    public void delBeforeTouchLocation(long startTime) {

    }

    @Override
    public void delLaterTouchLocation(long endTime) {

    }

    @Override
    public PointF getPointLocation(long time) {
        // Returns a new PointF, so callers cannot move the sticker by editing the result.
        return new PointF(touchPoint.x, touchPoint.y);
    }

    @Override
    public boolean reTouchDataEnd(long endTime) {
        // Always false, because there is no touch track that could end.
        return false;
    }

    /**
     * Both neighbouring states are the same single object, returned without copying.
     */
    @Override
    public StickerShowState getNextStickerLocation(long time) {
        return stickerShowState;
    }

    @Override
    public StickerShowState getPreviousStickerLocation(long time) {
        return stickerShowState;
    }

    /**
     * Copies the stored matrix through its nine values, so the caller gets an independent Matrix
     * it can change freely.
     */
    @Override
    public Matrix getScaleAndRotateMat(long time) {
        float[] point1 = new float[9];
        stickerShowState.matrix.getValues(point1);
        Matrix mat = new Matrix();
        mat.setValues(point1);
        return mat;
    }


    /**
     * Builds the full placement: the stored scale/rotate matrix, followed by a translation that
     * puts the mapped box centre on touchPoint. Example: identity matrix, box 200×100 and
     * touchPoint (500, 400). The centre maps to (100, 50), the post-translation is (400, 350), and
     * the box's top-left lands at (400, 350).
     */
    @Override
    public Matrix getShowMatrix(long time) {
        float[] point = new float[9];
        stickerShowState.matrix.getValues(point);
        PointF outPoint = getPointLocation(time);
        Matrix matrix = new Matrix();
        matrix.setValues(point);
        float[] matrix_value = {getWidth() / 2f, getHeight() / 2f,};
        matrix.mapPoints(matrix_value);
        if (outPoint != null) {
            matrix.postTranslate(outPoint.x - matrix_value[0], outPoint.y - matrix_value[1]);
        }
        return matrix;
    }

    /**
     * 添加线
     */
    private void addLines(int start, int end) {
        // Copies lineRects[start..end] into a new list, with end inclusive because subList
        // excludes its upper bound. The list is appended as one paragraph group.
        List<Rect> rects = new ArrayList<>(Arrays.asList(lineRects).subList(start, end + 1));
        rectArrayList.add(rects);
    }

    /*
     * 线
     * */
    public Rect[] lineRects;
    /**
     * Paragraph groups of line rectangles, built by splitLineRects. Each group becomes one closed
     * background shape.
     */
    private List<List<Rect>> rectArrayList = new ArrayList<>();

    @Override
    public void onRectChange(Rect[] lineRects) {
        // Copies the array, though the Rect objects inside stay shared, and then regroups it so
        // the background follows the latest layout.
        this.lineRects = Arrays.copyOf(lineRects, lineRects.length);
        splitLineRects();
    }

    /**
     * Places the content rectangle inside the box with the combined gravity. Example: box 300×100,
     * content 200×60, both centred: out.left is 50 and out.top is 20, so the text is drawn 50px
     * right and 20px down.
     */
    private void computeGravity() {
        Rect bounds = new Rect(0, 0, width, height);
        Rect out = new Rect();
        Gravity.apply(horTextGravity | verTextGravity, textContentRect.width(), textContentRect.height(), bounds, out);
        xAdj = out.left;
        yAdj = out.top;
    }

    public void setTextDrawer(TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
    }

    /**
     * Draws one closed path per paragraph group, using the builder that matches the drawer's
     * alignment. Any other alignment draws nothing. Each group is passed from index 0 to its last
     * index, so a one-line group gives start == end, which produces a plain rounded rectangle.
     */
    private void drawBackground(Canvas canvas) {
        switch (textDrawer.getTextAlign()) {
            case LEFT:
                for (List<Rect> rectList : rectArrayList) {
                    Rect[] rects = rectList.toArray(new Rect[0]);
                    path = drawBgWhenLeft(rects, 0, rects.length - 1);
                    canvas.drawPath(path, bgPaint);
                }
                break;
            case CENTER:
                for (List<Rect> rectList : rectArrayList) {
                    Rect[] rects = rectList.toArray(new Rect[0]);
                    path = drawBgWhenCenter(rects, 0, rects.length - 1);
                    canvas.drawPath(path, bgPaint);
                }
                break;
            case RIGHT:
                for (List<Rect> rectList : rectArrayList) {
                    Rect[] rects = rectList.toArray(new Rect[0]);
                    path = drawBgWhenRight(rects, 0, rects.length - 1);
                    canvas.drawPath(path, bgPaint);
                }
                break;
        }
    }

    /**
     * Loop cursor shared by the three background builders. Each walk resets it before use.
     */
    private int line = 0;

    /**
     * Traces one outline from the first line's top-left corner down the left edges, along the last
     * line's bottom, up the right edges and back to the start. Every edge is pushed outward by
     * bgPadding, and where neighbouring lines differ in width the outline steps with rounded
     * corners.
     */
    private Path drawBgWhenCenter(Rect[] rects, int start, int end) {
        //绘制背景
        float left = 0f;
        Path path = new Path();
        int startLeft = rects[start].left;
        path.moveTo(startLeft + radius - bgPadding, rects[start].top);
        left = startLeft - bgPadding;
        path.quadTo(left, rects[start].top, left, rects[start].top + radius);
        line = 0;
        while (line < end) {
            // The next line starts further left, so the outline turns outward, rounding this
            // line's bottom corner and the next line's top corner. If the edges differ by less
            // than two radii, full corners would overlap. The else branch therefore halves the
            // radius and joins the corners through the midpoint between the two edges. For
            // example, radius 20 with a 12px step uses radius 10 and a curve through the midpoint.
            if (rects[line + 1].left < rects[line].left) {
                float absLength = Math.abs(rects[line + 1].left - rects[line].left);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].left - bgPadding, rects[line].bottom - radius);
                    path.quadTo(rects[line].left - bgPadding, rects[line].bottom, rects[line].left - radius - bgPadding, rects[line].bottom);

                    path.lineTo(rects[line + 1].left + radius - bgPadding, rects[line + 1].top);
                    path.quadTo(rects[line + 1].left - bgPadding, rects[line + 1].top, rects[line + 1].left - bgPadding, rects[line + 1].top + radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].left - bgPadding, rects[line].bottom - radius);
                    float centerX = ((float) rects[line].left + rects[line + 1].left) / 2;
                    float centerY = ((float) rects[line].bottom + rects[line + 1].top) / 2;
                    path.quadTo(rects[line].left - bgPadding, rects[line].bottom, centerX - bgPadding, centerY);
                    path.quadTo(rects[line + 1].left - bgPadding, rects[line + 1].top, rects[line + 1].left - bgPadding, rects[line + 1].top + radius);
                    radius *= 2;
                }
            } else if (rects[line + 1].left > rects[line].left) {
                float absLength = Math.abs(rects[line + 1].left - rects[line].left);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].left - bgPadding, rects[line].bottom - radius);
                    path.quadTo(rects[line].left - bgPadding, rects[line].bottom, rects[line].left + radius - bgPadding, rects[line].bottom);

                    path.lineTo(rects[line + 1].left - radius - bgPadding, rects[line + 1].top);
                    path.quadTo(rects[line + 1].left - bgPadding, rects[line + 1].top, rects[line + 1].left - bgPadding, rects[line + 1].top + radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].left - bgPadding, rects[line].bottom - radius);
                    float centerX = ((float) rects[line + 1].left + rects[line].left) / 2;
                    float centerY = ((float) rects[line].bottom + rects[line + 1].top) / 2;
                    path.quadTo(rects[line].left - bgPadding, rects[line].bottom, centerX - bgPadding, centerY);
                    path.quadTo(rects[line + 1].left - bgPadding, rects[line + 1].top, rects[line + 1].left - bgPadding, rects[line + 1].top + radius);
                    radius *= 2;
                }
            } else {
                // Equal left edges: the outline runs straight down to just below the next line's
                // top corner.
                path.lineTo(rects[line + 1].left - bgPadding, rects[line + 1].top + radius);
            }
            line++;
        }

        // Draws the last line's bottom edge with both rounded corners. The second loop then walks
        // back up the right edges from the last line to the first.
        path.lineTo(rects[end].left - bgPadding, rects[end].bottom - radius);
        path.quadTo(rects[end].left - bgPadding, rects[end].bottom, rects[end].left + radius - bgPadding, rects[end].bottom);
        path.lineTo(rects[end].right - radius + bgPadding, rects[end].bottom);
        path.quadTo(rects[end].right + bgPadding, rects[end].bottom, rects[end].right + bgPadding, rects[end].bottom - radius);

        line = end;
        while (line > 0) {
            // Going up, the line above ends further left, so the outline steps left. That gives a
            // convex corner at this line's top-right and a concave one at the line above's
            // bottom-right.
            if (rects[line - 1].right < rects[line].right) {
                float absLength = Math.abs(rects[line - 1].right - rects[line].right);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, rects[line].right - radius + bgPadding, rects[line].top);
                    path.lineTo(rects[line - 1].right + radius + bgPadding, rects[line - 1].bottom);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    float centerX = ((float) rects[line].right + rects[line - 1].right) / 2;
                    float centerY = ((float) rects[line - 1].bottom + rects[line].top) / 2;
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, centerX + bgPadding, centerY);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                    radius *= 2;
                }
            } else if (rects[line - 1].right > rects[line].right) {
                float absLength = Math.abs(rects[line - 1].right - rects[line].right);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, rects[line].right + radius + bgPadding, rects[line].top);
                    path.lineTo(rects[line - 1].right - radius + bgPadding, rects[line - 1].bottom);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    float centerX = ((float) rects[line - 1].right + rects[line].right) / 2;
                    float centerY = ((float) rects[line].top + rects[line - 1].bottom) / 2;
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, centerX + bgPadding, centerY);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                    radius *= 2;
                }
            } else {
                path.lineTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
            }
            line--;
        }
        // Finishes with the first line's top-right corner, and close() joins it back to the start
        // point.
        path.lineTo(rects[start].right + bgPadding, rects[start].top + radius);
        path.quadTo(rects[start].right + bgPadding, rects[start].top, rects[start].right - radius + bgPadding, rects[start].top);
        path.close();
        return path;
    }

    /**
     * Builds the same outline as drawBgWhenCenter, but the left side is one straight edge from the
     * first line's top down to the last line's bottom, so the left edges are treated as shared.
     * Only the right edges are stepped.
     */
    private Path drawBgWhenLeft(Rect[] rects, int start, int end) {
        //绘制背景
        Path path = new Path();
        int startLeft = rects[start].left;
        path.moveTo(startLeft + radius - bgPadding, rects[start].top);
        float left = startLeft - bgPadding;
        path.quadTo(left, rects[start].top, left, rects[start].top + radius);

        path.lineTo(rects[end].left - bgPadding, rects[end].bottom - radius);
        path.quadTo(rects[end].left - bgPadding, rects[end].bottom, rects[end].left + radius - bgPadding, rects[end].bottom);
        path.lineTo(rects[end].right - radius + bgPadding, rects[end].bottom);
        path.quadTo(rects[end].right + bgPadding, rects[end].bottom, rects[end].right + bgPadding, rects[end].bottom - radius);

        line = end;
        while (line > 0) {
            if (rects[line - 1].right < rects[line].right) {
                float absLength = Math.abs(rects[line - 1].right - rects[line].right);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, rects[line].right + bgPadding - radius, rects[line].top);
                    path.lineTo(rects[line - 1].right + radius + bgPadding, rects[line - 1].bottom);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    float centerX = ((float) rects[line].right + rects[line - 1].right) / 2;
                    float centerY = ((float) rects[line - 1].bottom + rects[line].top) / 2;
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, centerX + bgPadding, centerY);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                    radius *= 2;
                }
            } else if (rects[line - 1].right > rects[line].right) {
                float absLength = Math.abs(rects[line - 1].right - rects[line].right);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, rects[line].right + radius + bgPadding, rects[line].top);
                    path.lineTo(rects[line - 1].right - radius + bgPadding, rects[line - 1].bottom);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].right + bgPadding, rects[line].top + radius);
                    float centerX = ((float) rects[line].right + rects[line - 1].right) / 2;
                    float centerY = ((float) rects[line - 1].bottom + rects[line].top) / 2;
                    path.quadTo(rects[line].right + bgPadding, rects[line].top, centerX + bgPadding, centerY);
                    path.quadTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom, rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
                    radius *= 2;
                }
            } else {
                path.lineTo(rects[line - 1].right + bgPadding, rects[line - 1].bottom - radius);
            }
            line--;
        }
        path.lineTo(rects[start].right + bgPadding, rects[start].top + radius);
        path.quadTo(rects[start].right + bgPadding, rects[start].top, rects[start].right - radius + bgPadding, rects[start].top);
        path.close();
        return path;
    }

    /**
     * Mirror of drawBgWhenLeft. It starts at the first line's top-right, runs straight down the
     * right side, crosses the last line's bottom and then steps up the left edges.
     */
    private Path drawBgWhenRight(Rect[] rects, int start, int end) {
        //绘制背景
        Path path = new Path();
        path.moveTo(rects[start].right - radius + bgPadding, rects[start].top);
        float right = rects[start].right + bgPadding;
        path.quadTo(right, rects[start].top, right, rects[start].top + radius);

        path.lineTo(rects[end].right + bgPadding, rects[end].bottom - radius);
        path.quadTo(rects[end].right + bgPadding, rects[end].bottom, rects[end].right - radius + bgPadding, rects[end].bottom);
        path.lineTo(rects[end].left + radius - bgPadding, rects[end].bottom);
        path.quadTo(rects[end].left - bgPadding, rects[end].bottom, rects[end].left - bgPadding, rects[end].bottom - radius);

        line = end;
        while (line > 0) {
            if (rects[line - 1].left < rects[line].left) {
                float absLength = Math.abs(rects[line - 1].left - rects[line].left);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].left - bgPadding, rects[line].top + radius);
                    path.quadTo(rects[line].left - bgPadding, rects[line].top, rects[line].left - radius - bgPadding, rects[line].top);

                    path.lineTo(rects[line - 1].left + radius - bgPadding, rects[line - 1].bottom);
                    path.quadTo(rects[line - 1].left - bgPadding, rects[line - 1].bottom, rects[line - 1].left - bgPadding, rects[line - 1].bottom - radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].left - bgPadding, rects[line].top + radius);
                    float centerX = ((float) rects[line].left + rects[line - 1].left) / 2;
                    float centerY = ((float) rects[line - 1].bottom + rects[line].top) / 2;
                    path.quadTo(rects[line].left - bgPadding, rects[line].top, centerX - bgPadding, centerY);
                    path.quadTo(rects[line - 1].left - bgPadding, rects[line - 1].bottom, rects[line - 1].left - bgPadding, rects[line - 1].bottom - radius);
                    radius *= 2;
                }
            } else if (rects[line - 1].left > rects[line].left) {
                float absLength = Math.abs(rects[line - 1].left - rects[line].left);
                if (absLength >= radius * 2) {
                    path.lineTo(rects[line].left - bgPadding, rects[line].top + radius);
                    path.quadTo(rects[line].left - bgPadding, rects[line].top, rects[line].left + radius - bgPadding, rects[line].top);

                    path.lineTo(rects[line - 1].left - radius - bgPadding, rects[line - 1].bottom);
                    path.quadTo(rects[line - 1].left - bgPadding, rects[line - 1].bottom, rects[line - 1].left - bgPadding, rects[line - 1].bottom - radius);
                } else {
                    radius /= 2;
                    path.lineTo(rects[line].left - bgPadding, rects[line].top + radius);
                    float centerX = ((float) rects[line].left + rects[line - 1].left) / 2;
                    float centerY = ((float) rects[line - 1].bottom + rects[line].top) / 2;
                    path.quadTo(rects[line].left - bgPadding, rects[line].top, centerX - bgPadding, centerY);
                    path.quadTo(rects[line - 1].left - bgPadding, rects[line - 1].bottom, rects[line - 1].left - bgPadding, rects[line - 1].bottom - radius);
                    radius *= 2;
                }
            } else {
                path.lineTo(rects[line - 1].left - bgPadding, rects[line - 1].bottom - radius);
            }
            line--;
        }
        path.lineTo(rects[start].left - bgPadding, rects[start].top + radius);
        path.quadTo(rects[start].left - bgPadding, rects[start].top, rects[start].left + radius - bgPadding, rects[start].top);
        path.close();
        return path;
    }

    /**
     * Replaces the animation with a new instance of the given class and extends the end time so
     * the effect fits, capped by duration. Example: start 8000, duration 10000, suggested time
     * 3000. The cap gives 2000, so the end becomes 10000 if it was earlier. setStartTime runs
     * first to pass the sticker's start to the new animText, and setEndTime also sets its
     * duration.
     */
    public void changeAnimation(Class<? extends AnimText> animTextClass, long duration) {
        try {
            animText = animTextClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        setStartTime(startTime);
        long suggestTime = animText.getSuggestedTime();
        if (duration - startTime < suggestTime) {
            suggestTime = (int) (duration - startTime);
        }
        if (startTime + suggestTime > getEndTime()) {
            setEndTime(startTime + suggestTime);
        } else {
            // The current end already covers the animation, so the new animText receives the
            // existing end time and the matching duration.
            setEndTime(endTime);
        }
    }

    /**
     * Re-wraps charSequence to the box width and hands the result to the TextDrawer. It then
     * rebuilds the box size, gravity offset and every CharAnim from the new layout. The width is
     * first raised, if needed, so the widest unit fits on a line of its own.
     */
    private void testTextLineWrap() {
        String str = charSequence + "";
        String[] arrays = TextDrawer.SplitTextLineArrays(str);
        CharSequence[] words;
        Paint mTextPaint = textDrawer.getPaint();
        // Text that ArabicUtils.isChina does not accept is broken at whitespace into words.
        // Otherwise each element from StringToArray counts as one unit.
        boolean word = !ArabicUtils.isChina(charSequence + "");
        if (word) {
            words = String.valueOf(charSequence).split("\\s+");
        } else {
            words = TextDrawer.StringToArray(charSequence + "");
        }
        float mWidth = this.width;
        float lineMaxWidth = 0;
        for (CharSequence w : words) {
            String line = w + " ";
            // Each unit is measured with a trailing space plus spacing. Example: "word " measures
            // 50 and spacing is 2, giving 50 + (2 × 5 + 1) = 61.
            float lineWidth = mTextPaint.measureText(line) + (getTextSpaceOffset() * line.length() + 1);
            if (lineWidth > lineMaxWidth) {
                lineMaxWidth = lineWidth;
            }
        }
        // Raising the width to the widest unit + 1, rounded, means any single unit fits on an
        // empty line.
        if (mWidth < lineMaxWidth) {
            mWidth = Math.round(lineMaxWidth + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int m = 0; m < arrays.length; m++) {
            String line = arrays[m];
            float lineWidth = mTextPaint.measureText(line) + getTextSpaceOffset() * line.length();
            // A source line that fits is copied unchanged. Newlines go between lines but not after
            // the last one.
            if (lineWidth <= mWidth) {
                sb.append(line);
                if (m != (arrays.length - 1)) {
                    sb.append("\n");
                }
            } else {
                // 行宽超出时按单词（或单字）重新换行
                float mTextLength = 0;
                int n = 0;
                boolean dealword = false;
                CharSequence[] mDestWords = null;
                if (word) {
                    mDestWords = line.split("\\s+");
                } else {
                    mDestWords = TextDrawer.StringToArray(line + "");
                }
                // Greedy fill: units are appended until the running width passes mWidth. Then a
                // newline is added and the same unit is retried on the new line (n-- followed by
                // n++). Example: mWidth 100 and units "aa ", "bb ", "cc ", each 40 wide. 40 and 80
                // fit, 120 does not, so the output is "aa bb", a newline, then "cc ".
                while (n < mDestWords.length) {
                    String charStr = mDestWords[n] + "";
                    if (word) {
                        charStr += " ";
                    }
                    int length = charStr.length() * getTextSpaceOffset();
                    float charWidth = mTextPaint.measureText(charStr) + length;
                    mTextLength += charWidth;
                    if (mTextLength <= mWidth) {
                        sb.append(charStr);
                        dealword = false;
                    } else {
                        // A unit that overflows again right after a break cannot fit on any line.
                        // Ending the loop here stops the retry from repeating forever, and the
                        // rest of that source line is not appended.
                        if (dealword) {
                            break;
                        }
                        dealword = true;

                        // In word mode, the trailing space of the last appended word is removed
                        // before the line break.
                        if (word) {
                            int index = sb.length() - 1;
                            if (index >= 0) {
                                sb.deleteCharAt(index);
                            }
                        }
                        sb.append("\n");
                        mTextLength = 0;
                        n--;
                    }
                    n++;
                }
                if (m != (arrays.length - 1)) {
                    sb.append("\n");
                }
            }
        }
        // The drawer lays out the wrapped text, and the rectangles read next belong to this
        // layout.
        textDrawer.setText(sb.toString());

        Rect[] textRects = textDrawer.getDrawTextRects();//刻字区域
        Rect[] sizeBoundsRects = textDrawer.getBoundsTextRects();//字体的大小

        // Collects the characters of every wrapped line, without the newlines. resSetAnimTexts
        // pairs them with the rectangles by index.
        List<CharSequence> list = new ArrayList<>();
        String[] text = TextDrawer.SplitTextLineArrays(sb.toString());
        for (String line : text) {
            CharSequence[] charSequences = TextDrawer.StringToArray(line);
            list.addAll(Arrays.asList(charSequences));
        }
        // The content bounds must be read before onChangeSize and resSetAnimTexts, since both size
        // things from them.
        textContentRect = textDrawer.getContentRect();
        onChangeSize();
        resSetAnimTexts(textRects, list, sizeBoundsRects);
    }

    /**
     * Grows the box to the content size but never shrinks it, then re-places the content. Example:
     * a 300×80 box with 200×120 content becomes 300×120.
     */
    private void onChangeSize() {
        if (width < textContentRect.width()) {
            width = textContentRect.width();
        }
        if (height < textContentRect.height()) {
            height = textContentRect.height();
        }
        computeGravity();
    }

    /**
     * Discards the old CharAnims and creates one per character, up to the shorter of the rectangle
     * array and the list. Each CharAnim gets the offset of its draw rectangle from its bounds
     * rectangle, plus every stored style field. The stored fields are therefore what survives a
     * re-layout. Finally the AnimText is sized to the content.
     */
    private void resSetAnimTexts(Rect[] textRects, List<CharSequence> slist, Rect[] sizeBoundsRects) {
        animText.clearCharAnim();
        CharAnim charAnim;
        for (int i = 0; i < textRects.length && i < slist.size(); i++) {
            charAnim = new CharAnim(slist.get(i), animText);
            // Example: draw rectangle left 40 and bounds rectangle left 4 give x = 36; y is found
            // the same way from the tops.
            int stickx = textRects[i].left - sizeBoundsRects[i].left;
            int sticky = textRects[i].top - sizeBoundsRects[i].top;
            charAnim.setX(stickx);
            charAnim.setY(sticky);
            charAnim.setAlpha(textAlpha);
            charAnim.setSize(textDrawer.getTextSize());
            charAnim.setShadowColor(shadowColor);
            charAnim.setColor(textColor);
            charAnim.setRadiusShadow(radiusShadow);
            charAnim.setUseBorder(isUseBorder);
            charAnim.setBorderColor(borderColor);
            charAnim.setTypeface(textDrawer.getTypeface());
            charAnim.setPaintShadowLayer(shadowAlign);
            animText.addCharAnim(charAnim);
        }
        animText.initAnimText(textContentRect.width(), textContentRect.height());
    }

    private void splitLineRects() {
        if (lineRects == null) return;
        rectArrayList.clear();
        String[] textLineArrays = textDrawer.getTextLineArray();
        int start = 0;
        for (int i = 1; i < lineRects.length && start < lineRects.length; i++) {
            //如果是空行，则把空行前面的行为一组，中间空组不添加，空行后行为一组
            if (TextUtils.isEmpty(textLineArrays[i])) {
                addLines(start, i - 1);
                do {
                    i++;
                } while (i < lineRects.length && TextUtils.isEmpty(textLineArrays[i]));
                start = i;
            }

            // When the loop reaches the last line, the group still open is closed up to it.
            if (i == lineRects.length - 1) {
                addLines(start, i);
            }
        }
        // One line never enters the loop, so it is added here as its own group. With zero lines
        // nothing is added.
        if (lineRects.length == 1) {
            addLines(start, start);
        }
    }

    /**
     * Changes only the text, keeping the drawer, style and animation class. The drawer first gets
     * the untrimmed text, and testTextLineWrap then re-wraps from the trimmed charSequence.
     */
    public void changeTextContext(CharSequence text) {
        this.charSequence = String.valueOf(text).trim();
        if (text != null) {
            this.textDrawer.setText(text.toString());
            testTextLineWrap();
        }
    }

    public CharSequence getCharSequence() {
        return charSequence;
    }

    /**
     * Builds a fresh TextDrawer from the stored size, alignment, spacing and typeface, plus a new
     * animation (DefaultAnimText when no class is given). It then lays out at the current width
     * and height. clone and restore use it because the box size is already known. Unlike
     * setTextContext, it does not scale the box up from the text.
     */
    public void setTextContextNoTestSize(CharSequence text, Class<? extends AnimText> animTextClass) {
        this.charSequence = String.valueOf(text).trim();
        if (text != null) {
            textDrawer = new TextDrawer(context, text.toString());
            // A size of -1 means none was stored, so the 23sp default is used and kept in the
            // field.
            if (textSize == -1) {
                textSize = DisplayUtil.spToPx(context, 23);
            }
            textDrawer.setTextSize(textSize);
            textDrawer.setTextAlign(align);
            textDrawer.setTextSpaceOffset(this.textSpaceOffset);
            textDrawer.setLineSpaceOffset(lineSpaceOffset);
            textDrawer.setTypeface(typeface);
            try {
                if (animTextClass != null) {
                    animText = animTextClass.newInstance();
                } else {
                    animText = new DefaultAnimText();
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            textContentRect = textDrawer.getContentRect();
            // animText must already exist here, because setStickerSize runs testTextLineWrap,
            // which rebuilds its CharAnims.
            setStickerSize(width, height);
            // Registers for line rectangles before updateData, so the background groups come from
            // this layout.
            textDrawer.setRectDataChangeListnener(this);
            textDrawer.updateData();
        }
    }

    /**
     * Stored for drawers built later and applied to the current one. The layout is redone only
     * when testTextLineWrap next runs.
     */
    public void setTextAlign(TextDrawer.TEXTALIGN align) {
        this.align = align;
        if (textDrawer != null) {
            textDrawer.setTextAlign(align);
        }
    }

    /**
     * Sets up a new sticker from text: a new drawer and animation, and the typeface from entry 1
     * of InstaTextView's list. The box is grown to the content, then the sticker size is set to
     * 1.2 times that, with the width capped at 80% of canvasWidth. Example: content 400 wide on a
     * 720 canvas gives 480. Content 600 wide gives 720, which is capped to 576.
     */
    public void setTextContext(CharSequence text, final Class<? extends AnimText> animTextClass) {
        this.charSequence = String.valueOf(text).trim();
        if (text != null) {
            textDrawer = new TextDrawer(context, text.toString());
            if (textSize == -1) {
                textSize = DisplayUtil.spToPx(context, 23);
            }
            textDrawer.setTextSize(textSize);
            textDrawer.setTextAlign(align);
            textDrawer.setLineSpaceOffset(lineSpaceOffset);
            try {
                if (animTextClass != null) {
                    animText = animTextClass.newInstance();
                } else {
                    animText = new DefaultAnimText();
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Runs after animText is created, because setTypeface updates its CharAnims once a
            // drawer exists.
            setTypeface((Typeface) InstaTextView.getTfList().get(1));
            textContentRect = textDrawer.getContentRect();
            onChangeSize();
            // Scales the box already grown by onChangeSize, so the margin is relative to the text
            // size.
            float stickerWidth = width * 1.2f;
            stickerWidth = (stickerWidth > canvasWidth * 0.8) ? canvasWidth * 0.8f : stickerWidth;
            float stickerHeight = height * 1.2f;
            setStickerSize((int) stickerWidth, (int) stickerHeight);
            textDrawer.setRectDataChangeListnener(this);
            textDrawer.updateData();
        }
    }

    public float getTextSize() {
        return textDrawer.getTextSize();
    }

    public TextDrawer.TEXTALIGN getTextAlign() {
        return textDrawer.getTextAlign();
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public AnimText getAnimText() {
        return animText;
    }

    public void setAnimText(AnimText animText) {
        this.animText = animText;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Needs layout to have run; before any text, textContentRect is empty and this returns 0.
     */
    public int getContentHeight() {
        return textContentRect.height();
    }

    /**
     * Draws only for times in [startTime, endTime], both ends included. The placement matrix is
     * reduced to a translation, a uniform scale and a rotation rounded to whole degrees, and these
     * are applied to the canvas. Everything after that is drawn in box coordinates. The frame is
     * drawn afterwards with the full matrix.
     */
    @Override
    public void draw(Canvas canvas, long time) {
        if (this.startTime <= time && time <= this.endTime) {
            Matrix matrix = getShowMatrix(time);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float[] trans = new float[]{0, 0};
            matrix.mapPoints(trans);
            float scale = matrixValues[Matrix.MSCALE_X];
            float skewY = matrixValues[Matrix.MSKEW_Y];
            // The scale is the length of the matrix's first column. For example, scale 2 with
            // rotation 30° has entries 1.732 and 1, and sqrt(3 + 1) gives 2.
            scale = (float) Math.sqrt(scale * scale + skewY * skewY);
            // For a rotation, values[1] holds minus the sine, so atan2 returns minus the angle and
            // canvas.rotate(-rotate) restores the sign. For example, 30° gives -30 here and
            // rotate(30) below.
            float rotate = (float) Math.atan2(matrixValues[1], matrixValues[0]);
            rotate = Math.round(rotate * 180 / Math.PI);

            int saved = canvas.save();
            canvas.translate(trans[0], trans[1]);
            canvas.scale(scale, scale, 0, 0);
            canvas.rotate(-rotate, 0, 0);
            // The clip extends offset past the box on every side, so backgrounds padded by
            // bgPadding stay visible.
            if (this.animText.isClip) {
                canvas.clipRect(-offset, -offset, this.getWidth() + offset, this.getHeight() + offset);
            }
            bgPaint.setColor(bgColor);
            // setColor already carries the colour's own alpha. bgAlpha overrides it only for a
            // non-zero colour.
            if (bgColor != 0) {
                bgPaint.setAlpha(bgAlpha);
            }
            if (textBackgroundFilling) {
                RectF rectF = new RectF(-bgPadding, -bgPadding, this.getWidth() + bgPadding, this.getHeight() + bgPadding);
                canvas.drawRoundRect(rectF, bgRound, bgRound, bgPaint);
            }
            // From here on, line backgrounds and characters are drawn relative to the content's
            // top-left, as placed by gravity.
            canvas.translate(xAdj, yAdj);
            if (!textBackgroundFilling) {
                if (rectArrayList != null) {
                    //绘制背景
                    drawBackground(canvas);
                }
            }

            this.animText.onDraw(canvas, time);
            canvas.restoreToCount(saved);
            // Drawn after restore, in canvas coordinates, through the unreduced matrix.
            if (this.isShowBorder) {
                drawBorderInterior(canvas, matrix, width, height);
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Draws the faint outer frame and three control icons. The frame corners are the box corners
     * pushed out by offset and mapped through the placement matrix. Each icon is a ctrlSize square
     * centred on a corner: rotate at top-left, edit at top-right, size at bottom-right.
     * btnAngleRect, btnEditRect and btnSizeRect keep those squares after drawing.
     */
    @Override
    public void drawBorder(Canvas canvas, long time) {
        if (this.startTime <= time && time <= this.endTime) {
            Matrix matrix = getShowMatrix(time);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float[] trans = new float[]{0, 0};
            matrix.mapPoints(trans);

            points[0] = -offset;
            points[1] = -offset;
            points[2] = width + offset;
            points[3] = -offset;
            points[4] = width + offset;
            points[5] = height + offset;
            points[6] = -offset;
            points[7] = height + offset;
            matrix.mapPoints(points);
            if (isUseDottedBox) {
                // Dash and gap are both dip1 + dip2 long. The effect is removed after the four
                // lines because borderPaint is reused.
                borderPaint.setPathEffect(new DashPathEffect(new float[]{dip1 + dip2, dip1 + dip2}, 0));
            }
            canvas.drawLine(points[0], points[1], points[2], points[3], borderPaint);
            canvas.drawLine(points[2], points[3], points[4], points[5], borderPaint);
            canvas.drawLine(points[4], points[5], points[6], points[7], borderPaint);
            canvas.drawLine(points[0], points[1], points[6], points[7], borderPaint);
            if (isUseDottedBox) {
                borderPaint.setPathEffect(null);
            }
            btnAngleRect.set((int) points[0] - ctrlSize / 2, (int) points[1] - ctrlSize / 2, (int) points[0] + ctrlSize / 2, (int) points[1] + ctrlSize / 2);
            btnEditRect.set((int) points[2] - ctrlSize / 2, (int) points[3] - ctrlSize / 2, (int) points[2] + ctrlSize / 2, (int) points[3] + ctrlSize / 2);
            btnSizeRect.set((int) points[4] - ctrlSize / 2, (int) points[5] - ctrlSize / 2, (int) points[4] + ctrlSize / 2, (int) points[5] + ctrlSize / 2);
            drawAngle.setBounds(btnAngleRect);
            drawAngle.draw(canvas);
            drawSize.setBounds(btnSizeRect);
            drawSize.draw(canvas);
            drawEdit.setBounds(btnEditRect);
            drawEdit.draw(canvas);
        }
    }

    /**
     * Performs the same drawing as draw, but for a canvas of another size such as an export
     * bitmap. The placement matrix is first scaled by the ratio of that canvas's width to
     * canvasWidth. Example: canvasWidth 720 and a 1080-wide bitmap give a ratio of 1.5, so
     * positions and the reduced scale grow by half.
     */
    @Override
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if (this.startTime <= time && time <= this.endTime) {
            Matrix matrix = new Matrix(getShowMatrix(time));
            float ratio = canvas.getWidth() / (float) canvasWidth;
            matrix.postScale(ratio, ratio);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float[] trans = new float[]{0, 0};
            matrix.mapPoints(trans);
            float scale = matrixValues[Matrix.MSCALE_X];
            float skewY = matrixValues[Matrix.MSKEW_Y];
            scale = (float) Math.sqrt(scale * scale + skewY * skewY);
            float rotate = (float) Math.atan2(matrixValues[1], matrixValues[0]);
            rotate = Math.round(rotate * 180 / Math.PI);

            int saved = canvas.save();
            canvas.translate(trans[0], trans[1]);
            canvas.scale(scale, scale, 0, 0);
            canvas.rotate(-rotate, 0, 0);
            if (this.animText.isClip) {
                canvas.clipRect(-offset, -offset, this.getWidth() + offset, this.getHeight() + offset);
            }
            bgPaint.setColor(bgColor);
            if (bgColor != 0) {
                bgPaint.setAlpha(bgAlpha);
            }
            if (textBackgroundFilling) {
                RectF rectF = new RectF(-bgPadding, -bgPadding, this.getWidth() + bgPadding, this.getHeight() + bgPadding);
                canvas.drawRoundRect(rectF, bgRound, bgRound, bgPaint);
            }
            canvas.translate(xAdj, yAdj);
            if (!textBackgroundFilling) {
                if (rectArrayList != null) {
                    //绘制背景
                    drawBackground(canvas);
                }
            }

            this.animText.onDraw(canvas, time);
            canvas.restoreToCount(saved);
            if (this.isShowBorder) {
                drawBorderInterior(canvas, matrix, width, height);
            }
        }
    }

    @Override
    protected void drawBorderInterior(Canvas canvas, Matrix matrix, float width, float height) {
        points[0] = -offset;
        points[1] = -offset;
        points[2] = width + offset;
        points[3] = -offset;
        points[4] = width + offset;
        points[5] = height + offset;
        points[6] = -offset;
        points[7] = height + offset;
        matrix.mapPoints(points);
        if (isUseDottedBox) {
            paint.setPathEffect(new DashPathEffect(new float[]{dip1 + dip2, dip1 + dip2}, 0));
        }
        canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        canvas.drawLine(points[2], points[3], points[4], points[5], paint);
        canvas.drawLine(points[4], points[5], points[6], points[7], paint);
        canvas.drawLine(points[0], points[1], points[6], points[7], paint);
        if (isUseDottedBox) {
            paint.setPathEffect(null);
        }
    }

    /**
     * Re-runs the wrap and the CharAnim rebuild, so size, spacing, typeface or alignment changes
     * already passed to the drawer appear in the layout.
     */
    public void updateTextStyle() {
        testTextLineWrap();
    }

    /**
     * 设置动画节点
     */
    @Override
    public void setEndTime(long endTime) {
        // The animation's duration is end minus the current start, so the start must be set first.
        // clone, splitByTime and restoreFromMemento all keep that order.
        super.setEndTime(endTime);
        animText.setEndTime(endTime);
        animText.setDuration(endTime - startTime);
    }

    /**
     * Does not touch the animation's duration; a following setEndTime recomputes it.
     */
    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        animText.setStartTime(startTime);
    }

    /**
     * 设置画笔阴影
     */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN align) {
        // Stored for rebuilds and applied to each existing CharAnim. This setter, and the others
        // that loop over animText, need animText to be set.
        this.shadowAlign = align;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setPaintShadowLayer(align);
        }
    }

    public void setRadiusShadow(float radius) {
        this.radiusShadow = radius;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setRadiusShadow(radius);
        }
    }

    /**
     * Only updates the CharAnims when a drawer exists, so it may be called before any text is set,
     * as clone does. The layout is not redone here.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        if (textDrawer != null) {
            textDrawer.setTypeface(typeface);
            for (int i = 0; i < animText.getCharSize(); i++) {
                animText.getCharAnimFromIndex(i).setTypeface(typeface);
            }
        }
    }

    /**
     * Alpha for every character, stored for rebuilds; 255 is the default.
     */
    public void setTextAlpha(int alpha) {
        this.textAlpha = alpha;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setAlpha(alpha);
        }
    }

    /**
     * 设置所有字符的颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setColor(textColor);
        }
    }

    /**
     * Takes effect on the next draw and needs no re-layout.
     */
    public void setTextBackgroundFilling(boolean textBackgroundFilling) {
        this.textBackgroundFilling = textBackgroundFilling;
    }

    public int getTextSpaceOffset() {
        return textDrawer.getTextSpaceOffset();
    }

    public int getLineSpaceOffset() {
        // Without a drawer it returns 1, not the stored field.
        if (textDrawer == null) {
            return 1;
        }
        return textDrawer.getLineSpaceOffset();
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        // Negative spacing is clamped to 0 before it is stored or passed on.
        if (textSpaceOffset < 0) {
            textSpaceOffset = 0;
        }
        this.textSpaceOffset = textSpaceOffset;
        if (textDrawer != null) {
            textDrawer.setTextSpaceOffset(textSpaceOffset);
        }
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
        if (textDrawer != null) {
            textDrawer.setLineSpaceOffset(lineSpaceOffset);
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setShadowColor(shadowColor);
        }
    }

    /**
     * Needs both textDrawer and animText, because it re-wraps to the new width and rebuilds the
     * characters. The box can end up larger than requested if the text needs more room.
     */
    public void setStickerSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        testTextLineWrap();
    }

    /**
     * setHeight and setWidth only set the fields, with no re-layout or gravity update.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * Stored for new drawers and passed to the current one. The wrap is redone only by a later
     * testTextLineWrap.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textDrawer != null) {
            textDrawer.setTextSize(textSize);
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setHorTextGravity(int horTextGravity) {
        // Recomputes xAdj and yAdj straight away, against the current box and content size.
        this.horTextGravity = horTextGravity;
        computeGravity();
    }

    public void setVerTextGravity(int verTextGravity) {
        this.verTextGravity = verTextGravity;
        computeGravity();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public int getBgRound() {
        return bgRound;
    }

    public int getHorTextGravity() {
        return horTextGravity;
    }

    public int getVerTextGravity() {
        return verTextGravity;
    }

    public boolean isTextBackgroundFilling() {
        return textBackgroundFilling;
    }

    /**
     * 设置描边
     */
    public void setUseBorder(boolean isUseBorder) {
        this.isUseBorder = isUseBorder;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setUseBorder(this.isUseBorder);
        }
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        Log.i("MyData", "anim setBorderColor " + borderColor);
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setBorderColor(borderColor);
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 把所有字符全显示出来
     */
    public void showDefaultCharAnim() {
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            animText.iniDefaultCharAnimState(charAnim);
        }
    }

    /*
     * 切割
     * */
    @Override
    public TimedItem splitByTime(long time) {
        // Cuts the sticker at time when contains(time) is true. The clone covers time + 1 to the
        // old end, and this sticker now ends at time. For example, 0–10000 cut at 4000 gives
        // 0–4000 and 4001–10000. Otherwise it returns null. The clone's start is set before its
        // end so its duration is recomputed.
        if (contains(time)) {
            AnimTextSticker atSticker = clone();
            atSticker.setStartTime(time + 1);
            atSticker.setEndTime(endTime);
            setEndTime(time);
            return atSticker;
        }
        return null;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Builds an independent copy. The matrix and touch point are copied. Layout settings go in
     * before setTextContextNoTestSize builds the drawer from them. Times and styles go in
     * afterwards, because they are pushed into the CharAnims that call creates.
     */
    @Override
    public AnimTextSticker clone() {
        AnimTextSticker atSticker = new AnimTextSticker(this.context);
        atSticker.canvasWidth = this.canvasWidth;
        atSticker.canvasHeight = this.canvasHeight;
        atSticker.touchType = this.touchType;
        atSticker.imageType = this.imageType;
        atSticker.srcFilePath = this.srcFilePath + "";
        atSticker.touchPoint = new PointF(touchPoint.x, touchPoint.y);
        atSticker.stickerShowState.matrix = new Matrix(stickerShowState.matrix);
        // The box size is set before the text, so the copy wraps at the same width.
        atSticker.setWidth(width);
        atSticker.setHeight(height);

        atSticker.setVerTextGravity(verTextGravity);
        atSticker.setHorTextGravity(horTextGravity);
        atSticker.setLineSpaceOffset(getLineSpaceOffset());
        // Read from this sticker's drawer, so the source must already have text.
        atSticker.setTextSpaceOffset(getTextSpaceOffset());
        atSticker.setTextSize(getTextSize());
        atSticker.setTextAlign(this.align);
        // The copy has no drawer yet, so this only stores the typeface for
        // setTextContextNoTestSize to apply.
        atSticker.setTypeface(typeface);
        // Only the animation's class is carried over: a new instance is created, and other state
        // held in animText is not copied.
        atSticker.setTextContextNoTestSize(charSequence + "", animText.getClass());

        atSticker.setStartTime(startTime);
        atSticker.setEndTime(endTime);
        atSticker.setPaintShadowLayer(getShadowAlign());
        atSticker.setTextColor(getTextColor());
        atSticker.setShadowColor(getShadowColor());
        atSticker.setBorderColor(getBorderColor());
        atSticker.setRadiusShadow(getRadiusShadow());
        atSticker.setUseBorder(isUseBorder());
        atSticker.setBgColor(this.bgColor);
        atSticker.setBgAlpha(this.bgAlpha);
        atSticker.setBgRound(this.bgRound);
        atSticker.isUseDottedBox = isUseDottedBox;
        atSticker.isShowCancel = isShowCancel;
        atSticker.isShowAnchor = isShowAnchor;
        atSticker.textBackgroundFilling = textBackgroundFilling;
        return atSticker;
    }

    @Override
    public AnimTextStickerMemento createMemento() {
        AnimTextStickerMemento memento = new AnimTextStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        if (charSequence != null)
            memento.setCharSequence(charSequence.toString());
        memento.setShadowAlign(shadowAlign);
        memento.setAlign(align);
        memento.setTextColor(textColor);
        memento.setShadowColor(shadowColor);
        // A border color is stored only when a border is used. On restore, the border is switched
        // on when the flag is set, or, for drafts saved without it, when the color is not -1.
        if (isUseBorder) {
            memento.setBorderColor(borderColor);
        }
        memento.setUseBorder(isUseBorder);
        memento.setRadiusShadow(radiusShadow);

        memento.setWidth(width);
        memento.setHeight(height);

        memento.setHorTextGravity(horTextGravity);
        memento.setVerTextGravity(verTextGravity);

        memento.setTouchPoint(touchPoint);
        memento.setStickerShowStateMemento(stickerShowState.createMemento());

        memento.setBgColor(bgColor);
        // An alpha of 0 is written as -1, and restore turns -1 back into 0.
        memento.setBgAlpha(bgAlpha == 0 ? -1 : bgAlpha);
        memento.setBgRound(bgRound);
        memento.setTextSpaceOffset(getTextSpaceOffset());
        memento.setLineSpaceOffset(getLineSpaceOffset());
        // Saves the field, not the drawer's size, so a size never set is saved as -1.
        memento.setTextSize(textSize);

        memento.setUseDottedBox(isUseDottedBox);
        memento.setShowCancel(isShowCancel);
        memento.setShowAnchor(isShowAnchor);


        // The font's index in InstaTextView's typeface list is used to name it from FontManager's
        // entry at the same index. A null typeface, or one not found in the list, is saved as
        // Default.
        FontManager fm = FontManager.getInstance();
        if (typeface != null) {
            int indexOfTf = InstaTextView.getTfList().indexOf(typeface);
            if (indexOfTf != -1) {
                memento.setFontName(fm.getRes(indexOfTf).getName());
            } else {
                memento.setFontName("Default");
            }
        } else {
            memento.setFontName("Default");
        }

        // If no class matches, the type stays unset, and restore treats that like DEFAULT.
        if (animText instanceof DefaultAnimText) {
            memento.setAnimTextType(AnimTextType.DEFAULT);
        } else if (animText instanceof FaderAnimText) {
            memento.setAnimTextType(AnimTextType.FADER);
        } else if (animText instanceof FallAnimText) {
            memento.setAnimTextType(AnimTextType.FALL);
        } else if (animText instanceof HorTranAnimText) {
            memento.setAnimTextType(AnimTextType.HOR_TRAN);
        } else if (animText instanceof JumpAnimText) {
            memento.setAnimTextType(AnimTextType.JUMP);
        } else if (animText instanceof RevealAnimText) {
            memento.setAnimTextType(AnimTextType.REVEAL);
        } else if (animText instanceof VerTranAnimText) {
            memento.setAnimTextType(AnimTextType.VER_TRAN);
        } else if (animText instanceof PopUpAnimText) {
            memento.setAnimTextType(AnimTextType.POPUP);
        } else if (animText instanceof SkewAnimText) {
            memento.setAnimTextType(AnimTextType.SKEW);
        } else if (animText instanceof HypercolorAnimText) {
            memento.setAnimTextType(AnimTextType.COLOR);
        } else if (animText instanceof ZoomAnimText) {
            memento.setAnimTextType(AnimTextType.ZOOM);
        } else if (animText instanceof Camera3DAnimText) {
            memento.setAnimTextType(AnimTextType.CAMERA_3D);
        } else if (animText instanceof LeftEntry2AnimText) {
            memento.setAnimTextType(AnimTextType.LEFT_ENTRY);
        } else if (animText instanceof ShakeAnimText) {
            memento.setAnimTextType(AnimTextType.SHAKE);
        }
        memento.setTextBgFilling(textBackgroundFilling);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof AnimTextStickerMemento) {
            AnimTextStickerMemento memento = (AnimTextStickerMemento) objectMemento;
            this.canvasWidth = memento.getCanvasWidth();
            this.canvasHeight = memento.getCanvasHeight();
            this.touchType = memento.getTouchType();
            imageType = memento.getImageType();
            this.srcFilePath = memento.getSrcFilePath();
            this.isUseDottedBox = memento.isUseDottedBox();
            this.isShowCancel = memento.isShowCancel();
            this.isShowAnchor = memento.isShowAnchor();
            // The first saved location and sticker point are used when present. The dedicated
            // fields read further down overwrite them when set.
            List<StickerShowStateMemento> mementos = memento.getLocationMementos();
            if (mementos != null && mementos.size() > 0) {
                stickerShowState = new StickerShowState();
                stickerShowState.restoreFromMemento(mementos.get(0));
            }
            List<?> stickerPoints = memento.getStickerPoints();
            if (stickerPoints != null && stickerPoints.size() > 0) {
                TouchVideoStickerMemento.StickerPoint point = (TouchVideoStickerMemento.StickerPoint) stickerPoints.get(0);
                touchPoint.set(point.x, point.y);
            }

            // A null type stays null, and setTextContextNoTestSize then uses DefaultAnimText.
            Class<? extends AnimText> animTextClass = null;
            if (memento.getAnimTextType() != null) {
                switch (memento.getAnimTextType()) {
                    case FADER:
                        animTextClass = FaderAnimText.class;
                        break;
                    case FALL:
                        animTextClass = FallAnimText.class;
                        break;
                    case HOR_TRAN:
                        animTextClass = HorTranAnimText.class;
                        break;
                    case JUMP:
                        animTextClass = JumpAnimText.class;
                        break;
                    case REVEAL:
                        animTextClass = RevealAnimText.class;
                        break;
                    case VER_TRAN:
                        animTextClass = VerTranAnimText.class;
                        break;
                    case SKEW:
                        animTextClass = SkewAnimText.class;
                        break;
                    case COLOR:
                        animTextClass = HypercolorAnimText.class;
                        break;
                    case POPUP:
                        animTextClass = PopUpAnimText.class;
                        break;
                    case CAMERA_3D:
                        animTextClass = Camera3DAnimText.class;
                        break;
                    case ZOOM:
                        animTextClass = ZoomAnimText.class;
                        break;
                    case LEFT_ENTRY:
                        animTextClass = LeftEntry2AnimText.class;
                        break;
                    case SHAKE:
                        animTextClass = ShakeAnimText.class;
                        break;
                    case DEFAULT:
                    default:
                        animTextClass = DefaultAnimText.class;
                        break;
                }
            }
            int sticWidth = memento.getWidth();
            int sticHeight = memento.getHeight();

            setWidth(sticWidth);
            setHeight(sticHeight);
            // A value of 0 means no gravity was saved, so the text is centred.
            setHorTextGravity(memento.getHorTextGravity() == 0 ? Gravity.CENTER : memento.getHorTextGravity());
            setVerTextGravity(memento.getVerTextGravity() == 0 ? Gravity.CENTER : memento.getVerTextGravity());


            if (memento.getTouchPoint() != null) {
                touchPoint.set(memento.getTouchPoint());
            }
            if (memento.getStickerShowStateMemento() != null) {
                stickerShowState.restoreFromMemento(memento.getStickerShowStateMemento());
            }
            setTextSpaceOffset(memento.getTextSpaceOffset());
            setLineSpaceOffset(memento.getLineSpaceOffset());
            // A value of 0 becomes -1, which makes setTextContextNoTestSize fall back to 23sp.
            setTextSize(memento.getTextSize() == 0 ? -1 : memento.getTextSize());
            setTextAlign(memento.getAlign());

            FontManager fm = FontManager.getInstance();
            String fontName = memento.getFontName();
            // Default or an unknown font name leaves the typeface as it is. So does a name whose
            // FontManager index lies beyond the typeface list.
            if (fontName != null && !fontName.equals("Default")) {
                FontRes res = (FontRes) fm.getRes(fontName);
                if (res != null) {
                    int indexOfTf = fm.indexOf(res);
                    if (indexOfTf != -1 && indexOfTf < InstaTextView.getTfList().size()) {
                        setTypeface((Typeface) InstaTextView.getTfList().get(indexOfTf));
                    }

                }
            }
            setTextContextNoTestSize(memento.getCharSequence(), animTextClass);
            setStartTime(memento.getStartTime());
            // The start goes in first, so the animation's duration is computed from the restored
            // start.
            setEndTime(memento.getEndTime());

            setPaintShadowLayer(memento.getShadowAlign());
            boolean useBorder = memento.isUseBorder() || memento.getBorderColor() != -1;
            setUseBorder(useBorder);
            // Set after the text, so the values reach the newly created CharAnims.
            setTextColor(memento.getTextColor());
            setShadowColor(memento.getShadowColor());
            setBorderColor(memento.getBorderColor());
            setRadiusShadow(memento.getRadiusShadow());

            setBgColor(memento.getBgColor());
            // Maps the -1 written for an alpha of 0 back to 0.
            setBgAlpha(memento.getBgAlpha() == -1 ? 0 : memento.getBgAlpha());
            setBgRound(memento.getBgRound());
            textBackgroundFilling = memento.isTextBgFilling();
        }
    }
}
