/*
 * Spawns leaf images that fall along a curve away from a touch point, fading in and out as they
 * go. onTouch adds one image per call, at most once every 40 ms of touch time. addAnimImage picks
 * one of fourteen static bitmaps, builds a quadratic path, and drives the image's position along
 * that path with a ValueAnimator. The bitmaps are shared across instances; the constructor loads
 * them and onRelease recycles them.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LeafageAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "touchanim/leafage/touch_01.webp",
            "touchanim/leafage/touch_02.webp",
            "touchanim/leafage/touch_03.webp",
            "touchanim/leafage/touch_04.webp",
            "touchanim/leafage/touch_05.webp",
            "touchanim/leafage/touch_06.webp",
            "touchanim/leafage/touch_07.webp",
            "touchanim/leafage/touch_08.webp",
            "touchanim/leafage/touch_09.webp",
            "touchanim/leafage/touch_10.webp",
            "touchanim/leafage/touch_11.webp",
            "touchanim/leafage/touch_12.webp",
            "touchanim/leafage/touch_13.webp",
            "touchanim/leafage/touch_14.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public LeafageAnimPart(Context c, long endTime) {
        super(c, endTime);
        if (addCreateObjectRecord(LeafageAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(final float centerX, final float centerY, long time) {
        if (bmps == null) return;
        int arr = random.nextInt(bmps.length);
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmps[arr]);
        animImage.setImages(bitmaps);

        animImage.setAlpha(255);
        // The image's time window is one and a half durations from the touch, while its animators
        // below run for a fixed 2300 ms.
        long endTime = time + this.duration + this.duration / 2;

        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);
        animImage.setShowWidth(getIValueFromRelative(50));
        List<ValueAnimator> animators = new ArrayList<>();

        // The start x is shifted at random by up to a sixth of the canvas width either way.
        float xf = centerX + (random.nextInt((int) (this.canvasWidth / 3)) - this.canvasWidth / 6);
        float targetXf;
        float targetYf;
        // About one leaf in five goes right, rotated 315 degrees; the rest go left. Both land
        // roughly one canvas width below the touch, with a random spread.
        if (random.nextInt(5) == 1) {
            animImage.setRotate(315);
            targetXf = xf + this.canvasWidth * 0.7f;
            targetYf = centerY + this.canvasWidth + random.nextInt((int) (this.canvasWidth / 2));
        } else {
            targetXf = xf - this.canvasWidth * 0.7f;
            targetYf = centerY + this.canvasWidth + (random.nextInt((int) (this.canvasWidth / 2)) - this.canvasWidth / 4);
        }

        Path path = new Path();
        path.moveTo(xf, centerY);
        // The control point sits at half the start x, and at half the target y plus a relative
        // 500, which bends the path before it reaches the target.
        path.quadTo(xf / 2, targetYf / 2 + getFValueFromRelative(500), targetXf, targetYf);

        final PathMeasure pathMeasure = new PathMeasure();
        // PathMeasure gives the arc length, so the animator below moves the image by distance
        // along the curve rather than by x or y alone.
        pathMeasure.setPath(path, false);

        ValueAnimator dong = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // dong is a ValueAnimator, so this calls the ValueAnimator overload, which uses
        // AccelerateDecelerateInterpolator. alpha below is an ObjectAnimator and gets the overload
        // with DecelerateInterpolator.
        setAnim(dong, 2300);
        dong.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame maps the animated distance to a point on the path and moves the image
                // there.
                float value = (Float) animation.getAnimatedValue();
                float[] pos = new float[2];
                pathMeasure.getPosTan(value, pos, null);
                animImage.setX(pos[0]);
                animImage.setY(pos[1]);
            }
        });

        // Nine keyframes: the leaf fades in over the first eighth, holds until three quarters,
        // fades out by seven eighths, then stays invisible.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255, 255, 0, 0);
        setAnim(alpha, 2300);
        animators.add(alpha);
        animators.add(dong);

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
        if (delCreateObjectRecord(LeafageAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null) {
                    bmps[i].recycle();
                    bmps[i] = null;
                }
            }
        }
    }


    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // The gap is a fixed 40 ms rather than a fraction of the duration, and >= means a gap of
        // exactly 40 ms also triggers.
        if (Math.abs(time - lastAddTime) >= 40) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // This is a fixed hash, shared by every instance.
        return -1071671120;
    }
}
