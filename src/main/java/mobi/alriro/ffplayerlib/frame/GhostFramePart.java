/*
 * Adds rising, flickering ghost images while the user touches. After the first touch, a new ghost
 * is added only when enough time has passed since the last one. Each ghost gets a random start
 * delay and a start position that cycles through quarters of the canvas width. It then moves from
 * the bottom edge to above the top while shrinking and looping through the four frame images. The
 * static bitmaps are loaded when addCreateObjectRecord returns true and recycled and cleared when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GhostFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/ghost/01.png",
            "frame/ghost/02.png",
            "frame/ghost/03.png",
            "frame/ghost/04.png",
    };
    // Bitmaps are shared by all instances and released with the last one
    private static Bitmap[] bmps;
    static {
        bmps = new Bitmap[paths.length];
    }
    /**
     * Picks the next horizontal slot; it steps 0, 1, 2, 3 and then wraps to 0.
     */
    private int flag = 0;
    private boolean isFirst = true;
    private long lastAddTime;


    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return 98331279;
    }

    public GhostFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GhostFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Loaded with the plain loader, without the low-phone branch used in
                // FramePart.getImageFromAssets.
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(GhostFramePart.class)){
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0;i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float downX, float downY, long time) {
        // The first touch always adds a ghost and starts the throttle clock. Times passed on are
        // made relative to startTime.
        if (isFirst) {
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Example: with duration 4000, a new ghost is added only when more than 200 ms have passed
        // since the last one. Math.abs lets a jump backward in time trigger one as well.
        if (Math.abs(time - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if(bmps == null)return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();

        for (int i = 0; i < bmps.length; i++) {
            bitmaps.add(bmps[i]);
        }
        animImage.setImages(bitmaps);

        // Adds a random 0 to 199 ms delay so that ghosts are staggered. end is then set so that
        // every ghost lasts exactly duration, which makes d equal to duration.
        time = time + random.nextInt(200);
        long end = time + duration;
        long d = end - time;

        animImage.setStartTime(time);
        animImage.setEndTime(end);

        int wh = (int) canvasWidth;

        int f = getIValueFromRelative(20);
        // Width is the relative value of 150 plus a random extra below the relative value of 20.
        int bl = getIValueFromRelative(150) + random.nextInt(f);

        // Cycle the start position through the four horizontal quarters
        if (flag == 0) {
            // Slots come in the order first, third, second, fourth quarter. Subtracting bl / 2
            // centres the ghost on the random point. Example: wh 1000 and bl 160 with flag 1 give
            // x from 420 to 669.
            animImage.setX(random.nextInt(wh / 4) - bl / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(wh / 2 + random.nextInt(wh / 4) - bl / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(wh / 4 + random.nextInt(wh / 4) - bl / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(wh * 3 / 4 + random.nextInt(wh / 4) - bl / 2);
            flag = 0;
        }
        animImage.setShowWidth(bl);

        List<ValueAnimator> valueAnimators = new ArrayList<>();

        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", bl,
                bl - getIValueFromRelative(20));
        setAnim(scaleAnimator, d);
        valueAnimators.add(scaleAnimator);

        // y runs from canvasHeight, at the bottom edge, to minus the relative value of 300, above
        // the top.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y", canvasHeight,
                -getIValueFromRelative(300));
        setAnim(moveAnimator, d);
        valueAnimators.add(moveAnimator);


        // Steps through the frame images every 400 ms, repeating until the ghost ends, whatever
        // duration is.
        ObjectAnimator imgIndexAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 4);
        imgIndexAnim.setDuration(400);
        imgIndexAnim.setInterpolator(new LinearInterpolator());
        imgIndexAnim.setRepeatCount(ValueAnimator.INFINITE);
        imgIndexAnim.setRepeatMode(ValueAnimator.RESTART);
        valueAnimators.add(imgIndexAnim);

        animImage.setAlpha(255);

        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }

    /**
     * Runs once over d at constant speed; it is used for both the scale and the move animator.
     */
    private void setAnim(ObjectAnimator scaleAnimator, long d) {
        scaleAnimator.setDuration(d);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setRepeatCount(0);
    }
}
