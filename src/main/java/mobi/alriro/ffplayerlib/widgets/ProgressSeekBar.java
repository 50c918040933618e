/*
 * Draws a thin rounded track filled from the left up to a per-mille progress, with a dot at the
 * fill's end that appears at full size when the user presses near it and shrinks away after
 * release. onDraw rebuilds the rectangles from progress on each pass, and onTouchEvent hit-tests
 * the press against the square thumbRect from the last draw. During a drag the listener gets
 * start, change and stop callbacks, and setProgress from outside is ignored until the finger
 * lifts.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ProgressSeekBar extends View {
	private RectF barRect;
	private RectF progressRect;
	private RectF thumbRect;
	private RectF fillRect;

	private ProgressSeekListener listener;

	private int unfilledColor = Color.parseColor("#929294");
	private int filledColor = Color.parseColor("#fa251c");

	private Paint unfilledPaint;
	private Paint filledPaint;

	private float touchX;
	private boolean touching;
	private int trackHeight;
	private int thumbSize;
	private Handler handler = new Handler();
	private int progress = 0;
	/**
	 * Twice the drawn dot radius; the dot is drawn only while this is at least trackHeight.
	 */
	private int dotRadius;

	public ProgressSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		trackHeight = DisplayUtil.dip2px(context, 2.5f);
		thumbSize = DisplayUtil.dip2px(context, 18);

		unfilledPaint = new Paint();
		unfilledPaint.setColor(unfilledColor);
		unfilledPaint.setStyle(Paint.Style.FILL);
		unfilledPaint.setAntiAlias(true);

		filledPaint = new Paint();
		filledPaint.setColor(filledColor);
		filledPaint.setStyle(Paint.Style.FILL);
		filledPaint.setAntiAlias(true);

		progressRect = new RectF();
		fillRect = new RectF();
		thumbRect = new RectF();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		barRect = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (barRect == null) {
			// Inset by half the thumb on each side, so progress 0 and 1000 put the dot centre
			// exactly at thumbSize/2 and width - thumbSize/2.
			barRect = new RectF(thumbSize / 2f, (getHeight() - trackHeight) / 2f, getWidth() - thumbSize
					+ thumbSize / 2f, trackHeight + (getHeight() - trackHeight) / 2f);
		}

		progressRect.set(barRect);
		progressRect.right = (progressRect.left + barRect.width() * progress / 1000f);

		fillRect.set(progressRect);
		// A square-cornered copy of the fill that starts trackHeight in from the left, keeping the
		// track's rounded left cap. When less than 2 * trackHeight separates its width from the
		// bar's, its right edge is pinned trackHeight/2 (integer division) before the bar end:
		// with trackHeight 6 at progress 1000 the gap is 6, so right becomes barRect.right - 3.
		fillRect.left += trackHeight;
		if (barRect.width() - fillRect.width() < trackHeight * 2) {
			fillRect.right = barRect.right - trackHeight / 2;
		}

		float right = progressRect.right;
		float centerY = progressRect.top + trackHeight / 2f;

		// These clamps change anything only when setProgress stored a value outside 0..1000, since
		// the bar already spans exactly this range.
		if (right < thumbSize / 2f) {
			right = thumbSize / 2f;
		}
		if (right > getWidth() - thumbSize / 2f) {
			right = getWidth() - thumbSize / 2f;
		}

		// The hit area is a square as wide as the view is tall, centred on the dot, and is never
		// drawn.
		thumbRect.set(right - getHeight() / 2f, centerY - getHeight() / 2f, right +
				getHeight() / 2f, centerY + getHeight() / 2f);

		canvas.drawRoundRect(barRect, trackHeight / 2f, trackHeight / 2f, unfilledPaint);
		canvas.drawRoundRect(progressRect, trackHeight / 2f, trackHeight / 2f, filledPaint);

		canvas.drawRect(fillRect, filledPaint);

		if (dotRadius >= trackHeight) {
			// The radius is half of dotRadius, so a fresh press draws a dot thumbSize across.
			canvas.drawCircle(right, centerY, dotRadius/2, filledPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touching = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (thumbRect.contains(event.getX(), event.getY())) {
				touching = true;
				touchX = event.getX();
				// Only a press inside the square around the dot starts tracking, and it also jumps
				// progress to the pressed x.
				int lastProgress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
				if (lastProgress >= 0 && lastProgress <= 1000) {
					progress = lastProgress;
					if (listener != null) {
						listener.onStartTracking(progress);
					}
				}
				dotRadius = thumbSize;
			} else {
				touching = false;
				dotRadius = 0;
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touching = true;
			touchX = event.getX();
			// Out-of-range positions are dropped, so dragging past an end keeps the last in-range
			// value.
			int lastProgress = Math.round(1000 * (touchX - barRect.left) / barRect.width());

			if (lastProgress >= 0 && lastProgress <= 1000) {
				progress = lastProgress;
				if (listener != null) {
					listener.onProgressChanged(progress);
				}
			}
			invalidate();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
			if (listener != null) {
				listener.onStopTracking(progress);
			}

			// shrink the dot step by step until it is smaller than the track
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Each step takes one off dotRadius and redraws, then repeats after 30 ms;
					// with thumbSize 54 and trackHeight 8 it stops after 47 steps, about 1.4 s.
					dotRadius--;
					invalidate();
					if (dotRadius >= trackHeight) {
						handler.postDelayed(this, 30);
					}
				}
			});

		}
		return touching;
	}

	public void setListener(ProgressSeekListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		// Ignored during a drag, and no redraw is requested then.
		if (!touching) {
			this.progress = progress;
			invalidate();
		}
	}

	public interface ProgressSeekListener {
		void onStartTracking(int progress);

		void onProgressChanged(int progress);

		void onStopTracking(int progress);
	}
}
