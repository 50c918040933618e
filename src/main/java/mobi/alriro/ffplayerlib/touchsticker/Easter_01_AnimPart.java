/*
 * Drops one sprite per touch that falls to the bottom of the canvas with a bounce, slides
 * sideways, spins continuously and fades out. Touches closer than 180 to the previous added sprite
 * are ignored. The four bitmaps are in a static array shared by all instances, loaded and recycled
 * under the inherited create/delete record calls. repeat remembers the last picked index so
 * consecutive sprites tend to differ, and each sprite pushes endTime out to its own end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class Easter_01_AnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/easter_01/01.webp",
            "touchanim/easter_01/02.webp",
            "touchanim/easter_01/03.webp",
            "touchanim/easter_01/04.webp",
    };


    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Index of the previously chosen bitmap; one re-roll on a match lowers but does not rule out
     * back-to-back repeats.
     */
    private int repeat = 0;

    public Easter_01_AnimPart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(Easter_01_AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addStarAnim(float x, float y, long time) {

        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);

        int r = random.nextInt(bmps.length);
        if (repeat == r) {
            r = random.nextInt(bmps.length);
        }
        repeat = r;

        // order is always 0..3, so one of the branches below always replaces the default size of
        // 80.
        int order = random.nextInt(4);

        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmps[r]);
        animImage.setImages(imgs);

        // The start is delayed 0..99.
        long st = time + random.nextInt(100);
        // Casts before multiplying, so d spans duration to 3*duration - 1: for duration 1000,
        // 1000..2999.
        long et = st + duration + random.nextInt((int) duration * 2);
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        long d = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);
        animImage.setAlpha(0xff);
        //大小
        int size = getIValueFromRelative(80);
        if (order == 0) {
            size = getIValueFromRelative(110);
        } else if (order == 1) {
            size = getIValueFromRelative(100);
        } else if (order == 2) {
            size = getIValueFromRelative(105);
        } else if (order == 3) {
            size = getIValueFromRelative(95);
        }
        animImage.setShowWidth(size);

        List<ValueAnimator> animList = new ArrayList<>();

        //x y
        animImage.setX(x);
        animImage.setY(y);

        // The magnitude is 300 plus getIValueFromRelative of 0..249, with a random sign; because
        // the animator uses x - xMove, a positive xMove moves left.
        int xMove = 0;
        if (random.nextInt(2) == 0) {
            xMove = -getIValueFromRelative(300);
            xMove -= getIValueFromRelative(random.nextInt(250));
        } else {
            xMove = getIValueFromRelative(300);
            xMove += getIValueFromRelative(random.nextInt(250));
        }
        // Five keyframes over 2*duration: held for the first quarter, moved across the second,
        // then held. No interpolator is set, so Android's default accelerate-decelerate applies.
        ValueAnimator va = ObjectAnimator.ofFloat(animImage, "x", x, x, x - xMove, x - xMove, x - xMove);
        va.setDuration(2 * duration);
        animList.add(va);

        // Falls from the touch y to canvasHeight over 2*duration, bouncing at the end; both motion
        // animators run for 2*duration regardless of d.
        va = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), canvasHeight);
        va.setDuration(2 * duration);
        va.setInterpolator(new BounceInterpolator());
        va.setRepeatCount(0);
        animList.add(va);

        if (random.nextInt(2) == 0) {
            //顺时针
            va = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);

        } else {
            //逆时针
            va = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);

        }
        // One full turn takes 2*d plus 0..199 and repeats without end.
        va.setDuration(2 * d + (random.nextInt(Math.round(200f))));
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.RESTART);
        animList.add(va);

        //alpha 0 -> d
        va = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 250, 240, 180, 100, 0);
        // Seven keyframes over d: nearly opaque through the first half, then fading to 0 by the
        // end of the lifetime.
        va.setDuration(d);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
        animList.add(va);

        animImage.setAnimators(animList);

        animImages.add(animImage);

    }


    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(Easter_01_AnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {

        // A touch within 180 of the last added sprite adds nothing and leaves lastAddTime
        // unchanged, so sprites come at most once per 180 of time.
        if (Math.abs(time - lastAddTime) < 180) {
            return;
        }
        addStarAnim(x, y, time - startTime);
        lastAddTime = time;

    }

    @Override
    public int hashCode() {
        // A fixed value, so every instance of this class has the same hash code.
        return 3172656;
    }
}
