/*
 * Spawns heart images along a touch path for a touch sticker. Two kinds of heart are laid down:
 * small ones, each picked at random from five bitmaps and scattered around the point, and large
 * ones that alternate between two bitmaps, sit centred on the point and grow in. The bitmaps live
 * in static arrays shared by every instance. The constructor loads them only when
 * addCreateObjectRecord returns true, and onRelease frees them only when delCreateObjectRecord
 * returns true. Each added AnimImage gets times relative to startTime and pushes endTime out until
 * its last heart fades.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MOMHeartAnimPart extends AbsTouchAnimPart {
	/**
	 * Every constructor call rewrites these static paths, so they always hold the same asset
	 * names; paths2 names files 04 to 08.
	 */
	private static String[] paths=new String[2];
	private static Bitmap[] bmps=new Bitmap[paths.length];
	
	private static String[] paths2=new String[5];
	private static Bitmap[] bmps2=new Bitmap[paths2.length];
	/**
	 * Toggles between 0 and 1 so that successive large hearts alternate between bmps[0] and
	 * bmps[1].
	 */
	int index;
	int index2;

	public MOMHeartAnimPart(Context context, long duration) {
		super(context, duration);
		for (int i = 0; i < paths.length; i++) {
			paths[i] = "touchanim/mom_heart/0"+(i+1)+".webp";
		}
		for (int i = 0; i < paths2.length; i++) {
			paths2[i] = "touchanim/mom_heart/0"+(i+4)+".webp";
		}
		if(addCreateObjectRecord(MOMHeartAnimPart.class)) {//没有创建过才创建
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
			for (int i = 0; i < bmps2.length; i++) {
				bmps2[i] = getImageFromAssets(paths2[i]);
			}
		}
	}

	@Override
	public int hashCode() {
		return 8162564;
	}
	
		/**
		 * delayTime is the offset from startTime. The width is getIValueFromRelative(30) plus
		 * getIValueFromRelative of 0 to 9, and dx and dy each equal getIValueFromRelative(0..199)
		 * minus getIValueFromRelative(100), so the heart lands around the touch point.
		 */
		private void addAnimImage1(float x, float y, long delayTime) {
			if (bmps2 == null) {
				return;
			}
			AnimImage animImage = new AnimImage(context);
			List<Bitmap> images = new ArrayList<>();
			images.add(bmps2[random.nextInt(5)]);
			animImage.setImages(images);

			long aetime =delayTime+duration;
			// endTime is absolute, so the relative end is added to startTime; endTime only ever
			// grows, which keeps the latest end among overlapping hearts.
			if(endTime<startTime+aetime)
			endTime=startTime+aetime;

			animImage.setStartTime(delayTime);
			animImage.setEndTime(aetime);
			animImage.setAlpha(255);
			int halfw;
			int halfh;
			halfw=getIValueFromRelative(30)+getIValueFromRelative(random.nextInt(10));
			halfh=Math.round((float)halfw/animImage.getWhScale());
			int dx = getIValueFromRelative(random.nextInt(200))-getIValueFromRelative(100);
			int dy = getIValueFromRelative(random.nextInt(200))-getIValueFromRelative(100);

			animImage.setX(x+dx - halfw / 2);
			animImage.setY(y+dy - halfh / 2);

			animImage.setShowWidth(halfw);

			List<ValueAnimator> anims = new ArrayList<>();

			// The three alpha steps add up to duration: with duration 2000 the heart fades in for
			// 300 ms, holds for 1400 and fades out for 300. A duration below 600 gives alpha1 a
			// negative length, and setDuration rejects that with IllegalArgumentException.
			ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
			alpha.setInterpolator(new LinearInterpolator());
			alpha.setDuration(300);
			ObjectAnimator alpha1 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
			alpha1.setInterpolator(new LinearInterpolator());
			alpha1.setDuration(duration - 300 * 2);
			ObjectAnimator alpha2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
			alpha2.setInterpolator(new LinearInterpolator());
			alpha2.setDuration(300);

			LinearPlayAnimator rps = new LinearPlayAnimator(alpha,alpha1,alpha2);

			anims.add(rps);


			animImage.setAnimators(anims);

			animImages.add(animImage);

		}

	private void addAnimImage(float x, float y, long delayTime) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		if(index==0){
			images.add(bmps[0]);
			index=1;
		}else if(index==1){
			images.add(bmps[1]);
			index=0;
		}
		animImage.setImages(images);

		long aetime =delayTime+duration;
		if(endTime<startTime+aetime)
		endTime=startTime+aetime;

		animImage.setStartTime(delayTime);
		animImage.setEndTime(aetime);
		animImage.setAlpha(255);
		int halfw;
		int halfh;
		// The argument runs from 90 to 119 before getIValueFromRelative converts it, so large
		// hearts are about three times as wide as small ones.
		halfw=getIValueFromRelative(random.nextInt(30)+90);
		halfh=Math.round((float)halfw/animImage.getWhScale());

		animImage.setX(x - halfw / 2);
		animImage.setY(y - halfh / 2);

		animImage.setShowWidth(halfw);

		List<ValueAnimator> anims = new ArrayList<>();

		// The heart grows from 30% to full size over the first quarter of duration, speeding up as
		// it goes, while the same fade sequence as the small hearts runs alongside.
		ObjectAnimator scalex = ObjectAnimator.ofFloat(animImage, "xScale", 0.3f,1f);
		scalex.setInterpolator(new AccelerateInterpolator());
		scalex.setDuration(duration/4);
		anims.add(scalex);

		ObjectAnimator scaley = ObjectAnimator.ofFloat(animImage, "yScale", 0.3f,1f);
		scaley.setInterpolator(new AccelerateInterpolator());
		scaley.setDuration(duration/4);
		anims.add(scaley);

		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setDuration(300);
		ObjectAnimator alpha1 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
		alpha1.setInterpolator(new LinearInterpolator());
		alpha1.setDuration(duration - 300 * 2);
		ObjectAnimator alpha2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
		alpha2.setInterpolator(new LinearInterpolator());
		alpha2.setDuration(300);

		LinearPlayAnimator rps = new LinearPlayAnimator(alpha,alpha1,alpha2);

		anims.add(rps);


		animImage.setAnimators(anims);

		animImages.add(animImage);

	}
	@Override
	protected void onTouch(float x, float y, long time) {
		// The first touch adds two small hearts and one large heart at once. Setting both timers
		// to time makes the checks below see a zero gap, so nothing more is added on this same
		// call.
		if(isFirst){
			for (int i = 0; i < 2; i++) {
				addAnimImage1(x,y,time - startTime);
			}
			addAnimImage(x,y,time - startTime);
			isFirst=false;
			lastAddTime2=lastAddTime=time;
		}
		
		// After that, each kind is added on its own timer whenever more than duration/8 ms have
		// passed since its last add, for example every call more than 250 ms apart when duration
		// is 2000. Math.abs means a time earlier than the last add also counts.
		if(Math.abs(time -lastAddTime2)>duration/8){
			addAnimImage1(x,y,time - startTime);
			lastAddTime2=time;
		}
		
		if(Math.abs(time -lastAddTime)>duration/8){
			addAnimImage(x,y,time - startTime);
			lastAddTime=time;
		}
	}
	@Override
	public void onRelease() {
		// The null check skips slots that were never loaded, and clearing the slots leaves the
		// shared array ready to be reloaded by the next constructor whose record call returns
		// true.
		if(delCreateObjectRecord(MOMHeartAnimPart.class)){//可以删除的话才删除
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i]=null;
			}
		}
	}

}
