/*
 * Produces a storm effect: a translucent dark tint drawn on each onDraw call, lightning bolt
 * bitmaps flashed at spread-out X positions, and brief full-canvas flash overlays added on touch.
 * The three bolt bitmaps are static and shared. They are loaded only when addCreateObjectRecord
 * reports true and recycled only when delCreateObjectRecord reports true. Each touch batch appends
 * AnimImage and CanvasAnimlmage objects to the inherited animImages list, each with a 100 ms alpha
 * animator and a start delayed randomly within half the duration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.CanvasAnimlmage;

public class LightningFramePart extends AbsTouchAnimPart {

    /**
     * Asset paths of the bolt images; bmps holds the decoded bitmap for each path at the same
     * index.
     */
    private static String[] paths ={"frame/lightning/lightning_1.png","frame/lightning/lightning_2.png","frame/lightning/lightning_3.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
private CanvasAnimlmage animImage;

    /**
     * The second argument is passed to the super constructor and also becomes the start time of
     * the overlay built here, which ends duration later.
     */
    public LightningFramePart(Context context,long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(LightningFramePart.class)) {
            for (int i=0;i<paths.length;i++){
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
        animImage=new CanvasAnimlmage(context);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+duration);
        // 4160 on the 1080 base is about 3.85 times the canvas size, so a 1080 by 1920 canvas
        // gives a 4160 by 7395 overlay.
        animImage.setWidth((int) getFWidthFromRelative(4160));
        animImage.setHeight((int) getFHeightFromRelative(4160));
        animImage.setAlpha(150);
        animImages.add(animImage);
    }
    int lastIndex=-1;
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long lastAddTime) {
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<Bitmap>();
        // Rerolls only once on a repeat of lastIndex, so the same index can still come out.
        int index=random.nextInt(bmps.length);
        if (index==lastIndex){
            index=random.nextInt(bmps.length);
        }

        if (bmps[index] != null && !bmps[index].isRecycled()) {
            imageList.add(bmps[index]);


            animImage.setImages(imageList);
            float x=0;
            float y=0;
            int showWidth=0;

            // Delays the bolt randomly by up to half the duration. duration is cast to int before
            // dividing, and the bound must be at least 1 for Random.nextInt.
            long startTime=lastAddTime+random.nextInt((int)duration/2);
            animImage.setStartTime(startTime);
            animImage.setEndTime(startTime+duration);

            List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
            // Portrait canvases size each bolt from a third of the height and step X by a fifth of
            // the width. Otherwise each bolt takes a third of the width and the three sit side by
            // side, so a 1920 by 1080 canvas gives width 640 and X of 0, 640 or 1280.
            if (canvasHeight>canvasWidth){
                showWidth=(int)canvasHeight/3;
                if (index==0){
                    x=0;
                }else if (index==1){
                    x=canvasWidth/5;
                }else if (index==2){
                    x=(canvasWidth/5)*2;

                }
            }else if (canvasHeight<canvasWidth||canvasWidth==canvasHeight){
                showWidth=(int)canvasWidth/3;
                if (index==0){
                    x=0;

                }else if (index==1){
                    x=canvasWidth/3;

                }else if (index==2){
                    x=(canvasWidth/3)*2;

                }
            }
            animImage.setShowWidth(showWidth);
            animImage.setX(x);
            animImage.setY(y);
            // Seven keyframes over 100 ms make a quick flash. The linear interpolator set next
            // replaces the accelerate-decelerate one that setAnim installs.
            ObjectAnimator animatorQ = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 255, 255, 255,255, 0});
            setAnim(animatorQ,100);
            animatorQ.setInterpolator(new LinearInterpolator());
            animatorList.add(animatorQ);
            animImage.setAlpha(255);
            animImage.setAnimators(animatorList);
            animImages.add(animImage);
        }
    }




    /**
     * Adds another full-canvas flash overlay, peaking at alpha 150, with its own random delay
     * within half the duration.
     */
    private void addAnimLightning(long lastAddTime) {

        // When the field already holds an overlay, it is replaced by a fresh one, so the overlay
        // from the constructor stays in animImages and each call appends a new object.
        if(animImage!=null){
            animImage=new CanvasAnimlmage(context);
        }


        long startTime=lastAddTime+random.nextInt((int)duration/2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+duration);
        animImage.setWidth((int) getFWidthFromRelative(4160));
        animImage.setHeight((int) getFHeightFromRelative(4160));
        List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        ObjectAnimator animatorQ = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 150, 150, 150, 150,150, 0});
        setAnim(animatorQ,100);
        animatorQ.setInterpolator(new LinearInterpolator());
        animatorList.add(animatorQ);
        animImage.setAlpha(200);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);

    }


    /**
     * Sets the given length, no repeat and accelerate-decelerate timing; both callers switch the
     * timing to linear afterwards.
     */
    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * 以 1080 为基准，把相对值换算成画布高度上的像素值。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public float getFHeightFromRelative(float dp16) {
        // For example, a 1920-high canvas maps 4160 to about 7395.6.
        return canvasHeight * (dp16 / 1080f);
    }


    /**
     * 以 1080 为基准，把相对值换算成画布宽度上的像素值。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public float getFWidthFromRelative(float dp16) {
        return canvasWidth * (dp16 / 1080f);
    }

    /**
     * 以 1080 为基准，把相对值换算成画布高度上的像素值。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public float getIHeightFromRelative(float dp16) {
        return canvasHeight * (dp16 / 1080f);
    }

    /**
     * 以 1080 为基准，把相对值换算成画布宽度上的像素值（四舍五入）。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public int getIWidthFromRelative(float dp16) {
        // For example, a 1080-wide canvas maps 4160 to exactly 4160.
        return Math.round(canvasWidth * (dp16 / 1080f));
    }



    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        // The translucent black is painted before super draws the images, so the bolts and flashes
        // appear above the dimmed canvas.
        canvas.drawARGB(50,0,0,0);
        super.onDraw(canvas, currentTime);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(LightningFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * isFirst marks the first touch, and lastAddTime holds the absolute time of the last batch,
     * used for the spacing check in onTouch.
     */
    private boolean isFirst = true;
    private long lastAddTime;

    /**
     * The first touch adds two bolts and two overlays. After that, a batch of the same size is
     * added whenever more than duration / 10 has passed, so a 5000 ms duration allows a batch at
     * most about every 500 ms.
     */
    @Override

    public void onTouch(float x, float y, long currentTime) {
        if (isFirst) {
            for (int k = 0; k < 2; k++) {
                addAnimImage(currentTime-startTime);
                addAnimLightning(currentTime-startTime);
            }
            isFirst = false;
            lastAddTime=currentTime;
        }
        if (Math.abs(currentTime - lastAddTime) > (duration / 10)) {
            for (int k = 0; k < 2; k++) {
                addAnimImage(currentTime-startTime);
                addAnimLightning(currentTime-startTime);
            }
            lastAddTime = currentTime;
        }

    }


    /**
     * Fixed value shared by every instance.
     */
    @Override
    public int hashCode() {
        return -1942548618;
    }
}
