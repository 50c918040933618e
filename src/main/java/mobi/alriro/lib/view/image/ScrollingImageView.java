/*
 * Fills the view with copies of a bitmap, each scaled to the full width (vertical) or full height
 * (horizontal) with its aspect ratio kept, stacked along the scroll axis. A single offset field
 * marks where the first copy starts. Each frame onDraw tiles from that offset, then moves it by
 * the speed's magnitude and requests the next frame while running is set. Attaching to a window
 * starts the cycle and detaching stops it; the drawable must be a BitmapDrawable.
 */
package mobi.alriro.lib.view.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A {@link android.widget.ImageView} that scrolls the image infinitely.
 * The underlying drawable should be a {@link android.graphics.drawable.BitmapDrawable},
 * since the scrolling will be implemented by re-drawing the bitmap at different positions.
 */
public class ScrollingImageView extends ImageView {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * Public, so it can be assigned directly, but only setOrientation also requests a redraw.
     */
    public Orientation orientation = Orientation.VERTICAL;
    /**
     * Pixels moved per frame. Only the magnitude moves the offset; a negative sign makes the
     * compute methods mirror each tile's position, reversing the visible direction, and zero halts
     * movement.
     */
    private float speed = 1;
    private boolean running;
    /**
     * Reused each frame. onDraw fills it from the canvas before the compute methods read its size.
     */
    private Rect clipBounds = new Rect();
    /**
     * Start of the first tile along the scroll axis in pixels. onDraw keeps it between one
     * negative tile length and zero, so it does not grow without bound.
     */
    private float offset = 0;

    /**
     * clipBounds.width()/imageRatio equals the clip height, so for negative speed the tile is
     * placed at height minus tile length minus offset, measured from the bottom. With height 800,
     * tile 400 and offset -100 the tile starts at 500 instead of -100, so it moves down as offset
     * falls.
     */
    private float computeVerticalOffset(float imageSideLength, float offset) {
        float imageRatio = clipBounds.width() / (float)clipBounds.height();
        return speed <0 ? clipBounds.width()/imageRatio - imageSideLength - offset : offset;
    }

    /**
     * Horizontal counterpart: height times the ratio is the clip width, so a negative speed places
     * tiles from the right edge and they move right.
     */
    private float computeHorizontalOffset(float imageSideLength, float offset) {
        float imageRatio = clipBounds.width() / (float)clipBounds.height();
        return speed <0 ? clipBounds.height()*imageRatio - imageSideLength - offset : offset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The cast throws ClassCastException for any drawable that is not a BitmapDrawable;
        // without a drawable the plain ImageView drawing runs instead.
        Bitmap bitmap = getDrawable() == null ? null : ((BitmapDrawable) getDrawable()).getBitmap();

        if (bitmap == null || canvas == null) {
            super.onDraw(canvas);
            return;
        }

        // Aspect ratio used to size each tile: with a 200x100 bitmap (ratio 2) and a 1080 px wide
        // canvas, each vertical tile is 540 px tall.
        float bitmapRatio = bitmap.getWidth() / (float)bitmap.getHeight();
        canvas.getClipBounds(clipBounds);

        switch(orientation) {
            case VERTICAL:
                while (offset <= -canvas.getWidth() / bitmapRatio) offset += (canvas.getWidth() / bitmapRatio);
                float startValue=offset;
                // Draws tiles one tile length apart until the next would start past the bottom, so
                // the canvas is covered with no gap.
                while(offset < canvas.getHeight()) {
                    Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF destRect = new RectF(0, computeVerticalOffset(canvas.getWidth()/bitmapRatio, offset),
                            canvas.getWidth(),
                            canvas.getWidth()/bitmapRatio + computeVerticalOffset(canvas.getWidth()/bitmapRatio, offset));
                    canvas.drawBitmap(bitmap, sourceRect, destRect, null);
                    offset += canvas.getWidth()/ bitmapRatio;
                }
                // The loop advanced offset for each tile; restoring it leaves only the per-frame
                // step below to change it.
                offset=startValue;
                break;
            case HORIZONTAL:

                while (offset <= -canvas.getHeight()* bitmapRatio ) offset += (canvas.getHeight()* bitmapRatio);
                float startHValue=offset;
                while(offset < canvas.getWidth() ) {
                    Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF destRect = new RectF(computeHorizontalOffset(canvas.getHeight()*bitmapRatio, offset), 0,
                            canvas.getHeight()*bitmapRatio + computeHorizontalOffset(canvas.getHeight()*bitmapRatio, offset),
                            canvas.getHeight());
                    canvas.drawBitmap(bitmap, sourceRect, destRect, null);
                    offset += canvas.getHeight() * bitmapRatio;
                }
                offset=startHValue;
                break;
        }

        // Each frame that draws a bitmap while running and with nonzero speed schedules the next
        // one, which keeps the animation going; stopScrolling clears running and so ends the
        // chain.
        if(running && speed !=0) {
            offset -= Math.abs(speed);
            // On JELLY_BEAN and older invalidate is used; newer versions schedule the redraw for
            // the next display frame.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        if(running) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if(running) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public ScrollingImageView(Context context) {
        this(context, null);
    }

    public ScrollingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Start scrolling the {@link android.widget.ImageView}.
     */
    public void startScrolling() {
        // Returning early avoids setting running twice and posting a second redraw.
        if(this.running) return;

        this.running = true;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            invalidate();
        } else {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Stop scrolling the {@link android.widget.ImageView}.
     */
    public void stopScrolling() {
        if(this.running) {
            this.running = false;
            // One last redraw runs with running false, so it draws the current frame without
            // scheduling another.
            invalidate();
        }
    }
}
