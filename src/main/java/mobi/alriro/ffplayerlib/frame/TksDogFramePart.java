/*
 * Builds a dog frame animation in timed rows. Each touch measures the time elapsed since
 * startTime, and when that time enters a new slot of layerTime, eight dog images are created for
 * that row. All instances share one static bitmap array, which is loaded in the constructor and
 * recycled in onRelease only when the base class record calls return true. Each dog rises into
 * place, fades in, then bobs up and down with no end, and each new image goes ahead of older ones
 * in animImages.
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

public class TksDogFramePart extends AbsTouchAnimPart {
	private static String[] paths={"frame/tks_dog/01.webp",};
	/**
	 * Static, so every instance reads the same decoded bitmap; a null or recycled entry makes
	 * addAnimImage add nothing.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public TksDogFramePart(Context context,long startTime) {
		super(context,startTime);
		if(addCreateObjectRecord(TksDogFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}


	/**
	 * Cumulative time boundaries in milliseconds: slot i covers elapsed times up to layerTime[i].
	 * The array length of 6 also splits the 1080 reference height into rows of 180.
	 */
	private int[] layerTime = new int[]{600,1100,1500,1900,2300,2500};
	/**
	 * -1 means no row has been added yet, so the first touch that falls inside the table always
	 * adds one.
	 */
	private int layerIndex = -1;

	/**
	 * x and y are not read; index 0 to 7 picks the column, and layerIndex must already point at a
	 * valid row.
	 */
	private void addAnimImage(int x, int y,long time,int index) {
		if (bmps == null){
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		if(bmps[0] != null && !bmps[0].isRecycled()){
			images.add(bmps[0]);
			animImage.setImages(images);
			animImage.setStartTime(time + random.nextInt(200));
			animImage.setEndTime(Long.MAX_VALUE);

			int dogWidth = getIValueFromRelative(230);

			// Columns step 1080/7 in from the right edge, e.g. index 2 gives 1080 - 308.6, minus
			// half the dog width.
			float x0 = 1080f - index *1080f/7f - dogWidth/2;
			float moveY = random.nextInt(20) + 20;
			// The row baseline climbs 180 per layer, e.g. layerIndex 2 gives 1080 - 360 = 720.
			float y0 = 1080f - (1080f/ layerTime.length) * layerIndex;

			animImage.setShowWidth(dogWidth);
			animImage.setX(getFValueFromRelative(x0));
			float cur_y = getFValueFromRelative(y0-dogWidth);
			moveY = getFValueFromRelative(moveY) + cur_y;
			animImage.setY(cur_y - dogWidth);

			List<ValueAnimator> animators = new ArrayList<>();

			// The rise lasts this slot's own span, e.g. layer 2 gets 1500 - 1100 = 400 ms, while
			// layer 0 uses the full 600 ms.
			long time2 = layerTime[layerIndex];
			if(layerIndex>0){
				time2 -= layerTime[layerIndex -1];
			}

			ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y",dogWidth + cur_y, cur_y);
			animator.setDuration(time2);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setRepeatCount(0);

			// Starts only once the rise ends, then swings down by the moveY offset and back every
			// 400 ms, reversing with no end.
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(animImage, "y", cur_y, moveY, cur_y);
			animator2.setStartDelay(time2);
			animator2.setDuration(400);
			animator2.setInterpolator(new LinearInterpolator());
			animator2.setRepeatCount(-1);
			animator2.setRepeatMode(ObjectAnimator.REVERSE);

			animators.add(animator);
			animators.add(animator2);

			ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0,255);
			setAnim(animatorAlpha, 400);
			animators.add(animatorAlpha);
			animImage.setAlpha(0);

			animImage.setAnimators(animators);
			// Rebuilds the list so the new image sits at index 0, ahead of all earlier images.
			List<AnimImage> temp = new ArrayList<>(animImages);
			animImages.clear();
			animImages.add(animImage);
			animImages.addAll(temp);
		}

	}

	private void setAnim(ObjectAnimator animator,long time){
		animator.setDuration( time);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}


	/**
	 * Scales a length on the 1080 reference to the canvas, e.g. 540 on a 720-high canvas gives
	 * 360.
	 */
	public float getFHeightFromRelative(float relativeHeight) {
		return canvasHeight * (relativeHeight / 1080f);
	}

	public float getFWidthFromRelative(float relativeWidth) {
		return canvasWidth * (relativeWidth / 1080f);
	}

	public float getIHeightFromRelative(float relativeHeight){
		return canvasHeight * (relativeHeight / 1080f);
	}

	/**
	 * Same scaling as the width helper, rounded to the nearest int.
	 */
	public int getIWidthFromRelative( float relativeWidth) {
		float value = canvasWidth * (relativeWidth / 1080f);
		return Math.round(value);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(TksDogFramePart.class)){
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
		// Finds the first boundary not below the elapsed time: 1000 ms passes 600 and stops at
		// 1100, giving slot 1. Past 2500 no slot matches, so nothing is added.
		long startTime = time - this.startTime;
		boolean mustAdd = false;
		for (int i = 0; i < layerTime.length; i++) {
			if(startTime > layerTime[i]){
				continue;
			}else{
				if(layerIndex != i){
					layerIndex = i;
					mustAdd = true;
				}
				break;
			}
		}
		if(mustAdd){
			for (int i = 0; i <8 ; i++) {
				addAnimImage(0, 0,  time - this.startTime,i);
			}
		}
	}

	@Override
	public int hashCode() {
		// A constant, so every instance has the same hash.
		return -2073943040; //I define the code.
	}
}
