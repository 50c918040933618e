/*
 * Spawns a leaf sprite that only fades at each touch point, at most once per 100 ms after the
 * first touch. The eight leaf bitmaps are static and shared by all instances. They are loaded or
 * recycled only when the base class's create-record calls return true. Each sprite gets a random
 * bitmap, a fixed width and a random still rotation. Its opacity is driven by a fade-in and a
 * fade-out animator wrapped in a LinearPlayAnimator. Each sprite may push the part's endTime
 * later.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayLeaf02AnimPart extends AbsTouchAnimPart {

        private static String[] paths = new String[]{
                "touchanim/touch_tks_leaf_a/1.webp",
                "touchanim/touch_tks_leaf_a/2.webp",
                "touchanim/touch_tks_leaf_a/3.webp",
                "touchanim/touch_tks_leaf_a/4.webp",
                "touchanim/touch_tks_leaf_a/5.webp",
                "touchanim/touch_tks_leaf_a/6.webp",
                "touchanim/touch_tks_leaf_a/7.webp",
                "touchanim/touch_tks_leaf_a/8.webp"
        };

    private static Bitmap[] bmps = new Bitmap[paths.length];


    public TksDayLeaf02AnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TksDayLeaf02AnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long aniTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int randomId = random.nextInt(bmps.length);
        images.add(bmps[randomId]);
        animImage.setImages(images);
        // Lifetime is one and a half times duration. For example, duration 2000 gives 3000, and
        // endTime is moved later to cover it.
        long animDuration = duration + duration / 2;
        long imageDuration = aniTime + animDuration;
        if (endTime < startTime + imageDuration) {
            endTime = startTime + imageDuration;
        }
        animDuration = imageDuration - aniTime;
        animImage.setStartTime(aniTime);
        animImage.setEndTime(imageDuration);


        // Unlike the first leaf part, the width never varies.
        int shoeWidth = getIValueFromRelative(80);
        int shoeHeight = Math.round(shoeWidth / animImage.getWhScale());

        // The angle is random from 0 to 359 and stays fixed, since no rotate animator is added.
        animImage.setRotate(random.nextInt(360));
        animImage.setX(x - shoeWidth / 2);
        animImage.setY(y - shoeHeight / 2);
        animImage.setShowWidth(shoeWidth);

        List<ValueAnimator> list = new ArrayList<ValueAnimator>();
        ObjectAnimator alphaAnim = null;
        ObjectAnimator alpha1Anim = null;



        // These eleven keyframes split the fade-out into ten even steps of interpolated fraction.
        // Opacity holds 255 up to 0.7, drops to 100 at 0.8 and reaches 0 at 0.9.
        int[] values = {255, 255, 255, 255,255,255,255, 255,100,0,0};
        alpha1Anim = ObjectAnimator.ofInt(animImage, "alpha", values);
        // The fade-out takes the lifetime minus the 600 ms fade-in, and is 0 when the lifetime
        // is under 600 ms.
        setAnim(alpha1Anim, Math.max(0, animDuration-600));

        // The fade-in takes 600 ms, from fully clear to full.
        values = new int[]{0,255};
        alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", values);
        setAnim(alphaAnim, 600);

        // The fade-in and then the fade-out are passed to this wrapper, and it is the only
        // animator the sprite receives.
        LinearPlayAnimator playAnimator=new LinearPlayAnimator(alphaAnim,alpha1Anim);
        list.add(playAnimator);

        animImage.setAnimators(list);
        animImages.add(animImage);
    }


    /**
     * Sets a single run that slows toward its end.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TksDayLeaf02AnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Uses a fixed 100 ms gap, and an equal gap counts.
        if (Math.abs(time - lastAddTime) >= 100) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return -1619343100;
    }
}
