/*
 * Drops petal sprites along curved paths from the upper part of the canvas, mostly toward the
 * bottom edge, adding two at a time while touches continue. Thirteen bitmaps are loaded into a
 * static array when addCreateObjectRecord allows. onTouch adds a pair on the first touch and
 * another whenever the timestamp moves more than duration/30 from the last addition. addAnimImage
 * picks an image and one of thirteen curved paths, then gives a new AnimImage a path-following
 * ValueAnimator, a spin and a fade. onRelease recycles and nulls the shared bitmaps when
 * delCreateObjectRecord allows.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 花瓣 框
 */
public class PetalFramePart extends AbsTouchAnimPart {
    private static String paths[]={"frame/petal/petal_1.png","frame/petal/petal_2.png"
            ,"frame/petal/petal_3.png","frame/petal/petal_4.png"
            ,"frame/petal/petal_5.png","frame/petal/petal_6.png"
            ,"frame/petal/petal_7.png","frame/petal/petal_8.png"
            ,"frame/petal/petal_9.png","frame/petal/petal_10.png"
            ,"frame/petal/petal_11.png","frame/petal/petal_12.png"
            ,"frame/petal/petal_13.png"};
    /**
     * Static and sized to paths, so all instances share one slot per image; after onRelease the
     * slots are null.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];
    private boolean isFirst=true;
    public PetalFramePart(Context context, long maxTime) {
        super(context, maxTime);
        if(addCreateObjectRecord(PetalFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
    }
    /**
     * Timestamp of the last added pair, compared against duration/30 in onTouch.
     */
    private long lastAddTime;
    int lastIndex=-1;
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long offsetTime){
        if(bmps==null) return;
        //1.添加动画图片
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bts=new ArrayList<>();
        // A draw matching lastIndex is redrawn once and the second draw is used as is, so repeats
        // are still possible.
        int index =random.nextInt(bmps.length);
        if(index==lastIndex){
            index=random.nextInt(bmps.length);
        }
        // Returns without adding anything once the shared bitmaps have been released or recycled.
        if(bmps[index]==null||bmps[index].isRecycled()) return;
        bts.add(bmps[index]);
        animImage.setImages(bts);

        //随机时间开始
        long startTime=offsetTime+random.nextInt((int) duration / 2);
        long endTime=startTime+duration;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        //动画时间
        int time=Long.valueOf(duration).intValue();

        List<ValueAnimator> objectAnimators = new ArrayList<>();
        Path path = new Path();

        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        // Width is 40 units on the 1080 reference plus 0 to 29 pixels, so 40 to 69 on a 1080-wide
        // canvas.
        int w=getIWidthFromRelative(40)+random.nextInt(30);
        //路径
        int maxInt=random.nextInt(bmps.length);
        if(maxInt==0){
            startX=canvasWidth*0.10f;
            // The start lies in the top 55% of the canvas, and canvasHeight must make this bound
            // positive, since nextInt throws otherwise.
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=0;
            endY=canvasHeight;

            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX-100;
            float bcy=(startY-endY)/2+endY+100;

            path.quadTo(bcX, bcy, endX,endY);
        }else if(maxInt==1){
            startX=canvasWidth*0.80f;
            startY=getFHeightFromRelative(random.nextInt(120));
            endX=canvasWidth;
            endY=canvasHeight/2;

            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX-50;
            float bcy=(startY-endY)/2+endY+50;

            path.quadTo(bcX, bcy,endX,endY);

        }else if(maxInt==2){
            startX=canvasWidth*0.7f;
            startY=random.nextInt((int)(canvasHeight*0.55));
            float endX2=getIWidthFromRelative(200)+startX;
            endY=canvasHeight;

            path.moveTo(startX, startY);
            float bcX=(startX-endX2)/2+endX2-150;
            float bcy=(startY-endY)/2+endY+150;

            path.quadTo(bcX, bcy, endX2,endY);

        }else if(maxInt==3){
            startX=getIWidthFromRelative(random.nextInt(120))+canvasWidth*0.6f;
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=canvasWidth*0.6f-getIWidthFromRelative(150);

            endY=canvasHeight;

            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX+150;
            float bcy=(startY-endY)/2+endY-150;
            path.quadTo(bcX, bcy, endX,endY);

        }else if(maxInt==4){
            startX=canvasWidth*0.8f;
            startY=0.3f*canvasHeight+random.nextInt((int)(canvasHeight*0.40));
            float endX2=canvasWidth*0.68f;
            endY=canvasHeight;
            path.moveTo(startX,startY);
            float bcX=(startX-endX2)/2+endX2-150;
            // Here the half-difference is subtracted, which puts the control point below the
            // bottom edge: with startY 800 on a 1920-high canvas, bcy is 120 + 1920 + 560 + 150 =
            // 2750.
            float bcy=120+endY-(startY-endY)/2+150;
            path.quadTo(bcX, bcy, endX2,endY);

        }else if(maxInt==5){
            startX=canvasWidth/2;
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=canvasWidth;
            endY=canvasHeight;
            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX-150;
            float bcy=(startY-endY)/2+endY+150;

            path.quadTo(bcX, bcy, endX,endY);


        }else if(maxInt==6) {
            startX = canvasWidth*0.34f;
            startY = random.nextInt((int)(canvasHeight*0.55));
            endX = 0;
            endY = canvasHeight;
            path.moveTo(startX,startY);
            float bcX=canvasWidth*0.34f;
            float bcy=canvasHeight-getFHeightFromRelative(300);

            path.quadTo(bcX, bcy, endX,endY);

        }else if(maxInt==7) {
            // Two quadratic segments run down the centre line, from the top to 0.4 of the height
            // and then to the bottom. Their control points are shifted 100 left and then 100
            // right, giving an S shape.
            startX = canvasWidth / 2;
            endX = canvasWidth / 2;
            endY = canvasHeight * 0.4f;
            float endX2 = canvasWidth / 2;
            float endY2 = canvasHeight;
            path.moveTo(startX, 0);
            float bcX = (startX - endX) / 2 + endX - 100;
            float bcy = (0 - endY) / 2 + endY;

            path.quadTo(bcX, bcy, endX, endY);

            float bcX2 = (endX - endX2) / 2 + endX2 + 100;
            float bcy2 = (endY - endY2) / 2 + endY2;
            path.quadTo(bcX2, bcy2, endX2, endY2);
            startY = 0;

        }else if(maxInt==8){
            startX=canvasWidth *0.3f;
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=canvasWidth *0.5f;
            endY=canvasHeight;
            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX-150;
            float bcy=(startY-endY)/2+endY+150;

            path.quadTo(bcX, bcy, endX,endY);

        }else if(maxInt==9){
            // These canvas fractions pass through the 1080-relative helpers again, so they are
            // scaled twice. On a 1080-wide canvas they are unchanged, but at width 720 startX is
            // 0.35 * 720 = 252 and then 720 * 252 / 1080 = 168.
            float relativeStartX=canvasWidth *0.35f;
            float relativeStartY=random.nextInt((int)(canvasHeight*0.55));
            float relativeEndX=canvasWidth *0.2f;
            float relativeEndY=canvasHeight;
            startX=getFWidthFromRelative(relativeStartX);
            startY=getFHeightFromRelative(relativeStartY);
            endX=getFWidthFromRelative(relativeEndX);
            endY=getFHeightFromRelative(relativeEndY);
            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX+150;
            float bcy=120+endY+(startY-endY)/2-150;

            path.quadTo(bcX, bcy, endX,endY);


        }else if(maxInt==10){
            startX=canvasWidth *0.2f;
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=canvasWidth *0.4f;
            endY=canvasHeight;
            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX-30;
            float bcy=(startY-endY)/2+endY+30;

            path.quadTo(bcX, bcy, endX,endY);

        }else if(maxInt==11){
            startX=canvasWidth *0.6f;
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=canvasWidth *0.2f;
            endY=canvasHeight;
            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX-150;
            float bcy=(startY-endY)/2+endY+150;

            path.quadTo(bcX, bcy, endX,endY);

        }else if(maxInt==12){
            startX=canvasWidth *0.7f;
            startY=random.nextInt((int)(canvasHeight*0.55));
            endX=canvasWidth *0.8f;
            endY=canvasHeight;
            path.moveTo(startX,startY);
            float bcX=(startX-endX)/2+endX+50;
            float bcy=(startY-endY)/2+endY-50;

            path.quadTo(bcX, bcy, endX,endY);

        }
        // Moves the petal by distance along the path rather than by curve parameter. The animator
        // runs from 0 to the path length, and the listener turns each distance into a point with
        // getPosTan. With setAnim's accelerate-decelerate interpolator, the petal speeds up and
        // then slows down.
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(objectAnimator, time);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] pos = new float[2];

                pathMeasure.getPosTan(value, pos, null);
                animImage.setX(pos[0]);
                animImage.setY(pos[1]);
            }
        });
        objectAnimators.add(objectAnimator);
        animImage.setShowWidth(w);
        // Initial position, shown until the first animator update.
        animImage.setX(startX);
        animImage.setY(startY);
        // Eleven evenly spaced keyframes give ten intervals, so the petal fades in over the first
        // tenth of the time and out over the last tenth: 0 to 400 and 3600 to 4000 for time 4000.
        // The linear interpolator is set after setAnim, so it replaces setAnim's
        // accelerate-decelerate curve.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0,255,255,255,255,255,255,255,255,255,0});
        setAnim(objectAnimator2,time);
        objectAnimator2.setInterpolator(new LinearInterpolator());
        // Spins from 0 to a random 0 to 719 degrees over the same time.
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0,random.nextInt(720)});
        setAnim(objectAnimator3, time);
        objectAnimators.add(objectAnimator3);
        objectAnimators.add(objectAnimator2);
        animImage.setAlpha(255);
        animImage.setAnimators(objectAnimators);
        animImages.add(animImage);
    }
    private void setAnim(ValueAnimator objectAnimator, long time) {
        objectAnimator.setDuration(time);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }
    public float getFHeightFromRelative(float value) {
        return 1f * canvasHeight * (value / 1080f);
    }

    public float getFWidthFromRelative(float value) {
        return 1f*canvasWidth*(value/1080f);
    }
    public float getIHeightFromRelative(float value) {
        return 1f * canvasHeight * (value / 1080f);
    }

    /**
     * Rounded width scaling against a 1080 reference: 200 on a 720-wide canvas gives 133.33, which
     * rounds to 133.
     */
    public int getIWidthFromRelative(float value) {
        return  Math.round(1f*canvasWidth*(value/1080f));
    }

    @Override
    public void onRelease() {
        // Recycling depends on delCreateObjectRecord because the array is static. The slots are
        // then nulled while the array is kept, so the per-slot null check in addAnimImage stops
        // any further petals.
        if(delCreateObjectRecord(PetalFramePart.class)){
            for (Bitmap b:bmps) {
                if(b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    @Override
    public void onTouch(float touchX, float touchY, long timestamp) {
        // The first touch adds a pair at once and sets lastAddTime to this timestamp. The
        // difference checked below is therefore 0, which adds no second pair unless duration/30 is
        // negative.
        if(isFirst){
            for (int i = 0; i < 2; i++) {
                addAnimImage(timestamp-startTime);
            }
            isFirst=false;
            lastAddTime=timestamp;
        }
        // Later touches add a pair once the timestamp is more than duration/30 from the last
        // addition, for example more than 100 with duration 3000. Touches inside that window leave
        // lastAddTime unchanged, so the window is measured from the last addition, not the last
        // touch.
        if(Math.abs(timestamp-lastAddTime)>(duration/30)){
            for (int i = 0; i < 2; i++) {
                addAnimImage(timestamp-startTime);
            }
            lastAddTime=timestamp;
        }
    }

    /**
     * A constant value, so all instances hash equally.
     */
    @Override
    public int hashCode() {
        return 1024530614;
    }
}
