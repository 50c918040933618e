/*
 * Sprays copies of one static mouth bitmap out from the touch point. Each burst adds six images,
 * each with a random start delay, lifetime, tilt and drift direction, and each drifts outward
 * while fading from 220 to 0. A burst comes on the first touch and again whenever more than
 * duration/4 ms have passed since the last one. The shared bitmap is loaded and recycled under the
 * inherited record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MouthAnimPart extends AbsTouchAnimPart {
	private static Bitmap bitmap;
	public MouthAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(MouthAnimPart.class)) {//没有创建过才创建
			bitmap=getImageFromAssets("touchanim/mouth/mouth.webp");
		}
	}

	@Override
	public int hashCode() {
		return 104086727;
	}
	
	private void addAnimImage(float x, float y, long delayTime) {
		if (bitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		images.add(bitmap);
		animImage.setImages(images);
		// The cast applies before the division. nextInt needs a positive bound, so duration must
		// be at least 4. The start is delayed by up to duration/4 and the lifetime falls between
		// 1.5 and 2.5 × duration: with duration 1000, an image starts 0 to 249 ms after delayTime
		// and lives 1500 to 2499 ms.
		long stime =delayTime+random.nextInt((int)duration/4);
		long aetime =stime + duration+random.nextInt((int)duration)+duration/2;
		if(endTime<startTime+aetime)
		endTime=startTime+aetime;
		long dtime=aetime-stime;
		animImage.setStartTime(stime);
		animImage.setEndTime(aetime);
		// Tilts the image by an angle from -14 to 15 degrees.
		animImage.setRotate(15-random.nextInt(30));
		animImage.setAlpha(255);

		
		
		int halfw=getIValueFromRelative(100);
		
		int halfh=Math.round((float)halfw/animImage.getWhScale());

		animImage.setX(x - halfw / 2);
		animImage.setY(y - halfh / 2);

		animImage.setShowWidth(halfw);

		List<ValueAnimator> anims = new ArrayList<>();
		
		// The angle lies between 0 and 89 degrees and the speed is getIValueFromRelative(120) plus
		// a random part below getIValueFromRelative(100). Independent sign flips on each axis then
		// spread the directions over all four quadrants.
		int r=random.nextInt(90);
		int v=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
		double xv=v*Math.cos(Math.toRadians(r));
		double yv=v*Math.sin(Math.toRadians(r));
		if(random.nextInt(2)==0){
			xv=xv*-1;
		}
		if(random.nextInt(2)==0){
			yv=yv*-1;
		}
		
		// The start values come from getX and getY after setX and setY, so the full offset is
		// reached, slowing down, exactly at the end of dtime.
		ObjectAnimator animatorx = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),animImage.getX()+(int)Math.round(xv));
		setAnim(animatorx,dtime);
		anims.add(animatorx);
		
		ObjectAnimator animatory = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY()+(int)Math.round(yv));
		setAnim(animatory,dtime);
		anims.add(animatory);
		
		ObjectAnimator alpha2 = ObjectAnimator.ofInt(animImage, "alpha", 220,0);
		setAnim(alpha2,dtime);
		anims.add(alpha2);
		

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
		if(isFirst) {
			for (int i = 0; i < 6; i++) {
				addAnimImage(x, y, time - startTime);
			}
			isFirst=false;
			lastAddTime=time;
		}
		if(Math.abs(time -lastAddTime)>duration/4){
			for (int i = 0; i < 6; i++) {
				addAnimImage(x,y,time - startTime);
			}
			lastAddTime=time;
		}
	}
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(MouthAnimPart.class)){//可以删除的话才删除
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap=null;
		}
	}


}
