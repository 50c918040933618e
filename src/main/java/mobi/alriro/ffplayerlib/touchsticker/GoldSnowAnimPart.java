/*
 * Spawns bursts of tinted, spinning flakes at each touch point and ages them through per-image
 * animators. The constructor loads seven asset bitmaps into a static array shared by every
 * instance. It then draws a blurred copy of the last bitmap onto each of the first six. onTouch
 * calls addAnimImage in batches of seven. Each call picks one of the first six bitmaps, times it
 * relative to startTime, attaches size, drift, spin, flip, fade and brightness animators, and
 * appends the image to animImages.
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
 * 金色雪花的效果
 */

public class GoldSnowAnimPart extends AbsTouchAnimPart {
    /**
     * Slots 0 and 2, and slots 1 and 3, name the same assets but load into separate slots. The
     * last entry only serves as the overlay drawn onto the others and is never picked for display.
     */
    private static String[] paths = {"touchanim/goldsnow/01.webp", "touchanim/goldsnow/02.webp", "touchanim/goldsnow/01.webp"
            , "touchanim/goldsnow/02.webp", "touchanim/goldsnow/03.webp", "touchanim/goldsnow/04.webp", "touchanim/colorstar/03.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GoldSnowAnimPart(Context context, long duration) {
        super(context, duration);
        // Loading runs only when addCreateObjectRecord returns true; otherwise this instance
        // reuses the bitmaps already in the static array.
        if(addCreateObjectRecord(GoldSnowAnimPart.class)){//如果没有就创建,有了就不用再创建了
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps){
                    bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
                }
            }
            // The overlay step needs more than four paths and a loaded last bitmap. Each other
            // slot is then replaced by a mutable ARGB_8888 copy with the last bitmap drawn over
            // it.
            if(paths.length > 4 && bmps[paths.length-1] != null){
                for (int i = 0; i < paths.length-1; i++) {
                    Bitmap bitmap = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    if(bitmap != null){
                        //设置画布
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint1 = new Paint();
                        BlurMaskFilter filter = new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL);
                        paint1.setMaskFilter(filter);
                        // Centers a half-size rectangle: for a 100x80 canvas, left = (100-50)/2 =
                        // 25 and top = (80-40)/2 = 20, so the overlay covers 25..75 by 20..60.
                        int left = (canvas.getWidth()-canvas.getWidth()/2)/2;
                        int top = (canvas.getHeight()-canvas.getHeight()/2)/2;
                        // Draws the raw glow from the last slot, which the loop never replaces.
                        Rect src = new Rect(0, 0, bmps[paths.length-1].getWidth(), bmps[paths.length-1].getHeight());
                        RectF dst = new RectF(left, top, left+canvas.getWidth()/2, top+canvas.getHeight()/2);
                        canvas.drawBitmap(bmps[paths.length-1], src, dst, paint1);
                        // Only a successful copy replaces the slot; if the copy is null, the plain
                        // bitmap stays.
                        bmps[i] = bitmap;
                    }
                }
            }
        }
    }

    private void addAnimImage(float  x, float y, long viewTimeOfset){
        //初始化图片
        if(bmps == null)
            return ;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        // nextInt(6) gives 0..5, so slot 6 is never shown. Indices 4 and 5 get larger sizes and
        // the yScale animation below.
        int imageIndex = random.nextInt(6);
        images.add(bmps[imageIndex]);
        animImage.setImages(images);

        //设置开始时间和结束时间
        long st = viewTimeOfset + random.nextInt( (int)duration/60 );
        // Start is delayed 0 to duration/60 ms, with the int cast applied before dividing; nextInt
        // needs a positive bound, so duration must be at least 60. nextInt(100) - 200 lies in
        // -200..-101, so the lifetime is duration plus 101..200 ms, e.g. 3000 gives 3101..3200.
        long et = st + duration - (random.nextInt(100) - 200);
        // Stretches the part's endTime, measured from startTime, to cover this image's end.
        if(endTime<startTime + et)
            endTime = startTime + et;
        long dt = et - st;
        animImage.setStartTime(st);
        animImage.setEndTime(et);

        //设置坐标
        int lufloat = getIValueFromRelative(10);
        float changfloat;//改变大小的幅度
        int showW;

            // Large flakes get getIValueFromRelative(20) plus up to 10 more units, the others 10
            // plus up to 5; lufloat is the position jitter range.
            if(imageIndex == 4 || imageIndex == 5){
                showW = getIValueFromRelative(20) + random.nextInt(getIValueFromRelative(10));
            }else{
                showW = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(5));
            }
        int showH = Math.round((float)showW / animImage.getWhScale());
        // Subtracting half the size centers the image on the touch point, shifted right and down
        // by 0..lufloat.
        animImage.setX(x + random.nextInt(lufloat) - showW / 2);
        animImage.setY(y + random.nextInt(lufloat) - showH / 2);
        animImage.setShowWidth(showW);

        //设置动画
        List<ValueAnimator> animators = new ArrayList<>();

        // Each hex pair parses to 0..255 and is divided by 255 into a 0..1 channel factor, e.g. FE
        // is 254, about 0.996.
        animImage.setRGB(
                Integer.valueOf("FE",16)/255f,
                Integer.valueOf("E2",16)/255f,
                Integer.valueOf("53",16)/255f);

        //大小动画
        if(imageIndex == 4 || imageIndex == 5){
            changfloat = random.nextInt(30);//获取随机数
            ObjectAnimator animatorW = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW, showW + getIValueFromRelative(changfloat) + lufloat*2});//加屏幕随机的数量
            setAnim(animatorW,dt);
            animators.add(animatorW);
        }else {
            changfloat = random.nextInt(5);//获取随机数
            ObjectAnimator animatorW = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW, showW + getIValueFromRelative(changfloat)});//加屏幕随机的数量
            setAnim(animatorW,dt);
            animators.add(animatorW);
        }

        //位置动画
        int changh = random.nextInt(getIValueFromRelative(100));
        // changh is 0..getIValueFromRelative(100), so the target lies within
        // getIValueFromRelative(50) either side of the start; the decelerating interpolator slows
        // the drift toward its end.
        ObjectAnimator anyh = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - getIValueFromRelative(50) + changh});
        anyh.setDuration(dt);
        anyh.setInterpolator(new DecelerateInterpolator());
        anyh.setRepeatCount(0);
        animators.add(anyh);

        changh = random.nextInt(getIValueFromRelative(100));
        // Same random drift range, drawn independently, on the x axis.
        ObjectAnimator anyw = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() - getIValueFromRelative(50) + changh});
        anyw.setDuration(dt);
        anyw.setInterpolator(new DecelerateInterpolator());
        anyw.setRepeatCount(0);
        animators.add(anyw);

        //设置旋转
        int rote = random.nextInt(3);
        // rote is 0..2: 0 spins from 0 to 360, 1 and 2 spin from 360 to 0. It is reused below to
        // pick the yScale direction.
        ObjectAnimator objectAnimator = null;
        if(rote == 0){
            objectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, 360});
        }else{
            objectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{360,0});
        }
        // Each turn lasts dt minus 0..199 ms and restarts; a repeat count of -1 is
        // ValueAnimator.INFINITE, so the spin never stops on its own.
        objectAnimator.setDuration(dt - random.nextInt(Math.round(200f)));
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        animators.add(objectAnimator);

        //设置 立体的感觉
        if(imageIndex >= 4){
            // imageIndex tops out at 5, so only slots 4 and 5 reach here. REVERSE mode makes
            // yScale pulse between 0.1 and 1, and rote 2 leaves it unchanged.
            if(rote == 0 ){
                objectAnimator = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{0.1f, 1});
            }else if(rote == 1 ){
                objectAnimator = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1, 0.1f});
            }else{//图片不变化
                objectAnimator = null;
            }
            if(objectAnimator != null) {
                // One sweep lasts dt/10 plus up to another dt/10, e.g. dt 3150 gives 315..629 ms.
                objectAnimator.setDuration(dt / 10 + random.nextInt((int) dt / 10));
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setRepeatCount(-1);
                objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                animators.add(objectAnimator);
            }
        }

        //设置透明度
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha"
                , new int[]{255, 250, 240, 0});
        // Four evenly spaced keyframes keep the flake near opaque for two thirds of dt and fade it
        // to 0 in the last third.
        setAnim(animator,dt);
        animators.add(animator);

        //改变亮度的效果
        animator = ObjectAnimator.ofInt(animImage, "brightness"
                , new int[]{50,   0 == random.nextInt(2) ? 90:110});
        // Brightness rises once from 50 to 90 or 110 over the first third of dt.
        animator.setDuration(dt/3);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animators.add(animator);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long dt) {
        animator.setDuration(dt);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true, because the static array is
        // shared with any other live instance.
        if(delCreateObjectRecord(GoldSnowAnimPart.class)){
            for (Bitmap b : bmps){
                if(b != null && !b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return 524866791;
    }

    //动画添加规则
    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch adds seven images and stamps lastAddTime. After that, seven more are
        // added whenever more than duration/60 ms pass, e.g. every 50 ms for 3000.
        if(isFirst){
            for (int i = 0; i < 7; i++) {
                addAnimImage(x,y,currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        if(Math.abs(currentTime - lastAddTime) > duration/60){
            for (int i = 0; i < 7; i++) {
                addAnimImage(x,y,currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
