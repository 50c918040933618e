/*
 * Characters slide toward the middle from both sides. Those left of centre start further left,
 * those right of centre start further right, and with an odd count the centre character stays in
 * place. Each starting offset is a whole number of steps of size * 4 pixels, counted outward from
 * the centre. All characters move for 1100 ms and fade in during the first 100 ms. No exit
 * animation is built.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 从两边向中间滑入
 */

public class LeftRigthSlideAdmissionAnimText extends AnimText {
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

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {
        // Half the count, rounded down by integer division.
        int aa = getCharSize() / 2; //中间字符的默认位置

        ValueAnimator offsetx = null;
        // Even count, for example 4: aa = 2 and the step is 16. pos 0 starts at -32, pos 1 at -16,
        // pos 2 at +16 and pos 3 at +32.
        if (getCharSize() % 2 == 0) {
            if (pos < aa) {
                offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", -((getCharSize() / 2 - pos) * (getCharSize() * 4)), 0);
            } else {
                offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", ((pos - aa + 1) * (getCharSize() * 4)), 0);
            }
        } else {
            // Odd count, for example 5: aa = 2 and the step is 20. pos 0 starts at -40, pos 1 at
            // -20, pos 2 stays at 0, pos 3 at +40 and pos 4 at +60.
            if (pos < aa) {
                offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", -((getCharSize() / 2 - pos) * (getCharSize() * 4)), 0);
            } else if (pos == aa) {
                offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, 0);
            } else if (pos >= aa) {
                offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", ((pos - aa + 1) * (getCharSize() * 4)), 0);
            }
        }

        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alpha.setDuration(100);
        charAnim.addStartAnim(alpha);
        if (offsetx != null) {
            offsetx.setDuration(1100);
            charAnim.addStartAnim(offsetx);
        }

        // Each character is given 2000 * size + 2000, which is 12000 ms for 5 characters.
        charAnim.setStartAnimDuration(2000 * getCharSize() + 2000);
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
        // For 5 characters: 1000 + 1200 + 100 = 2300 ms.
        return 200 * getCharSize() + 1200 + 100;
    }
}
