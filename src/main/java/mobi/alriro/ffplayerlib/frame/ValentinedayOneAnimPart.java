/*
 * Builds a touch-triggered frame overlay for video: a centered background square with two fill
 * strips covering the leftover canvas, two text stickers, and a stream of small stickers that
 * drift upward from the lower half. The bitmaps are static, so every instance shares them; they
 * are loaded in the constructor and recycled in onRelease, each only when the base class's
 * create/delete record calls return true. Nothing is drawn until onTouch runs. The first touch
 * adds the fixed layout and four floating stickers, and later touches add two more each time more
 * than a third of the duration has passed since the last batch.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class ValentinedayOneAnimPart extends AbsTouchAnimPart{
    private static Bitmap bgBitmap;
    private static Bitmap iLoveYouBitmap;
    private static Bitmap fillBitmap;
    private static Bitmap happyBitmap;
    /**
     * Sticker images for the floating layer; bmps holds them at the same indices.
     */
    private static String[] paths = {
            "frame/valentineday_one/002.webp",
            "frame/valentineday_one/003.webp"

    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private long lastAddTime;
    private RectF rectF;
    private Paint paint;

    public ValentinedayOneAnimPart(Context context, long time) {
        super(context, time);
        // Assets are decoded only when this call returns true; otherwise the instance reuses the
        // shared bitmaps already loaded.
        if(addCreateObjectRecord(ValentinedayOneAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            bgBitmap = getImageFromAssets("frame/valentineday_one/001.png");
            iLoveYouBitmap = getImageFromAssets("frame/valentineday_one/008.png");
            happyBitmap = getImageFromAssets("frame/valentineday_one/004.webp");
            fillBitmap = getImageFromAssets("frame/valentineday_one/fill.webp");
        }
        rectF = new RectF();
        paint = new Paint();
        paint.setColor(0xfffdb2d0);
        paint.setStyle(Paint.Style.FILL);
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long time) {
        if (bmps == null) {
            return;
        }
        // The fixed layout depends on bgBitmap's size, so nothing is added if it is missing or
        // already recycled by onRelease.
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }

        AnimImage animImage = null;
        List<Bitmap> images = null;
        AnimImage animImage1 = null;
        List<Bitmap> images1 = null;
        AnimImage animImage2 = null;
        List<Bitmap> images2 = null;
        AnimImage animImage3 = null;
        List<Bitmap> images3 = null;
        AnimImage animImage4 = null;
        List<Bitmap> images4 = null;

        // 1000*60*60*24 = 86,400,000 ms, or 24 hours, so the fixed layer effectively stays visible
        // for any video length.
        long continueTime = 1000 * 60 * 60 * 24;
        long startTime =  time;
        long endTime = startTime + continueTime;

        //bgBitmap
        animImage = new AnimImage(context);
        images = new ArrayList<>();
        images.add(bgBitmap);
        animImage.setImages(images);
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        float scale = 1f;
        float x=0;float y=0;
        float showWidth = 0;
        // The background is drawn as a square whose side is the shorter canvas edge, centered
        // along the longer edge. For a 1920x1080 canvas, x = (1920-1080)/2 = 420 and showWidth =
        // 1080. The scale is the canvas's longer edge divided by the matching bitmap edge, and it
        // is later used to size the text stickers.
        if (canvasWidth > canvasHeight) {
            scale = canvasWidth/bgBitmap.getWidth();
            x =(canvasWidth-canvasHeight)/2f;
            y = 0;
            showWidth = canvasHeight;
        } else {
            scale = canvasHeight/bgBitmap.getHeight();
            y =(canvasHeight-canvasWidth)/2f;
            x = 0;
            showWidth = canvasWidth;
        }
        List<ValueAnimator> animators = new ArrayList<>();
        animImage.setShowWidth(showWidth);
        animImage.setX(x);
        animImage.setY(y);
        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        animImages.add(animImage);

        //填充背景
        animImage1 = new AnimImage(context);
        images1 = new ArrayList<>();
        images1.add(fillBitmap);
        animImage1.setImages(images1);
        animImage1.setStartTime(startTime);
        animImage1.setEndTime(endTime);
        // The left or top fill strip is one square wide and ends 2 px inside the background
        // square. On a 1920x1080 canvas, x = -(1080-420-2) = -658, so it spans -658 to 422,
        // overlapping the square (which starts at 420) by 2 px.
        if (canvasWidth > canvasHeight) {
            animImage1.setShowWidth(canvasHeight);
            animImage1.setX(-(showWidth-(canvasWidth-showWidth)/2-2));
            animImage1.setY(0);
        } else {
            animImage1.setShowWidth(canvasWidth);
            animImage1.setX(0);
            animImage1.setY(-(showWidth-(canvasHeight-showWidth)/2-2));
        }
        animators = new ArrayList<>();
        animImage1.setAlpha(255);
        animImage1.setAnimators(animators);
        animImages.add(animImage1);

        //填充背景
        animImage2 = new AnimImage(context);
        images2 = new ArrayList<>();
        images2.add(fillBitmap);
        animImage2.setImages(images2);
        animImage2.setStartTime(startTime);
        animImage2.setEndTime(endTime);
        // The right or bottom strip mirrors the first one. On a 1920x1080 canvas, x = 1920-(420+2)
        // = 1498, which overlaps the square's right edge at 1500 by 2 px.
        if (canvasWidth > canvasHeight) {
            animImage2.setShowWidth(canvasHeight);
            animImage2.setX(canvasWidth-((canvasWidth-showWidth)/2+2));
            animImage2.setY(0);
        } else {
            animImage2.setShowWidth(canvasWidth);
            animImage2.setX(0);
            animImage2.setY(canvasHeight-(canvasHeight-showWidth)/2-2);
        }
        animators = new ArrayList<>();
        animImage2.setAlpha(255);
        animImage2.setAnimators(animators);
        animImages.add(animImage2);






        //iLoveYou
        animImage3 = new AnimImage(context);
        images3 = new ArrayList<>();
        images3.add(iLoveYouBitmap);
        animImage3.setImages(images3);
        animImage3.setStartTime(startTime);
        animImage3.setEndTime(endTime);
        animImage3.setShowWidth(iLoveYouBitmap.getWidth() * (scale+0.4f));
        // Canvases whose width and height differ by at most the relative value 10 (near square) or
        // 280 get a larger sticker (scale+0.8) at their own positions. Other canvases fall through
        // to the landscape or portrait placement. The tests run in this order, so the tighter
        // threshold wins.
        if (Math.abs(canvasWidth - canvasHeight)<=getIValueFromRelative(10)) {
            animImage3.setShowWidth(iLoveYouBitmap.getWidth() * (scale + 0.8f));
            animImage3.setX(getFWidthFromRelative(120));
            animImage3.setY(getFHeightFromRelative(780));
        }else  if (Math.abs(canvasWidth - canvasHeight)<=getIValueFromRelative(280)) {
            animImage3.setShowWidth(iLoveYouBitmap.getWidth() * (scale + 0.8f));
            animImage3.setX(getFWidthFromRelative(120));
            animImage3.setY(getFHeightFromRelative(720));
        } else if (canvasWidth > canvasHeight) {
            animImage3.setX(getFWidthFromRelative(273));
            animImage3.setY(getFHeightFromRelative(750));
        } else {
            animImage3.setX(getFWidthFromRelative(100));
            animImage3.setY(getFHeightFromRelative(670));
        }

        animators = new ArrayList<>();
        // The text fades in, holds, then fades out; the four values split the 2.4 s cycle into
        // three equal parts of 0.8 s each. setAnim then replaces the linear interpolator with
        // accelerate-decelerate and repeats the animation forever.
        ObjectAnimator animator1 = ObjectAnimator.ofInt(animImage3, "alpha", 0, 255,255,0);
        animator1.setInterpolator(new LinearInterpolator());
        setAnim(animator1,(long)(1000*2.4));
        animators.add(animator1);
        animImage3.setAlpha(255);

        animImage3.setAnimators(animators);
        animImages.add(animImage3);


        //happy
        animImage4 = new AnimImage(context);
        images4 = new ArrayList<>();
        images4.add(happyBitmap);
        animImage4.setImages(images4);
        animImage4.setStartTime(startTime);
        animImage4.setEndTime(endTime);
        animImage4.setShowWidth(happyBitmap.getWidth() * (scale+0.4f));
        if (Math.abs(canvasWidth - canvasHeight)<=getIValueFromRelative(10)) {
            animImage4.setX(getFWidthFromRelative(660));
            animImage4.setY(getFHeightFromRelative(930));
        }else  if (Math.abs(canvasWidth - canvasHeight)<=getIValueFromRelative(280)) {
            animImage4.setX(getFWidthFromRelative(660));
            animImage4.setY(getFHeightFromRelative(850));
        } else if (canvasWidth > canvasHeight) {
            animImage4.setX(getFWidthFromRelative(680));
            animImage4.setY(getFHeightFromRelative(840));
        } else {
            // Only the portrait case shrinks the sticker, to scale+0.2 instead of scale+0.4.
            animImage4.setShowWidth(happyBitmap.getWidth() * (scale+0.2f));
            animImage4.setX(getFWidthFromRelative(540));
            animImage4.setY(getFHeightFromRelative(800));
        }
        animators = new ArrayList<>();
        animImage4.setAlpha(255);
        animImage4.setAnimators(animators);
        animImages.add(animImage4);

    }


    //float bmp
    @SuppressLint("AnimatorKeep")
    private void addFloatAnimImage(long time) {
        if (bmps == null) return;

        // Each floating sticker picks one of the bmps images at random.
        Bitmap bmp = bmps[random.nextInt(bmps.length)];

        long continueTime = 3500;
        // This test compares raw pixels (10), not a relative value. Near-square and landscape
        // canvases get a 3.5 s rise, and portrait gets 6.2 s so the sticker can cover the taller
        // travel distance.
        if (Math.abs(canvasWidth - canvasHeight)<=10 || canvasWidth > canvasHeight){
            continueTime = 3500;
        }else{
            continueTime = 6200;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        animImage.setStartTime(time);
        animImage.setEndTime(time + continueTime);

        float w = getIValueFromRelative(178);
        //表情随机大小
        float qw = w*0.65f+random.nextInt((int) (w*0.35f));
        // Subtracting qw/2 centers the sticker on a random x across the canvas width; y starts
        // somewhere in the lower half of the canvas.
        float x = random.nextInt((int) canvasWidth)-qw/2;
        float y = random.nextInt((int) (canvasHeight/2))+canvasHeight/2;

        List<ValueAnimator>  animators = new ArrayList<>();


        // The eight keyframes make seven equal segments, so alpha fades in over the first 1/7 and
        // out over the last 1/7. For 3500 ms, each fade takes 500 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255,255,255,255,255,255,0);
        animator1.setInterpolator(new LinearInterpolator());
        setAnim(animator1,continueTime);
        animators.add(animator1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animImage, "y", y, -100f);
        animator2.setInterpolator(new LinearInterpolator());
        // setAnim runs after this line and resets the repeat count to INFINITE. The image's end
        // time of time+continueTime is what limits it to one rise.
        animator2.setRepeatCount(1);
        animators.add(animator2);
        setAnim(animator2,continueTime);

        animImage.setShowWidth(qw);
        animImage.setX(x);
        animImage.setY(y);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Shared timing setup: this sets the duration and infinite repeat, and it overwrites any
     * interpolator set earlier with accelerate-decelerate.
     */
    private void setAnim(ValueAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Maps a coordinate from a 1080-unit reference onto the canvas height. For example, a value of
     * 720 on a 1920-high canvas gives 1920*(720/1080) = 1280.
     */
    public float getFHeightFromRelative(float value) {
        return canvasHeight*(value/1080);
    }

    public float getFWidthFromRelative(float value) {
        return canvasWidth*(value/1080);
    }

    public float getIHeightFromRelative(float value) {
        return canvasHeight*(value/1080);
    }

    /**
     * Same mapping as getFWidthFromRelative, but the result is rounded to an int. For example, 120
     * on a 1920-wide canvas gives 213.33, which rounds to 213.
     */
    public int getIWidthFromRelative(float value) {
        return Math.round(canvasWidth*(value/1080));
    }

    @Override
    public void onDraw(Canvas canvas, long videoTime) {
        super.onDraw(canvas,videoTime);
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are freed only when this call returns true. The bmps array itself
        // stays allocated, and its entries are set to null.
        if (delCreateObjectRecord(ValentinedayOneAnimPart.class)) {
            for(Bitmap b:bmps){
                if(b!=null && !b.isRecycled()){
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
            if (iLoveYouBitmap!=null && !iLoveYouBitmap.isRecycled()){
                iLoveYouBitmap.recycle();
            }
            iLoveYouBitmap = null;

            if (happyBitmap!=null && !happyBitmap.isRecycled()){
                happyBitmap.recycle();
            }
            happyBitmap = null;

            if (fillBitmap!=null && !fillBitmap.isRecycled()){
                fillBitmap.recycle();
            }
            fillBitmap = null;

            if (bgBitmap!=null && !bgBitmap.isRecycled()){
                bgBitmap.recycle();
            }
            bgBitmap = null;
        }
    }

    @Override
    public void onTouch(float x, float y, long videoTime) {
        // The offsets passed in are videoTime-startTime, so the images' start and end times are
        // relative to when this part began.
        if (isFirst) {
            isFirst = false;

            addAnimImage(videoTime-startTime);

            lastAddTime = videoTime;
            for (int i = 0; i < 4; i++) {
                addFloatAnimImage(videoTime-startTime);
            }

        }

        // Math.abs lets a backward seek also trigger a new batch once the gap exceeds duration/3;
        // lastAddTime then moves to the current time.
        if (Math.abs(videoTime-lastAddTime) > duration/3) {
            for (int i = 0; i < 2; i++) {
                addFloatAnimImage(videoTime-startTime);
            }
            lastAddTime = videoTime;
        }

    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so all instances share one hash bucket, and
        // equality is left to equals.
        return -88170556;
    }
}
