/*
 * Scatters sprites near a touch point that grow from 40% to full size while floating up and to one
 * side and fading. The fourteen asset paths are rebuilt on each construction, and the decoded
 * bitmaps live in a static array shared by all instances, loaded and recycled under the inherited
 * create/delete record calls. onTouch adds four sprites on the first touch and four more whenever
 * over a quarter of duration has passed since the last batch. Each sprite also pushes endTime past
 * its own end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class EasterEggAnimPart extends AbsTouchAnimPart {
    /**
     * Fourteen slots; the constructor fills them, padding 1..9 with a leading zero so names run 01
     * through 14.
     */
    private static String[] paths = new String[14];

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public EasterEggAnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < 9; i++) {
            paths[i] = "touchanim/easter_egg/0" + (i + 1) + ".webp";
        }
        for (int i = 9; i < paths.length; i++) {
            paths[i] = "touchanim/easter_egg/" + (i + 1) + ".webp";
        }
        // Decodes only when addCreateObjectRecord returns true; the paths above are filled either
        // way.
        if (addCreateObjectRecord(EasterEggAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        // Any of the fourteen images may be chosen.
        int r = random.nextInt(bmps.length);
        imgs.add(bmps[r]);
        animImage.setImages(imgs);

        // Casts before dividing, so the start is delayed 0..(duration/4 - 1); a duration under 4
        // makes the bound zero and nextInt throws.
        long st = time + random.nextInt((int) duration / 4);
        // d = et - st spans 1.5 to 2.5 times duration: for duration 1000, 1500..2499.
        long et = st + duration + random.nextInt((int) duration) + duration / 2;

        // Keeps endTime at the latest absolute end of any sprite.
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        long d = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);
        animImage.setAlpha(0xff);
        // Width is 60..79 relative units; the height follows by dividing by getWhScale.
        int scaleWidth = getIValueFromRelative(60 + random.nextInt(20));
        int scaleHeight = Math.round(scaleWidth / animImage.getWhScale());
        // The spawn box is 60 relative units either side of the touch, clipped to the canvas.
        float left = x - getFValueFromRelative(60);
        float right = x + getFValueFromRelative(60);
        float top = y - getFValueFromRelative(60);
        float bottom = y + getFValueFromRelative(60);
        if (left < 0f) {
            left = 0f;
        }
        if (right > canvasWidth) {
            right = canvasWidth;
        }
        if (top < 0f) {
            top = 0f;
        }
        if (bottom > canvasHeight) {
            bottom = canvasHeight;
        }
        int validWidth = (int) (right - left);
        // When clipping leaves under one pixel, 10 is used so random.nextInt still gets a positive
        // bound.
        if (validWidth < 1) {
            validWidth = 10;
        }
        int validHeight = (int) (bottom - top);
        if (validHeight < 1) {
            validHeight = 10;
        }
        // Subtracting half the size centres the image on a random point inside the box.
        animImage.setX(left + random.nextInt(validWidth) - scaleWidth / 2);
        animImage.setY(top + random.nextInt(validHeight) - scaleHeight / 2);
        animImage.setShowWidth(scaleWidth);

        List<ValueAnimator> animList = new ArrayList<>();
        ObjectAnimator va;


        //移动
        int moveX = getIValueFromRelative(50 + random.nextInt(170));
        // Horizontal travel is 50..219 relative units with a random sign; vertical travel is
        // 230..379 upward, since y decreases.
        int moveY = -getIValueFromRelative(230 + random.nextInt(150));
        double j = (random.nextInt(2) == 0) ? -1 : 1;
        moveX = (int) Math.round(moveX * j);

        // Scale grows from 0.4 to 1.0 on both axes over the lifetime.
        va = ObjectAnimator.ofFloat(animImage, "xScale", 0.4f, 1.0f);
        setAnim(va, d);
        animList.add(va);
        va = ObjectAnimator.ofFloat(animImage, "yScale", 0.4f, 1.0f);
        setAnim(va, d);
        animList.add(va);

        va = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + moveX);
        setAnim(va, d);
        animList.add(va);
        va = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + moveY);
        setAnim(va, d);
        animList.add(va);

        // Five keyframes over d: alpha eases from 255 to 220 over the first three quarters, then
        // drops to 10 in the last.
        va = ObjectAnimator.ofInt(animImage, "alpha", 255, 240, 230, 220, 10);
        setAnim(va, d);
        animList.add(va);


        animImage.setAnimators(animList);

        animImages.add(animImage);

    }

    //设置动画
    private void setAnim(ObjectAnimator va, long d) {
        va.setDuration(d);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(EasterEggAnimPart.class)) {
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

        // The first touch adds four at once; setting lastAddTime keeps the check below from adding
        // more in the same call.
        if (isFirst) {

            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Later batches need more than a quarter of duration since the last, e.g. over 250 for
        // duration 1000.
        if (Math.abs(time - lastAddTime) > duration / 4) {

            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // A fixed value, so every instance of this class has the same hash code.
        return 1511070943;
    }

}
