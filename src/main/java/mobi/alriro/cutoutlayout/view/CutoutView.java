/*
 * Lets the user cut a region out of the displayed image in one of two modes picked by setDraw. In
 * drawing mode a one-finger trace is smoothed into strokePath and closed back to its start on
 * release. It is then filled with DST_OUT so the enclosed pixels are cleared, while a magnifier
 * copied from the window follows the finger. In editing mode a mask bitmap is drawn through matrix
 * with DST_OUT: dragging moves it, dragging the zoom handle scales and rotates it about its
 * centre, and two fingers pinch-scale and rotate it about their midpoint. onTouchEvent updates
 * this state and invalidates, and onDraw renders from it; the handle bounds set while drawing are
 * what the next touch tests.
 */
package mobi.alriro.cutoutlayout.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class CutoutView extends AppCompatImageView {

    private Paint paint;
    private Path maskPath;
    private Path strokePath;
    private float lastX,lastY;
    private List<PointF> points;
    /**
     * True while tracing a cutout, false while placing the mask bitmap; only setDraw changes it.
     */
    private boolean drawMode = true;
    private Bitmap maskBitmap;
    private PointF downPoint, upPoint;
    /**
     * Set on ACTION_UP in drawing mode; eraseMask fills strokePath only while this is true.
     */
    private boolean pathClosed;
    /**
     * Pivot for scaleBy and rotateBy: the mapped mask centre on ACTION_DOWN, replaced by the
     * two-finger midpoint on ACTION_POINTER_DOWN; null when no mask is set.
     */
    private PointF center;
    private boolean scaling;
    /**
     * Pointer angle and distance at the previous two-finger step, used to turn each move into a
     * rotation delta and a scale ratio.
     */
    protected float lastAngle;
    protected float lastDistance;
    /**
     * Finger distance from center and angle about it while dragging the zoom handle; both advance
     * after each applied step, so changes are incremental.
     */
    private float startDistance;
    private float startAngle;
    /**
     * Maps mask-bitmap coordinates to view coordinates; setDraw resets it and recentres the mask.
     */
    private Matrix matrix = new Matrix();
    /**
     * Density conversions rounded half up by the +0.5; at density 2 handleRadius is (int) 20.5 =
     * 20.
     */
    private int handleRadius = (int) (getContext().getResources().getDisplayMetrics().density * 10 + 0.5);
    private float zoomSize = (float) (getContext().getResources()
            .getDisplayMetrics().density * 15 + 0.5);
    private float borderWidth = (float) (getContext().getResources()
            .getDisplayMetrics().density * 1 + 0.5);
    /**
     * The bounds box starts handleRadius - boundsInset from the bitmap origin; at density 2 that
     * is 20 - 40.5 = -20.5, so the box extends past the bitmap.
     */
    private float boundsInset = (float) (getContext().getResources()
            .getDisplayMetrics().density * 20 + 0.5);

    private Drawable zoomDrawable, handleDrawable, greenHandle;
    private float[] boundsPoints;
    /**
     * Reused buffer for getLocationInWindow.
     */
    private int screenLocation[];
    private PointF touchPoint = new PointF();
    /**
     * Set only when the context is an Activity; getThumbnailsBitmap needs it to reach the window.
     */
    private Activity activity;
    /**
     * Latest ACTION_MOVE position, cleared on ACTION_UP in drawing mode; onDraw shows the
     * magnifier only while it is non-null.
     */
    private PointF currentPoint;
    private float midY;
    private float midX;
    /**
     * Written in onDraw and read by updateThumbSide to place the right-hand square.
     */
    private int canvasWidth;
    private RectF thumbRect;
    private float scale = 1;
    /**
     * Side of the magnifier square on screen, a third of the screen width; the captured area is a
     * separate 80 dp square.
     */
    private int thumbSize;
    private float distance = DisplayUtil.dip2px(getContext(), 50);
    private OnPointerMoveListener pointerMoveListener;

    public interface OnPointerMoveListener {
        void onPointerMove();
    }

    public CutoutView(Context context) {
        this(context,null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Loads the handle drawables once; the red start handle is swapped for green when a trace
     * closes.
     */
    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        screenLocation = new int[2];

        initPaint();
        resetPaths();
        points = new ArrayList<PointF>();

        thumbSize = DisplayUtil.getScreenWidth(getContext()) / 3;

        zoomDrawable = getResources().getDrawable(R.drawable.sticker_zoom);
        handleDrawable = getResources().getDrawable(R.drawable.shape_oval_red);
        greenHandle = getResources().getDrawable(R.drawable.shape_oval_green);
        // Renders the view into its own software layer, so the DST_OUT drawing in onDraw clears
        // pixels of that layer and what lies behind the view shows through.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
    }

    /**
     * Distance between pointers 0 and 1; callers must ensure two pointers are down.
     */
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0)-event.getX(1);
        float y = event.getY(0)-event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Recreated by setDraw, which also drops the DST_OUT mode that onDraw sets on this paint in
     * editing mode.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 5));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.cutout_border));
    }

    /**
     * New Path objects rather than reset, so a Path earlier returned by getPath is left as it was.
     */
    private void resetPaths() {
        strokePath = new Path();
        maskPath = new Path();
    }

    /**
     * Seeds lastX/lastY and the path start; downPoint is where the closing curve returns on
     * ACTION_UP and where the handle dot is drawn.
     */
    private void startStroke(MotionEvent event) {
        strokePath.reset();
        downPoint = new PointF(event.getX(), event.getY());
        points.clear();
        lastX = event.getX();
        lastY = event.getY();
        addPoint(lastX, lastY);
        strokePath.moveTo(lastX, lastY);
    }

    /**
     * Ignores moves under 2 px on both axes, so lastX/lastY advance only on real movement; drawing
     * mode extends strokePath, editing mode transforms matrix.
     */
    private void moveStroke(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float eraseLastX = lastX;
        float eraseLastY = lastY;
        float dx = Math.abs(x - eraseLastX);
        float dy = Math.abs(y - eraseLastY);
        if (dx >= 2 || dy >= 2) {
              midX = (x + eraseLastX) / 2;
              midY = (y + eraseLastY) / 2;
            addPoint(midX, midY);
            if (!drawMode) {
                if (scaling) {
                    // Ratio of the current to the previous finger distance from center: 120 px
                    // after 100 px scales by 1.2.
                    float distance = distanceBetween(center, new PointF(event.getX(), event.getY()));
                    scale = distance / startDistance;
                    if (maskBitmap != null) {
                        // Minimum on-screen diagonal of the mask, 50 dp in pixels.
                        final int size = (int) (50 * getContext().getResources()
                                .getDisplayMetrics().density + 0.5);
                        // Mapped (w,h) minus mapped (0,0) is the transformed diagonal, so its
                        // squared length is compared with size squared.
                        float[] updateConnerPts = getUpdateConnerPts();
                        float realWidth = updateConnerPts[0] - updateConnerPts[2];
                        float realHeight = updateConnerPts[1] - updateConnerPts[3];
                        // do not shrink the mask below the minimum size
                        if (realWidth * realWidth + realHeight * realHeight < size * size && scale <= 1) {
                            // Returning here also leaves lastX/lastY and startDistance unchanged,
                            // so the next move measures from the last applied state; growing with
                            // scale above 1 is still allowed.
                            return;
                        }
                    }
                    scaleBy(scale);
                    startDistance = distance;
                    float angle = angleOf(event);
                    // atan2 angles wrap at ±180°, but a step from 179° to -179° gives -358°, which
                    // rotates the same as +2°.
                    rotateBy(angle - startAngle);
                    startAngle = angle;

                } else {
                    // Since midX is the average of x and lastX, (midX - lastX) * 2 equals x -
                    // lastX: moving from 100 to 110 shifts the mask 10 px.
                    matrix.postTranslate((midX-lastX)*2, (midY-lastY)*2);
                    if (event.getPointerCount() >= 2) {
                        float distance = pointerDistance(event);
                        // Zero means no baseline yet; ACTION_POINTER_DOWN sets lastDistance before
                        // the first pinch move.
                        if (lastDistance != 0) {
                            float scale = distance / lastDistance;
                            scaleBy(scale);
                        }
                        lastDistance = distance;
                        float angle = pointerAngle(event);
                        // Pinch rotation pivots on center, which ACTION_POINTER_DOWN set to the
                        // midpoint of the two fingers.
                        rotateBy(angle - lastAngle);
                        lastAngle = angle;
                    }
                }
            } else {
                // Any new drawing-mode movement stops the previous cutout from being erased.
                pathClosed = false;
            }

            // The last raw touch is the control point and the midpoint the end, giving a smoothed
            // curve through successive midpoints.
            strokePath.quadTo(lastX, lastY, midX, midY);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Computed in bitmap coordinates from the padded bounds box and mapped through matrix; null
     * without a mask, which leaves center null for that gesture.
     */
    private PointF getMaskCenter() {
        if (maskBitmap == null) {
            return null;
        }
        float[] center2D = new float[2];
        center2D[0] = handleRadius - boundsInset + (maskBitmap.getWidth() + handleRadius) / 2;
        center2D[1] = handleRadius - boundsInset + (maskBitmap.getHeight() + handleRadius) / 2;
        matrix.mapPoints(center2D);
        PointF center = new PointF(center2D[0], center2D[1]);
        return center;
    }

    /**
     * White fill with DST_OUT removes what is already drawn under the closed path, including the
     * image from super.onDraw; nothing happens before the trace is closed.
     */
    private void eraseMask(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (pathClosed) {
            canvas.drawPath(strokePath, p);
        }
        p.setXfermode(null);
    }

    /**
     * Each sampled point is passed through the image matrix before being stored in points.
     */
    private void addPoint(float x, float y) {
        float[] point = new float[] { x, y };
        Matrix m = getImageMatrix();
        m.mapPoints(point);
        PointF pt = new PointF();
        pt.set(point[0], point[1]);
        points.add(pt);
    }

    /**
     * A 2·handleRadius square around the trace's start point, drawn with whichever of the red or
     * green drawables is current.
     */
    private void drawDownHandle(Canvas c) {
        if (downPoint != null) {
            handleDrawable.setBounds((int) (downPoint.x - handleRadius),
                    (int) (downPoint.y - handleRadius),
                    (int) (downPoint.x + handleRadius),
                    (int) (downPoint.y + handleRadius));
            handleDrawable.draw(c);
        }

    }

    /**
     * Sorts xList and yList in place and pairs their smallest values, so the result need not be a
     * sampled point; null if either list is empty.
     */
    private Point getMinPoint() {
        if (yList.size() > 0 && xList.size() > 0) {
            Collections.sort(xList);
            Collections.sort(yList);
            return new Point(xList.get(0), yList.get(0));
        } else {
            return null;
        }

    }

    /**
     * Same in-place sort, pairing the largest x with the largest y.
     */
    private Point getMaxPoint() {
        if (yList.size() > 0 && xList.size() > 0) {
            Collections.sort(xList);
            Collections.sort(yList);
            return new Point(xList.get(xList.size() - 1),
                    yList.get(yList.size() - 1));
        } else {
            return null;
        }

    }

    /**
     * Maps only the (w,h) and (0,0) corners: pts[0..1] is the far corner, pts[2..3] the origin.
     */
    private float[] getUpdateConnerPts() {
        float[] pts = new float[4];
        pts[0] = maskBitmap.getWidth();
        pts[1] = maskBitmap.getHeight();
        pts[2] = 0;
        pts[3] = 0;
        matrix.mapPoints(pts);
        return pts;
    }

    /**
     * Degrees in -180..180 of the finger relative to center; center must be non-null.
     */
    private float angleOf(MotionEvent e) {
        double deltaX = (e.getX() - center.x);
        double deltaY = (e.getY() - center.y);
        double radius = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radius);
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, in the same degree range.
     */
    private float pointerAngle(MotionEvent event) {
        float tempX = event.getX(0) - event.getX(1);
        float tempY = event.getY(0) - event.getY(1);
        double radius = Math.atan2(tempY, tempX);
        return (float) Math.toDegrees(radius);
    }

    /**
     * Post-concatenated, so the rotation applies after existing transforms, about center in view
     * coordinates.
     */
    public void rotateBy(float degree) {
        matrix.postRotate(degree, center.x, center.y);
        invalidate();
    }

    public void scaleBy(float scale) {
        matrix.postScale(scale, scale, center.x, center.y);
        invalidate();
    }

    /**
     * The box is padded past the bitmap, top-left at handleRadius - boundsInset and bottom-right
     * at size + handleRadius; mapping through matrix makes the frame follow rotation and scale.
     */
    public void drawBounds(Canvas c) {
        Paint p = new Paint();
        p.setDither(true);
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.cutout_border));
        p.setStrokeWidth(borderWidth);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            float[] pts = new float[8];
            // Corners: 0-1 top-left, 2-3 bottom-right, 4-5 bottom-left, 6-7 top-right, joined into
            // a closed quad by the four lines.
            pts[0] = handleRadius - boundsInset;
            pts[1] = handleRadius - boundsInset;
            pts[2] = maskBitmap.getWidth() + handleRadius;
            pts[3] = maskBitmap.getHeight() + handleRadius;
            pts[4] = handleRadius - boundsInset;
            pts[5] = maskBitmap.getHeight() + handleRadius;
            pts[6] = maskBitmap.getWidth() + handleRadius;
            pts[7] = handleRadius - boundsInset;
            matrix.mapPoints(pts);

            c.drawLine(pts[0], pts[1], pts[6], pts[7], p);
            c.drawLine(pts[0], pts[1], pts[4], pts[5], p);
            c.drawLine(pts[4], pts[5], pts[2], pts[3], p);
            c.drawLine(pts[6], pts[7], pts[2], pts[3], p);

            // The zoom handle sits on the mapped bottom-right corner; these bounds are what
            // hitZoom tests on the next ACTION_DOWN.
            zoomDrawable.setBounds((int) (pts[2] - zoomSize),
                    (int) (pts[3] - zoomSize), (int) (pts[2] + zoomSize),
                    (int) (pts[3] + zoomSize));
            zoomDrawable.draw(c);

        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept for updateThumbSide, which runs during touch handling.
        canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, smoothing the
        // rotated and scaled mask.
        DrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(filter);

        // The erase runs first over the image, then the stroke and handle are drawn on top so they
        // are not cleared.
        if (drawMode) {
            eraseMask(canvas);
            canvas.drawPath(strokePath, paint);
            drawDownHandle(canvas);
            // thumbRect is first set by updateThumbSide on a move, so the magnifier appears only
            // after the finger moves.
            if (currentPoint != null && thumbRect != null) {
                Bitmap thumbnailsBitmap = getThumbnailsBitmap();
                // This rect serves as the source, covering the whole crop; e.g. a 160 px crop at
                // density 2 scaled into a 360 px thumbRect is magnified 2.25 times.
                Rect dst = new Rect(0, 0, thumbnailsBitmap.getWidth(),
                        thumbnailsBitmap.getHeight());
                canvas.drawBitmap(thumbnailsBitmap, dst, thumbRect, paint);
                canvas.drawRect(thumbRect, paint);
            }
        } else {
            // This mode stays on paint until setDraw recreates it, so the mask's opaque pixels
            // punch through the image.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (matrix != null && maskBitmap != null
                    && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, matrix, paint);
            }
            // Drawn with its own paint, so the frame and handle are not erased.
            drawBounds(canvas);
        }
    }

    private enum Side {
        left, right, def
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action lets ACTION_POINTER_DOWN match when a second finger lands.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Called without a null check, so the listener must be set before the first touch.
                pointerMoveListener.onPointerMove();
                // Every gesture starts from empty paths and a fresh stroke, whatever the mode.
                resetPaths();

                xList.clear();
                yList.clear();
                startStroke(event);
                scaling = false;
                // Recomputed per gesture because matrix may have changed since the last one.
                center = getMaskCenter();

                if (!drawMode) {
                    if (hitZoom((int) event.getX(), (int) event.getY())) {
                        touchPoint.set(event.getX(), event.getY());
                        // Baseline distance and angle from the mask centre; moveStroke applies
                        // changes relative to these.
                        startDistance = distanceBetween(center, touchPoint);
                        startAngle = angleOf(event);
                        scaling = true;
                    } else {
                        scaling = false;
                    }
                } else {

                    handleDrawable = getResources().getDrawable(
                            R.drawable.shape_oval_red);
                    setBackgroundColor(Color.parseColor("#00000000"));
                    // Restarting a trace stops the previous cutout from being erased and shows the
                    // image undimmed.
                    pathClosed = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    lastDistance = pointerDistance(event);
                    lastAngle = pointerAngle(event);
                    // Pinch scale and rotation pivot on the midpoint of the first two fingers.
                    center = new PointF((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(event);
                // Stored in any mode, though only drawing mode shows the magnifier.
                currentPoint = new PointF(event.getX(), event.getY());
                updateThumbSide(event);
                break;
            case MotionEvent.ACTION_UP:
                if (drawMode) {
                    upPoint = new PointF(event.getX(), event.getY());
                    try {
                        // Closes the trace with a curve from the last sample back to the start,
                        // using the release point as control.
                        strokePath.quadTo(upPoint.x, upPoint.y, downPoint.x, downPoint.y);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    strokePath.close();
                    pathClosed = true;
                    handleDrawable = getResources().getDrawable(R.drawable.shape_oval_green);
                    // Dims the background now that the trace is closed; clearing currentPoint
                    // hides the magnifier.
                    setBackgroundColor(Color.parseColor("#bb000000"));
                    currentPoint = null;
                }
                break;
            default:
                break;
        }

        invalidate();
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * Bounds widened by 4 px per side: a handle drawn at 100..160 accepts 96..164.
     */
    private boolean hitZoom(int x, int y) {
        Rect rect = zoomDrawable.getBounds();
        rect.inset(-(int) 4, -(int) 4);
        return rect.contains(x, y);
    }

    /**
     * Clears traces, sampled points and the transform for either mode; entering drawing mode
     * recycles the mask, entering editing mode centres it.
     */
    public void setDraw(boolean draw) {
        drawMode = draw;
        initPaint();
        resetPaths();
        yList.clear();
        xList.clear();
        points.clear();
        matrix.reset();
        downPoint = null;
        upPoint = null;
        midX=0;
        midY=0;
        if (drawMode) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        } else {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                // Integer halves: a view 1080 wide and a mask 400 wide give a 340 px shift,
                // centring the mask.
                matrix.postTranslate(getWidth()/2 - maskBitmap.getWidth()/2,
                        getHeight()/2 - maskBitmap.getHeight()/2);
            }
        }
        if (!drawMode) {
            setBackgroundColor(Color.parseColor("#bb000000"));
        } else {
            setBackgroundColor(Color.parseColor("#00000000"));
        }
        invalidate();
    }

    private float distanceBetween(PointF center, PointF touch) {
        return (float) Math.sqrt((touch.x - center.x) * (touch.x - center.x)
                + (touch.y - center.y) * (touch.y - center.y));
    }

    /**
     * Returns maskPath, which resetPaths replaces with an empty Path on every ACTION_DOWN and in
     * setDraw.
     */
    public Path getPath() {
        return maskPath;
    }

    public void setPath(Path maskPath) {
        this.maskPath = maskPath;
    }

    /**
     * The window of the activity that holds this view, cut around the touch point.
     */
    public Bitmap getThumbnailsBitmap() {
        // Window coordinates of this view, added to the touch point because the decor cache covers
        // the whole window.
        getLocationInWindow(screenLocation);
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bmp = decorView.getDrawingCache();

        // An 80 dp square is captured, separate from the screen-third thumbSize field.
        int thumbSize = DisplayUtil.dip2px(getContext(), 80);
        float thumbRectWidth = (float) thumbSize;
        float thumbRectHeight = (float) thumbSize;
        float bitmapX = screenLocation[0] + currentPoint.x - thumbSize
                / 2;
        float bitmapY = screenLocation[1] + currentPoint.y - thumbSize
                / 2;
        // Clamped to the cache edges: with 80 dp = 160 px, a touch at window x 30 gives 30 - 80 =
        // -50, clamped to 0.
        if (bitmapX < 0) {
            bitmapX = 0;
        }
        if (bitmapY < 0) {
            bitmapY = 0;
        }

        if (bitmapX + thumbRectWidth > bmp.getWidth()) {
            bitmapX = bmp.getWidth() - thumbRectWidth;
        }
        if (bitmapY + thumbRectHeight > bmp.getHeight()) {
            bitmapY = bmp.getHeight() - thumbRectHeight;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        Bitmap thumbnailsBitmap = Bitmap.createBitmap(bmp, (int) bitmapX,
                (int) bitmapY, (int) thumbRectWidth, (int) thumbRectHeight);
        decorView.setDrawingCacheEnabled(false);
        return thumbnailsBitmap;
    }

    /**
     * The mask held before is recycled before the new one is stored, so callers must not keep
     * using the old bitmap.
     */
    public void setMaskBitmap(Bitmap mutableBitmap) {
        if (maskBitmap != null && !maskBitmap.isRecycled())
            maskBitmap.recycle();
        maskBitmap = mutableBitmap;
        invalidate();
    }

    /**
     * Same padded box as drawBounds mapped through matrix, stored in boundsPoints and returned as
     * that same array; needs a mask.
     */
    public float[] getBoundsPoints() {
        float[] pts = new float[8];
        pts[0] = handleRadius - boundsInset;
        pts[1] = handleRadius - boundsInset;
        pts[2] = maskBitmap.getWidth() + handleRadius;
        pts[3] = maskBitmap.getHeight() + handleRadius;
        pts[4] = handleRadius - boundsInset;
        pts[5] = maskBitmap.getHeight() + handleRadius;
        pts[6] = maskBitmap.getWidth() + handleRadius;
        pts[7] = handleRadius - boundsInset;
        boundsPoints = pts;
        matrix.mapPoints(boundsPoints);
        return boundsPoints;
    }

    /**
     * Returns the live matrix, so changes made through it move the drawn mask.
     */
    public Matrix getBaseMatrix() {
        return matrix;
    }


    /**
     * Cleared on each ACTION_DOWN and in setDraw; getMinPoint and getMaxPoint sort them in place.
     */
    private List<Integer> xList = new ArrayList<>();
    private List<Integer> yList = new ArrayList<>();

    // place the magnifier in the corner opposite to the touch point
    private void updateThumbSide(MotionEvent event) {
        // E.g. canvas 1080 wide, thumbSize 360, touch at (100,100) lies in the left square, so
        // thumbRect becomes (720,0,1080,360).
        int curX = (int) event.getX();
        int curY = (int) event.getY();
        Side curSide = Side.def;
        Rect rectLeft = new Rect(0, 0, thumbSize, thumbSize);
        Rect rectRight = new Rect(canvasWidth - thumbSize, 0, canvasWidth,
                thumbSize);
        if (rectLeft.contains(curX, curY)) {
            curSide = Side.left;
        } else if (rectRight.contains(curX, curY)) {
            curSide = Side.right;
        } else {
            curSide = Side.def;
        }
        switch (curSide) {
            case left:
                thumbRect = new RectF(rectRight);
                break;
            case right:
                thumbRect = new RectF(rectLeft);
                break;
            case def:
                // Away from both top squares the magnifier defaults to the top-left.
                thumbRect = new RectF(0, 0, thumbSize, thumbSize);
                break;

            default:
                break;
        }
    }

    /**
     * Only stored and returned here; setDistance also redraws.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }

    /**
     * Notified at the start of every gesture, in either mode.
     */
    public void setOnPointerMoveListener(OnPointerMoveListener pointerMoveListener) {
        this.pointerMoveListener = pointerMoveListener;
    }

}
