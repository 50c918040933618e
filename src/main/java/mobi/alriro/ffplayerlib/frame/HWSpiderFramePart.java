/*
 * Drops spiders straight down from just above the top edge, each cycling its frames while it falls
 * and fading in and out. The bitmaps are static and shared. The constructor loads them and
 * onRelease recycles them, each gated by the base class's create/delete record. onTouch emits
 * batches of eight through addAnimImage, which appends each new AnimImage to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWSpiderFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private static String[] paths = new String[]{
            "frame/wh_spider/spider01.webp",
            "frame/wh_spider/spider02.webp"};
    private static Bitmap[] bmps= new Bitmap[paths.length];
    private boolean isFirst = true;
    private Paint paint;

    public HWSpiderFramePart(Context context, long stime) {
        super(context, stime);
        if(addCreateObjectRecord(HWSpiderFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
        paint = new Paint();
    }


    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long sTime){

        if(bmps==null)
            return;
        AnimImage animImage = new AnimImage(context);

        // Every loaded bitmap goes into the image's frame list; if any slot is null or recycled,
        // no image is added at all.
        List<Bitmap> list = new ArrayList<Bitmap>();
        for(int i =0;i<bmps.length;i++) {
            if(bmps[i]==null||bmps[i].isRecycled()){
                return;
            }
            list.add(bmps[i]);
        }

		
		

        animImage.setImages(list);

        // The random start delay of 0 to duration/2-1 needs a duration of at least 2, and the
        // lifetime is duration after the delay.
        long rdTime = random.nextInt((int)duration/2);
        animImage.setStartTime(sTime+rdTime);

        animImage.setEndTime(sTime+rdTime+duration);

        int dur = (int) (duration);


        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        // Width is 0.8 times the first bitmap's width, rounded, plus up to 59 relative units.
        float w = Math.round(list.get(0).getWidth()*0.8f);
        int rdWidth =(int)(w+ getFWidthFromRelative(random.nextInt(60)));



        // b spans -50 to 1079 relative units, so spiders can start partly off the left edge. c
        // puts the start 100 to 149 units above the top, and f sets the end 900 to 1199 units
        // down. h equals b, so x never changes and the path is vertical.
        float b = random.nextInt(1130)-50;
        float c = -100-random.nextInt(50);

        float f = random.nextInt(300)+900;
        float h = b;

        float ltx = getFWidthFromRelative(b);
        float lty =  getFHeightFromRelative(c);
        float rbx =  getFWidthFromRelative(h);
        float rby = getFHeightFromRelative(f);

        // Both translations run once, linearly, over the full lifetime.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(animImage, "x", ltx,rbx);
        setAnim(translationXAnim,dur);
        anims.add(translationXAnim);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(animImage, "y", lty,rby);
        setAnim(translationYAnim,dur);
        anims.add(translationYAnim);

        // Loops every 180 so the shown frame keeps cycling for the whole fall.
        ObjectAnimator anim = ObjectAnimator.ofInt(animImage,"bmpIndex",0,2);
        anim.setDuration(180);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anims.add(anim);


        animImage.setShowWidth(rdWidth);
        animImage.setX(ltx);
        animImage.setY(lty);

        // Seven keyframes fade the spider in over the first sixth, keep it at full until four
        // sixths, drop to 155 at five sixths and reach 0 at the end.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0,255,255,255,255,155,0);
        setAnim(alphaAnim,dur);
        anims.add(alphaAnim);

        animImage.setAlpha(255);


        animImage.setAnimators(anims);
        animImages.add(animImage);
    }
    
    
    

    private void setAnim(ValueAnimator anim,long dur){
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 1065602188;
    }
    /**
     * 1080 relative units equal the full canvas width or height, e.g. 60 on a 720-wide canvas is
     * 40.
     */
    public float getFWidthFromRelative(float value) {
        return canvasWidth*(value/1080);
    }
    public int getIWidthFromRelative(float value) {
        return Math.round(canvasWidth*(value/1080));
    }

    public float getFHeightFromRelative(float value) {
        return canvasHeight*(value/1080);
    }
    public float getIHeightFromRelative(float value) {
        return canvasHeight*(value/1080);
    }



    @Override
    public void onRelease() {
        if(delCreateObjectRecord(HWSpiderFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long curPos) {
        // Eight images are added on the first touch, then eight more whenever curPos is more than
        // half a duration from the last batch in either direction. The touch coordinates are not
        // used.
        if(isFirst){
            for(int j =0;j<8;j++) {
                addAnimImage(curPos - startTime);
            }
            isFirst = false;
            lastAddTime = curPos;
        }
        if(Math.abs(curPos-lastAddTime)>duration/2){
            for(int i =0;i<8;i++){
                addAnimImage(curPos - startTime);

            }
            lastAddTime = curPos;
        }
    }
}
