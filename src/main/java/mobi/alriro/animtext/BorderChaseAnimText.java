package mobi.alriro.animtext;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Every character's border animates to a fixed colour over 300 ms, looping for as long as the text
 * is shown. With 3 characters the suggested time is 1200 + 600 + 100 = 1900.
 */
public class BorderChaseAnimText extends AnimText {
	protected void iniDefaultCharAnimState(CharAnim charAnim) {
		charAnim.setOffsety(0);
	}

	protected void iniStartCharAnimState(CharAnim charAnim) {
		charAnim.setOffsety(0);
	}

	protected boolean isClipAnimText() {
		return false;
	}

	protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
	}

	private long delay = 0;

	protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
		ValueAnimator borderColor = ObjectAnimator.ofInt(charAnim, "borderColor", 0xff0000ff);
		borderColor.setEvaluator(new ArgbEvaluator());
		borderColor.setDuration(300);
		// The delay grows by 100 for each character built, so the borders light up in order: 1000,
		// 1100, 1200 and so on.
		borderColor.setStartDelay(delay + 1000);
		charAnim.addStartAnim(borderColor);
		charAnim.setUseBorder(true);
		// Matches getSuggestedTime, so every character loops on the same cycle.
		charAnim.setStartAnimDuration(1200 + (getCharSize() * 200) + 100);
		delay += 100;
		charAnim.setForeverLoopAnim(true);
	}

	@Override
	public long getStartAnimDuration() {
		return getSuggestedTime() - 100;
	}

	@Override
	public long getSuggestedTime() {
		return 1200 + (getCharSize() * 200 ) + 100;
	}
}
