/*
 * Pops the whole text. One scale shared by all characters bounces 1 → 1.3 → 1 → 1.2 → 1 while each
 * character fades in over 1000 ms. On exit the scale goes 1 → 1.3 → 0 while the characters fade
 * out. Each build call adds another animator on this object's "whScale" property, so n characters
 * give n animators writing the same values to it. onDraw applies the scale around the centre of
 * width and height before drawing each character.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;

/**
 * 整个文字缩放
 */

public class PopUpAnimText extends AnimText {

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
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {

        // The target is this object rather than charAnim, so the scale applies to the whole text
        // at once.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this, "whScale", 1f, 1.3f, 1f, 1.2f, 1f);
        valueAnimator.setDuration(1000);
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alpha.setDuration(1000);
        charAnim.addStartAnim(valueAnimator);
        charAnim.addStartAnim(alpha);
        charAnim.setStartAnimDuration(1000);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this, "whScale", 1f, 1.3f, 0);
        valueAnimator.setDuration(1000);

        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alpha.setDuration(1000);
        charAnim.addEndAnim(valueAnimator);
        charAnim.addEndAnim(alpha);
        charAnim.setEndAnimDuration(1000);

    }


    @Override
    public long getStartAnimDuration() {
        return 1500;
    }

    /**
     * Written through setWhScale by the ObjectAnimators. It starts at 0f, so drawing before any
     * animator has set it scales the canvas to zero size.
     */
    private float whScale;

    public float getWhScale() {
        return whScale;
    }

    public void setWhScale(float whScale) {
        this.whScale = whScale;
    }


    @Override
    public void onDraw(Canvas canvas, long currentPlayTime) {
        // The scale is applied once, before the loop, so every character is drawn at the same
        // scale around the text's centre.
        canvas.scale(whScale, whScale, width / 2f, height / 2f);
        for(CharAnim charAnim : charAnimList){
            charAnim.onDraw(canvas,currentPlayTime);
        }
    }
}
