/*
 * Characters slide in from the left by the inherited width and fade up from half alpha, in reading
 * order. Each character starts pos * 100 ms after the first and moves for 300 ms, so several
 * characters are moving at once. No exit animation is built.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class LeftEntryAnimText extends AnimText {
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
    private CharAnim charAnim ;
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {
        this.charAnim = charAnim;
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 128, 255);
        alpha.setDuration(300);

        // With 4 characters, pos 3 starts at 300 ms and its animators end at 600 ms.
        long delay = pos * 100;
        alpha.setStartDelay(delay);
        charAnim.addStartAnim(alpha);

        ValueAnimator offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", -width,
                0);

        offsetx.setDuration(300);
        offsetx.setStartDelay(delay);
        charAnim.addStartAnim(offsetx);
        // This uses a 300 ms step, pos * 300 + 300, which gives 1200 ms for pos 3.
        charAnim.setStartAnimDuration(pos * 300 + 300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {

    }


    @Override
    public long getStartAnimDuration() {
        return 300 * getCharSize() + 300;
    }

    @Override
    public long getSuggestedTime() {
        // For 4 characters: 1200 + 300 + 1000 = 2500 ms.
        return 300 * getCharSize() + 300 + 1000;
    }
}
