/*
 * Spawns bursts of falling sprite images chosen from six shared asset bitmaps. The static bitmaps
 * load when addCreateObjectRecord returns true, and onRelease recycles and nulls them when
 * delCreateObjectRecord returns true. onTouch adds 15 AnimImages on its first call, then adds 15
 * more whenever more than a quarter of duration has passed since the last burst. Each image gets a
 * bitmap index and a size that depends on that index. It is placed in the next of four horizontal
 * bands in rotation. Linear animators shrink its width and move it from above the canvas to below
 * it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SantaclausFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/santaclaus/01.png",
            "frame/santaclaus/02.png",
            "frame/santaclaus/03.png",
            "frame/santaclaus/04.png",
            "frame/santaclaus/05.png",
            "frame/santaclaus/06.png",

    };
    /**
     * Indices match paths. The array is filled and cleared in place, so the reference itself never
     * changes.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * 图片动画实例化构造函数
     * @param context 内容
     * @param startTime 起始时间
     */
    public SantaclausFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(SantaclausFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    /**
     * 添加动画
     * @param x x轴
     * @param y y轴
     * @param strTime 起始时间
     */
    private void addAnimImage(float x, float y, long strTime) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        // Yields 1 to 5, never 0. Index 0 is used only through isAdd, below.
        int indext=random.nextInt(bmps.length-1)+1;
        // isAdd starts true and onTouch sets it true before each later burst, so the first image
        // of every burst uses bitmap 0.
        if(isAdd){
            isAdd=false;
            indext=0;
        }
        list.add(bmps[indext]);
        animImage.setImages(list);
        // Random delay from 0 to duration/4 - 1. nextInt needs a positive bound, so duration must
        // be at least 4.
        long ds=random.nextInt((int)duration/4);
        long startTime = strTime + ds;
        long endTime = startTime + duration;
        // For non-zero indices this subtracts nextInt(100) - 200, a value from -200 to -101, so
        // the image lives 101 to 200 ms longer. Example: a draw of 50 adds 150.
        if(indext!=0){
            endTime -= (random.nextInt(100)-200);
        }
        long duration2 = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth;
        // A minimum width of 20 keeps w/4 at 5 or more, which is a valid nextInt bound.
        w = w < 20 ? 20 : w;
        int sum = getIValueFromRelative(20);
        int maxWidth=0;
        // The base width in relative units is 200 for index 0, 75 for 4, 50 for 5 and 25
        // otherwise. A random extra below sum is added, and sum must be positive.
        if(indext==0){
            maxWidth = getIValueFromRelative(200) + random.nextInt(sum);
        } else if(indext==4){
            maxWidth = getIValueFromRelative(75) + random.nextInt(sum);
        } else if(indext==5){
            maxWidth = getIValueFromRelative(50) + random.nextInt(sum);
        } else{
            maxWidth = getIValueFromRelative(25) + random.nextInt(sum);

        }

        // Cycles through bands starting at 0, w/2, w/4 and 3w/4, each w/4 wide, and subtracts
        // maxWidth/2 to centre the image. With w = 1000 the bands start at 0, 500, 250 and 750.
        if(flag==0){
            animImage.setX(random.nextInt(w/4)-maxWidth/2);
            flag=1;
        } else if(flag==1){
            animImage.setX(w/2+random.nextInt(w/4)-maxWidth/2);
            flag=2;
        } else if(flag==2){
            animImage.setX(w/4+random.nextInt(w/4)-maxWidth/2);
            flag=3;
        } else if(flag==3){
            animImage.setX(3*w/4+random.nextInt(w/4)-maxWidth/2);
            flag=0;
        }
        animImage.setShowWidth(maxWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        // Width shrinks by 20 relative units over the image's lifetime.
        ObjectAnimator anim =
                ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{maxWidth, maxWidth - getIValueFromRelative(20)});
        setAnim(anim, duration2);
        animators.add(anim);

        // Falls from 240 relative units above the top to 300 below the bottom, so it enters and
        // leaves off-screen.
        anim =
                ObjectAnimator.ofFloat(animImage, "y",
                        new float[]{-getIValueFromRelative(240), canvasHeight + getIValueFromRelative(300)});
        setAnim(anim, duration2);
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

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and nulled only when the record says this is the last
        // instance.
        if (delCreateObjectRecord(SantaclausFramePart.class)) {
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

    /**
     * 运动轨迹数据
     * @param x x坐标
     * @param y y坐标
     * @param time 时间
     */
    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            int num = 15;
            for (int i = 0; i < num; i++) {
                // Start times are passed relative to the part's startTime.
                addAnimImage(0, 0, time - startTime);
            }

            this.isFirst = false;
            lastAddTime = time;
        }
        // The first call has just set lastAddTime to time, so this burst cannot fire on that same
        // call.
        if (Math.abs(time - lastAddTime) > duration/4) {
            isAdd=true;
            int num = 15;
            for (int i = 0; i < num; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            lastAddTime = time;
        }

    }

    @Override
    public int hashCode() {
        return 824950665;
    }

    /**
     * Kept across calls, so the band rotation continues from one burst to the next.
     */
    private int flag=0;
    private boolean isFirst = true;
    private long lastAddTime;
    private boolean isAdd=true;

}
