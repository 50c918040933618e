/*
 * Spawns floating bitmaps for a touch-driven frame effect: onTouch adds batches of ten AnimImage
 * entries to the inherited animImages list, and each entry rises linearly while it fades in. The
 * fifteen asset bitmaps sit in static arrays shared by all instances. The constructor loads them
 * and onRelease recycles them, each only when the inherited create/delete record call returns
 * true. The flag field rotates horizontal placement across quarter bands, so consecutive images
 * spread over the width.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class MotherLoveFramePart extends AbsTouchAnimPart {
    /**
     * Asset paths; when moveMode is not 0, addAnimImage draws only from indices 6 to 8.
     */
    private static String[] paths = { "frame/motherlove/01.png",
            "frame/motherlove/02.png", "frame/motherlove/03.webp",
            "frame/motherlove/04.webp", "frame/motherlove/05.webp",
            "frame/motherlove/06.webp", "frame/motherlove/07.webp",
            "frame/motherlove/08.webp", "frame/motherlove/09.webp",
            "frame/motherlove/10.png", "frame/motherlove/11.webp",
            "frame/motherlove/12.webp", "frame/motherlove/13.webp",
            "frame/motherlove/14.png", "frame/motherlove/15.webp" };
    /**
     * Shared across instances and sized to paths; onRelease sets its elements to null, and
     * addAnimImage checks each element before use.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * True until the first onTouch, which seeds the first batch.
     */
    private boolean isFirst = true;
    /**
     * Band selector for the next image's x, cycling 0, 1, 2, 3 and back to 0.
     */
    private int flag;

    /**
     * Time of the last batch, compared against half the duration to pace new batches.
     */
    private long lastAddTime;

    public MotherLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(MotherLoveFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }

    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long animStart, int moveMode) {
        if (bmps == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpsp = new ArrayList<>();
        int t;
        // Mode 0 picks any of the fifteen bitmaps; any other mode picks index 6, 7 or 8.
        if (moveMode == 0) {
            t = random.nextInt(paths.length);
        } else {
            t = random.nextInt(3) + 6;
        }
        // A bitmap nulled or recycled by onRelease makes the call add nothing.
        if (bmps[t] != null && !bmps[t].isRecycled()) {
            bmpsp.add(bmps[t]);
        } else {
            return;
        }

        animImage.setImages(bmpsp);

        // Start is staggered by up to half the duration after animStart, so the ten images of one
        // batch do not rise together.
        long startTime = animStart + random.nextInt((int) duration / 2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        int w = getIValueFromRelative(1080);

        // Shown width is 80% of the bitmap width, e.g. 200 px gives 160; half of it is subtracted
        // from each x, so the random value marks the image centre.
        int imgWidth = Math.round(bmpsp.get(0).getWidth() * 0.8f);
        int range = w / 4;
        // Quarter bands are visited in the order first, third, second, fourth; with w = 1080 and
        // range = 270, flag 1 puts the centre in [540, 810) and flag 3 in [810, 1080).
        if (flag == 0) {
            animImage.setX(random.nextInt(range) - imgWidth / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(w / 2 + random.nextInt(range) - imgWidth / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(range + random.nextInt(range) - imgWidth / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(range) - imgWidth / 2);
            flag = 0;
        }


        animImage.setShowWidth(imgWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        // Linear rise from relative 600 to relative -300 over the whole lifetime.
        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y",
                getIValueFromRelative(600),
                -getIValueFromRelative(300));

        setAnim(animY, duration);
        animators.add(animY);

        // Six keyframes make five equal segments: 0 to 255 in the first, then held opaque; the
        // decelerate interpolator reaches the end of that first segment sooner in real time.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setRepeatCount(0);

        animators.add(alphaAnim);

        // Starts fully transparent, matching the first alpha keyframe.
        animImage.setAlpha(0);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long dus) {
        animator.setDuration(dus);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and slots cleared only when the delete record call returns true,
        // since the static array is shared by instances.
        if (delCreateObjectRecord(MotherLoveFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long curTime) {
        // The first touch adds a batch of ten and sets lastAddTime to now, so the pacing check
        // below is false in this same call.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(curTime - this.startTime, 0);
            }
            isFirst = false;
            lastAddTime = curTime;
        }
        // After that, a new batch of ten is added whenever more than half the duration has passed
        // since the previous batch; e.g. duration 4000 allows at most one batch per 2000 ms.
        if(Math.abs(curTime - lastAddTime) > duration / 2)
        {
            for (int i = 0; i < 10; i++) {
                addAnimImage(curTime - this.startTime, 0);
            }
            lastAddTime = curTime;
        }
    }

    // Fixed hash identifying this frame type.
    @Override
    public int hashCode() {
        return -597678949;
    }
}
