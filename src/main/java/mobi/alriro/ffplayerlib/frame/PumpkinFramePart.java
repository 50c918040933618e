/*
 * Spawns animated sprites that travel upward from the bottom edge of the canvas to above its top.
 * Each sprite cycles through two frames and slowly narrows as it rises. onTouch drives the
 * spawning: it adds one sprite on its first call, then another whenever the time since the last
 * spawn exceeds a sixteenth of duration. Each sprite's horizontal position rotates through four
 * quarter-width bands. The frames live in a static array shared across instances, loaded when
 * addCreateObjectRecord returns true and recycled when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PumpkinFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/pumpkin/pumpkin_01.png",
            "frame/pumpkin/pumpkin_02.png",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public PumpkinFramePart(Context context, long startTime) {
        super(context, startTime);
        // Only an approved construction decodes the two frames; later instances reuse them.
        if (addCreateObjectRecord(PumpkinFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    /**
     * Selects the quarter band for the next sprite. The bands run in order 0, 1/2, 1/4 and 3/4 of
     * the width, then repeat.
     */
    private int flag = 0;
    private boolean isFirst = true;
    private long lastAddTime;

    private void addAnimImage(float x, float y, long startTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpsList = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bmpsList.add(bmps[i]);
        }
        animImage.setImages(bmpsList);
        // Adds a random delay of 0 to 199 ms so sprites spawned together don't start in lockstep.
        // The end time is set so each sprite lives exactly duration.
        long realStartTime = startTime + random.nextInt(200);
        long realEndTime = realStartTime + duration;
        long realDuration = realEndTime - realStartTime;
        animImage.setStartTime(realStartTime);
        animImage.setEndTime(realEndTime);
        int w = (int) canvasWidth;
        // A minimum width of 20 keeps w/4 at least 5, so nextInt always receives a positive bound.
        if (w < 20) {
            w = 20;
        }
        int sliceWidth = getIValueFromRelative(20);
        int startX = getIValueFromRelative(150);
        // The width is picked from startX up to, but not including, startX plus sliceWidth.
        int outWidth = random.nextInt(sliceWidth) + startX;
        if (flag == 0) {
            // Subtracting half the width centres the sprite on the random point. For example, with
            // w=1080 the point falls between 0 and 269.
            animImage.setX(random.nextInt(w / 4) - outWidth / 2);
            flag = 1;
        } else if (flag == 1) {
            // This places the sprite in the third quarter: for w=1080, points fall between 540 and
            // 809.
            animImage.setX(w / 2 + random.nextInt(w / 4) - outWidth / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - outWidth / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - outWidth / 2);
            flag = 0;
        }
        final float startW = outWidth;
        animImage.setShowWidth(startW);
        List<ValueAnimator> animators = new ArrayList<>();
        // Over its lifetime, the sprite's width shrinks by the relative value of 20.
        ObjectAnimator bmpSizeAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", startW, outWidth - getIValueFromRelative(20));
        setAnim(bmpSizeAnimator, realDuration);
        animators.add(bmpSizeAnimator);
        // The sprite rises from canvasHeight, just below the bottom edge, to a point above the top
        // edge, so it enters and leaves out of view.
        ObjectAnimator posAnimator = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, -getIValueFromRelative(300));
        setAnim(posAnimator, realDuration);
        animators.add(posAnimator);
        // Cycles bmpIndex through the frames every 200 ms, repeating until the sprite's other
        // animations end.
        ObjectAnimator loopAnimator = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, bmps.length);
        loopAnimator.setDuration(200);
        loopAnimator.setInterpolator(new LinearInterpolator());
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setRepeatMode(ValueAnimator.RESTART);
        animators.add(loopAnimator);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator posAnimator, long realDuration) {
        posAnimator.setDuration(realDuration);
        posAnimator.setInterpolator(new LinearInterpolator());
        posAnimator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        // The shared frames are freed only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(PumpkinFramePart.class)) {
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
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            // Converting time to an offset from this part's start keeps sprite timing relative to
            // the part.
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // abs also lets a backward seek trigger a spawn. For example, with duration 3200 a new
        // sprite appears once more than 200 ms has passed.
        if (Math.abs(time - lastAddTime) > duration / 16) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return -225085592;
    }
}
