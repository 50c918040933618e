/*
 * Spawns a pair of small hearts per touch batch, one from each of two asset bitmaps, that grow
 * from a tenth of their size and drift up and apart. The static bitmap pair is shared across
 * instances. It is loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord returns true. onTouch calls addAnimImage with type 0 and type 1, and type
 * picks both the bitmap and the side the heart leans to. Each image extends the part's endTime and
 * is added to animImages.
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

public class VDHeartHitAnimPart extends AbsTouchAnimPart {
	private static String[] pathHeart = new String[] { "touchanim/vd_heart_hit/02.webp",
			"touchanim/vd_heart_hit/01.webp" };

	private int index = 0;
	/**
	 * Indexed directly by type, so type must be 0 or 1.
	 */
	private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

	public VDHeartHitAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(VDHeartHitAnimPart.class)) {
			for (int i = 0; i < pathHeart.length; i++) {
				bmpHeart[i] = getImageFromAssets(pathHeart[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long startTime, int type) {
		if (bmpHeart == null) {
			return;
		}

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(bmpHeart[type]);
		animImage.setImages(bitmaps);
		
		// startTime is relative to the part's start; the part's endTime below is absolute and only
		// ever extended.
		long endTime = startTime + duration;

		if (this.endTime < this.startTime + endTime) {
			this.endTime = this.startTime + endTime;
		}
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		
		// Width of 20 to 139 units.
		int width = getIValueFromRelative(random.nextInt(120)+20);
		int height = (int) Math.round(width / animImage.getWhScale());
		animImage.setShowWidth(width);
		// Type 0 starts 20 units left of centre, type 1 starts 20 units right, so the pair begins
		// apart.
		int xW = getIValueFromRelative(20);
		if(type == 0)
			xW = -xW;
		animImage.setX(x - width / 2+xW);
		animImage.setY(y  - height / 2);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		animImage.setAlpha(255);

		// Five keyframes under an accelerate interpolator, so the time spent at each keyframe is
		// uneven.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255,
				255, 0);
		alphaAnimator.setInterpolator(new AccelerateInterpolator());
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);
		
		// Rise of 180 to 209 units.
		int yW = getIValueFromRelative(180) + getIValueFromRelative(random.nextInt(30));
		// Type 0 drifts left by 20 to 59 units and type 1 drifts right by 20 to 79, widening the
		// gap as they rise.
		int xMove = type == 0 ? -getIValueFromRelative(20 + random.nextInt(40)) : getIValueFromRelative(20 + random.nextInt(60));
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage, "x", animImage.getX()
				,animImage.getX()+xMove);
		xAnimator.setInterpolator(new LinearInterpolator());
		xAnimator.setDuration(duration);
		animators.add(xAnimator);

		// Animates y, not a scale, despite the variable name.
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY()
				,animImage.getY()-yW);
		scaleYAnimator.setInterpolator(new LinearInterpolator());
		scaleYAnimator.setDuration(duration);
		animators.add(scaleYAnimator);
		
		// Both scales grow from 0.1 to 1, so each heart starts at a tenth of its shown width.
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animImage, "xScale", 0.1f, 1);
		scaleXAnimator.setInterpolator(new LinearInterpolator());
		scaleXAnimator.setDuration(duration);
		animators.add(scaleXAnimator);
		
		ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(animImage, "yScale", 0.1f, 1);
		scaleXAnimator2.setInterpolator(new LinearInterpolator());
		scaleXAnimator2.setDuration(duration);
		animators.add(scaleXAnimator2);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartHitAnimPart.class)) {
			for (Bitmap b : bmpHeart) {
				if (b != null && (!b.isRecycled())) {
					b.recycle();
				}
			}

			for (int i = 0; i < bmpHeart.length; i++) {
				bmpHeart[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long startTime) {
		// The first touch spawns a pair at once; lastAddTime is set so the check below stays false
		// on that same call.
		if(isFirst) {
			for (int i = 0; i < 2; i++) {
				addAnimImage(x, y, startTime - this.startTime,i);
			}
			isFirst = false;
			lastAddTime = startTime;
		}
		
		// Later pairs are added only when more than 300 ms have passed since the last pair.
		if(Math.abs(startTime - lastAddTime) > 300) {
			for (int i = 0; i < 2; i++) {
				addAnimImage(x, y, startTime - this.startTime,i);
			}
			lastAddTime = startTime;
		}
	}

	@Override
	public int hashCode() {
		return -1199963905;
	}
}
