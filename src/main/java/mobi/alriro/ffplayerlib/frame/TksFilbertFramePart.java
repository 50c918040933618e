/*
 * Drives a shower of falling images, each picked at random from three bitmaps. The first touch
 * seeds six images, and later touches add two more whenever more than a tenth of duration has
 * passed since the last batch, as tracked in lastAddTime. Each image falls from above the top to
 * the canvas bottom over duration while swaying, spinning and fading out at the end. The static
 * bitmap array is loaded or recycled only when the base class record calls return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksFilbertFramePart extends AbsTouchAnimPart {
	private static String[] paths={"frame/tks_filbert/01.webp","frame/tks_filbert/02.webp","frame/tks_filbert/03.webp"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	/**
	 * Raw clock time of the last batch, compared with the touch time rather than the elapsed time.
	 */
	private long lastAddTime;

	public TksFilbertFramePart(Context context,long startTime) {
		super(context,startTime);
		if(addCreateObjectRecord(TksFilbertFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * Cleared after the first touch, so the seed batch of six happens once per instance.
	 */
	private boolean isFirst = true;

	private void addAnimImage(int x, int y,long time) {
		if (bmps == null){
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		int index = random.nextInt(bmps.length);

		if(bmps[index] != null && !bmps[index].isRecycled()){
			images.add(bmps[index]);
			animImage.setImages(images);
			// A random offset of 0 to 299 ms staggers the batch, and the end time keeps each image
			// alive exactly duration after it appears.
			long showTime = time + random.nextInt(300);
			animImage.setStartTime(showTime);
			animImage.setEndTime(showTime + duration);

			int screenWidth = getIValueFromRelative(1080);
			// Width is 55 to 64 reference units, scaled to the canvas.
			float w = getIValueFromRelative(55) + getIValueFromRelative(random.nextInt(10));
			animImage.setShowWidth(w);
			// Random x across the screen width, shifted left by half the image width so that the
			// image centre spans the screen.
			float moveX = random.nextInt(screenWidth) - w/2f;
			animImage.setX(moveX);
			float y0 = -100;
			List<ValueAnimator> animators = new ArrayList<>();

			// About half the images tilt by -30 to -69, the rest by 0 to 9.
			if(random.nextInt(2) == 0){
				animImage.setRotate(-30 - random.nextInt(40));
			}else{
				animImage.setRotate(0+random.nextInt(10));
			}


			ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,"y", y0, canvasHeight);
			animator.setDuration(duration);

			// Six evenly spaced values hold full opacity for the first four fifths of the
			// decelerated progress and fade to 0 only in the last fifth.
			ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(animImage,"alpha",255,255,255, 255,255, 0);
			animatorAlpha.setDuration(duration);
			animatorAlpha.setInterpolator(new DecelerateInterpolator());
			animatorAlpha.setRepeatCount(0);


			// Given one value, the animator starts from the current x. CycleInterpolator(3)
			// follows a sine, so the image swings to both sides of its start three times by up to
			// 79 reference units and ends back there.
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x",
					moveX + (random.nextInt(2) == 0 ? - getIValueFromRelative(random.nextInt(80)) : getIValueFromRelative(random.nextInt(80))));
			animatorX.setDuration(duration);
			animatorX.setInterpolator(new CycleInterpolator(3));

			ObjectAnimator animatorR = ObjectAnimator.ofFloat(animImage, "rotate",
					(random.nextInt(2) == 0 ? (-getIValueFromRelative(50) -getIValueFromRelative(random.nextInt(300)))
							: (getIValueFromRelative(50)  +getIValueFromRelative(random.nextInt(300)))));
			animatorR.setDuration(duration);

			animators.add(animator);
			animators.add(animatorAlpha);
			animators.add(animatorX);
			animators.add(animatorR);
			animImage.setAlpha(255);
			animImage.setAnimators(animators);
			animImages.add(animImage);
		}

	}

	private void setAnim(ObjectAnimator animator,long time){
		animator.setDuration(time);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}


	@Override
	public void onRelease() {
		if(delCreateObjectRecord(TksFilbertFramePart.class)){
			for (Bitmap bitmap : bmps) {
				if(bitmap != null  &&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}

			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y,long time) {
		if(isFirst) {
			for (int i = 0; i < 6; i++) {
				addAnimImage(0, 0,  time - startTime);
			}
			isFirst = false;
			lastAddTime = time;
		}
		// With duration 5000, for example, a new batch is added once more than 500 ms have passed;
		// abs also catches time moving backwards.
		if(Math.abs(time - lastAddTime) > (duration / 10)){
			for (int i = 0; i < 2; i++) {
				addAnimImage(0, 0,  time - startTime);
			}
			lastAddTime = time;
		}

	}

	@Override
	public int hashCode() {
		// A constant, so every instance has the same hash.
		return -1578214866; //I define the code.
	}
}
