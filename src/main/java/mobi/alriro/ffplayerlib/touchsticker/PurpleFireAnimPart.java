/*
 * Spawns purple flame sprites that rise from where the user touches, driven by AbsTouchAnimPart.
 * Each onTouch call at a new time adds two AnimImage sprites. Each sprite has start and end times
 * relative to startTime and ObjectAnimators for drift, width, fade, spin and brightness. The
 * bitmaps are static and shared by all instances: the constructor loads them only when
 * addCreateObjectRecord returns true, and onRelease recycles them only when delCreateObjectRecord
 * returns true. Every new sprite can push this part's endTime later, so the part lasts until its
 * last flame ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PurpleFireAnimPart extends AbsTouchAnimPart {

    /**
     * Asset paths, indexed alike with bmps; addFireAnim draws only index 0, the flame.
     */
    private static String[] paths = new String[]{
            "touchanim/fire/tex_fire_flame_purple.webp",
            "touchanim/fire/tex_fullscreen_fog.webp"
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];


    public PurpleFireAnimPart(Context context, long startTime) {
        super(context, startTime);

        // Only a call that gets true from addCreateObjectRecord decodes the shared bitmaps; other
        // instances reuse what is already in bmps.
        if(addCreateObjectRecord(PurpleFireAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps){
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    /**
     * addTime is relative to startTime and the sprite's times stay relative, while this.endTime is
     * absolute, which is why startTime is added before comparing with it.
     */
    private void addFireAnim(float px, float py, long addTime){

        if (bmps == null) return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        list.add(bmps[0]);
        animImage.setImages(list);

        //设置显示时间
        long playTime = addTime + random.nextInt(100);
        // With duration 1000 as an example, playTime lands 0 to 99 ms after addTime and the sprite
        // lives 1000 to 2999 ms past that, so fireDuration runs from 1000 to 2999.
        long endTime = playTime + duration + random.nextInt((int) duration*2);
        if(this.endTime < this.startTime + endTime) this.endTime = this.startTime + endTime;

        long fireDuration = endTime - playTime;

        animImage.setStartTime(playTime);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        // showH is used only to centre the sprite vertically on the touch point.
        int showW = getIValueFromRelative(100);
        int showH = Math.round(showW * animImage.getWhScale());
        animImage.setX(px - showW / 2);
        animImage.setY(py - showH / 2);
        animImage.setShowWidth(showW);


        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // An angle of 80 to 89 degrees keeps the path near vertical: for angle 80 and moveL 600,
        // vl is about 104 sideways and hl about 591 upward.
        int angle = 80 + random.nextInt(10);
        int moveL = getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(500));
        double vl = Math.cos(Math.toRadians(angle)) * moveL;
        double hl = Math.sin(Math.toRadians(angle)) * moveL;

        // dx picks left or right drift at random, while the vertical part always goes upward
        // because y_anim subtracts hl.
        int dx = random.nextInt(2) == 0 ? -1 : 1;
        vl = vl * dx;

        ObjectAnimator x_anim = ObjectAnimator.ofFloat(animImage,"x",new float[]{animImage.getX(),animImage.getX()+Math.round(vl)});
        x_anim.setDuration(fireDuration);
        x_anim.setInterpolator(new LinearInterpolator());
        x_anim.setRepeatCount(0);
        animators.add(x_anim);

        ObjectAnimator y_anim = ObjectAnimator.ofFloat(animImage,"y",new float[]{animImage.getY(),animImage.getY()-Math.round(hl)});
        y_anim.setDuration(fireDuration);
        // AccelerateInterpolator makes the flame rise slowly at first and then speed up.
        y_anim.setInterpolator(new AccelerateInterpolator());
        y_anim.setRepeatCount(0);
        animators.add(y_anim);

        // Width runs from showW - 10 back to showW over the first quarter of fireDuration.
        ObjectAnimator fire_show_width_anim = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW - 10,showW});
        fire_show_width_anim.setDuration(fireDuration / 4);
        fire_show_width_anim.setInterpolator(new LinearInterpolator());
        fire_show_width_anim.setRepeatCount(0);
        animators.add(fire_show_width_anim);


        ObjectAnimator fire_alpha_anim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{250,0});
        setAnim(fire_alpha_anim,fireDuration);
        animators.add(fire_alpha_anim);

        // Spin target is drawn between 360 and 959 degrees per sprite.
        ObjectAnimator fire_rotation_anim = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0f,(360 + random.nextInt(600))});
        fire_rotation_anim.setDuration(fireDuration);
        fire_rotation_anim.setInterpolator(new DecelerateInterpolator());
        fire_rotation_anim.setRepeatCount(1);
        animators.add(fire_rotation_anim);

        // Brightness falls from 90 to either 0 or 20, chosen at random, so neighbouring flames
        // differ in shade.
        ObjectAnimator fire_brightness_anim = ObjectAnimator.ofInt(animImage, "brightness", new int[]{90,random.nextInt(2) == 0 ? 0 : 20});
        fire_brightness_anim.setDuration(fireDuration);
        fire_brightness_anim.setInterpolator(new DecelerateInterpolator());
        fire_brightness_anim.setRepeatCount(0);
        animators.add(fire_brightness_anim);


        animImage.setAnimators(animators);
        animImages.add(animImage);
    }



    /**
     * Setup for an animator that spans the sprite's whole life, decelerates and plays once.
     */
    private void setAnim(ObjectAnimator animator,long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        // Bitmaps are recycled and the slots cleared only when delCreateObjectRecord returns true;
        // otherwise they stay loaded for other instances.
        if(delCreateObjectRecord(PurpleFireAnimPart.class)){
            for (Bitmap bmp:bmps) {
                if(bmp != null && !bmp.isRecycled()) bmp.recycle();
            }
            for (int j = 0; j < bmps.length; j++) {
                bmps[j] = null;
            }
        }
    }

    @Override
    protected void onTouch(float px, float py, long addTime) {
        // Any change of at least 1 ms from lastAddTime adds a pair of flames, so each touch report
        // at a new time emits two sprites.
        if(Math.abs(addTime - lastAddTime) >= 1){
            for (int i = 0; i < 2; i++) {
                addFireAnim(px,py, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    @Override
    public int hashCode() {
        // Fixed per class, so every instance of this class has the same hash code.
        return -1175434250;
    }

}
