/*
 * Spawns music-note sprites that drift upward from a touch. onTouch adds two sprites on the first
 * touch. It adds two more whenever the touch time is more than duration/10 from the last add. Each
 * addAnimImage call picks one of five shared static bitmaps and gives it a randomized start and
 * end time relative to startTime. It places the sprite at a random spot in a canvas-clipped box
 * around the touch and attaches linear scale, drift, rotation and alpha animators that all last
 * the sprite's lifetime. The bitmaps are loaded in the constructor and recycled in onRelease, each
 * only when the base-class record call returns true.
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
 * 音符triggle效果
 */

public class MusicNoteAnimPart extends AbsTouchAnimPart {
    /**
     * Static, so every instance shares these bitmaps; each constructor rewrites the same five
     * asset paths.
     */
    private static String[] paths = new String[5];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MusicNoteAnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/music_note/0" + (i + 1) + ".webp";
        }
        boolean firstCreate = addCreateObjectRecord(MusicNoteAnimPart.class);
        if(firstCreate) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long offsetTime){
        if(bmps==null )return;
        //实例化一个动画图片对象
        AnimImage image = new AnimImage(context);
        //设置图片，设置可用强引用
        List<Bitmap> listBms = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        listBms.add(bmps[index]);
        image.setImages(listBms);
        //设置开始时间
        offsetTime = offsetTime + random.nextInt((int) duration/4);
        //结束时间
        long eTime = offsetTime + duration + random.nextInt((int) duration) + duration/2;
        // endTime is absolute (startTime-based), so it only ever grows to cover the latest-ending
        // sprite.
        if(endTime < startTime + eTime){
            endTime = startTime + eTime;
        }
        long useTime = eTime - offsetTime;

        image.setStartTime(offsetTime);
        image.setEndTime(eTime);

        image.setAlpha(255);
        //图片尺寸
        int width = getIValueFromRelative(10f);//图片大小
        int height = Math.round(width/image.getWhScale()); // 高度
        float touchSize = getFValueFromRelative(10f);
        float startX = x - touchSize;

        float endX = x + touchSize;
        float startY = y - touchSize;
        float endY = y + touchSize;

        // Clip the touch box to the canvas so sprites are not seeded off-screen.
        startX = startX>=0? startX : 0;
        endX = endX<=canvasWidth? endX : canvasWidth;
        startY = startY>=0? startY : 0;
        endY = endY<= canvasHeight? endY : canvasHeight;
        int xWidth = (int) (endX - startX);
        // A touch outside the canvas can collapse the box to under a pixel; 10 keeps nextInt's
        // bound positive.
        if(xWidth < 1)xWidth = 10;
        int yHeight = (int) (endY - startY);
        if(yHeight <1)yHeight = 10;

        // Pick a random point in the box and shift by half the sprite size so the sprite is
        // centred on it.
        startX = startX + random.nextInt(xWidth) - width/2;
        startY = startY + random.nextInt(yHeight) - height/2;

        float showWidth = width;
        image.setX(startX);
        image.setY(startY);
        image.setShowWidth(showWidth);

        //动画
        List<ValueAnimator> listAnim = new ArrayList<>();
        //1、缩放
        ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(image,"xScale",1,5);
        setAnim(xScaleAnim, useTime);
        listAnim.add(xScaleAnim);
        ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(image,"yScale",1,5);
        setAnim(yScaleAnim, useTime);
        listAnim.add(yScaleAnim);
        //计算圆的上半部分角度
        int startAngle = random.nextInt(getIValueFromRelative(130)) + 25;
        int length = random.nextInt(getIValueFromRelative(40)) + getIValueFromRelative(80);
        boolean leftAngle = random.nextBoolean();//左右方向
        double cos_scale = Math.cos(Math.toRadians(startAngle));
        double sin_scale = Math.sin(Math.toRadians(startAngle));
        // Negating cos mirrors the path to the left; negating sin makes it rise because screen y
        // grows downward, e.g. angle 90 moves straight up by length.
        cos_scale = leftAngle? -cos_scale * length : cos_scale*length;
        sin_scale = -sin_scale*length;

        //计算终点坐标
        float endX_move = image.getX() + Math.round(cos_scale);
        float endY_move = image.getY() + Math.round(sin_scale);


        //3、设置从图片位置开始移动
        //X轴移动
        ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(image,"x", image.getX(), endX_move);
        setAnim(moveXAnim, useTime);
        listAnim.add(moveXAnim);
        //Y轴移动（垂直方向）
        ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(image,"y", image.getY(), endY_move);
        setAnim(moveYAnim, useTime);
        listAnim.add(moveYAnim);
        //4、设置旋转
        ObjectAnimator rotationAnim;
        if(random.nextBoolean()){
            rotationAnim = ObjectAnimator.ofFloat(image,"rotate",0,30);
        }else{
            rotationAnim = ObjectAnimator.ofFloat(image,"rotate",15,60);
        }
        setAnim(rotationAnim, useTime);
        listAnim.add(rotationAnim);
        //5、设置透明度
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image,"alpha",10,255,255,255,255,10);
        setAnim(alphaAnim,useTime);

        listAnim.add(alphaAnim);

        //6、最后将动画组合起来
        image.setAnimators(listAnim);
        //7、加入图片集合
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim .setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and cleared only when the record call returns true, so other
        // holders of the shared array keep them otherwise.
        boolean flag = delCreateObjectRecord(MusicNoteAnimPart.class);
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
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            isFirst = false;
            lastAddTime = addTime;
        }
        // The first branch sets lastAddTime to addTime, so this check cannot spawn a second pair
        // on the same call; e.g. duration 1000 adds a pair when more than 100 ms apart.
        if(Math.abs(addTime - lastAddTime) > duration/10){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    @Override
    public int hashCode() {
        return 652959847;
    }
}
