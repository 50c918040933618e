/*
 * Gives each character a colour animation over a fixed sequence of colours, its start shifted by
 * the character's index so neighbouring characters show different colours at once. Colours are
 * kept as hex strings, and the evaluator blends them through their ARGB integer values.
 */
package mobi.alriro.animtext;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/**
 * Characters run through a cycle of colours, each one a step behind the one before it, looping
 * for as long as the text shows.
 */
public class HypercolorAnimText extends AnimText {
    /**
     * Length in milliseconds of one pass through the colour sequence; it is also reported as the
     * start animation duration.
     */
    static final int CONT = 1500;
    private static final String[] COLORS = {"#FFFF0000", "#FFFFFF00", "#FF00FF00", "#FF00FFFF", "#FF0000FF",
            "#FFFF00FF", "#FFFF0000"};

    private static final TypeEvaluator<String> COLOR_EVALUATOR = new TypeEvaluator<String>() {
        private final ArgbEvaluator argb = new ArgbEvaluator();

        @Override
        public String evaluate(float fraction, String startValue, String endValue) {
            int color = (Integer) argb.evaluate(fraction, android.graphics.Color.parseColor(startValue),
                    android.graphics.Color.parseColor(endValue));
            // Formats the blended colour back into the #AARRGGBB string form that the sequence
            // uses.
            return String.format("#%08X", color);
        }
    };

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // Each character starts further along the cycle, so the colours travel along the text.
        int shift = index % (COLORS.length - 1);
        Object[] values = new Object[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            // Indices wrap modulo six, so the last value equals the first and the cycle closes.
            // Index 8 gives shift 2, which reads entries 2, 3, 4, 5, 0, 1, 2.
            values[i] = COLORS[(i + shift) % (COLORS.length - 1)];
        }
        // ObjectAnimator sets the colorGradual property on the CharAnim through its
        // setColorGradual setter, passing each interpolated string.
        ValueAnimator colors = ObjectAnimator.ofObject(charAnim, "colorGradual", COLOR_EVALUATOR, values);
        colors.setDuration(CONT);
        charAnim.addStartAnim(colors);
        charAnim.setStartAnimDuration(CONT);
        charAnim.setForeverLoopAnim(true);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    public long getStartAnimDuration() {
        return CONT;
    }
}
