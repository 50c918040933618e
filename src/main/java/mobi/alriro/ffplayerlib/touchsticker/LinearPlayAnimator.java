/*
 * A ValueAnimator that plays its child animators back to back when seeked. Each child covers the
 * span that follows the durations of the children before it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class LinearPlayAnimator extends ValueAnimator {

    private List<ValueAnimator> animators = new ArrayList<>();

    public LinearPlayAnimator(ValueAnimator... animators) {
        int len = animators.length;
        for (int i = 0; i < len; i++) {
            this.animators.add(animators[i]);
        }
    }

    @Override
    public void setCurrentPlayTime(long playTime) {
        long currTime = 0;
        for (ValueAnimator animator : animators) {
            // With child durations of 300 and 500, playTime 650 seeks the second child to 350. At
            // 800 or more, no child is updated.
            if (animator.getDuration() + currTime > playTime) {
                animator.setCurrentPlayTime(playTime - currTime);
                break;
            } else {
                currTime += animator.getDuration();
            }
        }
    }
}
