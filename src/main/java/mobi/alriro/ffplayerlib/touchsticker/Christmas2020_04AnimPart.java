/*
 * Adds one Christmas image per throttled touch and sends it along a random curve that falls below
 * the touch. Alpha, rotation and scale come from one of seven random variants. The static bitmap
 * array, shared by every instance, is filled when addCreateObjectRecord allows and recycled when
 * delCreateObjectRecord allows. addAnimImage sets each AnimImage's timing, size, path and
 * animators. A ValueAnimator walks the path through PathMeasure and writes x and y on every frame.
 * Two public helpers scale a value against a 1080 reference on the canvas height or width.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class Christmas2020_04AnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[6];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public Christmas2020_04AnimPart(Context context, long duration) {
        super(context,duration);
        for(int i=0;i<paths.length;i++){
            paths[i] = "touchanim/christmas2020_04/"+(i+1)+".webp";
        }
        if(addCreateObjectRecord(Christmas2020_04AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    private void addAnimImage(float addX, float addY, long startTime){
        if(bmps==null) return;
        final AnimImage animImage=new AnimImage(context);
        List<Bitmap> anim=new ArrayList<Bitmap>();
        int imagePos=random.nextInt(bmps.length);
        anim.add(bmps[imagePos]);
        animImage.setImages(anim);
        //设置时间
        long startRT=startTime;
        long endRT= startRT + duration + (duration / 2);
        if(endTime < this.startTime + endRT) endTime= this.startTime + endRT;
        long progressDuration=endRT-startRT;
        animImage.setStartTime(startRT);
        animImage.setEndTime(endRT);
        //设置默认的属性
        animImage.setAlpha(255);
        // The width is the relative 70, made either 15 narrower or 10 wider with equal chance.
        float showWidth=getIValueFromRelative(70) + (random.nextInt(2)==0?-getIValueFromRelative(15):getIValueFromRelative(10));
        int showHeight=Math.round(showWidth/animImage.getWhScale());
        animImage.setX(addX - (int)(showWidth/2));
        animImage.setY(addY - (int)(showHeight/2));
        animImage.setShowWidth(showWidth);
        //动画
        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();

        //沿随机路径移动，并改变透明度、旋转和缩放
        ObjectAnimator v1,v2,v3,v4;
        int cas = random.nextInt(7);//随机移动效果
        v1 = v2 = v3 = v4 = null;

        // Unlike the sizes, path offsets are raw pixels. The control point lies 0 to 599 right of
        // and 100 to 399 below the touch, and the end lies 0 to 599 left of and 700 to 1099 below
        // it. Each variant shifts that end further left or down.
        Path path = new Path();
        float c1x =addX+random.nextInt(600);
        float c1y =addY+100+random.nextInt(300);
        float endX =addX-  random.nextInt(600);
        float endY =addY+700+random.nextInt(400);

        if(cas==0){
            path.moveTo(addX, addY);
            path.quadTo(c1x,c1y,endX,endY);
            v1 = ObjectAnimator.ofInt(animImage,"alpha",100,255);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",0,360);
        }
        else if(cas==1){
            path.moveTo(addX, addY);
            path.quadTo(c1x,c1y,endX-300,endY);
            // With a single value, the animator runs from the property's current value, which was
            // set to 255 above, so alpha stays opaque.
            v1 = ObjectAnimator.ofInt(animImage,"alpha",255);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",360,0);
            v4 = ObjectAnimator.ofFloat(animImage,"xScale",1,1.3f);
            v2 = ObjectAnimator.ofFloat(animImage,"yScale",1,1.3f);
        }
        else if(cas==2){
            path.moveTo(addX, addY);
            path.quadTo(c1x,c1y,endX-500,endY);
            v1 = ObjectAnimator.ofInt(animImage,"alpha",255);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",150,260);
            v4 = ObjectAnimator.ofFloat(animImage,"xScale",1,1.2f);
            v2 = ObjectAnimator.ofFloat(animImage,"yScale",1,1.2f);
        }
        else if(cas==3){
            path.moveTo(addX, addY);
            path.quadTo(c1x,c1y,endX-700,endY);
            v1 = ObjectAnimator.ofInt(animImage,"alpha",255);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",300,100);
            // Three keyframes make the shrink to half size happen in the first half, and the size
            // then holds for the rest.
            v4 = ObjectAnimator.ofFloat(animImage,"xScale",1,0.5f,0.5f);
            v2 = ObjectAnimator.ofFloat(animImage,"yScale",1,0.5f,0.5f);
        }
        else if(cas==4){
            path.moveTo(addX, addY);
            path.quadTo(c1x,c1y,endX-900,endY+200);
            v1 = ObjectAnimator.ofInt(animImage,"alpha",255);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",0,260);
        }
        else if(cas==5){
            path.moveTo(addX, addY);
            path.quadTo(c1x,c1y,endX-300,endY+400);
            v1 = ObjectAnimator.ofInt(animImage,"alpha",255,255,130,100);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",90,200);
            v4 = ObjectAnimator.ofFloat(animImage,"xScale",1,1.4f);
            v2 = ObjectAnimator.ofFloat(animImage,"yScale",1,1.4f);
        }
        else if(cas==6){
            path.moveTo(addX, addY);
            // This variant uses a cubic curve with its own random control points, still ending 700
            // to 1099 below the touch.
            path.cubicTo(addX-random.nextInt(100),addY+400+random.nextInt(300),
                         addX+random.nextInt(300),addY+300+random.nextInt(400),
                         addX-random.nextInt(300),addY+700+random.nextInt(400));
            v1 = ObjectAnimator.ofInt(animImage,"alpha",255,200);
            v3 = ObjectAnimator.ofFloat(animImage,"rotate",0,300);
            v4 = ObjectAnimator.ofFloat(animImage,"xScale",1,1.4f);
            v2 = ObjectAnimator.ofFloat(animImage,"yScale",1,1.4f);
        }
        // Variants 0 and 4 create no scale animators, so the pair is added only when both exist.
        // AccelerateInterpolator makes the growth speed up toward the end.
        if(v4!=null && v2!=null){
            v4.setDuration(progressDuration);
            v2.setDuration(progressDuration);
            v4.setInterpolator(new AccelerateInterpolator());
            v2.setInterpolator(new AccelerateInterpolator());
            anims.add(v4);
            anims.add(v2);
        }
        if(v1!=null){
            v1.setDuration(progressDuration);
            v1.setInterpolator(new LinearInterpolator());
            anims.add(v1);
        }
        if(v3!=null) {
            //旋转速度平均（差值器为线性，重复模式为 RESTART）
            v3.setDuration(progressDuration - 200 + random.nextInt(Math.round(200)));
            v3.setInterpolator(new LinearInterpolator());
            v3.setRepeatCount(-1);
            v3.setRepeatMode(ValueAnimator.RESTART);
            anims.add(v3);
        }
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path,false);
        // Animating the distance linearly from 0 to the path length moves the image at constant
        // speed along the curve.
        ValueAnimator valueAnimator =ValueAnimator.ofFloat(0,pathMeasure.getLength());

        setAnim(valueAnimator,progressDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float distance = (float) animator.getAnimatedValue();
                float[] ps = new float[2];
                // getPosTan fills ps with the point at that distance. The point becomes x and y
                // directly, without the half-size offset used when the image was first placed.
                pathMeasure.getPosTan(distance, ps, null);
                animImage.setX(ps[0]);
                animImage.setY(ps[1]);
            }
        });
        anims.add(valueAnimator);

        animImage.setAnimators(anims);

        animImages.add(animImage);
    }

    private void setAnim(ValueAnimator animator, long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Scales a value given against a height of 1080 to the canvas height; for example, 540 on a
     * 1920 canvas gives 960.
     */
    public float getFHeightFromRelative(float getFHeightFromRelative){
        return canvasHeight*(getFHeightFromRelative/1080);
    }
    /**
     * Applies the same scaling against the canvas width, whatever the parameter is called.
     */
    public float getFWidthFromRelative(float getFHeightFromRelative){
        return canvasWidth*(getFHeightFromRelative/1080);
    }
    /**
     * Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
     */
    @Override
    public void onRelease(){
        if(delCreateObjectRecord(Christmas2020_04AnimPart.class)){
            for (int i = 0; i < bmps.length; i++) {
                if(bmps[i] != null && !bmps[i].isRecycled()){
                    bmps[i].recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // New images need more than duration/100 between them, for example over 10 ms for duration
        // 1000.
        if(Math.abs(time - lastAddTime) > duration / 100){
            addAnimImage(x,y,time-startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return -284256439;
    }
}
