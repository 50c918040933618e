/*
 * Sends two-frame images floating upward from touch points. Both frames load once into a static
 * array. onTouch adds one image at the first touch and one more whenever duration/8 ms pass.
 * addAnimImage gives each image both frames, a rise of getIValueFromRelative(300), a fade and a
 * repeating frame-index animator, then appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 榛子的效果
 */

public class HazelnutAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {"touchanim/hazelnut/01.png", "touchanim/hazelnut/02.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HazelnutAnimPart(Context context, long duration) {
        super(context, duration);
        // Loads only when addCreateObjectRecord returns true; other instances reuse the static
        // frames.
        if(addCreateObjectRecord(HazelnutAnimPart.class)){//如果没有就创建,有了就不用再创建了
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float  x, float y, long viewTimeOfset){
        //初始化图片
        if(bmps == null)
            return ;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        for (int i=0; i<bmps.length; i++){
            images.add(bmps[i]);
        }

        animImage.setImages(images);

        //设置开始时间和结束时间
        long st = viewTimeOfset + random.nextInt((int)duration/8);
        // Start is delayed 0..duration/8 ms. nextInt(100) - 200 is -200..-101, so dt is duration
        // plus 101..200 ms, e.g. 800 gives 901..1000.
        long et = st + duration - (random.nextInt(100) - 200);
        if(endTime<startTime + et)
            endTime = startTime + et;
        long dt = et - st;
        animImage.setStartTime(st);
        animImage.setEndTime(et);

        //设置坐标
        int showW = getIValueFromRelative(143);
        // getIValueFromRelative(143) serves as the height here. Times whScale it becomes the
        // display width showM, and each axis centers on the touch using its own size.
        int showM = Math.round(showW * animImage.getWhScale());
        animImage.setX(x - showM / 2);
        animImage.setY(y - showW / 2);
        animImage.setShowWidth(showM);

        //设置动画
        List<ValueAnimator> animators = new ArrayList<>();

        //设置透明度
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha"
                , new int[]{255, 250, 240, 0});
        // Alpha stays near full for two thirds of dt and drops to 0 in the last third.
        setAnim(animator,dt);
        animators.add(animator);

        //位置动画
        ObjectAnimator anyh = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - getIValueFromRelative(300)});
        setAnim(anyh,dt);
        animators.add(anyh);

        //图片动画
        animator = ObjectAnimator.ofInt(animImage, "bmpIndex"
                , new int[]{0, 2});
        // bmpIndex sweeps from 0 toward 2 every 400 ms and restarts, so the frames switch
        // independently of the image's lifetime.
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.RESTART);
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
        // Recycles the shared frames only when delCreateObjectRecord returns true, since other
        // instances may still draw them.
        if(delCreateObjectRecord(HazelnutAnimPart.class)){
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
        return 482570345;
    }

    //动画添加规则
    @Override
    protected void onTouch(float x, float y, long currentTime) {
        if(isFirst){
            for (int i = 0; i < 1; i++) {
                addAnimImage(x,y,currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        // A duration of 800 adds a new image roughly every 100 ms while the touch continues.
        if(Math.abs(currentTime - lastAddTime) > duration/8){
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
