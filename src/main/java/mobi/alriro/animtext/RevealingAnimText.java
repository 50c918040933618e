/*
 * Characters fade in one at a time in random order. The first build call at pos 0 fills randoms
 * with a shuffled permutation of 0 to size - 1. Each character's 400 ms linear fade then starts
 * after its slot times 400 ms. The permutation is kept in a field, so later builds reuse the same
 * order, and getStartAnimDuration relies on it having been created.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 随机显示
 */

public class RevealingAnimText extends AnimText {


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
    private List<Integer> container;
    private List<Integer> randoms;
    private int temp;
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int pos) {

        // Draws are retried until an unused value turns up, so each index appears exactly once.
        // For 3 characters, randoms might be [2, 0, 1]. Later draws need more retries as fewer
        // values remain free.
        if (pos == 0 && randoms == null) {

            randoms = new ArrayList<>();
            Random random = new Random();
               for(int i = 0;i < getCharSize(); i++){
                   int value = random.nextInt(getCharSize());
                   while (randoms.contains(value)) {
                       value = random.nextInt(getCharSize());
                   }
                   randoms.add(value);
               }
        }


        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alpha.setDuration(400);
        alpha.setInterpolator(new LinearInterpolator());
        // With randoms [2, 0, 1], pos 0 waits 800 ms, pos 1 starts at once and pos 2 starts at 400
        // ms.
        long delay = randoms.get(pos) * 400;
        alpha.setStartDelay(delay);
        charAnim.addStartAnim(alpha);

        // For three characters: (3 + 1) * 400 + 1200 + 100 = 2900 ms.
        charAnim.setStartAnimDuration((randoms.size() + 1) * 400  + 1200 + 100);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int pos) {
        ValueAnimator alpha = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alpha.setDuration(100);
        charAnim.addEndAnim(alpha);
        charAnim.setEndAnimDuration(100);
    }


    @Override
    public long getStartAnimDuration() {
        // Needs randoms, which is only created when the character at pos 0 is built.
        return (randoms.size() + 1) * 400 + 1200 + 100;
    }
}
