/*
 * Spawns falling deer images as a frame decoration: while touch events arrive, onTouch adds an
 * AnimImage at most once per twelfth of the duration. Each image gets a random bitmap from a
 * static set that all instances share. Its horizontal slot rotates through the canvas quarters,
 * and linear animators drop it from above the top edge to below the bottom while it shrinks. The
 * constructor loads the shared bitmaps and onRelease recycles them, each only when the inherited
 * create/delete record call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 鹿花边
 */
public class DeerFramePart extends AbsTouchAnimPart{
        private static String[] paths = {
        "frame/deer/deer_01.webp",
        "frame/deer/deer_02.webp",
		"frame/deer/deer_03.webp",
		"frame/deer/deer_04.webp"
    };
    /**
     * Static, so every instance draws from the same bitmaps; slots stay null until a constructor
     * call loads them.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private long lastAddTime;

    private boolean isFirst;
    
    public DeerFramePart(Context context, long duration) {
        super(context, duration);
        isFirst = true;
        // Loading is gated on addCreateObjectRecord so the shared static array is filled only when
        // that call reports true, not by every instance.
        if(addCreateObjectRecord(DeerFramePart.class)){
	        for (int i = 0; i < paths.length; i++) {
	            bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(),paths[i]);
	        }
        }
    }

	/**
	 * Slot selector cycled 0→1→2→3→0 by addAnimImage so consecutive deer land in different
	 * quarters: first, third, second, fourth.
	 */
	private int flag = 0;
    private void addAnimImage(float touchX, float touchY, long time) {

        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Picks one of the four bitmaps uniformly; a null slot (after release) would be added as
        // is.
        int random = this.random.nextInt(bmps.length);
        bitmaps.add(bmps[random]);

        animImage.setImages(bitmaps);

        // Start jitter of 0–199 ms so deer spawned in one batch do not move in lockstep; dur still
        // equals duration because endTime is start + duration.
        long start = time + this.random.nextInt(200);
        long endTime = start + duration;
        long dur = endTime - start;
        animImage.setStartTime(start);
        animImage.setEndTime(endTime);

        
        int canvasWidth = (int) this.canvasWidth;
        // Clamping to 20 keeps canvasWidth / 4 at least 5, so the nextInt calls below never get a
        // zero bound.
        if(canvasWidth < 20){
        	canvasWidth = 20;
        }
        int showWidth = getIValueFromRelative(20f);
        // Final width is the relative 100 plus a random extra below the relative 20; e.g. if those
        // map to 100 and 20 pixels, showWidth falls in 100..119.
        showWidth = getIValueFromRelative(100f) + this.random.nextInt(showWidth);
        if (flag == 0) {
            // Subtracting half of showWidth centres the image on the random x, so in the first
            // quarter it may start partly off the left edge.
            animImage.setX(this.random.nextInt(canvasWidth / 4) - showWidth / 2 );
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(canvasWidth / 2+ this.random.nextInt(canvasWidth / 4) - showWidth / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(canvasWidth / 4 + this.random.nextInt(canvasWidth / 4) - showWidth / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(canvasWidth * 3 / 4 + this.random.nextInt(canvasWidth / 4) - showWidth / 2);
            flag = 0;
        }

        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // Shrinks the image by the relative 20 over its whole life.
        ObjectAnimator showWidthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth - getIValueFromRelative(20f));
        setAnim(showWidthAnim, dur);
        animators.add(showWidthAnim);

        // Moves from the relative 150 above the top to the relative 300 below the bottom, so the
        // image enters and leaves fully off screen.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(150f), canvasHeight + getIValueFromRelative(300f));
        setAnim(translateY, dur);
        animators.add(translateY);



        animImage.setAlpha(255);
        animImage.setAnimators(animators);


        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator animator, long dur) {
        animator.setDuration(dur);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
    	if(delCreateObjectRecord(DeerFramePart.class)){
	        for (Bitmap bmp : bmps) {
	            if (null != bmp && !bmp.isRecycled())
	                bmp.recycle();
	        }
	        for (int i = 0; i < bmps.length; i++) {
	            bmps[i] = null;
	        }
    	}
    }

    @Override
    
    public void onTouch(float x, float y, long time) {

        // The first touch always spawns one deer; the touch coordinates are ignored and the time
        // is made relative to startTime.
        if (isFirst) {
            addAnimImage(0, 0, time - startTime);

            isFirst = false;
            lastAddTime = time;
        }
        // Throttle: with duration 6000 ms, span is 500 ms, so a new deer appears only when more
        // than 500 ms have passed since the last one.
        long span = duration / 12;
        if (Math.abs(time - lastAddTime) > span) {
            addAnimImage(0, 0, time - startTime);

            lastAddTime = time;
        }
    }

	@Override
	public int hashCode() {
		// Constant hash, so every instance of this frame hashes the same.
		return 3079406;
	}
}
