/*
 * Zooms text in and out by animating each CharAnim's "alpha" and "scaleSize" and scaling the whole
 * canvas about its centre while drawing. The start hook keeps the CharAnim it receives, and onDraw
 * reads its current scale. Unlike the spin variant, there is no rotation, and onDraw skips scaling
 * until a CharAnim has been stored.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;

/**
 * 缩放
 */
public class ZoomAnimText extends AnimText {

    @Override
    public long getStartAnimDuration() {
        return getCharSize() * 300;
    }

    @Override
    public long getSuggestedTime() {
        // For 4 characters this is 4 * 300 + 300 + 1000 = 2500 ms.
        return getCharSize() * 300 + 300 + 1000;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setScaleSize(1);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        // Scale and alpha both fall to 0 over the same 1000 ms, so the text shrinks to its centre
        // point as it fades.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "scaleSize", 1, 0);
        valueAnimator.setDuration(1000);
        charAnim.addEndAnim(valueAnimator);


        ValueAnimator valueAnimator2 = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        valueAnimator2.setDuration(1000);
        charAnim.addEndAnim(valueAnimator2);


        charAnim.setEndAnimDuration(1000);
    }


    /**
     * Holds the most recent CharAnim given to onBuilderStartAnimation; onDraw checks it for null
     * and skips scaling until it is set.
     */
    private CharAnim charAnim;

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        this.charAnim = charAnim;
        // Alpha rises from 30, not from the 0 set in iniStartCharAnimState, while the scale falls
        // from 6 to 1 over the same 1000 ms.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 30, 255);
        valueAnimator.setDuration(1000);
        charAnim.addStartAnim(valueAnimator);


        ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(charAnim, "scaleSize", 6, 1);
        valueAnimator2.setDuration(1000);
        charAnim.addStartAnim(valueAnimator2);


        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        if (charAnim != null) {
            // The pivot is the centre, (width / 2, height / 2), so at scale 6 the text spreads out
            // evenly from the middle of the box.
            canvas.scale(charAnim.getScaleSize(), charAnim.getScaleSize(), width / 2f, height / 2f);
        }

        super.onDraw(canvas, time);

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
