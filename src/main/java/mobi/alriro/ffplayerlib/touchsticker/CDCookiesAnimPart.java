/*
 * Spawns a trail of cookie sprites that burst outward from each touch point and fade out. The
 * constructor fills the nine asset paths and loads their bitmaps into static arrays that every
 * instance shares, but only when addCreateObjectRecord returns true. onTouch throttles how often
 * addAnimImage runs; each call builds one AnimImage with a random bitmap, size and offset, plus
 * its move and fade animators, appends it to animImages and pushes the part's endTime later if
 * needed. onRelease recycles the shared bitmaps only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDCookiesAnimPart extends AbsTouchAnimPart {
    /**
     * Static, so paths and bitmaps are shared by all instances; the constructor rewrites the same
     * nine paths each time.
     */
    private static String[] paths = new String[9];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public CDCookiesAnimPart(Context context, long duration) {
        super(context, duration);

        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/cd_cookies/0" + (i+1) + ".webp";
        }

        if (addCreateObjectRecord(CDCookiesAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long startTime) {
        if (null == bmps) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        list.add(bmps[index]);
        animImage.setImages(list);

        // startTime is relative to this part's startTime, while this.endTime is absolute: with
        // this.startTime 1000, a touch at 1400 and duration 1000, the image runs from 400 to 1900
        // and this.endTime rises to 2900 if it was lower.
        long endTime = startTime + duration + duration/2;
        if(this.endTime < this.startTime + endTime){
            this.endTime = this.startTime + endTime;
        }
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);

        // Width is the base of 109 converted by getIValueFromRelative, plus or minus 15 by a coin
        // flip; height keeps the image's ratio by dividing by getWhScale.
        int ww = (int) (getIValueFromRelative(109) + (random.nextInt(2) == 0 ? -getIValueFromRelative(15) : getIValueFromRelative(15)));
        int hh = Math.round(ww/animImage.getWhScale());

        // Random starting jitter of 0 to 49 units per axis, with a random sign.
        float moveX = 0;
        if (random.nextInt(2) == 0) {
            moveX = -getIValueFromRelative(random.nextInt(50));
        } else {
            moveX = getIValueFromRelative(random.nextInt(50));
        }

        float moveY = 0;
        if (random.nextInt(2) == 0) {
            moveY = -getIValueFromRelative(random.nextInt(50));
        } else {
            moveY = getIValueFromRelative(random.nextInt(50));
        }

        // Centres the sprite on the touch point; ww / 2 is integer division, so odd widths shift
        // by half a pixel.
        x = x - ww / 2 + moveX;
        y = y - hh / 2 + moveY;
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(ww);

        List<ValueAnimator> l = new ArrayList<>();

        // Drift distance is at least 50 and below 150 units per axis, so every sprite moves
        // visibly away from the touch.
        moveX = 0;
        if (random.nextInt(2) == 0) {
            moveX = -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(100));
        } else {
            moveX = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
        }
        moveY = 0;
        if (random.nextInt(2) == 0) {
            moveY = -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(100));
        } else {
            moveY = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
        }

        ObjectAnimator objectAnimatorMoveX = ObjectAnimator.ofFloat(animImage, "x", x, x + moveX);
        objectAnimatorMoveX.setDuration(this.duration);
        objectAnimatorMoveX.setInterpolator(new AccelerateInterpolator());
        l.add(objectAnimatorMoveX);

        ObjectAnimator objectAnimatorMoveY = ObjectAnimator.ofFloat(animImage, "y", y, y + moveY);
        objectAnimatorMoveY.setDuration(this.duration);
        objectAnimatorMoveY.setInterpolator(new AccelerateInterpolator());
        l.add(objectAnimatorMoveY);

        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage,"alpha",255, 0);
        objectAnimatorAlpha.setDuration(this.duration);
        l.add(objectAnimatorAlpha);

        animImage.setAnimators(l);

        animImages.add(animImage);
    }

    /**
     * 设置默认的动画特效属性
     *
     * @param anim
     * @param duration
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(CDCookiesAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (null != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTimeStart) {
        if(isFirst){
            addAnimImage(x, y, currentTimeStart - startTime);
            isFirst = false;
            lastAddTime = currentTimeStart;
        }

        // With duration 1000 a new sprite is added once more than 50 ms have passed since the last
        // one; abs also fires when time jumps backwards.
        if (Math.abs(currentTimeStart - lastAddTime) > duration / 20) {
            addAnimImage(x, y, currentTimeStart - startTime);
            lastAddTime = currentTimeStart;
        }
    }

    /**
     * Every instance returns the same constant.
     */
    @Override
    public int hashCode() {
        return -20147534;
    }
}
