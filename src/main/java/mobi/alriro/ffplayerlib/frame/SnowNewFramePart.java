/*
 * Spawns bursts of a single shared asset bitmap at random canvas positions. Each copy drifts down
 * and left while it shrinks and brightens. The static bitmap loads when addCreateObjectRecord
 * returns true, and onRelease recycles and nulls it when delCreateObjectRecord returns true.
 * onTouch adds 5 images on its first call, then adds 5 more whenever more than an eighth of
 * duration has passed since the last burst. Each image gets linear x and y animators plus eased
 * scale and brightness animators over its own lifetime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SnowNewFramePart extends AbsTouchAnimPart {
    /**
     * One bitmap shared by all instances, despite its plural name.
     */
    private static Bitmap bmps;

    public SnowNewFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(SnowNewFramePart.class)) {
            bmps = getImageFromAssets("frame/snow/_s_fire.png");
        }
    }

    private void addAnimImage(float x, float y, long strTime) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();

        list.add(bmps);
        animImage.setImages(list);
        long ds=random.nextInt(200);
        long startTime = strTime + ds;
        // Subtracting nextInt(100) - 200 adds 101 to 200 ms to duration. Example: a draw of 30
        // gives duration + 170.
        long endTime = startTime + duration-(random.nextInt(100)-200);
        long duration2 = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        animImage.setBrightness(50);
        int w = (int) canvasWidth;
        int sum = getIValueFromRelative(25);
        int maxWidth = getIValueFromRelative(55) + random.nextInt(sum);

        // Starts at the canvas's bottom-right corner. The x and y animators below run from random
        // points inside the canvas instead.
        animImage.setX(canvasWidth);
        animImage.setShowWidth(maxWidth);
        animImage.setY(canvasHeight);

        List<ValueAnimator> animators = new ArrayList<>();

        // nextInt needs a positive bound, so the canvas must be at least 1 px high and 1 px wide
        // after the int cast.
        int startY = random.nextInt((int) canvasHeight);
        int startX = random.nextInt((int) canvasWidth);

        // If building any animator throws, the exception is printed and this image is never added.
        try {

            // Moves 150 relative units down, and the next animator moves it 150 to the left.
            ObjectAnimator anim =
                    ObjectAnimator.ofFloat(animImage, "y", new float[]{startY, startY + getIValueFromRelative(150)});

            setAnim(anim, duration2);
            animators.add(anim);

            anim =
                    ObjectAnimator.ofFloat(animImage, "x", new float[]{startX, startX - getIValueFromRelative(150)});

            setAnim(anim, duration2);
            animators.add(anim);

            // With four evenly spaced keyframes the scale falls from 1 to one third during the
            // first third of the lifetime, then holds there.
            anim =
                    ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1, 0.3333f, 0.3333f, 0.3333f});
            anim.setDuration(duration2);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatCount(0);
            animators.add(anim);

            anim =
                    ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1, 0.3333f, 0.3333f, 0.3333f});
            anim.setDuration(duration2);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatCount(0);
            animators.add(anim);

            // 120 appears twice, so brightness ends at 120 with a chance of two in three and at 60
            // otherwise.
            int[] ii = new int[]{120, 120, 60};
            int i = random.nextInt(3);
            anim =
                    ObjectAnimator.ofInt(animImage, "brightness", new int[]{50, ii[i], ii[i],ii[i]});

            setAnim(anim, duration2);
            // Replaces the linear interpolator that setAnim just set, so brightness eases in and
            // out like the scale.
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatCount(0);
            animators.add(anim);

            animImage.setAnimators(animators);
            animImages.add(animImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The bitmap is recycled and nulled only when the record says this is the last instance.
        if (delCreateObjectRecord(SnowNewFramePart.class)) {
            if (bmps != null && !bmps.isRecycled()) {
                bmps.recycle();
            }
            bmps = null;
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {

            int num = 5;
            for (int i = 0; i < num; i++) {
                // Start times are passed relative to the part's startTime.
                addAnimImage(0, 0, time - startTime);
            }

            this.isFirst = false;
            lastAddTime = time;
        }
        // The first call has just set lastAddTime to time, so this burst cannot fire on that same
        // call.
        if (Math.abs(time - lastAddTime) > duration / 8) {
            int num = 5;
            for (int i = 0; i < num; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return -921589117;
    }

    /**
     * Per-instance state: isFirst marks the first burst, and lastAddTime holds the time of the
     * most recent one.
     */
    private boolean isFirst = true;
    private long lastAddTime;
}
