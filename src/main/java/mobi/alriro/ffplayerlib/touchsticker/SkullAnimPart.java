/*
 * Spawns skull sprites scattered around a touch point that flicker, swell and wander along a
 * zigzag path before fading out. onTouch adds one sprite on the first touch and another whenever
 * the touch time moves more than a quarter of duration. addAnimImage gives each sprite random
 * timing, offset and path, plus keyframed alpha, brightness, scale and position animators. The
 * skull bitmap is static and shared by all instances: it is loaded when addCreateObjectRecord
 * returns true and recycled when delCreateObjectRecord returns true. Each new sprite can push the
 * part's absolute endTime past its own end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SkullAnimPart extends AbsTouchAnimPart {
    private static Bitmap bitmap;

    public SkullAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(SkullAnimPart.class)){
            bitmap = getImageFromAssets("touchanim/skull/01.webp");
        }
    }


    @Override
    protected void onTouch(float px, float py, long addTime) {
        // The first touch always adds a skull, and its time becomes the reference for the throttle
        // below.
        if(isFirst){
            for (int i = 0; i < 1; i++) {
                addAnimImage(px,py, addTime - startTime);
            }
            isFirst = false;
            lastAddTime = addTime;
        }

        // With duration 1000, a new skull comes only once the touch time is more than 250 ms from
        // the last one.
        if(Math.abs(addTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(px, py, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    private void addAnimImage(float px, float py,long addTime) {

        if (bitmap == null) return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        list.add(bitmap);
        animImage.setImages(list);

        //设置显示时间
        long playTime = addTime + random.nextInt((int) duration / 4);
        // With duration 1000, playTime is 0 to 249 ms after addTime and the skull lives 1500 to
        // 2499 ms, since endTime adds duration, a random 0 to 999 and duration / 2.
        long endTime = playTime + duration + random.nextInt((int) duration) + duration / 2;
        if(this.endTime < this.startTime + endTime) this.endTime = this.startTime + endTime;

        long fireDuration = endTime - playTime;

        animImage.setStartTime(playTime);
        animImage.setEndTime(endTime);

        animImage.setAlpha(255);
        int showW = getIValueFromRelative(55);
        Math.round(showW / animImage.getWhScale());
        // The random offsets of up to 119 either way are raw pixels that do not go through
        // getIValueFromRelative, and both axes subtract showW / 2, centring the sprite as if it
        // were square.
        animImage.setX(px - showW / 2 + (random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120)));
        animImage.setY(py - showW / 2 + (random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120)));
        animImage.setShowWidth(showW);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // Uneven alpha keyframes make the skull flicker as it fades, ending fully transparent.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{230,210,150,180,100,200,180,150,100,50,10,0});
        setAnim(alpha_anim,fireDuration);
        animators.add(alpha_anim);

        // Brightness alternates between 70 and 50 for twenty keyframes, then drops through 10 to 0
        // at the end.
        ObjectAnimator light = ObjectAnimator.ofInt(animImage, "brightness", new int[]{70,50,70,50,70,50,70,50,70,50,70,50,70,50,70,50,70,50,70,50,10,0});
        light.setDuration(fireDuration);
        animators.add(light);


        // Scale grows from 3 to 5 over duration, which is shorter than fireDuration (at least one
        // and a half times duration), so growth finishes before the sprite's life ends.
        ObjectAnimator xs = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{3,5});
        xs.setInterpolator(new DecelerateInterpolator());
        setAnim(xs,duration);
        animators.add(xs);

        ObjectAnimator ys = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{3,5});
        ys.setInterpolator(new DecelerateInterpolator());
        setAnim(ys,duration);
        animators.add(ys);

        // The angle is drawn below getIValueFromRelative(180); moveL turns negative when the
        // subtracted random share exceeds getIValueFromRelative(50), which reverses the path just
        // as dx and dy do.
        int angle = random.nextInt(getIValueFromRelative(180));
        int moveL = getIValueFromRelative(50) + (random.nextInt(2) == 0 ?
                -random.nextInt(getIValueFromRelative(60)) :
                random.nextInt(getIValueFromRelative(50)));
        double vl = Math.cos(Math.toRadians(angle)) * moveL;
        double hl = Math.sin(Math.toRadians(angle)) * moveL;
        int dx = random.nextInt(2) == 0 ? -1 : 1;
        int dy = random.nextInt(2) != 0 ? 1 : -1;
        vl = vl * dx;
        hl = hl * dy;

        // The x keyframes go out by vl, back to a third of it, out to two thirds and in to a
        // sixth, a sway that ends near the start.
        ObjectAnimator x_anim = ObjectAnimator.ofFloat(animImage, "x",
                new float[]{
                        animImage.getX(),
                        animImage.getX() + Math.round(vl),
                        animImage.getX() + Math.round(vl/3),
                        animImage.getX() + Math.round(vl/1.5),
                        animImage.getX() + Math.round(vl/6)
                });
        x_anim.setInterpolator(new LinearInterpolator());
        setAnim(x_anim,fireDuration);
        animators.add(x_anim);

        // The y keyframes go to hl, on to 2 hl, hold there, then return to hl/1.6 and hl/6; for hl
        // 60 the offsets are 60, 120, 120, 38 and 10.
        ObjectAnimator y_anim = ObjectAnimator.ofFloat(animImage, "y",
                new float[]{
                        animImage.getY(),
                        animImage.getY() + Math.round(hl),
                        animImage.getY() + Math.round(2 * hl),
                        animImage.getY() + Math.round(2 * hl),
                        animImage.getY() + Math.round(hl/1.6),
                        animImage.getY() + Math.round(hl/6)
                });
        y_anim.setInterpolator(new LinearInterpolator());
        setAnim(y_anim,fireDuration);
        animators.add(y_anim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }



    /**
     * Sets duration, an ease-in-ease-out interpolator and a single play on the given animator.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(SkullAnimPart.class)){
            // The bitmap is recycled and cleared only when delCreateObjectRecord returns true and
            // it is still live.
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Fixed per class, so all instances share one hash code.
        return 143132673;
    }
}
