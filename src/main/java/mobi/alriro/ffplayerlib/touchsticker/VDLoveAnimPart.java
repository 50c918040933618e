/*
 * Combines two heart streams at the touch point: fixed-size hearts cycling through four asset
 * bitmaps, and smaller scattered hearts from a fifth bitmap. The five bitmaps are static and
 * shared. They are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord returns true. onTouch keeps two separate timers, lastAddTime for
 * addAnimImage and lastAddTime2 for addAnimImage1, each tied to a fraction of duration. Both
 * builders extend the part's endTime and append to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDLoveAnimPart extends AbsTouchAnimPart {
	/**
	 * Filled in the constructor with paths 01 to 05; the first four feed the cycling stream and
	 * the fifth feeds the scattered one.
	 */
	private static String[] paths = new String[5];

	/**
	 * Per-instance cursor for the cycling stream, moving 0, 1, 2, 3, then back to 0.
	 */
	int index = 0;

	private static Bitmap[] bmps = new Bitmap[paths.length];

	public VDLoveAnimPart(Context context, long startTime) {
		super(context, startTime);
		// This runs for every instance before the loading check, so paths is set even when the
		// bitmaps are already loaded.
		for(int i=0; i<paths.length; i++){
			paths[i] = "touchanim/vd_love/0"+(i+1)+".webp";
		}
		
		if(addCreateObjectRecord(VDLoveAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long startTime) {
		if (bmps == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		// Each call takes the bitmap at the cursor and advances it, so successive hearts rotate
		// through the four bitmaps.
		if (index == 0) {
			bitmaps.add(bmps[0]);
			index = 1;
		} else if (index == 1) {
			bitmaps.add(bmps[1]);
			index = 2;
		} else if (index == 2) {
			bitmaps.add(bmps[2]);
			index = 3;
		} else if (index == 3) {
			bitmaps.add(bmps[3]);
			index = 0;
		}

		animImage.setImages(bitmaps);

		long endTime = startTime + duration;

		// Converts the relative end to absolute time; endTime is only ever extended.
		if (this.endTime < this.startTime + endTime) {
			this.endTime = this.startTime + endTime;
		}

		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		// Fixed width of 85 units, centred on the touch point with no jitter.
		int width = getIValueFromRelative(85);
		int height = (int) Math.round(width / animImage.getWhScale());
		animImage.setX(x - width / 2);
		animImage.setY(y - height / 2);
		animImage.setShowWidth(width);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Thirteen evenly spaced keyframes: fade in over the first twelfth, hold, fade out over
		// the last twelfth.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255,
				255, 255, 255, 255, 255, 255, 255, 255, 0);
		alphaAnimator.setInterpolator(new LinearInterpolator());
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void addAnimImage1(float x, float y, long startTime) {
		if (bmps == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Always uses the fifth bitmap, independent of the cycling cursor.
		bitmaps.add(bmps[4]);

		animImage.setImages(bitmaps);

		long endTime = startTime + duration;

		if (this.endTime < this.startTime + endTime) {
			this.endTime = this.startTime + endTime;
		}

		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		// Width of 55 to 83 units.
		int width = getIValueFromRelative(55) + getIValueFromRelative(random.nextInt(29));
		int height = (int) Math.round(width / animImage.getWhScale());
		// Offset of about -50 to 49 units on each axis, scattering these hearts around the point.
		float addX = getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
		float addY = getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
		animImage.setX(x - width / 2 + addX);
		animImage.setY(y - height / 2 + addY);
		animImage.setShowWidth(width);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255,
				255, 255, 255, 255, 255, 255, 255, 255, 0);
		alphaAnimator.setInterpolator(new LinearInterpolator());
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);

		animImage.setAnimators(animators);

		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDLoveAnimPart.class)) {
			for (Bitmap b : bmps) {
				if (b != null && (!b.isRecycled())) {
					b.recycle();
				}
			}

			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long startTime) {
		// The first touch starts only the cycling stream; setting both timers keeps either check
		// below from firing on the same call.
		if (isFirst) {
			addAnimImage(x, y, startTime - this.startTime);
			isFirst = false;
			lastAddTime = startTime;
			lastAddTime2 = startTime;
		}

		// Scattered hearts come when more than a sixth of duration has passed; with a duration of
		// 1200, that is more than 200 ms.
		if (Math.abs(startTime - lastAddTime2) > duration / 6) {
			addAnimImage1(x, y, startTime - this.startTime);
			lastAddTime2 = startTime;
		}

		// Cycling hearts come more often, after more than a tenth of duration; with a duration of
		// 1200, that is more than 120 ms.
		if (Math.abs(startTime - lastAddTime) > duration / 10) {
			addAnimImage(x, y, startTime - this.startTime);
			lastAddTime = startTime;
		}

	}

	@Override
	public int hashCode() {
		return 8162564;
	}

}
