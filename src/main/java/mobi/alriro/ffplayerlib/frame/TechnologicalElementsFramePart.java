/*
 * Builds a touch-driven frame effect that scatters sixteen small asset images, held in a static
 * array shared by all instances. The bitmaps are loaded when addCreateObjectRecord returns true
 * and recycled when delCreateObjectRecord returns true. Each touch event that comes more than 90
 * ms after the last spawn adds one AnimImage. That image lives 1800 ms, moves diagonally, fades in
 * and out, spins and pulses in height.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TechnologicalElementsFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/technological/technological_elements_0.webp",
            "frame/technological/technological_elements_1.webp",
            "frame/technological/technological_elements_2.webp",
            "frame/technological/technological_elements_3.webp",
            "frame/technological/technological_elements_4.webp",
            "frame/technological/technological_elements_5.webp",
            "frame/technological/technological_elements_6.webp",
            "frame/technological/technological_elements_7.webp",
            "frame/technological/technological_elements_8.webp",
            "frame/technological/technological_elements_9.webp",
            "frame/technological/technological_elements_10.webp",
            "frame/technological/technological_elements_11.webp",
            "frame/technological/technological_elements_12.webp",
            "frame/technological/technological_elements_13.webp",
            "frame/technological/technological_elements_14.webp",
            "frame/technological/technological_elements_15.webp",
    };
    /**
     * Indexes line up with paths; the width table in addAnimImage is keyed by the same index.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Starts at 0, so the first touch spawns once its time is more than 90 from zero.
     */
    private long lastTime;
    /**
     * Offset in pixels used by getRnglex and getRngley to place the end of a move.
     */
    int distance = 200;

    public TechnologicalElementsFramePart(Context context, long time) {
        super(context, time);
        if (addCreateObjectRecord(TechnologicalElementsFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // Throttles spawning to at most one image per 90 ms of touch time in either direction.
        if (Math.abs(time - lastTime) > 90) {
            addAnimImage(time - startTime);
            lastTime = time;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long time){
        int idx = random.nextInt(bmps.length);
        AnimImage image = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmps[idx]);
        image.setImages(images);
        image.setX(random.nextInt((int) canvasWidth));
        image.setY(100);
        image.setBmpIndex(0);
        // The base size is a fifteenth of the shorter canvas side, and each index divides it by
        // its own factor. For example, on a 1080x1920 canvas the base is 72, index 1 gets 18 and
        // index 14 gets about 75.6.
        float maxWidth = canvasWidth>canvasHeight?canvasHeight:canvasWidth;
        float importantWidth = maxWidth/15;
        if (idx==0){
            image.setShowWidth(importantWidth);
        }else if(idx==1){
            image.setShowWidth(importantWidth/4);
        }else if(idx==2){
            image.setShowWidth(importantWidth/3);
        }else if(idx==3){
            image.setShowWidth(importantWidth);
        }else if(idx==4){
            image.setShowWidth(importantWidth/1.739f);
        }else  if(idx==5){
            image.setShowWidth(importantWidth/2.35f);
        }else if(idx==6){
            image.setShowWidth(importantWidth/1.739f);
        }else  if(idx==7){
            image.setShowWidth(importantWidth/2.105f);
        }else if(idx==8){
            image.setShowWidth(importantWidth/1.6f);
        }else  if(idx==9){
            image.setShowWidth(importantWidth);
        }else if(idx==10){
            image.setShowWidth(importantWidth);
        }else if(idx==11){
            image.setShowWidth(importantWidth);
        }else  if(idx==12){
            image.setShowWidth(importantWidth/1.081f);
        }else if(idx==13){
            image.setShowWidth(importantWidth/1.819f);
        }else  if(idx==14){
            image.setShowWidth(importantWidth/0.952f);
        }else if(idx==15){
            image.setShowWidth(importantWidth);
        }

        image.setStartTime(time);
        long dura = 1800;
        image.setEndTime(time + dura);
        image.setAlpha(255);

        List<ValueAnimator> animatorList = new ArrayList<>();
        // The start point is random anywhere on the canvas, and one shared random angle offsets
        // both axes.
        int innerXR = random.nextInt((int) canvasWidth);
        int innerYR = random.nextInt((int) canvasHeight);
        int rightBound = random.nextInt(360);
        // x and y both add distance*sin(angle), so the move is a diagonal of up to 200 px per
        // axis. Angle 90 moves by +200,+200 and angle 270 by -200,-200.
        ObjectAnimator xra = ObjectAnimator.ofFloat(image, "x", innerXR, getRnglex(innerXR, rightBound));
        setAnim(xra, dura);

        ObjectAnimator yra = ObjectAnimator.ofFloat(image, "y", innerYR, getRnglex(innerYR, rightBound));
        setAnim(yra, dura);

        // Ten keyframes over 1800 ms put one every 200 ms. The image is invisible for the first
        // 200 ms, fully opaque from 400 to 1400 ms, and back to 0 by 1600 ms.
        ObjectAnimator alphas = ObjectAnimator.ofInt(image, "alpha", 0, 0, 255, 255, 255, 255, 255, 255, 0,0);
        setAnim(alphas, dura);

        // Turns from 0 to 179 degrees to a target between 180 and 540.
        ObjectAnimator animatorr = ObjectAnimator.ofFloat(image, "rotate", random.nextInt(180), getRandom(180, 540));
        setAnim(animatorr, dura);

        // Height pulses between 0.1 and 1 every 1000 ms, reversing forever, independent of the
        // 1800 ms life.
        ObjectAnimator wra = ObjectAnimator.ofFloat(image, "yScale", 0.1f, 1f);
        wra.setDuration(1000);
        wra.setInterpolator(new LinearInterpolator());
        wra.setRepeatCount(-1);
        wra.setRepeatMode(ObjectAnimator.REVERSE);
        animatorList.add(wra);
        animatorList.add(xra);
        animatorList.add(yra);
        animatorList.add(alphas);
        animatorList.add(animatorr);
        image.setAnimators(animatorList);
        animImages.add(image);
    }

    /**
     * Returns innerXR plus distance times the sine of i degrees.
     */
    private float getRnglex(int innerXR, int i) {
        return (float) (innerXR+distance*Math.sin(i*Math.PI/180));
    }
    /**
     * Returns half of innerYR minus distance times the cosine of i degrees.
     */
    private float getRngley(int innerYR, int i) {
        return (float) (innerYR/2-distance*Math.cos(i*Math.PI/180));
    }
    private void setAnim(ObjectAnimator animator, long dura) {
        animator.setDuration(dura);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycles and nulls every shared slot only when the delete record call reports it should.
        if (delCreateObjectRecord(TechnologicalElementsFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i]!=null){
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }

    /**
     * Math.random() is below 1, so the cast result ranges over min to max inclusive; for 180 and
     * 540 that is 180 to 540.
     */
    public int getRandom(float min, float max) {
        return (int) (Math.random()*(max-min+1)+min);
    }

    /**
     * Relative helpers treat 1080 units as the full canvas side; for example, H 540 on a 1920-high
     * canvas gives 960.
     */
    public float getFHeightFromRelative(float H) {
        return (canvasHeight * (H / 1080.0f));
    }

    public float getFWidthFromRelative(float W) {
        return canvasWidth * (W / 1080f);
    }

    public int getIWidthFromRelative(float W){
        return Math.round(canvasWidth * (W / 1080f));
    }

    public float getIHeightFromRelative(float H){
        return (canvasHeight * (H / 1080.0f));
    }

    @Override
    public int hashCode() {
        return -1601863668;
    }

}
