/*
 * Spawns two kinds of sprites per touch: large gift images that fly out, fade and either grow or
 * shrink, and small tinted stars that wobble and pulse while drifting. Bitmaps for both sets sit
 * in static arrays loaded once via addCreateObjectRecord and recycled via delCreateObjectRecord.
 * onTouch runs two throttles: the lastAddTime one adds a gift and a star together, and the faster
 * lastAddTime1 one adds stars alone. Both builders append an AnimImage with its animator list to
 * animImages and extend the part's absolute endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDGiftAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[8];
    private static String[] pathStar = new String[]{
            "touchanim/cd_gift/001.webp",
            "touchanim/cd_gift/002.webp",
            "touchanim/cd_gift/003.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];
    /**
     * Hex RGB strings, one picked per star; addAnimImage1 parses each two-digit pair into a 0 to
     * 255 channel.
     */
    private String[] colors = new String[]{"FF76D8", "FF00EC", "00EEFF", "2800FF", "8600FF", "FFFF00", "FFFACD", "FA8072", "FDF5E6", "FFE4E1"};

    public CDGiftAnimPart(Context context, long duration) {
        super(context, duration);

        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/cd_gift/0" + (i + 1) + ".webp";
        }

        if (addCreateObjectRecord(CDGiftAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long startTime) {
        if (null == bmps) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        list.add(bmps[index]);
        animImage.setImages(list);

        // Same timing rule as for stars: the image starts at the touch time relative to
        // this.startTime and lives for 1.5 times duration; this.endTime only ever moves later.
        long endTime = startTime + duration + duration / 2;
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);

        // Base width 99 plus or minus 15 units, so sprites come in two sizes.
        int ww = (int) (getIValueFromRelative(99) + (random.nextInt(2) == 0 ? -getIValueFromRelative(15) : getIValueFromRelative(15)));
        int hh = Math.round(ww / animImage.getWhScale());

        float moveX = 0;
        if (random.nextInt(2) == 0) {
            moveX = -getIValueFromRelative(random.nextInt(39));
        } else {
            moveX = getIValueFromRelative(random.nextInt(39));
        }

        float moveY = 0;
        if (random.nextInt(2) == 0) {
            moveY = -getIValueFromRelative(random.nextInt(39));
        } else {
            moveY = getIValueFromRelative(random.nextInt(39));
        }

        x = x - ww / 2 + moveX;
        y = y - hh / 2 + moveY;
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(ww);

        List<ValueAnimator> l = new ArrayList<>();

        // Flight distance per axis is 50 plus 0 to 85 units, with an independent random sign on
        // each axis.
        moveX = 0;
        if (random.nextInt(2) == 0) {
            moveX = -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(86));
        } else {
            moveX = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(86));
        }
        moveY = 0;
        if (random.nextInt(2) == 0) {
            moveY = -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(86));
        } else {
            moveY = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(86));
        }

        ObjectAnimator objectAnimatorMoveX = ObjectAnimator.ofFloat(animImage, "x", x, x + moveX);
        objectAnimatorMoveX.setDuration(this.duration);
        objectAnimatorMoveX.setInterpolator(new AccelerateInterpolator());
        l.add(objectAnimatorMoveX);

        ObjectAnimator objectAnimatorMoveY = ObjectAnimator.ofFloat(animImage, "y", y, y + moveY);
        objectAnimatorMoveY.setDuration(this.duration);
        objectAnimatorMoveY.setInterpolator(new AccelerateInterpolator());
        l.add(objectAnimatorMoveY);

        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        objectAnimatorAlpha.setDuration(this.duration);
        l.add(objectAnimatorAlpha);

        // Each gift either grows to 1.36 times or shrinks to 0.6 times over the flight, chosen by
        // a coin flip and applied to both axes so it keeps its shape.
        float scale = random.nextInt(2) == 0 ? 1.36f : 0.6f;
        ObjectAnimator objectAnimatorXScale = ObjectAnimator.ofFloat(animImage, "xScale", 1, scale);
        objectAnimatorXScale.setDuration(this.duration);
        l.add(objectAnimatorXScale);

        ObjectAnimator objectAnimatorYScale = ObjectAnimator.ofFloat(animImage, "yScale", 1, scale);
        objectAnimatorYScale.setDuration(this.duration);
        l.add(objectAnimatorYScale);

        animImage.setAnimators(l);

        animImages.add(animImage);
    }

    /**
     * Time of the last star-only spawn, kept apart from lastAddTime so the two throttles run
     * independently.
     */
    long lastAddTime1;

    /**
     * Builds one star sprite: random star bitmap, random tint, width 35 plus or minus 10, placed
     * 80 units off the touch point on each axis in a random diagonal direction.
     */
    private void addAnimImage1(float x, float y, long startTime) {
        if (null == bmpstar) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(bmpstar.length);
        list.add(bmpstar[index]);
        animImage.setImages(list);

        long endTime = startTime + duration + duration / 2;
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // For example "FF76D8" gives r 255, g 118, b 216, passed on as about 1.0, 0.463 and 0.847.
        int color = random.nextInt(colors.length);
        int r = Integer.valueOf(colors[color].substring(0, 2), 16);
        int g = Integer.valueOf(colors[color].substring(2, 4), 16);
        int b = Integer.valueOf(colors[color].substring(4, 6), 16);
        animImage.setRGB(r / 255f, g / 255f, b / 255f);

        animImage.setAlpha(255);

        int ww = (int) (getIValueFromRelative(35) + (random.nextInt(2) == 0 ? -getIValueFromRelative(10) : getIValueFromRelative(10)));
        int hh = Math.round(ww / animImage.getWhScale());

        float moveX = 0;
        if (random.nextInt(2) == 0) {
            moveX = -getIValueFromRelative(80);
        } else {
            moveX = getIValueFromRelative(80);
        }

        float moveY = 0;
        if (random.nextInt(2) == 0) {
            moveY = -getIValueFromRelative(80);
        } else {
            moveY = getIValueFromRelative(80);
        }

        x = x - ww / 2 + moveX;
        y = y - hh / 2 + moveY;
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(ww);

        List<ValueAnimator> l = new ArrayList<>();

        // Stars drift only 0 to 68 units, less than the gifts, and decelerate rather than
        // accelerate.
        moveX = 0;
        if (random.nextInt(2) == 0) {
            moveX = -getIValueFromRelative(random.nextInt(69));
        } else {
            moveX = getIValueFromRelative(random.nextInt(69));
        }
        moveY = 0;
        if (random.nextInt(2) == 0) {
            moveY = -getIValueFromRelative(random.nextInt(69));
        } else {
            moveY = getIValueFromRelative(random.nextInt(69));
        }

        ObjectAnimator objectAnimatorMoveX = ObjectAnimator.ofFloat(animImage, "x", x, x + moveX);
        // Stars move and fade in duration / 1.2, e.g. 833 ms for a 1000 ms duration, ending before
        // the gifts do.
        objectAnimatorMoveX.setDuration((long) (this.duration / 1.2f));
        objectAnimatorMoveX.setInterpolator(new DecelerateInterpolator());
        l.add(objectAnimatorMoveX);

        ObjectAnimator objectAnimatorMoveY = ObjectAnimator.ofFloat(animImage, "y", y, y + moveY);
        objectAnimatorMoveY.setDuration((long) (this.duration / 1.2f));
        objectAnimatorMoveY.setInterpolator(new DecelerateInterpolator());
        l.add(objectAnimatorMoveY);

        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        objectAnimatorAlpha.setDuration((long) (this.duration / 1.2f));
        l.add(objectAnimatorAlpha);

        // A 200 ms wobble from 0 to 2 to -2 that reverses and repeats without end; it stops only
        // when the AnimImage is no longer drawn, after its endTime.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 2, -2);
        rotate.setDuration(200);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setRepeatMode(ValueAnimator.REVERSE);
        l.add(rotate);

        // Pulses the star between 1 and 1.2 scale on both axes with the same 200 ms repeating
        // cycle as the wobble.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animImage, "xScale", 1, 1.2f, 1);
        scaleX.setDuration(200);
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        l.add(scaleX);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animImage, "yScale", 1, 1.2f, 1);
        scaleY.setDuration(200);
        scaleY.setInterpolator(new DecelerateInterpolator());
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        l.add(scaleY);

        animImage.setAnimators(l);

        animImages.add(animImage);
    }

    /**
     * 设置默认的动画特效属性
     *
     * @param anim
     * @param duration
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The bitmap arrays are static and shared, so they are recycled and cleared only when
        // delCreateObjectRecord reports true, not by every instance.
        if (delCreateObjectRecord(CDGiftAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (null != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (Bitmap bmp : bmpstar) {
                if (null != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTimeStart) {
        // On the first touch one gift and one star are added and both timers reset, so the checks
        // below do not also fire for the same timestamp.
        if (isFirst) {
            addAnimImage(x, y, currentTimeStart - startTime);
            addAnimImage1(x, y, currentTimeStart - startTime);
            isFirst = false;
            lastAddTime = currentTimeStart;
            lastAddTime1 = currentTimeStart;
        }

        // With duration 1000 a gift plus star pair is added after more than 33 ms, while the next
        // check adds an extra star after more than 14 ms, so stars appear far more often than
        // gifts.
        if (Math.abs(currentTimeStart - lastAddTime) > duration / 30) {
            addAnimImage(x, y, currentTimeStart - startTime);
            addAnimImage1(x, y, currentTimeStart - startTime);
            lastAddTime = currentTimeStart;
        }
        if (Math.abs(currentTimeStart - lastAddTime1) > duration / 69) {
            addAnimImage1(x, y, currentTimeStart - startTime);
            lastAddTime1 = currentTimeStart;
        }
    }

    /**
     * A fixed constant, identical for every instance of this class.
     */
    @Override
    public int hashCode() {
        return 77437429;
    }
}
