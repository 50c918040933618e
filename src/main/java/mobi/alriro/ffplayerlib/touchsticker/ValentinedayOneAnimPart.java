/*
 * Builds a Valentine touch effect out of image layers. On the first touch it lays out a static
 * scene and four rising float images. The scene is a background square sized to the canvas's
 * shorter side, two fill strips beside it, and two caption images, one of which fades in and out.
 * Later touches add two more floats whenever more than a third of the duration has passed since
 * the last batch. The bitmaps are static and shared: the constructor loads them and onRelease
 * recycles them, each gated by the base class's create-record calls. Every layer is an AnimImage
 * with its own animators, appended to the inherited animImages list.
 */
package mobi.alriro.ffplayerlib.touchsticker;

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

/**
 * 情人节特效动画 第一种类型
 */
public class ValentinedayOneAnimPart extends  AbsTouchAnimPart {


    private static String[] paths = {"frame/valentineday_one/002.webp","frame/valentineday_one/003.webp"};
    /**
     * Static bitmaps are shared by every instance, so loading and recycling must go through the
     * create-record gates in the constructor and onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap iLoveYouBitmap;
    private static Bitmap happyBitmap;
    private static Bitmap fillBitmap;
    private Paint paint;
    private static Bitmap bgBitmap;

    public ValentinedayOneAnimPart(Context context, long duration){
        super(context, duration);
        // Static bitmaps are loaded only when addCreateObjectRecord returns true; otherwise the
        // existing static references are kept as they are.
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
    private void addAnimImage(long startTime){
        if(bmps==null)
            return;
        // Stops if the background was never loaded or has been recycled and nulled by onRelease.
        if (bgBitmap==null||bgBitmap.isRecycled()){
            return;
        }
        AnimImage animImage_title = new AnimImage(context);
        List<Bitmap> bps_title = new ArrayList<>();
        // One day in milliseconds, 1000*60*60*24 = 86,400,000, used as the end time of every
        // static layer.
        long duration_title = 1000l*60*60*24;
        bps_title.add(bgBitmap);
        animImage_title.setImages(bps_title);
        animImage_title.setStartTime(startTime);
        animImage_title.setEndTime(startTime + duration_title);
        float scale;
        float l;
        float w;
        float h;
        int margin = 2;
        // The background is shown as a square of the shorter canvas side, centred on the longer
        // axis; e.g. 1920x1080 gives w = 1080, l = 420, h = 0. scale maps the longer canvas side
        // onto the bitmap's width or height and later sizes the captions.
        if (canvasWidth>canvasHeight){
            scale = canvasWidth/ bgBitmap.getWidth();
            w = canvasHeight;
            l = (canvasWidth - canvasHeight)/2;
            h = 0;
        }else{
            scale = canvasHeight/ bgBitmap.getHeight();
            w = canvasWidth;
            l = 0;
            h = (canvasHeight - canvasWidth)/2;
        }
        List<ValueAnimator> anims = new ArrayList<>();
        animImage_title.setShowWidth(w);
        animImage_title.setX(l);
        animImage_title.setY(h);
        animImage_title.setAlpha(255);
        animImage_title.setAnimators(anims);
        animImages.add(animImage_title);

        AnimImage images_fill = new AnimImage(context);
        List<Bitmap> bps_fill = new ArrayList<>();
        bps_fill.add(fillBitmap);
        images_fill.setImages(bps_fill);
        images_fill.setStartTime(startTime);
        images_fill.setEndTime(startTime + duration_title);
        // Fill strips cover the bands beside the square and reach margin pixels into it, leaving
        // no gap at the seam. For 1920x1080 this strip's x = -(1080 - (420 + 2)) = -658, so its
        // right edge sits at 422. The other strip's x = 1920 - 422 = 1498, two pixels inside the
        // square's right edge at 1500.
        if (canvasWidth>canvasHeight){
            images_fill.setShowWidth(canvasHeight);
            images_fill.setX(-(w-((canvasWidth-w)/2+margin)));
            images_fill.setY(0);
        }else {
            images_fill.setShowWidth(canvasWidth);
            images_fill.setX(0);
            images_fill.setY(-(w-(canvasHeight-w)/2-margin));
        }
        List<ValueAnimator> animImageFill = new ArrayList<>();
        images_fill.setAlpha(255);
        images_fill.setAnimators(animImageFill);
        animImages.add(images_fill);

        AnimImage images_fill_1 = new AnimImage(context);
        List<Bitmap> bps_fill_1 = new ArrayList<>();
        bps_fill_1.add(fillBitmap);
        images_fill_1.setImages(bps_fill_1);
        images_fill_1.setStartTime(startTime);
        images_fill_1.setEndTime(startTime + duration_title);
        if (canvasWidth>canvasHeight){
            images_fill_1.setShowWidth(canvasHeight);
            images_fill_1.setX(canvasWidth-((canvasWidth-w)/2+margin));
            images_fill_1.setY(0);
        }else {
            images_fill_1.setShowWidth(canvasWidth);
            images_fill_1.setX(0);
            images_fill_1.setY(canvasHeight-(canvasHeight-w)/2-margin);
        }
        List<ValueAnimator> aimImgFill_1 = new ArrayList<>();
        images_fill_1.setAlpha(255);
        images_fill_1.setAnimators(aimImgFill_1);
        animImages.add(images_fill_1);

        AnimImage animImage_Iloveyou = new AnimImage(context);
        List<Bitmap> bps_Iloveyou = new ArrayList<>();
        long duration_Iloveyou = 2400l;
        bps_Iloveyou.add(iLoveYouBitmap);
        animImage_Iloveyou.setImages(bps_Iloveyou);
        animImage_Iloveyou.setStartTime(startTime);
        animImage_Iloveyou.setEndTime(startTime + duration_title);
        // Caption width is the bitmap width times scale plus a fixed 0.4; the near-square branch
        // overrides it with scale plus 0.8.
        float showWidth = iLoveYouBitmap.getWidth() * ((float)scale+0.4f);
        animImage_Iloveyou.setShowWidth(showWidth);
        // Canvases whose sides differ by at most 10 pixels count as square and get their own
        // positions on the 1080-unit grid.
        if(Math.abs(canvasWidth - canvasHeight)<=10){
            float iloveyouScale = scale + 0.8f;
            float w_iloveyou = iLoveYouBitmap.getWidth()*iloveyouScale;
            animImage_Iloveyou.setShowWidth(w_iloveyou);
            animImage_Iloveyou.setX(getFWidthFromRelative(120));
            animImage_Iloveyou.setY(getFHeightFromRelative(780));


        }else if (canvasWidth>canvasHeight){
            animImage_Iloveyou.setX(getFWidthFromRelative(273));
            animImage_Iloveyou.setY(getFHeightFromRelative(750));
        }else {
            animImage_Iloveyou.setX(getFWidthFromRelative(100));
            animImage_Iloveyou.setY(getFHeightFromRelative(670));
        }

        List<ValueAnimator> anims_iloveyou = new ArrayList<>();
        // Fades in, holds and fades out over 2400 ms. setAnim then replaces the linear
        // interpolator with an accelerate-decelerate one and makes the fade repeat forever, while
        // the layer's end time stays one day out.
        ObjectAnimator imgAnmim = ObjectAnimator.ofInt(animImage_Iloveyou,"alpha",0,255,255,0);
        imgAnmim.setInterpolator(new LinearInterpolator());
        setAnim(imgAnmim,duration_Iloveyou);
        anims_iloveyou.add(imgAnmim);
        animImage_Iloveyou.setAlpha(255);
        animImage_Iloveyou.setAnimators(anims_iloveyou);
        animImages.add(animImage_Iloveyou);

        AnimImage animImage_happy = new AnimImage(context);
        List<Bitmap> bps_happy = new ArrayList<>();
        bps_happy.add(happyBitmap);
        animImage_happy.setImages(bps_happy);
        animImage_happy.setStartTime(startTime);
        animImage_happy.setEndTime(startTime + duration_title);
        animImage_happy.setShowWidth(happyBitmap.getWidth()*((float)scale+0.4f));
        if(Math.abs(canvasWidth - canvasHeight)<=10){
            animImage_happy.setX(getFWidthFromRelative(660));
            animImage_happy.setY(getFHeightFromRelative(930));
        }else if(canvasWidth>canvasHeight){
            animImage_happy.setX(getFWidthFromRelative(680));
            animImage_happy.setY(getFHeightFromRelative(840));
        }else {
            // Portrait overrides the width set above with a smaller 0.2 offset.
            animImage_happy.setShowWidth(happyBitmap.getWidth()*((float)scale+0.2f));
            animImage_happy.setX(getFWidthFromRelative(540));
            animImage_happy.setY(getFHeightFromRelative(800));
        }
        List<ValueAnimator> anims_happy = new ArrayList<>();
        animImage_happy.setAlpha(255);
        animImage_happy.setAnimators(anims_happy);
        animImages.add(animImage_happy);
    }


    @SuppressLint("AnimatorKeep")
    private void addFloatAnimImage(long startTime){
        if(bmps==null)
            return;
        // Picks one of the two float bitmaps at random.
        Bitmap bm = bmps[random.nextInt(bmps.length)];
        AnimImage ai = new AnimImage(context);
        List<Bitmap> bps = new ArrayList<>();
        long dur = 3500;
        // Square and landscape canvases keep 3500 ms; portrait gets 6200 ms.
        if(!(Math.abs(canvasWidth - canvasHeight)<=10)){
            if(canvasWidth>canvasHeight){
                dur = 3500l;
            }
            else {
                dur = 6200l;
            }
        }
        bps.add(bm);
        ai.setImages(bps);
        ai.setStartTime(startTime);
        ai.setEndTime(startTime + dur);
        float iValueFromRelative = getIValueFromRelative(178);
        // random width between 65% and 100% of the relative size
        float showWidth = random.nextInt((int) (iValueFromRelative*0.35f)) + iValueFromRelative*0.65f;
        // x centres the image on a random column, and y starts in the lower half, from H/2 up to
        // just under H. nextInt throws if its bound is not positive, so the canvas must be at
        // least 1 pixel wide and 2 high.
        float x = random.nextInt((int) canvasWidth)-showWidth/2f;
        float y = random.nextInt((int) (canvasHeight /2))+canvasHeight/2f;

        List<ValueAnimator> anims = new ArrayList<>();
        // Eight keyframes give seven equal steps: the image fades in over the first seventh, stays
        // fully opaque, then fades out over the last seventh. At 3500 ms each fade spans about 500
        // ms of animator fraction.
        ObjectAnimator imgAnmim = ObjectAnimator.ofInt(ai,"alpha",0,255,255,255,255,255,255,0);
        imgAnmim.setInterpolator(new LinearInterpolator());
        setAnim(imgAnmim,dur);
        anims.add(imgAnmim);

        // Moves from the start y to -100, above the top edge; the repeat count of 1 is overwritten
        // to infinite by setAnim below.
        ObjectAnimator imgAnmim_0 = ObjectAnimator.ofFloat(ai,"y",y,-100f);
        imgAnmim_0.setInterpolator(new LinearInterpolator());
        imgAnmim_0.setRepeatCount(1);
        anims.add(imgAnmim_0);
        setAnim(imgAnmim_0,dur);

        ai.setShowWidth(showWidth);
        ai.setX(x);
        ai.setY(y);
        ai.setAlpha(255);
        ai.setAnimators(anims);
        animImages.add(ai);
    }

    /**
     * Shared animator setup: sets the duration, replaces any interpolator with
     * accelerate-decelerate, and repeats indefinitely, since -1 is ValueAnimator.INFINITE.
     */
    private void setAnim(ValueAnimator animator,long duration){
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(-1);

    }

    /**
     * 根据一个相对数获取bitmap 的根据比例的以整型表示的宽度
     * @param iV 相对数字
     * @return 宽度
     */
    public int getIWidthFromRelative(float iV){
        // Maps a value on a 1080-unit design grid to canvas pixels and rounds it; e.g. canvasWidth
        // 720 and iV 120 give 80.
        return Math.round(canvasWidth*(iV/1080f));
    }

    public float getFWidthFromRelative(float iV){
        return canvasWidth*(iV/1080f);
    }

    /**
     * Same computation as getFHeightFromRelative, returned as a float without rounding.
     */
    public float getIHeightFromRelative(float iV){
        return canvasHeight*(iV/1080f);
    }

    public float getFHeightFromRelative(float iV){
        return canvasHeight*(iV/1080f);
    }

    private RectF rectF;

    @Override
    public void onDraw(Canvas canvas, long playTime) {
        super.onDraw(canvas,playTime);
    }

    private boolean isFirst = true;
    private long lastAddTime;

    @Override
    public void onTouch(float fx, float fy, long time) {
        // The first touch builds the static scene and four floats. Times passed to AnimImage are
        // relative to startTime, while lastAddTime keeps the absolute touch time.
        if(isFirst){
            isFirst = false;
            addAnimImage(time - startTime);
            lastAddTime = time;
            for (int i = 0; i < 4; i++) {

                addFloatAnimImage(time - startTime);
            }
        }
        // Adds two more floats when more than a third of duration has passed since the last batch;
        // abs also fires this if time jumps backwards. On the first touch lastAddTime was just
        // set, so this does not fire then. E.g. with duration 9000, a touch 3001 ms after the last
        // batch adds two.
        if(Math.abs(time-lastAddTime)>(duration/3)){
            for (int i = 0; i < 2; i++) {

                addFloatAnimImage(time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when delCreateObjectRecord returns true. The references
        // are then nulled, so the null and recycled checks in addAnimImage treat them as gone.
        if(delCreateObjectRecord(ValentinedayOneAnimPart.class)){
            for (Bitmap bm:bmps) {
                if(bm!=null&&!bm.isRecycled()){
                    bm.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            if (iLoveYouBitmap!=null&&!iLoveYouBitmap.isRecycled()){
                iLoveYouBitmap.recycle();
            }
            iLoveYouBitmap = null;
            if (happyBitmap!=null&&!happyBitmap.isRecycled()){
                happyBitmap.recycle();
            }
            happyBitmap = null;
            if (fillBitmap!=null&&!fillBitmap.isRecycled()){
                fillBitmap.recycle();
            }
            fillBitmap = null;
            if (bgBitmap!=null&&!bgBitmap.isRecycled()){
                bgBitmap.recycle();
            }
            bgBitmap = null;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so every instance hashes identically.
        return -88170556;
    }
}
