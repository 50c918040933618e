/*
 * Spawns falling leaf sprites along a touch trail. Each qualifying touch builds one AnimImage from
 * one of nine shared bitmaps, gives it a random size, and sends it down a randomly bent curve
 * while it rotates, fades and rescales. onTouch decides when to spawn, and addAnimImage builds the
 * sprite and its animator list; each new sprite can push the part's endTime later. The bitmap
 * array is static, so every instance shares it: it is filled in the constructor and recycled in
 * onRelease, each only when the matching record call returns true.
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

public class TksDayLeafAnimPart extends AbsTouchAnimPart {
    /**
     * Every constructor call rebuilds this static array with the asset names
     * touchanim/tks_day_leaf/1.webp through 9.webp.
     */
    private static String[] paths = new String[9];
    /**
     * Entries stay null until a constructor loads them, and onRelease nulls them again.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    @Override
    public int hashCode() {
        // Every instance reports this same fixed value, whatever its state.
        return 958438530;
    }

    public TksDayLeafAnimPart(Context context, long duration){
        super(context,duration);

        for(int i = 0 ; i < paths.length ; i ++){
            paths[i] = "touchanim/tks_day_leaf/" +(i+1)+".webp";
        }

        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the static array already holds.
        if(addCreateObjectRecord(TksDayLeafAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x , float y , long startTime){
        if(bmps == null){
            return;
        }
        //创建一个AnimImage
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);
        animImage.setImages(images);

        //设置这个动画组件的开始、结束时间
        long s = startTime;
        // Sprite times are relative to the part's own startTime and span one and a half durations;
        // for duration 1000 and a relative start of 200, e is 1700 and animDuration is 1500.
        long e = startTime + duration + duration/2;
        // endTime is absolute, so the relative e is shifted by this.startTime, and endTime is only
        // ever raised.
        if(endTime < this.startTime + e) {
            this.endTime = this.startTime + e;
        }

        long animDuration = e - s;

        animImage.setStartTime(s);
        animImage.setEndTime(e);

        animImage.setAlpha(255);

        // Width starts at 70 relative units and then shrinks by 15 or grows by 10 with even
        // chance, giving 55 or 80 units; height follows the image's width-to-height scale.
        int w = getIValueFromRelative(70);

        int zfx = 0;
        if(random.nextInt(2)==0){
            zfx = -getIValueFromRelative(15);
        }else{
            zfx = getIValueFromRelative(10);
        }

        w = w + zfx;
        int h = (int) Math.round(w / animImage.getWhScale());
        // This centres the sprite on the touch only until the path animator's first update, which
        // writes each path point straight into X and Y.
        animImage.setX(x - w/2);
        animImage.setY(y - h/2);

        animImage.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator objectAnimator = null;
        ObjectAnimator object1 = null;
        ObjectAnimator objectAnimatorx = null;
        ObjectAnimator objectAnimatory = null;
        ObjectAnimator objectAnimatorz = null;
        ObjectAnimator xScaleAnimator = null;

        // Picks one of seven motion variants, 0 to 6.
        int tufoTip = random.nextInt(7);


        Path path = new Path();
        // These offsets are raw pixels, not relative units. The control point lies 0 to 599 right
        // of and 100 to 399 below the touch, and the end point 0 to 599 left of and 700 to 1099
        // below it; variants 1 to 5 push the end point further.
        float randomGapOffsetx = (int)(random.nextInt(600));
        float randomGapOffsety = (int)(random.nextInt(300) + 100);
        float tx = x + randomGapOffsetx;
        float ty = y + randomGapOffsety;
        float fx = x - (int)(random.nextInt(600));
        float fy = y + 700 + (int)(random.nextInt(400));
        // Variant 0 has no xScale/yScale pair, so only alpha, rotation and the yScale pulse are
        // added.
        if(tufoTip == 0){
            path.moveTo(x, y);
            path.quadTo(tx, ty, fx, fy);
            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 100, 255);

            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 0f, 360f);

            objectAnimatory = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1f);

        }else if(tufoTip == 1){
            path.moveTo(x, y);
            path.quadTo(tx, ty, fx-300, fy);
            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255);

            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 360f, 0f);

            objectAnimatory = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 0.2f);
            objectAnimatorx = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 1.3f);
            objectAnimatorz = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 1.3f);
        }else if(tufoTip == 2){
            path.moveTo(x, y);
            path.quadTo(tx, ty, fx-500, fy);
            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255);
            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 150, 260);
            xScaleAnimator = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 0.2f);
            objectAnimatorx = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 1.2f);
            objectAnimatorz = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 1.2f);
        }else if(tufoTip == 3){
            path.moveTo(x, y);
            path.quadTo(tx, ty, fx-700, fy);
            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255);
            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 300, 100);
            xScaleAnimator = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1f, 0.2f);
            objectAnimatorx = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 0.5f, 0.5f);
            objectAnimatorz = ObjectAnimator.ofFloat(animImage,"yScale", 1f, 0.5f, 0.5f);
        }else if(tufoTip == 4){
            path.moveTo(x, y);
            path.quadTo(tx, ty, fx-900, fy + 200);
            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255);
            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 260);

            // without a matching xScale animator this one is never added below
            objectAnimatorz = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 0.3f, 0.3f);
        }else if(tufoTip == 5){
            path.moveTo(x, y);
            path.quadTo(tx, ty, fx-300, fy + 400);
            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 130, 100);

            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 90, 200);


            objectAnimatory = ObjectAnimator.ofFloat(animImage, "yScale", 0.3f, 1f, 0.2f);
            objectAnimatorx = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 1.4f);
            objectAnimatorz = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 1.4f);
        }else if(tufoTip == 6){
            path.moveTo(x, y);
            // Variant 6 draws its own cubic curve from fresh random offsets instead of using tx,
            // ty, fx and fy.
            path.cubicTo(x - (int)(random.nextInt(100)), y + 400 + (int)(random.nextInt(300)),
                    x + (int)(random.nextInt(300)), y + 300 + (int)(random.nextInt(400)),
                    x - (int)(random.nextInt(300)), y + 700 + (int)(random.nextInt(400)));

            objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 200);

            object1 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 300);


            xScaleAnimator = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1f, 0.2f);
            objectAnimatorx = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 1.4f);
            objectAnimatorz = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 1.4f);
        }

        // The pair is added only when both exist, which is true for variants 1, 2, 3, 5 and 6.
        if(objectAnimatorx != null && objectAnimatorz != null){
            objectAnimatorx.setDuration(animDuration);
            objectAnimatorz.setDuration(animDuration);
            objectAnimatorx.setInterpolator(new AccelerateInterpolator());
            objectAnimatorz.setInterpolator(new AccelerateInterpolator());
            animators.add(objectAnimatorx);
            animators.add(objectAnimatorz);
        }

        if(objectAnimator != null) {
            objectAnimator.setDuration(animDuration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            animators.add(objectAnimator);
        }

        if(object1 != null) {
            // Each sprite spins at a slightly different rate: the period is animDuration minus 200
            // plus 0 to 199 ms, so 1300 to 1499 ms when animDuration is 1500, restarting forever.
            object1.setDuration(animDuration - 200 + random.nextInt(Math.round(200 )));
            object1.setInterpolator(new LinearInterpolator());
            object1.setRepeatCount(ValueAnimator.INFINITE);
            object1.setRepeatMode(ValueAnimator.RESTART);
            animators.add(object1);
        }

        // Set only in variants 0, 1 and 5; it swings back and forth forever with a period of
        // animDuration.
        if(objectAnimatory != null) {
            objectAnimatory.setDuration(animDuration);
            objectAnimatory.setInterpolator(new LinearInterpolator());
            objectAnimatory.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimatory.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(objectAnimatory);
        }
        // Set only in variants 2, 3 and 6, and it repeats the same way as the yScale pulse.
        if(xScaleAnimator != null) {
            xScaleAnimator.setDuration(animDuration);
            xScaleAnimator.setInterpolator(new LinearInterpolator());
            xScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            xScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(xScaleAnimator);
        }

        // forceClosed is false, so the measured length covers only the open curve from the touch
        // point to its end.
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);

        // The animator runs over distance along the curve, not over a fraction, so getPosTan can
        // take its value directly.
        ValueAnimator anim = ValueAnimator.ofFloat(0, pathMeasure.getLength());

        setAnim(anim,animDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] current = new float[2];
                // The tangent is not needed, so null is passed; current receives the x and y at
                // that distance.
                pathMeasure.getPosTan(value, current, null);

                animImage.setX(current[0]);
                animImage.setY(current[1]);

            }
        });
        animators.add(anim);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Makes the animator play once, linearly, over the given time.
     */
    private void setAnim(ValueAnimator va ,long duration){
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }

    public float getFWidthFromRelative(float r){
        // Scales a value given against a 1080-wide reference to the canvas width; r = 540 on a
        // 720-wide canvas gives 360.
        return canvasWidth * (r / 1080);
    }

    public float getFHeightFromRelative(float r){
        // Uses the same 1080 divisor, applied to canvasHeight.
        return canvasHeight * (r/1080);
    }


    @Override
    public void onRelease() {
        // Recycling happens only when delCreateObjectRecord returns true, and it acts on the
        // static array that every instance shares.
        if(delCreateObjectRecord(TksDayLeafAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }

            // With the slots cleared, any later pass of the loop above skips them through its null
            // check.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long startTime) {
        // The first touch always spawns a sprite. lastAddTime then equals startTime, so the check
        // below sees a gap of zero and adds no second sprite.
        if(isFirst){
            addAnimImage(x,y,startTime - this.startTime);
            isFirst = false;
            lastAddTime = startTime;
        }

        // Later touches spawn only when more than duration/180 ms (integer division) have passed
        // since the last spawn; for duration 1800 that is 10 ms. Math.abs also counts a touch time
        // earlier than lastAddTime.
        if(Math.abs(startTime - lastAddTime) > duration / 180) {
            addAnimImage(x,y,startTime - this.startTime);
            lastAddTime = startTime;
        }
    }
}
