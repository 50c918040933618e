/*
 * Leaves a trail of flowers where the user touches: each flower is one of six static bitmaps
 * picked at random and centred on the point. The first touch adds a flower, and after that a touch
 * event adds one whenever at least 100 ms have passed since the last add. The bitmaps are loaded
 * through AssetBitmapLoader when addCreateObjectRecord returns true, and recycled when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class MotherFlowerAnimPart extends AbsTouchAnimPart {
private static String[] paths=new String[]{"touchanim/motherflower/01.webp","touchanim/motherflower/02.webp","touchanim/motherflower/03.webp","touchanim/motherflower/06.webp","touchanim/motherflower/04.png","touchanim/motherflower/05.png"};
	private static Bitmap[] bmps=new Bitmap[paths.length];
	public MotherFlowerAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(MotherFlowerAnimPart.class)) {//没有创建过才创建
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
			}
		}
	}

	@Override
	public int hashCode() {
		return 3506511;
	}

	/**
	 * Each flower lives 1.5 × duration from delayTime, so duration 1000 gives 1500 ms, and endTime
	 * is extended to cover that. The width is the bitmap's own pixel width passed through
	 * getIValueFromRelative.
	 */
	private void addAnimImage(float x, float y, long delayTime,int locationMode) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
			images.add(bmps[random.nextInt(bmps.length)]);
		animImage.setImages(images);
			long aetime =delayTime+duration+duration/2;
		if(endTime<startTime+aetime)
			endTime=startTime+aetime;
		long dtime=aetime-delayTime;

		animImage.setStartTime(delayTime);
		animImage.setEndTime(aetime);
		int w = getIValueFromRelative(images.get(0).getWidth());
		
		int h = Math.round(w/animImage.getWhScale());
			// Mode 0 centres the flower on the point. Any other mode shifts each axis by a coin
			// flip, either by 1 or by minus getIValueFromRelative(130..149). onTouch only ever
			// passes 0.
			if (locationMode==0) {
			animImage.setX(x - w / 2 );
			animImage.setY(y - h / 2 );
		}else {
			int dx;
			if(random.nextBoolean())
				dx=1;
			else
				dx=getIValueFromRelative(random.nextInt(20)+130)*-1;
			int dy;
			if(random.nextBoolean())
				dy=1;
			else
				dy=getIValueFromRelative(random.nextInt(20)+130)*-1;
			animImage.setX(x - w / 2 + dx);
			animImage.setY(y - h / 2 + dy);
		}

		animImage.setShowWidth(w);

		
		

		List<ValueAnimator> anims = new ArrayList<>();
		// alpha2 fades the flower in over 600 ms. alpha then holds 255 across ten keyframe
		// intervals and drops to 0 in the last one, over the remaining dtime-600 ms (900 ms for
		// duration 1000). The decelerate interpolator slows the end, so that final drop takes more
		// than a tenth of the time. duration must be at least 400, or dtime-600 goes negative.
		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255,255,255,255,255,255,0);
		setAnim(alpha,dtime-600);
		ObjectAnimator alpha2 = ObjectAnimator.ofInt(animImage, "alpha", 0,255);
		setAnim(alpha2,600);
		LinearPlayAnimator playAnimator=new LinearPlayAnimator(alpha2,alpha);
		anims.add(playAnimator);
		animImage.setAnimators(anims);

		animImages.add(animImage);

	}

	private void setAnim(ObjectAnimator objectAnimator,long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new DecelerateInterpolator());
		objectAnimator.setRepeatCount(0);
	}

	@Override
	protected void onTouch(float x, float y, long time) {
		if(isFirst){
			addAnimImage(x,y,time - startTime,0);
			isFirst=false;
			lastAddTime=time;
		}
		
		// On the first call time equals lastAddTime, so this check does not add a second flower at
		// once.
		if(Math.abs(time -lastAddTime)>=100){
			addAnimImage(x,y,time - startTime,0);
			lastAddTime=time;
		}
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(MotherFlowerAnimPart.class)){//可以删除的话才删除
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					Log.i("MyData"," mother flower onRelease ");
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i]=null;
			}
			Log.i("MyData"," mother flower onRelease ");
		}
	}
}
