/*
 * Builds a spin-and-zoom text animation by attaching property animators to each CharAnim and
 * transforming the whole canvas while drawing. The two builder hooks add animators that
 * ObjectAnimator drives through the CharAnim setters named "alpha", "scaleSize" and "rotate". The
 * start hook also keeps the CharAnim it receives, and onDraw reads that CharAnim's current scale
 * and rotation to transform the canvas before the base class draws the text.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;

public class RotateAnimText extends AnimText {


    /**
     * Set on every call to onBuilderStartAnimation, so it holds the most recent CharAnim, and
     * onDraw uses it for the whole text.
     */
    private CharAnim charAnim;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setScaleSize(1f);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {


        // The three end animators all run for 1000 ms with no start delay, so the text shrinks
        // from 1 to 0, turns from -360 to 0 degrees and fades from 255 to 0 over the same span.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "scaleSize", 1f, 0f);
        valueAnimator.setDuration(1000);
        charAnim.addEndAnim(valueAnimator);


        ValueAnimator valueAnimator3 = ObjectAnimator.ofFloat(charAnim, "rotate", -360f, 0);
        valueAnimator3.setDuration(1000);
        charAnim.addEndAnim(valueAnimator3);

        ValueAnimator valueAnimator2 = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        valueAnimator2.setDuration(1000);
        charAnim.addEndAnim(valueAnimator2);


        charAnim.setEndAnimDuration(1000);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        this.charAnim = charAnim;
        // Alpha starts at 30 rather than the 0 set in iniStartCharAnimState, and scale falls from
        // 6 to 1. Under the default symmetric easing the scale is 3.5 halfway through, at 500 ms.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 30, 255);
        valueAnimator.setDuration(1000);
        charAnim.addStartAnim(valueAnimator);


        ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(charAnim, "scaleSize", 6f, 1f);
        valueAnimator2.setDuration(1000);
        charAnim.addStartAnim(valueAnimator2);

        ValueAnimator valueAnimator3 = ObjectAnimator.ofFloat(charAnim, "rotate", -360f, 0);
        valueAnimator3.setDuration(1000);
        charAnim.addStartAnim(valueAnimator3);

        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        // Scaling comes before rotating, and both pivot on the centre (width / 2, height / 2), so
        // the text grows or shrinks and turns in place rather than around the origin.
        canvas.scale(charAnim.getScaleSize(), charAnim.getScaleSize(), width / 2f, height / 2f);
        canvas.rotate(charAnim.getRotate(), width / 2f, height / 2f);
        super.onDraw(canvas, time);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
