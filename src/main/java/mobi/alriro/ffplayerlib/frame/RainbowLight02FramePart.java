/*
 * Shows five rainbow light images as a fixed overlay whose opacity pulses, built on
 * AbsTouchAnimPart. The bitmaps are static; they are loaded when addCreateObjectRecord reports
 * true and recycled and nulled in onRelease when delCreateObjectRecord reports true. Only the
 * first onTouch does anything: it calls addAnimImage once, which turns each bitmap into an
 * AnimImage at a fixed spot with an alpha animator that repeats without end.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class RainbowLight02FramePart extends AbsTouchAnimPart {
	public RainbowLight02FramePart(Context context, long startTime) {
		super(context, startTime);

		if (addCreateObjectRecord(RainbowLight02FramePart.class)) {
			for (int i = 0; i < paths.length; i++) {

				bmps[i] = getImageFromAssets(paths[i]);
			}
		}

	}

	private boolean isFirst = true;

	private static String[] paths = {
			"frame/rainbow_light02/img_frame_rainbow_01.webp",
			"frame/rainbow_light02/img_frame_rainbow_02.webp",
			"frame/rainbow_light02/img_frame_rainbow_03.webp",
			"frame/rainbow_light02/img_frame_rainbow_04.webp",
			"frame/rainbow_light02/img_frame_rainbow_05.webp",
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	private void addAnimImage(float x, float y, final long ctime) {
		if (bmps == null) {
			return;
		}

		for (int i = 0; i < bmps.length; i++) {
			AnimImage animImage = new AnimImage(context);
			List<Bitmap> images = new ArrayList<Bitmap>();
			images.add(bmps[i]);
			animImage.setImages(images);

			// The display width is twice the bitmap's own width, passed through
			// getIValueFromRelative; the height is used only for placement, since only
			// setShowWidth is called.
			int width = getIValueFromRelative(bmps[i].getWidth() * 2);
			int height = getIValueFromRelative(bmps[i].getHeight() * 2);

			animImage.setShowWidth(width);

			List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

			if (i == 0) {
				animImage.setStartTime(ctime);
				// An end time of Long.MAX_VALUE means the image never expires by time.
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2f - width/2);
				animImage.setY(canvasHeight / 2f + height/4);
				animImage.setXScale(2f);
				animImage.setYScale(2f);
			}else if (i == 1) {
				animImage.setStartTime(ctime);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(-width/3);
				animImage.setY(0);

			}else if (i == 2) {
				animImage.setStartTime(ctime);
				animImage.setEndTime(Long.MAX_VALUE);
				// Pins the image to the bottom-right corner; for example, a 1080x1920 canvas and a
				// 400x300 image give x 680 and y 1620.
				animImage.setX(canvasWidth - width);
				animImage.setY(canvasHeight - height);

			}else if (i == 3) {
				animImage.setStartTime(ctime);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2f - width/2);
				animImage.setY(canvasHeight / 2f - height/2);
				animImage.setXScale(2f);
				animImage.setYScale(2f);
			}

			// The branches cover indices 0 to 3; for index 4 none of the time, position or scale
			// setters above run. Every image then gets the same alpha cycle, rising from 0 to 200
			// and back to 0 over 5000 ms.
			ObjectAnimator animatorA = ObjectAnimator.ofInt(
					animImage, "alpha", new int[] { 0, 80, 120, 200, 200, 120, 80, 0, 0 });
			setAnim(animatorA, 5000);
			animators.add(animatorA);

			animImage.setAnimators(animators);
			animImages.add(animImage);
		}
	}

	@SuppressLint("WrongConstant")
	private void setAnim(ObjectAnimator oAnim, long duration) {
		oAnim.setDuration(duration);
		oAnim.setInterpolator(new LinearInterpolator());
		oAnim.setRepeatMode(ValueAnimator.INFINITE);
		oAnim.setRepeatCount(ValueAnimator.INFINITE);
	}
	
	@Override
	public void onRelease() {
		if (delCreateObjectRecord(RainbowLight02FramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
			for (int i = 0; i < bmps.length; i++) {

				bmps[i] = null;
			}
		}

	}

	@Override
	public void onTouch(float x, float y, long ltime) {
		if (isFirst) {
			addAnimImage( 0, 0, ltime - startTime);
			isFirst = false;

			// lastAddTime is inherited and set only once, because later touches skip this block.
			lastAddTime = ltime;
		}
	}

	@Override
	public int hashCode() {
		return 833628670;
	}

}
