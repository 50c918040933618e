/*
 * Spawns a fountain of randomly picked sprite images along curved paths from each touch, plus one
 * large base image drawn at the latest touch point. The constructor loads the shared static
 * bitmaps through the create-record check and builds a 500 ms fade animator that writes into the
 * paint's alpha. onTouch throttles calls to addAnimImage, which builds an AnimImage with path,
 * alpha, scale and rotation animators and extends the part's endTime. onDraw places the base image
 * and, in the last two seconds, drives the fade by hand; onRelease recycles the shared bitmaps
 * when delCreateObjectRecord allows it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class CDSpewAnimPart extends AbsTouchAnimPart{
	private float touchx,touchy;
	/**
	 * Static, so every instance shares the same asset paths and the bitmaps loaded from them; the
	 * constructor fills them as 1.webp through 14.webp.
	 */
	private static  String[] paths = new String[14];
	/**
	 * Base image drawn by onDraw; when it is null the constructor stops early, and both
	 * addAnimImage and onDraw return without doing anything.
	 */
	private static Bitmap bmptmp;
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private Paint paint = new Paint();
	/**
	 * Never started; onDraw seeks it with setCurrentPlayTime, and its update listener copies each
	 * value into the paint's alpha.
	 */
	ValueAnimator showAlphaa;

	public CDSpewAnimPart(Context context, long duration) {
		super(context, duration);
		// Loaded before the record check, so each new instance reloads it into the shared field
		// even when the sprite array is already filled.
		bmptmp = getImageFromAssets("touchanim/cd_spew/01.webp");
		if(bmptmp == null){
			return;
		}
		for (int i = 0; i < paths.length; i++) {
			paths[i] = "touchanim/cd_spew/"+(i+1)+".webp";
		}
		// Only when addCreateObjectRecord returns true is the shared sprite array filled;
		// otherwise this instance uses whatever the array already holds.
		if(addCreateObjectRecord(CDSpewAnimPart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
		showAlphaa = ValueAnimator.ofInt(255,0);
		showAlphaa.setDuration(500);
		showAlphaa.setInterpolator(new LinearInterpolator());
		showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				paint.setAlpha(value);
			}
		});
	}

	/**
	 * 创建动画元素
	*/
	private void addAnimImage(float x,float y, long startDelay){
		if(bmps == null || bmptmp == null) return;
		final AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		int index = random.nextInt(bmps.length);
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);
		// startDelay and endTime are relative to the part's startTime; the part's absolute endTime
		// only grows, so it covers the last-ending sprite.
		long endTime = startDelay + duration;
		if(this.endTime < this.startTime + endTime)
		this.endTime = this.startTime + endTime;
		animImage.setStartTime(startDelay);
		animImage.setEndTime(endTime);

		int alpha = 255;
		animImage.setAlpha(alpha);

		int showWidth = 0;
		int showHeight = 0;
		// Indices 1 to 3 get a small width of 20 relative units; every other sprite randomly gets
		// the 70-unit width minus 15 units or plus 10 units, and the height follows the image's
		// width-to-height ratio.
		if (index == 1 || index == 2 || index == 3) {
			showWidth = getIValueFromRelative(20f);
			showHeight = Math.round(showWidth/animImage.getWhScale());
		}else {
			if (random.nextInt(2) == 0) {
				showWidth = getIValueFromRelative(70f) - getIValueFromRelative(15f);
			}else {
				showWidth = getIValueFromRelative(70f) + getIValueFromRelative(10f);
			}
			showHeight = Math.round(showWidth/animImage.getWhScale());
		}
		// Initial centred placement; once the path animator runs, it overwrites x and y.
		animImage.setX(x-showWidth/2);
		animImage.setY(y-showHeight/2);
		// Initial tilt of up to 29 degrees either way.
		if (random.nextInt(2) == 0) {
			animImage.setRotate(-random.nextInt(30));
		}else {
			animImage.setRotate(random.nextInt(30));
		}

		animImage.setShowWidth(showWidth);

		List<ValueAnimator> animators = new ArrayList<>();
		final Path path = new Path();
		float endX=0,endY=0,cornerX =0, cornerY=0;

		// Four bands pick how far the curve reaches: the control point goes up and left of the
		// touch, and the end point lies on the diagonal through the touch (endX - x equals y -
		// endY), either up-right or down-left. For example, in band 1 temp1 is plus or minus 400
		// units plus up to 299 more.
		int randType = random.nextInt(4);
		if(randType == 0){
			cornerX = x - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(300));
			cornerY = y - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(300));
			int randdd = random.nextInt(2);
			int temp1 = getIValueFromRelative(300);
			if (randdd == 0) {
				int temp2 =  getIValueFromRelative(random.nextInt(300));
				temp1 = -temp1-temp2;
			}else {
				int temp2 =  getIValueFromRelative(random.nextInt(300));
				temp1 = temp1+temp2;
			}
			endX = x + temp1;
			endY = y - temp1;
		}else if(randType == 1){
			cornerX = x - getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(300));
			cornerY = y - getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(300));
			int temp1 = 0;
			if (random.nextInt(2) != 0) {
				temp1 = getIValueFromRelative(400) + getIValueFromRelative(random.nextInt(300));
			}else {
				temp1 = -getIValueFromRelative(400) - getIValueFromRelative(random.nextInt(300));
			}
			endX = x + temp1;
			endY = y - temp1;
		}else 
		if(randType == 2){
			cornerX = x - getIValueFromRelative(400) - getIValueFromRelative(random.nextInt(400));
			cornerY = y - getIValueFromRelative(400) - getIValueFromRelative(random.nextInt(400));
			int temp1 = 0;
			if (random.nextInt(2) != 0) {
				temp1 = getIValueFromRelative(500) + getIValueFromRelative(random.nextInt(300));
			}else {
				temp1 = -getIValueFromRelative(500) - getIValueFromRelative(random.nextInt(300));
			}
			endX = x + temp1;
			endY = y - temp1;
		}else {
			cornerX = x - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(200));
			cornerY = y - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(200));
			int temp1 = 0;
			if (random.nextInt(2) == 0) {
				temp1 = -getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(200));
			}else {
				temp1 = getIValueFromRelative(200) + getIValueFromRelative(random.nextInt(200));
			}
			endX = x + temp1;
			endY = y - temp1;
		}

		// The curve starts up and left of the touch by amounts taken from the base image size,
		// then bends toward the control point on its way to the end point.
		path.moveTo(x-getIValueFromRelative(bmptmp.getWidth()/1.5f), y-getIValueFromRelative(bmptmp.getHeight()));
		path.quadTo(cornerX, cornerY, endX, endY);
		final PathMeasure pathMeasure = new PathMeasure();
		pathMeasure.setPath(path, false);
		// Animates the distance along the curve from 0 to its full length; each frame, getPosTan
		// turns that distance into the sprite's x and y.
		ValueAnimator animatorPath = ValueAnimator.ofFloat(0,pathMeasure.getLength());
		animatorPath.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				float []points = new float[2];
				pathMeasure.getPosTan(value, points, null);
				animImage.setX(points[0]);
				animImage.setY(points[1]);
			}
		});
		animatorPath.setDuration(this.duration);
		animators.add(animatorPath);

		// Keyframes sit at fractions 0, 0.5 and 1 of half the duration: the sprite is fully opaque
		// for the first quarter of the duration and faded to 0 by its half, while it lives for the
		// full duration.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage,"alpha",255,255,0);
		long alphDuration = (long) (this.duration/2f);
		alphaAnim.setDuration(alphDuration);
		animators.add(alphaAnim);

		// Grows from half size to 1.2 and settles at 0.8, with keyframes evenly spaced over the
		// duration; the y animator matches, so the aspect ratio is kept.
		ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(animImage,"xScale",0.5f, 1f, 1.2f,0.8f);
		xScaleAnim.setDuration(this.duration);
		animators.add(xScaleAnim);
		
		ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(animImage,"yScale",0.5f, 1f, 1.2f,0.8f);
		yScaleAnim.setDuration(this.duration);
		animators.add(yScaleAnim);
		
		// Spin of up to 259 degrees in either direction, starting from 0 rather than from the
		// initial tilt.
		float run = 0;
		if (random.nextInt(2) == 0) {
			run = -random.nextInt(260);
		}else {
			run = random.nextInt(260);
		}
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage,"rotate",0,run);
		rotateAnim.setDuration(this.duration);
		animators.add(rotateAnim);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void setAnim(ValueAnimator objectAnimator, long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
	}

	@Override
	public void onDraw(Canvas canvas, long time) {
		super.onDraw(canvas, time);
		// Drawing stops when either is null, so a missing base image never reaches the drawBitmap
		// call.
		if(bmptmp == null || paint == null)
			return;
		Matrix matrix = new Matrix();
		TouchData showTouchDataTmp = null;
		long t = time - startTime;
		// Scanned in order, stopping at the first entry later than the current time, so the last
		// touch not in the future is kept; this relies on the list being in time order.
		for (TouchData touchData : touchDataList) {
			if (touchData.time - startTime > t) {
				break;
			}
			showTouchDataTmp = touchData;
		}
		if(showTouchDataTmp != null) {
			// The scale factor makes the base image 200 relative units wide; the image is then
			// moved up-left of the touch by its size over 1.2 and scaled by the ratio of the real
			// canvas width to canvasWidth.
			float showh = getIValueFromRelative(200);
			float bl = showh/bmptmp.getWidth();
			float canvasRatio = canvas.getWidth() / canvasWidth;

			matrix.postScale(bl, bl);
			matrix.postTranslate(showTouchDataTmp.x - getIValueFromRelative(bmptmp.getWidth()/1.2f),
					showTouchDataTmp.y - getIValueFromRelative(bmptmp.getHeight()/1.2f));
			matrix.postScale(canvasRatio, canvasRatio);

			// Within the last 2000 ms the fade animator is seeked to 2000 minus the remaining
			// time: 2000 ms left gives play time 0 and alpha 255, and 1500 ms left gives play time
			// 500 and alpha 0.
			if(endTime-time<2000){
				if(showAlphaa != null){
					showAlphaa.setCurrentPlayTime(2000 - (endTime-time));
				}
			}else{
				paint.setAlpha(255);
			}

			canvas.drawBitmap(bmptmp, matrix, paint);
		}
	}

	@Override
	public void onRelease() {
		// Recycling and clearing the shared bitmaps happen only when delCreateObjectRecord returns
		// true; otherwise this instance releases nothing.
		if(delCreateObjectRecord(CDSpewAnimPart.class)){
			for (int i = 0; i < bmps.length; i++) {
				if(bmps[i] != null && !bmps[i].isRecycled())
					bmps[i].recycle();
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
			if(bmptmp != null && !bmptmp.isRecycled())
				bmptmp.recycle();
		}
	}

	@Override
	protected void onTouch(float x, float y, long time) {
		this.touchx = x;
		this.touchy = y;
		// The first touch always spawns a sprite and starts the throttle clock.
		if(isFirst){
			addAnimImage(x,y,time-startTime);
			isFirst = false;
			lastAddTime = time;
		}

		// Later touches spawn only after more than duration/100 ms since the last spawn, e.g.
		// every 30 ms for a 3000 ms duration; Math.abs also lets a jump backward in time trigger a
		// spawn.
		if(Math.abs(time-lastAddTime)>(duration/100)){
			addAnimImage(x,y,time-startTime);

			lastAddTime = time;
		}
	}

	@Override
	public int hashCode() {
		return 1001789844;
	}

}
