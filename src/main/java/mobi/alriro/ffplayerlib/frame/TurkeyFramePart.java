/*
 * Spawns falling turkey stickers in response to touches. Each accepted touch calls addAnimImage,
 * which builds an AnimImage from one randomly chosen static bitmap. It gives the sticker a start
 * time and an x position in the next of six rotating columns, plus linear animators that carry it
 * from above the top edge to below the bottom while shrinking its width. The sticker is then
 * appended to the inherited animImages list. onTouch throttles this: the first touch always adds
 * one sticker, and later touches add only when more than duration/20 ms have passed since the last
 * add. The shared bitmaps are decoded and recycled under the addCreateObjectRecord and
 * delCreateObjectRecord checks.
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

/**
 * 火鸡部件
 */
public class TurkeyFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/turkey/img_turkey_01.png",
            "frame/turkey/img_turkey_02.png",
            "frame/turkey/img_turkey_03.png",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Column cycle index from 0 to 5, advanced by each add.
     */
    private int flag = 0;//动画路径标识
    private boolean isFirst = true;
    /**
     * Absolute position of the last add, compared against duration/20 in onTouch.
     */
    private long lastAddTime;//上一次动画添加的时间

    public TurkeyFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TurkeyFramePart.class)) {
            //提前解码图片
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float dx, float dy, long currentPosition) {

        if (bmps == null) return;
        //实例化动图对象
        AnimImage animImage = new AnimImage(context);
        //准备动画帧数据
        List<Bitmap> images = new ArrayList<>();
        //动图帧数据随机取值
        int n = random.nextInt(bmps.length);
        images.add(bmps[n]);
        animImage.setImages(images);
        //设置动图出现时间
        // 动画起始时间为当前位置加上随机毫秒数
        long startTime = currentPosition + random.nextInt(150);
        // The sticker lives for exactly duration ms after its jittered start, so tempDuration
        // always equals duration.
        long endTime = startTime + duration;
        long tempDuration = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        //设置动图动画
        int canvasWidth = (int) this.canvasWidth;
        if (canvasWidth < 20) {
            //防止canvasWidth过小时 canvasWidth / 6 为0
            canvasWidth = 20;
        }
        int baseWidth = getIValueFromRelative(119);
        // Image index 2 gets a base 10 units wider than the others.
        if (n == 2) baseWidth = getIValueFromRelative(129);
        // Adds a random 0 to 19 units. getIValueFromRelative(20) must be positive, because
        // Random.nextInt rejects a bound below 1.
        int endWidth = baseWidth + random.nextInt(getIValueFromRelative(20));
        float startWidth = endWidth;

        //根据动画图的长图比例设置一个高度，getWhScale:图片宽高比
        int startHeight = Math.round(startWidth / animImage.getWhScale());
        //根据不同的flag，设置出现时的x位置
        if (flag == 0) {
            // Six columns, each canvasWidth/6 wide, are visited in the order 0, 3, 1, 4, 2, 5,
            // alternating halves. On a 1080 canvas the column starts are 0, 540, 180, 720, 360 and
            // 900. Each gets a random 0 to 179 added and half the sticker height subtracted.
            animImage.setX(random.nextInt(canvasWidth / 6) - startHeight / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(canvasWidth / 2 + random.nextInt(canvasWidth / 6) - startHeight / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(canvasWidth / 6 + random.nextInt(canvasWidth / 6) - startHeight / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(canvasWidth * 2 / 3 + random.nextInt(canvasWidth / 6) - startHeight / 2);
            flag = 4;
        } else if (flag == 4) {
            animImage.setX(canvasWidth / 3 + random.nextInt(canvasWidth / 6) - startHeight / 2);
            flag = 5;
        } else if (flag == 5) {
            animImage.setX(canvasWidth * 5 / 6 + random.nextInt(canvasWidth / 6) - startHeight / 2);
            flag = 0;
        }


        //初始设置动图宽
        animImage.setShowWidth(startWidth);
        //设置动图的各种动画
        List<ValueAnimator> animators = new ArrayList<>();
        //设置图片大小渐变动画
        ObjectAnimator wAnim = ObjectAnimator.ofFloat(animImage,
                "showWidth", startWidth, endWidth - getIValueFromRelative(20));
        // The width shrinks by 20 units over the sticker's lifetime.
        setAnim(wAnim, tempDuration);
        animators.add(wAnim);
        //设置图片Y轴动画
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage,
                "y", -getIValueFromRelative(160), canvasHeight + getIValueFromRelative(300));
        // The sticker enters from 160 units above the canvas and leaves 300 units below it, so it
        // starts and ends out of view.
        setAnim(yAnim, tempDuration);
        animators.add(yAnim);
        //设置为显示
        animImage.setAlpha(255);
        //将动画集合加入
        animImage.setAnimators(animators);
        //将动图加入动图集合
        animImages.add(animImage);
    }

    /**
     * Shared settings for both animators: the full lifetime, constant speed and a single play.
     */
    private void setAnim(ObjectAnimator objectAnimator, long tempDuration) {
        objectAnimator.setDuration(tempDuration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        //对象释放记录
        if (delCreateObjectRecord(TurkeyFramePart.class)) {
            //释放bitmap
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Entries are nulled after recycling, so later reads see null instead of a recycled
            // bitmap.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    @Override
    public void onTouch(float touchX, float touchY, long currentPosition) {

        float dx = 0;
        float dy = 0;
        if (isFirst) {//第一次点击，加入新的动画
            // Positions passed to addAnimImage are relative to this part's startTime.
            addAnimImage(dx, dy, currentPosition - startTime);
            isFirst = false;
            // Setting lastAddTime here makes the gap check below see 0, so a first touch adds only
            // one sticker.
            lastAddTime = currentPosition;
        }
        //防止一瞬间添加过多的动画，超过当前时间和上一次添加动画的时间差值 > 持续时间/20，添加动画
        if (Math.abs(currentPosition - lastAddTime) > duration / 20) {
            // For example, with duration 10000 the gap must exceed 500 ms. Math.abs also lets a
            // backward seek of that size trigger an add.
            addAnimImage(dx, dy, currentPosition - startTime);
            lastAddTime = currentPosition;
        }
    }

    @Override
    public int hashCode() {
        // The same constant for every instance of this class.
        return -862431570;
    }
}
