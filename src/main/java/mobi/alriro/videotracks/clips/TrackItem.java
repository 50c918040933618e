/*
 * Base for items placed on a timeline track: it holds their pixel bounds, paddings, display flags,
 * an optional TimedItem and the last range tested for overlap. Subclasses supply drawing, time
 * edits, handle hit tests, resizing, moving and top placement. The base moves bounds by deltas in
 * synchronized methods, computes widths and duration from bounds and part in updateLayout, and
 * records overlap with a range in updateOverlap.
 */
package mobi.alriro.videotracks.clips;

import android.graphics.Canvas;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimedItem;

public abstract class TrackItem {
    /**
     * May be null; updateLayout skips its work then.
     */
    protected TimedItem part;

    protected double totalWidth;// total width = contentWidth + padding left + padding right

    protected float trackHeight;// height of the track content

    protected double contentWidth;// width of the track content

    protected float paddingRight;
    protected float paddingLeft;

    /**
     * Item rectangle in track pixels; the horizontal edges map to time and the vertical edges to
     * the track row.
     */
    protected RectF bounds;
    protected boolean frozen;
    protected boolean highlighted;

    /**
     * Only stored and returned here.
     */
    protected float anchor;
    /**
     * True by default; VideoTrackItem starts it false.
     */
    protected boolean active = true;
    protected boolean disabled = false;

    // range last checked for overlap with this item
    protected float rangeStart;
    protected float rangeEnd;
    protected boolean overlapping;

    protected long duration;


    public TrackItem() {
        bounds = new RectF();
    }

    public void setPart(TimedItem part) {
        this.part = part;
    }

    public TimedItem getPart() {
        return part;
    }


    public float getLeft() {
        return bounds.left;
    }

    public float getRight() {
        return bounds.right;
    }

    public float getTop() {
        return bounds.top;
    }

    /**
     * Adds each value to its edge as a delta; VideoTrackItem overrides this to take absolute edges
     * instead.
     */
    public synchronized void offsetEdges(float left, float top, float right, float bottom) {
        bounds.left += left;
        bounds.right += right;
        bounds.top += top;
        bounds.bottom += bottom;
    }

    // directly set edge
    public synchronized void setRange(float left, float right) {
        bounds.left = left;
        bounds.right = right;
    }

    public abstract void setTop(float top);

    public synchronized void shiftLeft(float delta) {
        bounds.left -= delta;
        bounds.right -= delta;
    }

    public synchronized void shiftRight(float delta) {
        bounds.left += delta;
        bounds.right += delta;
    }

    public synchronized void shiftUp(float delta) {
        bounds.top -= delta;
        bounds.bottom -= delta;
    }

    public abstract void moveBy(float delta, float failsafe);

    public synchronized void moveVertical(float delta) {
        bounds.top += delta;
        bounds.bottom += delta;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    /**
     * Example: bounds 100..300 with padding 2 on each side give contentWidth 200 and totalWidth
     * 204. Nothing changes without a part.
     */
    public void updateLayout() {

        if (part != null) {
            duration = part.getEndTime() - part.getStartTime();


            contentWidth = bounds.width();

            totalWidth = contentWidth + paddingLeft + paddingRight;
        }

    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }


    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public double getTotalWidth() {
        return totalWidth;
    }

    public double getContentWidth() {
        return contentWidth;
    }

    public float getTrackHeight() {
        return trackHeight;
    }

    public abstract void draw(Canvas canvas);

    public abstract void setAlpha(int alpha);

    // marks whether some portion of this item falls within the range
    public void updateOverlap(float start, float end) {

        // Kept for subclasses; ClipTrackItem reads rangeStart to compute touchOffset.
        rangeStart = start;
        rangeEnd = end;

        float left = getLeft();
        float right = getRight();

        // For range 100..200, an item ending at 100 does not overlap but one starting at 200 does.
        // An item 100..200 overlaps through its right edge.
        if (rangeStart < left && left <= rangeEnd || rangeStart < right && right <= rangeEnd
                || left < rangeStart && rangeEnd < right) {
            overlapping = true;
        } else {
            overlapping = false;
        }
    }


    // return true if the given item overlaps this item horizontally
    public abstract boolean overlaps(TrackItem item);

    public boolean isActive() {
        return active;
    }

    public abstract void setStartTime(long start);

    public abstract void setEndTime(long stop);

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Empty synchronized hook for subclasses.
     */
    public synchronized void reset() {

    }

    public abstract boolean isOnLeftHandle(float x, float y);

    public abstract void resizeLeft(float delta);

    public abstract boolean isOnRightHandle(float x, float y);

    public abstract void resizeRight(float delta);

    public float getAnchor() {
        return anchor;
    }

    public void setAnchor(float anchor) {
        this.anchor = anchor;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Disabled items are never hit.
     */
    public boolean hitTest(float x, float y) {
        return !disabled && bounds.contains(x, y);
    }
}
