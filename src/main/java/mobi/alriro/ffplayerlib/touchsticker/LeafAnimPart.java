/*
 * Spawns leaf images that drift upward from a touch point, fading and turning slightly as they
 * rise. onTouch fires bursts of two through addAnimImage. addAnimImage picks one of four bitmaps,
 * sizes the leaf by which bitmap it is, and appends an AnimImage with its own times and animators
 * to animImages. The bitmaps sit in a static array shared by all instances; the constructor loads
 * them and onRelease recycles them.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class LeafAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "touchanim/leaf/01.png",
            "touchanim/leaf/02.png",
            "touchanim/leaf/03.png",
            "touchanim/leaf/04.png",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public LeafAnimPart(Context c, long endTime) {
        super(c, endTime);
        if (addCreateObjectRecord(LeafAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Each store into the shared static array is done while holding that array's lock.
                synchronized (bmps) {
                    bmps[i] = AssetBitmapLoader.loadBitmap(c.getResources(), paths[i]);
                }
            }
        }
    }

    private void addAnimImage(float centerX, float centerY, long time) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int arr = random.nextInt(bmps.length);
        bitmaps.add(bmps[arr]);
        animImage.setImages(bitmaps);

        // The start lags the touch by 0 up to an eighth of the duration, and the base lifetime is
        // exactly one duration.
        long startTime = time + random.nextInt((int) this.duration / 8);
        long endTime = startTime + this.duration;
        if (arr != 0) {
            // nextInt(100) - 200 lies in -200..-101, so subtracting it lengthens every leaf but
            // the first bitmap's by 101 to 200 ms.
            endTime -= random.nextInt(100) - 200;
        }
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long duration = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int shouW = 0;
        // The width depends on which bitmap was picked. The index falls in 0..3 because the array
        // has four entries.
        if (arr == 0) {
            shouW = getIValueFromRelative(144);
        } else if (arr == 1) {
            shouW = getIValueFromRelative(131);
        } else if (arr == 2) {
            shouW = getIValueFromRelative(95);
        } else if (arr == 3) {
            shouW = getIValueFromRelative(126);
        }
        int sH = Math.round(shouW * animImage.getWhScale());

        int scopeX = getIValueFromRelative(100);
        // The random offset is only ever added, so leaves appear to the right of and below the
        // touch, by up to a relative 100 on each axis.
        float x = centerX + random.nextInt(scopeX) - shouW / 2;
        float y = centerY + random.nextInt(scopeX) - sH / 2;
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(shouW);

        List<ValueAnimator> animators = new ArrayList<>();

        // Each leaf rises a relative 300 at constant speed over its lifetime.
        ObjectAnimator dongy = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(300));
        setAnim(dongy, duration);
        animators.add(dongy);


        // With linear keyframes, the leaf stays nearly opaque for two thirds of its life and fades
        // out in the last third.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        setAnim(alpha, duration);
        animators.add(alpha);

        // The leaf turns to a random angle below 45 degrees. This animator skips setAnim and has a
        // repeat count of 1, so it plays once more after the first pass.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(45));
        rotate.setDuration(duration);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setRepeatCount(1);
        animators.add(rotate);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(LeafAnimPart.class)) {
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
            // The first touch spawns two leaves at once. After that, two more are added each time
            // more than an eighth of the duration has passed since the last burst.
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 8) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // This is a fixed hash, shared by every instance.
        return 2122072898;
    }
}
