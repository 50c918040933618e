/*
 * Places one of two randomly chosen images centered on the touch point and fades it out over
 * exactly one duration. Both images are loaded into a static array through getImageFromAssets when
 * addCreateObjectRecord allows it. onTouch spawns on the first touch and afterwards only once more
 * than duration has passed. addAnimImage sizes the image by its index and attaches a single linear
 * alpha animator.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GlassAnimPart extends AbsTouchAnimPart {

    public GlassAnimPart(Context ctx, long duration) {
        super(ctx, duration);
        if (addCreateObjectRecord(GlassAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private static String[] paths = new String[]{
            "touchanim/glass/01.webp",
            "touchanim/glass/02.webp",

    };


    private static Bitmap[] bmps = new Bitmap[paths.length];


    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        AnimImage img = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        int i = random.nextInt(bmps.length);
        imgs.add(bmps[i]);
        img.setImages(imgs);
        long starttime = 0;
        long endtime;

        // The image starts at the touch offset itself and ends duration later, so lasttime always
        // equals duration.
        starttime = time;
        endtime = this.duration + starttime;

        if (this.endTime < this.startTime + endtime) {
            this.endTime = this.startTime + endtime;
        }

        long lasttime = endtime - starttime;

        img.setStartTime(starttime);
        img.setEndTime(endtime);

        int dw;
        // Image 0 is drawn getIValueFromRelative(480) wide and image 1 getIValueFromRelative(300)
        // wide.
        if (i == 0) {
            dw = getIValueFromRelative(480);
        } else {
            dw = getIValueFromRelative(300);
        }

        int dh = Math.round((float) dw / img.getWhScale());

        img.setX(x - dw / 2);
        img.setY(y - dh / 2);

        img.setShowWidth(dw);

        List<ValueAnimator> anims = new ArrayList<>();

        // The four evenly spaced alpha keyframes keep the image nearly opaque for two thirds of
        // its life, then fade it to 0.
        ObjectAnimator alphTest = ObjectAnimator.ofInt(img, "alpha", new int[]{255, 250, 240, 0});

        setAnim(alphTest, lasttime);
        anims.add(alphTest);

        img.setAnimators(anims);

        animImages.add(img);
    }

    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -65500896;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GlassAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long toucTime) {
        // The first touch spawns at once; later spawns wait for more than a full duration, so
        // images from one part never overlap in time.
        if (isFirst) {
            addAnimImage(x, y, toucTime - startTime);
            isFirst = false;
            lastAddTime = toucTime;
        }
        if (Math.abs(toucTime - lastAddTime) > duration) {
            addAnimImage(x, y, toucTime - startTime);
            lastAddTime = toucTime;
        }

    }
}
