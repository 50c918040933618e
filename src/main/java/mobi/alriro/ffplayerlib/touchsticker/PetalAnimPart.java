/*
 * Scatters falling petal sprites across the canvas each time the user touches it. The constructor
 * loads three petal bitmaps into a static array that all instances share, and only does so when
 * addCreateObjectRecord returns true; onRelease recycles them under the matching
 * delCreateObjectRecord check. onTouch spawns petals in batches of ten. Each petal is an AnimImage
 * with animators that make it fall, drift sideways, fade in, spin and flip. The image is then
 * added to the inherited animImages list, and the inherited endTime is pushed out to cover the
 * last petal.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class PetalAnimPart extends AbsTouchAnimPart {
    private static String[]  paths={"touchanim/petal/img_01.webp",
            "touchanim/petal/img_02.webp","touchanim/petal/img_03.webp",
    };

    private static Bitmap[] bmps=new Bitmap[paths.length];

    public PetalAnimPart(Context context, long startTime) {
        super(context, startTime);
        // When this returns false, loading is skipped and whatever the shared static array already
        // holds is reused.
        if(!addCreateObjectRecord(PetalAnimPart.class)){
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            bmps[i]= AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
        }
    }

    private void addAnimImage(float x, float y, long curTm) {
        if(bmps == null){
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmplist = new ArrayList<>();
        // Picks one of the three petal images at random, so each petal shows a single fixed
        // bitmap.
        int index = random.nextInt(bmps.length);
        bmplist.add(bmps[index]);
        animImage.setImages(bmplist);

        // The start is curTm plus a random delay in [0, duration/4), so a batch does not appear
        // all at once; duration must be at least 4 ms or nextInt gets a zero bound and throws.
        long atime = curTm + random.nextInt((int) duration/4);
        long etime = atime + duration;
        if(index!=0){
            // Subtracting a value in [-200, -101] lengthens the life, for example nextInt 50 gives
            // -150, so etime grows by 150 ms; petals using image 0 live exactly duration.
            etime -= random.nextInt(100) - 200;
        }

        long dura = etime - atime;

        // etime is relative to startTime (onTouch passes curTm - startTime), so it is converted to
        // absolute time before extending endTime.
        if(endTime < startTime + etime) endTime = startTime + etime;

        animImage.setStartTime(atime);
        animImage.setEndTime(etime);

        // petals spawn across the canvas width, in a band below the touch point
        float maxY = getFValueFromRelative(200) + y;
        // y is clamped only after maxY has been computed from the unclamped value.
        if(y < 0){
            y = 0;
        }
        if(maxY > canvasHeight){
            maxY = canvasHeight;
        }
        int randWidth = getIValueFromRelative(20);
        int showWidth;
        // Each image gets its own base width plus up to randWidth - 1 of jitter; index is always
        // below 3, so the zero width is only a fallback.
        if(index==0){
            showWidth = getIValueFromRelative(120) + random.nextInt(randWidth);
        }else if(index == 1){
            showWidth = getIValueFromRelative(150) + random.nextInt(randWidth);
        }else if(index == 2){
            showWidth = getIValueFromRelative(90) + random.nextInt(randWidth);
        }else{
            showWidth = 0;
        }
        // Height follows the bitmap's proportions by dividing the width by the image's getWhScale
        // value.
        int showHeight = Math.round(showWidth/ animImage.getWhScale());

        int rangeX = (int) canvasWidth;
        // nextInt needs a positive bound, so a zero-width canvas falls back to a range of 10.
        if(rangeX < 1){
            rangeX = 10;
        }
        int rangeY = (int) (maxY - y);
        if(rangeY < 1){
            rangeY = 10;
        }

        // The petal is centred on a random x in [0, rangeX) and on a random y inside the band
        // under the touch.
        animImage.setX(random.nextInt(rangeX) - showWidth/2);
        animImage.setY(y + random.nextInt(rangeY) - showHeight/2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // Falls by a full canvas height plus up to a relative 300, so it always ends below where
        // it started.
        ObjectAnimator presetTrans = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY()+canvasHeight + random.nextInt(getIValueFromRelative(300)));
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // Drifts left by an amount in (0, relative 200]; for example, with a relative 200 of 400
        // px and a random 150, x ends 250 px to the left.
        presetTrans = ObjectAnimator.ofFloat(animImage, "x", animImage.getX()
                , animImage.getX()-getIValueFromRelative(200) + random.nextInt(getIValueFromRelative(200)));
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // A 200 ms fade-in, much shorter than the fall.
        presetTrans = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(presetTrans, 200);
        animators.add(presetTrans);

        // A coin flip picks the spin direction.
        if(random.nextInt(2)==0){
            presetTrans = ObjectAnimator.ofFloat(animImage, "rotate", 0,360);
        }else{
            presetTrans = ObjectAnimator.ofFloat(animImage, "rotate", 360,0);
        }
        // One full turn takes half the life plus up to 199 ms, and it repeats for as long as the
        // image runs.
        presetTrans.setDuration(dura/2+random.nextInt(Math.round(200f)));
        presetTrans.setInterpolator(new LinearInterpolator());
        presetTrans.setRepeatCount(ValueAnimator.INFINITE);
        presetTrans.setRepeatMode(ValueAnimator.RESTART);
        animators.add(presetTrans);

        // Repeatedly squashing yScale between 0.1 and 1 and back makes the petal look as if it
        // tumbles; dura must be at least 2 so that the nextInt bound is positive.
        presetTrans = ObjectAnimator.ofFloat(animImage, "yScale", (float) 0.1, 1);
        presetTrans.setDuration(dura/4+random.nextInt((int)dura/2));
        presetTrans.setInterpolator(new LinearInterpolator());
        presetTrans.setRepeatCount(ValueAnimator.INFINITE);
        presetTrans.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(presetTrans);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Makes an animator a single linear pass of the given length.
     */
    private void setAnim(ObjectAnimator presetTrans, long duration) {
        presetTrans.setDuration(duration);
        presetTrans.setInterpolator(new LinearInterpolator());
        presetTrans.setRepeatCount(0);
    }

    /**
     * Clears the shared bitmaps only when delCreateObjectRecord returns true; the slots are nulled
     * after recycling so no recycled bitmap stays referenced.
     */
    public void onRelease() {
        if(!delCreateObjectRecord(PetalAnimPart.class)){
            return;
        }
        for (Bitmap bmp : bmps){
            if(bmp!=null && !bmp.isRecycled()){
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    /**
     * The first touch always spawns ten petals and sets lastAddTime, so the throttle check below
     * does not fire in the same call. After that, ten more are spawned only when more than
     * duration/4 has passed since the last batch.
     */
    protected void onTouch(float x, float y, long curTm) {
        if(isFirst){
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, curTm-this.startTime);
            }
            isFirst = false;
            lastAddTime = curTm;
        }
        if(Math.abs(curTm - lastAddTime)> duration/4){
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, curTm-this.startTime);
            }
            lastAddTime = curTm;
        }
    }

    /**
     * Every instance returns the same constant hash.
     */
    public int hashCode() {
        return 106557834;
    }
}
