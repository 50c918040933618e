/*
 * Emits clouds of star sprites along a touch drag: the first touch, and then each touch arriving
 * more than duration/40 after the last burst, adds ten stars. Each star starts at the touch point,
 * drifts a random distance, turns, and holds full opacity before fading out at the end. The
 * decoded bitmaps sit in a static array shared by all instances, loaded and recycled under the
 * inherited create/delete record calls. Every spawned star also pushes the part's endTime out, so
 * the part lasts until its latest star ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ColoursStarAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/colourstar/stars1.webp",
            "touchanim/colourstar/stars2.webp",
            "touchanim/colourstar/stars3.webp",
            "touchanim/colourstar/stars4.webp",
            "touchanim/colourstar/stars5.webp",
            "touchanim/colourstar/stars6.webp",
            "touchanim/colourstar/stars7.webp",
            "touchanim/colourstar/stars8.webp",
            "touchanim/colourstar/stars9.webp",
            "touchanim/colourstar/stars10.webp",
            "touchanim/colourstar/stars11.webp",

    };

    /**
     * Static and shared across instances; filled by the constructor and emptied by onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColoursStarAnimPart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(ColoursStarAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> imgs = new ArrayList<>();
        // Only indices 0..9 are picked.
        int r = random.nextInt(10);
        imgs.add(bmps[r]);
        animImage.setImages(imgs);
        animImage.setAlpha(0xff);

        // The cast binds before the division, so this is (int) duration / 40; a duration below 40
        // makes the bound zero and nextInt throws. For duration 2000 the start is delayed 0..49.
        long st = time + random.nextInt((int) duration / 40);
        // Subtracting (0..99 - 200) adds 101..200, so et = st + duration + 101..200 and d below is
        // duration + 101..200, e.g. 2101..2200 for duration 2000.
        long et = duration + st - (random.nextInt(100) - 200);
        // st and et are offsets from startTime, so startTime + et is the absolute end; endTime
        // only grows, keeping the part alive until its last star finishes.
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        long d = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);
        animImage.setX(x);
        animImage.setY(y);
        // Width in pixels is getIWidthFromRelative(30) plus 0..19.
        animImage.setShowWidth(getIWidthFromRelative(30) + random.nextInt(20));

        List<ValueAnimator> animList = new ArrayList<>();

        // The end position is -150 to +49 relative units from the start, so the drift leans up and
        // to the left.
        ObjectAnimator va = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(150) + random.nextInt(getIValueFromRelative(200)));
        setAnim(va, d);
        animList.add(va);

        va = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() - getIValueFromRelative(150) + random.nextInt(getIValueFromRelative(200)));
        setAnim(va, d);
        animList.add(va);

        // Six keyframes spaced evenly over d: full opacity until four fifths of the lifetime, then
        // a linear fade to 0.
        va = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
        setAnim(va, d);
        animList.add(va);

        //旋转
        va = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(720));
        // With a single value, ObjectAnimator treats it as the end and reads the start from the
        // rotate getter, so the star turns to a random 0..719 degrees.
        setAnim(va, d);
        animList.add(va);


        animImage.setAnimators(animList);

        animImages.add(animImage);

    }

    //设置动画
    private void setAnim(ObjectAnimator va, long d) {
        va.setDuration(d);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }

    public int getIWidthFromRelative(float relative) {

        // Scales against a 1080-wide reference: with canvasWidth 720, relative 30 gives
        // round(20.0) = 20.
        return Math.round(canvasWidth * (relative / 1080));
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(ColoursStarAnimPart.class)) {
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

        // First touch: one burst of ten; setting lastAddTime to time then makes the check below
        // false in this same call for a positive duration.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Later bursts of ten come only when more than duration/40 has passed since the last one,
        // e.g. over 50 for duration 2000.
        if (Math.abs(time - lastAddTime) > duration / 40) {

            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // A fixed value, so every instance of this class has the same hash code.
        return 278673341;
    }

}
