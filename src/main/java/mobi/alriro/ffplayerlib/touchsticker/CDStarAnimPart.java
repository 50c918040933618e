/*
 * Spawns star sprites at the touch point that flicker in brightness and turn while they live. The
 * constructor fills the shared static paths and loads the shared bitmaps only when
 * addCreateObjectRecord returns true. onTouch throttles calls to addAnimImage, which builds each
 * AnimImage, attaches its animators and extends the part's endTime. onRelease recycles the shared
 * bitmaps only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDStarAnimPart extends AbsTouchAnimPart{
	private static  String[] paths = new String[5];
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public CDStarAnimPart(Context context, long duration) {
		super(context, duration);
		for (int i = 0; i < paths.length; i++) {
			// Paths become 01.webp through 05.webp.
			paths[i] = "touchanim/cd_star/0"+(i+1)+".webp";
		}
		if(addCreateObjectRecord(CDStarAnimPart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * 创建动画元素
	 */
	private void addAnimImage(float x,float y,long startDelay){
		if(bmps == null) return;
		final AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		int index = random.nextInt(bmps.length);
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);
		// Each star lives one and a half durations past its start delay, e.g. 3000 ms for a 2000
		// ms duration, and the part's endTime grows to cover it.
		long endTime = startDelay + duration + duration/2;
		if(this.endTime < this.startTime + endTime)
		this.endTime = this.startTime + endTime;
		animImage.setStartTime(startDelay);
		animImage.setEndTime(endTime);

		int alpha = 250;
		animImage.setAlpha(alpha);

		// Width is 95 relative units plus a random 0 to 38 units more; the star is centred on the
		// touch.
		int showWidth = getIValueFromRelative(95)+ getIValueFromRelative(random.nextInt(39));
		int showHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(x-showWidth/2);
		animImage.setY(y-showHeight/2);

		animImage.setShowWidth(showWidth);

		List<ValueAnimator> animators = new ArrayList<>();

		// Brightness keyframes are spaced evenly over half the duration and played forward and
		// back without end, so the star flickers for its whole life.
		int []colors = {56,39,45,53,40,50,41,49,39,56,39};
		ObjectAnimator colorAnim = ObjectAnimator.ofInt(animImage,"brightness",colors);
		colorAnim.setDuration(this.duration/2);
		colorAnim.setRepeatCount(ObjectAnimator.INFINITE);
		colorAnim.setRepeatMode(ObjectAnimator.REVERSE);
		animators.add(colorAnim);

		// Turns 60 to 109 degrees in a random direction over one duration.
		float run = 60;
		if (random.nextInt(2) == 0) {
			run = -60 - random.nextInt(50);
		}else {
			run = 60 + random.nextInt(50);
		}
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage,"rotate",0,run);
		rotateAnim.setDuration(this.duration);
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
		if(delCreateObjectRecord(CDStarAnimPart.class)){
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
		if(isFirst){
			addAnimImage(x,y,time-startTime);
			isFirst = false;
			lastAddTime = time;
		}

		// After the first touch, a new star appears only when more than duration/10 ms have
		// passed, e.g. every 200 ms for a 2000 ms duration.
		if(Math.abs(time-lastAddTime)>(duration/10)){
			addAnimImage(x,y,time-startTime);

			lastAddTime = time;
		}
	}

	@Override
	public int hashCode() {
		return -657656553;
	}

}
