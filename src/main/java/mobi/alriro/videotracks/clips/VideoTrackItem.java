/*
 * Draws a small marker for a video part's head transition, showing its icon or a placeholder line.
 * bind stores the VideoPart and the VideoProject and loads the icon. updateLayout asks the project
 * whether the part needs a transition, sets valid, picks compact or normal sizes and reloads the
 * icon if the transition changed. Invalid markers are neither drawn nor hit. offsetEdges places
 * the marker with absolute edges and inflates a separate hitRect by the insets, which moveBy
 * shifts along. Time edits, handles, resizing, vertical moves and overlap checks do nothing here.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class VideoTrackItem extends TrackItem {

    /**
     * Holds a dp count until the constructor converts it to pixels in place; it pads hitRect.
     */
    private int insetX = 5;
    private int insetY = 5;

    protected Bitmap headThumbnail;
    protected Paint bgPaint;
    protected RectF thumbRect;
    protected RectF hitRect;

    /**
     * Icon width in pixels (12dp); the icon's height follows its aspect ratio.
     */
    protected int thumbWidth;
    protected int placeholderHeight;

    protected VideoPart videoPart;
    protected Paint placeholderPaint;
    protected VideoTransition headTransition;

    protected int alpha = 255;
    protected Context context;

    /**
     * Queried in updateLayout without a null check, so bind must run before updateLayout.
     */
    protected VideoProject checker;

    /**
     * Result of the project's needsTransition check; false hides the marker and disables hits.
     */
    protected boolean valid = true;

    /**
     * Set through setDisabled; selects the smaller size and a different background.
     */
    protected boolean compact = false;

    protected int compactWidth;
    protected int compactHeight;
    protected int normalHeight;
    protected int normalWidth;

    /**
     * totalWidth starts at the normal width, and items of this type start inactive.
     */
    public VideoTrackItem() {
        context = VideoTracksConfig.context;

        compactHeight = DisplayUtil.dip2px(context,14f);
        compactWidth = DisplayUtil.dip2px(context,4f);
        totalWidth = normalWidth = DisplayUtil.dip2px(context,20f);
        normalHeight = DisplayUtil.dip2px(context,20f);
        trackHeight = normalHeight;

        active = false;

        // Converts the inset fields from dp to pixels; this must happen exactly once.
        insetX = DisplayUtil.dip2px(context,insetX);
        insetY = DisplayUtil.dip2px(context,insetY);
        thumbWidth = DisplayUtil.dip2px(context,12f);
        placeholderHeight = DisplayUtil.dip2px(context,6f);

        thumbRect = new RectF();
        hitRect = new RectF();

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#757575"));
        bgPaint.setStyle(Paint.Style.FILL);

        placeholderPaint = new Paint();
        placeholderPaint.setColor(Color.parseColor("#E4E4E4"));
        placeholderPaint.setStyle(Paint.Style.FILL);
        placeholderPaint.setStrokeWidth(DisplayUtil.dip2px(context,2f));
        placeholderPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void bind(VideoPart videoPart, VideoProject checker) {
        this.videoPart = videoPart;
        this.checker = checker;
        loadThumbnail();
    }


    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        bgPaint.setAlpha(alpha);
        placeholderPaint.setAlpha(alpha);
    }

    /**
     * Shifts hitRect with the bounds so touches follow the marker; failsafe is not used.
     */
    @Override
    public void moveBy(float delta, float failsafe) {

        bounds.left += delta;
        bounds.right += delta;
        hitRect.offset(delta, 0);

    }


    /**
     * Sets compact instead of the base disabled flag; the new size applies at the next
     * updateLayout.
     */
    @Override
    public void setDisabled(boolean disabled) {
        this.compact = disabled;
    }


    /**
     * Uses the inset-grown hitRect and ignores the disabled flag.
     */
    @Override
    public boolean hitTest(float x, float y) {

        if(valid)
            return hitRect.contains(x,y);
        return false;
    }

    /**
     * Takes absolute edges, not deltas: l 100 with insetX 10 puts hitRect's left at 90.
     */
    @Override
    public void offsetEdges(float l, float t, float r, float b) {

        bounds.left = l;
        bounds.right = r;
        bounds.top = t;
        bounds.bottom = b;

        hitRect.set(l-insetX, t-insetY, r+insetX, b+insetY);
    }

    /**
     * Height comes from trackHeight, which updateLayout switches between the compact and normal
     * values.
     */
    @Override
    public void setTop(float top) {
        bounds.top = top;
        bounds.bottom = top+trackHeight;
    }

    /**
     * Changes totalWidth and trackHeight only; the bounds keep their width until offsetEdges is
     * called again.
     */
    @Override
    public void updateLayout() {
        valid = checker.needsTransition(videoPart);
        if (compact) {
            totalWidth = compactWidth;
            trackHeight = compactHeight;
        } else {
            totalWidth = normalWidth;
            trackHeight = normalHeight;
        }
        loadThumbnail();
    }

    public VideoPart getVideoPart(){
        return  this.videoPart;
    }

    public boolean isCompact(){
        return  compact;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Reloads only when the part's head transition is a different object from the stored one; a
     * null transition clears the icon.
     */
    protected void loadThumbnail() {

        if (videoPart != null && videoPart.getHeadTransition() != headTransition) {
            headTransition = videoPart.getHeadTransition();
            if (headTransition != null) {
                headThumbnail = headTransition.loadIconBitmap(VideoTracksConfig.context);
            } else {
                headThumbnail = null;
            }
        }
    }

    @Override
    public boolean overlaps(TrackItem item) {
        return false;
    }


    @Override
    public void setStartTime(long start) {
    }

    @Override
    public void setEndTime(long stop) {
    }



    @Override
    public boolean isOnLeftHandle(float x, float y) {
        return false;
    }

    @Override
    public void resizeLeft(float delta) {

    }

    @Override
    public boolean isOnRightHandle(float x, float y) {
        return false;
    }

    @Override
    public void resizeRight(float delta) {

    }

    @Override
    public void moveVertical(float vdelta) {
    }




    /**
     * bgPaint is recoloured on every frame and its alpha reapplied afterwards, because setColor
     * replaces the alpha.
     */
    @Override
    public void draw(Canvas canvas) {
        if(!valid)return;
        thumbRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        float radius = DisplayUtil.dip2px(context,2f);

        // A compact marker is light when its part has a head transition; otherwise it is grey.
        if(compact){
            if(headTransition!=null){
                bgPaint.setColor(Color.parseColor("#f4f4f4"));
            }else{
                bgPaint.setColor(Color.parseColor("#757575"));
            }
        }else{
            bgPaint.setColor(Color.parseColor("#757575"));
        }

        bgPaint.setAlpha(alpha);

        canvas.drawRoundRect(thumbRect, radius, radius, bgPaint);

        if(!compact) {
            int width, height, cx, cy;

            // Height follows the bitmap's aspect ratio: width 24 and a 64x48 bitmap give height
            // 18, centred in thumbRect.
            if (headThumbnail != null && !headThumbnail.isRecycled()) {
                width = thumbWidth;
                height = Math.round(width * headThumbnail.getHeight() / (float) headThumbnail.getWidth());
                cx = Math.round(thumbRect.left + (thumbRect.width() - width) / 2);
                cy = Math.round(thumbRect.top + (thumbRect.height() - height) / 2);

                canvas.drawBitmap(headThumbnail, new Rect(0, 0, headThumbnail.getWidth(), headThumbnail.getHeight()), new Rect(cx, cy, cx + width, cy + height), null);
            } else {
                // Stores the current transition without loading its icon; loadThumbnail compares
                // against this value, so it reloads only if the transition changes again.
                headTransition = videoPart.getHeadTransition();

                // The placeholder is a vertical line of placeholderHeight centred in the marker.
                cx = Math.round(thumbRect.left + thumbRect.width() / 2);
                cy = Math.round(thumbRect.top + (thumbRect.height() - placeholderHeight) / 2);
                canvas.drawLine(cx, cy, cx, cy + placeholderHeight, placeholderPaint);
            }
        }
    }
}
