/*
 * Spawns falling, spinning gold pieces while the user touches: onTouch decides when to add images
 * and addAnimImage builds each one with a random bitmap, size, start delay, horizontal slot and
 * spin direction. The four bitmaps are static and shared; the constructor loads them when
 * addCreateObjectRecord returns true and onRelease recycles them when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GoldFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/gold/gold_01.webp",
            "frame/gold/gold_02.webp",
            "frame/gold/gold_03.webp",
            "frame/gold/gold_04.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GoldFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(GoldFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * True until the first touch, which adds a single image at once.
     */
    private boolean isFirst = true;

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) bmp.recycle();
            }
            for (int index = 0; index < bmps.length; index++) {
                bmps[index] = null;
            }
        }
    }

    /**
     * Play time of the last addition; a batch of ten is added only once more than duration / 8 has
     * passed since it, e.g. every 500+ ms with a 4000 ms duration.
     */
    private long lastAddTime;
    /**
     * Cycles 0→1→2→3→0 across calls to spread images over the width: first quarter, third quarter,
     * second quarter, fourth quarter.
     */
    private  int flag = 0;

    @Override
    public void onTouch(float x, float y, long playTime) {
        if (isFirst) {
            // Begin times are relative to this part's startTime.
            addAnimImage(0, 0, playTime - startTime);
            isFirst = false;
            lastAddTime = playTime;
        }
        // Math.abs also fires a batch when playTime moves backwards by more than duration / 8.
        if (Math.abs(playTime - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, playTime - startTime);
            }

            lastAddTime = playTime;
        }
    }

    private void addAnimImage(float x, float y, long beginTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        // The index picks both the bitmap and, below, its base width.
        int indexImg = random.nextInt(bmps.length);
        imgs.add(bmps[indexImg]);
        animImage.setImages(imgs);
        // Random 0–199 ms delay so a batch of ten does not start in lockstep.
        long delay = random.nextInt(200);
        long startTime = beginTime + delay;
        long endTime = startTime + duration;
        long playDuration = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth;
        // A floor of 20 keeps w / 4 at least 5, a valid bound for nextInt.
        w = w < 20 ? 20 : w;
        int aw = 0;
        // Each bitmap gets its own base width plus 0..baseW-1 extra; baseW must come out positive
        // for nextInt.
        int baseW = getIValueFromRelative(20);
        if (indexImg == 0) {
            aw = getIValueFromRelative(110) + random.nextInt(baseW);
        } else if (indexImg == 1) {
            aw = getIValueFromRelative(40) + random.nextInt(baseW);
        } else if (indexImg == 2) {
            aw = getIValueFromRelative(70) + random.nextInt(baseW);
        } else if (indexImg == 3) {
            aw = getIValueFromRelative(35) + random.nextInt(baseW);
        }
        if (flag == 0) {
            // Subtracting aw / 2 centres the image on the random point in its quarter.
            animImage.setX(random.nextInt(w / 4) - aw / 2);
            flag=1;
        } else if (flag == 1) {
            animImage.setX(w / 2 + random.nextInt(w / 4) - aw / 2);
            flag=2;
        } else if (flag == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - aw / 2);
            flag=3;
        } else if (flag == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - aw / 2);
            flag=0;
        }
        animImage.setShowWidth(aw);
        List<ValueAnimator> animatorList = new ArrayList<>();

        // Over its lifetime the image shrinks by getIValueFromRelative(20) and falls from 300
        // relative units above the canvas to 300 below it, so it enters and leaves out of view.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", aw, aw - getIValueFromRelative(20));
        setAnim(objectAnimator, playDuration);
        animatorList.add(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(300), (float) canvasHeight + getIValueFromRelative(300));
        setAnim(objectAnimator, playDuration);
        animatorList.add(objectAnimator);


        if (random.nextInt(2) == 0) {
            objectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);

        }
        // Spin period is half the lifetime plus 0–199 ms, repeating, in the direction chosen
        // above.
        objectAnimator.setDuration(playDuration / 2 + random.nextInt(Math.round(200)));
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        animatorList.add(objectAnimator);


        animImage.setAlpha(255);

        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Plays once, linearly, over the given duration.
     */
    private void setAnim(ObjectAnimator oa, long duration) {
        oa.setDuration(duration);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Constant, so every GoldFramePart hashes alike.
        return 3178592;
    }
}
