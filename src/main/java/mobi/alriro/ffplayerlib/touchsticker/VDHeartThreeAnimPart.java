/*
 * Emits bursts of small hearts, chosen at random from two asset bitmaps, whose start times are
 * staggered so they float up one after another. The bitmaps are static and shared. They are loaded
 * only when addCreateObjectRecord returns true and recycled only when delCreateObjectRecord
 * returns true. onTouch calls addAnimImage with a slot number index1, and the slot sets the delay.
 * Each image extends the part's endTime and joins animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartThreeAnimPart extends AbsTouchAnimPart {
	private static String[] pathHeart = new String[] { "touchanim/vd_heart_three/01.webp",
			"touchanim/vd_heart_three/02.webp" };

	private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

	public VDHeartThreeAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(VDHeartThreeAnimPart.class)) {
			for (int i = 0; i < pathHeart.length; i++) {
				bmpHeart[i] = getImageFromAssets(pathHeart[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long startTime,int index1) {
		if (bmpHeart == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int index = random.nextInt(bmpHeart.length);
		bitmaps.add(bmpHeart[index]);
		animImage.setImages(bitmaps);

		// Slot 0 is delayed by 0 to 399 ms; slot k above 0 by k*400 plus 0 to 499 ms. For example,
		// slot 2 starts 800 to 1299 ms after the touch.
		long baseTime = startTime;
		startTime = baseTime + random.nextInt(400);
		if(index1 > 0){
			startTime = baseTime +index1*400+ random.nextInt(500);
		}
		long endTime = startTime + duration;

		// The delayed relative end is shifted into the absolute endTime, which only grows.
		if (this.endTime < this.startTime + endTime) {
			this.endTime = this.startTime + endTime;
		}

		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		// Width of 50 to 99 units.
		int width = (int) (getIValueFromRelative(random.nextInt(50)) + getIValueFromRelative(50));
		int height = (int) Math.round(width / animImage.getWhScale());
		// Random.nextInt needs a positive bound, so getIValueFromRelative(100), (50) and (20) must
		// each be above zero. xW ranges over about -50 to 49 units.
		int xW = random.nextInt(getIValueFromRelative(100)) - getIValueFromRelative(50);
		// Rise is at least the heart's own height plus up to 50 units.
		int yW = height + random.nextInt(getIValueFromRelative(50));
		animImage.setShowWidth(width);
		// Rotation of 0 to 19 degrees, with a random sign.
		int rotateVd = random.nextInt(2) == 0 ? random.nextInt(20) : -random.nextInt(20);
		animImage.setRotate(rotateVd);
		animImage.setX(x -width/2+xW);
		animImage.setY(y  - height/2 - random.nextInt(getIValueFromRelative(20)));

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Peak alpha of 180 to 254, so hearts are slightly translucent.
		int alpha = 180+ random.nextInt(75);
		animImage.setAlpha(alpha);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 0,alpha, alpha,
				alpha, 0);
		// The decelerate interpolator moves through the five keyframes faster at the start.
		alphaAnimator.setInterpolator(new DecelerateInterpolator());
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);

		ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),
				animImage.getY() - yW);
		alphaAnimator1.setInterpolator(new LinearInterpolator());
		alphaAnimator1.setDuration(duration);
		animators.add(alphaAnimator1);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartThreeAnimPart.class)) {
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
			// The first touch queues five slots (0 to 4), spread over about two seconds by the
			// delays.
			for (int i = 0; i < 5; i++) {
				addAnimImage(x, y, startTime - this.startTime,i);
			}
			isFirst = false;
			lastAddTime = startTime;
		}

		// Later bursts of four slots come only when more than 200 ms have passed, and they overlap
		// with earlier bursts.
		if(Math.abs(startTime - lastAddTime) > 200) {
			for (int i = 0; i < 4; i++) {
				addAnimImage(x, y, startTime - this.startTime,i);
			}
			lastAddTime = startTime;
		}
	}

	@Override
	public int hashCode() {
		return -947073526;
	}
}
