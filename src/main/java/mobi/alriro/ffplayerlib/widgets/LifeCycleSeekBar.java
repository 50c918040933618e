/*
 * Draws a strip of bitmaps tiled across a bar, greys out the parts outside the chosen start..end
 * range, and lets the user drag either range handle or the play cursor. onDraw recomputes every
 * rectangle from the three progress values on each pass. onTouchEvent hit-tests against the touch
 * rectangles left by the last draw; before the first draw they are all empty, so no press is
 * picked up. ACTION_DOWN records which thumb was hit, ACTION_MOVE updates only that thumb's value
 * and reports it, and ACTION_UP reports the final value.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * Range-trim seek bar with a start handle, an end handle and a play cursor, all on a 0..1000 scale
 * across the bar width. A thumb bitmap that is not set is skipped when drawing.
 */
public class LifeCycleSeekBar extends View {

	private RectF barRect;//画线的矩形
	private RectF progressRect;
	private RectF startThumbRect;
	private RectF endThumbRect;
	private RectF playThumbRect;
	private RectF startTouchRect;
	private RectF endTouchRect;
	private RectF playTouchRect;
	private RectF leftBgRect;
	private RectF rightBgRect;
	private List<Bitmap> bitmapList;
	private LifeCycleSeekListener listener;
	private Bitmap startThumbBitmap, endThumbBitmap, playThumbBitmap;

	/**
	 * -1 places the cursor just left of the bar's start until a real position is set.
	 */
	private int playProgress = -1;
	private int playColor = Color.parseColor("#ffcd00");
	/**
	 * Selects which value ACTION_MOVE and ACTION_UP act on: 1 start handle, 2 end handle, 3 play
	 * cursor. It keeps its last value when a press misses every thumb.
	 */
	private int touchThumbId = 1;

	private Paint barPaint;
	private Paint bitmapPaint;
	private Paint progressPaint;
	private Paint bgPaint;
	private Paint progressDrawPaint;
	private Paint bgDrawPaint;

	private float touchX;
	private boolean touching;
	private int barHeight;
	private int handleHeight;
	private int handleWidth;
	private int playWidth;
	private int playHeight;
	private int handlePadding;
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that constructed the
	 * view.
	 */
	private Handler handler = new Handler();
	private int startProgress = 0;
	private int endProgress = 1000;//进度是千进制

	public LifeCycleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		barHeight = DisplayUtil.dip2px(context, 36);
		handleWidth = DisplayUtil.dip2px(context, 10);
		handleHeight = DisplayUtil.dip2px(context, 36);
		playWidth = DisplayUtil.dip2px(context, 10);
		playHeight = DisplayUtil.dip2px(context, 48);

		handlePadding = DisplayUtil.dip2px(context, 10);

		barPaint = new Paint();
		barPaint.setColor(playColor);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setAntiAlias(true);

		progressPaint = new Paint();
		progressPaint.setColor(Color.TRANSPARENT);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setAntiAlias(true);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(Color.parseColor("#dde2e7"));
		progressPaint.setAntiAlias(true);

		progressDrawPaint = progressPaint;
		bgDrawPaint = bgPaint;

		progressRect = new RectF();
		startThumbRect = new RectF();
		endThumbRect = new RectF();
		playThumbRect = new RectF();
		startTouchRect = new RectF();
		endTouchRect = new RectF();
		playTouchRect = new RectF();
		leftBgRect = new RectF();
		rightBgRect = new RectF();
	}

	public int getBarHeight(){
		return barRect != null ? (int)barRect.height() : 0;
	}

	public int getBarWidth(){
		return barRect != null ? (int)barRect.width() : 0;
	}

	public int getTouchThumbID() {
		return touchThumbId;
	}

	public int geteProgress() {
		return endProgress;
	}

	public int getsProgress() {
		return startProgress;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Dropping the cached bar makes the next onDraw rebuild it for the new width and height.
		barRect = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bar geometry is computed on the first draw after each size change.
		if(barRect == null){
			// Inset by half the cursor width on each side so the cursor stays inside the view at 0
			// and 1000. Example: a 1000 px wide view with a 30 px cursor gives a bar from 15 to
			// 985, 970 px wide.
			barRect = new RectF(playWidth / 2f,(getHeight() - barHeight) / 2f,  getWidth() - playWidth
					+ playWidth / 2f, barHeight + (getHeight() - barHeight) / 2f);
		}

		progressRect.set(barRect);
		// The right edge is set before the left because both read progressRect.left; swapping the
		// two lines would shift the end by the start. On the 970 px bar, start 200 and end 800
		// give left 209 and right 791.
		progressRect.right = (progressRect.left + barRect.width() * endProgress / 1000f);
		progressRect.left =  (progressRect.left + barRect.width() * startProgress / 1000f);

		leftBgRect.set(barRect.left, progressRect.top, progressRect.left, progressRect.bottom);
		rightBgRect.set(progressRect.right, progressRect.top, barRect.right, progressRect.bottom);

		float playCenterX = barRect.left + barRect.width() * playProgress / 1000f;
		float py = (getHeight() - playHeight) / 2f;

		playThumbRect.set(playCenterX - playWidth / 2f, py, playCenterX + playWidth / 2f , py + playHeight);

		float centerY = progressRect.top + progressRect.height() / 2f;
		float right = progressRect.right;

		// The start handle sits just inside the range from its left edge and the end handle just
		// inside from its right edge, both centred vertically on the bar.
		startThumbRect.set(progressRect.left, centerY - handleHeight / 2f, progressRect.left + handleWidth, centerY + handleHeight / 2f);
		endThumbRect.set(right - handleWidth, centerY - handleHeight / 2f, right, centerY + handleHeight / 2f);

		startTouchRect.set(startThumbRect);
		// Touch areas are widened only horizontally, by handlePadding on each side, so the thin
		// handles are easier to grab.
		startTouchRect.left = startTouchRect.left - handlePadding;
		startTouchRect.right = startTouchRect.right + handlePadding;

		endTouchRect.set(endThumbRect);
		endTouchRect.left = endTouchRect.left - handlePadding;
		endTouchRect.right = endTouchRect.right + handlePadding;

		playTouchRect.set(playThumbRect);
		playTouchRect.left = playTouchRect.left - handlePadding;
		playTouchRect.right = playTouchRect.right + handlePadding;

		canvas.drawRect(barRect, barPaint);

		if(bitmapList != null){
			int i=0;
			// Each bitmap gets an equal slot whose width is truncated to whole pixels, so 970 px
			// and 8 bitmaps give 121 px slots and the last 2 px stay bar-coloured. Null or
			// recycled entries still advance i, leaving their slot showing the bar colour.
			for(Bitmap bitmap : bitmapList){
				if(bitmap != null && !bitmap.isRecycled()){
					Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					int bitmapWidth = (int)(barRect.width() / bitmapList.size());
					RectF dr = new RectF(barRect.left + bitmapWidth * i, barRect.top, barRect.left  + bitmapWidth * (i+1),  barRect.bottom);
					canvas.drawBitmap(bitmap, src, dr, barPaint);
				}
				i += 1;
			}
		}

		// progressPaint is transparent, so this draw leaves the bitmaps inside the range visible;
		// only the grey side rectangles change what is seen.
		canvas.drawRect(progressRect, progressDrawPaint);
		canvas.drawRect(leftBgRect, bgDrawPaint);
		canvas.drawRect(rightBgRect, bgDrawPaint);

		Bitmap sthumb = startThumbBitmap;
		Bitmap ethumb = endThumbBitmap;
		if (sthumb != null) {
			Rect srcRect1= new Rect(0, 0, sthumb.getWidth(), sthumb.getHeight());
			canvas.drawBitmap(sthumb, srcRect1, startThumbRect, bitmapPaint);
		}
		if (ethumb != null) {
			Rect srcRect2= new Rect(0, 0, ethumb.getWidth(), ethumb.getHeight());
			canvas.drawBitmap(ethumb, srcRect2, endThumbRect, bitmapPaint);
		}

		if (playThumbBitmap != null) {
			Rect srcRect3= new Rect(0, 0, playThumbBitmap.getWidth(), playThumbBitmap.getHeight());
			canvas.drawBitmap(playThumbBitmap, srcRect3, playThumbRect, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touching = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// The play cursor is tested first, so where its touch area overlaps a handle's, the
			// cursor wins.
			if(playTouchRect.contains(event.getX(), event.getY())){
				touching = true;
				touchX = event.getX();
				// Maps x back to per-mille of the bar: on the 970 px bar starting at 15, x = 500
				// gives round(1000 * 485 / 970) = 500.
				int lastProgress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
				touchThumbId = 3;
				if(lastProgress >= 0 && lastProgress <= 1000){
					playProgress = lastProgress;
				}

			}else if(startTouchRect.contains(event.getX(), event.getY())){
				touching = true;
				touchX = event.getX();
				int lastProgress = Math.round(1000 * (touchX - barRect.left) / barRect.width());

				// The start must stay strictly below the end; a position that would break this is
				// ignored rather than clamped, leaving the old value.
				if(lastProgress >= 0 && lastProgress < endProgress){
					startProgress = lastProgress;
					if(listener != null){
						listener.onStartProgressPressed(startProgress);
					}
				}
				touchThumbId = 1;
			}else if(endTouchRect.contains(event.getX(), event.getY())){
				touching = true;
				touchX = event.getX();
				int lastProgress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
				// Likewise the end must stay strictly above the start and at most 1000.
				if(lastProgress > startProgress && lastProgress <= 1000){
					endProgress =lastProgress;
					if(listener != null){
						listener.onEndProgressPressed(endProgress);
					}
				}
				touchThumbId = 2;
			}else{
				// Returning false for a press outside every thumb means the view receives no
				// further events of that gesture.
				touching = false;
			}

		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			touching = true;
			touchX = event.getX();
			// Moves go to the thumb chosen on press, wherever the finger now is. Positions outside
			// the allowed range are dropped, so a fast drag past a limit leaves the last accepted
			// value rather than the limit itself.
			int lastProgress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
			if(touchThumbId == 1){
				if(lastProgress >= 0 && lastProgress < endProgress){
					startProgress = lastProgress;
					if(listener != null){
						listener.onStartProgressMoving(startProgress);
					}
				}

			}else if(touchThumbId == 2){
				if(lastProgress > startProgress && lastProgress <= 1000){
					endProgress = lastProgress;
					if(listener != null){
						listener.onEndProgressMoving(endProgress);
					}
				}

			}else if(touchThumbId == 3){
				if(lastProgress >= 0 && lastProgress <= 1000){
					playProgress = lastProgress;
					if(listener != null){
						listener.onPlayProgressMoving(playProgress);
					}
				}
			}
			invalidate();

		}else if(event.getAction() == MotionEvent.ACTION_UP){
			touching = false;
			if(touchThumbId == 1){
				if(listener != null){
					listener.onStartProgressReleased(startProgress);
				}
			}else if(touchThumbId == 2){
				if(listener != null){
					listener.onEndProgressReleased(endProgress);
				}
			}else if(touchThumbId == 3){
				if(listener != null){
					listener.onPlayProgressReleased(playProgress);
				}
			}
		}
		return touching;
	}

	public void setBitmapList(List<Bitmap> bitmapList){
		this.bitmapList = bitmapList;
		// invalidate is posted rather than called so it runs on the handler's looper even when the
		// list is set from another thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	public void setListener(LifeCycleSeekListener listener) {
		this.listener = listener;
	}

	public void setPlayProgress(int playProgress) {
		// Outside updates are ignored while a thumb is being dragged, so playback position does
		// not fight the drag; the redraw still happens.
		if (!touching) {
			this.playProgress = playProgress;
		}
		invalidate();
	}

	/**
	 * No redraw is requested, so the new value shows only on the next draw.
	 */
	public void seteProgress(int eProgress) {
		this.endProgress = eProgress;
	}

	/**
	 * Like seteProgress, this waits for the next draw to become visible.
	 */
	public void setsProgress(int sProgress) {
		this.startProgress = sProgress;
	}

	/**
	 * Callbacks receive per-mille values; the play cursor has no pressed callback, only moving and
	 * released.
	 */
	public interface LifeCycleSeekListener{
		void onStartProgressPressed(int progress);
		void onStartProgressMoving(int progress);
		void onStartProgressReleased(int progress);

		void onEndProgressPressed(int progress);
		void onEndProgressMoving(int progress);
		void onEndProgressReleased(int progress);

		void onPlayProgressMoving(int progress);
		void onPlayProgressReleased(int progress);
	}
}
