/*
 * Spawns rising balloon sprites and twinkling tinted glow dots where a touch lands, each as an
 * AnimImage with its own animators added to animImages. The balloon images and the drawn glow
 * bitmap are static, so every instance shares them. They are loaded only when
 * addCreateObjectRecord returns true and are recycled in onRelease only when delCreateObjectRecord
 * returns true. onTouch throttles the two spawners on separate clocks, lastAddTime for dots and
 * lastAddTime1 for balloon bursts. Each spawn may push endTime out so the part lasts until its
 * last sprite ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class NyBalloonAnimPart extends AbsTouchAnimPart{
    private static String[]pathBall={"touchanim/ny_balloon/01.webp",
            "touchanim/ny_balloon/02.webp",
            "touchanim/ny_balloon/03.webp",
            "touchanim/ny_balloon/04.webp",};
    /**
     * Soft white dot rendered by drawCircle and tinted per sprite in addAnimImage1; it is null
     * before drawCircle runs and after onRelease recycles it.
     */
    private static Bitmap bmp;
    private static Bitmap[] bmpBall=new Bitmap[pathBall.length];
    /**
     * RRGGBB tints for the glow dots; every entry must be six hex digits because addAnimImage1
     * parses fixed two-character slices.
     */
    private String[]colors={"00F5FF","FF6A6A","FFD700","FFB5C5","FFE4C4","FFFFFF"};
    public NyBalloonAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(NyBalloonAnimPart.class)){
            drawCircle();
            for (int i = 0; i <pathBall.length ; i++) {
                bmpBall[i]=getImageFromAssets(pathBall[i]);
            }
        }

    }

    /**
     * Timestamp of the last three-balloon burst, kept apart from the inherited lastAddTime so
     * balloons and dots are throttled independently.
     */
    long lastAddTime1;

    /**
     * Builds one balloon from a randomly chosen image, with start and end times relative to
     * startTime; e.g. startTime 1000, a touch at 1500 and duration 2000 give stime 500, etime 2500
     * and an endTime of at least 3500.
     */
    private void addAnimImage(final float x, final float y, long start) {
        if (bmpBall == null) return;
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<>();
        int num=random.nextInt(bmpBall.length);
        animBmps.add(bmpBall[num]);
        animImage.setImages(animBmps);

        long stime = start;
        long etime = stime + duration;

        if (endTime < startTime + etime) {
            endTime = startTime + etime;
        }
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);

        animImage.setAlpha(255);

        // Width is 65 plus 0 to 38 relative units, and the initial position is scattered by up to
        // 68 units either way on each axis around the touch point.
        int w = getIValueFromRelative(65) + getIValueFromRelative(random.nextInt(39));
        int h = Math.round(w / animImage.getWhScale());
        float st=random.nextInt(2)==0?(-getIValueFromRelative(random.nextInt(69))):getIValueFromRelative(random.nextInt(69));
        float q=random.nextInt(2)==0?-getIValueFromRelative(random.nextInt(69)):getIValueFromRelative(random.nextInt(69));
        animImage.setX(x-w/2+st);
        animImage.setY(y-h/2+q);
        animImage.setShowWidth(w);

        List<ValueAnimator> list = new ArrayList<>();

        // Two quadratic curves bulge right and then left, giving an S-shaped rise of 1000 units
        // straight above the touch point; the listener samples it by arc length, so the
        // accelerating interpolator makes the balloon speed up as it climbs.
        Path path=new Path();
        path.moveTo(x,y);
        float toX=x+getIValueFromRelative(150);
        float toY=y-getIValueFromRelative(400);
        path.quadTo(toX,toY,x,y-getIValueFromRelative(600));
        float toX1=x-getIValueFromRelative(150);
        float toY1=y-getIValueFromRelative(800);
        path.quadTo(toX1,toY1,x,y-getIValueFromRelative(1000));
        final PathMeasure pathMeasure=new PathMeasure();
        pathMeasure.setPath(path, false);
        ValueAnimator va=ValueAnimator.ofFloat(0,pathMeasure.getLength());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value=(float)animation.getAnimatedValue();
                float[] point=new float[2];
                pathMeasure.getPosTan(value,point,null);
                animImage.setX(point[0]-0);
                animImage.setY(point[1]);
            }
        });
        va.setDuration(duration);
        va.setInterpolator(new AccelerateInterpolator());
        list.add(va);
        // A second animator on the y property starts from the scattered position and moves 1080
        // units up over the same duration with the same acceleration.
        ObjectAnimator alphaAnim=ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()-getIValueFromRelative(1080));
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        list.add(alphaAnim);

        // Tilt starts at 29 to 38 degrees toward a random side and eases to zero by the end; alpha
        // is fixed per balloon between 55 and 254.
        float animRotate=random.nextInt(2)==0?(-29-random.nextInt(10)):(29+random.nextInt(10));
        animImage.setRotate(animRotate);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", animRotate, 0);
        rotateAnim.setDuration(duration);
        list.add(rotateAnim);
        animImage.setAlpha(random.nextInt(200)+55);
        animImage.setAnimators(list);
        animImages.add(animImage);
    }

    /**
     * Builds one glow dot; the touch coordinates go unused, and the dot lands at a random spot on
     * the canvas, fades in and out, and drifts vertically.
     */
    private void addAnimImage1(float x, float y, long start) {
        if (bmp == null) return;
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<>();
        animBmps.add(bmp);
        animImage.setImages(animBmps);

        long stime = start;
        long etime = stime + duration;

        if (endTime < startTime + etime) {
            endTime = startTime + etime;
        }
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);

        int color = random.nextInt(colors.length);
        // Each two-digit slice becomes a 0..1 channel, e.g. FF6A6A gives 1.0, about 0.416 and
        // about 0.416.
        animImage.setRGB(Integer.valueOf(colors[color].substring(0,2),16)/255f,Integer.valueOf(colors[color].substring(2,4),16)/255f,Integer.valueOf(colors[color].substring(4,6),16)/255f);

        // Width is 39 plus 0 to 38 relative units.
        int w = getIValueFromRelative(39) + getIValueFromRelative(random.nextInt(39)) ;
        animImage.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();

        // Canvas size is clamped to at least 20 so the random position bound stays usable. A size
        // below 31 leaves showWidth-30 at zero or below, so the bound passed to nextInt is kept at 1.
        int showWidth = (int) canvasWidth;
        if (showWidth<20){
            showWidth=20;
        }
        int showHeight = (int) canvasHeight;
        if (showHeight<20){
            showHeight=20;
        }
        animImage.setX(random.nextInt(Math.max(1, showWidth-30)));
        animImage.setY(random.nextInt(Math.max(1, showHeight-30)));
        // Alpha runs from 0 up to 255 and back to 0, so the dot twinkles; the y animator runs
        // linearly from the current value to an offset of up to 99 units up or down.
        ObjectAnimator alphaAnim=ObjectAnimator.ofInt(animImage,"alpha",0,255,0);
        alphaAnim.setDuration(duration);
        animators.add(alphaAnim);
        int q=random.nextInt(2)==0?getIValueFromRelative(random.nextInt(100)):-getIValueFromRelative(random.nextInt(100));
        ObjectAnimator rotateAnim=ObjectAnimator.ofFloat(animImage,"y",animImage.getY()-q);
        rotateAnim.setDuration(duration);
        rotateAnim.setInterpolator(new LinearInterpolator());
        animators.add(rotateAnim);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Draws a white disc of radius 15 centered at (40,40) on a 70x70 ARGB bitmap, softened by a
     * blur of radius 3, and stores it in the shared bmp.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70,70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40,40,15,paint);

    }

    @Override
    public void onRelease() {
        // The shared bitmaps are freed only when delCreateObjectRecord returns true; otherwise
        // this returns without touching them.
        if(!delCreateObjectRecord(NyBalloonAnimPart.class)){
            return;
        }
        for (Bitmap bitmap:bmpBall){
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The slots are nulled after recycling so that no recycled bitmap stays referenced from
        // the shared array.
        for (int i = 0; i <bmpBall.length ; i++) {
            bmpBall[i]=null;
        }
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long t) {
        // The first touch spawns three balloons and one dot at once and starts both throttle
        // clocks.
        if (isFirst) {
            for (int j = 0; j <3; j++) {
                addAnimImage(x, y, t - startTime);
            }
            addAnimImage1(x,y,t-startTime);
            isFirst = false;
            lastAddTime = t;
            lastAddTime1=t;
        }

        // Math.abs lets a backward jump in t trigger a spawn too; with a duration of 3000, a dot
        // needs more than 60 ms since the last one, and a balloon burst needs more than 500 ms.
        if (Math.abs(t - lastAddTime) > duration / 50) {
            addAnimImage1(x,y,t-startTime);
            lastAddTime = t;
        }
        if (Math.abs(t - lastAddTime1) > duration / 6) {
            for (int j = 0; j <3; j++) {
                addAnimImage(x, y, t - startTime);
            }
            lastAddTime1=t;
        }

    }

    @Override
    public int hashCode() {
        return -732127864;
    }
}
