/*
 * Spawns drifting feather images along a touch path. Nine asset bitmaps go into a static array
 * shared by every instance: they are loaded when addCreateObjectRecord returns true, and recycled
 * when delCreateObjectRecord returns true. onTouch adds one image on the first touch, then one
 * more whenever more than duration/16 ms have passed, passing time relative to startTime.
 * addAnimImage picks a random bitmap, sizes and jitters it, and attaches animators that drift it
 * sideways and upward while fading it out. It then appends the image to animImages and pushes
 * endTime out to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class FeatherAnimPart extends AbsTouchAnimPart {

    /** 图片资源 */
    private static String[] paths = new String[] {
            "touchanim/feather/01.png",
            "touchanim/feather/02.png",
            "touchanim/feather/03.png",
            "touchanim/feather/04.png",
            "touchanim/feather/05.png",
            "touchanim/feather/06.png",
            "touchanim/feather/07.png",
            "touchanim/feather/08.png",
            "touchanim/feather/09.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param aDuration 动画时长
     */
    public FeatherAnimPart(Context context, long aDuration) {
        super(context, aDuration);

        if (addCreateObjectRecord(FeatherAnimPart.class)) {
            /** 加载资源 */
            for (int i = 0; i < paths.length; i++) {
                // Each store locks on the shared static array, which is the same object for every
                // instance.
                synchronized (bmps) {
                    bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
                }
            }
        }
    }

    /**
     * 释放非托管资源
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(FeatherAnimPart.class)) {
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
        // Example: with duration 1600 the gap must exceed 100 ms; Math.abs lets a backward time
        // jump count as a gap too.
        if (Math.abs(aCurTimeMillis - lastAddTime) > duration / 16) {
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
        if (bmps == null) {
            return;
        }

        AnimImage imgObj = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<Bitmap>();
        int length = bmps.length;
        int index = random.nextInt(length);
        bmpList.add(bmps[index]);
        imgObj.setImages(bmpList);

        // Delays the start by 0 to duration/16 - 1 ms; duration/16 must be at least 1, otherwise
        // nextInt throws IllegalArgumentException.
        int offsetStart = random.nextInt((int)duration / 16);
        long startMillis = aCurTimeMillis + offsetStart;
        long endMillis = startMillis + duration;
        if (index != 0) {
            // nextInt(100) - 200 lies in -200..-101, so subtracting it lengthens every image
            // except bitmap 0 by 101 to 200 ms.
            endMillis -= random.nextInt(100) - 200;
        }

        // endTime is absolute while endMillis is relative to startTime, so the sum is compared;
        // endTime only ever grows.
        if (endTime < startTime + endMillis) {
            endTime = startTime + endMillis;
        }
        long animDuration = endMillis - startMillis;
        imgObj.setStartTime(startMillis);
        imgObj.setEndTime(endMillis);
        //大小显示
        float w = 78;
        if (index == 1 || index == 3 || index == 8) {
            w = 48;
        }
        if (index == 2 || index == 7) {
            w = 60;
        }
        // The widths 78, 48 or 60 are relative units and are converted here before sizing and
        // centring.
        w = getIValueFromRelative(w);
        int h = Math.round(w * imgObj.getWhScale());
        int e = getIValueFromRelative(50);
        // Centres the image on the touch, then shifts it right and down by 0 to e-1 pixels.
        imgObj.setX(aX + random.nextInt(e) - (int) w/2);
        imgObj.setY(aY + random.nextInt(e) - h/2);
        imgObj.setShowWidth(w);

        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
        // x ends within -100..+100 relative units of its start, while y rises by 300 relative
        // units over the image's life.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imgObj, "x", imgObj.getX(), imgObj.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        setAnim(animatorX, animDuration);
        animList.add(animatorX);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imgObj, "y", imgObj.getY(), imgObj.getY() - getIValueFromRelative(300));
        setAnim(animatorY, animDuration);
        animList.add(animatorY);

        ObjectAnimator animatorA = ObjectAnimator.ofInt(imgObj, "alpha", 255, 250, 240, 0);
        setAnim(animatorA, animDuration);
        animList.add(animatorA);
        int rotate;
        if (random.nextInt(2) == 0) {
            rotate = random.nextInt(30) + 30;
        } else {
            rotate = random.nextInt(30) + 210;
        }
        // Start and end angles are equal, so the image keeps one tilt, picked from 30..59 or
        // 210..239 degrees; repeatCount 1 plays it twice.
        ObjectAnimator animatorR = ObjectAnimator.ofFloat(imgObj, "rotate", rotate, rotate);
        animatorR.setDuration(animDuration);
        animatorR.setInterpolator(new LinearInterpolator());
        animatorR.setRepeatCount(1);
        animList.add(animatorR);

        imgObj.setAnimators(animList);

        animImages.add(imgObj);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Returns a fixed value, so every instance hashes the same.
     */
    @Override
    public int hashCode() {
        return 1131166535;
    }
}
