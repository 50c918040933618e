/*
 * Emits bursts of red hearts that fly outward from a touch point while they shrink and fade.
 * onTouch adds six AnimImage sprites on the first touch, then six more whenever the touch time has
 * moved more than a quarter of duration. addAnimImage gives each sprite random timing, direction
 * and distance plus linear animators. The heart bitmap is static and shared by all instances: it
 * is loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true. Each sprite can push the part's absolute endTime later, so the part outlives its
 * last heart.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RedHeartAnimPart extends AbsTouchAnimPart {

    private static Bitmap bmp;

    public RedHeartAnimPart(Context context, long startTime) {
        super(context, startTime);

        if(addCreateObjectRecord(RedHeartAnimPart.class)){
            bmp = getImageFromAssets("touchanim/heart/heart_red.webp");
        }
    }

    @Override
    protected void onTouch(float px, float py, long addTime) {

        // The first touch always emits a burst regardless of lastAddTime, and its time becomes the
        // reference for the throttle below.
        if(isFirst) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(px, py, addTime - startTime);
            }
            isFirst = false;
            lastAddTime = addTime;
        }

        // With duration 1000, another burst comes only once the touch time is more than 250 ms
        // from the last burst.
        if (Math.abs(addTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(px, py, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }


    private void addAnimImage(float px, float py, long addTime) {

        if (bmp == null) return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        list.add(bmp);
        animImage.setImages(list);

        //设置显示时间
        long playTime = addTime + random.nextInt((int) duration / 4);
        // With duration 1000, playTime is 0 to 249 ms after addTime and the heart lives 1500 to
        // 2499 ms, since endTime adds duration, a random 0 to 999 and duration / 2.
        long endTime = playTime + duration + random.nextInt((int) duration) + duration / 2;
        if(this.endTime < this.startTime + endTime) this.endTime = this.startTime + endTime;

        long fireDuration = endTime - playTime;

        animImage.setStartTime(playTime);
        animImage.setEndTime(endTime);

        animImage.setAlpha(255);
        int showW = getIValueFromRelative(100);
        // Height is width divided by getWhScale and serves only to centre the sprite on the touch
        // point.
        int showH = Math.round(showW / animImage.getWhScale());
        animImage.setX(px - showW / 2);
        animImage.setY(py - showH / 2);
        animImage.setShowWidth(showW);


        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();



        // Width shrinks from showW to getIValueFromRelative(10) over the heart's whole life.
        ObjectAnimator show = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW,getIValueFromRelative(10)});
        setAnim(show,fireDuration);
        animators.add(show);

        // The angle is drawn below getIValueFromRelative(90), and the distance is
        // getIValueFromRelative(120) plus a random share of getIValueFromRelative(100).
        int angle = random.nextInt(getIValueFromRelative(90));
        int moveL = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        double vl = Math.cos(Math.toRadians(angle)) * moveL;
        double hl = Math.sin(Math.toRadians(angle)) * moveL;
        // dx and dy flip the cos and sin parts independently, so a heart can head into any of the
        // four quadrants around the touch point.
        int dx = random.nextInt(2) == 0 ? -1 : 1;
        int dy = random.nextInt(2) != 0 ? 1 : -1;
        vl = vl * dx;
        hl = hl * dy;

        ObjectAnimator x_anim = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + Math.round(vl)});
        setAnim(x_anim,fireDuration);
        animators.add(x_anim);

        ObjectAnimator y_anim = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() + Math.round(hl)});
        setAnim(y_anim,fireDuration);
        animators.add(y_anim);


        // Alpha runs linearly from 220 down to 0 over the heart's life.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{220,0});
        setAnim(alpha_anim,fireDuration);
        animators.add(alpha_anim);


        animImage.setAnimators(animators);
        animImages.add(animImage);
    }



    /**
     * Every animator here is linear, lasts the heart's whole life and plays once.
     */
    private void setAnim(ObjectAnimator animator,long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycling happens only when delCreateObjectRecord returns true, and bmp is set to null
        // only when it is recycled here.
        if(delCreateObjectRecord(RedHeartAnimPart.class)){
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
                bmp = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Fixed per class, so all instances share one hash code.
        return 1135068953;
    }
}
