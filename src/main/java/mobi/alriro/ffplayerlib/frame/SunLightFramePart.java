/*
 * Runs a sun-light frame overlay as timed fading image layers driven by playback time. The
 * constructor loads five asset bitmaps into a static array shared by every instance. On each
 * onTouch call, the time since the last batch decides whether to add a new batch. Batches
 * alternate between the layouts built by addAnimImage and addAnimImage1. Each batch wraps each
 * loaded bitmap in an AnimImage with a position, a scale and a 5500 ms alpha animation, and
 * appends it to the inherited animImages list. onRelease recycles and clears the shared bitmaps
 * when delCreateObjectRecord returns true.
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

public class SunLightFramePart extends AbsTouchAnimPart {


    /**
     * Asset paths whose positions match the slots of bmps; the slot index picks the layout branch
     * in both batch builders.
     */
    private static String[] paths = new String[]{
            "frame/sun_light/sun_light_01.webp",
            "frame/sun_light/sun_light_02.webp",
            "frame/sun_light/sun_light_03.webp",
            "frame/sun_light/sun_light_04.png",
            "frame/sun_light/sun_light_05.webp"
    };
    /**
     * Static, so every instance draws from the same bitmaps; filling and clearing them is gated by
     * the create and delete record calls.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Gap in milliseconds that onTouch waits after lastAddTime before adding another batch; kept
     * at 5500 to match the alpha animation length.
     */
    private long durationTime = 0;
    /**
     * True until the first onTouch call adds the opening batch.
     */
    private boolean isFirst = true;
    /**
     * Picks the next batch layout: true means addAnimImage1 comes next, false means addAnimImage.
     */
    private boolean isChange = true;

    public SunLightFramePart(Context context, long startTime) {
        super(context, startTime);
        // Assets are decoded only when addCreateObjectRecord returns true; otherwise this instance
        // uses whatever the static array already holds.
        if (addCreateObjectRecord(SunLightFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Builds layout A at the given start time, relative to startTime. Slots 0 and 3 are centred
     * and scaled 1.8, with slot 0 shifted down by h/4. Slot 1 sits partly off the top-left and
     * slot 2 sits in the bottom-right corner. Slot 4 matches no branch, so it is appended with
     * only its image and width set.
     */
    private void addAnimImage(float x, float y, long time) {

        if (bmps == null) return;

        AnimImage animImage;

        for (int i = 0; i < bmps.length; i++) {
            animImage = new AnimImage(context);

            List<Bitmap> bs = new ArrayList<>();
            bs.add(bmps[i]);
            animImage.setImages(bs);
            // The check follows setImages, but a skipped AnimImage is never appended to
            // animImages.
            if (bmps[i] == null || bmps[i].isRecycled()) {
                continue;
            }
            // Display size is 1.5 times the bitmap size, passed through getIValueFromRelative.
            int w = getIValueFromRelative(bmps[i].getWidth() * 1.5f);
            int h = getIValueFromRelative(bmps[i].getHeight() * 1.5f);

            animImage.setShowWidth(w);

            List<ValueAnimator> animators = new ArrayList<>();
            if (i == 0) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                animImage.setX(canvasWidth / 2 - w / 2);
                animImage.setY(canvasHeight / 2 + h / 4);
                animImage.setXScale(1.8f);
                animImage.setYScale(1.8f);
                // Twenty keyframes over 5500 ms with a linear interpolator give 19 steps of about
                // 289 ms. The first nonzero value sits at position 12, so the fade starts near 11
                // × 289 ≈ 3180 ms, holds at 160 and reaches 0 again by the end.
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
                setAnim(alpha, 5500);
                animators.add(alpha);
                animImage.setAnimators(animators);

            } else if (i == 1) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                // x = -w/3 pushes a third of the image off the left edge. Its alpha rises at once,
                // holds 200 from about 868 to 1158 ms and is 0 from about 2026 ms onward.
                animImage.setX(-w / 3);
                animImage.setY(0);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                setAnim(alpha, 5500);
                animators.add(alpha);
                animImage.setAnimators(animators);

            } else if (i == 2) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                // Anchors the image's bottom-right corner to the canvas corner.
                animImage.setX(canvasWidth - w);
                animImage.setY(canvasHeight - h);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                setAnim(alpha, 5500);
                animators.add(alpha);
                animImage.setAnimators(animators);

            } else if (i == 3) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                animImage.setX(canvasWidth / 2 - w / 2);
                animImage.setY(canvasHeight / 2 - h / 2);
                animImage.setXScale(1.8f);
                animImage.setYScale(1.8f);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
                setAnim(alpha, 5500);
                animators.add(alpha);
                animImage.setAnimators(animators);

            }
            animImages.add(animImage);
        }
    }

    /**
     * Builds layout B with the same timing and sizing as addAnimImage, but assigns slots
     * differently. Slot 0 is centred and scaled, and slot 1 sits below centre unscaled. Slot 3 is
     * partly off the top-left and scaled, and slot 4 is half off the right edge. Slot 2 matches no
     * branch.
     */
    private void addAnimImage1(float x, float y, long time) {

        if (bmps == null) return;

        AnimImage animImage;

        for (int i = 0; i < bmps.length; i++) {
            animImage = new AnimImage(context);

            List<Bitmap> bs = new ArrayList<>();
            bs.add(bmps[i]);
            animImage.setImages(bs);
            if (bmps[i] == null || bmps[i].isRecycled()) {
                continue;
            }
            int w = getIValueFromRelative(bmps[i].getWidth() * 1.5f);
            int h = getIValueFromRelative(bmps[i].getHeight() * 1.5f);

            animImage.setShowWidth(w);

            List<ValueAnimator> animators = new ArrayList<>();
            if (i == 0) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                animImage.setX(canvasWidth / 2 - w / 2);
                animImage.setY(canvasHeight / 2 - h / 2);
                animImage.setXScale(1.8f);
                animImage.setYScale(1.8f);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
                alpha.setDuration(5500);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setRepeatCount(0);
                animators.add(alpha);
                animImage.setAnimators(animators);

            } else if (i == 1) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                animImage.setX(canvasWidth / 2 - w / 2);
                animImage.setY(canvasHeight / 2 + h / 4);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
                alpha.setDuration(5500);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setRepeatCount(0);
                animators.add(alpha);
                animImage.setAnimators(animators);

            } else if (i == 4) {

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                // x = canvasWidth - w/2 leaves half the image past the right edge.
                animImage.setX(canvasWidth - w / 2);
                animImage.setY(0);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                alpha.setDuration(5500);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setRepeatCount(0);
                animators.add(alpha);
                animImage.setAnimators(animators);

            } else if (i == 3) {


                animImage.setX(-w / 3);
                animImage.setY(0);

                animImage.setStartTime(time);
                animImage.setEndTime(Long.MAX_VALUE);
                animImage.setXScale(1.8f);
                animImage.setYScale(1.8f);
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                alpha.setDuration(5500);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setRepeatCount(0);
                animators.add(alpha);
                animImage.setAnimators(animators);

            }
            animImages.add(animImage);
        }
    }


    /**
     * Applies the shared timing: the given duration, linear progress and no repeats.
     */
    @SuppressLint("WrongConstant")
    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true; the isRecycled check
        // skips any already freed.
        if (delCreateObjectRecord(SunLightFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            // Nulling the slots stops later batches from wrapping recycled bitmaps, since the
            // builders skip null slots.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(final float x, final float y, final long time) {
        if (isFirst) {
            addAnimImage(0f, 0f, time - startTime);
            isFirst = false;
            this.lastAddTime = time;
            this.durationTime = 5500;
            isChange = true;
        }
        // Math.abs lets a backward jump of more than 5500 ms also start a new batch.
        if (Math.abs(time - this.lastAddTime) > this.durationTime) {
            if (isChange) {
                isChange = false;
                this.durationTime = 5500;
                addAnimImage1(0f, 0f, time - startTime);
            } else {
                isChange = true;
                this.durationTime = 5500;
                addAnimImage(0f, 0f, time - startTime);
            }
            this.lastAddTime = time;
        }

    }


    @Override
    public int hashCode() {
        // Every instance reports this same fixed hash code.
        return -1691214890;
    }
}
