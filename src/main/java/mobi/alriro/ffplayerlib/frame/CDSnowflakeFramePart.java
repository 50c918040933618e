/*
 * Builds a snowflake overlay from AnimImage sprites spawned on touch. Large flakes come from a
 * static asset pool that is loaded only when addCreateObjectRecord returns true. Small dots come
 * from one static blurred-circle bitmap that drawCircle redraws on every construction. Three
 * spawners fill the inherited animImages list: flakes that sway, drift down and scale, short-lived
 * dots that either swell or drift, and dots that fall from the upper half. onRelease empties both
 * sources, and from then on the spawners return without adding anything.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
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

public class CDSnowflakeFramePart extends AbsTouchAnimPart {

	private static String paths[] = {
		"frame/cd_snowflake/01.png",
			"frame/cd_snowflake/02.webp",
			"frame/cd_snowflake/03.webp",
			"frame/cd_snowflake/04.webp",
			"frame/cd_snowflake/05.webp",
			"frame/cd_snowflake/06.webp",
			"frame/cd_snowflake/07.webp",
			"frame/cd_snowflake/08.webp",
	};
	private static Bitmap bmps[] = new Bitmap[paths.length];
	private static Bitmap bmp;

	public CDSnowflakeFramePart(Context context, long startTime) {
		super(context, startTime);

		// Runs on every construction, before the asset gate, so each new instance replaces the
		// shared dot bitmap.
		drawCircle();

		if(addCreateObjectRecord(CDSnowflakeFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * Spawns one flake that starts 0 to 299 ms after minTime and lives for one full duration.
	 */
	private void addAnimImage(int x, int y, long minTime) {
		if (bmps == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bms = new ArrayList<>();
		int i = random.nextInt(bmps.length);
		if (bmps[i] == null || bmps[i].isRecycled()) {
			return;
		}
		bms.add(bmps[i]);
		animImage.setImages(bms);
		long startTime = minTime + random.nextInt(300);
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(200);
		int w =0;
		// Pool entry 0 is drawn largest, at 150 plus 0 to 59 relative units. Entry 2 is smallest,
		// at 35 plus 0 to 14. All others are 50 plus 0 to 39.
		if (i == 0) {
			w = getIValueFromRelative(150) + getIValueFromRelative(random.nextInt(60));
		} else if (i == 2) {
			w = getIValueFromRelative(35) + getIValueFromRelative(random.nextInt(15));
		} else {
			w = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(40));
		}
		animImage.setX(random.nextInt((int) canvasWidth));
		animImage.setShowWidth(w);
		animImage.setY(random.nextInt((int) canvasHeight));
		// Starts tilted by up to 29 degrees either way, then the rotate animator below turns it a
		// further 50 to 99 degrees.
		animImage.setRotate(random.nextInt(2) == 0 ? -random.nextInt(30) : random.nextInt(30));
		List<ValueAnimator> valueAnimators = new ArrayList<>();

		int x1 = random.nextInt((int) canvasWidth);
		int y1 = random.nextInt((int) canvasHeight);

		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 100+random.nextInt(70),0);
		alpha.setDuration(duration);
		valueAnimators.add(alpha);

		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage,"rotate", 0,random.nextInt(2) == 0 ? -50-random.nextInt(50) : 50+random.nextInt(50));
		rotateAnim.setDuration(duration);
		valueAnimators.add(rotateAnim);

		ObjectAnimator yzAnim = null;
		ObjectAnimator xzAnim = null;
		// nextInt(2) yields only 0 or 1, so one branch always runs and both scale animators are
		// set when the null check below is reached.
		int type = random.nextInt(2);
		int dex = 0;
		if (type == 0) {
			// Type 0 shrinks the flake to 0.3 of its size and type 1 grows it to 1.3. In both, x
			// swings once around its start and y drifts down 100 to 299 relative units.
			xzAnim = ObjectAnimator.ofFloat(animImage,"xScale",1,0.3f);
			yzAnim = ObjectAnimator.ofFloat(animImage,"yScale",1,0.3f);

			int trend = random.nextInt(2);
			if (trend == 0) {
				dex = -getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15));
			} else {
				dex = getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15));
			}
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage,"x", animImage.getX() +dex);
			xAnim.setDuration(duration);
			xAnim.setInterpolator(new CycleInterpolator(1));
			valueAnimators.add(xAnim);
			ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,"y", animImage.getY() + getIValueFromRelative(100+random.nextInt(200)));
			yAnim.setDuration(duration);
			valueAnimators.add(yAnim);
		} else if (type == 1) {
			xzAnim = ObjectAnimator.ofFloat(animImage,"xScale",1,1.3f);
			yzAnim = ObjectAnimator.ofFloat(animImage,"yScale",1,1.3f);
			int trend = random.nextInt(2);
			if (trend == 0) {
				dex = -getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15));
			} else {
				dex = getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15));
			}
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage,"x", animImage.getX() + dex);
			xAnim.setDuration(duration);
			xAnim.setInterpolator(new CycleInterpolator(1));
			valueAnimators.add(xAnim);
			ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,"y", animImage.getY() + getIValueFromRelative(100+random.nextInt(200)));
			yAnim.setDuration(duration);
			valueAnimators.add(yAnim);
		}
		if (xzAnim != null && yzAnim !=null) {
			xzAnim.setDuration(duration);
			yzAnim.setDuration(duration);
			valueAnimators.add(xzAnim);
			valueAnimators.add(yzAnim);
		}

		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	/**
	 * Spawns one small dot that lives for only a quarter of duration, using the 1.5 times minTime
	 * start formula, which needs duration of at least 60. Its width adds 0 to 49 raw pixels to 40
	 * relative units.
	 */
	private void addAnimImage1(int x, int y, long minTime) {
		if (bmp == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bms = new ArrayList<>();

		bms.add(bmp);
		animImage.setImages(bms);
		long startTime = (long) (minTime* 1.5) + random.nextInt((int)(duration /60));
		long endTime = startTime + duration/4;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		int w =random.nextInt(50) + getIValueFromRelative(40);
		animImage.setShowWidth(w);

		int dx = random.nextInt((int) canvasWidth);

		int dy = random.nextInt((int) canvasHeight);
		animImage.setX(dx );
		animImage.setY(dy );

		List<ValueAnimator> valueAnimators = new ArrayList<>();

		// Half the dots swell and fade to alpha 50 within duration/5. The other half drift
		// sideways by up to 49 relative units, fall 100, and hold alpha 150 before dropping to 0.
		if (random.nextInt(2) == 0) {
			// The width animation starts at w plus 0 to 49 relative units, so its first value can
			// already be above the width set just before.
			ObjectAnimator showWidthAnim = ObjectAnimator.ofFloat(animImage,"showWidth", w + getIValueFromRelative(random.nextInt(50)), w + getIValueFromRelative(50+random.nextInt(100))   );
			showWidthAnim.setDuration(duration/5);
			valueAnimators.add(showWidthAnim);
			ObjectAnimator iAnim = ObjectAnimator.ofInt(animImage,"alpha", 100+random.nextInt(50),50);
			iAnim.setDuration(duration/5);
			iAnim.setInterpolator(new DecelerateInterpolator());
			valueAnimators.add(iAnim);
		} else {
			int trend = random.nextInt(2);

			int dex;
			if (trend == 0) {
				dex = -getIValueFromRelative(random.nextInt(50));
			} else {
				dex = getIValueFromRelative(random.nextInt(50));
			}
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage,"x",dx, dx + dex);
			xAnim.setDuration(duration/4);
			valueAnimators.add(xAnim);

			ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,"y", dy, dy + getIValueFromRelative(100));
			yAnim.setDuration(duration/4);
			valueAnimators.add(yAnim);

			ObjectAnimator iAnim = ObjectAnimator.ofInt(animImage,"alpha", 150,150,0);
			iAnim.setDuration(duration/4);
			iAnim.setInterpolator(new DecelerateInterpolator());
			valueAnimators.add(iAnim);
		}
		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	/**
	 * Spawns one dot that starts in the upper half of the canvas and falls to the bottom edge over
	 * a full duration. Its alpha falls from 180 to 0 quickly at first, then more slowly.
	 */
	private void addAnimImage2(int x, int y, long minTime) {
		if (bmp == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bms = new ArrayList<>();

		bms.add(bmp);
		animImage.setImages(bms);
		long startTime = (long) (minTime* 1.5) + random.nextInt((int)(duration /60));
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		int w = random.nextInt((int)(20)) +getIValueFromRelative(30);
		animImage.setShowWidth(w);

		int dx = random.nextInt((int) canvasWidth);

		int dy = random.nextInt((int) canvasHeight)/2 ;
		animImage.setX(dx );
		animImage.setY(dy );

		List<ValueAnimator> valueAnimators = new ArrayList<>();

		ObjectAnimator iAnim = ObjectAnimator.ofInt(animImage,"alpha", 180,0);
		iAnim.setDuration(duration);
		iAnim.setInterpolator(new DecelerateInterpolator());
		valueAnimators.add(iAnim);

		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,"y", dy,canvasHeight);
		yAnim.setDuration(duration);
		valueAnimators.add(yAnim);

		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	/**
	 * Sets the duration with linear timing and no repeats on the given animator.
	 */
	private void setAnim(ObjectAnimator iAnim, long dura) {
		iAnim.setDuration(dura);
		iAnim.setInterpolator(new LinearInterpolator());
		iAnim.setRepeatCount(0);
	}

	// blurred white dot used by the small flake animations
	public void drawCircle(){
		// 70 by 70 ARGB bitmap; the white circle has radius 15, is centred at (40, 40) and has a
		// 3-pixel normal blur.
		bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
		canvas.drawCircle(40, 40, 15, paint);
	}

	@Override
	public void onRelease() {
		// The dot is recycled and nulled in the same step, so addAnimImage1 and addAnimImage2
		// return early afterwards.
		if(delCreateObjectRecord(CDSnowflakeFramePart.class)) {
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		}
	}

	private boolean isFirst = true;
	@Override
	public int hashCode() {
		return -191392241;
	}

	private long lastAddTime;

	@Override
	protected void onTouch(float x, float y, long touchTime) {
		if (isFirst) {
			for (int j = 0; j < 8; j++) {
				addAnimImage(0, 0, touchTime - startTime);
				addAnimImage2(0, 0, touchTime - startTime);
			}

			for (int j = 0; j < 10; j++) {
				addAnimImage1(0, 0, touchTime - startTime);
			}

			isFirst = false;
			lastAddTime = touchTime;
		}
		if (Math.abs(touchTime - lastAddTime) > duration / 100) {
			addAnimImage(0, 0, touchTime - startTime);
			addAnimImage2(0, 0, touchTime - startTime);
			for (int i = 0; i < 3; i++) {
				addAnimImage1(0, 0, touchTime - startTime);
			}

			lastAddTime = touchTime;
		}
	}
}
