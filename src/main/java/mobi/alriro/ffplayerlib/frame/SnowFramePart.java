/*
 * Spawns bursts of falling, rotating snowflake images chosen from six shared asset bitmaps. The
 * static bitmaps load when addCreateObjectRecord returns true, and onRelease recycles and nulls
 * them when delCreateObjectRecord returns true. onTouch adds 10 images on its first call, then
 * adds 10 more whenever more than an eighth of duration has passed since the last burst. Each
 * image gets a random bitmap and a size that depends on its index, and it appears in the next of
 * four horizontal bands in rotation. Animators shrink it linearly, move it from above the canvas
 * to below it, and rotate it with deceleration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SnowFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/snow/snow_01.png",
            "frame/snow/snow_02.png",
            "frame/snow/snow_03.png",
            "frame/snow/snow_04.png",
            "frame/snow/snow_05.png",
            "frame/snow/snow_06.png",

    };
    /**
     * Indices match paths. The array is filled on load and cleared in place on release.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    //加载时间及渲染图
    public SnowFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(SnowFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }

    }

    //雪花飘落效果动画
    private void addAnimImage(float x, float y, long strTime) {

        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        // Any of the six bitmaps, 0 to 5, is picked with equal chance.
        int indext = random.nextInt(bmps.length);
        list.add(bmps[indext]);
        animImage.setImages(list);
        // Adds a random 0 to 199 ms delay so a burst does not start all at once.
        long startTime = strTime + random.nextInt(200);
        long endTime = startTime + duration;

        // Always equals duration, because endTime adds exactly duration.
        long duration2 = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth;
        // A minimum width of 20 keeps w/4 at 5 or more, which is a valid nextInt bound.
        w = w < 20 ? 20 : w;
        int sum = getIValueFromRelative(20);
        int maxWidth = 0;
        // Base widths in relative units are 70, 7, 15, 25, 30 and 10 for indices 0 to 5. Each gets
        // a random extra below sum, so sum must be positive.
        if (indext == 0) {
            maxWidth = getIValueFromRelative(70) + random.nextInt(sum);
        } else if (indext == 1) {
            maxWidth = getIValueFromRelative(7) + random.nextInt(sum);
        } else if (indext == 2) {
            maxWidth = getIValueFromRelative(15) + random.nextInt(sum);
        } else if (indext == 3) {
            maxWidth = getIValueFromRelative(25) + random.nextInt(sum);
        } else if (indext == 4) {
            maxWidth = getIValueFromRelative(30) + random.nextInt(sum);
        } else if (indext == 5) {
            maxWidth = getIValueFromRelative(10) + random.nextInt(sum);
        }

        //雪花在四个横向区域轮流出现
        if (flag == 0) {
            // With w = 1000 the bands start at 0, 500, 250 and 750, each 250 wide. Subtracting
            // maxWidth/2 centres the image on its random point.
            animImage.setX(random.nextInt(w / 4) - maxWidth / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(w / 2 + random.nextInt(w / 4) - maxWidth / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - maxWidth / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(3 * w / 4 + random.nextInt(w / 4) - maxWidth / 2);
            flag = 0;
        }
        animImage.setShowWidth(maxWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        //显示宽度逐渐缩小
        ObjectAnimator anim =
                ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{maxWidth, maxWidth - getIValueFromRelative(20)});

        setAnim(anim, duration2);
        animators.add(anim);

        //动画y轴下落
        anim = ObjectAnimator.ofFloat(animImage, "y", new float[]{-getIValueFromRelative(100), canvasHeight + getIValueFromRelative(300)});
        setAnim(anim, duration2);
        animators.add(anim);

        //0到90度旋转
        anim = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, 90});
        anim.setDuration(duration2);
        anim.setInterpolator(new DecelerateInterpolator());
        // A repeat count of 1 plays the 0 to 90 degree turn twice, each pass lasting duration2 and
        // starting again from 0.
        anim.setRepeatCount(1);
        animators.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);


    }

    /**
     * Plays once at constant speed over the given duration.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    //回收数据
    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and nulled only when the record says this is the last
        // instance.
        if (delCreateObjectRecord(SnowFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    //开始或者移动添加数据都会触发
    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            int num = 10;
            for (int i = 0; i < num; i++) {
                // Start times are passed relative to the part's startTime.
                addAnimImage(0, 0, time - startTime);
            }

            this.isFirst = false;
            lastAddTime = time;
        }
        // The first call has just set lastAddTime to time, so this burst cannot fire on that same
        // call.
        if (Math.abs(time - lastAddTime) > duration / 8) {
            int num = 10;
            for (int i = 0; i < num; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            lastAddTime = time;
        }

    }

    @Override
    public int hashCode() {
        return 3535235;
    }

    /**
     * Kept across calls, so the band rotation continues from one burst to the next.
     */
    private int flag = 0;
    private boolean isFirst = true;
    private long lastAddTime;
}
