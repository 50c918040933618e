/*
 * Releases a steady stream of hearts from one asset bitmap, each with a random size and offset,
 * rising a fixed distance while fading in and out. The single bitmap is static and shared. It is
 * loaded only when addCreateObjectRecord returns true and recycled only when delCreateObjectRecord
 * returns true. onTouch spaces spawns by a ninth of duration, and each addAnimImage call extends
 * the part's endTime and appends to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartOneAnimPart extends AbsTouchAnimPart {
	private static String[] pathHeart = new String[] { "touchanim/vd_heart_one/1.webp" };

	private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

	public VDHeartOneAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(VDHeartOneAnimPart.class)) {
			for (int i = 0; i < pathHeart.length; i++) {
				bmpHeart[i] = getImageFromAssets(pathHeart[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long startTime) {
		if (bmpHeart == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// With one path, the index is always 0.
		int index = random.nextInt(bmpHeart.length);
		bitmaps.add(bmpHeart[index]);
		animImage.setImages(bitmaps);

		long endTime = startTime + duration;

		// The relative end time is shifted by this.startTime into the absolute endTime, which only
		// grows.
		if (this.endTime < this.startTime + endTime) {
			this.endTime = this.startTime + endTime;
		}

		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		// Starts invisible; the alpha animator supplies the visible range.
		animImage.setAlpha(0);
		// Width of 39 to 227 units.
		int width = getIValueFromRelative(39) + getIValueFromRelative(random.nextInt(189));
		int height = (int) Math.round(width / animImage.getWhScale());
		animImage.setShowWidth(width);
		// Offsets are 0 to 99 units, so hearts sit only right of and below centre.
		float addX = getIValueFromRelative(random.nextInt(100));
		float addY = getIValueFromRelative(random.nextInt(100));
		animImage.setX(x- width / 2 + addX);
		animImage.setY(y  - height / 2 + addY);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Animates y, not alpha: a linear rise of 640 units over the full duration.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),
				animImage.getY() - getIValueFromRelative(640));
		alphaAnimator.setDuration(duration);
		alphaAnimator.setInterpolator(new LinearInterpolator());
		animators.add(alphaAnimator);

		// Nine evenly spaced keyframes: fade in over the first eighth, hold, fade out over the
		// last eighth.
		ObjectAnimator alphaAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255,
				255, 255, 255, 255, 0);
		alphaAnimator1.setInterpolator(new LinearInterpolator());
		alphaAnimator1.setDuration(duration);
		animators.add(alphaAnimator1);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartOneAnimPart.class)) {
			for (Bitmap b : bmpHeart) {
				if (b != null && (!b.isRecycled())) {
					b.recycle();
				}
			}

			for (int i = 0; i < bmpHeart.length; i++) {
				bmpHeart[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long startTime) {
		if(isFirst) {
			addAnimImage(x, y, startTime - this.startTime);
			isFirst = false;
			lastAddTime = startTime;
		}

		// The spacing is tied to duration; for example, a duration of 1800 spawns when more than
		// 200 ms have passed, so about nine hearts overlap at once.
		if(Math.abs(startTime - lastAddTime) > duration / 9) {
			addAnimImage(x, y, startTime - this.startTime);
			lastAddTime = startTime;
		}
	}

	@Override
	public int hashCode() {
		return -534275886;
	}
}
