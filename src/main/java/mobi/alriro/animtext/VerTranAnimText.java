/*
 * Moves text vertically through its box: each CharAnim's "offsety" goes from -height to 0 when it
 * appears and from 0 to height when it leaves, each over 1000 ms. isClipAnimText returns true, and
 * the two init hooks do nothing.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class VerTranAnimText extends AnimText {


    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        // The end move reaches exactly one height, so it mirrors the entry from -height.
        ValueAnimator a2 = ObjectAnimator.ofFloat(charAnim, "offsety", 0, height);
        a2.setDuration(1000);
        charAnim.addEndAnim(a2);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, final int i) {
        ValueAnimator a1 = ObjectAnimator.ofFloat(charAnim, "offsety", -height, 0);
        a1.setDuration(1000);
        charAnim.addStartAnim(a1);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }
}
