/*
 * Builds a full-canvas snowman border that rotates and is driven by touch events. The constructor
 * loads one shared bitmap when addCreateObjectRecord returns true. onTouch adds an AnimImage on
 * the first touch, and again whenever more than `duration` has passed since the last add. Each
 * AnimImage shows that bitmap centred over the canvas while a linear rotation runs. onRelease
 * recycles the bitmap only when delCreateObjectRecord returns true.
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

/**
 * 雪人边框
 */
public class SnowmanFramePart extends AbsTouchAnimPart {
    /**
     * Static, so every instance draws the same bitmap; it is loaded in the constructor and
     * recycled in onRelease.
     */
    private static Bitmap bmp;
    private static String path = "frame/snowman/01.webp";

    public SnowmanFramePart(Context context, long startTime) {
        super(context, startTime);
        // Only the call for which addCreateObjectRecord returns true decodes the asset; other
        // instances reuse the static bitmap.
        if (addCreateObjectRecord(SnowmanFramePart.class)) {
            bmp = AssetBitmapLoader.loadBitmap(context.getResources(), path);
        }
    }

    /**
     * 创建对象
     *
     * @param x    x坐标
     * @param y    y坐标
     * @param time 时间
     */
    private void addAnimImage(float x, float y, long time) {
        // A failed load leaves bmp null, and then no image is added.
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        animImage.setStartTime(time);
        // The image is visible from its part-relative start time until `duration` later.
        animImage.setEndTime(time + duration);
        //强制绘制满
        float iWidth = getIValueFromRelative(1480);
        float oriMinWidth = iWidth;

        // Centres the oversized image. For example, a width of 1600 on a 1080 canvas gives x =
        // -(1600 - 1080) / 2 = -260, so the image spans -260 to 1340 around the centre at 540.
        animImage.setX(-(oriMinWidth - canvasWidth) / 2);
        animImage.setY(-(oriMinWidth - canvasHeight) / 2);
        animImage.setShowWidth(oriMinWidth);

        List<ValueAnimator> valueAnimators = new ArrayList<>();

        // ObjectAnimator drives the "rotate" property through AnimImage's matching setter, making
        // one full turn per duration. A repeat count of 1 plays it twice in total.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        rotate.setDuration(duration);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(1);
        valueAnimators.add(rotate);


        animImage.setAlpha(255);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);

    }


    private long lastAddTime;

    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            // Times passed to addAnimImage are relative to this part's startTime.
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Math.abs also counts backward jumps in time. With duration 3000 and lastAddTime 1000, a
        // touch at 5000 gives 4000 > 3000, so an image is added.
        if (Math.abs(time - lastAddTime) > duration) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // Constant, so every instance of this class has the same hash code.
        return -2055888649;
    }

    /**
     * 设置动画通用属性 持续时间、插值器、循环次数
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        // A repeat count of 0 means the animator plays exactly once.
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(SnowmanFramePart.class)) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
}
