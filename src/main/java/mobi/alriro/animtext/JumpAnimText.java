/*
 * Characters jump in a staggered wave, and each is marked to loop forever. A character rises by
 * 80% of the height in 300 ms, then falls back in the next 300 ms with a bouncing interpolator. No
 * exit animation is built.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.BounceInterpolator;

/**
 * 跳
 */

public class JumpAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    /**
     * Shared across calls. Each build uses the current value and then adds 100 ms, so characters
     * built in order start at 0, 100, 200 ms. Nothing in this class resets it, so building again
     * continues from the last value.
     */
    private long delay = 0;
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {

        ValueAnimator offsety = ObjectAnimator.ofFloat(charAnim, "offsety", 0,
                -height * 0.8f);
        offsety.setDuration(300);
        offsety.setStartDelay(delay);
        charAnim.addStartAnim(offsety);

        offsety = ObjectAnimator.ofFloat(charAnim, "offsety", -height * 0.8f, 0);
        offsety.setDuration(300);
        // The fall starts exactly when the 300 ms rise ends.
        offsety.setStartDelay(300 + delay );
        offsety.setInterpolator(new BounceInterpolator());
        charAnim.addStartAnim(offsety);
        charAnim.setStartAnimDuration(200 * getCharSize() + 1200 + 100);
        charAnim.setForeverLoopAnim(true);
        delay += 100;

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {

    }

    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime() - 100;
    }

    @Override
    public long getSuggestedTime() {
        // For 5 characters this is 200 * 5 + 1200 + 100 = 2300 ms. The same formula sets each
        // character's start duration, and getStartAnimDuration reports 100 ms less.
        return 200 * getCharSize() + 1200 + 100;
    }
}
