/*
 * Scatters short bursts of coloured mouths around a touch point. Each burst holds four images,
 * each picked at random from six static bitmaps and placed inside a box around the point clipped
 * to the canvas; each then shrinks, drifts away and fades. A burst comes on the first touch and
 * again whenever more than duration/4 ms have passed since the last one. The start times and
 * lifetimes follow the same formula as the plain mouth sticker.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MouthColorAnimPart extends AbsTouchAnimPart {
	private static String[] paths=new String[6];
	private static Bitmap[] bmps=new Bitmap[paths.length];
	public MouthColorAnimPart(Context context, long duration) {
		super(context, duration);
		// The constructor fills paths with files 201 to 206 each time, but the bitmaps load only
		// when the record call returns true.
		for (int i = 0; i < paths.length; i++) {
			paths[i] = "touchanim/mouth_color/20"+(i+1)+".webp";
		}
		if(addCreateObjectRecord(MouthColorAnimPart.class)) {//没有创建过才创建
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	@Override
	public int hashCode() {
		return 71537856;
	}
	private void addAnimImage(float x, float y, long delayTime) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		images.add(bmps[random.nextInt(bmps.length)]);
		animImage.setImages(images);
		long stime =delayTime+random.nextInt((int)duration/4);
		// Both nextInt calls need positive bounds, so duration must be at least 4. The lifetime is
		// 1.5 to 2.5 × duration, counted from the randomly delayed stime.
		long aetime =stime+  duration+random.nextInt((int)duration)+duration/2;
		if(endTime<startTime+aetime)
		endTime=startTime+aetime;
		long dtime=aetime-stime;
		animImage.setStartTime(stime);
		animImage.setEndTime(aetime);
		animImage.setAlpha(255);
		int w=getIValueFromRelative(180);
		int h=Math.round((float)w/animImage.getWhScale());
		// The spawn box extends getFValueFromRelative(60) on each side and is clipped to
		// 0..canvasWidth and 0..canvasHeight. If that value is 60 and x is 10, s becomes 0 and e
		// becomes 70, so wx2 is 70.
		float s=x-getFValueFromRelative(60);
		float e=x+getFValueFromRelative(60);
		float top=y-getFValueFromRelative(60);
		float under=y+getFValueFromRelative(60);
		//把坐标限定到画布内
		if(s<0){
			s=0;
		}
		if(e>canvasWidth){
			e=canvasWidth;
		}
		
		if (top<0) {
			top=0;
		}
		if(under>canvasHeight){
			under=canvasHeight;
		}
		// A touch lying beyond an edge by more than the half-size leaves an empty or inverted box;
		// the fallback of 10 keeps the nextInt bound positive.
		int wx2=(int) (e-s);
		if(wx2<1){
			wx2=10;
		}
		
		int hx2=(int) (under-top);
		if(hx2<1){
			hx2=10;
		}
		// Takes a random point in the box and subtracts half the image size, so the image's centre
		// lands on that point.
		animImage.setX(s+random.nextInt(wx2)-w/2);
		animImage.setY(top+random.nextInt(hx2)-h/2);

		animImage.setShowWidth(w);

		List<ValueAnimator> anims = new ArrayList<>();

		// The shown width shrinks from w to getIValueFromRelative(80) over the whole lifetime,
		// linearly.
		ObjectAnimator animatorx = ObjectAnimator.ofFloat(animImage, "showWidth", w,getIValueFromRelative(80));
		setAnim(animatorx,dtime);
		anims.add(animatorx);

		// The drift angle, in degrees, is drawn below getIValueFromRelative(180). The speed is
		// getIValueFromRelative(120) plus a random part below getIValueFromRelative(60), and a
		// sign flip on each axis picks the quadrant.
		int r=random.nextInt(getIValueFromRelative(180));
		int v=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(60));
		double xv=v*Math.cos(Math.toRadians(r));
		double yv=v*Math.sin(Math.toRadians(r));
		if(random.nextInt(2)==0){
			xv=xv*-1;
		}
		if(random.nextInt(2)==0){
			yv=yv*-1;
		}
		ObjectAnimator animatorx2 = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),animImage.getX()+(int)Math.round(xv));
		setAnim(animatorx2,dtime);
		anims.add(animatorx2);

		ObjectAnimator animatory = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY()+(int)Math.round(yv));
		setAnim(animatory,dtime);
		anims.add(animatory);

		// The keyframes are evenly spaced under a linear interpolator, so the opacity sinks only
		// slightly through the first three quarters and drops from 220 to 10 in the last quarter.
		ObjectAnimator alpha2 = ObjectAnimator.ofInt(animImage, "alpha", 255,240,230,220,10);
		setAnim(alpha2,dtime);
		anims.add(alpha2);

		

		animImage.setAnimators(anims);

		animImages.add(animImage);

	}

	private void setAnim(ObjectAnimator objectAnimator,long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
	}

	@Override
	protected void onTouch(float x, float y, long time) {
		// On the first touch lastAddTime is set to time, so the interval check below sees a zero
		// gap and adds no second burst on the same call.
		if(isFirst) {
			for (int i = 0; i < 4; i++) {
				addAnimImage(x, y, time - startTime);
			}
			isFirst=false;
			lastAddTime=time;
		}
		if(Math.abs(time -lastAddTime)>duration/4){
			for (int i = 0; i < 4; i++) {
				addAnimImage(x,y,time - startTime);
			}
			lastAddTime=time;
		}
	}
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(MouthColorAnimPart.class)){//可以删除的话才删除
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
