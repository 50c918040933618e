/*
 * Queues short flash animations in response to touches, drawn later from the inherited animImages
 * list. Each flash pairs one of three asset lightning images, placed at a fixed offset, with a
 * full-frame translucent white overlay. The bitmaps live in a static array shared by all
 * instances. The constructor fills that array and onRelease recycles it, each only when the base
 * class's create/delete record call returns true. onTouch adds a batch on the first touch, then
 * again whenever a touch comes more than a third of the duration after the last batch.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 闪电
 */
public class LightningFramePart1 extends AbsTouchAnimPart {

    /**
     * Time of the most recent batch; onTouch spaces batches against it.
     */
    private long lastAddTime;

    private static String[] paths = {"frame/lightning/lightning_1.png",
            "frame/lightning/lightning_2.png", "frame/lightning/lightning_3.png"};
    /**
     * Shared by all instances: slots 0 to 2 hold the asset images, and the extra last slot holds
     * the generated white overlay used by addAnimLightning.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 1];

    private boolean isFirst = true;

    int lastIndex = -1;

    public LightningFramePart1(Context context, long touchDuration) {
        super(context, touchDuration);
        if (addCreateObjectRecord(HWGhostFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            // Every pixel is white at alpha 150 of 255, so the overlay is partly see-through; 1080
            // wide by 1920 high, matching the pixel count.
            int[] pixels = new int[1920 * 1080];
            for (int i = 0; i < 1920 * 1080; i++) {
                pixels[i] = Color.argb(150, 255, 255, 255);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, 1080, 1920, Bitmap.Config.ARGB_8888);
            bmps[paths.length] = bitmap;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long showTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        // The bound is length - 1, so p is 0, 1 or 2, and the overlay in the last slot is never
        // picked here.
        int p = random.nextInt(bmps.length - 1);
        if (p == lastIndex) {
            p = random.nextInt(bmps.length - 1);
        }
        // After onRelease the slots are null or recycled, so later touches add nothing.
        if (bmps[p] == null || bmps[p].isRecycled()) {
            return;
        }
        bitmaps.add(bmps[p]);
        animImage.setImages(bitmaps);
        // Random delay in [0, duration/2) ms; Random.nextInt needs a positive bound, so duration
        // must be at least 2. For example, duration 600 starts the flash 0 to 299 ms after
        // showTime.
        long start = showTime + random.nextInt((int) duration / 2);
        float x = 0;
        float y = 0;
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        List<ValueAnimator> animators = new ArrayList<>();
        // Drawn at 2.5 times the bitmap's own width, e.g. 400 px shows as 1000.
        int showWidth = Math.round(bitmaps.get(0).getWidth() * 2.5f);
        switch (p) {
            case 0:
            case 1:
            case 2:
                if (p == 0) {
                    x = 0;
                    y = 0;
                } else if (p == 1) {
                    x = 200;
                    y = 0;
                } else if (p == 2) {
                    x = 500;
                    y = 100;
                }
                animImage.setShowWidth(showWidth);
                animImage.setX(x);
                animImage.setY(y);
                // Seven evenly spaced keyframes over 100 ms: alpha rises from 0 to 255 in the
                // first sixth (about 17 ms), holds, then falls back to 0 in the last sixth.
                ObjectAnimator imageAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255, 0);
                setAnim(imageAlpha, 100);
                // Replaces the interpolator setAnim just set, so the keyframes run at a constant
                // rate.
                imageAlpha.setInterpolator(new LinearInterpolator());
                animators.add(imageAlpha);
                break;
        }
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addAnimLightning(long showTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        // Slot 3 is the generated overlay, drawn from the origin with the same 100 ms flash.
        int p = 3;
        if (bmps[p] == null || bmps[p].isRecycled()) {
            return;
        }
        bitmaps.add(bmps[p]);
        animImage.setImages(bitmaps);
        long start = showTime + random.nextInt((int) duration / 2);
        float x = 0;
        float y = 0;
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        List<ValueAnimator> animators = new ArrayList<>();
        int showWidth = Math.round(bitmaps.get(0).getWidth() * 2.5f);
        animImage.setShowWidth(showWidth);
        animImage.setX(x);
        animImage.setY(y);
        ObjectAnimator imageAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255, 0);
        setAnim(imageAlpha,100);
        imageAlpha.setInterpolator(new LinearInterpolator());
        animators.add(imageAlpha);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // On the first touch, two images and two overlays are timed relative to startTime. Setting
        // lastAddTime stops the spacing check below from firing for this same touch.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(time - this.startTime);
                addAnimLightning(time - this.startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Math.abs also fires when time jumps backwards by more than the gap. With duration 900,
        // touches at 0, 200 and 350 give batches at 0 and 350.
        if (Math.abs(time - lastAddTime) > (this.duration / 3)) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(time - this.startTime);
                addAnimLightning(time - this.startTime);
            }
            lastAddTime = time;
        }
    }

    private void setAnim(ValueAnimator va, long time) {
        va.setDuration(time);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setRepeatCount(0);
    }

    /**
     * Maps a length on a 1080-unit reference to the canvas, e.g. h 540 on a 1920-high canvas gives
     * 960; both axes use 1080.
     */
    public float getFHeightFromRelative(float h) {
        return ((float) canvasHeight) * (h / 1080f);
    }

    public float getFWidthFromRelative(float w) {
        return ((float) canvasWidth) * (w / 1080f);
    }

    public float getIHeightFromRelative(float h) {
        return ((float) canvasHeight) * (h / 1080f);
    }

    public int getIWidthFromRelative(float w) {
        return Math.round(((float) canvasWidth) * (w / 1080f));
    }


    @Override
    public void onRelease() {
        // Recycling waits until delCreateObjectRecord returns true, so other live instances keep
        // their bitmaps until then.
        if (delCreateObjectRecord(HWGhostFramePart.class)) {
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
    public int hashCode() {
        return 1024530614;
    }
}
