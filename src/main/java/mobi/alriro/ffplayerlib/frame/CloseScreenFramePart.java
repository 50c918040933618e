/*
 * Closes the frame with two blurred masks, one growing down from the top edge and one growing up
 * from the bottom, until they meet at the vertical center. onBuild appends both masks to the
 * caller's list. The copy methods rebuild the part with the same width and frame sizes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class CloseScreenFramePart extends MovieScreenFramePart {
    @Override
    public FramePart copy() {
        return new CloseScreenFramePart(
                phoneWidth,
                startTime,
                endTime,
                frameWidth,
                frameHeight
        );
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new CloseScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public CloseScreenFramePart() {
        this(0, 0L, 0L, 0.0F, 0.0F);
    }

    public CloseScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * The decelerate curve makes the masks slow down as they close.
     */
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }
    @Override
    public void onBuild(List<ScreenMask> screenMasks) {
        // Ratios are fractions of the frame. This mask spans the full width, from y 0 down to
        // yEndRatio, which animates from 0 to 0.5 over 2500.
        ScreenMask up = new ScreenMask();
        up.setXStartRatio(0);
        up.setXEndRatio(1);
        up.setYStartRatio(0);
        up.setBlur(true);
        long duration = 2500;
        // ObjectAnimator finds the setter for "yEndRatio" by name at run time, so renaming that
        // setter breaks the animation without a compile error.
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(up, "yEndRatio", 0, .5f);
        setAnim(upAnim, duration);
        up.setAnimators(upAnim);
        screenMasks.add(up);

        ScreenMask down = new ScreenMask();
        down.setXStartRatio(0);
        down.setXEndRatio(1);
        down.setYEndRatio(1f);
        down.setBlur(true);
        // Mirrors the top mask: yStartRatio falls from 1 to 0.5 while yEndRatio stays at 1, so
        // each mask covers half the frame at the end.
        ObjectAnimator downAnim = ObjectAnimator.ofFloat(down, "yStartRatio", 1f, .5f);
        setAnim(downAnim, duration);
        down.setAnimators(downAnim);
        screenMasks.add(down);
    }

    @Override
    public int hashCode() {
        return -513312004;
    }
}
