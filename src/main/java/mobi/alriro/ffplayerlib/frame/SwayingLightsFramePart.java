/*
 * Builds a touch-driven frame effect from light images loaded from assets into static arrays that
 * all instances share. The constructor loads those bitmaps when addCreateObjectRecord returns
 * true, and onRelease recycles and clears them when delCreateObjectRecord returns true. onTouch
 * drives everything. The first touch lays a row of swaying images across the top. After that, each
 * gap of more than duration/6 adds a burst of 150 falling images, and each gap of more than
 * duration/30 adds one pulsing sparkle. Every spawned AnimImage carries its own times and
 * animators and is appended to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SwayingLightsFramePart extends AbsTouchAnimPart {

    /**
     * Images for the swaying top row; addUpLoadAnimImage picks one per slot with i % length, so a
     * row with more than five slots repeats them.
     */
    private final static String[] upLoadPaths = new String[]{
            "frame/swaying_lights/12.webp",
            "frame/swaying_lights/11.webp",
            "frame/swaying_lights/08.webp",
            "frame/swaying_lights/10.webp",
            "frame/swaying_lights/09.webp",

    };

    /**
     * Per-slot factor for swing height, read with idx % 10, so slots sharing an image still swing
     * differently; slot 0 uses 5.0, giving a lift of showWidth*155/83, about 1.87 widths.
     */
    private final static float[] upLoadStart = new float[]{
            5.0f,
            3.0f,
            7.0f,
            6.0f,
            9.0f,
            2.0f,
            4.0f,
            0,
            10.0f,
            1.0f
    };

    /**
     * Candidate images for the falling burst; addRandomsAnim picks one at random for each image it
     * spawns.
     */
    private final static String[] randomPaths = new String[]{
            "frame/swaying_lights/01.webp",
            "frame/swaying_lights/02.webp",
            "frame/swaying_lights/03.webp",
            "frame/swaying_lights/04.webp",
            "frame/swaying_lights/05.webp",
            "frame/swaying_lights/06.webp",
            "frame/swaying_lights/07.webp"
    };

    /**
     * The single image that addRandomAnim uses for every sparkle.
     */
    private final static String randomPath = "frame/swaying_lights/14.webp";

    /**
     * Sized when the class initializes and shared by all instances, so loading and recycling must
     * stay bracketed by the create and delete record calls.
     */
    private static Bitmap[] upLoadBitmaps = new Bitmap[upLoadPaths.length];
    private static Bitmap[] randomBitmaps = new Bitmap[randomPaths.length];
    private static Bitmap randomBmp = null;

    public SwayingLightsFramePart(Context context,long time){
        super(context,time);
        // Shared bitmaps are only loaded when the base class reports this record call as the one
        // that should load them; otherwise the existing static arrays are reused.
        if(addCreateObjectRecord(SwayingLightsFramePart.class)){
            if(isNotEmpty(randomBitmaps)){
                for(int idx = 0;idx<randomPaths.length;idx++){
                    randomBitmaps[idx] = getImageFromAssets(randomPaths[idx]);
                }
            }
            if(isNotEmpty(upLoadBitmaps)){
                for(int idx = 0;idx<upLoadPaths.length;idx++){
                    upLoadBitmaps[idx] = getImageFromAssets(upLoadPaths[idx]);
                }
            }

            randomBmp = getImageFromAssets(randomPath);
        }
    }

    /**
     * Guards the loading loops; the arrays are created with fixed sizes, so this is false only for
     * zero-length path tables.
     */
    private boolean isNotEmpty(Object[] objects){
        return objects != null && objects.length != 0;
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        // Drawing is left entirely to the base class, which renders the AnimImages collected in
        // animImages.
        super.onDraw(canvas, time);
    }

    @Override
    public void onRelease() {
        // Recycles first and then nulls each slot; the spawners test for null or recycled bitmaps,
        // so touches after this add nothing.
        if(delCreateObjectRecord(SwayingLightsFramePart.class)){

            for(Bitmap bmp:upLoadBitmaps){
                release(bmp);
            }

            for(Bitmap bmp:randomBitmaps){
                release(bmp);
            }

            for(int idx = 0;idx<upLoadBitmaps.length;idx++){
                upLoadBitmaps[idx] = null;
            }

            for(int idx = 0;idx<randomBitmaps.length;idx++){
                randomBitmaps[idx] = null;
            }

            release(randomBmp);
            randomBmp = null;
        }
    }

    /**
     * Adds a burst of 150 falling images, and the top row as well, but only while isFirst is still
     * true.
     */
    private void addAnimImage(int idx, int lastIdx, long currentPlayTime){
        if(isFirst)
            addUpLoadAnimImage(currentPlayTime);
        for(int idx2 = 0;idx2<150;idx2++)
            addRandomsAnim(currentPlayTime);
    }

    /**
     * Adds one sparkle whose rotation, scale, brightness and alpha all loop in reverse for its
     * whole life.
     */
    private void addRandomAnim(long time){
        if(randomBmp == null || randomBmp.isRecycled()){
            return;
        }


        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<>();
        imageList.add(randomBmp);

        animImage.setImages(imageList);
        // Life runs from duration up to 2*duration-1, so duration must be positive for nextInt.
        // For example, duration 3000, time 500 and a draw of 1200 give end 4700 and dura 4200.
        long end = duration+time+random.nextInt((int) duration);

        long dura = end -time;

        animImage.setStartTime(time);
        animImage.setEndTime(end);
        // Width is the relative size 50 plus 0 to 24 pixels.
        animImage.setShowWidth(getFValueFromRelative(50)+random.nextInt(25));
        List<ValueAnimator> animatorList = new ArrayList<>();
        int w = (int) canvasWidth;
        int h = (int) canvasHeight;
        // Clamps to 20, and the bound of nextInt below is kept at least 1.
        if(w<20)w= 20;
        if(h<20)h = 20;
        // X and Y keep the sparkle at least 30 px short of the right and bottom edges.
        animImage.setX(random.nextInt(Math.max(1, w-30)));
        animImage.setY(random.nextInt(Math.max(1, h-30)));

        int rotate = random.nextInt(360);
        //旋转
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "rotate", rotate, rotate + random.nextInt(180) + 45);
        setAnim(animator, dura);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animatorList.add(animator);

        // X缩放
        float max = random.nextFloat()*2+1;
        animator = ObjectAnimator.ofFloat(animImage, "xScale", 0, 1, max, 0);
        setAnim(animator, dura);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(animator);

        // Y缩放
        animator = ObjectAnimator.ofFloat(animImage, "yScale", 0, 1, max, 0);
        setAnim(animator, dura);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(animator);

        // Sixteen brightness keyframes spread evenly over dura make a flicker around 79 to 85,
        // with two peaks at 100.
        animator = ObjectAnimator.ofInt(animImage, "brightness",0,85,79,100,79,85,79,85,79,85,79,100,79,85,79,0);
        animator.setDuration(dura);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animatorList.add(animator);

        //透明度
        animator = ObjectAnimator.ofInt(animImage, "alpha", 0, random.nextInt(255), 220, 255, 220, 0);
        setAnim(animator,dura);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animatorList.add(animator);

        // Starting alpha before any animator has updated it.
        animImage.setAlpha(255);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Adds one falling image. If the randomly chosen slot is null or recycled, it returns without
     * adding anything.
     */
    private void addRandomsAnim(long time){
        if(randomBitmaps == null)return;

        List<Bitmap> imageList = new ArrayList<>();

        int rdIdx = random.nextInt(randomBitmaps.length);

        if(randomBitmaps[rdIdx] == null||randomBitmaps[rdIdx].isRecycled()) return;

        AnimImage animImage = new AnimImage(context);

        imageList.add(randomBitmaps[rdIdx]);

        animImage.setImages(imageList);

        // Life is duration minus 0 to 999 ms. For example, duration 3000 and a draw of 250 give
        // dura 2750.
        long end = duration+time-random.nextInt(1000);

        long dura = end -time;

        animImage.setStartTime(time);
        animImage.setEndTime(end);
        // Width is the relative size 5 plus a random extra below the relative size 2, which must
        // be at least 1 for nextInt.
        animImage.setShowWidth(getIValueFromRelative(5)+random.nextInt(getIValueFromRelative(2)));
        animImage.setX(random.nextInt((int)canvasWidth));

        // With isFirst set, the image starts in the upper half of the canvas; otherwise it starts
        // up to a fifth of the canvas height above the top edge, so it falls into view.
        float startY = isFirst?random.nextInt((int) (canvasHeight/2.0f)):-random.nextInt((int) (canvasHeight/5));

        animImage.setY(startY);

        List<ValueAnimator> animatorList = new ArrayList<>();

        ObjectAnimator animator;
        // If animator setup throws, the trace is printed and this image is simply not added.
        try {
            // Y移动
            animator= ObjectAnimator.ofFloat(animImage, "y", startY, canvasHeight*0.8f+random.nextInt((int)(canvasHeight/4.f)));
            setAnim(animator, dura);
            animatorList.add(animator);

            // alpha，淡入淡出
            animator = ObjectAnimator.ofInt(animImage, "alpha", random.nextInt(150),255,100+random.nextInt(155), random.nextInt(255),0);
            animator.setDuration(dura);
            animatorList.add(animator);



            animImage.setAnimators(animatorList);
            animImages.add(animImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fits as many whole slots of width w as the canvas allows and spreads the leftover into c+1
     * equal gaps. For example, canvas 1080 and w 110 give c = 9 and pw = (1080-990)/10 = 9.
     */
    private void addUpLoadAnimImage(long time){
        if(upLoadBitmaps == null|| upLoadBitmaps.length == 0)return;

        float w = getFValueFromRelative(110);

        int c = (int) (canvasWidth/w);

        float pw = (canvasWidth - c*w)/(c+1);

        for(int i = 0;i<c;i++){
            addUpLoadAnim(time,i,upLoadBitmaps[i%upLoadBitmaps.length],pw,w);

        }
    }

    /**
     * Adds one top-row image that swings vertically forever, starting at time.
     */
    private void addUpLoadAnim(long time,int idx,Bitmap bitmap,float padding,float imgWidth){
        if(bitmap == null|| bitmap.isRecycled())return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<>();
        imageList.add(bitmap);
        animImage.setImages(imageList);

        animImage.setStartTime(time);

        // End time is Long.MAX_VALUE, so the row stays for the rest of playback.
        animImage.setEndTime(Long.MAX_VALUE);

        animImage.setAlpha(255);

        animImage.setShowWidth(imgWidth);

        // Slot idx sits at idx*(width+padding)+padding, leaving one gap before the first image and
        // between each pair.
        animImage.setX(idx*animImage.getShowWidth()+padding*(idx+1));
        // A negative Y that lifts the image above the top edge by the slot's factor from
        // upLoadStart.
        float max = -animImage.getShowWidth()*(upLoadStart[idx%upLoadStart.length]+150)/83;

        // Even slots run from 0 to max and odd slots from max back to 0, so neighbours swing in
        // opposite phase. For example, with max -186 an even slot goes 0 to -186 and an odd slot
        // goes -186 to 0.
        float start = idx%2 ==0?0:max;
        animImage.setY(start);
        List<ValueAnimator> animatorList = new ArrayList<>();

        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", start, max-start);
        // Each slot's half-period is shortened by up to 499 ms, so the slots drift out of step
        // over time.
        animator.setDuration(duration/2-random.nextInt(500));
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(animator);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Sets up one linear run over dura. Callers that need a loop change the repeat count after
     * this call.
     */
    private void setAnim(ObjectAnimator animator,long dura){
        animator.setDuration(dura);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Skips null or already recycled bitmaps, so the release loops can pass every slot.
     */
    private void release(Bitmap bitmap){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    @Override
    protected void onTouch(float touchX, float touchY, long time) {
        if(isFirst){
            addUpLoadAnimImage(time-startTime);
            isFirst = false;
            addAnimImage(0,0, time-startTime);

            lastAddTime = time;
            lastAddTime2 = time;
        }

        // Math.abs also triggers a spawn when time moves backwards by more than the gap.
        if(Math.abs(time-lastAddTime)>duration/6){
            addAnimImage(0, 0, time-startTime);
            lastAddTime = time;
        }


        if(Math.abs(time-lastAddTime2)>duration/30){
            addRandomAnim(time-startTime);
            lastAddTime2 = time;
        }
    }

    @Override
    public int hashCode() {
        return -1319210019;
    }

}
