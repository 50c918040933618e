/*
 * Builds a gold snow overlay from short-lived AnimImage sprites that the touch callback adds to
 * the inherited animImages list. Three image pools, held in static arrays that every instance
 * shares, feed three spawners: twinkling stars placed below the top quarter of the canvas, small
 * circles that fall from the upper half, and larger flakes that sway, turn and fall. A spawner
 * skips its sprite when the chosen bitmap is null or recycled, which is the state onRelease leaves
 * the pools in.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDGoldSnowFramePart extends AbsTouchAnimPart {

	private static String paths[] = {
		"frame/cd_goldsnow/01.webp",
			"frame/cd_goldsnow/02.webp",
			"frame/cd_goldsnow/05.webp",
			"frame/cd_goldsnow/06.webp",
	};

	private static String pathStar[] = {
			"frame/cd_goldsnow/03.webp",
			"frame/cd_goldsnow/04.webp",
	};

	private static String pathCircle[] = {
			"frame/cd_goldsnow/07.webp",
	};

	private static Bitmap bmps[] = new Bitmap[paths.length];
	private static Bitmap bmpStar[] = new Bitmap[pathStar.length];
	private static Bitmap bmpCircle[] = new Bitmap[pathCircle.length];

	public CDGoldSnowFramePart(Context context, long startTime) {
		super(context, startTime);

		// The static pools are filled only when addCreateObjectRecord returns true; otherwise this
		// instance draws from whatever bitmaps the arrays already hold.
		if(addCreateObjectRecord(CDGoldSnowFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}

			for (int i = 0; i < pathStar.length; i++) {
				bmpStar[i] = getImageFromAssets(pathStar[i]);
			}

			for (int i = 0; i < bmpCircle.length; i++) {
				bmpCircle[i] = getImageFromAssets(pathCircle[i]);
			}
		}
	}

	/**
	 * Spawns one star that starts 0 to 299 ms after minTime, the touch offset from this part's
	 * start, and lives for one full duration.
	 */
	private void addAnimImage(int x, int y, long minTime) {
		if (bmpStar == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bms = new ArrayList<>();
		int i = random.nextInt(bmpStar.length);
		if (bmpStar[i] == null || bmpStar[i].isRecycled()) {
			return;
		}
		bms.add(bmpStar[i]);
		animImage.setImages(bms);
		long startTime = minTime + random.nextInt(300);
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(200);
		// Width is 40 plus 0 to 79 relative units, each converted through getIValueFromRelative.
		int w = getIValueFromRelative(40) + getIValueFromRelative(random.nextInt(80));
		animImage.setShowWidth(w);
		// Clamped to at least 20, and the bound passed to nextInt below is kept at least 1.
		int fw = (int) canvasWidth < 20 ? 20 : (int) canvasWidth ;
		int h = (int) canvasHeight < 20 ? 20 : (int) canvasHeight ;
		animImage.setX(random.nextInt(Math.max(1, fw - 30)) );
		// With canvasHeight 800, y is 200 plus 0 to 569, so the star sits between 200 and 769.
		animImage.setY(canvasHeight / 4 + random.nextInt(Math.max(1, (int) (h - 30 - canvasHeight / 4))));

		List<ValueAnimator> valueAnimators = new ArrayList<>();
		int dis = random.nextInt(10);
		// twinkle: brightness steps played back and forth
		ObjectAnimator brightness1v = ObjectAnimator.ofInt(animImage, "brightness",  35+dis,90+dis,60+dis,75+dis,69+dis,39+dis,69+dis,75+dis,69+dis,90+dis,60+dis,75+dis,90+dis);
		// Each pass through the 13 steps takes duration/15, for example 666 ms when duration is
		// 10000, and it repeats until the sprite ends.
		brightness1v.setDuration(duration / 15);
		brightness1v.setRepeatCount(ValueAnimator.INFINITE);
		brightness1v.setRepeatMode(ValueAnimator.REVERSE);

		valueAnimators.add(brightness1v);

		// Fades from a random 116 to 175 down to 0 over the sprite's whole life.
		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha",116+random.nextInt(60),0);
		alpha.setDuration(duration);
		valueAnimators.add(alpha);

		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	/**
	 * Spawns one small circle. Its start is 1.5 times minTime plus up to duration/60, so minTime
	 * 2000 with duration 6000 gives 3000 to 3099. nextInt needs duration of at least 60 and a
	 * canvas at least 1 pixel wide and tall.
	 */
	private void addAnimImage1(int x, int y, long minTime) {
		if (bmpCircle == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bms = new ArrayList<>();
		int i = random.nextInt(bmpCircle.length);
		if (bmpCircle[i] == null || bmpCircle[i].isRecycled()) {
			return;
		}

		bms.add(bmpCircle[i]);
		animImage.setImages(bms);
		long startTime = (long) (minTime* 1.5) + random.nextInt((int)(duration /60));
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setShowWidth(getIValueFromRelative(random.nextInt(20)) + getIValueFromRelative(10));
		int dx = random.nextInt((int) canvasWidth);

		// Halving the random value keeps the starting y in the upper half of the canvas.
		int dy = random.nextInt((int) canvasHeight)/2 ;
		animImage.setX(dx );
		animImage.setY(dy );

		List<ValueAnimator> valueAnimators = new ArrayList<>();

		ObjectAnimator iAnim = ObjectAnimator.ofInt(animImage,"alpha",116+random.nextInt(60),0);
		iAnim.setDuration(duration);
		valueAnimators.add(iAnim);

		// Falls at constant speed to the bottom edge while the alpha animator above fades it out.
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,"y", dy,canvasHeight);
		yAnim.setDuration(duration);
		yAnim.setInterpolator(new LinearInterpolator());
		valueAnimators.add(yAnim);

		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	/**
	 * Spawns one larger flake, using the same start-time formula as addAnimImage1.
	 */
	private void addAnimImage2(int x, int y, long minTime) {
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
		long startTime = (long) (minTime* 1.5) + random.nextInt((int)(duration /60));
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		int w = 0;
		// Pool entries 0 and 3 get a base of 90 relative units and the others 39, plus 0 to 59 in
		// both cases.
		if (i == 0||i == 3) {
			w = getIValueFromRelative(random.nextInt(60)) +getIValueFromRelative(90);
		} else {
			w = getIValueFromRelative(random.nextInt(60)) +getIValueFromRelative(39);
		}
		animImage.setShowWidth(w);

		int dx = random.nextInt((int) canvasWidth);

		int dy = random.nextInt((int) canvasHeight)/2 ;
		animImage.setX(dx );
		animImage.setY(dy );

		List<ValueAnimator> valueAnimators = new ArrayList<>();

		ObjectAnimator iAnim = ObjectAnimator.ofInt(animImage,"alpha",118+random.nextInt(60),0);
		// The fade ends after the first quarter of the sprite's life, while the drift, fall and
		// turn run for the full duration.
		iAnim.setDuration(duration/4);
		valueAnimators.add(iAnim);

		int trend = random.nextInt(2);

		int dex;
		if (trend == 0) {
			dex = -getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15));
		} else {
			dex = getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15));
		}
		// With a single value, ObjectAnimator starts from the current x. CycleInterpolator(1)
		// follows one sine period, so the flake swings out to x+dex, back through x to x-dex, and
		// ends at x.
		ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage,"x", animImage.getX() + dex);
		xAnim.setDuration(duration);
		xAnim.setInterpolator(new CycleInterpolator(1));
		valueAnimators.add(xAnim);

		// Stops 200 relative units above the bottom edge, not at the edge itself.
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,"y", dy,canvasHeight- getIValueFromRelative(200));
		yAnim.setDuration(duration);
		yAnim.setInterpolator(new LinearInterpolator());
		valueAnimators.add(yAnim);

		int trend1 = random.nextInt(2);

		int dex1;
		if (trend1 == 0) {
			dex1 = -60-random.nextInt(50);
		} else {
			dex1 = 60+random.nextInt(50);
		}
		// Turns 60 to 109 degrees in a random direction over its life.
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage,"rotate", 0,dex1);
		rotateAnim.setDuration(duration);
		valueAnimators.add(rotateAnim);

		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		// Recycling and then nulling each slot makes later spawner calls hit their null checks and
		// return without adding a sprite.
		if(delCreateObjectRecord(CDGoldSnowFramePart.class)) {
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}

			for (Bitmap bitmap : bmpStar) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmpStar.length; i++) {
				bmpStar[i] = null;
			}

			for (Bitmap bitmap : bmpCircle) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmpCircle.length; i++) {
				bmpCircle[i] = null;
			}
		}
	}

	private boolean isFirst = true;

	private long lastAddTime1;
	/**
	 * Every instance returns the same constant, so all instances hash alike.
	 */
	@Override
	public int hashCode() {
		return -1292737060;
	}

	private long lastAddTime;

	@Override
	protected void onTouch(float x, float y, long touchTime) {
		if (isFirst) {
			addAnimImage(0, 0, touchTime - startTime);
			addAnimImage2(0, 0, touchTime - startTime);
			for (int j = 0; j < 8; j++) {
				addAnimImage1(0, 0, touchTime - startTime);
			}
			isFirst = false;
			lastAddTime = touchTime;
			lastAddTime1 = touchTime;
		}
		if (Math.abs(touchTime - lastAddTime) > duration / 10) {
			addAnimImage(0, 0, touchTime - startTime);
			lastAddTime = touchTime;
		}
		if (Math.abs(touchTime - lastAddTime1) > duration / 100) {
			addAnimImage1(0, 0, touchTime - startTime);
			addAnimImage2(0, 0, touchTime - startTime);
			lastAddTime1 = touchTime;
		}
	}
}
