/*
 * Slides text in from the left and out to the right while skewing it, by animating each CharAnim's
 * "offsetx" and "skew" properties. Both durations report 1000 ms, and isClipAnimText returns true.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class SkewAnimText extends AnimText {


    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        // The text moves from 0 to twice the width over 600 ms while the skew goes from 0 to 1 in
        // the first 300 ms. Both finish inside the 1000 ms passed to setEndAnimDuration.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, width * 2);
        valueAnimator.setDuration(600);
        charAnim.addEndAnim(valueAnimator);

        ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(charAnim, "skew", 0, 1);
        valueAnimator2.setDuration(300);
        charAnim.addEndAnim(valueAnimator2);

        charAnim.setEndAnimDuration(1000);
    }


    private int delay;

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // The text slides in from -width to 0 in 300 ms. Only then does the skew relax from -1 to
        // 0, starting at 300 ms and ending at 800 ms, within the 1000 ms passed to
        // setStartAnimDuration.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0);
        valueAnimator.setDuration(300);
        charAnim.addStartAnim(valueAnimator);


        ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(charAnim, "skew", -1, 0);
        valueAnimator2.setDuration(500);
        valueAnimator2.setStartDelay(300);
        charAnim.addStartAnim(valueAnimator2);


        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }
}
