/*
 * Draws a timeline clip as a rounded bar and lets it be moved and resized by touch through handles
 * on both ends. The horizontal extent lives in the inherited bounds. Most methods that change
 * bounds (resizes, moveBy, moveVertical, shiftUp, updateLayout) then call layoutHandles. That
 * method rebuilds the drawn handle rectangles and the enlarged touch areas that hitTest,
 * isOnLeftHandle and isOnRightHandle read. setTop changes only bounds, so those rectangles follow
 * at the next layoutHandles call. Time edits go to the bound TimedItem with a minimum duration
 * kept, and draw picks a disabled, selected or normal look, adding handles and a border when
 * highlighted.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class ClipTrackItem extends TrackItem{

    /**
     * Taken from VideoTracksConfig.context at construction and used for every dp-to-pixel
     * conversion here.
     */
    protected Context context;
    /**
     * Body fill; no colour is set in this class, and its alpha is changed by setFrozen and
     * setAlpha.
     */
    protected Paint fillPaint;
    /**
     * Recoloured from fillPaint on every selected draw, then given alpha 100.
     */
    protected Paint selectedPaint;
    protected Paint borderPaint;
    /**
     * Draws the disabled state's horizontal line, with a stroke as thick as minWidth.
     */
    protected Paint midLinePaint;
    protected Paint handlePaint;
    protected Paint gripPaint;
    protected RectF bodyRect;



    /**
     * Bounds grown by 7dp on every side; hitTest uses this instead of bounds.
     */
    protected RectF dragArea;
    /**
     * Drawn handle rectangles; they sit mostly outside the body and overlap it by 1dp plus
     * padding.
     */
    protected RectF leftHandle;
    protected RectF rightHandle;

    // for hit recognition
    protected RectF leftHandleArea;
    protected RectF rightHandleArea;

    protected float handleWidth;
    protected float gripHeight;
    /**
     * Smallest drawn body width in pixels (6dp), also used as the mid-line stroke width.
     */
    protected float minWidth;

    // distance from the item's left edge to the range start when the item begins before the range
    protected float touchOffset;

    /**
     * Set by setFrozen rather than the base frozen field; draw reads it to choose the translucent
     * look.
     */
    protected boolean selected;


    public ClipTrackItem() {
        context = VideoTracksConfig.context;
        trackHeight = DisplayUtil.dip2px(context,28f);
        paddingLeft = paddingRight = DisplayUtil.dip2px(context,1f);
        handleWidth = DisplayUtil.dip2px(context,14f);
        float handleHeight = DisplayUtil.dip2px(context,30f);
        gripHeight = DisplayUtil.dip2px(context,10f);
        minWidth = DisplayUtil.dip2px(context,6f);


        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(DisplayUtil.dip2px(context,1f));

        bodyRect = new RectF();

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);


        midLinePaint = new Paint();
        midLinePaint.setStrokeWidth(minWidth);
        midLinePaint.setStyle(Paint.Style.FILL);
        midLinePaint.setColor(0xFFFFFFFF);

        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(0xFFFFFFFF);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(context,2f));
        borderPaint.setColor(0xFFFFFFFF);

        gripPaint = new Paint();
        gripPaint.setStyle(Paint.Style.FILL);
        gripPaint.setStrokeCap(Paint.Cap.ROUND);
        gripPaint.setStrokeWidth(DisplayUtil.dip2px(context,2f));

        dragArea = new RectF();
        leftHandle =new RectF();
        rightHandle = new RectF();

        leftHandleArea = new RectF();
        rightHandleArea = new RectF();
    }


    /**
     * Hook run after the body is drawn in the selected and normal states; empty here, so
     * subclasses can paint over the body.
     */
    protected void drawOverlay(Canvas canvas) {

    }


    /**
     * Shortest span, in the TimedItem's time units, that the time setters allow.
     */
    protected long minDuration = 500;
    /**
     * Clamps start so end minus start stays at least minDuration: with end 2000, a request of 1800
     * becomes 1500. Nothing happens without a part.
     */
    @Override
    public void setStartTime(long start) {
        if (part != null) {
            long stopTime = part.getEndTime();
            if (stopTime - start < minDuration) start = stopTime - minDuration;
            part.setStartTime(start);
        }
    }

    /**
     * With start 1000, a requested stop of 1200 is raised to 1500 so the span keeps minDuration.
     */
    @Override
    public void setEndTime(long stop) {
        if (part != null) {
            long startTime = part.getStartTime();
            if (stop - startTime < minDuration) stop = startTime + minDuration;
            part.setEndTime(stop);
        }
    }

    /**
     * Stores the flag in selected and dims the fill to alpha 200; a later setAlpha call overrides
     * this alpha.
     */
    @Override
    public void setFrozen(boolean selection) {
        selected = selection;
        if (selected) {
            fillPaint.setAlpha(200);
        } else {
            fillPaint.setAlpha(255);
        }
    }

    /**
     * The mid line is capped at 204, so 255 gives 204 while 100 stays 100; the other paints take
     * the value as given.
     */
    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);

        if(alpha<=204){
            midLinePaint.setAlpha(alpha);
        }else{
            midLinePaint.setAlpha(204);
        }

        handlePaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        gripPaint.setAlpha(alpha);
    }

    /**
     * True when the other item's left or right edge lies inside this item's span, or when it
     * covers this item fully. Touching edges count: 10..50 against 50..80 overlaps.
     */
    @Override
    public boolean overlaps(TrackItem item) {
        double left = bounds.left;
        double right = bounds.right;
        double itemLeft = item.getLeft();
        double itemRight = item.getRight();
        return (left<=itemLeft && itemLeft<=right) || ( left<=itemRight && itemRight<=right) || (itemLeft<=left && right<=itemRight) ;
    }

    /**
     * Both handles are 1dp taller than the body at top and bottom. Touch areas reach 25dp outward,
     * 7dp inward and 7dp vertically, so a finger just beyond the clip's end still grabs a handle.
     */
    private void layoutHandles() {

        float top = bounds.top;
        float bottom = bounds.bottom;

        float handleLeft;
        float handleRight;

        float adjustX = DisplayUtil.dip2px(context,1f);
        float adjustY = DisplayUtil.dip2px(context,1f);

        // Example with 2px per dp: left 100, padding 2, handle width 28 gives handleLeft
        // 2+2+100-28 = 76, so the handle spans 76..104.
        handleLeft = adjustX+paddingLeft + bounds.left - handleWidth;
        // Right handle starts 1dp plus padding inside the right edge; it uses paddingLeft, which
        // equals paddingRight here.
        handleRight = bounds.right - adjustX - paddingLeft;

        leftHandle.set(handleLeft, top-adjustY, handleLeft+handleWidth, bottom+adjustY);
        rightHandle.set(handleRight, top-adjustY, handleRight+handleWidth, bottom+adjustY);


        float outerHandleAreaExtend = DisplayUtil.dip2px(context,25f);
        float innerHandleAreaExtend = DisplayUtil.dip2px(context,7f);
        float verticalHandleAreaExtend = DisplayUtil.dip2px(context,7f);
        float dragAreaExtend = DisplayUtil.dip2px(context,7f);

        dragArea.set(bounds.left-dragAreaExtend, bounds.top-dragAreaExtend, bounds.right+dragAreaExtend, bounds.bottom+dragAreaExtend);
        leftHandleArea.set(leftHandle.left-outerHandleAreaExtend, leftHandle.top-verticalHandleAreaExtend, leftHandle.right+innerHandleAreaExtend, leftHandle.bottom+verticalHandleAreaExtend);
        rightHandleArea.set(rightHandle.left-innerHandleAreaExtend, rightHandle.top-verticalHandleAreaExtend, rightHandle.right+outerHandleAreaExtend, rightHandle.bottom+verticalHandleAreaExtend);

    }

    @Override
    public boolean isOnLeftHandle(float x, float y) {
        return leftHandleArea.contains(x, y);
    }

    @Override
    public boolean isOnRightHandle(float x, float y) {
        return rightHandleArea.contains(x, y);
    }




    /**
     * Ignores a delta that would bring left to or past right; for left 100, right 150, delta 60
     * gives 160, so no change. The part's times are not touched.
     */
    @Override
    public void resizeLeft(float delta) {
        float left = bounds.left;
        if(left+delta>=bounds.right)return;
        bounds.left = left + delta;


        layoutHandles();
    }

    /**
     * Ignores a delta that would bring right to or before left, then re-lays the handles.
     */
    @Override
    public void resizeRight(float delta) {
        float right = bounds.right;
        if(right + delta <=bounds.left)return;
        bounds.right = right + delta;

        layoutHandles();
    }

    /**
     * After the base stores the range, records how far the range start lies inside the item: left
     * 40 and start 100 give 60; otherwise 0.
     */
    @Override
    public void updateOverlap(float newStart, float newEnd) {
        super.updateOverlap(newStart, newEnd);

        float left = getLeft();

        if (left < rangeStart) {
            touchOffset = newStart - left;
        } else {
            touchOffset = 0;
        }

    }

    /**
     * The base recomputes duration and widths from bounds first; then the handle and hit
     * rectangles are rebuilt to match.
     */
    @Override
    public void updateLayout() {
        super.updateLayout();
        layoutHandles();
    }

    /**
     * failsafe is not used; without layoutHandles the touch areas would stay at the old position.
     */
    @Override
    public void moveBy(float delta, float failsafe) {

        bounds.left += delta;
        bounds.right += delta;

        layoutHandles();

    }

    @Override
    public void moveVertical(float delta) {
        super.moveVertical(delta);
        layoutHandles();
    }

    @Override
    public void shiftUp(float delta) {
        super.shiftUp(delta);
        layoutHandles();
    }


    /**
     * Height is always trackHeight (28dp) below the new top.
     */
    @Override
    public void setTop(float top) {
        bounds.top = top;
        bounds.bottom = top+trackHeight;
    }


    /**
     * Disabled clips are never hit; otherwise the 7dp-larger drag area counts.
     */
    @Override
    public boolean hitTest(float x, float y) {
        return !disabled && dragArea.contains(x,y);
    }


    @Override
    public void draw(Canvas canvas) {

        float timeLeftPx;
        float timeRightPx;


        // Disabled clips draw only a line at mid height; if padding exceeds the width, the line
        // collapses to one point.
        if (disabled) {
            float midY = bounds.top + bounds.height() / 2;
            timeLeftPx = bounds.left + paddingLeft + (0);
            timeRightPx = bounds.right - paddingRight - (0);
            if (timeLeftPx > timeRightPx) {
                timeRightPx = timeLeftPx;
            }

            canvas.drawLine(timeLeftPx, midY, timeRightPx, midY, midLinePaint);

        }else if (selected) {

            timeLeftPx = bounds.left + paddingLeft;
            timeRightPx = bounds.right - paddingRight;

            // Short bodies are widened to minWidth: left 100, right 103, minWidth 12 gives right
            // 112.
            if(timeRightPx-minWidth<timeLeftPx){
                timeRightPx = timeLeftPx + minWidth;
            }

            // setColor also replaces the alpha, so the alpha of 100 must be applied after copying
            // the colour.
            int selFillColor = fillPaint.getColor();
            selectedPaint.setColor(selFillColor);
            selectedPaint.setAlpha(100);

            bodyRect.set(timeLeftPx, bounds.top, timeRightPx, bounds.bottom);
            float radius = DisplayUtil.dip2px(context,2f);
            canvas.drawRoundRect(bodyRect, radius, radius, selectedPaint);

            drawOverlay(canvas);
        } else {

            timeLeftPx = bounds.left + paddingLeft;
            timeRightPx = bounds.right - paddingRight;

            if(timeRightPx-minWidth<timeLeftPx){
                timeRightPx = timeLeftPx + minWidth;
            }

            bodyRect.set(timeLeftPx, bounds.top, timeRightPx, bounds.bottom);
            float radius = DisplayUtil.dip2px(context,2f) ;
            canvas.drawRoundRect(bodyRect, radius, radius, fillPaint);

            drawOverlay(canvas);
        }

        // Handles are drawn before the border, so the border stroke lies on top of their inner
        // edges; the border equals bodyRect since both offsets are zero.
        if (highlighted) {
            // draw the border
            float borderLeft = 0;
            float borderRight = 0;

            RectF border = new RectF(bodyRect.left-borderLeft, bodyRect.top, bodyRect.right+borderRight, bodyRect.bottom);

            float radius = DisplayUtil.dip2px(context,3f);
            canvas.drawRoundRect(leftHandle, radius, radius, handlePaint);
            canvas.drawRoundRect(rightHandle, radius, radius, handlePaint);
            canvas.drawRoundRect(border, 0, 0, borderPaint);

            // draw grips on handles
            float xL = leftHandle.left + leftHandle.width() / 2;
            float yL = leftHandle.top + (leftHandle.height() - gripHeight) / 2;
            float xR = rightHandle.left + rightHandle.width() / 2;
            float yR = rightHandle.top + (rightHandle.height() - gripHeight) / 2;
            canvas.drawLine(xL, yL, xL, yL + gripHeight, gripPaint);
            canvas.drawLine(xR, yR, xR, yR + gripHeight, gripPaint);
        }



    }

}
