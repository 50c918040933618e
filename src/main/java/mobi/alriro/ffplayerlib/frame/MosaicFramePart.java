/*
 * Spawns batches of falling mosaic tiles as a touch-driven overlay by adding AnimImage sprites to
 * the inherited animImages list. Each tile picks one of four static shared bitmaps and falls from
 * just above the canvas to well below it while shrinking. It is placed in a quarter band chosen by
 * a rotating counter. The shared bitmaps are loaded in the constructor and recycled in onRelease,
 * both gated by the inherited create-record calls.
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
 * 魔童马赛克
 */

public class MosaicFramePart extends AbsTouchAnimPart {
    private static String[] paths;


    private static Bitmap[] bmps;


    private long lastAddTime;
    /**
     * Cycles 0 to 3 to choose the quarter band for the next tile.
     */
    private int flag=0;

    /**
     * Fixed value, so every instance hashes the same.
     */
    @Override
    public int hashCode() {
        return -1068356470;
    }

    private boolean isFirst=true;
    public MosaicFramePart(Context context, long duration) {
        super(context, duration);
        // Loads through AssetBitmapLoader only when addCreateObjectRecord returns true, so
        // instances sharing the static array do not load it again.
        if(addCreateObjectRecord(MosaicFramePart.class)){

            for (int i = 0; i < bmps.length; i++) {
                bmps[i]= AssetBitmapLoader.loadBitmap(context.getResources(),paths[i]);
            }

        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch adds ten tiles and records its time, so the throttle below adds nothing
        // on that same touch. Later batches of ten need a gap above duration/8, for example over
        // 500 ms when duration is 4000.
        if(isFirst){
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, time-this.startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        if(Math.abs((time-lastAddTime))>duration/8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, time-this.startTime);
            }
            lastAddTime=time;
        }

    }

    /**
     * 增加马赛克
     */
    private void addAnimImage(float x, float y, final long time) {
        if (bmps == null) {
            return;
        }
        // 初始化 AnimImage
        final AnimImage mAnimImage = new AnimImage(context);
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        // 随机添加
        int index = random.nextInt(bmps.length);
        bitmaps.add(bmps[index]);
        mAnimImage.setImages(bitmaps);

        // 参数设置
        long st = time + random.nextInt(200);
        long et = duration+st-(random.nextInt(100)-200);
        long timeLast = et - st;


        mAnimImage.setStartTime(st);
        mAnimImage.setEndTime(et);

        int canvasW = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;

        // controlNum is the random size spread in pixels and must be positive for nextInt.
        int controlNum=getIValueFromRelative(20);

        int imageSize = 0;

        // Base size depends on which bitmap was chosen: 33, 12, 9 or 27 relative units plus up to
        // controlNum - 1 pixels. An index beyond 3 would leave size 0, but paths has exactly four
        // entries.
        if(index==0){
            imageSize=getIValueFromRelative(33)+random.nextInt(controlNum);
        }else {
            if(index==1){
                imageSize=getIValueFromRelative(12)+random.nextInt(controlNum);
            }else {
                if(index==2){
                    imageSize=getIValueFromRelative(9)+random.nextInt(controlNum);
                }else {
                    if(index==3){
                        imageSize=getIValueFromRelative(27)+random.nextInt(controlNum);
                    }
                }
            }
        }

        // With W as canvasW, bands go [0, W/4), [W/2, 3W/4), [W/4, W/2), [3W/4, W) in turn,
        // centred by subtracting half the tile size.
        if(flag==0){
            int xx=random.nextInt(canvasW/4)-imageSize/2;
            mAnimImage.setX(xx);
            flag=1;
        }else {
            if(flag==1){
                //第二个四分之一
                int xx=canvasW/2+random.nextInt(canvasW/4)-imageSize/2;
                mAnimImage.setX(xx);
                flag=2;
            }else {
                if(flag==2){
                    //第三个四分之一
                    int xx=(int)(canvasW/4)*1+random.nextInt(canvasW/4)-imageSize/2;
                    mAnimImage.setX(xx);
                    flag=3;
                }else {
                    if(flag==3){
                        //第四个四分之一
                        int xx=canvasW*3/4+random.nextInt(canvasW/4)-imageSize/2;
                        mAnimImage.setX(xx);
                        flag=0;
                    }

                }
            }
        }
        mAnimImage.setShowWidth(imageSize);

        final List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        // 逐渐缩小
        ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(mAnimImage, "showWidth", imageSize, imageSize - getIValueFromRelative(20));
        setAnim(sizeAnimator, timeLast);
        animatorList.add(sizeAnimator);

        // 逐渐向下
        ObjectAnimator locationAnimator = ObjectAnimator.ofFloat(mAnimImage, "y", -getIValueFromRelative(70), canvasHeight+getIValueFromRelative(300));
        setAnim(locationAnimator, timeLast);
        animatorList.add(locationAnimator);

        // Tiles start fully opaque and have no fade.
        mAnimImage.setAlpha(255);
        // 加入动画队列
        mAnimImage.setAnimators(animatorList);
        animImages.add(mAnimImage);
    }



    /**
     * 动画参数设置
     */
    private void setAnim(ObjectAnimator mAnimator, long duration) {
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when delCreateObjectRecord returns true, so a
        // later constructor can refill them.
        if (delCreateObjectRecord(MosaicFramePart.class)) {

            for (Bitmap bitmap : bmps
                    ) {
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }

            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }
    static {
        // bmps is sized from these four paths, which matches the four index cases in addAnimImage.
        paths = new String[]{
                "frame/mosaic/mosaic_01.png",
                "frame/mosaic/mosaic_02.png",
                "frame/mosaic/mosaic_03.png",
                "frame/mosaic/mosaic_04.png",

        };
        bmps=new Bitmap[paths.length];
    }
}
