/*
 * Spawns a shrinking, fading star sprite at each touch point for the touch-sticker animation. The
 * constructor loads the static bitmap that every instance shares, behind the addCreateObjectRecord
 * check. onRelease frees that bitmap when delCreateObjectRecord allows it. Each onTouch call
 * passes a time relative to startTime into addAnimImage. That method builds an AnimImage with its
 * own start and end times and a set of linear ObjectAnimators, adds it to animImages, and pushes
 * endTime out to cover the new sprite.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉彩点触笔刷
 */
public class ColorBrushAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {
            "touchanim/brush/img_frame_star01.webp"
    };
    /**
     * Static, so one decoded copy serves every instance; entry i holds the image for paths[i].
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColorBrushAnimPart(Context context, long duration) {
        super(context, duration);
        // When the record call returns false, the constructor returns here and leaves the shared
        // array as it is.
        if (!addCreateObjectRecord(PinkStarAnimPart.class)) return;
        for (int i = 0; i < paths.length; i++) {
            synchronized (bmps) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }

        // This pass runs only when more than two paths are listed and the last one loaded. It
        // replaces each bitmap except the last with a mutable copy that has a blurred, half-size
        // image drawn in its centre.
        if (paths.length > 2 && bmps[paths.length - 1] != null) {
            for (int i = 0; i < paths.length - 1; i++) {
                Bitmap flash = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                //生成光点图片
                if (flash != null) {
                    Canvas canvas = new Canvas(flash);
                    Paint p = new Paint();
                    p.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
                    int left, top;
                    // This centres the half-size target: on a 200-pixel-wide canvas, left is (200
                    // - 100) / 2 = 50, so the drawing spans 50 to 150.
                    left = (canvas.getWidth() - canvas.getWidth() / 2) / 2;
                    top = (canvas.getHeight() - canvas.getHeight() / 2) / 2;
                    Rect src = new Rect(0, 0, bmps[0].getWidth(), bmps[2].getHeight());
                    RectF ds = new RectF(left, top, left + canvas.getWidth() / 2, top + canvas.getHeight() / 2);

                    canvas.drawBitmap(bmps[0], src, ds, p);
                    bmps[i] = flash;
                }
            }
        }
    }

    private void addAnimImage(float x, float y, long stime) {
        if (bmps == null) {
            return;
        }

        //新建一个
        AnimImage ani = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        //取随机亮点
        int flag = random.nextInt(1);
        bitmaps.add(bmps[flag]);

        ani.setImages(bitmaps);

        //定义动画开始时间
        long start = stime + random.nextInt((int) duration / 30);

        //定义动画结束时间
        long end = start + duration - (random.nextInt(100) - 200);

        //记录最大的结束时间
        if (this.endTime < startTime + end) {
            // endTime is absolute, so the relative end is shifted by startTime, and endTime keeps
            // the latest end of all sprites added. The start delay above uses nextInt(duration /
            // 30), which needs duration of at least 30.
            this.endTime = startTime + end;
        }

        //定义动画总时间
        long time = end - start;

        //设置开始时间
        ani.setStartTime(start);
        // end - start is duration plus 101 to 200 ms, because nextInt(100) - 200 lies between -200
        // and -101; with duration 1000 and a draw of 50, end = start + 1150.
        ani.setEndTime(end);
        //定义大小随机变化范围，宽高在 0-100
        int rw = getIValueFromRelative(100);

        int rxy = getIValueFromRelative(25);

        //设置宽度范围
        int w;
        if (flag == 0) {
            // The width is a base size plus up to rw of random extra; nextInt needs rw greater
            // than 0.
            w = getIValueFromRelative(10) + random.nextInt(rw);
        } else {
            w = getIValueFromRelative(43) + random.nextInt(rw);
        }

        // The height comes from the image's width-to-height ratio and is used only to centre the
        // sprite vertically.
        int h = Math.round(w / ani.getWhScale());

        //设置位置
        ani.setX(x + random.nextInt(rxy) - w / 2);
        // Subtracting half of w and h centres the sprite on the touch, with up to rxy of jitter on
        // each axis.
        ani.setY(y + random.nextInt(rxy) - h / 2);

        ani.setShowWidth(w);

        List<ValueAnimator> anis = new ArrayList<ValueAnimator>();

        //初始化动画（缩小）
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ani, "xScale", new float[]{1, 0});
        // xScale and yScale both run from 1 to 0 over the whole lifetime, so the sprite shrinks to
        // nothing as it fades.
        setAnim(alpha, time);
        anis.add(alpha);

        ObjectAnimator alphas = ObjectAnimator.ofFloat(ani, "yScale", new float[]{1, 0});
        setAnim(alphas, time);
        anis.add(alphas);

        //动画集合--移动
        ObjectAnimator ytans = ObjectAnimator.ofFloat(ani, "y", new float[]{ani.getY(), ani.getY() - getIValueFromRelative(25) + random.nextInt(getIValueFromRelative(50))});
        // y drifts by up to 25 relative units either way from its start; x gets the same drift
        // below.
        setAnim(ytans, time);
        anis.add(ytans);

        ObjectAnimator xtans = ObjectAnimator.ofFloat(ani, "x", new float[]{ani.getX(), ani.getX() - getIValueFromRelative(25) + random.nextInt(getIValueFromRelative(50))});
        setAnim(xtans, time);
        anis.add(xtans);

        // Four evenly spaced keyframes keep the sprite near opaque, then take it from 240 to 0
        // over the last third of its lifetime.
        ObjectAnimator alphai = ObjectAnimator.ofInt(ani, "alpha", new int[]{255, 250, 240, 0});
        setAnim(alphai, time);
        anis.add(alphai);

        ani.setAnimators(anis);

        animImages.add(ani);
    }

    /**
     * Shared setup: one linear pass that lasts the sprite's lifetime, with no repeats.
     */
    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The bitmaps are static and shared, so they are recycled and cleared only when
        // delCreateObjectRecord returns true.
        if (!delCreateObjectRecord(PinkStarAnimPart.class)) return;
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
    public void onTouch(float x, float y, long nowTime) {
        {
            for (int i = 0; i < 1; i++) {
                // Adds one sprite per touch event, with no time throttle.
                addAnimImage(x, y, nowTime - startTime);
            }

            lastAddTime = nowTime;
        }

    }

    @Override
    public int hashCode() {
        // Returns a fixed value, so every instance hashes alike.
        return 94017338;
    }
}
