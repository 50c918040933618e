/*
 * Emits flame particles along a touch path that fly upward, spread sideways, spin, darken and
 * fade. A static two-entry bitmap array shared by every instance is loaded when
 * addCreateObjectRecord returns true and recycled when delCreateObjectRecord returns true; only
 * the first entry is drawn here. onTouch adds two particles whenever the time has moved by at
 * least 1 ms since the last batch. Each particle's start is jittered by up to 99 ms, and it lives
 * between one and three durations. endTime is pushed out to cover the latest end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 火焰效果
 */

public class FireAnimPart extends AbsTouchAnimPart {

    /** 图片资源 */
    private static String[] paths = new String[] {
            "touchanim/fire/tex_fire_flame.webp",
            "touchanim/fire/tex_fullscreen_fog.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private PointF lastPoint = new PointF();

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param aDuration 动画时长
     */
    public FireAnimPart(Context context, long aDuration) {
        super(context, aDuration);

        if (addCreateObjectRecord(FireAnimPart.class)) {
            /** 加载资源 */
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    /**
     * 释放非托管资源
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(FireAnimPart.class)) {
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
        // There is no isFirst branch, so the initial lastAddTime decides whether the first touch
        // adds a batch; repeated calls in the same millisecond add only one batch.
        if (Math.abs(aCurTimeMillis - lastAddTime) >= 1) {
            for (int i = 0; i < 2; i++) {
                addFireAnim(aX, aY, aCurTimeMillis - startTime);
            }
            lastAddTime = aCurTimeMillis;
        }
    }

    private void addFireAnim(float aX, float aY, long aCurTimeMillis) {
        if (bmps == null) {
            return;
        }

        AnimImage imgObj = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<Bitmap>();
        bmpList.add(bmps[0]);
        imgObj.setImages(bmpList);

        // Time is relative to startTime; each particle starts 0..99 ms after the touch.
        long startMillis = aCurTimeMillis + random.nextInt(100);
        // Life is duration plus 0..2*duration-1 ms; example: duration 500 gives 500..1499 ms.
        // duration must be positive, otherwise nextInt throws.
        long endMillis = startMillis + duration + random.nextInt((int) duration * 2);

        if (endTime < startTime + endMillis) {
            endTime = startTime + endMillis;
        }
        long animDuration = endMillis - startMillis;
        imgObj.setStartTime(startMillis);
        imgObj.setEndTime(endMillis);
        //透明
        imgObj.setAlpha(255);
        //大小
        float w = getIValueFromRelative(100);
        // Height multiplies by getWhScale here and is used only to centre the image vertically on
        // the touch.
        int h = Math.round(w * imgObj.getWhScale());
        imgObj.setX(aX - (int) w/2);
        imgObj.setY(aY - h/2);
        imgObj.setShowWidth(w);

        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
        // 移动
        int degrees = random.nextInt(10) + 80;
        int r = getIValueFromRelative(500);
        r += random.nextInt(r);
        // The random sign sends the small horizontal part left or right.
        double x = Math.cos(Math.toRadians(degrees)) * r * (random.nextInt(2) == 0 ? -1 : 1);
        double y = Math.sin(Math.toRadians(degrees)) * r;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imgObj, "x", imgObj.getX(), imgObj.getX() + Math.round(x));
        animatorX.setDuration(animDuration);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.setRepeatCount(0);
        animList.add(animatorX);

        // Subtracting y moves the flame upward, and AccelerateInterpolator makes it rise faster as
        // it ages.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imgObj, "y", imgObj.getY(), imgObj.getY() - Math.round(y));
        animatorY.setDuration(animDuration);
        animatorY.setInterpolator(new AccelerateInterpolator());
        animatorY.setRepeatCount(0);
        animList.add(animatorY);

        //大小
        ObjectAnimator animatorS = ObjectAnimator.ofFloat(imgObj, "showWidth", w - 10, w);
        animatorS.setDuration(animDuration / 4);
        animatorS.setInterpolator(new LinearInterpolator());
        animatorS.setRepeatCount(0);
        animList.add(animatorS);
        //透明
        ObjectAnimator animatorT = ObjectAnimator.ofInt(imgObj, "alpha", 250, 0);
        // This class's setAnim uses DecelerateInterpolator, so the fade from 250 to 0 is quickest
        // early on.
        setAnim(animatorT, animDuration);
        animList.add(animatorT);
        //旋转
        ObjectAnimator animatorR = ObjectAnimator.ofFloat(imgObj, "rotate", 0, 360 + random.nextInt(600));
        animatorR.setDuration(animDuration);
        animatorR.setInterpolator(new DecelerateInterpolator());
        animatorR.setRepeatCount(1);
        animList.add(animatorR);
        //亮度
        ObjectAnimator animatorB = ObjectAnimator.ofInt(imgObj, "brightness", 90, random.nextInt(2) == 0 ? 0 : 20);
        animatorB.setDuration(animDuration);
        animatorB.setInterpolator(new DecelerateInterpolator());
        animatorB.setRepeatCount(0);
        animList.add(animatorB);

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
        return 3143222;
    }
}
