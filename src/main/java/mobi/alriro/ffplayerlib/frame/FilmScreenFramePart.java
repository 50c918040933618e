/*
 * Builds a letterbox effect on top of MovieScreenFramePart: onBuild adds one mask along the top
 * and one along the bottom, and each grows over one second to cover a tenth of the height. The
 * copy methods make a new instance with the same phone width and frame size. One reuses the
 * current timing fields and the other takes a new base time and duration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class FilmScreenFramePart extends MovieScreenFramePart {
    public FilmScreenFramePart() {
        // Delegates with zero width, times and frame size.
        this(0, 0L, 0L, 0.0f, 0.0f);
    }

    public FilmScreenFramePart(int phoneWidth, long baseTime, long duration, float rw, float rh) {
        super(phoneWidth, baseTime, duration, rw, rh);
    }

    @Override
    public FramePart copy() {
        return new FilmScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long baseTime, long duration) {
        return new FilmScreenFramePart(phoneWidth, baseTime, duration, frameWidth, frameHeight);
    }
    @Override
    public void onBuild(List<ScreenMask> masks) {

        ScreenMask maskTop = new ScreenMask();
        maskTop.setXStartRatio(0);
        maskTop.setXEndRatio(1);
        maskTop.setYStartRatio(0);
        // The "yEndRatio" and "yStartRatio" names are resolved to ScreenMask setters by
        // reflection. The top mask's lower edge moves from 0 to 0.1 of the height, and the bottom
        // mask's upper edge from 1 to 0.9, each over 1000 ms.
        ObjectAnimator am1=ObjectAnimator.ofFloat(maskTop, "yEndRatio",0,0.1f);
        setAnim(am1,1000);
        maskTop.setAnimators(am1);
        masks.add(maskTop);

        ScreenMask maskBottom = new ScreenMask();
        maskBottom.setXStartRatio(0);
        maskBottom.setXEndRatio(1);
        maskBottom.setYEndRatio(1);
        ObjectAnimator am2= ObjectAnimator.ofFloat(maskBottom, "yStartRatio",1f,0.9f);
        setAnim(am2,1000);
        maskBottom.setAnimators(am2);
        masks.add(maskBottom);
    }
    /**
     * Decelerating, so the bars move fastest at first and then settle into place.
     */
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -146772560;
    }
}
