/*
 * Emits flame sprites that fly up and out from the touch point while spinning, dimming and fading.
 * onTouch adds two flames per accepted event through addFireAnim, which builds one AnimImage with
 * randomized timing and trajectory, appends it to animImages and extends endTime. The bitmaps sit
 * in static arrays shared by all instances; they are loaded when addCreateObjectRecord returns
 * true and recycled when delCreateObjectRecord returns true.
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

public class BlueFireAnimPart extends AbsTouchAnimPart {

    private static String paths[] = {"touchanim/fire/tex_fire_flame_blue.webp","touchanim/fire/tex_fullscreen_fog.webp"};
    private static Bitmap bmps[] = new Bitmap[paths.length];

    public BlueFireAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(BlueFireAnimPart.class )){
            for (int i = 0; i < paths.length; i++) {
                // Each slot is loaded while holding the shared array's monitor.
                synchronized (bmps){
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    private void addFireAnim(float x,float y,long offsetStartTime){

        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmps[0]);
        animImage.setImages(bitmaps);

        // Start is delayed 0 to 99 after the touch, and the length is duration plus 0 to
        // 2·duration−1, so duration 500 gives a dur between 500 and 1499. The cast binds before
        // the multiply, and nextInt throws unless (int)duration*2 is positive.
        long ost = offsetStartTime + random.nextInt(100);
        long oet = ost + duration + random.nextInt((int)duration*2);

        if(endTime < startTime + oet){
            endTime = startTime + oet;
        }

        long dur = oet-ost;

        animImage.setStartTime(ost);
        animImage.setEndTime(oet);

        animImage.setAlpha(255);

        int init_w = getIValueFromRelative(100);
        int init_h = Math.round((float)init_w * animImage.getWhScale());

        animImage.setX((float) x - init_w/2);
        animImage.setY((float) y - init_h/2);

        animImage.setShowWidth((float) init_w);


        List<ValueAnimator> animators = new ArrayList<>();

        //火焰以角度飞离中心点
        double angle = 80 + random.nextInt(10);
        // The angle is 80 to 89 degrees, so the flight is nearly vertical: with 80 degrees and
        // distance 600, maxx is about ±104 with a random sign and maxy is about 591.
        int distance = getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(500));
        double maxx = (distance*Math.cos(Math.toRadians(angle)))*(random.nextInt(2) == 0 ? -1.0 : 1.0);
        double maxy = (distance*Math.sin(Math.toRadians(angle)));
        //=========位移
        ObjectAnimator anim_x = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX() + Math.round(maxx));
        anim_x.setDuration(dur);
        anim_x.setInterpolator(new LinearInterpolator());
        anim_x.setRepeatCount(0);
        animators.add(anim_x);

        // Subtracting maxy moves the flame toward smaller y, and the accelerate interpolator makes
        // the climb start slowly and speed up while x moves linearly.
        ObjectAnimator anim_y = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY() - Math.round(maxy));
        anim_y.setDuration(dur);
        anim_y.setInterpolator(new AccelerateInterpolator());
        anim_y.setRepeatCount(0);
        animators.add(anim_y);

        //宽度
        ObjectAnimator anim_showWidth = ObjectAnimator.ofFloat(animImage, "showWidth", (float) init_w-10,(float) init_w);
        // The width grows from init_w minus 10 to init_w within the first quarter of the flight.
        anim_showWidth.setDuration(dur/4);
        anim_showWidth.setInterpolator(new LinearInterpolator());
        anim_showWidth.setRepeatCount(0);
        animators.add(anim_showWidth);

        //透明度
        ObjectAnimator anim_alpha = ObjectAnimator.ofInt(animImage,"alpha",250,0);
        setAnim(anim_alpha,dur);
        animators.add(anim_alpha);

        //旋转
        ObjectAnimator anim_rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(600) + 360);
        // Spins through 360 to 959 degrees, and a repeat count of 1 plays the rotation a second
        // time from 0.
        anim_rotate.setDuration(dur);
        anim_rotate.setInterpolator(new DecelerateInterpolator());
        anim_rotate.setRepeatCount(1);
        animators.add(anim_rotate);

        //亮度
        ObjectAnimator anim_brightness = ObjectAnimator.ofInt(animImage,"brightness",90,random.nextInt(2) == 0 ? 0 : 20);
        anim_brightness.setDuration(dur);
        anim_brightness.setInterpolator(new DecelerateInterpolator());
        anim_brightness.setRepeatCount(0);
        animators.add(anim_brightness);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * This helper uses a decelerating interpolator, so the alpha fade from 250 to 0 drops fast at
     * first and then slows.
     */
    private void setAnim(ObjectAnimator animator, long dur){
        animator.setDuration(dur);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(BlueFireAnimPart.class )) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length ; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTimestamp) {
        // An event is accepted only if at least 1 has passed since the last accepted one, so
        // repeated events with the same timestamp add nothing; each accepted event adds two flames
        // with the same offset but independent random paths.
        if(Math.abs(currentTimestamp-lastAddTime) >= 1) {

            int fires_count = 2;
            for (int i = 0; i < fires_count; i++) {
                addFireAnim(x, y, currentTimestamp - startTime);
            }

            lastAddTime = currentTimestamp;
        }
    }

    /**
     * Every instance returns the same constant, so all instances hash alike.
     */
    @Override
    public int hashCode() {
        return -1396965484;
    }
}
