/*
 * Places randomly chosen flower images along a touch path: one on the first touch, then one each
 * time at least 100 ms have passed. Eight bitmaps in a static array shared by every instance are
 * loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord returns
 * true. Each flower lives 1.5 durations from its start, measured relative to startTime, and
 * endTime grows to cover it. Its alpha is driven by a LinearPlayAnimator built from a 600 ms
 * fade-in and a hold-then-fade-out animator.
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
 * 真花
 */

public class FlowerAnimPart extends AbsTouchAnimPart {

    /** 图片资源 */
    private static String[] paths = new String[] {
            "touchanim/flower/01.webp",
            "touchanim/flower/02.webp",
            "touchanim/flower/03.webp",
            "touchanim/flower/04.webp",
            "touchanim/flower/05.webp",
            "touchanim/flower/06.webp",
            "touchanim/flower/07.webp",
            "touchanim/flower/08.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param aDuration 动画时长
     */
    public FlowerAnimPart(Context context, long aDuration) {
        super(context, aDuration);

        if (addCreateObjectRecord(FlowerAnimPart.class)) {
            /** 加载资源 */
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * 释放非托管资源
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(FlowerAnimPart.class)) {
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
        // Math.abs treats a backward jump in time the same as a forward one.
        if (Math.abs(aCurTimeMillis - lastAddTime) >= 100) {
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

        long startMillis = aCurTimeMillis;
        long endMillis = startMillis + duration + duration/2;

        if (endTime < startTime + endMillis) {
            endTime = startTime + endMillis;
        }
        long animDuration = endMillis - startMillis;
        imgObj.setStartTime(startMillis);
        imgObj.setEndTime(endMillis);
        //大小显示
        float w;
        // Indexes 0..4 get 150 relative units, 5 and 6 get 110, and 7 gets 90.
        if (index < 5) {
            //1-5  0-4
            w = 150;

        } else if(index == 5 || index == 6) {
            //6-7  5-6
            w = 110;
        }else {
            w = 90;
        }
        w = getIValueFromRelative(w);
        // Height is width divided by getWhScale; w and h together centre the flower on the touch.
        int h = Math.round(w / imgObj.getWhScale());
        imgObj.setX(aX - (int) w/2);
        imgObj.setY(aY - h/2);
        imgObj.setShowWidth(w);
        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
        //透明
        ObjectAnimator animatorA1 = ObjectAnimator.ofInt(imgObj, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255,255, 0);
        // Takes the life left after the 600 ms fade-in; example: duration 1000 gives 1500 - 600 =
        // 900 ms. duration must be at least 400, otherwise the value is negative and setDuration
        // throws.
        setAnim(animatorA1, animDuration - 600);
        ObjectAnimator animatorA2 = ObjectAnimator.ofInt(imgObj, "alpha", 0, 255);
        setAnim(animatorA2, 600);
        // The fade-in is passed first and the hold-then-fade-out second.
        LinearPlayAnimator animator = new LinearPlayAnimator(animatorA2, animatorA1);
        animList.add(animator);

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
        return 706824511;
    }
}
