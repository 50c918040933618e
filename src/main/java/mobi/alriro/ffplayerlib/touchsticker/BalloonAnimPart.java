/*
 * Spawns balloon stickers where the user touches. Each burst adds three AnimImage objects, each
 * with a random balloon bitmap, start offset and lifetime, that shrink, drift upward, fade in and
 * then fade out. The nine bitmaps are static and shared by all instances: the constructor loads
 * them when addCreateObjectRecord returns true, and onRelease recycles and clears them when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BalloonAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {
        "touchanim/balloon/img_01.webp",
        "touchanim/balloon/img_02.webp",
        "touchanim/balloon/img_03.webp",
        "touchanim/balloon/img_04.webp",
        "touchanim/balloon/img_05.webp",
        "touchanim/balloon/img_06.webp",
        "touchanim/balloon/img_07.webp",
        "touchanim/balloon/img_08.webp",
        "touchanim/balloon/img_09.webp",
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	
	
	public BalloonAnimPart(Context context, long endTime) {
		super(context,endTime);
		if(addCreateObjectRecord(BalloonAnimPart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}
	
	private void addAnimImage(float x,float y,long offsetTime) {
		if(bmps == null){
			return;
		}
		AnimImage im = new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();
		images.add(bmps[random.nextInt(bmps.length)]);
		im.setImages(images );
		// The start is jittered by up to a quarter of the duration. The lifetime is the duration,
		// plus a third of it, plus up to one more duration; e.g. duration 3000 gives an offset of
		// 0 to 749 and et minus st between 4000 and 6999.
		long st = offsetTime+random.nextInt((int)duration/4);
		long et = st+duration + random.nextInt((int) duration)+duration/3;
		// The part's end time grows to cover the latest balloon.
		if(this.endTime<this.startTime+et){
			this.endTime = this.startTime+et;
		}
		long dur = et-st;
		
		im.setStartTime(st);
		im.setEndTime(et);
		
		float subW = getFValueFromRelative(100);
		float subH = getFValueFromRelative(300);
		
		// The spawn box reaches getFValueFromRelative(100) to either side of the touch and
		// getFValueFromRelative(300) above it, clamped to the canvas.
		float startX = x - subW;
		float endX = x + subW;
		float startY = y - subH;
		float endY = y;
		if(startX<0){
			startX = 0;
		}
		if(endX>canvasWidth){
			endX = canvasWidth;
		}
		if(startY<0){
			startY = 0;
		}
		if(endY>canvasHeight){
			endY = canvasHeight;
		}
		
		int width = getIValueFromRelative(100) +random.nextInt(getIValueFromRelative(60));
		int scale = Math.round(width/im.getWhScale());
		
		int xx = (int)(endX - startX);
		int yy = (int)(endY - startY);
		
		// A box that clamping collapsed to zero size falls back to 10, so nextInt gets a positive
		// bound.
		if(xx<1){
			xx=10;
		}
		if(yy<1){
			yy=10;
		}
		
		// The balloon is centred on a random point in the box, using its width and the height
		// derived from the bitmap's aspect ratio.
		im.setX(startX+random.nextInt(xx)-width/2);
		im.setY(startY+random.nextInt(yy)-scale/2);
		
		im.setShowWidth(width);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(im, "showWidth",width,width - getIValueFromRelative(20));
		setAnim(animScaleX,dur);
		
		animators.add(animScaleX );
		
		ObjectAnimator floatAnim = ObjectAnimator.ofFloat(im, "y",
				im.getY(),im.getY() - getIValueFromRelative(300));
		setAnim(floatAnim,dur);
		
		animators.add(floatAnim);
		
		ObjectAnimator animScaleA =ObjectAnimator.ofInt(im, "alpha",255,0);
		// The fade-out runs for the lifetime minus 900 ms and the fade-in for 900 ms; both are
		// wrapped in LinearPlayAnimator with the fade-in first.
		setAnim(animScaleA,dur - 900);
		
		ObjectAnimator animAlpha1 =ObjectAnimator.ofInt(im, "alpha",0,255);
		setAnim(animAlpha1,900);
		
		animators.add(new LinearPlayAnimator(animAlpha1, animScaleA));
		im.setAnimators(animators);
		animImages.add(im);
	}
	
	private void setAnim(ObjectAnimator oa,long duration) {
		oa.setDuration(duration);
		oa.setInterpolator(new DecelerateInterpolator());
		oa.setRepeatCount(0);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(BalloonAnimPart.class)){
			for (Bitmap bitmap : bmps) {
				if(bitmap!=null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}
	
	@Override
	protected void onTouch(float startX,float startY,long thisTime) {
		// The first touch adds three balloons at once; after that, three more are added only when
		// more than a quarter of the duration has passed since the last batch.
		if(this.isFirst){
			for (int i = 0; i <3; i++) {
				addAnimImage(startX, startY,thisTime - this.startTime);
			}
			this.isFirst = false;
			
			this.lastAddTime = thisTime;
		}
		
		if(Math.abs(thisTime-lastAddTime)>duration/4){
			for (int i = 0; i <3; i++) {
				addAnimImage(startX, startY,thisTime - this.startTime);
			}
			this.lastAddTime = thisTime;
		}
	}

	@Override
	public int hashCode() {
		return -338856913;
	}
}
