/*
 * A fade-in effect in which each character goes from transparent and slightly blurred to opaque
 * and sharp, and does the reverse on exit. The start state is alpha 0 with a 1.2 dp blur,
 * converted to pixels. The default state is full alpha with no blur. The timings do not depend on
 * pos, so all characters animate together.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 渐变文字
 */

public class FaderAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setBlurRadius(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
        charAnim.setBlurRadius(DisplayUtil.dip2px(AppContextHolder.appContext, 1.2f));
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {
        // Alpha reaches 255 after 200 ms, while the blur keeps clearing for the full 1000 ms, so
        // the text becomes readable before it turns sharp.
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);

        alpha.setDuration(200);
        charAnim.addStartAnim(alpha);

        ValueAnimator blur = ObjectAnimator.ofFloat(charAnim, "blurRadius",
                DisplayUtil.dip2px(AppContextHolder.appContext, 1.2f),
                0);

        blur.setDuration(1000);

        charAnim.addStartAnim(blur);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {
        // The 700 ms delay makes this 300 ms fade end at 1000 ms, at the same moment as the 1000
        // ms blur below.
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alpha.setDuration(300);
        alpha.setStartDelay(700);
        charAnim.addEndAnim(alpha);

        ValueAnimator blur = ObjectAnimator.ofFloat(charAnim, "blurRadius",
                0,
                DisplayUtil.dip2px(AppContextHolder.appContext, 1.2f));
        blur.setDuration(1000);
        charAnim.addEndAnim(blur);
        charAnim.setEndAnimDuration(1000);
    }


    @Override
    public long getStartAnimDuration() {
        // Matches the 1000 ms given to each character's entry.
        return 1000;
    }

}
