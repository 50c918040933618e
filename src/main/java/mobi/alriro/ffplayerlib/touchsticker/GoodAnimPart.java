/*
 * Scatters copies of one asset image outward from each touch, shrinking and fading them as they
 * fly. The constructor loads the image into a static field shared by all instances. onTouch adds
 * batches of six through addAnimImage. addAnimImage times each copy relative to startTime, gives
 * it a random straight-line path and linear size and alpha animators, then appends it to
 * animImages.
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
 * 点赞的效果
 */

public class GoodAnimPart extends AbsTouchAnimPart {
    private static Bitmap bmp;

    public GoodAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(GoodAnimPart.class)){//如果没有就创建,有了就不用再创建了
            // Loads only when addCreateObjectRecord returns true; other instances reuse the static
            // bitmap.
            bmp = getImageFromAssets("touchanim/good/img_good.webp");
        }
    }

    private void addAnimImage(float  x, float y, long viewTimeOfset){
        //初始化图片
        if(bmp == null)
            return ;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);

        animImage.setImages(images);

        //设置开始时间和结束时间
        long st = viewTimeOfset + random.nextInt((int)duration/4);
        // Start is delayed 0..duration/4 ms, and the lifetime dt is 1.5 to 2.5 times duration,
        // e.g. 1000 gives 1500..2499 ms. duration must be at least 4 for nextInt's bound.
        long et = st + (duration + random.nextInt((int)duration) + duration/2);
        if(endTime<startTime + et)
            endTime = startTime + et;
        long dt = et - st;
        animImage.setStartTime(st);
        animImage.setEndTime(et);
        // Set before the animators are built; the alpha animator itself starts from 220.
        animImage.setAlpha(255);

        //设置坐标
        int showW = getIValueFromRelative(120);
        int showH = Math.round(showW / animImage.getWhScale());
        animImage.setX(x - showW / 2);
        animImage.setY(y - showH / 2);
        animImage.setShowWidth(showW);

        //设置动画
        List<ValueAnimator> animators = new ArrayList<>();

        //大小动画
        ObjectAnimator animatorW = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW, getIValueFromRelative(10)});//加屏幕随机的数量
        // The copy shrinks from getIValueFromRelative(120) to getIValueFromRelative(10) over its
        // whole lifetime.
        setAnim(animatorW,dt);

        animators.add(animatorW);

        //位置动画
        //随机换方向和大小
        int angle = random.nextInt( getIValueFromRelative(90) );
        int distance = getIValueFromRelative(120) + random.nextInt( getIValueFromRelative(100) );
        // The angle runs from 0 up to getIValueFromRelative(90) degrees, and each axis gets its
        // own random sign, so the path can head into any quadrant. The distance is
        // getIValueFromRelative(120) plus up to getIValueFromRelative(100).
        double changex = Math.cos(Math.toRadians(angle)) * distance * (random.nextInt(2) == 0 ? -1 : 1);
        double changey = Math.sin(Math.toRadians(angle)) * distance * (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator anyh = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + (float)Math.round(changex)});
        setAnim(anyh,dt);
        animators.add(anyh);

        anyh = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() + (float)Math.round(changey)});
        setAnim(anyh,dt);
        animators.add(anyh);

        //设置透明度
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha"
                , new int[]{220,   0 });
        setAnim(animator,dt);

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
        // Recycles the shared bitmap only when delCreateObjectRecord returns true, since other
        // instances may still draw it.
        if(delCreateObjectRecord(GoodAnimPart.class)){
            if(bmp != null && !bmp.isRecycled()){
                bmp.recycle();
                bmp = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return 1550734753;
    }

    //动画添加规则
    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // Six images on the first touch, then six more whenever over duration/4 ms pass, e.g.
        // every 250 ms for 1000.
        if(isFirst){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x,y,currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        if(Math.abs(currentTime - lastAddTime) > duration/4){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
