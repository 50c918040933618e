/*
 * Launches a spinning, growing egg image from the touch point that rises as it fades. The
 * constructor fills the static bmps array, behind addCreateObjectRecord. onTouch spawns one egg at
 * once on the first touch, then at most one every 60 ms. addStarAnim builds each AnimImage with
 * random timing, size, drift and rotation, adds it to animImages and extends endTime. onRelease
 * recycles the shared bitmaps when delCreateObjectRecord allows it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩蛋点触特效
 */
public class ColorEggAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {
            "touchanim/coloregg/01.webp",
            "touchanim/coloregg/02.webp",
            "touchanim/coloregg/03.webp",
            "touchanim/coloregg/04.webp",
            "touchanim/coloregg/05.webp",
            "touchanim/coloregg/06.webp",
    };
    /**
     * Shared by all instances; addStarAnim picks any entry at random.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColorEggAnimPart(Context context, long duration) {
        super(context, duration);
        // Bitmaps load only when the record call returns true; otherwise the static array is used
        // as it stands.
        if (!addCreateObjectRecord(ColorEggAnimPart.class))return;
        for (int i = 0; i < paths.length; i++) {
            bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
        }
    }

    private PointF lastPoint;

    private void addStarAnim(float x, float y, long nowTime) {
        if (bmps == null) {
            return;
        }

        //新建一个
        AnimImage ani = new AnimImage(context);

        //取得图片
        int index = random.nextInt(bmps.length);
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmps[index]);

        ani.setImages(bitmaps);

        //定义动画开始时间
        long start = nowTime + random.nextInt(100);
        //定义动画结束时间
        long end = start + duration + random.nextInt((int) duration * 2);
        //记录最大的结束时间
        if (this.endTime < startTime + end) {
            // The start delay is 0 to 99 ms, and the lifetime runs from duration to 3 × duration -
            // 1 ms. endTime keeps the latest absolute end of all eggs. nextInt needs duration * 2
            // to be positive.
            this.endTime = startTime + end;
        }
        //定义动画总时间
        long time = end - start;

        //设置开始时间
        ani.setStartTime(start);
        ani.setEndTime(end);
        // The egg starts fully opaque; the alpha animator below takes over from there.
        ani.setAlpha(255);
        //定义大小
        int rxy = getIValueFromRelative(110);

        //定义宽高
        //取原始宽
        int w = rxy;
        //取原始高
        int h = Math.round(ani.getWhScale() * w);

        //设置宽度
        ani.setShowWidth(w);
        List<ValueAnimator> anis = new ArrayList<ValueAnimator>();

        //设置运动
        double y1 = getIValueFromRelative(500);
        // Here the height is whScale times w, and it only feeds the vertical centring below.
        int rand1 = getIValueFromRelative(20);
        //设置位置
        ani.setX(x + random.nextInt(rand1) - rxy / 2);
        // Centres the egg on the touch, with up to rand1 of jitter on each axis.
        ani.setY(y + random.nextInt(rand1) - h / 2);
        ObjectAnimator xTran = ObjectAnimator.ofFloat(ani, "x", new float[]{ani.getX(), ani.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200))});
        xTran.setDuration(time);
        xTran.setInterpolator(new LinearInterpolator());
        xTran.setRepeatCount(0);
        anis.add(xTran);

        // The egg rises by y1 in a straight line over its lifetime, while x drifts up to 100
        // relative units to either side.
        ObjectAnimator yTran = ObjectAnimator.ofFloat(ani, "y", new float[]{ani.getY(), ani.getY() - Math.round(y1)});
        yTran.setDuration(time);
        yTran.setInterpolator(new LinearInterpolator());
        yTran.setRepeatCount(0);
        anis.add(yTran);

        // Four keyframes with deceleration; if rxy is 110 they are 27 (from integer division),
        // about 73.3, 88 and 110.
        ObjectAnimator showWidth = ObjectAnimator.ofFloat(ani, "showWidth", new float[]{rxy / 4, rxy * 2 / 3f, rxy * 4 / 5f, rxy});
        showWidth.setDuration(time);
        showWidth.setInterpolator(new DecelerateInterpolator());
        showWidth.setRepeatCount(0);
        anis.add(showWidth);


        ObjectAnimator rotate;
        // Even chance of a clockwise or counter-clockwise spin.
        if (random.nextInt(2) == 0) {
            rotate = ObjectAnimator.ofFloat(ani, "rotate", new float[]{0, 360});

        } else {
            rotate = ObjectAnimator.ofFloat(ani, "rotate", new float[]{360, 0});
        }
        // One full turn takes twice the lifetime plus up to 199 ms, so a little under half a turn
        // happens while the egg is shown. A repeat count of -1 repeats without end, and RESTART
        // jumps back to the first value.
        rotate.setDuration(time * 2 + random.nextInt(Math.round(200)));
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(-1);
        rotate.setRepeatMode(ValueAnimator.RESTART);
        anis.add(rotate);

        ObjectAnimator alpha;
        // The alpha flickers slightly between 255 and 250, then fades to 0 over the later
        // keyframes.
        alpha = ObjectAnimator.ofInt(ani, "alpha", new int[]{255, 250, 255, 250, 255, 240, 200, 0});
        alpha.setDuration(time);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(0);
        anis.add(alpha);


        ani.setAnimators(anis);

        animImages.add(ani);

    }


    @Override
    public void onRelease() {
        // The shared static bitmaps are freed only when delCreateObjectRecord returns true.
        if (!delCreateObjectRecord(ColorEggAnimPart.class)) return;
        for (Bitmap bitmap : bmps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long nowTime) {
        // The first touch spawns an egg at once and sets lastAddTime, so the check below is false
        // on that same call.
        if (isFirst) {
            addStarAnim(x, y, nowTime - startTime);
            isFirst = false;
            lastAddTime = nowTime;
        }
        // After that, at most one egg per 60 ms of touch time.
        if (Math.abs(nowTime - lastAddTime) >= 60) {
            addStarAnim(x, y, nowTime - startTime);
            lastAddTime = nowTime;

        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed value shared by every instance.
        return 133337478;
    }
}
