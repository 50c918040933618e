/*
 * Spawns falling egg and small gold-heart sprites when the overlay is touched: the constructor
 * loads nine shared images, onTouch adds batches of six eggs and twelve hearts, and addAnimImage
 * builds each sprite as an AnimImage with its own start time, x slot, size and animators, then
 * appends it to the inherited animImages list. The bitmaps are static, so every instance draws
 * from one array, and only the record calls decide when it is filled or recycled. Within an
 * instance the first touch always spawns a batch. Later touches spawn one only once more than half
 * the inherited duration has passed since the last batch.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class EggFramePart extends AbsTouchAnimPart {
    /**
     * Indices 0 to 5 are the egg images and 6 to 8 the gold hearts; addAnimImage relies on that
     * split when it picks an image by which.
     */
    private static String[] paths = {
            "frame/egg/01.webp",
            "frame/egg/02.webp",
            "frame/egg/03.webp",
            "frame/egg/04.webp",
            "frame/egg/05.webp",
            "frame/egg/06.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp",
    };
    private boolean isFirst=true;
    private long lastAddTime;
    private int flag;
    /**
     * Shared by all instances; slots stay null until a constructor's addCreateObjectRecord call
     * returns true, and onRelease sets them back to null.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public EggFramePart(Context context, long baseTime) {
        super(context, baseTime);

        if(addCreateObjectRecord(EggFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }


    @Override
    public void onTouch(float x, float y, long timeNow) {
        if(isFirst){
            for (int i = 0; i < 6; i++) {
                addAnimImage(timeNow-startTime,0);
            }
            for (int i = 0; i < 12; i++) {
                addAnimImage(timeNow-startTime,1);
            }

            isFirst=false;
            lastAddTime=timeNow;
        }
        // On the first touch lastAddTime was just set to timeNow, so the difference is 0 and this
        // second batch is skipped; a new batch needs a gap of more than duration/2, in either
        // direction because of abs.
        if(Math.abs(timeNow-lastAddTime)>duration/2){
            for (int i = 0; i < 6; i++) {
                addAnimImage(timeNow-startTime,0);
            }
            for (int i = 0; i < 12; i++) {
                addAnimImage(timeNow-startTime,1);
            }
            lastAddTime=timeNow;
        }
    }

    /**
     * timeNow here is already relative to the part's startTime. The local startTime below shadows
     * the field and adds a random delay in [0, duration/2), so one batch spreads its sprites over
     * half a cycle.
     */
    private void addAnimImage(long timeNow,int which) {
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> imgs = new ArrayList<>();
        int i;
        if(which==0){
            i=random.nextInt(6);
        }else {
            i=random.nextInt(3)+6;
        }
        imgs.add(bmps[i]);

        animImage.setImages(imgs);
        long startTime=timeNow+random.nextInt((int) duration/2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+duration);
        int width = getIValueFromRelative(1080);
        int showWidth;

        // Eggs get a width of 100 relative units plus up to 19 more, hearts 10 plus up to 9 more,
        // as random.nextInt excludes its bound.
        if(which==0){
            showWidth=getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(20));
        }else {
            showWidth=getIValueFromRelative(10)+random.nextInt(getIValueFromRelative(10));
        }

        // flag steps 0, 1, 2, 3 through the first, third, second and fourth quarter of the width,
        // centring the sprite on a random point in that quarter. A batch makes 18 calls, which is
        // 2 mod 4, so consecutive batches start on different quarters. For width W, flag 1 gives x
        // from W/2 - showWidth/2 up to just under 3W/4 - showWidth/2.
        if(flag==0){
            animImage.setX(random.nextInt(width/4)-showWidth/2);
            flag=1;
        }else  if(flag==1){
            animImage.setX(width/2+random.nextInt(width/4)-showWidth/2);
            flag=2;
        }else  if(flag==2){
            animImage.setX(width/4+random.nextInt(width/4)-showWidth/2);
            flag=3;
        }else  if(flag==3){
            animImage.setX(width*3/4+random.nextInt(width/4)-showWidth/2);
            flag=0;
        }
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();
            // The "y" and "alpha" property names resolve to AnimImage setters by reflection, so
            // renaming those setters breaks the motion. y moves linearly from -300 to 600 relative
            // units over the whole duration.
            ObjectAnimator oaY = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(300), getIValueFromRelative(600));
            setAnim(oaY, duration);
            animators.add(oaY);

            // Six keyframes are spaced at fractions 0, 0.2 and so on up to 1, so alpha holds at
            // 255 until the interpolated fraction passes 0.8 and then fades to 0; with
            // DecelerateInterpolator, 1-(1-t)^2, that happens at about 55% of the duration.
            ObjectAnimator valueAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255, 0);
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setRepeatCount(0);
            animators .add(valueAnimator);


        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
    @Override
    public void onRelease() {

        // Recycling is tied to delCreateObjectRecord returning true, since other instances may
        // still draw from the same static array.
        if(delCreateObjectRecord(EggFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    @Override
    public int hashCode() {
        return -597678949;
    }
}
