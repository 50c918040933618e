/*
 * Moves sprites along the left and right edges of the canvas in opposite vertical directions on
 * touch. The constructor loads two asset images into a shared static array when
 * addCreateObjectRecord returns true. onTouch queues pairs through addAnimImage, one per side. The
 * flag field flips between batches, so successive pairs alternate between the two images.
 * onRelease recycles the images when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksTurkeyFramePart extends AbsTouchAnimPart {
    private static String paths[] = new String[] {
            "frame/tks_turkey/01.webp",
            "frame/tks_turkey/02.webp",
    };

    /**
     * Slot 0 is used while flag is true and slot 1 while it is false.
     */
    private static Bitmap bmps[] = new Bitmap[paths.length];

    public TksTurkeyFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(TksTurkeyFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
        paint = new Paint();
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long delay, boolean b) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();

        if(flag){
            bitmaps.add(bmps[0]);
        }else {
            bitmaps.add(bmps[1]);
        }
        animImage.setImages(bitmaps);
        animImage.setStartTime(delay);
        animImage.setEndTime(delay + duration);

        long dur = (int) (duration);
        List<ValueAnimator> animators = new ArrayList<>();

        // Display width is the bitmap width times 1.2, rounded, then scaled by
        // getIValueFromRelative; a 200-pixel image gives 240 before scaling. rw also offsets the
        // top end so the sprite starts or ends fully past the top edge.
        int dw = Math.round(bitmaps.get(0).getWidth() * 1.2f);
        int rw = getIValueFromRelative(dw);
        ValueAnimator animator ;
        float x ;
        float sy;
        float ey;
        if(b){
            x = getFWidthFromRelative(1080 - 40) - rw;
            sy = getFValueFromRelative(1080);
            ey = -rw;
        }else {
            x =  getFWidthFromRelative(40);
            sy = -rw;
            ey = getFValueFromRelative(1080);
        }
        animator = ObjectAnimator.ofFloat(animImage, "y",
                new float[]{sy, ey});
        // Linear timing with a single run over the full duration.
        setAnim(animator, dur);
        animators.add(animator);
        animImage.setShowWidth(rw);
        animImage.setX(x);
        animImage.setY(sy);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ValueAnimator ham, long durationTime) {
        ham.setDuration(durationTime);
        ham.setInterpolator(new LinearInterpolator());
        ham.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(TksTurkeyFramePart.class)) {
            for (Bitmap bmp: bmps){
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    private boolean isFirst = true;
    private Paint paint;
    private long lastAddTime;
    private boolean flag;

    @Override
    public void onTouch(float x, float y, long currPosition) {
        if (isFirst) {
            // The first pair is queued with flag still false, so both sprites use bmps[1].
            addAnimImage(currPosition - startTime , false);
            addAnimImage(currPosition - startTime , true);
            isFirst = false;
            lastAddTime = currPosition;
        }

        // Afterwards flag flips before each new pair once over a fifth of duration has passed; a
        // duration of 5000 needs gaps over 1000, and the pairs alternate bmps[0], bmps[1] and so
        // on.
        if (Math.abs(currPosition - lastAddTime) > duration / (5)) {
            lastAddTime = currPosition;
            flag = !flag;
            addAnimImage(currPosition - startTime , false);
            addAnimImage(currPosition - startTime , true);
        }
    }

    /**
     * Maps a value on a 1080-wide reference onto the canvas width; with canvasWidth 720, 1040
     * becomes about 693.3.
     */
    public float getFWidthFromRelative(float r){
        return canvasWidth * (r / 1080f);
    }
    public float getFHeightFromRelative(float r){
        return canvasHeight * (r / 1080f);
    }

    /**
     * Gives the same unrounded float as getFHeightFromRelative.
     */
    public float getIHeightFromRelative(float r){
        return canvasHeight * (r / 1080f);
    }

    /**
     * Rounds the scaled width to the nearest int.
     */
    public int getIWidthFromRelative(float r){
        return Math.round(canvasWidth * (r / 1080f));
    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so all instances of this class share one hash code.
        return 2084097942;
    }
}
