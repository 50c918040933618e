/*
 * Brings in characters one after another: each CharAnim fades in, grows from a negative
 * "offsetSize" and drops from above into place, delayed by 300 ms times its index i. The end hook
 * plays the reverse with the same staggering. Each character's duration is its delay plus 300 ms.
 * The overall start duration and suggested time are the character count times 300 ms, so the
 * staggering fits in that span if i counts from 0.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;

/**
 * 滑入
 */
public class SlideAdmissionAnimText extends AnimText {


    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, final int i) {
        // Every end-animation build writes the character and its index to the error log.
        Log.e("TAG", " charAnim=" + charAnim.getaChar() + " index=" + i);
        // Offset size goes from 0 to minus the character's getSize(), shrinking it while it fades
        // and rises by 1.5 times the height.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetSize", 0, -charAnim.getSize());
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(300 * i);
        charAnim.addEndAnim(valueAnimator);

        ValueAnimator valueAnimator2 = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        valueAnimator2.setDuration(300);
        valueAnimator2.setStartDelay(300 * i);
        charAnim.addEndAnim(valueAnimator2);

        ValueAnimator valueAnimator3 = ObjectAnimator.ofFloat(charAnim, "offsety", 0, -(height + height / 2f));
        valueAnimator3.setStartDelay(300 * i);
        valueAnimator3.setDuration(300);
        charAnim.addEndAnim(valueAnimator3);


        // For i = 2 the three animators start at 600 ms and end at 900 ms, which matches the value
        // given here: 300 * 2 + 300.
        charAnim.setEndAnimDuration(300 * i + 300);
    }


    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, final int i) {

        // All three start animators share the delay 300 * i. For i = 1 the character starts at 300
        // ms and is fully shown at 600 ms.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(300 * i);

        charAnim.addStartAnim(valueAnimator);

        ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(charAnim, "offsetSize", -charAnim.getSize(), 0);
        valueAnimator2.setStartDelay(300 * i);
        valueAnimator2.setDuration(300);
        charAnim.addStartAnim(valueAnimator2);

        // The character starts 1.5 heights above its resting place and falls to offset 0.
        // isClipAnimText returns false, so no clipping is requested for it while it is above the
        // box.
        ValueAnimator valueAnimator3 = ObjectAnimator.ofFloat(charAnim, "offsety", -(height + height / 2f), 0);
        valueAnimator3.setStartDelay(300 * i);
        valueAnimator3.setDuration(300);
        charAnim.addStartAnim(valueAnimator3);


        charAnim.setStartAnimDuration(300 * i + 300);
    }

    @Override
    public long getStartAnimDuration() {
        // With four characters this gives 1200 ms, the same as the last character's end time when
        // i runs 0 to 3: 300 * 3 + 300.
        return getCharSize() * 300;
    }

    @Override
    public long getSuggestedTime() {
        return getCharSize() * 300;
    }
}
