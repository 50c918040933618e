/*
 * Spawns New Year sprites that grow from nothing while fading out around each touch. onTouch
 * chooses one to three sprites per batch. It adds one batch on the first touch and another
 * whenever the touch time is more than duration/18 from the previous batch. addAnimImage picks one
 * of six shared static bitmaps, sizes it randomly and centres it near the touch with a random
 * offset. It gives the sprite a lifetime longer than duration, with scale and alpha animators.
 * Bitmaps are loaded and recycled only when the base-class record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * NewYearsDay Touch01动画
 */

public class NewYearsDay2020_Touch01AnimPart extends AbsTouchAnimPart {
    /**
     * Static and shared by all instances; the bitmaps array below is indexed in step with these
     * six paths.
     */
    private static String[] paths = new String[]{
            "touchanim/new_years_day_2020_01/1.webp",
            "touchanim/new_years_day_2020_01/2.webp",
            "touchanim/new_years_day_2020_01/3.webp",
            "touchanim/new_years_day_2020_01/4.webp",
            "touchanim/new_years_day_2020_01/5.webp",
            "touchanim/new_years_day_2020_01/6.webp",
    };
    private static Bitmap[] bitmaps = new Bitmap[paths.length];

    public NewYearsDay2020_Touch01AnimPart(Context context, long duration) {
        super(context, duration);
        boolean isCreate = addCreateObjectRecord(NewYearsDay2020_Touch01AnimPart.class);
        if(isCreate){
            for(int i=0;i<paths.length;i++){
                bitmaps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    private void addAnimImage(float x, float y, long offsetTime){
        if (bitmaps == null) return;
        // The bound of 6 matches the path count; a missing or recycled bitmap silently skips this
        // sprite.
        Bitmap bitmap = bitmaps[random.nextInt(6)];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        //实例化一个动画图片对象
        AnimImage animImage = new AnimImage(context);

        // Display width is a relative 500 to 799 units.
        float showWidth = getFValueFromRelative(500 + random.nextInt(300));
        animImage.setShowWidth(showWidth);

        int flag = random.nextInt(2) == 1 ? 1 : -1;
        int offset = random.nextInt(100);
        // Centres on the touch using showWidth for both axes, then nudges by a relative -99..99
        // units on each axis independently.
        float px = x - animImage.getShowWidth() / 2 + getFValueFromRelative(offset * flag);
        flag = random.nextInt(2) == 1 ? 1 : -1;
        offset = random.nextInt(100);
        float py = y - animImage.getShowWidth() / 2 + getFValueFromRelative(offset * flag);
        animImage.setX(px);
        animImage.setY(py);

        animImage.setAlpha(255);
        // This local shadows the field: 1.5 * duration plus 0..1999 ms, e.g. duration 1000 gives
        // 1500..3499 ms.
        long duration = this.duration + this.duration/2 + random.nextInt(2000);
        //设置开始时间，结束时间
        animImage.setStartTime(offsetTime);
        animImage.setEndTime(offsetTime + duration);
        // Extends the part's absolute endTime so it covers this sprite's end.
        if (endTime < startTime + animImage.getEndTime()) {
            endTime = startTime + animImage.getEndTime();
        }

        //添加图片
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bitmap);
        animImage.setImages(bitmapList);

        //动画
        List<ValueAnimator> listAnim = new ArrayList<>();
        //XY轴变大
        ObjectAnimator xscaleAnimator = ObjectAnimator.ofFloat(animImage, "xScale", 0, 1f);
        xscaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        xscaleAnimator.setDuration(duration);
        listAnim.add(xscaleAnimator);

        ObjectAnimator yscaleAnimator = ObjectAnimator.ofFloat(animImage, "yScale", 0, 1f);
        xscaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        yscaleAnimator.setDuration(duration);
        listAnim.add(yscaleAnimator);

        //图片逐渐消失效果（透明度渐变）
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 0);
        alphaAnimator.setDuration(duration);
        listAnim.add(alphaAnimator);
        //亮度
        int targetBrightness = 90;
        // Ends dimmer at 0 or 20 from a start of 90; the initial 90 assignment is always
        // overwritten.
        if(random.nextInt(2) == 0){
            targetBrightness = 0;
        }else{
            targetBrightness = 20;
        }
        ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(animImage,"brightness",90, targetBrightness);
        brightnessAnim.setDuration(duration);
        brightnessAnim.setInterpolator(new DecelerateInterpolator());
        brightnessAnim.setRepeatCount(0);

        animImage.setAnimators(listAnim);

        //最后将准备好的图片对象加入集合
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        boolean flag = delCreateObjectRecord(NewYearsDay2020_Touch01AnimPart.class);
        if (flag) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        // Batch size of 1 to 3 is redrawn on every call and used by both branches.
        int bmNum = random.nextInt(3)+1;
        if(isFirst) {
            for(int i=0;i<bmNum;i++){
                addAnimImage(x,y, addTime - startTime);
            }
            isFirst = false;
            lastAddTime = addTime;
        }
        //两次添加的间隔满足一定时间后再添加下一个图片
        long timeSpace = duration/18;
        if(Math.abs(addTime - lastAddTime) > timeSpace){
            for(int i=0;i<bmNum;i++){
                addAnimImage(x,y, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    @Override
    public int hashCode() {
        return -2105363353;
    }
}
