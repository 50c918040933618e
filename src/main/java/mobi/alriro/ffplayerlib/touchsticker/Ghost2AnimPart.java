/*
 * Spawns ghost sprites that drift away from a touch point and fade out. onTouch throttles spawning
 * and calls addAnimImage twice per accepted touch. addAnimImage builds an AnimImage from the
 * single shared bitmap and gives it a random time window, tilt and drift. It attaches decelerating
 * x, y and alpha animators, widens the part's endTime to cover the sprite, and appends it to
 * animImages. The bitmap is static, so every instance of this class shares it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class Ghost2AnimPart extends AbsTouchAnimPart {
    /**
     * The shared bitmap is loaded only when addCreateObjectRecord returns true; otherwise this
     * instance uses whatever the static field already holds.
     */
    public Ghost2AnimPart(Context ctx, long duration) {
        super(ctx, duration);
        if (addCreateObjectRecord(Ghost2AnimPart.class)) {
            bitmap = AssetBitmapLoader.loadBitmap(ctx.getResources(), "touchanim/ghost2/01.png");
        }
    }

    private static Bitmap bitmap;


    private void addAnimImage(float x, float y, long time) {
        if (bitmap == null) {
            return;
        }
        AnimImage img = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bitmap);
        img.setImages(imgs);
        long starttime = 0;
        long endtime;

        // Times are offsets from the part's startTime. With duration 1000, start is time plus 0 to
        // 249 ms, and end minus start is 1000 + (0 to 999) + 500, so each ghost lives 1500 to 2499
        // ms.
        starttime = time + random.nextInt((int) duration / 4);
        endtime = this.duration + starttime + random.nextInt((int) (this.duration)) + (this.duration / 2);

        // endtime is relative, so the part's absolute endTime is pushed out only when this sprite
        // ends later than every earlier one.
        if (this.endTime < this.startTime + endtime) {
            this.endTime = this.startTime + endtime;
        }

        long lasttime = endtime - starttime;

        img.setStartTime(starttime);
        img.setEndTime(endtime);

        // Tilt is a random whole angle from -14 to 15 degrees.
        int angle = 15 - random.nextInt(30);

        img.setRotate(angle);
        img.setAlpha(255);

        int dw = getIValueFromRelative(100) + 200;

        int dh = Math.round((float) dw / img.getWhScale());

        img.setX(x - dw / 2);
        img.setY(y - dh / 2);

        img.setShowWidth(dw);

        // 设置方向变化
        List<ValueAnimator> anims = new ArrayList<>();

        // Drift distance is getIValueFromRelative(120) plus a random share of
        // getIValueFromRelative(100), split by an angle of 0 to 89 degrees, and each axis gets its
        // own random sign so any quadrant is possible. A distance of 150 at 30 degrees gives
        // offsets of about ±130 in x and ±75 in y.
        int tempangle = random.nextInt(90);
        double scale = getIValueFromRelative(120);
        int randomscala = random.nextInt(getIValueFromRelative(100));
        double testX = (Math.cos(Math.toRadians(tempangle)) * (scale + randomscala)) * (random.nextInt(2) == 0 ? (-1) : 1);
        double testY = (Math.sin(Math.toRadians(tempangle)) * (scale + randomscala)) * (random.nextInt(2) != 0 ? 1 : (-1));

        ObjectAnimator animX = ObjectAnimator.ofFloat(img, "x", new float[]{img.getX(), img.getX() + Math.round(testX)});
        setAnim(animX, lasttime);
        anims.add(animX);

        ObjectAnimator animY = ObjectAnimator.ofFloat(img, "y", new float[]{img.getY(), img.getY() + Math.round(testY)});
        setAnim(animY, lasttime);
        anims.add(animY);

        ObjectAnimator alphTest = ObjectAnimator.ofInt(img, "alpha", new int[]{220, 0});
        setAnim(alphTest, lasttime);
        anims.add(alphTest);

        img.setAnimators(anims);

        animImages.add(img);
    }

    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 1032982119;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(Ghost2AnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long toucTime) {
        // Two ghosts are added only when more than a quarter of duration has passed since the last
        // spawn, and lastAddTime moves only when ghosts are added.
        if (Math.abs(toucTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, toucTime - startTime);
            }
            lastAddTime = toucTime;
        }
    }
}
