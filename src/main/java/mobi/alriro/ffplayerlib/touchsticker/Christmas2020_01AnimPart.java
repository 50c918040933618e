/*
 * Adds a Christmas image centred on the touch point whenever enough time has passed since the last
 * one. Each image stays opaque, then fades out at the end of a fixed life of one and a half
 * durations. The bitmaps sit in static arrays shared by every instance. They are loaded through
 * AssetBitmapLoader when addCreateObjectRecord allows and recycled in onRelease when
 * delCreateObjectRecord allows.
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

public class Christmas2020_01AnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[8];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public Christmas2020_01AnimPart(Context context, long duration) {
        super(context,duration);
        for(int i=0;i<paths.length;i++){
            paths[i] = "touchanim/christmas_a/"+(i+1)+".webp";
        }
        if(addCreateObjectRecord(Christmas2020_01AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(),paths[i]);
            }
        }
    }
    private void addAnimImage(float addX, float addY, long startTime){
        if(bmps==null) return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> anim=new ArrayList<Bitmap>();
        int imagePos=random.nextInt(bmps.length);
        anim.add(bmps[imagePos]);
        animImage.setImages(anim);
        //设置时间
        long startRT=startTime;
        long endRT= startRT + duration + (duration / 2);
        if(endTime < this.startTime + endRT) endTime= this.startTime + endRT;
        long progressDuration=endRT-startRT;
        animImage.setStartTime(startRT);
        animImage.setEndTime(endRT);
        //设置默认的属性
        animImage.setAlpha(255);
        float showWidth=getIValueFromRelative(100);
        int showHeight=Math.round(showWidth/animImage.getWhScale());
        animImage.setX(addX - (int) showWidth / 2);
        animImage.setY(addY - showHeight / 2);
        animImage.setShowWidth(showWidth);
        //动画
        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();
        // Eleven keyframes give ten equal steps, so alpha holds at 255 and fades to 0 only in the
        // last tenth. With a 1500 ms life this animator runs 900 ms and starts fading at 810 ms.
        // The life must be at least 600 ms, or setDuration gets a negative value and throws.
        ObjectAnimator openAnim = ObjectAnimator.ofInt(animImage,"alpha",255,255,255,255,255,255,255,255,255,255,0);
        setAnim(openAnim,progressDuration-600);
        ObjectAnimator closeAnim = ObjectAnimator.ofInt(animImage,"alpha",0,255);
        setAnim(closeAnim,600);

        // The 600 ms fade-in is passed to LinearPlayAnimator ahead of the fade-out, and the pair
        // goes into the list as a single entry.
        anims.add(new LinearPlayAnimator(closeAnim,openAnim));
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }
    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease(){
        // Recycles each bitmap that is not already recycled and clears every slot, but only when
        // delCreateObjectRecord returns true.
        if(delCreateObjectRecord(Christmas2020_01AnimPart.class)){
            for (int i = 0; i < bmps.length; i++) {
                if(bmps[i] != null && !bmps[i].isRecycled()){
                    bmps[i].recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // After the first image, another is added once more than duration/18 has passed, for
        // example over 100 ms for duration 1800.
        if(Math.abs(time - lastAddTime) > duration / 18){
            addAnimImage(x,y,time-startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return 843139654;
    }
}
