package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * An AnimImage without a bitmap: a white flash of the given size over the canvas, whose alpha the
 * animators drive, as the lightning frame uses it.
 */
public class CanvasAnimlmage extends AnimImage {
	private int width;
	private int height;
	private List<ValueAnimator> animators;
	private Paint flashPaint;

	public CanvasAnimlmage(Context context) {
		super(context);
		flashPaint = new Paint();
		flashPaint.setColor(Color.WHITE);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void setAnimators(List<ValueAnimator> animators) {
		super.setAnimators(animators);
		this.animators = animators;
	}

	@Override
	public void onDraw(Canvas canvas, long time, float scale) {
		if (animators != null) {
			for (ValueAnimator animator : animators) {
				// An animator whose start delay is not yet reached keeps its last value.
				if (time < animator.getStartDelay()) {
					continue;
				}
				// Each animator runs on its own clock. For example, with a delay of 200 and time
				// 500, the play time is 300.
				animator.setCurrentPlayTime(time - animator.getStartDelay());
			}
		}
		flashPaint.setAlpha(getAlpha());
		// Coordinates are unscaled and multiplied by scale. For example, x 10, width 100 and scale
		// 2 span 20 to 220.
		canvas.drawRect(getX() * scale, getY() * scale, (getX() + width) * scale, (getY() + height) * scale, flashPaint);
	}
}
