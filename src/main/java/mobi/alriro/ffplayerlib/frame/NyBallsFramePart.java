/*
 * Builds a frame of balls that rise up the screen, adding them to the shared animImages list in
 * batches of ten. A batch comes at the first touch, and another whenever more than half of
 * duration has passed since the last batch. Each ball is one of four bundled images, spread over
 * four horizontal quarters in turn by the flag field. It drifts sideways while moving up, and
 * fades in soon after its randomly delayed start. The bitmap cache is static and shared by every
 * instance.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class NyBallsFramePart extends AbsTouchAnimPart {
    private boolean isFirst = true;
    private long lastAddTime;

    private static String[] paths = new String[]{
            "frame/ny_balls/01.webp",
            "frame/ny_balls/02.webp",
            "frame/ny_balls/03.webp",
            "frame/ny_balls/04.webp",
    };
    /**
     * Static and shared: it is only loaded when addCreateObjectRecord returns true, and only
     * recycled and nulled when delCreateObjectRecord returns true.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public NyBallsFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(NyBallsFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    /**
     * Cycles 0, 1, 2, 3 across calls and carries over between batches, so consecutive balls fill
     * the quarters in the order first, third, second, fourth.
     */
    private int flag;

    private void addAnimImage(long touchTime, int index) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // The index argument is always replaced by a random pick, so callers' values have no
        // effect.
        index = random.nextInt(bmps.length);
        if (bmps[index] == null || bmps[index].isRecycled()) return;
        images.add(bmps[index]);
        animImage.setImages(images);

        // A random delay of up to half of duration spreads a batch's ten balls over time; the cast
        // applies before the division.
        touchTime = touchTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(touchTime);
        animImage.setEndTime(touchTime + duration);

        int matrix = getIValueFromRelative(1080);

        int wide = getIValueFromRelative(80) + getIValueFromRelative(random.nextInt(30));

        if (flag == 0) {
            // x is a random point in the chosen quarter of matrix, moved left by half the ball's
            // width. For example, if matrix is 1080, flag 1 gives 540 to 809 minus wide / 2.
            animImage.setX(random.nextInt(matrix / 4) - wide / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(matrix / 2 + random.nextInt(matrix / 4) - wide / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(matrix / 4 + random.nextInt(matrix / 4) - wide / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(matrix * 3 / 4 + random.nextInt(matrix / 4) - wide / 2);
            flag = 0;
        }

        animImage.setShowWidth(wide);

        List<ValueAnimator> animators = new ArrayList<>();

        int move = 0;
        if (random.nextInt(2) == 0) {
            move = getIValueFromRelative(random.nextInt(30));
        } else {
            move = -getIValueFromRelative(random.nextInt(30));
        }

        // With CycleInterpolator(2), x swings up to move away on both sides of its start twice and
        // returns to it.
        ObjectAnimator x = ObjectAnimator.ofFloat(animImage, "x", animImage.getX() + move);
        x.setDuration(duration);
        x.setInterpolator(new CycleInterpolator(2));
        animators.add(x);

        // Rises linearly from rel(600) to -rel(300), ending above the top edge.
        ObjectAnimator y = ObjectAnimator.ofFloat(animImage, "y", getIValueFromRelative(600), -getIValueFromRelative(300));

        setAnim(y, duration);
        animators.add(y);
        // The first keyframe segment is the only fade, from 0 to 255, and DecelerateInterpolator
        // makes it pass even sooner; the ball then stays opaque.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255);
        alpha.setDuration(duration);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setRepeatCount(0);
        animators.add(alpha);
        // Starts transparent so the ball is not seen at full alpha before its animator applies.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    private void setAnim(ObjectAnimator y, long duration) {
        y.setDuration(duration);
        y.setInterpolator(new LinearInterpolator());
        y.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (!delCreateObjectRecord(NyBallsFramePart.class)) return;
        Bitmap[] bitmaps = bmps;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long touchTime) {
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(touchTime - startTime, 0);
            }
            isFirst = false;
            lastAddTime = touchTime;
        }
        // abs makes a jump backward in time trigger a batch too, e.g. after more than 1500 ms when
        // duration is 3000.
        if (Math.abs(touchTime - lastAddTime) > duration / 2) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(touchTime - startTime, 0);
            }
            lastAddTime = touchTime;
        }

    }

    @Override
    public int hashCode() {
        return 844326359;
    }
}
