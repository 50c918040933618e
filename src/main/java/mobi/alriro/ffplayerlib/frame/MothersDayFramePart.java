/*
 * Adds tinted floating particles for a touch-driven frame effect: each qualifying onTouch appends
 * one asset-based image and one generated soft white dot to the inherited animImages list. Both
 * rise by a fixed distance over the duration, with a random start height, size and tint. The asset
 * bitmaps and the dot bitmap are static and shared by instances. The constructor creates them and
 * onRelease recycles them, each only when the inherited record calls return true. Touch pacing
 * compares each call with the previous one through lastAddTime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class MothersDayFramePart extends AbsTouchAnimPart {

	private static String[] paths = { "frame/mothersday/01.png" };
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Hex RGB tints for the asset image, parsed into 0–1 channel factors by addAnimImage.
	 */
	private String[] colors = { "e493b4", "ffa3c8", "7e5165", "bf7a96" };
	/**
	 * Near-white tints for the generated dot, used by addAnimImage2.
	 */
	private String[] colors1 = { "FFFFFF", "F8F8FF"};
	private boolean isFirst = true;
	/**
	 * Generated 80 by 80 dot bitmap, drawn by drawCircle.
	 */
	private static Bitmap bmp1;

	public MothersDayFramePart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(MothersDayFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
			}
			drawCircle();

		}
	}

	private void addAnimImage(float x, float y, long offset) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmpsp = new ArrayList<>();
		int t = random.nextInt(bmps.length);
		bmpsp.add(bmps[t]);
		animImage.setImages(bmpsp);
		// Start is four times the touch offset from the part's start, e.g. 500 ms gives 2000 ms.
		long startTime = offset * 4;
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		int c = random.nextInt(colors.length);
		// Each channel is two hex digits divided by 0xff, e.g. "e493b4" gives red 0xe4 = 228, and
		// 228 / 255 ≈ 0.894.
		float r = Integer.valueOf(colors[c].substring(0, 2), 16);
		float g = Integer.valueOf(colors[c].substring(2, 4), 16);
		float b = Integer.valueOf(colors[c].substring(4, 6), 16);
		animImage.setRGB(r / 0xff, g / 0xff, b / 0xff);

		// Shown width is random in 10 to 54.
		animImage.setShowWidth(random.nextInt(45) + 10);

		List<ValueAnimator> animators = new ArrayList<>();
		int w = (int) canvasWidth;
		// Floors width and height at 20, and the bound of nextInt below is kept at least 1.
		w = w < 20 ? 20 : w;
		int h = (int) canvasHeight;
		h = h < 20 ? 20 : h;
		animImage.setX(random.nextInt(Math.max(1, w - 30)));
		animImage.setY(random.nextInt(Math.max(1, h - 30)));
		// The animation ends at startY minus relative 2000, so every image travels exactly
		// relative 2000 upward whatever startY is; e.g. startY 500 ends at -1500.
		int startY = random.nextInt(getIValueFromRelative(2000));
		ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", startY,
				-(getIValueFromRelative(2000) - startY));
		setAnim(animY, duration);
		animators.add(animY);

		// Four keyframes over 500 ms: it fades in during the first third, then stays opaque;
		// setAnim is not applied, so the animator's default interpolator is used.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0,
				255, 255, 255);
		alphaAnim.setDuration(500);
		animators.add(alphaAnim);

		animImage.setAlpha(255);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void addAnimImage2(float x, float y, long offset) {
		if (bmp1 == null ) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmpsp = new ArrayList<>();
		bmpsp.add(bmp1);
		animImage.setImages(bmpsp);
		// Start is 1.5 times the touch offset plus jitter below duration / 60, e.g. offset 1000
		// and duration 6000 give 1500 to 1599.
		long startTime = (long) (offset * 1.5) + random.nextInt((int) (duration / 60));
		long endTime = startTime + duration;
		// Equals duration, so the alpha fade spans the whole lifetime.
		long duaTime = endTime - startTime;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		int c = random.nextInt(colors1.length);

		float r = Integer.valueOf(colors1[c].substring(0, 2), 16);
		float g = Integer.valueOf(colors1[c].substring(2, 4), 16);
		float b = Integer.valueOf(colors1[c].substring(4, 6), 16);
		animImage.setRGB(r / 0xff, g / 0xff, b / 0xff);

		// Shown width is random in 10 to 39, smaller than the asset images.
		animImage.setShowWidth(random.nextInt(30) + 10);

		List<ValueAnimator> animators = new ArrayList<>();
		int w = (int) canvasWidth;
		w = w < 20 ? 20 : w;
		int h = (int) canvasHeight;
		h = h < 20 ? 20 : h;
		animImage.setX(random.nextInt(Math.max(1, w - 30)));
		animImage.setY(random.nextInt(Math.max(1, h - 30)));
		int startY = random.nextInt(getIValueFromRelative(2000));
		ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", startY,
				-(getIValueFromRelative(2000) - startY));
		setAnim(animY, duration);
		animators.add(animY);

		// Fades linearly from 60 to 30, which keeps the dots faint.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 60,
				30);
		setAnim(alphaAnim, duaTime);
		animators.add(alphaAnim);

		animImage.setAlpha(20);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator animator, long dus) {
		animator.setDuration(dus);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}

	/**
	 * Draws a white anti-aliased circle of radius 15 at the centre of an 80 by 80 transparent
	 * bitmap, leaving a margin around it; the result replaces the static bmp1.
	 */
	public void drawCircle(){
		bmp1=Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		Canvas canvase=new Canvas(bmp1);
		Paint paint1=new Paint();
		paint1.setColor(Color.WHITE);
		paint1.setAntiAlias(true);
		canvase.drawCircle(40, 40, 15, paint1);
	}

	@Override
	public void onRelease() {
		// Recycling and nulling run only when the delete record call returns true, since the
		// bitmaps are static and shared.
		if(delCreateObjectRecord(MothersDayFramePart.class)) {
			for (Bitmap b : bmps) {
				if (b != null && !b.isRecycled())
					b.recycle();
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
			if (bmp1 != null && !bmp1.isRecycled()) {
				bmp1.recycle();
				bmp1 = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long curTime) {
		// The first touch always adds one asset image and one dot.
		if(isFirst)
		{
			addAnimImage( x, y, curTime-this.startTime);
			addAnimImage2( x, y, curTime-this.startTime);
			isFirst = false;
			lastAddTime = curTime;
		}
		// Later pairs need a gap above duration / 8 since the previous onTouch call, not since the
		// previous addition, because lastAddTime is updated on every call; touches that come
		// closer together than that add nothing.
		if(Math.abs(curTime - lastAddTime) > duration / 8) {
			addAnimImage(x, y, curTime-this.startTime);
			addAnimImage2(x, y, curTime-this.startTime);
		}

		lastAddTime = curTime;
	}

	// Fixed hash identifying this frame type.
	@Override
	public int hashCode() {
		return -1890096244;
	}
}
