/*
 * Drops a fireworks image at the touch point on the first touch, and then again each time at least
 * 60 ms have passed along the path. Each image fades in, holds and fades out. One static bitmap
 * shared by every instance is loaded when addCreateObjectRecord returns true, and recycled and
 * nulled when delCreateObjectRecord returns true. Each image lives 1.5 durations from its start,
 * measured relative to startTime, and endTime is extended to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 烟花
 */

public class FireworksAnimPart extends AbsTouchAnimPart {

    /** 图片资源 */
    private static Bitmap bitmap;

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param aDuration 动画时长
     */
    public FireworksAnimPart(Context context, long aDuration) {
        super(context, aDuration);

        if (addCreateObjectRecord(FireworksAnimPart.class)) {
            /** 加载资源 */
            bitmap = getImageFromAssets("touchanim/fireworks/touch01.webp");
        }
    }

    /**
     * 释放非托管资源
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(FireworksAnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    /**
     * 屏幕触点位置处理
     *
     * @param aX             x
     * @param aY             y
     * @param aCurTimeMillis 当前时间毫秒
     */
    @Override
    protected void onTouch(float aX, float aY, long aCurTimeMillis) {
        if (isFirst) {
            addAnimImage(aX, aY, aCurTimeMillis - startTime);
            isFirst = false;
            lastAddTime = aCurTimeMillis;
        }
        if (Math.abs(aCurTimeMillis - lastAddTime) >= 60) {
            addAnimImage(aX, aY, aCurTimeMillis - startTime);
            lastAddTime = aCurTimeMillis;
        }
    }

    /**
     * 添加一张动画图片
     *
     * @param aX   x
     * @param aY   y
     * @param aCurTimeMillis 当前时间毫秒
     */
    private void addAnimImage(float aX, float aY, long aCurTimeMillis) {
        // bitmap is null before loading and after release, and then no image is added.
        if (bitmap == null) {
            return;
        }

        AnimImage imgObj = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<Bitmap>();
        bmpList.add(bitmap);
        imgObj.setImages(bmpList);

        long startMillis = aCurTimeMillis;
        // Example: duration 1000 gives a life of 1500 ms.
        long endMillis = startMillis + duration + duration/2;

        if (endTime < startTime + endMillis) {
            endTime = startTime + endMillis;
        }
        long animDuration = endMillis - startMillis;
        imgObj.setStartTime(startMillis);
        imgObj.setEndTime(endMillis);
        //大小
        float w = getIValueFromRelative(100);
        int h = Math.round(w / imgObj.getWhScale());
        imgObj.setX(aX - (int) w/2);
        imgObj.setY(aY - h/2);
        imgObj.setShowWidth(w);
        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
        //透明
        ObjectAnimator animatorA = ObjectAnimator.ofInt(imgObj, "alpha", 0, 255, 255, 255, 255, 255, 255, 255, 255,255, 255, 0);
        // The animator spans 2000 ms more than the image's life, so its keyframes run past
        // endMillis.
        setAnim(animatorA, animDuration + 2000);
        animList.add(animatorA);

        imgObj.setAnimators(animList);
        animImages.add(imgObj);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Returns a fixed value, so every instance hashes the same.
     */
    @Override
    public int hashCode() {
        return -1071671120;
    }
}
