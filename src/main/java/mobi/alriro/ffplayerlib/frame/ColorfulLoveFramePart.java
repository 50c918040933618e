/*
 * Floats hearts up the picture while touches continue, each one fading in and out as it rises.
 * Four asset bitmaps go into a static array shared by all instances. onTouch adds images at timed
 * intervals. The two add methods each pick a bitmap, place it in one of four width quarters in
 * rotating order, and attach y and alpha animators. drawLoveBitmap can overwrite slots 2 and 3
 * with blurred copies of slots 0 and 1. onRelease recycles the whole array when the instance count
 * allows it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.BlurUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class ColorfulLoveFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/colorfullove/01.webp",
            "frame/colorfullove/02.webp",
            "frame/colorfullove/03.webp",
            "frame/colorfullove/04.webp"
    };
    /**
     * One slot per path. Slots 0 and 1 feed addAnimImage, and slots 2 and 3 feed addAnimImage2.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    private long lastAddTime2;
    private boolean isFirst = true;
    /**
     * Cycles 0, 1, 2, 3 and is shared by both add methods. Consecutive images therefore land in
     * the first, third, second and then fourth quarter of the width.
     */
    private int flag;

    public ColorfulLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        // Assets load only when addCreateObjectRecord returns true; otherwise the static array is
        // used as it stands.
        if (!addCreateObjectRecord(ColorfulLoveFramePart.class)) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            bmps[i] = getImageFromAssets(paths[i]);
        }
    }

    private void addAnimImage(long startTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(2);
        // If the chosen bitmap is missing or recycled, the call adds nothing.
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        // The start is delayed by a random amount below half of duration, and each image lives for
        // exactly duration.
        long imageStart = startTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(imageStart);
        animImage.setEndTime(imageStart + duration);
        // If getIValueFromRelative returned its argument, the quarters would be 270 wide. With
        // flag 1, a random draw of 100 and randomX 120, x = 540 + 100 - 60 = 580. Subtracting
        // randomX/2 centres the image on the chosen point.
        int canvasWidth = getIValueFromRelative(1080);
        // randomX is the shown width, 60 to 189 before conversion.
        int randomX = getIValueFromRelative(random.nextInt(130) + 60);
        if (flag == 0) {
            animImage.setX(random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(canvasWidth / 2 + random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(canvasWidth / 4 + random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(3 * canvasWidth / 4 + random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 0;
        }
        // Starts at 880 to 979 before conversion and rises to -randomX, so the heart leaves the
        // top completely.
        animImage.setY(getIValueFromRelative(880) + getIValueFromRelative(random.nextInt(100)));
        animImage.setShowWidth(randomX);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -randomX);
        setAnim(yAnim, duration);
        animators.add(yAnim);
        int maxAlpha = random.nextInt(200) + 50;
        // Five evenly spaced keyframes on a linear curve: fade in over the first quarter of
        // duration, hold at maxAlpha (50 to 249) through the middle half, then fade out over the
        // last quarter.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, maxAlpha, maxAlpha, maxAlpha, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new LinearInterpolator());
        animators.add(alpha);
        // Starts invisible, so nothing shows before the delayed start.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addAnimImage2(long startTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // Picks slot 2 or 3.
        int index = random.nextInt(2) + 2;
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        long imageStart = startTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(imageStart);
        animImage.setEndTime(imageStart + duration);
        int canvasWidth = getIValueFromRelative(1080);
        // The width is 1.2 times the bitmap's own width plus up to 259 more, before rounding.
        int randomX = Math.round(getIValueFromRelative(bmps[index].getWidth() * 1.2f) + getIValueFromRelative(random.nextInt(260)));
        if (flag == 0) {
            animImage.setX(random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(canvasWidth / 2 + random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(canvasWidth / 4 + random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(3 * canvasWidth / 4 + random.nextInt(canvasWidth / 4) - randomX / 2);
            flag = 0;
        }
        // Starts higher than the small hearts, at 600 to 699 before conversion, and ends at -(100
        // to 199).
        animImage.setY(getIValueFromRelative(600) + getIValueFromRelative(random.nextInt(100)));
        animImage.setShowWidth(randomX);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -(getIValueFromRelative(random.nextInt(100) + 100)));
        setAnim(yAnim, duration);
        animators.add(yAnim);
        // 155 to 254, so these hearts are more opaque than the small ones.
        int maxAlpha = random.nextInt(100) + 155;
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, maxAlpha, maxAlpha, maxAlpha, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new LinearInterpolator());
        animators.add(alpha);
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Replaces slots 2 and 3 with radius-25 blurs of slots 0 and 1. It needs slots 0 and 1 loaded
     * first, and addAnimImage2 then draws the blurred copies.
     */
    public void drawLoveBitmap() {
        //给桃心添加高斯模糊
        bmps[2] = BlurUtil.blur(bmps[0], 25, false);
        bmps[3] = BlurUtil.blur(bmps[1], 25, false);
    }

    @Override
    public void onRelease() {
        if (!delCreateObjectRecord(ColorfulLoveFramePart.class)) {
            return;
        }
        for (Bitmap bmp : bmps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    @Override
    public void onTouch(float x, float y, long touchTime) {
        // The first touch adds one large heart and two small ones at once.
        if (isFirst) {
            addAnimImage2(touchTime - startTime);
            addAnimImage(touchTime - startTime);
            addAnimImage(touchTime - startTime);
            isFirst = false;
            lastAddTime = touchTime;
            lastAddTime2 = touchTime;
        }
        // After that, a large heart is added once more than 600 has passed since the last one, and
        // a small one after 400. Touching without a break gives a steady stream; Math.abs also
        // counts a touch time earlier than the last add.
        if (Math.abs(touchTime - lastAddTime2) > 600) {
            addAnimImage2(touchTime - startTime);
            lastAddTime2 = touchTime;
        }
        if (Math.abs(touchTime - lastAddTime) > 400) {
            addAnimImage(touchTime - startTime);
            lastAddTime = touchTime;
        }
    }

    @Override
    public int hashCode() {
        return -1607390604;
    }
}
