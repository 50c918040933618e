/*
 * Spawns bursts of small star sprites at a touch point, each drifting a short random distance
 * while spinning. The star bitmaps sit in a static array shared by every instance: the constructor
 * loads them from assets and onRelease recycles them, each step gated by the create/delete record
 * calls inherited from AbsTouchAnimPart. onTouch calls addAnimImage, which builds an AnimImage
 * with its animators and appends it to the inherited animImages list.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ColourStarAnimPart extends AbsTouchAnimPart {
    /**
     * Asset paths, indexed in step with bmps; both arrays have the same length.
     */
    private static String[] paths = new String[]{
            "touchanim/colourstar/stars1.png",
            "touchanim/colourstar/stars2.png",
            "touchanim/colourstar/stars3.png",
            "touchanim/colourstar/stars4.png",
            "touchanim/colourstar/stars5.png",
            "touchanim/colourstar/stars6.png",
            "touchanim/colourstar/stars7.png",
            "touchanim/colourstar/stars8.png",
            "touchanim/colourstar/stars9.png",
            "touchanim/colourstar/stars10.png",
            "touchanim/colourstar/stars11.png",

    };

    /**
     * Static, so the decoded bitmaps are shared by all instances and kept until a release whose
     * delCreateObjectRecord call returns true.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColourStarAnimPart(Context context, long duration) {
        super(context, duration);

        // Decodes only when addCreateObjectRecord returns true, so an instance created while the
        // bitmaps are already held reuses them.
        if (addCreateObjectRecord(ColourStarAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        // random.nextInt(10) yields 0..9, so only the first ten entries of bmps are picked.
        int r = random.nextInt(10);
        int rot = random.nextInt(360);

        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmps[r]);
        final AnimImage animImage = new AnimImage(context);
        // The start position is the touch point x, y.
        animImage.setX(x);
        animImage.setY(y);
        animImage.setImages(imgs);
        animImage.setShowWidth(bmps[r].getWidth());
        animImage.setAlpha(255);

        // Lifetime is a quarter of duration plus 0..99: for duration 2000, d falls in 500..599.
        long d = duration / 4 + random.nextInt(100);
        animImage.setStartTime(time);
        animImage.setEndTime(time + d);

        List<ValueAnimator> animList = new ArrayList<>();

        //旋转
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 3600);
        // The rotation runs from 0 to 3600 degrees, ten full turns within the lifetime d.
        setAnim(rotateAnim, d);
        // The end y is offset by -50 up to +49 relative units from the touch point, so each star
        // drifts a random short way; x below uses the same range.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100)));
        setAnim(yAnim, d);
        animList.add(yAnim);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100)));
        setAnim(xAnim, d);
        animList.add(xAnim);

        animList.add(rotateAnim);
        animList.add(yAnim);
        animList.add(xAnim);

        animImage.setAnimators(animList);

        animImages.add(animImage);

    }

    //设置动画
    private void setAnim(ObjectAnimator va, long d) {
        // Shared setup: each animator runs once over d at a constant rate, with no repeat.
        va.setDuration(d);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Frees the shared bitmaps only when delCreateObjectRecord returns true; the slots are
        // then nulled so a later constructor call that passes addCreateObjectRecord decodes fresh
        // ones.
        if (delCreateObjectRecord(ColourStarAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0 ; i< bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // No throttle: every touch event adds five stars, with time turned into an offset from
        // startTime.
        isFirst = false;
        for (int i = 0; i < 5; i++) {
            addAnimImage(x, y, time - startTime);
        }
        lastAddTime = time;

    }

    @Override
    public int hashCode() {
        // A fixed value, so every instance of this class has the same hash code.
        return 1563139618;
    }

}
