/*
 * Spawns images that drop from above the canvas, bounce to rest at the bottom, then slide
 * sideways, spin, rescale and fade, with random variation per image. The bitmaps are static and
 * shared. The constructor loads them and onRelease recycles them, each gated by the base class's
 * create/delete record. onTouch emits pairs of images at a rate set by canvas orientation, and
 * each one comes from addAnimImage appending to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWPumpkinPart extends AbsTouchAnimPart {
    private long lastAddTime;
    private static String[] paths = new String[]{
            "frame/hw_pumpkin/1.webp",
            "frame/hw_pumpkin/2.webp",
			"frame/hw_pumpkin/3.webp",
			"frame/hw_pumpkin/4.webp"};
    private static Bitmap[] bmps= new Bitmap[paths.length];
    private boolean isFirst = true;


    public HWPumpkinPart(Context context, long stime) {
        super(context, stime);
        if(addCreateObjectRecord(HWPumpkinPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

    }


    /**
     * x and y are not read; position, size, spin and direction are all randomised here.
     */
    private void addAnimImage(int x,int y,long sTime){

        if(bmps==null)
            return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> list = new ArrayList<Bitmap>();
        int in = random.nextInt(bmps.length);
        if(bmps[in]==null||bmps[in].isRecycled()){
            return;
        }
        list.add(bmps[in]);



        animImage.setImages(list);

        // The start is delayed by 0 to 999 after sTime, and the image lives for duration from
        // then.
        long rdTime = random.nextInt(1000);
        animImage.setStartTime(sTime+rdTime);

        animImage.setEndTime(sTime+rdTime+duration);
		
		

        int canvasWInt = getIValueFromRelative(1080);
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();



        // Every animator runs for the larger half of duration, e.g. 3001 gives 1501, so the motion
        // ends about halfway through the image's lifetime.
        int dur1 = (int)(duration-duration/2);

        // Width is 90 to 109 relative units, and ltx centres the image on a random column across
        // the canvas.
        float rdWidth = getIValueFromRelative(90);
        rdWidth += getIValueFromRelative(random.nextInt(20));
        animImage.setShowWidth(rdWidth);

        float ltx = random.nextInt(canvasWInt)-rdWidth/2;
        animImage.setX(ltx);

        float rotateEnd;
        if(random.nextInt(2)==0){
            rotateEnd = -random.nextInt(100);
        }else{
            rotateEnd = random.nextInt(100);
        }
        animImage.setRotate(rotateEnd);

        int dy ;
        if(random.nextInt(2)==0){
            // The sideways shift is 300 to 549 relative units with a random sign; x is animated by
            // -dy.
            dy = -getIValueFromRelative(300)-getIValueFromRelative(random.nextInt(250));
        }else{
            dy = getIValueFromRelative(300)+getIValueFromRelative(random.nextInt(250));
        }

        // With five evenly spaced keyframes, x holds for the first quarter of dur1, moves during
        // the second quarter and then holds.
        ObjectAnimator animX = ObjectAnimator.ofFloat(animImage, "x",ltx,ltx,ltx-dy*1f,ltx-dy*1f,ltx-dy*1f);

        animX.setDuration(dur1);
        anims.add(animX);

        float b = -100;
        // The image falls from y = -100 until its top sits at canvasHeight minus the shown width
        // plus 10 relative units, and BounceInterpolator gives the bounce on landing.
        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y",b,canvasHeight-rdWidth+getIValueFromRelative(10));

        animY.setDuration(dur1);
        animY.setInterpolator(new BounceInterpolator());
        anims.add(animY);


        // Alpha reaches 0 by the midpoint of dur1 (keyframes at 0, 0.25 and 0.5), so the sideways
        // slide and spin happen as the image fades.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255,200,0,0,0);
        alphaAnim.setDuration(dur1);
        anims.add(alphaAnim);
        float item;
        int k = 0;
        // The spin target is 300 to 459 either way, reached from the initial tilt rotateEnd during
        // the second quarter of dur1.
        if(random.nextInt(2)==0){
            k = (int) (300+(random.nextInt(160)));
        }else{
            k = (int) (-300-(random.nextInt(160)));
        }
        item = k;
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", rotateEnd,rotateEnd,item,item,item);
        rotateAnim.setDuration(dur1);
        anims.add(rotateAnim);

        float scaleTarget;
        if(random.nextInt(2)==0){
            scaleTarget = 0.8f;
        }else{
            scaleTarget = 1.2f;
        }

        // Scale moves from 1 to either 0.8 or 1.2 over the first half of dur1 and then holds.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1, scaleTarget,scaleTarget);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1, scaleTarget,scaleTarget);
        scaleXAnim.setDuration(dur1);
        scaleYAnim.setDuration(dur1);
        anims.add(scaleXAnim);
        anims.add(scaleYAnim);

        animImage.setAlpha(255);

        animImage.setAnimators(anims);
        animImages.add(animImage);



    }
    
    
    

    private void setAnim(ObjectAnimator anim,long dur){
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(HWPumpkinPart.class)) {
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
    protected void onTouch(float x, float y, long curPos) {
        // The first touch adds two images. Afterwards, two more are added whenever curPos is more
        // than duration/n from the last batch, with n 24 when landscape and 40 otherwise; duration
        // 4000 in portrait needs a gap over 100.
        if(isFirst){
            for(int j = 0;j<2;j++){
                addAnimImage(0,0,curPos-startTime);
            }

            isFirst = false;
            lastAddTime = curPos;
        }
        int n = 40;
        if(canvasWidth>canvasHeight){
            n = 24;
        }else{
            n = 40;
        }
        if(Math.abs(curPos-lastAddTime)>duration/n){
            for(int i = 0;i<2;i++) {
                addAnimImage(0, 0, curPos-startTime);
            }
            lastAddTime = curPos;
        }
    }

    /**
     * A fixed value, so every instance hashes alike.
     */
    @Override
    public int hashCode() {
        return 1216613100;
    }
}
