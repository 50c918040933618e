/*
 * Spawns batches of falling purple heart stickers in response to touches, on top of
 * AbsTouchAnimPart. The constructor fills the static bitmap array when addCreateObjectRecord
 * reports true, and onRelease recycles and nulls its entries when delCreateObjectRecord reports
 * true, so all instances share one set of images. onTouch controls the timing, and addAnimImage
 * turns each heart into an AnimImage with its own y and alpha animators, appended to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PurpleHeartFramePart extends AbsTouchAnimPart {

	public PurpleHeartFramePart(Context context, long startTime) {
		super(context, startTime);
		
		if(addCreateObjectRecord(PurpleHeartFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private boolean isFirst = true;

	private long lastAddTime;

	private static String[] paths = { "frame/purple_heart/03.webp",
			"frame/purple_heart/031.png", "frame/purple_heart/032.webp",
			"frame/purple_heart/033.webp" };
	/**
	 * Static, so every instance draws from the same bitmaps; index 0 is the big heart and indices
	 * 1 to 3 are the small ones, matching the order of paths.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private int flag;

	private void addAnimImage(long ltime, final int type) {
		if (bmps == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();
		// type 1 picks one of the small hearts, otherwise the big heart at index 0
		int index = type == 1 ? random.nextInt(bmps.length - 1) + 1 : 0;
		images.add(bmps[index]);
		animImage.setImages(images);
		// The start is the batch time plus a random offset in [0, duration), so hearts in one
		// batch appear staggered; times are relative to the part's startTime because onTouch
		// passes ltime - startTime.
		long time = ltime + random.nextInt((int) duration);
		animImage.setStartTime(time);
		animImage.setEndTime(time + duration);

		int frameWidth = getIValueFromRelative(1080);
		int space = type == 1 ? getIValueFromRelative(10) : getIValueFromRelative(60);
		int showWidth;
		if (index == 0) {
			showWidth = getIValueFromRelative(150) + random.nextInt(space);
		} else {
			showWidth = getIValueFromRelative(10) + random.nextInt(space);
		}
		
		float x = random.nextInt(frameWidth);
		animImage.setX(x - showWidth / 2f);
		animImage.setShowWidth(showWidth);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		animImage.setRotate(random.nextInt(30));
		// Small hearts move from 0 to 750 relative units; big hearts start 300 units higher,
		// moving from -300 to 450, so they enter from above the top edge.
		int startY = type == 1 ? 0 : getIValueFromRelative(300);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y",
				new float[] { -startY, getIValueFromRelative(750) - startY });
		setAnim(animatorY, duration);
		animators.add(animatorY);

		ObjectAnimator animatorA = ObjectAnimator.ofInt(animImage, "alpha",
				new int[] { 255, 255, 255, 255, 255, 0 });
		animatorA.setDuration(duration);
		animatorA.setInterpolator(new DecelerateInterpolator());
		animatorA.setRepeatCount(0);
		animators.add(animatorA);

		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator oAnim, long duration) {
		oAnim.setDuration(duration);
		oAnim.setInterpolator(new LinearInterpolator());
		oAnim.setRepeatCount(0);
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PurpleHeartFramePart.class)){
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
	
			for (int i = 0; i < bmps.length; i++) {
				bmps[i]=null;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long ltime) {
		if (isFirst) {
			for (int i = 0; i < 7; i++) {
				addAnimImage(ltime - startTime, 0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(ltime - startTime, 1);
			}
			isFirst = false;
			lastAddTime = ltime;
		}

		// This check also runs on the first call, but lastAddTime was just set to ltime, so the
		// difference is 0 and no second batch is added. Example: with a duration of 2000, touches
		// at 0, 1500 and 2600 add batches at 0 and 2600 only.
		if (Math.abs(ltime - lastAddTime) > duration) {
			for (int i = 0; i < 7; i++) {
				addAnimImage(ltime - startTime, 0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(ltime - startTime, 1);
			}

			lastAddTime = ltime;
		}
	}

	@Override
	public int hashCode() {
		return -2055888649;
	}
}
