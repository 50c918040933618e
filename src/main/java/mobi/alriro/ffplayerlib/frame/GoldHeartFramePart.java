/*
 * Spawns batches of gold hearts that fall down the frame and fade out. Each batch mixes large
 * hearts from the first bitmap with small ones from the other three. The bitmaps sit in a static
 * array that every instance shares. onTouch decides when a batch is due and calls addAnimImage
 * once per heart. Each call builds an AnimImage with its own time window, position, size, fall and
 * fade, and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GoldHeartFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/gold_heart/01.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private boolean isFirst=true;
    private long lastAddTime;
        private int  flag;

    public GoldHeartFramePart(Context context, long duration) {
        super(context, duration);
        // The shared array is filled only when addCreateObjectRecord returns true; otherwise this
        // instance draws with the bitmaps already loaded.
        if (addCreateObjectRecord(GoldHeartFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(),paths[i]);
            }
        }
    }

    /**
     * Type 0 always keeps pos 0, the large heart; type 1 draws pos 1 to 3 from nextInt(3)+1, a
     * small heart.
     */
    private void addAnimImage(long startTime,int type) {
        if (bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();
        int pos=0;

        if (type==1){
            pos=random.nextInt(3)+1;
        }
                    bitmaps.add(bmps[pos]);
        animImage.setImages(bitmaps);
        // Each heart waits a random delay in [0, duration) and then lives exactly duration, so
        // animDuration equals duration. With duration 3000 and a draw of 1200, the heart shows
        // from startTime+1200 to startTime+4200, which spreads one batch over time.
        long start = (long) random.nextInt((int) duration);
        long endTime = start + duration;
        long animDuration = endTime - start;
        animImage.setStartTime(startTime + start);
        animImage.setEndTime(startTime + endTime);
        int canvasDuration=getIValueFromRelative(1080);
        int animWidth=getIValueFromRelative(60);

        if (type==1){
            animWidth=getIValueFromRelative(10);
        }
        // Large hearts are 170 relative units plus a random extra below 60; small hearts are 10
        // plus a random extra below 10.
        int heartSize;
        if (pos==0){
                heartSize=getIValueFromRelative(170)+random.nextInt(animWidth);
        }else {
            heartSize=getIValueFromRelative(20/2)+random.nextInt(animWidth);
        }
        // Subtracting half the size centres the heart on a random point across 1080 relative
        // units.
        animImage.setX(random.nextInt(canvasDuration)-heartSize/(float)2);
        animImage.setShowWidth((int) heartSize);
        //透明度动画
        List<ValueAnimator> animators = new ArrayList<>();

        // Large hearts start 300 relative units above the top so they slide in from off-frame;
        // small ones start at 0, and both travel 750 units down.
        int startXY=getIValueFromRelative(300);
        if (type==1){
            startXY=0;
        }

        ObjectAnimator y = ObjectAnimator.ofFloat(animImage, "y", -startXY,getIValueFromRelative(1500/2)-startXY);
        setAnim(y, animDuration);
        animators.add(y);


        // Five 255 keyframes before the 0 keep the heart opaque for most of its life and fade it
        // only near the end.
        ObjectAnimator alpha2 = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255, 0);
        alpha2.setDuration(animDuration);
        alpha2.setInterpolator(new DecelerateInterpolator());
        alpha2.setRepeatCount(0);
        animators.add(alpha2);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldHeartFramePart.class)){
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
    public void onTouch(float x, float y, long currentPlayTime) {

        //计算是否该生成新的动画
        if (isFirst){
            for (int i = 0; i < 7; i++) {
                addAnimImage(currentPlayTime - this.startTime,0);
            }
            for (int i = 0; i < 14; i++) {
                addAnimImage(currentPlayTime - this.startTime,1);
            }
            isFirst=false;
            lastAddTime=currentPlayTime;
        }
        // Math.abs makes a jump backwards in play time count too, so moving more than duration in
        // either direction adds the same 21 hearts again.
        long timeTem= Math.abs(currentPlayTime-lastAddTime);

        if (timeTem>duration){
            for (int i = 0; i < 7; i++) {
                addAnimImage(currentPlayTime - this.startTime,0);
            }
            for (int i = 0; i < 14; i++) {
                addAnimImage(currentPlayTime - this.startTime,1);
            }
            lastAddTime=currentPlayTime;
        }
    }

    @Override
    public int hashCode() {
        return -2055888649;
    }
}
