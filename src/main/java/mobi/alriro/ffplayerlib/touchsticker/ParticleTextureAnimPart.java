/*
 * Emits tinted particles from the touch point that swell, dart toward a random nearby spot, settle
 * halfway back and fade out. The single texture is static and shared. It loads only when
 * addCreateObjectRecord returns true and is recycled in onRelease only when delCreateObjectRecord
 * returns true. Each particle gets a random tint and slightly jittered timing, and onTouch adds
 * one whenever more than duration/60 has passed, pushing endTime out to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ParticleTextureAnimPart extends AbsTouchAnimPart {
    private static Bitmap bmp;
    public ParticleTextureAnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(ParticleTextureAnimPart.class)) {
            bmp = getImageFromAssets("touchanim/particle/01.webp");
        }
    }
    /**
     * RRGGBB tints parsed in two-digit slices into 0..1 channels, e.g. 2800FF gives about 0.157, 0
     * and 1.0.
     */
    private String[]colors={"FF76D8","FF00EC","00EEFF","2800FF","8600FF"};
    private void addAnimImage(final float x, final float y, long start) {
        if (bmp == null) return;
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<>();
        animBmps.add(bmp);
        animImage.setImages(animBmps);
        int color=random.nextInt(colors.length);
        animImage.setRGB(Integer.valueOf(colors[color].substring(0,2),16)/255f,Integer.valueOf(colors[color].substring(2,4),16)/255f,Integer.valueOf(colors[color].substring(4,6),16)/255f);
        // The start is delayed by up to duration/30, so duration must be at least 30 or nextInt
        // throws; the end adds duration plus 101 to 200 ms, because nextInt(100)-200 lies between
        // -200 and -101.
        long stime = start+random.nextInt((int) (duration/30));
        long etime = stime + duration-(random.nextInt(100)-200);

        if (endTime < startTime + etime) {
            endTime = startTime + etime;
        }
        long tTime=etime-stime;
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);




        // Width is 43 units plus a random pixel count below getIValueFromRelative(20); the
        // showWidth animator below runs it from w+53 up to w+63 and back to w+53 units.
        int w = getIValueFromRelative(20) ;
        w=getIValueFromRelative(43)+random.nextInt(w);
        int h = Math.round(w/ animImage.getWhScale());
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(w);

        List<ValueAnimator> list = new ArrayList<>();
        ObjectAnimator  change= ObjectAnimator.ofFloat(animImage,"showWidth",w+getIValueFromRelative(53),w+getIValueFromRelative(63),w+getIValueFromRelative(53));
        change.setInterpolator(new DecelerateInterpolator());
        setAnim(change,tTime);
        list.add(change);
        // The target lies between 100 units back and 34 units forward of the touch point on each
        // axis, so drift leans up and left; the x and y animators end midway between start and
        // target.
        float tarY=animImage.getY()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(135));
        float tarX=animImage.getX()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(135));
        ObjectAnimator yAni=ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),tarY,(animImage.getY()+tarY)/2f);
        yAni.setInterpolator(new DecelerateInterpolator());
        setAnim(yAni,tTime);
        list.add(yAni);

        ObjectAnimator xAni=ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),tarX,(animImage.getX()+tarX)/2f);
        xAni.setInterpolator(new DecelerateInterpolator());
        setAnim(xAni,tTime);
        list.add(xAni);

        // Alpha falls from 205 to 0 and brightness from 70 to 0 over the particle's whole lifetime
        // tTime.
        ObjectAnimator alphaAnim=ObjectAnimator.ofInt(animImage,"alpha",255-50,150,150,70,50,30,5,0);
        setAnim(alphaAnim,tTime);
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        list.add(alphaAnim);
        ObjectAnimator  brightnessAnimator=ObjectAnimator.ofInt(animImage,"brightness",70,70,40,40,30,10,0);
        brightnessAnimator.setDuration(tTime);
        brightnessAnimator.setInterpolator(new DecelerateInterpolator());
        brightnessAnimator.setRepeatCount(0);
        list.add(brightnessAnimator);

        animImage.setAnimators(list);
        animImages.add(animImage);
    }

    /**
     * Gives an animator the particle's lifetime, a decelerating curve and no repeat.
     */
    private void setAnim(ObjectAnimator valueAnimator,long tTime){
        valueAnimator.setDuration(tTime);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(!delCreateObjectRecord(ParticleTextureAnimPart.class)){
            return;
        }
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long t) {
        if (isFirst) {
            addAnimImage(x, y, t - startTime);
            isFirst = false;
            lastAddTime = t;
        }
        // With a duration of 3000, a particle is added after more than 50 ms; Math.abs also reacts
        // when t moves backward.
        if (Math.abs(t - lastAddTime) > duration / 60) {
            addAnimImage(x, y, t - startTime);
            lastAddTime = t;
        }
    }

    @Override
    public int hashCode() {
        return 707828825;
    }
}
