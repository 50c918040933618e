/*
 * Covers the picture with two black panels that slide in from the left and right edges and meet in
 * the middle, starting from the first touch. onTouch builds the panels once. addLeftAnimImage
 * makes one half-width bitmap and two AnimImage objects with x animators, and adds them to the
 * inherited animImages list. onRelease frees the shared bitmap when the instance count allows it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CloseLeftRightFramePart extends AbsTouchAnimPart {
    /**
     * Static and shared by every instance; addLeftAnimImage stores one bitmap in both slots.
     */
    private static Bitmap[] bmps=new Bitmap[2];

    public CloseLeftRightFramePart(Context context, long startTime) {
        super(context, startTime);
        // Counted, so that onRelease frees the shared bitmaps only with the last instance.
        addCreateObjectRecord(CloseLeftRightFramePart.class);

    }

    /**
     * startTime is relative to the part's own start. With canvasWidth 1080, the left panel slides
     * x from -540 to 0 and the right one from 1080 to 540, each 540 wide, so together they cover
     * the full width when duration ends.
     */
    private void addLeftAnimImage(long startTime){
        Bitmap bitmap=Bitmap.createBitmap((int)canvasWidth/2 ,(int) canvasHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas;
        canvas=new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#000000"));
        bmps[0]=bmps[1]=bitmap;
        for (int i=0;i<bmps.length;i++){
            AnimImage animImage=new AnimImage(context);
            List<Bitmap> images=new ArrayList<>();
            images.add(bmps[i]);
            animImage.setImages(images);
            animImage.setBmpIndex(0);
            animImage.setStartTime(startTime);
            // Long.MAX_VALUE keeps the closed panels drawn after the animation has finished.
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth/2);
            List<ValueAnimator> animators=new ArrayList<>();
            if(i==0){
                animImage.setX(-(int)canvasWidth/2);
                animImage.setY(0);
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", -(int) canvasWidth / 2, 0);
                setAnim(xAnim,duration);
                animators.add(xAnim);
                animImage.setAnimators(animators);
            }else if(i==1){
                animImage.setX(canvasWidth);
                animImage.setY(0);
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", (int) canvasWidth, (int) canvasWidth / 2);
                setAnim(xAnim,duration);
                animators.add(xAnim);
                animImage.setAnimators(animators);
            }
            animImages.add(animImage);
        }
    }

    @SuppressLint("WrongConstant")
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Only a release for which delCreateObjectRecord returns true frees the bitmap; any other
        // release returns here.
        if (!delCreateObjectRecord(CloseLeftRightFramePart.class)) {
            return;
        }
        for (Bitmap bmp : bmps) {
            // Both slots hold the same bitmap, so on the second pass the isRecycled check skips a
            // second recycle.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }

    }

    @Override
    public void onTouch(float x, float y, long touchTime) {
        // Only the first touch builds the panels; later touches do nothing, so each instance runs
        // one close animation.
        if (isFirst){
            addLeftAnimImage(touchTime-startTime);
            isFirst = false;
            lastAddTime = touchTime;
        }

    }



    @Override
    public int hashCode() {
        return -1528678365;
    }
}
