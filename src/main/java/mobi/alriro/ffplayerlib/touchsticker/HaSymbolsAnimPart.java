/*
 * Pops tilted copies of one text image around each touch, then shrinks, drifts and fades them. The
 * bitmap lives in a static field loaded through addCreateObjectRecord and recycled through
 * delCreateObjectRecord. onTouch adds one image first and then four per batch. addAnimImage clamps
 * a box around the touch to the canvas and picks a random spot and direction inside it. It then
 * attaches scale and width animators timed by duration, and position and alpha animators timed by
 * the per-image dt.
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
 * “Ha”字样的效果
 */

public class HaSymbolsAnimPart extends AbsTouchAnimPart {
    private static Bitmap bmps;

    public HaSymbolsAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(HaSymbolsAnimPart.class)){//如果没有就创建,有了就不用再创建了
            // Loads only when addCreateObjectRecord returns true; other instances reuse the static
            // bitmap.
            bmps = getImageFromAssets("touchanim/literalsymbols/Ha.webp");
        }
    }

    private void addAnimImage(float  x, float y, long viewTimeOfset){
        //初始化图片
        if(bmps == null)
            return ;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        images.add(bmps);

        animImage.setImages(images);

        //设置开始时间和结束时间
        long st = viewTimeOfset + random.nextInt( (int)duration/4 );
        // Start is delayed 0..duration/4 ms, and dt is 1.5 to 2.5 times duration, e.g. 1000 gives
        // 1500..2499 ms.
        long et = st + (duration + random.nextInt((int)duration ) + duration/2);
        if(endTime<startTime + et)
            endTime = startTime + et;
        long dt = et - st;
        animImage.setStartTime(st);
        animImage.setEndTime(et);
        animImage.setAlpha(255);

        //设置坐标
        int bmpW = getIValueFromRelative(180);
        int showH = Math.round(bmpW / animImage.getWhScale());
        // The box reaches getFValueFromRelative(60) each way from the touch and is then clipped to
        // 0 and to canvasWidth and canvasHeight.
        float leftMx = x - getFValueFromRelative(60);
        float rightMx = x + getFValueFromRelative(60);
        float topMr = y - getFValueFromRelative(60);
        float bottomMr = y + getFValueFromRelative(60);

        if(leftMx < 0){
            leftMx = 0;
        }
        if(rightMx > canvasWidth){
            rightMx = canvasWidth;
        }
        if(topMr < 0){
            topMr = 0;
        }
        if(bottomMr > canvasHeight){
            bottomMr = canvasHeight;
        }

        int showW = (int) (rightMx - leftMx);
        // An empty or inverted box, as when the touch lies far outside the canvas, falls back to
        // 10 so nextInt below gets a positive bound.
        if(showW < 1){
            showW = 10;
        }
        int showM = (int) (bottomMr - topMr);
        if(showM < 1){
            showM = 10;
        }

        // nextInt(120) - 60 tilts the image between -60 and 59 degrees.
        animImage.setRotate(random.nextInt(360/3)-360/6);
        // bmpW must be at least 2 for this bound; the width animator below starts from bmpW.
        animImage.setShowWidth(random.nextInt(bmpW/2));

        //设置动画
        List<ValueAnimator> animators = new ArrayList<>();

        //缩放
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,"xScale",  new float[]{1, 0.7f});
        // Scale and width animators run for duration, not dt. Since dt is at least 1.5 times
        // duration, they finish well before the image ends.
        setAnim(animator,duration);
        animators.add(animator);

        animator = ObjectAnimator.ofFloat(animImage,"yScale",  new float[]{1, 0.7f});
        setAnim(animator,duration);
        animators.add(animator);

        //大小动画
        ObjectAnimator animatorW = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{bmpW, getIValueFromRelative(80)});//加屏幕随机的数量
        setAnim(animatorW,duration);

        animators.add(animatorW);

        //位置动画
        //随机换方向和大小
        int angle = random.nextInt( getIValueFromRelative(180) );
        // The angle runs from 0 up to getIValueFromRelative(180) degrees, with a random sign per
        // axis. The distance is getIValueFromRelative(120) plus up to getIValueFromRelative(60).
        int distance = getIValueFromRelative(120) + random.nextInt( getIValueFromRelative(60) );
        double changex = Math.cos(Math.toRadians(angle)) * distance * (random.nextInt(2) == 0 ? -1 : 1);
        double changey = Math.sin(Math.toRadians(angle)) * distance * (random.nextInt(2) == 0 ? -1 : 1);
        // The start is a random point in the clamped box, moved once by the offset. The animators
        // below add the offset again, so the image ends twice the offset from the picked point.
        animImage.setX(leftMx + random.nextInt(showW) - bmpW / 2 + Math.round(changex));
        animImage.setY(topMr + random.nextInt(showM) - showH / 2 + Math.round(changey));
        ObjectAnimator anyh = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + (float)Math.round(changex)});
        setAnim(anyh,dt);
        animators.add(anyh);

        anyh = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() + (float)Math.round(changey)});
        setAnim(anyh,dt);
        animators.add(anyh);

        //设置透明度
        animator = ObjectAnimator.ofInt(animImage, "alpha"
                , new int[]{255, 230,210, 180, 10 });
        // Five keyframes fall at each quarter of dt, so alpha eases from 255 to 180 and then drops
        // to 10 in the final quarter.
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
        if(delCreateObjectRecord(HaSymbolsAnimPart.class)){
            if(bmps != null && !bmps.isRecycled()){
                bmps.recycle();
            }
            bmps = null;
        }
    }

    @Override
    public int hashCode() {
        return -1726088634;
    }

    //动画添加规则
    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // One image on the first touch, then four more whenever over duration/4 ms pass.
        if(isFirst){
            for (int i = 0; i < 1; i++) {
                addAnimImage(x,y,currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        if(Math.abs(currentTime - lastAddTime) > duration/4){
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
