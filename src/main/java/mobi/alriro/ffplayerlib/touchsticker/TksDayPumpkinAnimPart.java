/*
 * Shows a still pumpkin image, centred on the touch point, for each qualifying touch, picking one
 * of three shared bitmaps. Each sprite fades in, stays fully opaque, then fades out quickly at the
 * end; its two alpha stages are wrapped together in a LinearPlayAnimator. Bitmaps are loaded
 * through AssetBitmapLoader in the constructor and recycled in onRelease, each only when the
 * record call returns true, and each sprite can push the part's endTime later.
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

public class TksDayPumpkinAnimPart extends AbsTouchAnimPart {
    /**
     * Every constructor call rebuilds this static array with touchanim/tks_day_pumpkin/01.png to
     * 03.png.
     */
    private static String[] paths = new String[3];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    @Override
    public int hashCode() {
        return -311888948;
    }

    public TksDayPumpkinAnimPart(Context context, long duration){
        super(context,duration);

        for(int i = 0 ; i < paths.length ; i ++){
            paths[i] = "touchanim/tks_day_pumpkin/0" +(i+1)+".png";
        }

        if(addCreateObjectRecord(TksDayPumpkinAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(),paths[i]);
            }
        }
    }

    private void addAnimImage(float x , float y , long startTime){
        if(bmps == null){
            return;
        }
        //创建一个AnimImage
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);

        animImage.setImages(images);

        //设置这个动画组件的开始、结束时间
        long s = startTime;
        // A sprite lasts one and a half durations relative to the part's start; for duration 1000,
        // animDuration is 1500.
        long e = startTime + duration + duration/2;
        if(endTime < this.startTime + e) {
            this.endTime = this.startTime + e;
        }


        long animDuration = e - s;

        animImage.setStartTime(s);
        animImage.setEndTime(e);

        animImage.setAlpha(255);

        // The width is 120 relative units. No motion animator is added, so the sprite stays
        // centred on the touch.
        int w = getIValueFromRelative(120);
        int h = (int) Math.round(w / animImage.getWhScale());

        animImage.setX(x - w/2);
        animImage.setY(y - h/2);

        animImage.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();

        // Eleven keyframes make ten linear intervals: alpha holds 255 for the first nine and drops
        // to 0 only in the last one. Over 900 ms that is 810 ms opaque and a 90 ms fade.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",
                0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,0);
        // This stage and the 600 ms fade-in add up to animDuration. animDuration must therefore be
        // at least 600, meaning duration at least 400, or setDuration throws on the negative
        // value.
        setAnim(objectAnimator,animDuration-600);


        ObjectAnimator objectAnimatori = ObjectAnimator.ofInt(animImage,"alpha",
                0, 0xFF);
        setAnim(objectAnimatori,600);

        // The fade-in is passed first, ahead of the hold-and-fade-out animator.
        LinearPlayAnimator animator = new LinearPlayAnimator(objectAnimatori, objectAnimator);
        animators.add(animator);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator va ,long duration){
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        // Recycling acts on the static array shared by every instance, and only when
        // delCreateObjectRecord returns true.
        if(delCreateObjectRecord(TksDayPumpkinAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long startTime) {
        if(isFirst){
            addAnimImage(x,y,startTime - this.startTime);
            isFirst = false;
            lastAddTime = startTime;
        }

        // The first touch adds one sprite, since the gap is then zero. Later ones need more than
        // duration/18 ms since the last spawn, for example 100 ms when duration is 1800.
        if(Math.abs(startTime - lastAddTime) > duration / 18) {
            addAnimImage(x,y,startTime - this.startTime);
            lastAddTime = startTime;
        }
    }
}
