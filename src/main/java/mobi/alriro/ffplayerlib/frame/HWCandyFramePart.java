/*
 * Rains candy pieces from above the frame to below it, shrinking slightly and spinning as they
 * fall. Each piece is a random pick from 13 static bitmaps shared by all instances. onTouch adds
 * one candy on the first call and six more whenever over an eighth of duration has passed.
 * addAnimImage gives each candy its own delay, column, size and animators. The flag field persists
 * between calls, so consecutive candies rotate through the four quarters of the canvas width.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWCandyFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/hw_candy/1.webp",
            "frame/hw_candy/2.webp",
            "frame/hw_candy/3.webp",
            "frame/hw_candy/4.webp",
            "frame/hw_candy/5.webp",
            "frame/hw_candy/6.webp",
            "frame/hw_candy/7.webp",
            "frame/hw_candy/8.webp",
            "frame/hw_candy/9.webp",
            "frame/hw_candy/10.webp",
            "frame/hw_candy/11.webp",
            "frame/hw_candy/12.webp",
            "frame/hw_candy/13.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private boolean isFirst=true;
    private long lastAddTime;
        private int  flag=0;

    public HWCandyFramePart(Context context, long duration) {
        super(context, duration);
        // Bitmaps go into the shared array only when addCreateObjectRecord returns true.
        if (addCreateObjectRecord(HWCandyFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float touchUpX,float touchUpY, long startTime) {
        if (bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int pos=random.nextInt(bmps.length);
        bitmaps.add(bmps[pos]);
        animImage.setImages(bitmaps);
        // A random delay below 200 ms staggers candies added in the same batch; the lifetime after
        // it is exactly duration.
        long start = (long) random.nextInt(200);
        long endTime = start + duration;
        long animDuration = endTime - start;
        animImage.setStartTime(startTime + start);
        animImage.setEndTime(startTime + endTime);
        // Clamping to 20 keeps canvasDuration/4 at least 5, so nextInt always gets a positive
        // bound.
        int canvasDuration= (int) canvasWidth;
        if (canvasDuration<20){
            canvasDuration=20;
        }
        int initX=getIValueFromRelative(30);
        int heartSize=getIValueFromRelative(60)+random.nextInt(initX);
        // Quarters are filled in the order 1st, 3rd, 2nd, 4th, then repeat; on a canvas 1080 wide,
        // flag 1 puts the centre in [540, 810). A batch of six advances the cycle by two, so
        // successive batches start in alternating quarters.
        if (flag==0){
            animImage.setX(random.nextInt(canvasDuration/4)-heartSize/2);
            flag=1;
        }else if (flag==1){
            animImage.setX(canvasDuration/2+random.nextInt(canvasDuration/4)-heartSize/2);
            flag=2;
        } else if (flag==2){
            animImage.setX(canvasDuration/4+random.nextInt(canvasDuration/4)-heartSize/2);
            flag=3;
        } else if (flag==3){
            animImage.setX(canvasDuration*3/4+random.nextInt(canvasDuration/4)-heartSize/2);
            flag=0;
        }
        animImage.setShowWidth((int) heartSize);
        List<ValueAnimator> animators = new ArrayList<>();

        // Despite its name, this animates showWidth, shrinking the candy by 20 relative units over
        // its life.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(animImage, "showWidth", heartSize,heartSize-getIValueFromRelative(20 ));

        setAnim(alpha1, animDuration);
        animators.add(alpha1);

        // Each candy starts 300 relative units above the top and ends 300 below the bottom, so it
        // enters and leaves fully off-frame.
        ObjectAnimator y = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(300),canvasHeight+getIValueFromRelative(300));
        setAnim(y, animDuration);
        animators.add(y);

        //旋转动画
        ObjectAnimator alpha2;
        // A coin flip picks the direction of spin.
        if (random.nextInt(2)==0){
            alpha2 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        }else {
            alpha2 = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }

        // One turn takes half the lifetime plus up to 200 ms, and RESTART with INFINITE repeats
        // the turn with no limit.
        alpha2.setDuration(animDuration/2+random.nextInt(Math.round(200)));
        alpha2.setInterpolator(new LinearInterpolator());
        alpha2.setRepeatCount(ValueAnimator.INFINITE);
        alpha2.setRepeatMode(ValueAnimator.RESTART);
        animators.add(alpha2);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HWCandyFramePart.class)){
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float touchUpX, float touchUpY, long currentPlayTime) {

        //计算是否该生成新的动画
        if (isFirst){
            addAnimImage(0.0F, 0.0F, currentPlayTime - this.startTime);
            isFirst=false;
            lastAddTime=currentPlayTime;
        }
        long timeTem= Math.abs(currentPlayTime-lastAddTime);
        // With duration 4000, temp is 500, so six candies are added whenever more than 500 ms of
        // play time, forward or back, has passed since the last batch.
        long temp=duration/8;

        if (timeTem>temp){
            for (int i = 0; i < 6; i++) {
                addAnimImage(0.0F, 0.0F, currentPlayTime -this.startTime);
            }
            lastAddTime=currentPlayTime;
        }
    }

    @Override
    public int hashCode() {
        return 94427237;
    }
}
