/*
 * Spawns falling image sprites and small tinted dots in response to touches. The constructor draws
 * a white dot into the static bmp on every call, and loads the shared static image array only when
 * addCreateObjectRecord returns true. Each onTouch call may queue image sprites through
 * addAnimImage and one dot through addAnimImage1. Each sprite is an AnimImage with its own start
 * time, end time and ObjectAnimators, appended to the inherited animImages list. lastAddTime
 * limits how often a continued touch adds more sprites, and onRelease recycles the shared bitmaps
 * when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksLeavesFramePart extends AbsTouchAnimPart {
    private static String paths[] = new String[] {
            "frame/tks_leaves/01.webp",
            "frame/tks_leaves/02.webp",
            "frame/tks_leaves/03.webp",
            "frame/tks_leaves/04.webp",
            "frame/tks_leaves/05.webp"
    };

    private static Bitmap bmp;
    /**
     * Filled in paths order by the constructor, so an index drawn in addAnimImage selects the
     * image at the same position in paths; onRelease sets the entries back to null.
     */
    private static Bitmap bmps[] = new Bitmap[paths.length];

    public TksLeavesFramePart(Context context, long duration) {
        super(context, duration);
        // Runs before the record check, so every new instance redraws the dot and replaces the
        // static bmp.
        drawCircle();
        // Asset images are decoded only when this returns true; otherwise the instance draws from
        // whatever the static array already holds.
        if(addCreateObjectRecord(TksLeavesFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(int touchX, int touchY, long delay) {
        if(bmps == null) return;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();
        // A random slot that is null or recycled, as after onRelease, makes this call add nothing.
        int dex = random.nextInt(bmps.length);
        if(bmps[dex] == null || bmps[dex].isRecycled()) return;

        bitmaps.add(bmps[dex]);
        animImage.setImages(bitmaps);
        // Adds 0 to 299 to the start so sprites queued by one touch do not begin together; the end
        // is start plus duration, the length every animator here uses.
        delay += random.nextInt(300);
        animImage.setStartTime(delay);
        animImage.setEndTime(delay + duration);

        int rScreenW = getIValueFromRelative(1080);

        // Width is 55 plus 0 to 9 relative units; x is a random point across the relative 1080
        // span minus half the width, so the sprite is centred on that point and may overhang
        // either edge.
        float w = getIValueFromRelative(55) + getIValueFromRelative(random.nextInt(10));
        animImage.setShowWidth(w);
        float x = random.nextInt(rScreenW) - (w / 2f);
        animImage.setX(x);

        // y runs from -100, above the top, to canvasHeight over the whole lifespan with default
        // timing.
        List<ValueAnimator> animators = new ArrayList<>();
        //y
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage,"y",
                new float[]{-100, canvasHeight});
        long dur = duration;
        anim.setDuration(dur);
        animators.add(anim);

        //透明度
        anim = ObjectAnimator.ofInt(animImage,"alpha",
                new int[]{255,255,255,255,255,0});
        anim.setDuration(duration);
        // Six keyframes hold full opacity for four fifths of the animated fraction, then fade to
        // 0. DecelerateInterpolator maps time t to 1-(1-t)^2, which reaches 0.8 at about t = 0.55,
        // so the fade starts a little past half the duration.
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        animators.add(anim);

        //旋转
        anim = ObjectAnimator.ofFloat(animImage,"rotate", new float[]{
                (random.nextInt(2) == 0 ? (-getIValueFromRelative(50) - (getIValueFromRelative(random.nextInt(300)))) : (getIValueFromRelative(50) + (getIValueFromRelative(random.nextInt(300)))) )});
        // With only a target given, ObjectAnimator starts from the current rotate value; the
        // target is 50 plus 0 to 299, each passed through getIValueFromRelative, with a random
        // sign.
        anim.setDuration(duration);
        animators.add(anim);

        switch (dex){
            case 2:
            case 3:
                //缩放
                anim = ObjectAnimator.ofFloat(animImage,"xScale", new float[]{1,1.1f,1,1.1f,1,1.1f,1});
                // Keyframes 1, 1.1, 1 and so on give three 10% pulses evenly spaced under linear
                // timing; yScale repeats them so the aspect ratio holds.
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                animators.add(anim);

                //缩放
                anim = ObjectAnimator.ofFloat(animImage,"yScale", new float[]{1,1.1f,1,1.1f,1,1.1f,1});
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                animators.add(anim);
                break;
            default:
                //x
                anim = ObjectAnimator.ofFloat(animImage,"x",
                        new float[]{
                                x + (random.nextInt(2) == 0 ? (-getIValueFromRelative(random.nextInt(80))) : (getIValueFromRelative(random.nextInt(80)))) });
                anim.setDuration(dur);
                // The single target is x plus a signed offset d of up to 79 relative units;
                // CycleInterpolator(2) turns the fraction into sin(4πt), so x swings to x+d and
                // x-d twice and ends back at x.
                anim.setInterpolator(new CycleInterpolator(2));
                animators.add(anim);
                break;
        }

        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Queues one dot from the shared bmp with the same fall, fade and spin as addAnimImage, always
     * pulsing, and with a width of 35 to 44 relative units.
     */
    private void addAnimImage1(int touchX, int touchY, long delay) {
        if(bmp == null) return;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        delay += random.nextInt(300);
        animImage.setStartTime(delay);
        animImage.setEndTime(delay + duration);

        //颜色
        int dex = random.nextInt(colors.length);
        // Each colors entry is read as three hex byte pairs scaled to 0–1; F2BE00 gives 242/255 ≈
        // 0.95, 190/255 ≈ 0.75 and 0.
        animImage.setRGB(
                (float)Integer.valueOf(colors[dex].substring(0,2),16) / 255f,
                (float)Integer.valueOf(colors[dex].substring(2,4),16) / 255f,
                (float)Integer.valueOf(colors[dex].substring(4,6),16) / 255f);

        int rScreenW = getIValueFromRelative(1080);
        float w = getIValueFromRelative(35) + getIValueFromRelative(random.nextInt(10));
        animImage.setShowWidth(w);
        float x = random.nextInt(rScreenW) - (w / 2f);
        animImage.setX(x);

        List<ValueAnimator> animators = new ArrayList<>();
        //y
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage,"y",
                new float[]{-100, canvasHeight});
        long dur = duration;
        anim.setDuration(dur);
        animators.add(anim);

        //透明度
        anim = ObjectAnimator.ofInt(animImage,"alpha",
                new int[]{255,255,255,255,255,0});
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        animators.add(anim);

        //旋转
        anim = ObjectAnimator.ofFloat(animImage,"rotate", new float[]{
                (random.nextInt(2) == 0 ? (-getIValueFromRelative(50) - (getIValueFromRelative(random.nextInt(300)))) : (getIValueFromRelative(50) + (getIValueFromRelative(random.nextInt(300)))) )});
        anim.setDuration(duration);
        animators.add(anim);

        //缩放
        anim = ObjectAnimator.ofFloat(animImage,"xScale", new float[]{1,1.1f,1,1.1f,1,1.1f,1});
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);

        //缩放
        anim = ObjectAnimator.ofFloat(animImage,"yScale", new float[]{1,1.1f,1,1.1f,1,1.1f,1});
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator ham, long durationTime) {
        ham.setDuration(durationTime);
        ham.setInterpolator(new LinearInterpolator());
        ham.setRepeatCount(0);
    }


    /**
     * Draws a white anti-aliased circle of radius 15 at (40, 40) into a new 70 by 70 bitmap,
     * covering 25 to 55 on each axis.
     */
    public void drawCircle(){
        int size = 70;
        bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(40f, 40f, 15f, paint);
    }

    @Override
    public void onRelease() {
        // After recycling, the slots and the dot are set to null, so later addAnimImage and
        // addAnimImage1 calls return early.
        if(delCreateObjectRecord(TksLeavesFramePart.class)) {
            for (Bitmap bmp: bmps){
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            if(bmp != null && !bmp.isRecycled()){
                bmp.recycle();
                bmp = null;
            }

        }
    }

    private long lastAddTime;
    private boolean isFirst = true;
    private String colors[] = new String[] {
            "F2BE00",
            "BA9843"

    };

    @Override
    protected void onTouch(float x, float y, long currPosition) {
        int r;
        long delayT;
        // The first touch queues six images and one dot, all timed relative to startTime, and
        // starts the throttle clock.
        if (isFirst) {
            r = 6;

            for (int i = 0; i < r; i++) {
                delayT = (long) 0;
                addAnimImage((int) x, (int) y, (currPosition - startTime) + delayT);

            }
            addAnimImage1((int) x, (int) y, (currPosition - startTime));

            isFirst = false;
            lastAddTime = currPosition;
        }

        // Later calls add two images and a dot only when more than a twentieth of duration has
        // passed; a duration of 4000 needs a gap over 200. Right after the first burst the gap is
        // 0, which fails this check for a non-negative duration.
        if (Math.abs(currPosition - lastAddTime) > duration / (20)) {
            r = 2;

            for (int i = 0; i < r; i++) {
                delayT = (long) 0;
                addAnimImage((int) x, (int) y, (currPosition - startTime) + delayT);
            }
            addAnimImage1((int) x, (int) y, (currPosition - startTime));
            lastAddTime = currPosition;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so all instances of this class share one hash code.
        return 1404496232;
    }
}
