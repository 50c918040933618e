/*
 * Emits coloured particles that fly away from the touch point while they shrink and fade. onTouch
 * spawns a particle on the first event, and after that whenever more than duration/18 ms have
 * passed since the last one. Each particle gets a random tint from a colour table, a slightly
 * random start and lifetime, and a random direction and distance. The single asset bitmap is
 * static and shared. It is loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true.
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

public class TksDayGranuleAnimPart extends AbsTouchAnimPart {
    public TksDayGranuleAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            // The "0" prefix gives names such as "01". It holds only while there are fewer than
            // ten paths.
            String p = "0" + (i + 1);
            paths[i] = "touchanim/tks_day_granule/"+p+".png";
        }
        if(addCreateObjectRecord(TksDayGranuleAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    protected void onTouch(float x, float y, long curTime) {
        if (isFirst) {
            addAnimImage(x, y, curTime - startTime);
            isFirst = false;
            lastAddTime = curTime;
        }

        // This throttles spawning. For example, with a duration of 1800 a particle is added at
        // most once per 100 ms of touch movement.
        if (Math.abs(curTime - lastAddTime) > duration/18) {
            addAnimImage(x, y, curTime - startTime);
            lastAddTime = curTime;
        }
    }

    private static Bitmap[] bmps = new Bitmap[1];

    private static String[] paths = new String[1];

    /**
     * Each entry is six hex digits, two per red, green and blue channel.
     */
    private String[] colors = new String[]{"FEE253","4ef9d8","4ef990","aaf94e","eaf94e","9c84ee",
            "f9884e","f94e65","f94ea1","f94eef","b94ef9","644ef9",
            "4e9cf9","4ed8f9"};

    private void addAnimImage(float cx, float cy, long lastTime) {
        if (bmps == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bmps1 = new ArrayList<>();

        for (int i = 0; i < bmps.length; i++) {
            bmps1.add(bmps[i]);
        }
        image.setImages(bmps1);

        int c = random.nextInt(colors.length);
        // Each channel pair is parsed as base 16 and scaled to 0–1. For example, "FEE253" gives
        // 254/255, 226/255 and 83/255.
        image.setRGB(Integer.valueOf(colors[c].substring(0,2),16)/255f
                ,Integer.valueOf(colors[c].substring(2,4),16)/255f
                ,Integer.valueOf(colors[c].substring(4,6),16)/255f);

        int h = 30;

        // The start is delayed by 0 to duration/30 − 1 ms, which spreads the particles out.
        // duration must be at least 30, or nextInt receives zero.
        long animStartTime = lastTime+random.nextInt((int)(duration/h));
        // Because 200 − r for r in 0..99 is 101..200, the lifetime is duration plus 101 to 200 ms.
        long animEndTime = animStartTime + duration-(random.nextInt(100)-200);
        if (endTime < startTime + animEndTime) {
            endTime = startTime + animEndTime;
        }

        long d = animEndTime - animStartTime;
        image.setStartTime(animStartTime);
        image.setEndTime(animEndTime);
        image.setAlpha(225);

        int w = getIValueFromRelative(150);
        int h2 = Math.round(w / image.getWhScale());
        // The particle's top-left corner starts at the touch point itself, with no centring
        // offset.
        image.setX(cx);
        image.setY(cy);
        image.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();
        // Over the whole lifetime the width shrinks from 150 to 10 relative units.
        ObjectAnimator  objectAnimatorSize = ObjectAnimator.ofFloat(image,"showWidth",new float[]{w,getIValueFromRelative(10)});
        setAnim(objectAnimatorSize,d);
        animators.add(objectAnimatorSize);

        // random direction and distance for the particle to fly off
        int aa = random.nextInt(getIValueFromRelative(90));
        // The travel distance is 120 relative units plus a random amount below
        // getIValueFromRelative(100). The independent sign flips on x and y place the angle in any
        // quadrant.
        int l = getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
        double xx = l*Math.cos(Math.toRadians(aa))*(random.nextInt(2)==0?-1:1);
        double yy = l*Math.sin(Math.toRadians(aa))*(random.nextInt(2)==0?-1:1);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(image,"x",new float[]{image.getX(),image.getX()+Math.round(xx)});
        setAnim(objectAnimatorX,d);
        animators.add(objectAnimatorX);

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(image,"y",new float[]{image.getY(),image.getY()+Math.round(yy)});
        setAnim(objectAnimatorY,d);
        animators.add(objectAnimatorY);

        // This fade starts at 220, not at the 225 set above, and ends fully transparent.
        ObjectAnimator objectAnimatorOpen = ObjectAnimator.ofInt(image,"alpha",new int[]{220,0});
        setAnim(objectAnimatorOpen,d);
        animators.add(objectAnimatorOpen);

        image.setAnimators(animators);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator animator,long duration){
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The bitmap is freed only when the record says no instance still needs it.
        if(delCreateObjectRecord(TksDayGranuleAnimPart.class)){
            for (Bitmap bmp : bmps) {
                if(bmp!=null&&!bmp.isRecycled()) bmp.recycle();
            }
            for(int i=0;i<bmps.length;i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return 1492429242;
    }
}
