/*
 * Makes text jitter endlessly by animating each CharAnim's "offsetx" and "offsety" through
 * keyframes that are 0, shake or -shake. Both animators last CONT ms, repeat forever in reverse
 * mode and are added as start animations, and the CharAnim is marked as a forever loop. Only the
 * start hook adds animators, and iniDefaultCharAnimState resets both offsets to 0.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ShakeAnimText extends AnimText {

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

        charAnim.setOffsetx(0);
        charAnim.setOffsety(0);

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    /**
     * Shared by both animator durations, setStartAnimDuration and getStartAnimDuration, so
     * changing it keeps all three in step.
     */
    static final int CONT = 600;
    private float shake;

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {

        // The amplitude comes from DisplayUtil.dip2px with 3f and is recomputed on every call.
        shake = DisplayUtil.dip2px(AppContextHolder.appContext, 3f);

        // The 14 keyframes give 13 equal steps over 600 ms, about 46 ms each. REVERSE mode plays
        // the sequence backwards on each repeat, so offsets stay continuous at the turn.
        ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(charAnim, "offsety", 0, shake, -shake, shake, 0, -shake, 0, shake, shake, 0, shake, 0, shake, 0);
        valueAnimator2.setDuration(CONT);
        valueAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator2.setRepeatMode(ValueAnimator.REVERSE);
        charAnim.addStartAnim(valueAnimator2);

        // The x sequence uses different keyframes from the y sequence, so the two axes move out of
        // step and the path is irregular rather than a line.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, -shake, 0, 0, shake, -shake, 0, -shake, shake, 0, -shake, shake, -shake, 0);
        valueAnimator.setDuration(CONT);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        charAnim.addStartAnim(valueAnimator);


        charAnim.setStartAnimDuration(CONT);

        charAnim.setForeverLoopAnim(true);


    }

    @Override
    public long getStartAnimDuration() {
        return CONT;
    }


    @Override
    protected boolean isClipAnimText() {
        return true;
    }
}
