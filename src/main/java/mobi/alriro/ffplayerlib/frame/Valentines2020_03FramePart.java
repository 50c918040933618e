/*
 * Builds an animated valentine frame that starts on the first touch. That touch places two corner
 * images sliding in along the bottom, two clouds drifting across, a row of images dropping in from
 * the top edge and then bobbing, and five fixed pulsing hearts. After that, any touch more than
 * duration/8 after the previous batch adds 5 to 7 hearts that fade in while moving upward. The
 * bitmaps sit in static arrays shared by all instances: the constructor fills them and onRelease
 * recycles them, each guarded by the create-record calls. Every effect is an AnimImage with its
 * ObjectAnimators, appended to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class Valentines2020_03FramePart extends AbsTouchAnimPart {
    //上升破的开始位置
    private static float[] upLoadStart = {50F, 32F, 21F, 11F, 5F, 12F, 33F, 21F, 5F, 12F};

    private static String [] paths = {
            "frame/valentines_2020_03/01.webp",
            "frame/valentines_2020_03/02.webp",
            "frame/valentines_2020_03/03.webp",
            "frame/valentines_2020_03/04.webp",
            "frame/valentines_2020_03/05.webp",
            "frame/valentines_2020_03/06.webp",
            "frame/valentines_2020_03/07.webp",
            "frame/valentines_2020_03/08.webp",
            "frame/valentines_2020_03/09.webp",
    };
    /**
     * Shared by every instance. Indexes 0 and 1 feed the top row, 4 the clouds, 7 and 8 the
     * corners, and 2, 3, 5 and 6 the hearts.
     */
    private static Bitmap [] bmps = new Bitmap[paths.length];

    /**
     * Holds references to entries of bmps, not copies.
     */
    private static Bitmap [] heartBmps = new Bitmap[4];

    public Valentines2020_03FramePart(Context context, long duration) {
        super(context, duration);
        // When addCreateObjectRecord returns false, loading is skipped and the static arrays are
        // used as they stand.
        if(addCreateObjectRecord(Valentines2020_03FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            //爱心
            heartBmps[0] = bmps[2];
            heartBmps[1] = bmps[3];
            heartBmps[2] = bmps[5];
            heartBmps[3] = bmps[6];
        }
    }

    @Override
    public void onRelease() {
        // Releases the shared bitmaps only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(Valentines2020_03FramePart.class)) {
            for (Bitmap s : bmps) {
                if (s != null && !s.isRecycled()) {
                    s.recycle();
                }
            }
            // Clearing the references makes the add methods hit their null checks and skip.
            for (int i = 0; i <bmps.length; i++) {
                bmps[i] = null;
            }
            // These entries are the same objects recycled by the loop above, so only the
            // references are dropped.
            for (int i = 0; i < heartBmps.length; i++) {
                heartBmps[i] = null;
            }
        }
    }

    /**
     * Set on the first touch and cleared by the first touch that comes more than 500 ms after it.
     */
    private boolean isUpLoadFinish;
    /**
     * yScale sets both size and height. With 0.05 the width is rel(125) and y is 0.05*H+rel(50); x
     * runs from W+width to -width, right to left. With 0.1 the width is rel(150) and x runs from
     * -width to W+width. Each loops over 2*duration.
     */
    private void addCloudAnimImage(long downTime,float yScale) {
        if (bmps == null) {
            return;
        }
        Bitmap bmp = bmps[4];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        long tempDuration = 2*duration;
        animImage.setStartTime(downTime);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setAlpha(255);
        int showWidth = getIValueFromRelative((1+5*yScale)*100);
        animImage.setShowWidth(showWidth);
        float xScale = -animImage.getShowWidth();
        // An exact float match works only because onTouch passes this same literal.
        if (yScale == 0.05f) {
            xScale = canvasWidth+animImage.getShowWidth();
        }
        animImage.setY(canvasHeight*yScale+ getFValueFromRelative(50));

        List animators = new ArrayList<ValueAnimator>();
        ObjectAnimator animatorScale = ObjectAnimator.ofFloat(animImage,
                "showWidth", showWidth, showWidth-getIValueFromRelative(20));
        setAnim(animatorScale,tempDuration);
        animators.add(animatorScale);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage,
                "x", xScale, canvasWidth-xScale);
        setAnim(animatorX,tempDuration);
        animators.add(animatorX);

        ObjectAnimator animatorAlhpa = ObjectAnimator.ofInt(animImage,
                "alpha",0,random.nextInt(225) + 30,random.nextInt(100) + 155,255,0);
        setAnim(animatorAlhpa,tempDuration);
        animators.add(animatorAlhpa);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    // 贴底部的图片，从startX滑到endX
    private void addBitmapAnimImage(Bitmap bmp, float startX, float endX, float showWidth, long time) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List animators = new ArrayList<ValueAnimator>();
        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setAlpha(255);
        animImage.setRotate(0);
        animImage.setShowWidth(showWidth);
        animImage.setX(startX);
        animImage.setY(canvasHeight - showWidth/animImage.getWhScale());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage,
                "x", startX, endX);
        animatorX.setDuration(duration);
        // A single pass over duration, slowing near endX.
        animatorX.setInterpolator(new DecelerateInterpolator(2));
        animatorX.setRepeatCount(0);
        animators.add(animatorX);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    //左右角落
    private void addLeftRightAnimImage(long time) {
        float leftX;
        float rightX;
        float scale;
        float imageWidth = 0.4f*canvasWidth;
        leftX = -imageWidth;
        scale = 0f;
        addBitmapAnimImage(bmps[7],leftX,scale,imageWidth,time);

        leftX = canvasWidth-imageWidth;
        rightX = canvasWidth+imageWidth;
        addBitmapAnimImage(bmps[8],rightX,leftX,imageWidth,time);
    }

    private void addUpLoadAnimImage(long time) {
        if (bmps == null|| bmps.length == 0) {
            return;
        }
        float showWidth = getFValueAndMin(50f,2F);
        float space;
        // Leaves room for four images, to keep the corners free. Example: width 100 and W=1000
        // give num=6 and space=(1000-600)/7≈57.1. If num is 0 or less, nothing is added.
        int num = (int) (canvasWidth/showWidth)-4;
        //四个角落空有素材
        space = (canvasWidth-num*showWidth)/(num+1);
        for (int i = 0; i < num; i++) {
            // Columns alternate between bmps[0] and bmps[1].
            addUpLoadAnim(time,i,bmps[(i) % 2],space,showWidth);
        }
    }

    /**
     * Adds scale percent of the smaller canvas side to the relative value. For (50, 2) that is
     * rel(50)+0.02*min(W,H).
     */
    private float getFValueAndMin(float value,float scale) {
        return getFValueFromRelative(value)+ Math.min(canvasWidth, canvasHeight)*scale/100;
    }

    private void addUpLoadAnim(long time,int i,Bitmap bmp,float space,float showWidth) {
        if (bmp== null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setAlpha(255);
        animImage.setShowWidth(showWidth);
        // Column i starts after i+1 gaps and i image widths.
        animImage.setX(space*(i+1)+ animImage.getShowWidth()*i);


        // The negated image height; loadY is that height scaled by the column's percentage.
        float yScale = -animImage.getShowWidth()/animImage.getWhScale();
        float loadY = yScale*upLoadStart[i%upLoadStart.length]/100;
        float startY = 0;
        // Even columns rest at y=0 and odd columns at loadY. Example: height 100, i=1, 32% gives
        // startY=loadY=-32.
        if (i%2 != 0) {
            startY = loadY;
        }
        animImage.setY(startY);

        List animators = new ArrayList<ValueAnimator>();

        // Bobs between startY and loadY-startY. With the example above that is -32 to 0; for i=0
        // at 50% it is 0 to -50.
        ObjectAnimator animatorLoad = ObjectAnimator.ofFloat(animImage,
                "y", startY, loadY-startY);
        // Adding up to 499 ms at random keeps the columns out of step.
        animatorLoad.setDuration(duration+random.nextInt(500));
        animatorLoad.setRepeatCount(-1);
        animatorLoad.setRepeatMode(ValueAnimator.REVERSE);
        animatorLoad.setStartDelay(1750);
        animatorLoad.setInterpolator(new AccelerateDecelerateInterpolator());

        // First drops the image from one image height above startY down to startY over 2000 ms.
        ObjectAnimator animatorLoadScale = ObjectAnimator.ofFloat(animImage,
                "y",-showWidth/animImage.getWhScale()+startY,startY);

        animatorLoadScale.setDuration(2000);
        animatorLoadScale.setInterpolator(new AccelerateDecelerateInterpolator());

        animators.add(animatorLoadScale);
        animators.add(animatorLoad);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }


    /**
     * Returns a fixed value, so all instances hash alike.
     */
    @Override public int hashCode() {
        return -1096577705;
    }

    /**
     * Every time handed to the add methods is relative to startTime.
     */
    @Override protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addLeftRightAnimImage(time-startTime);
            addCloudAnimImage(time-startTime,0.05f);
            addCloudAnimImage(time-startTime,0.1f);
            addUpLoadAnimImage(time-startTime);
            // These five hearts stay at fixed points and only pulse.
            addBottomToTopAnimImage(getFValueFromRelative(100),getFValueFromRelative(100),time-startTime);
            addBottomToTopAnimImage(getFValueFromRelative(300),getFValueFromRelative(90),time-startTime);
            addBottomToTopAnimImage(getFValueFromRelative(500),getFValueFromRelative(150),time-startTime);
            addBottomToTopAnimImage(getFValueFromRelative(700),getFValueFromRelative(200),time-startTime);
            addBottomToTopAnimImage(getFValueFromRelative(900),getFValueFromRelative(50),time-startTime);
            isFirst = false;
            isUpLoadFinish = true;
            lastAddTime2 = time;
        }
        int num ;
        if(isUpLoadFinish && Math.abs(time - lastAddTime2) > 500) {
            isUpLoadFinish = false;
        }
             // Batch spacing is checked against the previous batch, not the previous touch.
             if(Math.abs(time - lastAddTime) > duration / 8) {
                num = random.nextInt(3)+5;
                for(int i = 0 ;i < num;i++) {
                    addBottomToTopAnimImage(time-startTime);
                }
                lastAddTime = time;
            }
    }

    private void addBottomToTopAnimImage(float x, float y, long time) {
        if (heartBmps == null) {
            return;
        }
        // Picks index 1 to 3, so heartBmps[0] is never used here.
        int rnd = random.nextInt(heartBmps.length-1);
        rnd += 1;
        Bitmap bmp = heartBmps[rnd];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        // Width is rel(10) to rel(109).
        animImage.setShowWidth(getIValueFromRelative(10+random.nextInt(100)));

        List animators = new ArrayList<ValueAnimator>();


        animImage.setX(x);
        animImage.setY(y);



        long oneDuration = duration / 3;
        // The pulse period falls in [duration/3, 2*duration/3). The cast applies before the
        // division, and nextInt needs (int)duration/3 to be positive.
        long rndTime = (oneDuration)+random.nextInt((int) duration/3);
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha",
                0,255);
        animator.setDuration(rndTime);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(animator);

        // Scale and alpha share rndTime and reverse together, so a heart is smallest while it is
        // faint.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(animImage,
                "xScale",0.5f,1f);
        animatorScaleX.setDuration(rndTime);
        animatorScaleX.setRepeatMode(ValueAnimator.REVERSE);
        animatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(animatorScaleX);

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(animImage,
                "yScale",0.5f,1f);
        animatorScaleY.setDuration(rndTime);
        animatorScaleY.setRepeatMode(ValueAnimator.REVERSE);
        animatorScaleY.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(animatorScaleY);



        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addBottomToTopAnimImage(long time) {
        if (heartBmps == null) {
            return;
        }
        // Any of the four hearts may be chosen.
        int rnd = random.nextInt(heartBmps.length);
        Bitmap bmp = heartBmps[rnd];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        // The visible window is [4*time, 4*time+duration]. A call at time 1000 shows from 4000.
        long rndDuration = time * 4;
        long endTime = rndDuration+duration;
        animImage.setStartTime(rndDuration);
        animImage.setEndTime(endTime);
        animImage.setShowWidth(getIValueFromRelative(10+random.nextInt((int) 100)));

        List animators = new ArrayList<ValueAnimator>();


        int sx = (int) canvasWidth;
        int sy = (int) canvasHeight;
        // Width and height are clamped to at least 20, and the bound of nextInt below is kept at
        // least 1.
        if (sx<20) {
            sx = 20;
        }
        if (sy<20) {
            sy = 20;
        }
        // Picks a random x within the clamped width, less 30.
        animImage.setX(random.nextInt(Math.max(1, sx-30)));
        animImage.setY(random.nextInt(Math.max(1, sy-30)));

        // The y animator starts at a random point in [0, rel(2000)) and moves up by rel(2000).
        // With rel(2000)=2000 and y=1200, it goes from 1200 to -800.
        int y = random.nextInt(getIValueFromRelative((2000)));
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
                "y", y,-(getIValueFromRelative(2000)-y));
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animators.add(animator);

        // Fades in during the first 500 ms, then holds at 255.
        ObjectAnimator animatorAlhpa = ObjectAnimator.ofInt(animImage,
                "alpha",0,255,255,255);
        animatorAlhpa.setDuration(500);
        animators.add(animatorAlhpa);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    /**
     * Shared loop setup: linear, restarting, endless.
     */
    private void setAnim(ValueAnimator anim,long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.setRepeatCount(ValueAnimator.INFINITE);
    }

}
