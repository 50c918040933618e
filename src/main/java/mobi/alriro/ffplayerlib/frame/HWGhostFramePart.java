/*
 * Sends ghost sprites along preset flight paths across the frame, fading each in and out. Six
 * bitmaps sit in a static array shared by all instances. The randomly chosen bitmap index also
 * selects the route, so each ghost image keeps its own curve. addAnimImage builds a Path for that
 * index, moves the image along it with a ValueAnimator and PathMeasure, and adds an alpha
 * animator. onTouch adds two ghosts on the first call and two more whenever over a quarter of
 * duration has passed.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWGhostFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/wh_ghost/001.webp",
            "frame/wh_ghost/002.webp",
            "frame/wh_ghost/003.webp",
            "frame/wh_ghost/004.webp",
            "frame/wh_ghost/005.webp",
            "frame/wh_ghost/006.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private boolean isFirst=true;
    private long lastAddTime;

    public HWGhostFramePart(Context context, long duration) {
        super(context, duration);
        // Loaded only when addCreateObjectRecord returns true; other instances reuse the shared
        // array.
        if (addCreateObjectRecord(HWGhostFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage( long startTime) {
        if (bmps==null){
            return;
        }
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();

        // Once onRelease has recycled and cleared the shared bitmaps, this check makes the method
        // add nothing.
        int ran=random.nextInt(bmps.length);
        if (bmps[ran]==null||bmps[ran].isRecycled()){
            return;
        }
        bitmaps.add(bmps[ran]);

        animImage.setImages(bitmaps);
        // A random delay in [0, duration/2) spreads out the pair added together; the lifetime
        // after it is duration.
        long start = (long) random.nextInt((int) duration / 2);
        long endTime = start + duration;
        long animDuration = endTime - start;
        animImage.setStartTime(startTime + start);
        animImage.setEndTime(startTime + endTime);

        // Display width is 2.5 times the bitmap's pixel width, independent of canvas size.
        int showWidth = Math.round(2.5f * bitmaps.get(0).getWidth());

        final float startX;
        final float startY;
        final float endX;
        final float endY;
        final float controlX;
        final float controlY;

        List<ValueAnimator> animators = new ArrayList<>();



        Path path = new Path();
        // Route 0 starts near the right edge (relative x 900 to 1179, y 540 to 1039) and curves
        // 1100 left and 600 up, with the control point 140 below the start.
        if (ran==0){

            int temXP=900+random.nextInt(280);
            int temYP=540+random.nextInt(500);

            startX=getFWidthFromRelative(temXP);
            startY=getFHeightFromRelative(temYP);
            endX=getFWidthFromRelative(temXP-1100);
            endY=getFHeightFromRelative(temYP-600);
            controlX=endX+getFWidthFromRelative(100);
            controlY=startY+getFHeightFromRelative(140);

            path.moveTo(startX,startY);
            path.quadTo(controlX, controlY, endX, endY);
        }else if (ran==1){
            int temXP=-300+random.nextInt(100) ;
            int temYP=700+random.nextInt(380);
            startX=getFWidthFromRelative(temXP);
            startY=getFHeightFromRelative(temYP);
            endX=getFWidthFromRelative(temXP+1280);
            endY=getFHeightFromRelative(temYP-700);
            controlX=endX-getFWidthFromRelative(300);
            controlY=startY-getFHeightFromRelative(140);

            path.moveTo(startX, startY);
            path.quadTo(controlX, controlY, endX, endY);
        } else if(ran==2){
            int temXP=100-random.nextInt(200) ;
            int temYP=800+random.nextInt(200);
            startX=getFWidthFromRelative(temXP);
            startY=getFHeightFromRelative(temYP);
            endX=getFWidthFromRelative(temXP+680);
            endY=getFHeightFromRelative(temYP-1100);
            controlX=endX;
            controlY=startY-getFHeightFromRelative(500);

            path.moveTo(startX, startY);
            path.quadTo(controlX, controlY, endX, endY);
        } else if (ran==3){
            int temXP=-300+random.nextInt(100) ;
            int temYP=500+random.nextInt(380);
            int temXP2=700+random.nextInt(400) ;
            int temYP2=-random.nextInt(200);
            startX=getFWidthFromRelative(temXP);
            startY=getFHeightFromRelative(temYP);
            endX=getFWidthFromRelative(temXP2);
            endY=getFHeightFromRelative(temYP2);
            controlX=endX-getFWidthFromRelative(200);
            controlY=startY-getFHeightFromRelative(280);

            path.moveTo(startX,startY);
            path.quadTo(controlX, controlY, endX, endY);
        } else if (ran==4){

            // Route 4 is a straight vertical rise at one random x, from y 900 to 1279 up to y -300
            // to -399.
            int temXP=150+random.nextInt(930) ;
            int temYP=900+random.nextInt(380);
            int temXP2=temXP ;
            int temYP2=-300-random.nextInt(100);
            startX=getFWidthFromRelative(temXP);
            startY=getFHeightFromRelative(temYP);
            endX=getFWidthFromRelative(temXP2);
            endY=getFHeightFromRelative(temYP2);
            path.moveTo(startX,startY);
            path.lineTo(endX,endY);

        } else if(ran==5){

            // Route 5 follows an oval arc from 60 degrees sweeping 190, the oval shrunk by one
            // random 0 to 49 units on every side. Its start fields stay 0, so the image sits at
            // 0,0 until the path animator's first update moves it.
            float temX=getFValueFromRelative(random.nextInt(50));

            float left=getFWidthFromRelative(-50)+temX;
            float top=getFHeightFromRelative(-80)+temX;
            float right=getFWidthFromRelative(900)-temX;
            float bottom=getFHeightFromRelative(800)-temX;

            RectF rectF=new RectF(left,top,right,bottom);
            path.addArc(rectF, 60,190);
            startX=0;
            startY=0;
            endX=0;
            endY=0;
        }else {
            startX=0;
            startY=0;
            endX=0;
            endY=0;
        }


            // PathMeasure supplies the path length. Animating a distance from 0 to that length and
            // asking getPosTan for the point at each distance moves the image along the curve,
            // eased by setAnim's accelerate-decelerate interpolator.
            final PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, false);
            ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
            setAnim(pathAnimator, (int) duration);
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    float[] desPoint = new float[2];
                    // 得到 val 时刻的 x、y 坐标
                    pathMeasure.getPosTan(val, desPoint, null);

                    animImage.setX(desPoint[0]);
                    animImage.setY(desPoint[1]);
                }
            });
            animators.add(pathAnimator);


        animImage.setShowWidth(showWidth);
        animImage.setX(startX);
        animImage.setY(startY);

       // Seven keyframes give six equal steps, so with linear timing the ghost fades in over the
       // first sixth and out over the last; duration 3000 gives 500 ms each way. The linear
       // interpolator must be set after setAnim, which installs accelerate-decelerate.
       final ObjectAnimator scale = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255,0);

        setAnim(scale, (int) duration);
        scale.setInterpolator(new LinearInterpolator());
        animators.add(scale);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ValueAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }
    /**
     * Positions use 1080 relative units per canvas dimension; e.g. canvasHeight 1920 and 540 give
     * 960.
     */
    public float getFHeightFromRelative(float relativeHeight) {
        return canvasHeight * (relativeHeight / 1080f);
    }
    /**
     * The same scaling against canvasWidth: 900 on a canvas 720 wide gives 600.
     */
    public float getFWidthFromRelative(float relativeWidth) {
        return canvasWidth * (relativeWidth / 1080f);
    }
    /**
     * Same result as getFHeightFromRelative, left as an unrounded float.
     */
    public float getIHeightFromRelative(float relativeHeight) {
        return canvasHeight * (relativeHeight / 1080f);
    }

    /**
     * The width conversion rounded to the nearest int.
     */
    public int getIWidthFromRelative(float relativeWidth) {
        return Math.round(canvasWidth * (relativeWidth / 1080f));
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(HWGhostFramePart.class)){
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
            addAnimImage(currentPlayTime - this.startTime);
            addAnimImage(currentPlayTime - this.startTime);
            isFirst=false;
            lastAddTime=currentPlayTime;
        }
        // Math.abs counts seeks either way; with duration 4000, a new pair is added once more than
        // 1000 ms has passed since the last one.
        long timeTemp= Math.abs(currentPlayTime-lastAddTime);
        long temp= duration/4 ;
        if ( timeTemp>temp){
            addAnimImage( currentPlayTime - this.startTime);
            addAnimImage( currentPlayTime - this.startTime);
            lastAddTime=currentPlayTime;
        }
    }

    @Override
    public int hashCode() {
        return 105740320;
    }
}
