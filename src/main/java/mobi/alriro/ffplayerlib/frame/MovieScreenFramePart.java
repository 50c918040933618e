/*
 * Draws black screen-mask rectangles over the frame during the part's time window. Subclasses
 * supply the masks by filling the list passed to onBuild, which the constructor calls once. draw
 * shifts the time to be relative to startTime, then lets each mask seek its animators and paint
 * its rectangle. Each mask stores its edges as fractions of the canvas size, so the same layout
 * scales to any canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public abstract class MovieScreenFramePart extends FramePart {
    @Override
    public void draw(Canvas canvas, long timeOffset) {
        // Skip drawing when the offset lies before startTime or after endTime.
        if (startTime > timeOffset || timeOffset > endTime) {
            return;
        }
        // Masks and their animators work in part-relative time, e.g. startTime 1000 and offset
        // 1500 give 500.
        timeOffset = timeOffset - startTime;
        for (ScreenMask s: screenMasks) {
            s.draw(canvas, timeOffset);
        }
    }
    /**
     * Field initialization runs before the constructor body, so the list exists when onBuild fills
     * it.
     */
    private List<ScreenMask> screenMasks = new ArrayList<>();

    public MovieScreenFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public MovieScreenFramePart(int zOrder, long start, long end, float x, float y) {
        super(zOrder, start, end, x, y);
        // onBuild runs inside this constructor, so a subclass's own field initializers have not
        // run yet when it is called.
        onBuild(screenMasks);
    }

    public abstract void onBuild(List<ScreenMask> sm);

    /**
     * One black rectangle whose edges are fractions of the canvas width and height; it can be
     * blurred and is driven by its own animators.
     */
    public static class ScreenMask{
        private float xStartRatio;
        private float xEndRatio;
        private float yStartRatio;
        private float yEndRatio;

        /**
         * Outset in pixels added to each side of a blurred rectangle, converted from 1 dp in the
         * constructor.
         */
        private int blurRadius = 1;
        private boolean isBlur;
        private List<ValueAnimator> animators = new ArrayList<>();
        private Paint paint;

        public ScreenMask() {
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            blurRadius = DisplayUtil.dip2px(AppContextHolder.appContext, blurRadius);
        }

        public void setBlur(boolean blur) {
            isBlur = blur;
            if (blur) {
                // A blur radius of 3 softens the edges; draw then grows the rectangle by
                // blurRadius on every side.
                paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
            } else {
                paint.setMaskFilter(null);
            }
        }

        public void setXStartRatio(float xStartRatio) {
            this.xStartRatio = xStartRatio;
        }

        public void setXEndRatio(float xEndRatio) {
            this.xEndRatio = xEndRatio;
        }

        public void setYStartRatio(float yStartRatio) {
            this.yStartRatio = yStartRatio;
        }

        public void setYEndRatio(float yEndRatio) {
            this.yEndRatio = yEndRatio;
        }

        /**
         * Appends, so repeated calls add to the animators instead of replacing them.
         */
        public void setAnimators(ValueAnimator... animator) {
            for (ValueAnimator v : animator) {
                this.animators.add(v);
            }
        }

        public void draw(Canvas canvas, long timeOffset) {
            // Each animator is seeked to the time past its start delay, e.g. delay 200 and offset
            // 500 give play time 300; before its delay it stays where it was.
            for (ValueAnimator a : animators) {
                if (timeOffset >= a.getStartDelay()) {
                    a.setCurrentPlayTime(timeOffset - a.getStartDelay());
                }
            }
            if (isBlur) {
                // Ratios scale to the canvas, e.g. 0 to 1 wide and 0 to 0.1 high on 1080 by 1920
                // give a 1080 by 192 band before the blur outset.
                float sx = xStartRatio * canvas.getWidth();
                float sy = yStartRatio * canvas.getHeight();
                float ex = xEndRatio * canvas.getWidth();
                float ey = yEndRatio * canvas.getHeight();
                canvas.drawRect(sx - blurRadius, sy - blurRadius, ex + blurRadius, ey + blurRadius, paint);
            } else {
                canvas.drawRect(xStartRatio * canvas.getWidth(), yStartRatio * canvas.getHeight(),
                        xEndRatio * canvas.getWidth(), yEndRatio * canvas.getHeight(), paint);
            }
        }

        public float getXStartRatio() {
            return xStartRatio;
        }

        public float getXEndRatio() {
            return xEndRatio;
        }

        public float getYStartRatio() {
            return yStartRatio;
        }

        public float getYEndRatio() {
            return yEndRatio;
        }
    }

}
