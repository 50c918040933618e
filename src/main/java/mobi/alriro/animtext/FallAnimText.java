/*
 * Characters drop into place one after another. Each starts hidden, then fades up from half alpha
 * while its offsetSize shrinks from 100 dp (in pixels) to 0. Character pos starts pos * 300 ms
 * after the first, so they land in order at 300 ms intervals. On exit all characters fade out
 * together in 100 ms.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class FallAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setOffsetSize(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {

        // Begins at half alpha (128) rather than at 0.
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 128, 255);
        // With 4 characters, the last one (pos 3) starts at 900 ms and finishes at 1200 ms, which
        // is the value passed to setStartAnimDuration.
        long delay = pos * 300;
        alpha.setDuration(300);
        alpha.setStartDelay(delay);
        charAnim.addStartAnim(alpha);

        ValueAnimator t = ObjectAnimator.ofFloat(charAnim, "offsetSize",
                DisplayUtil.dip2px(AppContextHolder.appContext, 100),
                0);
        Log.i("tag", "onBuilderStartAnimation: "+charAnim.getaChar() );
        t.setDuration(300);
        t.setStartDelay(delay);
        charAnim.addStartAnim(t);

        charAnim.setStartAnimDuration(delay + 300);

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
        return 300 * getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        // Covers the staggered entry, one extra 300 ms slot and 1000 ms of holding. For 4
        // characters that is 1200 + 300 + 1000 = 2500 ms.
        return 300 * getCharSize() + 300 + 1000;
    }
}
