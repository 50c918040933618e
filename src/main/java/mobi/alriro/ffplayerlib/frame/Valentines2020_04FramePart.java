/*
 * Builds an animated balloon frame that starts on the first touch. That touch slides a full-width
 * banner down from above until it meets the top edge. Each touch more than duration/3 after the
 * previous batch launches two balloons that rise from below the bottom edge while swaying and
 * rocking. The counter next cycles the balloon image through bmps[1..3]. The bitmaps are static
 * and shared across instances, loaded and recycled under the create-record guards.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class Valentines2020_04FramePart extends AbsTouchAnimPart {
    private static String [] paths = {
            "frame/valentines_2020_04/01.webp",
            "frame/valentines_2020_04/02.webp",
            "frame/valentines_2020_04/03.webp",
            "frame/valentines_2020_04/04.webp",
    };
    /**
     * Index 0 is the banner; indexes 1 to 3 are balloons.
     */
    private static Bitmap [] bmps = new Bitmap[paths.length];
    public Valentines2020_04FramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(Valentines2020_04FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public void onRelease() {
        // Recycles without clearing the array. The add methods then skip through their isRecycled
        // checks.
        if(delCreateObjectRecord(Valentines2020_04FramePart.class)) {

            for (Bitmap s : bmps) {
                if (s != null && !s.isRecycled()) {
                    s.recycle();
                }
            }
        }
    }

    @Override protected void onTouch(float x, float y, long time) {
        addAnimImage(time);
    }

    /**
     * Reset on the first touch, so the balloon images run 1, 2, 3, 1, ...
     */
    private int next;

    private void addAnimImage(long time) {
        if(isFirst) {
            isFirst = false;
            next = 0;
            addTopAnimImage(time-startTime);
        }
        if (Math.abs(time - lastAddTime) > duration / 3) {
            lastAddTime = time;
            for (int i = 0; i < 2; i++) {
                addBalloonAnimImage(time-startTime);
            }
        }
    }

    @Override public int hashCode() {
        return -1293091210;
    }

    private void addBalloonAnimImage(long time) {
        if (bmps == null) {
            return;
        }
        int rnd = next ++ % 3;
        rnd += 1;
        Bitmap bmp = bmps[rnd];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }

        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        AnimImage animImage = new AnimImage(context);
        animImage.setImages(bitmaps);
        // Index 3 is drawn larger, at rel(200..249) against rel(75..124) for the others.
        if (rnd == 3) {
            animImage.setShowWidth(getFValueFromRelative(200+random.nextInt(50)));
        } else {
            animImage.setShowWidth(getFValueFromRelative(75+random.nextInt(50)));
        }
        animImage.setAlpha(255);


        // The base tilt is in [-30, 19] degrees.
        float r = random.nextInt(50)-30;
        animImage.setRotate(r);


        // Lifetime is in [duration, 3*duration-2]; nextInt needs duration to be positive.
        long rndDuration = random.nextInt((int) duration)+ random.nextInt((int) duration)+duration;
        animImage.setStartTime(time);
        animImage.setEndTime(time+rndDuration);

        float x;
        // x is in [w/2, W-w). This needs W greater than 1.5*w. Example: W=1000 and w=200 give
        // [100, 799].
        x = animImage.getShowWidth()/2 + random.nextInt((int) (canvasWidth - animImage.getShowWidth()*1.5F));
        animImage.setX(x);
        animImage.setY(canvasHeight+getFValueFromRelative(10));
        List animators = new ArrayList<ValueAnimator>();
        // Rises from just below the bottom until one image height above the top.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
                "y", canvasHeight+getFValueFromRelative(10),-animImage.getShowWidth()/animImage.getWhScale());
        animator.setDuration(rndDuration);
        animators.add(animator);
        float ox = getFValueFromRelative(20);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage,
                "x", x-ox,x+ox);
        // Sway of ±rel(20) and rocking of ±10 degrees around r, each half-cycle a sixth of the
        // lifetime.
        long dd = rndDuration/6;
        animatorX.setDuration(dd);
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animatorX);

        ObjectAnimator animatorR = ObjectAnimator.ofFloat(animImage,
                "rotate", r-10,r+10);
        animatorR.setDuration(dd);
        animatorR.setRepeatCount(ValueAnimator.INFINITE);
        animatorR.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animatorR);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addTopAnimImage(long time) {
        if (bmps == null) {
            return;
        }
        Bitmap bmp = bmps[0];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        List bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmp);
        AnimImage animImage = new AnimImage(context);
        animImage.setImages(bitmaps);
        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setShowWidth(canvasWidth);
        animImage.setAlpha(255);
        animImage.setX(0);
        // Starts with its bottom edge at y=0, fully above the canvas, and slides to y=0 over
        // duration/3.
        animImage.setY(-animImage.getShowWidth()/animImage.getWhScale());
        List animators = new ArrayList<ValueAnimator>();
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
                "y", animImage.getY(),0);
        animator.setDuration(duration/3);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animators.add(animator);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
}
