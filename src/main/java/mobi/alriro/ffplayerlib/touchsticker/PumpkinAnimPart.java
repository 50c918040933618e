/*
 * Drops a wobbling, animated pumpkin sprite near the touch point. The static initializer builds
 * four asset paths, and the constructor loads those frames into a static array shared by all
 * instances; the loading is gated by addCreateObjectRecord, and the bitmaps are freed in
 * onRelease. Each spawned AnimImage gets all four frames plus keyframed animators that step
 * through the frames and jiggle its scale and rotation while it fades. onTouch adds at most one
 * pumpkin per duration/18 interval.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class PumpkinAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[4];
    static {
        // Builds the names 01.png through 04.png; the single-digit prefix works only while there
        // are fewer than ten frames.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/pumpkin/0"+(i+1)+".png";
        }
    }

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public PumpkinAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(!addCreateObjectRecord(PumpkinAnimPart.class)){
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
        }
    }

    private void addAnimImage(float x, float y, long curTm) {
        if(bmps == null){
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmplist = new ArrayList<>();
        // All four frames are handed over, and the bmpIndex animator below chooses which one is
        // shown.
        for (int i = 0; i < bmps.length; i++) {
            bmplist.add(bmps[i]);
        }
        animImage.setImages(bmplist);

        // A start delay in [0, duration/30); duration must be at least 30 ms.
        long atime = curTm + random.nextInt((int) (duration/30));
        // The life is duration plus 101 to 200 ms.
        long etime = atime + duration - (random.nextInt(100) - 200);

        if(endTime < startTime + etime) endTime = startTime + etime;

        long dura = etime - atime;

        animImage.setStartTime(atime);
        animImage.setEndTime(etime);

        // Set to 225 so it matches the first alpha keyframe before the animators begin.
        animImage.setAlpha(225);

        int showWidth = getIValueFromRelative(150);

        float showHeight = Math.round(showWidth / animImage.getWhScale());

        // Both x and y are shifted by half the width, then moved by a random amount: x by up to a
        // relative 85 either way, y by up to 85 upward or up to 70 downward.
        float moveF = showWidth/2;
        x = x - moveF + (random.nextInt(2)==0?-random.nextInt(getIValueFromRelative(85)):random.nextInt(getIValueFromRelative(85)));
        animImage.setX(x);
        y = y - moveF + (random.nextInt(2)==0?-random.nextInt(getIValueFromRelative(85)):random.nextInt(getIValueFromRelative(70)));
        animImage.setY(y);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // The nine frame-index keyframes are spread evenly over the life, so the pumpkin flips
        // through its frames in a fixed, non-sequential order.
        ObjectAnimator presetTrans = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 3, 1, 2, 3, 2, 1, 0, 2);
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // The target width is the base width plus or minus up to a relative 50.
        showWidth += (random.nextInt(2)==0?-random.nextInt(getIValueFromRelative(50)):random.nextInt(getIValueFromRelative(50)));
        // With only one value given, the animator reads the start from the current showWidth when
        // it begins.
        presetTrans = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth);
        presetTrans.setInterpolator(new DecelerateInterpolator());
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // Holds 225 for about the first quarter of the life and then steps down to 0; the
        // keyframes are evenly spaced.
        presetTrans = ObjectAnimator.ofInt(animImage, "alpha", 225, 225, 225, 225, 225, 200, 150, 150, 150, 120, 120, 100, 100, 100, 50, 0);
        setAnim(presetTrans, dura);
        // Set after setAnim so that it replaces the linear interpolator setAnim installs.
        presetTrans.setInterpolator(new DecelerateInterpolator());
        animators.add(presetTrans);

        // Uneven yScale and xScale keyframes make the pumpkin squash and stretch irregularly.
        presetTrans = ObjectAnimator.ofFloat(animImage, "yScale", 1,0.85f, 1,0.85f,1.1f,0.95f,1.0f,0.75f,0.8f,0.9f,1);
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        presetTrans = ObjectAnimator.ofFloat(animImage, "xScale", 1,1.15f,1.05f,1.07f,1.17f,1.05f,1.0f,1.2f);
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // The swing amplitude is a random [0, relative 20) degrees, used both ways in the rocking
        // keyframes that follow.
        int imgRotate = random.nextInt(getIValueFromRelative(20));
        presetTrans = ObjectAnimator.ofFloat(animImage, "rotate", 0,imgRotate,0,-imgRotate,5,imgRotate, 0, -imgRotate, 3, imgRotate,-5,-imgRotate,-3,imgRotate, 0, -imgRotate,0,imgRotate,0,-imgRotate,0,imgRotate,0,-imgRotate,0,imgRotate,0,-imgRotate,0,imgRotate,0,-imgRotate);
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator presetTrans, long duration) {
        presetTrans.setDuration(duration);
        presetTrans.setInterpolator(new LinearInterpolator());
        presetTrans.setRepeatCount(0);
    }

    public void onRelease() {
        if(!delCreateObjectRecord(PumpkinAnimPart.class)){
            return;
        }
        for (Bitmap bmp : bmps){
            if(bmp!=null && !bmp.isRecycled()){
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    protected void onTouch(float x, float y, long curTm) {
        // The first touch spawns one pumpkin and sets lastAddTime, so the throttle check does not
        // add a second in the same call.
        if(isFirst){
            addAnimImage(x, y, curTm-this.startTime);
            isFirst = false;
            lastAddTime = curTm;
        }
        // Later pumpkins are added only once more than duration/18 has passed since the previous
        // one.
        if(Math.abs(curTm - lastAddTime)> duration/18){
            addAnimImage(x, y, curTm-this.startTime);
            lastAddTime = curTm;
        }
    }

    /**
     * Every instance returns the same constant hash.
     */
    public int hashCode() {
        return 838522124;
    }
}
