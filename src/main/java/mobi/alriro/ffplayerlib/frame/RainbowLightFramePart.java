/*
 * Sweeps a single rainbow light image diagonally across the canvas in an endless loop while its
 * opacity fades, built on AbsTouchAnimPart. The bitmap is static: it is loaded when
 * addCreateObjectRecord reports true, and recycled and nulled when delCreateObjectRecord reports
 * true. The first onTouch builds one AnimImage through addAnimImage; later touches add nothing.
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

public class RainbowLightFramePart extends AbsTouchAnimPart {
	public RainbowLightFramePart(Context context, long startTime) {
		super(context, startTime);
		
		if (addCreateObjectRecord(RainbowLightFramePart.class)) {
			bmps = getImageFromAssets("frame/rainbow_light/img_frame_rainbow1.webp"); 
		}

	}

	private boolean isFirst = true;

	private static Bitmap bmps;

	private void addAnimImage(float x, float y, final long ctime) {
		if (bmps == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();
		images.add(bmps);
		animImage.setImages(images);
		
		animImage.setStartTime(ctime);
		animImage.setEndTime(Long.MAX_VALUE);

		animImage.setX(0);
		animImage.setY(0);
		
		// The shown width equals the canvas width, before the scale chosen below is applied.
		animImage.setShowWidth(canvasWidth);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		float ratio = canvasWidth /(float)canvasHeight;
		// Landscape canvases (ratio above 1; for example 1920x1080 gives 1.78) use half scale and
		// a wider sweep, with x from -1920 to 1920 and y from -1080 to 540. Square or portrait
		// canvases keep scale 1 and move from a quarter of the canvas size above and left of the
		// origin to the far edges.
		if (ratio > 1) {
			animImage.setXScale(0.5f);
			animImage.setYScale(0.5f);
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x",
					new float[] { -canvasWidth, canvasWidth });
			setAnim(animatorX, duration);
			animators.add(animatorX);
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y",
					new float[] { -canvasHeight, canvasHeight - canvasHeight/2f });
			setAnim(animatorY, duration);
			animators.add(animatorY);
		}else{
			animImage.setXScale(1f);
			animImage.setYScale(1f);
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x",
					new float[] { -canvasWidth/4f, canvasWidth });
			setAnim(animatorX, duration);
			animators.add(animatorX);
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y",
					new float[] { -canvasHeight/4f, canvasHeight });
			setAnim(animatorY, duration);
			animators.add(animatorY);
		}
		
		// Opacity starts at 80, peaks at 120 and drops to 0. All three animators share the same
		// duration and repeat forever, so position and fade stay in step on every loop.
		ObjectAnimator animatorA = ObjectAnimator.ofInt(
				animImage, "alpha", new int[] { 80,120, 120,80, 40,20,10,0 });
				setAnim(animatorA, duration);
		animators.add(animatorA);

		animImage.setAnimators(animators);
		animImages.add(animImage);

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
		if (delCreateObjectRecord(RainbowLightFramePart.class)) {
			if (bmps != null && !bmps.isRecycled()) {
				bmps.recycle();
			}

			bmps = null;
		}

	}

	@Override
	public void onTouch(float x, float y, long ltime) {
		if (isFirst) {
			addAnimImage( 0, 0, ltime - startTime);
			isFirst = false;

			lastAddTime = ltime;
		}
	}

	@Override
	public int hashCode() {
		return -749484608;
	}

}
