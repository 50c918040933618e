/*
 * Characters slide in from the left and fade up from half alpha, but in reverse order: the last
 * character moves first and the first character arrives last. Each move lasts 300 ms, and no exit
 * animation is built.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class LeftEntry2AnimText extends AnimText {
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
        // The delay is (size - pos - 1) * 300. With 3 characters, pos 2 starts at 0, pos 1 at 300
        // and pos 0 at 600 ms, so pos 0 finishes at 900 ms, the duration set below.
        alpha.setStartDelay((getCharSize() - pos - 1) * 300);
        charAnim.addStartAnim(alpha);

        ValueAnimator offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", -width,
                0);

        offsetx.setDuration(300);
        offsetx.setStartDelay((getCharSize() - pos - 1) * 300);
        charAnim.addStartAnim(offsetx);
        charAnim.setStartAnimDuration((getCharSize() - pos - 1) * 300 + 300);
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
        // The entry time of 300 ms per character plus 300, followed by 1000 ms of holding. For 3
        // characters this gives 2200 ms.
        return 300 * getCharSize() + 300 + 1000;
    }
}
