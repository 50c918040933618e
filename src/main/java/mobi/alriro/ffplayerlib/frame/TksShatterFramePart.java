/*
 * Spawns animated sprites in response to touches, drawing on three asset images plus a small
 * blurred white dot. The constructor draws the dot into the static bmp. When addCreateObjectRecord
 * returns true, it also loads the asset images into the static array and stores the dot in that
 * array's extra last slot. onTouch queues bursts through addAnimImage, which picks one of the four
 * bitmaps at random. The pick decides the motion: a sideways jump with a bounce near the bottom, a
 * slow drifting dot that fades in and out, or a swaying fall. onRelease recycles the shared
 * bitmaps when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksShatterFramePart extends AbsTouchAnimPart {
    private static String paths[] = new String[] {
            "frame/tks_shatter/01.webp",
            "frame/tks_shatter/02.webp",
            "frame/tks_shatter/03.webp"
    };


    private static Bitmap bmp;
    /**
     * One slot longer than paths; the last slot holds the dot, so index 3 in addAnimImage means
     * the dot.
     */
    private static Bitmap bmps[] = new Bitmap[paths.length + 1];

    public TksShatterFramePart(Context context, long duration) {
        super(context, duration);
        drawCircle();
        if(addCreateObjectRecord(TksShatterFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            // Set only when the record check passes; a later instance's drawCircle replaces bmp
            // but leaves this slot unchanged.
            bmps[bmps.length - 1] = bmp;
        }
    }

    private void addAnimImage(int touchX, int touchY, long delay) {
        if(bmps == null) return;
        // The dot must be present even when an asset image is picked.
        if(bmp == null) return;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();
        int dex = random.nextInt(bmps.length);
        if(bmps[dex] == null || bmps[dex].isRecycled()) return;

        bitmaps.add(bmps[dex]);
        animImage.setImages(bitmaps);
        // Staggers each sprite by 0 to 999 and logs the resulting start time.
        delay += random.nextInt(1000);
        Log.i("gogo",String.valueOf(delay));
        animImage.setStartTime(delay);
        animImage.setEndTime(delay + duration);

        int rScreenW = getIValueFromRelative(1080);

        float w = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(10));
        animImage.setShowWidth(w);
        float x = random.nextInt(rScreenW) - (w / 2f);
        animImage.setX(x);
        List<ValueAnimator> animators = new ArrayList<>();


        // Initial tilt between -99 and 99; case 3 keeps it, case 0 spins from it, and the default
        // single-target spin starts from this current value.
        float rotate = random.nextInt(2) == 0 ? -random.nextInt(100) : random.nextInt(100);
        animImage.setRotate(rotate);

        ObjectAnimator anim = null;
        switch (dex) {
            case 0:
                // Shift of 300 plus 0 to 249 relative units with a random sign; the x keyframes
                // hold at x for the first quarter, reach x - xx by the half, then hold.
                int xx = (random.nextInt(2) == 0 ? (-getIValueFromRelative(300) - (getIValueFromRelative(random.nextInt(250)))) : (getIValueFromRelative(300) + (getIValueFromRelative(random.nextInt(250)))));
                //x
                anim = ObjectAnimator.ofFloat(animImage,"x",
                        new float[]{
                                x, x, x - xx,x - xx ,x - xx,});
                // Every case 0 animator runs for duration - duration/2, the larger half when
                // duration is odd (1001 gives 501), so this motion ends midway through the
                // lifespan.
                anim.setDuration(duration - duration/2);
                animators.add(anim);
                //y
                anim = ObjectAnimator.ofFloat(animImage,"y",
                        new float[]{
                                -100, canvasHeight - w + getIValueFromRelative(10)});
                anim.setDuration(duration - duration/2);
                // Falls from -100 to w minus 10 relative units above canvasHeight, rebounding
                // under BounceInterpolator before it settles.
                anim.setInterpolator(new BounceInterpolator());
                animators.add(anim);

                // Keyframes at quarter steps drop to 200 by a quarter and reach full transparency
                // by the half of this shorter run.
                anim = ObjectAnimator.ofInt(animImage,"alpha",
                        new int[]{255, 200,0 ,0,0 });
                anim.setDuration(duration - duration/2);
                animators.add(anim);

                // Spins to 300–459 or -300 to -459 by the half and holds there, with rotate as the
                // first two keyframes.
                int ro = random.nextInt(2) == 0 ? 300 + random.nextInt(160) : -300 + -random.nextInt(160);
                anim = ObjectAnimator.ofFloat(animImage,"rotate", new float[]{
                        rotate, rotate, ro, ro, ro });
                anim.setDuration(duration - duration/2);
                animators.add(anim);


                // Both axes scale to 0.8 or 1.2 by the half and keep that size.
                float f = random.nextInt(2) == 0 ? 0.8f : 1.2f;
                anim = ObjectAnimator.ofFloat(animImage,"xScale", new float[]{1, f,f});
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(animImage,"yScale", new float[]{1, f,f});
                anim.setDuration(duration - duration/2);
                anim1.setDuration(duration - duration/2);
                animators.add(anim);
                animators.add(anim1);
                break;
            // The dot drifts straight down from a random y of 0 to 67, fading in to 200, peaking
            // at 255 and fading out, with no sideways motion or spin.
            case 3:
                anim = ObjectAnimator.ofFloat(animImage,"y",
                        new float[]{random.nextInt(68), canvasHeight});
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                animators.add(anim);
                //透明度
                anim = ObjectAnimator.ofInt(animImage,"alpha",
                        new int[]{0,200,200,255, 200,0});
                anim.setDuration(duration);
                animators.add(anim);

                break;
            // Indexes 1 and 2 fall from above the top, fade late under DecelerateInterpolator, and
            // spin by a random signed amount. CycleInterpolator(3) makes x swing three times
            // around its start before ending there.
            default:
                //y
                anim = ObjectAnimator.ofFloat(animImage,"y",
                        new float[]{-100, canvasHeight});
                anim.setDuration(duration);
                animators.add(anim);

                //透明度
                anim = ObjectAnimator.ofInt(animImage,"alpha",
                                new int[]{255,255,255,255,255,0});
                anim.setDuration(duration);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setRepeatCount(0);
                animators.add(anim);

                anim = ObjectAnimator.ofFloat(animImage,"x",
                        new float[]{
                                x + (random.nextInt(2) == 0 ? (-getIValueFromRelative( random.nextInt(80))) : (getIValueFromRelative(random.nextInt(80)))) });
                anim.setDuration(duration);
                anim.setInterpolator(new CycleInterpolator(3));
                animators.add(anim);


                anim = ObjectAnimator.ofFloat(animImage,"rotate", new float[]{
                        (random.nextInt(2) == 0 ? (-getIValueFromRelative(50) - (getIValueFromRelative(random.nextInt(300)))) : (getIValueFromRelative(50) + (getIValueFromRelative(random.nextInt(300)))))});
                anim.setDuration(duration);
                animators.add(anim);

                break;
        }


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
     * Draws the same 70 by 70 dot as a radius-15 circle at (40, 40), with a 1-pixel normal blur
     * softening its edge.
     */
    public void drawCircle(){
        int size = 70;
        bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40f, 40f, 15f, paint);
    }

    @Override
    public void onRelease() {
        // Recycles every loaded image, including the dot held in the last slot, then nulls the
        // slots so addAnimImage returns early.
        if(delCreateObjectRecord(TksShatterFramePart.class)) {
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

    @Override
    protected void onTouch(float x, float y, long currPosition) {
        int r;
        long delayT;
        // The first touch queues eight sprites and starts the throttle clock.
        if (isFirst) {
            r = 8;

            for (int i = 0; i < r; i++) {
                delayT = (long) 0;
                addAnimImage((int) x, (int) y, (currPosition - startTime) + delayT);
            }

            isFirst = false;
            lastAddTime = currPosition;
        }

        // Later, three more are added each time over a thirty-fifth of duration has passed; a
        // duration of 3500 needs a gap over 100.
        if (Math.abs(currPosition - lastAddTime) > duration / (35)) {
            r = 3;

            for (int i = 0; i < r; i++) {
                delayT = (long) 0;
                addAnimImage((int) x, (int) y, (currPosition - startTime) + delayT);
            }
            lastAddTime = currPosition;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so all instances of this class share one hash code.
        return -933053949;
    }
}
