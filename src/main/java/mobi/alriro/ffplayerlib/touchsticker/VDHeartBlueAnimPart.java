/*
 * Spawns one blue heart image per touch batch, picked at random from four asset bitmaps, near the
 * touch point; each heart rises, grows and fades in and out. The bitmaps sit in a static array
 * shared by every instance. It is filled only when addCreateObjectRecord returns true and recycled
 * only when delCreateObjectRecord returns true, so the constructor must run before onTouch and
 * onRelease must balance it. onTouch paces spawns from the shared isFirst and lastAddTime state.
 * addAnimImage builds each image with its animators, adds it to animImages and pushes the part's
 * endTime out to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartBlueAnimPart extends AbsTouchAnimPart {
	private static String[] pathHeart = new String[] { 
			"touchanim/vd_heart_blue/01.webp", "touchanim/vd_heart_blue/02.webp",
			"touchanim/vd_heart_blue/03.webp", "touchanim/vd_heart_blue/04.webp" 
			};

	/**
	 * Shared by all instances; entries stay null until the first matching create record loads
	 * them.
	 */
	private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

	public VDHeartBlueAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(VDHeartBlueAnimPart.class)) {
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
		
		int index = random.nextInt(bmpHeart.length);
		bitmaps.add(bmpHeart[index]);
		animImage.setImages(bitmaps);

		// startTime here is relative to the part's own start, so endTime is relative as well.
		long endTime = startTime + duration;

		// this.endTime is absolute, so the relative end is shifted by this.startTime; it only ever
		// grows. Example: this.startTime 1000, relative start 500, duration 2000 gives 3500.
		if (this.endTime < this.startTime + endTime) {
			this.endTime = this.startTime + endTime;
		}

		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		int width = 0;
		// The fourth bitmap is drawn at 1.0 of its width; the others at 1.2 plus 0 to 19 extra
		// units.
		if(index == 3) {
			width = getIValueFromRelative(bmpHeart[index].getWidth() * 1.0f);
		}else{
			width = getIValueFromRelative(bmpHeart[index].getWidth() * 1.2f)+getIValueFromRelative(random.nextInt(20));
		}
		// getWhScale acts as width over height, so dividing keeps the bitmap's aspect.
		int height = (int) Math.round(width / animImage.getWhScale());
		animImage.setShowWidth(width);
		// Horizontal jitter of -100 to 99 units, and a lift of 0 to 99 units above centre.
		animImage.setX(x - width/2 +getIValueFromRelative(random.nextInt(200)-100));
		animImage.setY(y - height/2 - getIValueFromRelative(random.nextInt(100)));

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		animImage.setRotate(random.nextInt(60) - 30);
		// Nine evenly spaced keyframes: fade in over the first eighth of duration, hold, fade out
		// over the last eighth.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha",
				0, 255, 255, 255, 255, 255, 255, 255, 0);
		alphaAnimator.setInterpolator(new LinearInterpolator());
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);
		
		// Rises 200 to 349 units, speeding up through the accelerate interpolator.
		float yTo = animImage.getY()-getIValueFromRelative(200 + random.nextInt(150));
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY()
				,yTo);
		scaleXAnimator.setInterpolator(new AccelerateInterpolator());
		scaleXAnimator.setDuration(duration);
		animators.add(scaleXAnimator);
		
		ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(animImage, "xScale", 1, 1.3f);
		scaleXAnimator1.setInterpolator(new LinearInterpolator());
		scaleXAnimator1.setDuration(duration);
		animators.add(scaleXAnimator1);
		
		ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(animImage, "yScale", 1, 1.3f);
		scaleXAnimator2.setInterpolator(new LinearInterpolator());
		scaleXAnimator2.setDuration(duration);
		animators.add(scaleXAnimator2);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartBlueAnimPart.class)) {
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
		// The first touch spawns at once; setting lastAddTime here keeps the check below from
		// spawning a second image on the same call.
		if(isFirst) {
			addAnimImage(x, y, startTime - this.startTime);
			isFirst = false;
			lastAddTime = startTime;
		}
		
		// After that, a new heart appears only once more than 300 ms have passed since the last
		// one.
		if(Math.abs(startTime - lastAddTime) > 300) {
			addAnimImage(x, y, startTime - this.startTime);
			lastAddTime = startTime;
		}
	}

	@Override
	public int hashCode() {
		// Every instance returns the same constant, so all instances of this class hash equally.
		return 1977284214;
	}
}
