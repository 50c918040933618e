/*
 * Animates falling leaves, each picked at random from twelve bitmaps. The first touch seeds eight
 * leaves at random heights so the screen starts filled, and later touches add two leaves from
 * above the top each time more than a twentieth of duration has passed. Each leaf falls, spins and
 * fades out, and either pulses in scale or sways sideways depending on which bitmap it got. The
 * static bitmaps are loaded or freed only when the base class record calls return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksLeaves01FramePart extends AbsTouchAnimPart {
	private static String[] paths={"frame/tks_leaves01/01.webp","frame/tks_leaves01/02.webp","frame/tks_leaves01/03.webp"
			,"frame/tks_leaves01/04.webp","frame/tks_leaves01/05.webp","frame/tks_leaves01/06.webp"
			,"frame/tks_leaves01/07.webp","frame/tks_leaves01/08.webp","frame/tks_leaves01/09.webp"
			,"frame/tks_leaves01/10.webp","frame/tks_leaves01/11.webp","frame/tks_leaves01/12.webp"};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Raw clock time of the last batch of two.
	 */
	private long lastAddTime;
	private String[] colors = {"F2BE00","BA9843"};

	public TksLeaves01FramePart(Context context,long startTime) {
		super(context,startTime);
		if(addCreateObjectRecord(TksLeaves01FramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private boolean isFirst = true;

	/**
	 * When needEndTime is true, the leaf starts at a random height inside the canvas instead of at
	 * -100 above the top; x and y are not read.
	 */
	private void addAnimImage(int x, int y,long time,boolean needEndTime) {
		if (bmps == null){
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		int index = random.nextInt(bmps.length);

		if(bmps[index] != null && !bmps[index].isRecycled()){
			images.add(bmps[index]);
			animImage.setImages(images);
			// No random offset here, so a whole batch appears together and ends exactly duration
			// later.
			animImage.setStartTime(time );
			animImage.setEndTime(time + duration);

			int screenWidth = getIValueFromRelative(1080);
			// Width is 90 to 99 reference units, scaled to the canvas.
			float w = getIValueFromRelative(90) + getIValueFromRelative(random.nextInt(10));
			animImage.setShowWidth(w);
			float moveX = random.nextInt(screenWidth) - w/2f;
			animImage.setX(moveX);
			// The cast truncates canvasHeight, and nextInt needs a value of at least 1, so a
			// canvas under one pixel high throws here.
			float y0 = needEndTime ? random.nextInt((int)(canvasHeight)) : -100;
			List<ValueAnimator> animators = new ArrayList<>();


			ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,"y", y0, canvasHeight);
			animator.setDuration(duration);

			// Full opacity for the first four fifths of the decelerated progress, then a fade to
			// 0.
			ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(animImage,"alpha",255,255,255, 255,255, 0);
			animatorAlpha.setDuration(duration);
			animatorAlpha.setInterpolator(new DecelerateInterpolator());
			animatorAlpha.setRepeatCount(0);

			// Spins from the current rotation to a target of 50 to 349 scaled units, with a random
			// sign.
			ObjectAnimator animatorR = ObjectAnimator.ofFloat(animImage, "rotate",
					(random.nextInt(2) == 0 ? (-getIValueFromRelative(50) -getIValueFromRelative(random.nextInt(300)))
							: (getIValueFromRelative(50)  +getIValueFromRelative(random.nextInt(300)))));
			animatorR.setDuration(duration);

			animators.add(animator);
			animators.add(animatorAlpha);
			animators.add(animatorR);

			// Bitmaps at index 2 and 3 pulse to 110% and back three times over duration; every
			// other bitmap sways sideways instead.
			if(index == 2 || index ==3){
				ObjectAnimator animatorPlay = ObjectAnimator.ofFloat(animImage, "xScale",
						1,1.1f,1,1.1f,1,1.1f,1);
				animatorPlay.setDuration(duration);
				animatorPlay.setInterpolator(new LinearInterpolator());
				animators.add(animatorPlay);

				ObjectAnimator animatorPlay2 = ObjectAnimator.ofFloat(animImage, "yScale",
						1,1.1f,1,1.1f,1,1.1f,1);
				animatorPlay2.setDuration(duration);
				animatorPlay2.setInterpolator(new LinearInterpolator());
				animators.add(animatorPlay2);
			}else{
				ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x",
						moveX + (random.nextInt(2) == 0 ? - getIValueFromRelative(random.nextInt(80)) : getIValueFromRelative(random.nextInt(80))));
				animatorX.setDuration(duration);
				// Two sine cycles, so the leaf swings to both sides of moveX twice and ends back
				// at moveX.
				animatorX.setInterpolator(new CycleInterpolator(2));
				animators.add(animatorX);
			}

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

	/**
	 * Static like bmps; drawCircle creates it and onRelease recycles it.
	 */
	private static Bitmap bmp ;
	public void drawCircle(){
		  // A 70 by 70 ARGB bitmap starts transparent; a white anti-aliased circle of radius 15 is
		  // drawn centred at (40, 40).
		  bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(bmp);
		  Paint p = new Paint();
		  p.setColor(Color.WHITE);
		  p.setAntiAlias(true);
		  canvas.drawCircle(40, 40, 15, p);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(TksLeaves01FramePart.class)){
			for (Bitmap bitmap : bmps) {
				if(bitmap != null  &&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}

			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}

			// Set to null after recycling, so a later release skips it.
			if(bmp != null  &&!bmp.isRecycled()){
				bmp.recycle();
				bmp =null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y,long time) {
		// The seed batch of eight uses random starting heights, so leaves already cover the screen
		// at the first touch.
		if(isFirst) {
			for (int i = 0; i < 8; i++) {
				addAnimImage(0, 0,  time - startTime,true);
			}
			isFirst = false;
			lastAddTime = time;
		}
		// With duration 4000, for example, two leaves are added after more than 200 ms.
		if(Math.abs(time - lastAddTime) > (duration / 20)){
			for (int i = 0; i < 2; i++) {
				addAnimImage(0, 0,  time - startTime,false);
			}
			lastAddTime = time;
		}

	}

	@Override
	public int hashCode() {
		// A constant, so every instance has the same hash.
		return 831492743; //I define the code.
	}
}
