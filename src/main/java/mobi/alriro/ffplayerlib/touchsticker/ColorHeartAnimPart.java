/*
 * Sprays tinted heart sprites around the touch point that drift and fade. One static heart bitmap
 * is loaded behind addCreateObjectRecord and freed in onRelease behind delCreateObjectRecord.
 * Every sprite reuses that bitmap with a colour from colors applied through setRGB. onTouch adds
 * two sprites at once on the first touch, then two more each time over duration / 16 ms have
 * passed. Each sprite comes from addAnimImage, which sets its timing, size, clamped position and
 * animators and extends endTime.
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
 * 彩色点触爱心
 */
public class ColorHeartAnimPart extends AbsTouchAnimPart {

    private static Bitmap bmp;
    /**
     * Hex RGB strings; indices 0 and 1 also get reduced alpha below.
     */
    private String[] colors = {

            "FF003D", "FF003D", "F6FF24",
            "00FFCE", "8D00FF", "FF003D", "FF003D"
    };

    public ColorHeartAnimPart(Context context, long duration) {
        super(context, duration);
        if (!addCreateObjectRecord(ColorHeartAnimPart.class))return;
        // The bitmap loads only when the record call returns true.
        bmp = getImageFromAssets("touchanim/heart/heart_default.webp");
    }

    private void addAnimImage(float x, float y, long stime) {
        if (bmp == null) {
            return;
        }

        //新建一个
        AnimImage ani = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);

        //取得图片
        ani.setImages(bitmaps);

        //取随机颜色
        int i = random.nextInt(colors.length);
        // Each two-digit hex pair becomes a 0 to 1 channel; F6FF24 gives 246/255, 1.0 and 36/255.
        ani.setRGB(Integer.valueOf(colors[i].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[i].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[i].substring(4, 6), 16) / 255f
        );

        //定义动画开始时间
        long start = stime + random.nextInt((int) duration / 16);

        //定义动画结束时间
        long end = start + duration - (random.nextInt(100) - 200);

        //记录最大的结束时间
        if (this.endTime < startTime + end) {
            // The start delay is up to duration / 16, which needs duration of at least 16. end -
            // start is duration plus 101 to 200 ms, and endTime keeps the latest absolute end.
            this.endTime = startTime + end;
        }

        //定义动画总时间
        long time = end - start;

        //设置开始时间
        ani.setStartTime(start);
        ani.setEndTime(end);
        //设置位置范围，右下边界不超出画布
        float rx = x + getFValueFromRelative(100),
                ry = y + getFValueFromRelative(100);
        // Clamps x and y to 0 and the far corner to the canvas size, which bounds the random
        // spread below.
        if(x < 0)x=0;
        if(rx > canvasWidth)rx = canvasWidth;
        if(y < 0)y=0;
        if(ry > canvasHeight)ry = canvasHeight;

        int rxi = getIValueFromRelative(20);
        //定义宽高
        int w = getIValueFromRelative(99) + random.nextInt(rxi);

        int h = Math.round(w / ani.getWhScale());

        //设置宽度
        ani.setShowWidth(w);
        //设置位置
        int irx = (int) (rx - x);
        // nextInt needs a positive bound, so a spread under 1 becomes 10; for example, x = 1100 on
        // a 1080-wide canvas gives rx = 1080 and irx = -20, which is replaced by 10.
        if(irx < 1){
            irx = 10;
        }
        int iry = (int) (ry - y);
        if(iry < 1){
            iry = 10;
        }
        // Centres the sprite on a random point between the clamped touch and its clamped far
        // corner.
        ani.setX(x + random.nextInt(irx) - w / 2);
        ani.setY(y + random.nextInt(iry) - h / 2);

        List<ValueAnimator> anis = new ArrayList<ValueAnimator>();
        //动画集合--移动
        ObjectAnimator tans = ObjectAnimator.ofFloat(ani, "y", new float[]{ani.getY(), ani.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200))});
        // Both axes drift up to 100 relative units either way, linearly over the lifetime.
        setAnim(tans, time);
        anis.add(tans);


        ObjectAnimator scale = ObjectAnimator.ofFloat(ani, "x", new float[]{ani.getX(), ani.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200))});
        setAnim(scale, time);
        anis.add(scale);

        //初始化动画（渐隐）
        if (i == 0) {
            // Colour index 0 fades from half opacity and index 1 from a quarter; every other index
            // starts opaque.
            ObjectAnimator scale1 = ObjectAnimator.ofInt(ani, "alpha", new int[]{128, 120, 110, 0});
            setAnim(scale1, time);
            anis.add(scale1);

        } else if (i == 1) {
            ObjectAnimator scale2 = ObjectAnimator.ofInt(ani, "alpha", new int[]{64, 60, 50, 0});
            setAnim(scale2, time);
            anis.add(scale2);

        } else {
            ObjectAnimator scale3 = ObjectAnimator.ofInt(ani, "alpha", new int[]{255, 250, 240, 0});
            setAnim(scale3, time);
            anis.add(scale3);
        }

        ani.setAnimators(anis);

        animImages.add(ani);
    }

    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled and nulled only when delCreateObjectRecord returns true;
        // after that, addAnimImage returns early.
        if (!delCreateObjectRecord(ColorHeartAnimPart.class)) return;
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long nowTime) {
        // Two hearts per spawn: at once on the first touch, then each time more than duration / 16
        // ms have passed since the last spawn.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, nowTime - startTime);
            }
            isFirst = false;
            lastAddTime = nowTime;
        }
        if (Math.abs(nowTime - lastAddTime) > duration / 16) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, nowTime - startTime);
            }
            lastAddTime = nowTime;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed value, so every instance hashes alike.
        return 1962995079;
    }
}
