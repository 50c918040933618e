/*
 * Spawns bursts of heart images at a touch point, each flying outward in a random direction while
 * it shrinks and fades. onTouch decides when a burst is due and calls addAnimImage. addAnimImage
 * builds an AnimImage with its own start and end times and a set of animators, then appends it to
 * the inherited animImages list. The two heart bitmaps live in a static array shared by all
 * instances; the constructor loads them and onRelease recycles them.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class HeartAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "touchanim/heart/heart_01.webp",
            "touchanim/heart/heart_02.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HeartAnimPart(Context c, long endTime) {
        super(c, endTime);
        // The assets are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance reuses the static array an earlier instance filled.
        if (addCreateObjectRecord(HeartAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float centerX, float centerY, long time) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);

        int arr = random.nextInt(bmps.length);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmps[arr]);
        animImage.setImages(bitmaps);

        // Times here are relative to the part's startTime. With a duration of 1000, the image
        // starts 0 to 249 ms after the touch and lives 1500 to 2499 ms (one duration, plus up to
        // one more, plus a half).
        long startTime = time + random.nextInt((int) this.duration / 4);
        long endTime = startTime + this.duration + random.nextInt((int) this.duration) + this.duration / 2;
        // Pushes the part's absolute end out so the part does not end before this image finishes.
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long duration = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        animImage.setAlpha(255);
        // The first bitmap is drawn wider than the second. The height follows from the image's
        // width-to-height ratio, so the heart is centred on the touch.
        int shouW = arr == 0 ? getIValueFromRelative(150) : getIValueFromRelative(100);
        int sH = Math.round(shouW / animImage.getWhScale());
        float x = centerX - shouW / 2;
        float y = centerY - sH / 2;
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(shouW);

        List<ValueAnimator> animators = new ArrayList<>();

        // The width shrinks from its start size to a small relative size over the image's whole
        // lifetime.
        ObjectAnimator showS = ObjectAnimator.ofFloat(animImage, "showWidth", shouW, getIValueFromRelative(10));
        setAnim(showS, duration);
        animators.add(showS);

        // Angle and distance are random, and the sign of each axis is flipped at random, so hearts
        // scatter into all four quadrants.
        int angle = random.nextInt(getIValueFromRelative(90));
        int len = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));

        double xai = len * Math.cos(Math.toRadians(angle)) * (random.nextInt(2) == 0 ? -1 : 1);
        double yai = len * Math.sin(Math.toRadians(angle)) * (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator dongx = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xai));
        setAnim(dongx, duration);
        animators.add(dongx);
        ObjectAnimator dongy = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(yai));
        setAnim(dongy, duration);
        animators.add(dongy);

        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        setAnim(alpha, duration);
        animators.add(alpha);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HeartAnimPart.class)) {
            for (Bitmap tmp : bmps) {
                if (tmp != null && !tmp.isRecycled()) {
                    tmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            // The first touch spawns six at once and records the time, so the check below does not
            // fire a second burst in the same call.
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Later bursts come only after more than a quarter of the duration has passed since the
        // last one, in either direction of time.
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // This is a constant, so every instance of this class hashes the same.
        return 99151942;
    }
}
