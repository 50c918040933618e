/*
 * Builds a split-open transition from two blurred masks that start covering the top and bottom
 * halves of the frame and slide apart from the centre. onBuild adds both masks to the given list,
 * each with one linear, non-repeating animator lasting 2000. Both copy methods create a new part
 * with the same sizes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.List;

public class OpenScreenFramePart extends MovieScreenFramePart {


    public OpenScreenFramePart() {
        // Passes zero for every size and time.
        this(0, 0, 0, 0, 0);
    }

    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new OpenScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void onBuild(List<ScreenMask> screenMaskList) {
        long duration = 2000;
        ScreenMask screenMask = new ScreenMask();
        screenMask.setXStartRatio(0);
        screenMask.setXEndRatio(1);
        screenMask.setYStartRatio(0);

        // The top mask's bottom edge runs from 0.5 to -0.1, ending beyond the top edge.
        ObjectAnimator animatorAX = ObjectAnimator
                .ofFloat(screenMask, "yEndRatio", 0.5f, -0.1f);
        setAnim(animatorAX, duration);
        screenMask.setAnimators(animatorAX);
        screenMaskList.add(screenMask);
        screenMask.setBlur(true);

        ScreenMask screenMask2 = new ScreenMask();
        screenMask2.setXStartRatio(0);
        screenMask2.setXEndRatio(1);
        screenMask2.setYEndRatio(1);

        // Mirror of the top mask: its top edge runs from 0.5 to 1.1, past the bottom edge.
        ObjectAnimator animatorAX2 = ObjectAnimator
                .ofFloat(screenMask2, "yStartRatio", 0.5f, 1.1f);
        setAnim(animatorAX2, duration);
        screenMask2.setAnimators(animatorAX2);
        screenMaskList.add(screenMask2);
        screenMask2.setBlur(true);
    }

    public OpenScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new OpenScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return -513312004;
    }
}
