/*
 * Spawns a falling-leaf sprite at each throttled touch point and gives it a random motion style.
 * The eight leaf bitmaps are static and shared by all instances. They are loaded or recycled only
 * when the base class's create-record calls return true. onTouch decides when to spawn and
 * addAnimImage builds each sprite. A sprite gets a bitmap, a size, a path of one of seven random
 * shapes, and alpha, rotate and scale animators that all share its lifetime. Each new sprite may
 * also push the part's endTime later.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayLeaf01AnimPart extends AbsTouchAnimPart {

    /**
     * Rebuilt on every construction, though it always ends up holding the same eight asset paths.
     */
    private static String[] paths = new String[8];

    private static Bitmap[] bmps = new Bitmap[paths.length];


    public TksDayLeaf01AnimPart(Context context, long duration) {
        super(context, duration);

        for(int i=0;i<paths.length;i++){
            paths[i]="touchanim/touch_tks_leaf/"+(i+1)+".webp";
        }

        // The static bitmaps are loaded only when addCreateObjectRecord returns true, so instances
        // that are not recorded reuse whatever the array already holds.
        if (addCreateObjectRecord(TksDayLeaf01AnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long animTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int randomId = random.nextInt(bmps.length);
        images.add(bmps[randomId]);
        animImage.setImages(images);
        // Lifetime is one and a half times duration, and the following steps keep it unchanged.
        // For example, duration 1000 and animTime 400 give a sprite that runs from 400 to 1900,
        // relative to startTime.
        long animDuration = duration + duration / 2;
        long imageDuration = animTime + animDuration;
        // Only moves endTime later, so the part stays alive until its latest sprite finishes.
        if (endTime < startTime + imageDuration) {
            endTime = startTime + imageDuration;
        }
        animDuration = imageDuration - animTime;
        animImage.setStartTime(animTime);
        animImage.setEndTime(imageDuration);

        animImage.setAlpha(255);

        // The base width is shrunk by the 15 value or grown by the 10 value, with equal odds.
        int shoeWidth = getIValueFromRelative(70) + (random.nextInt(2) == 0 ?
                (-getIValueFromRelative(15)) : (getIValueFromRelative(10)));
        // Height follows from the width divided by the image's getWhScale ratio. This height is
        // used only to center the first placement on the touch point.
        int shoeHeight = Math.round(shoeWidth / animImage.getWhScale());

        animImage.setX(x - shoeWidth / 2);
        animImage.setY(y - shoeHeight / 2);
        animImage.setShowWidth(shoeWidth);

        List<ValueAnimator> list = new ArrayList<ValueAnimator>();
        ValueAnimator rotateAnim = null;
        ValueAnimator alphaAnim = null;
        ValueAnimator scaleXAnim = null;
        ValueAnimator scaleYAnim = null;

        ValueAnimator mScaleXAnim = null;
        ValueAnimator mScaleYAnim = null;

        PathMeasure pathMeasure = null;

        // Picks one of seven motion styles, 0 to 6.
        int index = random.nextInt(7);
        Path path = new Path();

        // control and end points shared by the quadratic paths
        float moveX = x + random.nextInt(600);
        float moveY = y + 100 + random.nextInt(300);
        float moveEndX = x - random.nextInt(600);
        // End points land between 700 and 1099 units below the touch, in the same units as x and
        // y. Several branches shift them further sideways or down.
        float bottomY = y + 700;
        float moveEndY = bottomY + random.nextInt(400);

        // Style 0 fades from alpha 100 to full while spinning. Its only scale is a repeating
        // yScale from 0.2 to 1.
        if (index == 0) {
            path.moveTo(x, y);
            path.quadTo(moveX, moveY, moveEndX, moveEndY);
            int[] values = {100, 255};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);

            scaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1);

        } else if (index == 1) {

            path.moveTo(x, y);
            path.quadTo(moveX, moveY, moveEndX + 700, moveEndY);

            int[] values = {255};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);

            scaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1, 0.2f);
            scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1, 1.3f);
            mScaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 1.3f);

        } else if (index == 2) {

            path.moveTo(x, y);
            path.quadTo(moveX, moveY, moveEndX - 500, moveEndY);

            int[] values = {255};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 150, 260);

            mScaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1, 0.2f);
            scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1, 1.2f);
            mScaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1, 1.2f);


        } else if (index == 3) {

            path.moveTo(x, y);
            path.quadTo(moveX, moveY, moveEndX - 700, moveEndY);

            int[] values = {255};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 300, 100);

            mScaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1, 0.2f);
            scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1, 0.5f, 0.5f);
            mScaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1, 0.5f, 0.5f);


        } else if (index == 4) {

            path.moveTo(x, y);
            path.quadTo(moveX, moveY, moveEndX - 900, moveEndY + 200);

            int[] values = {255};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 260);


            mScaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1, 0.3f,0.3f);


        } else if (index == 5) {

            path.moveTo(x, y);
            path.quadTo(moveX, moveY, moveEndX - 300, moveEndY + 400);

            // These four alpha keyframes are spread evenly over the lifetime, so opacity holds
            // full for the first third and then drops to 100.
            int[] values = {255, 255, 130, 100};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 90, 200);

            scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1f,1.4f);
            mScaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1f,1.4f);
            scaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale",0.3f,1,0.2f);

        } else if (index == 6) {

            path.moveTo(x, y);
            // Style 6 alone uses a random cubic curve. Its first control point is left of the
            // touch and its second is right of it. It ends 700 to 1099 units below the touch.
            path.cubicTo(
                    x - random.nextInt(100),
                    y + 400 + random.nextInt(300),
                    x + random.nextInt(300),
                    y + 300 + random.nextInt(400)
                    , x - random.nextInt(300), bottomY + random.nextInt(400));
            int[] values = {255, 200};
            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
            rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 300);

            scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1f,1.4f);
            mScaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1f,1.4f);
            mScaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f,1,0.2f);


        }

        // This pair is added only when both exist, and both use AccelerateInterpolator over the
        // lifetime. In style 4 only mScaleYAnim is set, so that branch ends up with no scale
        // animation.
        if (scaleXAnim != null && mScaleYAnim != null) {
            scaleXAnim.setDuration(animDuration);
            mScaleYAnim.setDuration(animDuration);
            scaleXAnim.setInterpolator(new AccelerateInterpolator());
            mScaleYAnim.setInterpolator(new AccelerateInterpolator());

            list.add(scaleXAnim);
            list.add(mScaleYAnim);
        }

        if (alphaAnim != null) {
            alphaAnim.setDuration(animDuration);
            alphaAnim.setInterpolator(new LinearInterpolator());
            list.add(alphaAnim);
        }
        if (rotateAnim != null) {
            // The spin period is the lifetime minus 0 to 200. For example, a lifetime of 1500
            // gives 1300 to 1499, so a turn repeats just before the sprite ends.
            long val = animDuration - 200 + random.nextInt(Math.round(200));
            rotateAnim.setDuration(val);
            rotateAnim.setInterpolator(new LinearInterpolator());
            // A repeat count of -1 repeats forever, and RESTART jumps back to the start angle each
            // cycle.
            rotateAnim.setRepeatCount(-1);
            rotateAnim.setRepeatMode(ValueAnimator.RESTART);
            list.add(rotateAnim);
        }
        if (scaleYAnim != null) {
            scaleYAnim.setDuration(animDuration);
            scaleYAnim.setInterpolator(new LinearInterpolator());
            // REVERSE makes the scale swing back and forth instead of snapping back to its start.
            scaleYAnim.setRepeatCount(-1);
            scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
            list.add(scaleYAnim);
        }
        if (mScaleXAnim != null) {
            mScaleXAnim.setDuration(animDuration);
            mScaleXAnim.setInterpolator(new LinearInterpolator());
            mScaleXAnim.setRepeatCount(-1);
            mScaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
            list.add(mScaleXAnim);
        }

        // Motion runs by arc length: the animator goes from 0 to the path's length, with the path
        // left unclosed.
        pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0f, pathMeasure.getLength());
        setAnim(pathAnimator, animDuration);

        final ValueAnimator finalPathAnimator = pathAnimator;
        final PathMeasure finalPathMeasure = pathMeasure;
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) finalPathAnimator.getAnimatedValue();
                float[] pos_lat = {0, 0};
                // getPosTan turns the current distance into an x,y point, and that point becomes
                // the sprite's X and Y directly.
                finalPathMeasure.getPosTan(value, pos_lat, null);
                animImage.setX(pos_lat[0]);
                animImage.setY(pos_lat[1]);
            }
        });

        list.add(pathAnimator);

        animImage.setAnimators(list);
        animImages.add(animImage);
    }


    /**
     * Sets a linear, single run of the given length.
     */
    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }


    public float getFHeightFromRelative(float h) {
        // Maps a value on a 1080-unit scale to canvas pixels. For example, canvasHeight 720 and h
        // 540 give 360.
        return canvasHeight * (h / 1080.0f);
    }

    public float getFWidthFromRelative(float w) {
        return canvasWidth * (w / 1080.0f);
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and cleared only when delCreateObjectRecord returns true, because
        // every instance shares them.
        if (delCreateObjectRecord(TksDayLeaf01AnimPart.class)) {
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
        // The first touch always spawns a sprite at once and starts the throttle clock.
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Spawns once more than duration/180 ms has passed, using integer division. Duration 9000
        // gives 50 ms, and any duration under 180 gives 0, so every change of time spawns.
        // Math.abs lets a time earlier than lastAddTime count as well.
        if (Math.abs(time - lastAddTime) > duration / 180l) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns this same constant.
        return 188111363;
    }
}
