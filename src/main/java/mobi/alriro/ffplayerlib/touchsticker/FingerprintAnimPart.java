/*
 * Stamps a fingerprint at the first touch point, together with five extra images spread over the
 * canvas. Two static arrays shared by every instance hold the print bitmaps and the extra bitmaps.
 * Both are loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true. onTouch acts once per part, calling addAnimImage and then addAnimImage1 with time
 * relative to startTime. Each image's end time is Long.MAX_VALUE, while endTime is pushed out by
 * one duration and alpha animators control what stays visible.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 指纹
 */

public class FingerprintAnimPart extends AbsTouchAnimPart {

    /** 图片资源 */
    private static String[] paths = new String[] {
            "touchanim/fingerprint/01.webp",
            "touchanim/fingerprint/07.webp"};
    private static String[] paths1 = new String[] {
            "touchanim/fingerprint/02.webp",
            "touchanim/fingerprint/03.webp",
            "touchanim/fingerprint/04.webp",
            "touchanim/fingerprint/05.webp",
            "touchanim/fingerprint/06.webp"};
    /**
     * bmps holds the two prints and bmps1 the five extras, in the order of paths and paths1.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];
    /**
     * Static, so the alternation carries on across calls and across instances.
     */
    private static boolean isLeft = false;
    /**
     * 构造函数
     *
     * @param context   上下文
     * @param aDuration 动画时长
     */
    public FingerprintAnimPart(Context context, long aDuration) {
        super(context, aDuration);

        if (addCreateObjectRecord(FingerprintAnimPart.class)) {
            /** 加载资源 */
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = getImageFromAssets(paths1[i]);
            }
        }
    }

    /**
     * 释放非托管资源
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(FingerprintAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (Bitmap bmp : bmps1) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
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
        // Only the first touch adds images; later touches do nothing, and lastAddTime is not read
        // in this class.
        if (isFirst) {
            addAnimImage(aX, aY, aCurTimeMillis - startTime);
            addAnimImage1(aX, aY, aCurTimeMillis - startTime);
            isFirst = false;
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
        // The flag is toggled before use: false picks bmps[0] tilted 0..9 degrees, true picks
        // bmps[1] tilted 350..359 degrees, so consecutive prints lean to opposite sides of
        // upright.
        if (isLeft) {
            isLeft = false;
            bmpList.add(bmps[1]);
            imgObj.setImages(bmpList);
            //旋转
            imgObj.setRotate(350 + random.nextInt(10));
        } else {
            isLeft = true;
            bmpList.add(bmps[0]);
            imgObj.setImages(bmpList);
            //旋转
            imgObj.setRotate(random.nextInt(10));
        }

        long startMillis = aCurTimeMillis;
        long endMillis = startMillis + duration;

        if (endTime < startTime + endMillis) {
            endTime = startTime + endMillis;
        }
        long animDuration = endMillis - startMillis;
        imgObj.setStartTime(startMillis);
        // The end time is unbounded; only the alpha animator, which reaches 0 after animDuration
        // (equal to duration), fades the print.
        imgObj.setEndTime(Long.MAX_VALUE);
        //大小显示
        float w = getIValueFromRelative(230);
        // Height is width divided by getWhScale; w and h together centre the print on the touch
        // point.
        int h = Math.round(w / imgObj.getWhScale());
        imgObj.setX(aX - (int) w/2);
        imgObj.setY(aY - h/2);
        imgObj.setShowWidth(w);
        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();

        ObjectAnimator animatorA = ObjectAnimator.ofInt(imgObj, "alpha", 255, 250, 240, 0);
        setAnim(animatorA, animDuration);
        animList.add(animatorA);

        imgObj.setAnimators(animList);

        animImages.add(imgObj);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    private void addAnimImage1(float aX, float aY, long aCurTimeMillis) {
        if (bmps1 == null) {
            return;
        }

        // One image per extra bitmap; the last one, i == 4, is handled apart from the rest.
        for (int i = 0; i < bmps1.length; i++) {
            AnimImage imgObj = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<Bitmap>();
            bmpList.add(bmps1[i]);
            imgObj.setImages(bmpList);

            long startMillis = aCurTimeMillis;
            long endMillis = startMillis + duration;

            if (endTime < startTime + endMillis) {
                endTime = startTime + endMillis;
            }
            long animDuration = endMillis - startMillis;
            imgObj.setStartTime(startMillis);
            imgObj.setEndTime(Long.MAX_VALUE);

            //动画
            List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
            // This entry sits at the canvas origin at 380 relative units wide, and its alpha
            // animates 255 to 255, so it stays opaque for animDuration.
            if (i == 4 ) {
                float w = getIValueFromRelative(380);
                imgObj.setX(0);
                imgObj.setY(0);
                imgObj.setShowWidth(w);
                ObjectAnimator animatorA = ObjectAnimator.ofInt(imgObj, "alpha", 255, 255);
                setAnim(animatorA, animDuration);
                animList.add(animatorA);
            } else {
                // The size is 60 relative units plus 0..59 raw pixels.
                int size = getIValueFromRelative(60) + random.nextInt(60);
                float w = size;
                int h = Math.round(w / imgObj.getWhScale());
                // x is random in 0..canvasWidth-size-1; when the image is at least as wide as the
                // canvas, setX is skipped.
                if ((int)canvasWidth - w > 0) {
                    imgObj.setX(random.nextInt((int) canvasWidth - size));
                }
                // y lands in the lower two thirds; example: canvasHeight 900 and h 100 give
                // nextInt(500) + 300, i.e. 300..799. setY is skipped when h does not fit.
                if ((int)canvasHeight*2/3 > h) {
                    imgObj.setY(random.nextInt((int) canvasHeight * 2 / 3 - h) + canvasHeight / 3);
                }
                imgObj.setShowWidth(w);

                ObjectAnimator animatorA = ObjectAnimator.ofInt(imgObj, "alpha", 255, 250, 240, 0);
                setAnim(animatorA, animDuration);
                animList.add(animatorA);
            }
            imgObj.setAnimators(animList);

            animImages.add(imgObj);
        }
    }

    /**
     * Returns a fixed value, so every instance hashes the same.
     */
    @Override
    public int hashCode() {
        return -427309835;
    }
}
