/*
 * Slides the text sideways. On entry each character's offsetx goes from minus the inherited width
 * to 0 over 1000 ms. On exit it goes from 0 to width, so the text leaves on the side opposite to
 * where it came in. Of the classes here, this is the only one whose isClipAnimText returns true,
 * and its two state hooks leave the character unchanged.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class HorTranAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {
        ValueAnimator offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", -width,
                0);

        offsetx.setDuration(1000);

        charAnim.addStartAnim(offsetx);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {
        ValueAnimator offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", 0,
                width);

        offsetx.setDuration(1000);

        charAnim.addEndAnim(offsetx);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }
}
