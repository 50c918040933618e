/*
 * Draws a New Year touch effect: a central frame plus a burst of small wobbling sprites. On the
 * first touch onTouch adds one central image and 10 to 14 scattered ones. Afterwards it adds
 * another burst only when more than duration/10 has passed and the touch has moved farther than
 * twice the central image size from the last burst point. addAnimImage steps through the first
 * four bitmaps in turn, centres one on the touch and fades it in and out over duration.
 * addAnimImage1 picks one of the other nine, starts it diagonally off the touch, and drifts and
 * fades it while it pulses. The thirteen static bitmaps are shared by all instances.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * NewYearsDay Touch02动画
 */

public class NewYearsDay2020_Touch02AnimPart extends AbsTouchAnimPart {
    /**
     * Indexes 0-3 are the central frames used in order by addAnimImage; 4-12 are picked at random
     * by addAnimImage1.
     */
    private static String[] paths = new String[13];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * Position of the last burst, used for the minimum-distance check in onTouch.
     */
    private float lastX;
    private float lastY ;

    public NewYearsDay2020_Touch02AnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/new_years_day_2020_02/0" + (i + 1) + ".webp";
        }
        boolean firstCreate = addCreateObjectRecord(NewYearsDay2020_Touch02AnimPart.class);
        if(firstCreate){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    /**
     * Per-instance cursor cycling 0,1,2,3,0 so successive central images step through bmps[0..3].
     */
    int index;
    private void addAnimImage(float x, float y, long offsetTime){
        if(bmps==null )return;
        //实例化一个动画图片对象
        AnimImage image = new AnimImage(context);
        //设置图片，设置可用强引用
        List<Bitmap> listBms = new ArrayList<>();
        //因为马赛克只有4帧所以用一个变量去控制顺序
        if (index == 0) {
            listBms.add(bmps[0]);
            index = 1;
        } else if (index == 1) {
            listBms.add(bmps[1]);
            index = 2;
        } else if (index == 2) {
            listBms.add(bmps[2]);
            index = 3;
        } else if (index == 3) {
            listBms.add(bmps[3]);
            index = 0;
        }
        image.setImages(listBms);
        //结束时间
        long eTime = offsetTime + duration;
        if(endTime < startTime + eTime){
            endTime = startTime + eTime;
        }

        image.setStartTime(offsetTime);
        image.setEndTime(eTime);
        image.setAlpha(255);
        //图片尺寸
        int size = getIValueFromRelative(85f);//图片大小
        x = x - size/2.f;
        y = y - size/2.f;
        image.setX(x);
        image.setY(y);

        image.setShowWidth(size);

        //动画
        List<ValueAnimator> listAnim = new ArrayList<>();
        //透明度
        ObjectAnimator alpha1Anim = ObjectAnimator.ofInt(image,"alpha",0,255,255,255,255,255,255,255, 255, 255, 255, 255,0);
        alpha1Anim.setInterpolator(new LinearInterpolator());
        alpha1Anim.setDuration(duration);
        listAnim.add(alpha1Anim);

        //6、最后将动画组合起来
        image.setAnimators(listAnim);
        //7、加入图片集合
        animImages.add(image);
    }
    private void addAnimImage1(float x, float y, long offsetTime){
        if(bmps==null )return;
        // nextInt(9) + 4 yields 4..12, so the central frames are never picked here.
        Bitmap bitmap = bmps[random.nextInt(9) + 4];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        //实例化一个动画图片对象
        AnimImage image = new AnimImage(context);
        //设置图片，设置可用强引用
        List<Bitmap> listBms = new ArrayList<>();
        listBms.add(bitmap);
        image.setImages(listBms);
        //结束时间
        long eTime = offsetTime + duration + duration/2;
        if(endTime < startTime + eTime){
            endTime = startTime + eTime;
        }

        image.setStartTime(offsetTime);
        image.setEndTime(eTime);
        image.setAlpha(255);

        //图片尺寸
        int width = getIValueFromRelative(10f);//图片大小
        // Width is the base relative size with a second relative amount randomly subtracted or
        // added.
        int flag = random.nextInt(2) == 0 ? -1 : 1;
        width += flag * getIValueFromRelative(10);
        int height = Math.round(width/image.getWhScale()); // 高度
        //x轴能移动的范围
        float xRange = random.nextInt(2) == 0 ? -getIValueFromRelative(80f) : getIValueFromRelative(80f);
        float yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(80f) : getIValueFromRelative(80f);
        x += xRange - width/2;
        y += yRange - height/2;
        image.setX(x);
        image.setY(y);
        image.setShowWidth(width);
        //动画
        List<ValueAnimator> listAnim = new ArrayList<>();
        //X轴移动
        float targetX = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(69)) : getIValueFromRelative(random.nextInt(69));
        float targetY = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(69)) : getIValueFromRelative(random.nextInt(69));
        long moveTime = (long) (duration / 1.2f);
        ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(image,"x", x, x + targetX);
        moveXAnim.setDuration(moveTime);
        moveXAnim.setInterpolator(new DecelerateInterpolator());
        listAnim.add(moveXAnim);
        //Y轴移动（垂直方向）
        ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(image,"y", y, y + targetY);
        moveYAnim.setDuration(moveTime);
        moveYAnim.setInterpolator(new DecelerateInterpolator());
        listAnim.add(moveYAnim);
        //设置透明度，由高到低
        ObjectAnimator alpha1Anim = ObjectAnimator.ofInt(image,"alpha",255,0);
        alpha1Anim.setDuration(moveTime);
        listAnim.add(alpha1Anim);

        // Repeating 200 ms reversing cycles keep the sprite wobbling between 2 and -2 rotation for
        // its whole life.
        ObjectAnimator reInAnim = ObjectAnimator.ofFloat(image,"rotate",0, 2, -2);
        reInAnim.setDuration(200);
        reInAnim.setInterpolator(new DecelerateInterpolator());
        reInAnim.setRepeatCount(ValueAnimator.INFINITE);
        reInAnim.setRepeatMode(ValueAnimator.REVERSE);
        listAnim.add(reInAnim);

        //xy轴变化
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(image,"xScale", 1, 1.2f, 1);
        scaleXAnim.setDuration(200);
        scaleXAnim.setInterpolator(new DecelerateInterpolator());
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        listAnim.add(scaleXAnim);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(image,"yScale", 1, 1.2f, 1);
        scaleYAnim.setDuration(200);
        scaleYAnim.setInterpolator(new DecelerateInterpolator());
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        listAnim.add(scaleYAnim);
        //6、最后将动画组合起来
        image.setAnimators(listAnim);
        //7、加入图片集合
        animImages.add(image);
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled and nulled only when the record call returns true.
        boolean flag = delCreateObjectRecord(NewYearsDay2020_Touch02AnimPart.class);
        if (flag) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        if(isFirst) {
            addAnimImage(x,y, addTime - startTime);
            // First touch: one central frame plus 10 to 14 scattered sprites.
            int moveCount = 10 + random.nextInt(5);
            for (int i = 0; i < moveCount; i++) {
                addAnimImage1(x, y, addTime - startTime);
            }
            lastX = x;
            lastY = y;
            isFirst = false;
            lastAddTime = addTime;
        }
        //两次添加的间隔满足一定时间后再添加下一个图片
        long timeSpace = duration/10;
        if(Math.abs(addTime - lastAddTime) > timeSpace){
            // Compares squared distances to skip a square root; e.g. a central size of 100 needs a
            // move over 200, a squared distance above 40000.
            int space = 2 * getIValueFromRelative(85f);
            double distance = Math.pow(lastX - x, 2) + Math.pow(lastY - y, 2);
            // If the touch has not moved far enough, lastAddTime stays old, so the next call
            // rechecks distance straight away.
            if(distance > space * space) {
                int count = 10 + random.nextInt(5);
                for (int i = 0; i < count; i++) {
                    addAnimImage1(x, y, addTime - startTime);
                }
                addAnimImage(x,y, addTime - startTime);
                lastAddTime = addTime;
                lastX = x;
                lastY = y;
            }
        }
    }

    @Override
    public int hashCode() {
        return 382149480;
    }
}
