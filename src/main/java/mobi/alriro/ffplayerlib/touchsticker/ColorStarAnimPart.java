/*
 * Bursts ten coloured star sprites at each touch point that grow, drift, brighten and fade. The
 * constructor loads three static bitmaps behind addCreateObjectRecord. When the third one has
 * loaded, it turns the first two into glow images by drawing a blurred, half-size copy of the
 * third over each. onTouch calls addAnimImage once per sprite, with the time relative to
 * startTime. Each sprite picks one of the two glow images and a colour, gets linear motion, width
 * and alpha animators plus a decelerating brightness animator, and extends endTime. onRelease
 * recycles the shared bitmaps when delCreateObjectRecord allows it.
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩色点触笔刷
 */
public class ColorStarAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {
            "touchanim/colorstar/01.webp",
            "touchanim/colorstar/02.webp",
            "touchanim/colorstar/03.webp"};
    /**
     * Static and shared; after the constructor runs, entries 0 and 1 may be the glow copies, while
     * entry 2 stays the source image.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private String[] colors = {
            "006ffe"
            , "ffee03"
            , "4bfc27"
            , "f63937"
            , "fb2bbb"
    };


    public ColorStarAnimPart(Context context, long duration) {
        super(context, duration);
        if (!addCreateObjectRecord(ColorStarAnimPart.class)) return;
        for (int i = 0; i < paths.length; i++) {
            // Locks the shared array while each slot is written.
            synchronized (bmps) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }

        // Runs only if bmps[2] loaded; each of bmps[0] and bmps[1] is copied into a mutable
        // ARGB_8888 bitmap before anything is drawn.
        if (paths.length > 2 && bmps[paths.length - 1] != null) {
            for (int i = 0; i < paths.length - 1; i++) {
                Bitmap flash = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                //生成光点图片
                if (flash != null) {
                    Canvas canvas = new Canvas(flash);
                    Paint p = new Paint();
                    // A blur radius of 100 softens the edges of the drawn image into a glow.
                    p.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
                    int left, top;
                    // The target box is half size and centred: a 200 by 120 canvas gives left 50,
                    // top 30 and a 100 by 60 box.
                    left = (canvas.getWidth() - canvas.getWidth() / 2) / 2;
                    top = (canvas.getHeight() - canvas.getHeight() / 2) / 2;
                    Rect src = new Rect(0, 0, bmps[2].getWidth(), bmps[2].getHeight());
                    RectF ds = new RectF(left, top, left + canvas.getWidth() / 2, top + canvas.getHeight() / 2);

                    canvas.drawBitmap(bmps[2], src, ds, p);
                    // The slot is replaced only when copy returned a bitmap; otherwise the
                    // original image stays.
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
        int flag = random.nextInt(2);
        // flag is 0 or 1, so only the first two entries are used, never bmps[2].
        bitmaps.add(bmps[flag]);

        //取得图片
        ani.setImages(bitmaps);

        //取随机颜色
        int i = random.nextInt(colors.length);
        // Hex pairs become 0 to 1 channels; f63937 gives 246/255, 57/255 and 55/255.
        ani.setRGB(Integer.valueOf(colors[i].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[i].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[i].substring(4, 6), 16) / 255f
        );

        //定义动画开始时间
        long start = stime + random.nextInt((int) duration / 30);

        //定义动画结束时间
        long end = start + duration - (random.nextInt(100) - 200);

        //记录最大的结束时间
        if (this.endTime < startTime + end) {
            // The start delay is up to duration / 30, so duration must be at least 30 for nextInt
            // to get a positive bound. end - start is duration plus 101 to 200 ms, and endTime
            // keeps the latest absolute end.
            this.endTime = startTime + end;
        }

        //定义动画总时间
        long time = end - start;

        //设置开始时间
        ani.setStartTime(start);
        ani.setEndTime(end);

        //定义大小随机变化范围
        int rw = getIValueFromRelative(20);

        //设置宽度范围
        int w;
        // Image 1 gets a larger base width than image 0, and both add up to rw of random extra; rw
        // also bounds the position jitter.
        if (flag == 0) {
            w = getIValueFromRelative(30) + random.nextInt(rw);
        } else {
            w = getIValueFromRelative(43) + random.nextInt(rw);
        }

        int h = Math.round(w / ani.getWhScale());

        //设置位置
        ani.setX(x + random.nextInt(rw) - w / 2);
        // Centres the sprite on the touch, using w and the height derived from the image's ratio.
        ani.setY(y + random.nextInt(rw) - h / 2);
        ani.setShowWidth(w);
        List<ValueAnimator> anis = new ArrayList<ValueAnimator>();

        //先缩大
        ObjectAnimator widthTran = ObjectAnimator.ofFloat(ani, "showWidth", new float[]{w, w + getIValueFromRelative(40)});
        // The width grows linearly by 40 relative units over the whole lifetime.
        setAnim(widthTran, time);
        anis.add(widthTran);

        //动画集合--移动
        ObjectAnimator ytans = ObjectAnimator.ofFloat(ani, "y", new float[]{ani.getY(), ani.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200))});
        // Both axes drift up to 100 relative units either way from the start position.
        setAnim(ytans, time);
        anis.add(ytans);

        ObjectAnimator xtans = ObjectAnimator.ofFloat(ani, "x", new float[]{ani.getX(), ani.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200))});
        setAnim(xtans, time);
        anis.add(xtans);

        //初始化动画（渐隐）
        ObjectAnimator alpha = ObjectAnimator.ofInt(ani, "alpha", new int[]{255, 250, 240, 0});
        // The sprite stays near opaque, then falls from 240 to 0 over the last third of its
        // lifetime.
        setAnim(alpha, time);
        anis.add(alpha);

        ///颜色渐强
        ObjectAnimator brightnessAnima;
        // Brightness rises from 60 to either 150 or 170 with even odds, fastest at the start
        // because of the decelerating interpolator.
        if (random.nextInt(2) == 0) {
            brightnessAnima = ObjectAnimator.ofInt(ani, "brightness", new int[]{60, 150});
        } else {
            brightnessAnima = ObjectAnimator.ofInt(ani, "brightness", new int[]{60, 170});
        }

        brightnessAnima.setDuration(time);
        brightnessAnima.setInterpolator(new DecelerateInterpolator());
        brightnessAnima.setRepeatCount(0);
        anis.add(brightnessAnima);

        ani.setAnimators(anis);

        animImages.add(ani);


    }


    /**
     * Shared setup: a single linear pass over the sprite's lifetime, with no repeats.
     */
    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and cleared only when delCreateObjectRecord returns
        // true.
        if (!delCreateObjectRecord(ColorStarAnimPart.class)) return;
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
        {
            // Adds ten sprites per touch event, with no time throttle, so a long drag adds many.
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, nowTime - startTime);
            }
            lastAddTime = nowTime;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed value, so every instance hashes alike.
        return 1505487097;
    }
}
