/*
 * Characters appear one by one in reading order. Each goes from alpha 0 to 255 in 100 ms, starting
 * pos * 100 ms after the first. On exit all characters fade out together in 100 ms.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 单个显示
 */

public class RevealAnimText extends AnimText {


    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {

        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alpha.setDuration(100);
        // With 5 characters, the last starts at 400 ms and is fully visible at 500 ms, the
        // duration set below.
        long delay = pos * 100;
        alpha.setStartDelay(delay);
        charAnim.addStartAnim(alpha);

        charAnim.setStartAnimDuration(delay + 100);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alpha.setDuration(100);
        charAnim.addEndAnim(alpha);
        charAnim.setEndAnimDuration(100);
    }


    @Override
    public long getStartAnimDuration() {
        // For 5 characters: 500 + 200 = 700 ms.
        return 100 * getCharSize() + 200;
    }

    @Override
    public long getSuggestedTime() {
        // For 5 characters: 500 + 100 + 1000 = 1600 ms.
        return 100 * getCharSize() + 100 + 1000;
    }

}
