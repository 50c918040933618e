/*
 * Emits bursts of stickers at touch points. Each accepted touch spawns two or three images picked
 * at random from a shared static set. Each image gets a size class, a random start rotation and
 * one of seven animator combinations for fade, spin and scale. onTouch throttles bursts and passes
 * each image's index within the burst to addAnimImage, which queues the AnimImage in animImages
 * and raises endTime to cover it. The constructor loads the shared bitmaps and onRelease recycles
 * them, each only when addCreateObjectRecord or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class Valentines2020_04AnimPart extends AbsTouchAnimPart {
    /**
     * Shared by all instances; addAnimImage skips a pick that is null or recycled.
     */
    private static Bitmap[] bmps;
    private static String[] paths = new String[26];

    static {
        bmps = new Bitmap[paths.length];
    }

    public Valentines2020_04AnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/valentines_2020_04/0" + (i + 1) + ".webp";
        }

        // Loading happens only when addCreateObjectRecord returns true; otherwise this instance
        // uses the arrays already filled.
        if (addCreateObjectRecord(Valentines2020_04AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Touches within 100 ms of the last burst are ignored. Otherwise 2 or 3 images are added, and
     * lastAddTime moves only when a burst happens.
     */
    @Override
    protected void onTouch(float x, float y, long time) {
        if (Math.abs(time - lastAddTime) < 100) {
            return;
        }
        int size = random.nextInt(2) + 2;
        for (int i = 0; i < size; i++) {
            addAnimImage(x, y, time - startTime, i);
        }
        lastAddTime = time;
    }

    /**
     * Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(Valentines2020_04AnimPart.class)) {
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

    private void addAnimImage(float touchx, float touchy, long offsetTime, int sed) {
        if (bmps == null) {
            return;
        }
        // A pick that is null or recycled drops this image, so a burst can add fewer images than
        // planned.
        int p = random.nextInt(bmps.length);
        Bitmap bmp = bmps[p];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        long sTime = offsetTime;
        // Times are relative to startTime. endTime is only raised, so the part runs until its
        // latest image ends.
        long eTime = sTime + duration;
        if (endTime < startTime + eTime) {
            endTime = startTime + eTime;
        }
        animImage.setStartTime(sTime);
        animImage.setEndTime(eTime);
        float wSize;
        // The listed indices are shown 30 relative units wide, the rest 50.
        if (p == 9 || p == 10 || p == 11 || p == 19 || p == 5) {
            wSize = getFValueFromRelative(30);
        } else {
            wSize = getFValueFromRelative(50);
        }
        animImage.setShowWidth(wSize);

        // The parity of sed spreads a burst: even indices shift 0 to 19 units down and right, odd
        // ones up and left.
        float x = touchx + (sed % 2 == 0 ? 1 : -1) * getFValueFromRelative(random.nextInt(20));
        float y = touchy + (sed % 2 == 0 ? 1 : -1) * getFValueFromRelative(random.nextInt(20));
        animImage.setX(x);
        animImage.setY(y);
        animImage.setAlpha(255);
        animImage.setRotate(random.nextInt(360));
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        // Picks one of seven animator sets. Every set's alpha starts at 0 and ends at 0, and each
        // spins over its own angle range.
        int actype = random.nextInt(7);
        ObjectAnimator xAnim = null;
        ObjectAnimator yAnim = null;
        ObjectAnimator xyAnim = null;
        ObjectAnimator rAnim = null;
        ObjectAnimator alphaAnim = null;
        if (actype == 0) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 100, 255, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
            xyAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1.0f);
        } else if (actype == 1) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
            xyAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.2f);
            xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.3f);
            yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.3f);
        } else if (actype == 2) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 150, 260);
            xyAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 0.2f);
            xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.2f);
            yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.2f);
        } else if (actype == 3) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 300, 100);
            xyAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1.0f, 0.2f);
            xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 0.5f, 0.5f);
            yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.5f, 0.5f);
        } else if (actype == 4) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 260);
            yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.3f, 0.3f);
        } else if (actype == 5) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 130, 100, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 90, 200);
            xyAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.3f, 1.0f, 0.2f);
            xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.4f);
            yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.4f);
        } else if (actype == 6) {
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 200, 0);
            rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 300);
            xyAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1.0f, 0.2f);
            xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.4f);
            yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.4f);
        }
        // The scale animators are added only when both xAnim and yAnim are set. Both then
        // accelerate over the full lifetime.
        if (xAnim != null && yAnim != null) {
            xAnim.setDuration(duration);
            yAnim.setDuration(duration);
            xAnim.setInterpolator(new AccelerateInterpolator());
            yAnim.setInterpolator(new AccelerateInterpolator());
            valueAnimators.add(xAnim);
            valueAnimators.add(yAnim);
        }
        // A linear fade over the full lifetime. With keyframes 0, 255, 0, the image is opaque at
        // the midpoint.
        if (alphaAnim != null) {
            alphaAnim.setDuration(duration);
            alphaAnim.setInterpolator(new LinearInterpolator());
            valueAnimators.add(alphaAnim);
        }
        if (rAnim != null) {
            // The spin lasts duration - 200 plus 0 to 199 ms, e.g. 1800 to 1999 ms for a 2000 ms
            // duration. It restarts endlessly, so images in one burst fall out of step.
            rAnim.setDuration(duration - 200 + random.nextInt(Math.round(200)));
            rAnim.setInterpolator(new LinearInterpolator());
            rAnim.setRepeatCount(ValueAnimator.INFINITE);
            rAnim.setRepeatMode(ValueAnimator.RESTART);
            valueAnimators.add(rAnim);
        }
        // xyAnim repeats in REVERSE, so its scale swings back and forth along its keyframes for as
        // long as the image runs.
        if (xyAnim != null) {
            xyAnim.setDuration(duration);
            xyAnim.setInterpolator(new LinearInterpolator());
            xyAnim.setRepeatCount(ValueAnimator.INFINITE);
            xyAnim.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimators.add(xyAnim);
        }


        animImage.setAnimators(valueAnimators);

        animImages.add(animImage);
    }

    /**
     * Every instance returns the same constant hash.
     */
    @Override
    public int hashCode() {
        return -1963399314;
    }
}
