/*
 * Emits a small burst of glowing pink stars at the touch point. One star bitmap is loaded into a
 * static array shared by all instances; the loading is gated by addCreateObjectRecord, and
 * onRelease frees the bitmap under delCreateObjectRecord. Each onTouch call adds five AnimImages
 * to the inherited animImages list and extends endTime to cover them. Each star starts near the
 * finger, grows, wanders up to a relative 100 in each axis, brightens and fades out.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class PinkStarAnimPart extends AbsTouchAnimPart {
    private static String[]  paths={"touchanim/pinkstar/01.webp"};

    private static Bitmap[] bmps=new Bitmap[paths.length];

    public PinkStarAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(!addCreateObjectRecord(PinkStarAnimPart.class)){
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            // The array is locked while a slot is written.
            synchronized (bmps) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }

        if(paths.length > 2 && bmps[paths.length-1] != null){
            for (int i = 0; i < paths.length - 1; i++) {
                // 模糊效果
                Bitmap bitmap = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                if(bitmap == null) continue;
                Canvas canvas = new Canvas(bitmap);
                Paint blurPaint = new Paint();
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL);
                blurPaint.setMaskFilter(blurMaskFilter);

                int l = (canvas.getWidth() - canvas.getWidth()/2)/2;
                int t = (canvas.getHeight() - canvas.getHeight()/2)/2;
                Rect sRect = new Rect(0, 0, bmps[0].getWidth(), bmps[2].getHeight());
                RectF dRect = new RectF(l, t, l + canvas.getWidth()/2, t + canvas.getHeight()/2);
                canvas.drawBitmap(bmps[0], sRect, dRect, blurPaint);
                bmps[i] = bitmap;
            }
        }
    }

    private void addAnimImage(float x, float y, long curTm) {
        if(bmps == null){
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmplist = new ArrayList<>();
        // nextInt(1) always returns 0, so the single loaded star bitmap is the one used.
        int index = random.nextInt(1);
        bmplist.add(bmps[index]);
        animImage.setImages(bmplist);

        // The start is delayed by a random [0, duration/30), which keeps a burst tight; duration
        // must be at least 30 ms for a positive nextInt bound.
        long atime = curTm + random.nextInt((int) duration/30);
        // Subtracting (nextInt(100) - 200) adds 101 to 200 ms, for example a random 20 gives +180,
        // so every star outlives duration.
        long etime = atime + duration - (random.nextInt(100) - 200);

        // etime is relative to startTime, so it is made absolute before being compared with
        // endTime.
        if(endTime < startTime + etime) endTime = startTime + etime;

        long dura = etime - atime;

        animImage.setStartTime(atime);
        animImage.setEndTime(etime);

        int showWidth;
        if(index==0){
            // Width is a relative 10 plus up to a relative 10 more.
            showWidth = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(10));
        }else{
            showWidth = getIValueFromRelative(43) + random.nextInt(getIValueFromRelative(10));
        }

        int showHeight = Math.round(showWidth / animImage.getWhScale());

        // The star is centred on the touch and then nudged right and down by up to a relative 10
        // each.
        animImage.setX(x - showWidth / 2 + random.nextInt(getIValueFromRelative(10)));
        animImage.setY(y - showHeight/2 + random.nextInt(getIValueFromRelative(10)));
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // Grows by a relative 40 in width over its whole life.
        ObjectAnimator presetTrans = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth + getIValueFromRelative(40));
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // The vertical end point lies anywhere in [-relative 100, +relative 100) from the start,
        // and x below does the same independently, so the stars spread in every direction.
        presetTrans = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        presetTrans = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() - getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // The keyframes are spread evenly over dura, so the star stays almost opaque for two
        // thirds of its life and then fades to 0 in the last third.
        presetTrans = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        setAnim(presetTrans, dura);
        animators.add(presetTrans);

        // Brightness rises from 60 to either 80 or 100, fast at first and then easing off.
        presetTrans = ObjectAnimator.ofInt(animImage, "brightness", 60, random.nextInt(2)==0?80:100);
        presetTrans.setDuration(dura);
        presetTrans.setInterpolator(new DecelerateInterpolator());
        presetTrans.setRepeatCount(0);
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
        if(!delCreateObjectRecord(PinkStarAnimPart.class)){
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

    /**
     * Each call spawns five stars with no time throttle, so continuous touch events produce a
     * steady stream of them.
     */
    public void onTouch(float x, float y, long curTm) {
        for (int i = 0; i < 5; i++) {
            addAnimImage(x, y, curTm-this.startTime);
        }
        lastAddTime = curTm;
    }

    /**
     * Every instance returns the same constant hash.
     */
    public int hashCode() {
        return 2006432460;
    }
}
