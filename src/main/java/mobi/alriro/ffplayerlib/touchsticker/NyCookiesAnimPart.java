/*
 * Spawns cookie sprites at the touch point, cycling through four shared images in a fixed order,
 * and each one spins and flickers in brightness. The static paths and bitmaps are shared by all
 * instances. Each constructor rebuilds the paths, while the bitmaps load only when
 * addCreateObjectRecord returns true and are recycled in onRelease only when delCreateObjectRecord
 * returns true. onTouch spawns on the first touch and then whenever more than duration/15 has
 * passed.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NyCookiesAnimPart extends AbsTouchAnimPart {
    private static String[]paths=new String[4];
    private static Bitmap[] bmps=new Bitmap[paths.length];
    public NyCookiesAnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i <paths.length; i++) {
            // Builds the names 01 to 04 to match the four slots; the single leading zero only
            // yields two-digit names up to nine entries.
            paths[i]="touchanim/ny_cookies/0"+(i+1)+".webp";
        }
        if(!addCreateObjectRecord(NyCookiesAnimPart.class)){
            return;
        }
        for (int i = 0;i<bmps.length; i++) {
            bmps[i]=getImageFromAssets(paths[i]);
        }
    }
    /**
     * Round-robin cursor over bmps: each addAnimImage takes the current slot and advances through
     * 0, 1, 2, 3 and back to 0.
     */
    int index;
    private void addAnimImage(final float x, final float y, long start) {
        if (bmps == null) return;
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<>();
        if (index==0){
            animBmps.add(bmps[0]);
            index=1;
        }else if (index==1){
            animBmps.add(bmps[1]);
            index=2;
        }else if (index==2){
            animBmps.add(bmps[2]);
            index=3;
        }else if (index==3){
            animBmps.add(bmps[3]);
            index=0;
        }
        animImage.setImages(animBmps);

        long stime = start;
        long etime = stime + duration;

        if (endTime < startTime + etime) {
            endTime = startTime + etime;
        }
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);

        animImage.setAlpha(255);

        // Width is 85 plus 0 to 38 relative units, centered on the touch point.
        int w = getIValueFromRelative(85) + getIValueFromRelative(random.nextInt(39));
        int h = Math.round(w / animImage.getWhScale());
        animImage.setX(x-w/2);
        animImage.setY(y-h/2);
        animImage.setShowWidth(w);

        List<ValueAnimator> list = new ArrayList<>();

        // Brightness steps through the listed values every duration/2 and ping-pongs without end,
        // giving a flicker; the sprite also turns 60 to 109 degrees in a random direction over the
        // full duration.
        ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(animImage, "brightness", 66, 49, 55, 63, 50, 60, 51, 59, 49, 66,49);
        brightnessAnim.setDuration(duration/2);
        brightnessAnim.setRepeatCount(ObjectAnimator.INFINITE);
        brightnessAnim.setRepeatMode(ObjectAnimator.REVERSE);
        list.add(brightnessAnim);


        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(2)==0?(-60-random.nextInt(50)):(60+random.nextInt(50)));
        rotateAnim.setDuration(duration);
        list.add(rotateAnim);
        animImage.setAnimators(list);
        animImages.add(animImage);
    }
    @Override
    public void onRelease() {
        if(!delCreateObjectRecord(NyCookiesAnimPart.class)){
            return;
        }
        for (Bitmap bitmap:bmps){
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        for (int i = 0; i <bmps.length ; i++) {
            bmps[i]=null;
        }

    }

    @Override
    protected void onTouch(float x, float y, long t) {
        if (isFirst) {
            addAnimImage(x, y, t - startTime);
            isFirst = false;
            lastAddTime = t;
        }

        // With a duration of 3000, a new cookie needs more than 200 ms since the last one;
        // Math.abs also triggers a spawn when t jumps backward.
        if (Math.abs(t - lastAddTime) > duration / 15) {
            addAnimImage(x, y, t - startTime);
            lastAddTime = t;
        }

    }

    @Override
    public int hashCode() {
        return 692849640;
    }
}
