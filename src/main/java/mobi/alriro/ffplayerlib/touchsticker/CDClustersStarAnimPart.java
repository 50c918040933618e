/*
 * Draws a sparkling cluster around the touch from two kinds of sprite. addAnimImage places a
 * larger star that drifts, fades and wobbles, and addAnimImage1 places a small circle that drifts,
 * fades and pulses in scale. onTouch adds a circle on every call but throttles stars. Each
 * sprite's times are offsets from startTime that also push endTime out. Both path lists hold one
 * entry, so the random index is always 0. The static arrays are loaded when addCreateObjectRecord
 * returns true and recycled and cleared when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDClustersStarAnimPart extends AbsTouchAnimPart {
    private final static String[] pathStar = new String[]{
            "touchanim/cd_custar/01.webp",
    };
    private final static String[] pathCir = new String[]{
            "touchanim/cd_custar/02.webp",
    };
    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];
    private static Bitmap[] bmpcir = new Bitmap[pathCir.length];

    public CDClustersStarAnimPart(Context ctx, long d) {
        super(ctx, d);
        if(addCreateObjectRecord(CDClustersStarAnimPart.class)){
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
            for (int i = 0; i < pathCir.length; i++) {
                bmpcir[i] = getImageFromAssets(pathCir[i]);
            }
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmpstar == null){
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        int b1Index = random.nextInt(bmpstar.length);
        imgs.add(bmpstar[b1Index]);
        image.setImages(imgs);

        long st = time;

        // The star lives 1.5 × duration, and dt is then reused as the shorter fade length duration
        // / 1.2. With duration 600 the star ends 900 after st and is fully transparent after 500.
        long dt = duration + duration / 2;
        long et = st + dt;
        dt = (long) (duration / 1.2f);
        if(endTime < startTime + et){
            endTime = startTime + et;
        }

        image.setStartTime(st);
        image.setEndTime(et);
        // The star starts fully opaque because the alpha animator below only fades out.
        image.setAlpha(255);


        int showW = 0;
        // Half the time the width shrinks by 0 to 19 relative units from 65. Otherwise it grows by
        // 0 to 59.
        if(random.nextInt(2) == 0){
            showW = getIValueFromRelative(65) - getIValueFromRelative(random.nextInt(20));
        }else{
            showW = getIValueFromRelative(65) + getIValueFromRelative(random.nextInt(60));
        }
        int showH = Math.round(showW / image.getWhScale());
        float xt = 0,yt = 0;
        // The centre is offset by up to 98 relative units either way on each axis, which scatters
        // stars around the touch instead of stacking them.
        if(random.nextInt(2) == 0){
            xt = -getIValueFromRelative(random.nextInt(99));
        }else{
            xt = getIValueFromRelative(random.nextInt(99));
        }
        if(random.nextInt(2) == 0){
            yt = -getIValueFromRelative(random.nextInt(99));
        }else{
            yt = getIValueFromRelative(random.nextInt(99));
        }
        float sx = x - showW/2 + xt;
        float sy = y - showH/2 + yt;
        image.setX(sx);
        image.setY(sy);
        image.setShowWidth(showW);


        List<ValueAnimator> anims = new ArrayList<>();
        // The drift target lies up to 35 relative units away on each axis and is reached linearly
        // over duration.
        float wxt = 0,wyt = 0;
        if(random.nextInt(2) == 0){
            wxt = -getIValueFromRelative(random.nextInt(36));
        }else{
            wxt = getIValueFromRelative(random.nextInt(36));
        }
        if(random.nextInt(2) == 0){
            wyt = -getIValueFromRelative(random.nextInt(36));
        }else{
            wyt = getIValueFromRelative(random.nextInt(36));
        }
        float dstx = sx + wxt;
        float dsty = sy + wyt;
        ObjectAnimator xA = ObjectAnimator.ofFloat(image,"x",sx,dstx);
        xA.setDuration(duration);
        xA.setInterpolator(new LinearInterpolator());
        anims.add(xA);
        ObjectAnimator yA = ObjectAnimator.ofFloat(image,"y",sy,dsty);
        yA.setDuration(duration);
        yA.setInterpolator(new LinearInterpolator());
        anims.add(yA);


        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", 255, 0);
        alphaAnim.setDuration(dt);
        anims.add(alphaAnim);

        // rotate, xScale and yScale each cycle over 200 ms and repeat without end (-1 is
        // ValueAnimator.INFINITE) in REVERSE mode, so the star keeps wobbling and pulsing for as
        // long as it runs.
        ObjectAnimator rotateA = ObjectAnimator.ofFloat(image,"rotate",0,2,-2);
        rotateA.setDuration(200);
        rotateA.setInterpolator(new DecelerateInterpolator());
        rotateA.setRepeatCount(-1);
        rotateA.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(rotateA);

        ObjectAnimator xsA = ObjectAnimator.ofFloat(image,"xScale",1,1.2f,1);
        xsA.setDuration(200);
        xsA.setInterpolator(new DecelerateInterpolator());
        xsA.setRepeatCount(-1);
        xsA.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(xsA);
        ObjectAnimator ysA = ObjectAnimator.ofFloat(image,"yScale",1,1.2f,1);
        ysA.setDuration(200);
        ysA.setInterpolator(new DecelerateInterpolator());
        ysA.setRepeatCount(-1);
        ysA.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(ysA);

        image.setAnimators(anims);
        animImages.add(image);

    }
    private void addAnimImage1(float x,float y,long time){
        if(bmpcir == null){
            return;
        }
        AnimImage image = new AnimImage(context);

        List<Bitmap> imgs = new ArrayList<>();
        int b1Index = random.nextInt(bmpcir.length);
        imgs.add(bmpcir[b1Index]);
        image.setImages(imgs);

        long st = time;

        // Circles live exactly duration, with no random delay or extension.
        long dt = duration;
        long et = st + dt;
        if(endTime < startTime + et){
            endTime = startTime + et;
        }

        image.setStartTime(st);
        image.setEndTime(et);
        image.setAlpha(255);


        int showW = 0;
        // Unlike the star, the circle takes one of only two fixed widths: 25 minus 10 or 25 plus
        // 15 relative units.
        if(random.nextInt(2) == 0){
            showW = getIValueFromRelative(25) - getIValueFromRelative(10);
        }else{
            showW = getIValueFromRelative(25) + getIValueFromRelative(15);
        }
        int showH = Math.round(showW / image.getWhScale());
        float xt = 0,yt = 0;
        // The offset is up to 38 relative units per axis. A drift of up to 65 follows and
        // completes in dt / 1.2, so with duration 600 the movement ends at 500, before the fade
        // does.
        if(random.nextInt(2) == 0){
            xt = -getIValueFromRelative(random.nextInt(39));
        }else{
            xt = getIValueFromRelative(random.nextInt(39));
        }
        if(random.nextInt(2) == 0){
            yt = -getIValueFromRelative(random.nextInt(39));
        }else{
            yt = getIValueFromRelative(random.nextInt(39));
        }
        float sx = x - showW/2 + xt;
        float sy = y - showH/2 + yt;
        image.setX(sx);
        image.setY(sy);
        image.setShowWidth(showW);


        List<ValueAnimator> anims = new ArrayList<>();
        float wxt = 0,wyt = 0;
        if(random.nextInt(2) == 0){
            wxt = -getIValueFromRelative(random.nextInt(66));
        }else{
            wxt = getIValueFromRelative(random.nextInt(66));
        }
        if(random.nextInt(2) == 0){
            wyt = -getIValueFromRelative(random.nextInt(66));
        }else{
            wyt = getIValueFromRelative(random.nextInt(66));
        }
        float dstx = sx + wxt;
        float dsty = sy + wyt;
        ObjectAnimator xA = ObjectAnimator.ofFloat(image,"x",sx,dstx);
        xA.setDuration((long) (dt / 1.2f));
        xA.setInterpolator(new LinearInterpolator());
        anims.add(xA);
        ObjectAnimator yA = ObjectAnimator.ofFloat(image,"y",sy,dsty);
        yA.setDuration((long) (dt / 1.2f));
        yA.setInterpolator(new LinearInterpolator());
        anims.add(yA);


        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", 255, 0);
        alphaAnim.setDuration(duration);
        anims.add(alphaAnim);

        // Both scales shrink from 1 to 0.5 over duration, then repeat in reverse without end. x
        // uses a linear interpolator and y a decelerating one.
        ObjectAnimator xsA = ObjectAnimator.ofFloat(image,"xScale",1,0.5f);
        xsA.setDuration(duration);
        xsA.setInterpolator(new LinearInterpolator());
        xsA.setRepeatCount(-1);
        xsA.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(xsA);
        ObjectAnimator ysA = ObjectAnimator.ofFloat(image,"yScale",1,0.5f);
        ysA.setDuration(duration);
        ysA.setInterpolator(new DecelerateInterpolator());
        ysA.setRepeatCount(-1);
        ysA.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(ysA);

        image.setAnimators(anims);
        animImages.add(image);

    }

    @Override
    public void onRelease() {
        // After recycling, every slot is set to null while the static arrays stay allocated.
        if(delCreateObjectRecord(CDClustersStarAnimPart.class)) {
            for (Bitmap b : bmpstar) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }


            for (Bitmap b : bmpcir) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmpcir.length; i++) {
                bmpcir[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x,float y,long time) {


        if(isFirst){
            addAnimImage(x,y,time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Stars come only when the gap exceeds duration / 60, which is 10 with duration 600. On
        // the first touch the zero gap skips this check, so exactly one star is added.
        if(Math.abs(time - lastAddTime) > duration / 60){
            addAnimImage(x,y,time - startTime);
            lastAddTime = time;
        }
        // A circle is added on every touch call, with no throttle.
        addAnimImage1(x,y,time - startTime);

    }

    @Override
    public int hashCode() {
        // Every instance returns the same fixed value.
        return -938141584;
    }
}
