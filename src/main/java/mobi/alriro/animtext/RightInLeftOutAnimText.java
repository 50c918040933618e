/*
 * A marquee-style scroll. Each character's offsetx runs from twice the width to minus twice the
 * width over 5000 ms and repeats indefinitely, so the text crosses from right to left again and
 * again. The state hooks only reset the vertical offset, and no exit animation is built.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 从右往左移动 呈现出跑马灯的效果
 */

public class RightInLeftOutAnimText extends AnimText {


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

        ValueAnimator offsetx = ObjectAnimator.ofFloat(charAnim, "offsetx", width * 2, -(width * 2) );
        offsetx.setDuration(5000);
        // INFINITE repeat count keeps the scroll running, so it does not stop after the 5000 ms
        // recorded as the start duration.
        offsetx.setRepeatCount(ValueAnimator.INFINITE);

        charAnim.addStartAnim(offsetx);

        charAnim.setStartAnimDuration(5000);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {

    }


    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime();
    }

    @Override
    public long getSuggestedTime() {
        // With a width of 300 px, the 1200 px travel takes 5 s, which is 240 px per second.
        return 5000;  // 时间长短决定显示速度
    }


}
