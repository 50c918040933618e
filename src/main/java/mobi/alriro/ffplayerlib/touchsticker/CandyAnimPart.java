/*
 * Rains candy images down from a band just below each touch. Each throttled touch spawns ten
 * sprites spread across the full canvas width, which fall past the bottom edge, drift left, fade
 * in and spin. The constructor loads the four shared static bitmaps only when
 * addCreateObjectRecord returns true. addAnimImage builds each AnimImage with its animators and
 * extends the part's endTime; onRelease recycles the shared bitmaps only when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class CandyAnimPart extends AbsTouchAnimPart{
	private static  String[] paths = {
			"touchanim/candy/01.png",
			"touchanim/candy/02.png",
			"touchanim/candy/03.png",
			"touchanim/candy/04.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public CandyAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(CandyAnimPart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
			}
		}
	}

	/**
	 * 创建动画元素
	*/
	private void addAnimImage(float x,float y, long startDelay){
		if(bmps == null) return;
		final AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		int index = random.nextInt(bmps.length);
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);
		// A random extra delay of 0 to duration/4 - 1 ms staggers the ten sprites of a burst;
		// random.nextInt throws when duration/4 is 0, so the duration must be at least 4 ms.
		startDelay = startDelay + random.nextInt((int) (this.duration/4));
		long endTime = startDelay + duration;
		// For indices other than 0, nextInt(100) - 200 lies between -200 and -101, so subtracting
		// it lengthens the life by 101 to 200 ms.
		if(index != 0){
			endTime -= random.nextInt(100)-200;
		}
		if(this.endTime < this.startTime + endTime)
		this.endTime = this.startTime + endTime;
		// This life span is the duration of the fall and drift animators and sets the spin period.
		long lifeTime = endTime-startDelay;
		animImage.setStartTime(startDelay);
		animImage.setEndTime(endTime);
		// The touch x is discarded: the spawn area spans from 0 to canvasWidth across, and from
		// the touch y to 200 relative units below it, clamped to the canvas.
		x = 0;
		float w = this.canvasWidth;
		float h = y+ getFValueFromRelative(200);
		if(w>canvasWidth){
			w = canvasWidth;
		}

		if(y<0){
			y=0;
		}

		if(h>canvasHeight){
			h = canvasHeight;
		}

		int showWidth = 0;
		// Each image index has its own base width plus a random 0 to temp - 1 extra, with temp
		// taken from 20 relative units; nextInt throws if temp is 0.
		if (index == 0) {
			int temp = getIValueFromRelative(20);
			showWidth = getIValueFromRelative(120) + random.nextInt(temp);
		}else if (index == 1) {
			int temp = getIValueFromRelative(20);
			showWidth = getIValueFromRelative(150) + random.nextInt(temp);
		}else if (index == 2) {
			int temp = getIValueFromRelative(20);
			showWidth = getIValueFromRelative(90) + random.nextInt(temp);
		}else if (index == 3) {
			int temp = getIValueFromRelative(20);
			showWidth = getIValueFromRelative(110) + random.nextInt(temp);
		}
		int showHeight = Math.round(showWidth/animImage.getWhScale());

		// An empty or inverted area falls back to 10, so random.nextInt always gets a positive
		// bound.
		int width = (int) (w-x);
		if(width<1){
			width = 10;
		}
		int height = (int) (h-y);
		if(height<1){
			height = 10;
		}
		
		animImage.setX(x+random.nextInt(width)-showWidth/2);
		animImage.setY(y+random.nextInt(height)-showHeight/2);

		animImage.setShowWidth(showWidth);

		List<ValueAnimator> animators = new ArrayList<>();

		ObjectAnimator translateYAnim = null;
		// Falls by the canvas height plus a random extra, so even a sprite spawned at the top
		// leaves past the bottom edge.
		translateYAnim = ObjectAnimator.ofFloat(animImage,"y",
				animImage.getY(),
				animImage.getY()+canvasHeight + random.nextInt(getIValueFromRelative(300)));
		setAnim(translateYAnim, lifeTime);
		animators.add(translateYAnim);

		ObjectAnimator translateXAnim = null;
		// Drifts left by up to 200 relative units.
		translateXAnim = ObjectAnimator.ofFloat(animImage,"x",
				animImage.getX(),
				animImage.getX() - getIValueFromRelative(200) + random.nextInt(getIValueFromRelative(200)));
		setAnim(translateXAnim, lifeTime);
		animators.add(translateXAnim);

		// Fades in over the first 200 ms.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage,"alpha",0,255);
		setAnim(alphaAnim,200);
		animators.add(alphaAnim);

		ObjectAnimator rotateAnim = null;
		// One full turn, clockwise or counter-clockwise at random, repeating for the sprite's life
		// with a period of half the life plus 0 to 199 ms.
		if (random.nextInt(2) == 0) {
			rotateAnim = ObjectAnimator.ofFloat(animImage,"rotate",0,360);
		}else {
			rotateAnim = ObjectAnimator.ofFloat(animImage,"rotate",360,0);
		}
		rotateAnim.setDuration(lifeTime/2+random.nextInt(Math.round(200)));
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
		animators.add(rotateAnim);
		
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator objectAnimator, long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(CandyAnimPart.class)){
			for (int i = 0; i < bmps.length; i++) {
				if(bmps[i] != null && !bmps[i].isRecycled())
					bmps[i].recycle();
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long time) {
		// A burst of ten sprites at the same touch happens only when more than duration/4 ms have
		// passed since lastAddTime; there is no first-touch case here, so the first burst also
		// waits on lastAddTime.
		if(Math.abs(time-lastAddTime)>(duration/4)){
			for (int i = 0; i < 10; i++) {
				addAnimImage(x,y,time-startTime);
			}
			lastAddTime = time;
		}
	}

	@Override
	public int hashCode() {
		return -1504419575;
	}

}
