/*
 * Builds a dark frame overlay on the first touch: a sharp #141414 stroke around the canvas edge
 * and a blurred, rounded #141414 stroke that jitters a few pixels. Each stroke is wrapped in an
 * AnimImage that lasts from the touch onward. The bitmaps live in a static array shared by all
 * instances. Loading in the constructor and recycling in onRelease are gated by the base class's
 * create-object record calls. Both bitmaps take their size from canvasWidth and canvasHeight when
 * onTouch first fires. Drawing itself is left to the base onDraw.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BlackFramePart extends AbsTouchAnimPart{
	/**
	 * With paths empty, bmps has two slots, and addAnimImage fills both with generated bitmaps.
	 */
	private static String[] paths = new String[] {};
	private static Bitmap[] bmps = new Bitmap[2 + paths.length];

	public BlackFramePart(Context context1, long start) {
		super(context1, start);
		// The loop body runs only when the record call returns true and paths is non-empty. With
		// the empty array shown, nothing is loaded here.
		if (addCreateObjectRecord(BlackFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i + 4] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * Makes sure the overlay images are built on the first onTouch only.
	 */
	private boolean isFirst = true;
	
	private void addAnimImage(long start) {
		if (bmps == null) {
			return;
		}
		int blurMashFilter = 15;
		float realMargin = 0;
		int margin = DisplayUtil.dip2px(context, 10) * 1;
		RectF rectF;
		// Width at least height: the rounded stroke fills the whole canvas and is 30 dp wide.
		// Otherwise it is inset 10 dp at top and bottom and is 35 dp wide.
		if (canvasWidth / canvasHeight >= 1.0f) {
			linearWhite = DisplayUtil.dip2px(context, 30);
			realMargin = 0;
			rectF = new RectF(realMargin, realMargin, canvasWidth, canvasHeight);
		} else {
			linearWhite = DisplayUtil.dip2px(context, 35);
			realMargin = margin;
			rectF = new RectF(0, realMargin, canvasWidth, canvasHeight - realMargin);
		}
		

		mPaint1.setColor(Color.parseColor("#141414"));
		mPaint1.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the canvas edge, so only its inner half lands inside the
		// bitmap.
		mPaint1.setStrokeWidth(linearWhite / 2);
		Bitmap frameBitmap1 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(frameBitmap1);
		canvas1.drawRect(new RectF(0, 0, canvasWidth, canvasHeight), mPaint1);


		Bitmap frameBitmap2 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(frameBitmap2);
		// A blur radius of 15 softens the rounded stroke's edges.
		mPaint.setMaskFilter(new BlurMaskFilter(blurMashFilter, BlurMaskFilter.Blur.NORMAL));
		mPaint.setColor(Color.parseColor("#141414"));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(linearWhite);
		// The corner radius equals the stroke width.
		canvas2.drawRoundRect(rectF, linearWhite, linearWhite, mPaint);

		bmps[0] = frameBitmap2;
		bmps[1] = frameBitmap1;

		// One AnimImage per slot, each holding a single bitmap and running from start to
		// Long.MAX_VALUE.
		for (int i = 0; i < bmps.length; i++) {
			AnimImage img = new AnimImage(context);
			List<Bitmap> imgs = new ArrayList<>();
			imgs.add(bmps[i]);
			img.setImages(imgs);
			img.setBmpIndex(0);

			img.setStartTime(start);
			img.setEndTime(Long.MAX_VALUE);

			img.setAlpha(255);

			List<ValueAnimator> animators = new ArrayList<>();
			// Going from 255 to 255 keeps the image opaque while still giving it a looping
			// animator.
			ObjectAnimator animator0 = ObjectAnimator.ofInt(img, "alpha", 255, 255);
			setAnim(animator0, 1800);
			animators.add(animator0);
			img.setAnimators(animators);

			if (i == 0) {
				img.setX(0);
				img.setY(0);

				// Moves x between 0 and 3 three times per duration, matched by y below, which
				// makes the blurred layer shake slightly.
				ObjectAnimator animator1 = ObjectAnimator.ofFloat(img, "x", 0, 3, 0, 3, 0, 3, 0);
				setAnim(animator1, duration);
				animators.add(animator1);

				ObjectAnimator animator2 = ObjectAnimator.ofFloat(img, "y", 0, 3, 0, 3, 0, 3, 0);
				setAnim(animator2, duration);
				animators.add(animator2);
				img.setAnimators(animators);
				img.setShowWidth(canvasWidth);

			} else if (i == 1) {
				img.setX(0);
				img.setY(0);
				img.setShowWidth(canvasWidth);
			}

			animImages.add(img);
		}
	}
	
	@SuppressLint("WrongConstant")
	private void setAnim(ValueAnimator animator, long duration) {
		// The animator loops with no repeat limit and eases in and out on each cycle.
		animator.setDuration(duration);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setRepeatMode(Animation.INFINITE);
		animator.setRepeatCount(Animation.INFINITE);

	}
	
	/**
	 * Scales a value given against a 1080 reference to the canvas height. For example, 540 on a
	 * 1920-high canvas gives 960.
	 */
	public float getFHeightFromRelative(float relative) {
		float bgReleaseW = 1080;
		float value = relative / bgReleaseW;
		return canvasHeight * value;
	}

	public float getFWidthFromRelative(float relative) {
		float bgReleaseW = 1080;
		float value = relative / bgReleaseW;
		return canvasWidth * value;
	}

	public float getIHeightFromRelative(float relative) {
		float bgReleaseW = 1080;
		float value = relative / bgReleaseW;
		return canvasHeight * value;
	}

	/**
	 * Same scaling against width, rounded to the nearest int. For example, 100 on a 1080-wide
	 * canvas gives 100.
	 */
	public int getIWidthFromRelative(float relative) {
		float bgReleaseW = 1080;
		float value = relative / bgReleaseW;
		int w = Math.round(canvasWidth * value);
		return w;
	}

	private Paint mPaint = new Paint();
	private Paint mPaint1 = new Paint();
	/**
	 * Stroke width chosen in addAnimImage from the canvas aspect.
	 */
	private int linearWhite;
	int index;
	@Override
	public void onDraw(Canvas canvas, long drawTime) {
		super.onDraw(canvas, drawTime);
	}

	@Override
	public void onRelease() {
		// When the record call returns true, recycles each shared bitmap, then nulls every slot.
		if (delCreateObjectRecord(BlackFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long lastAddTime) {
		if (isFirst) {
			// Stores the start relative to this part's startTime. For example, a touch at 5000
			// with startTime 2000 gives 3000.
			long start = lastAddTime - startTime;
			addAnimImage(start);
			isFirst = false;
			this.lastAddTime = lastAddTime;
		}
	}
	
	@Override
	public int hashCode() {
		// Every instance returns the same hash.
		return 198569441;
	}
}
