/*
 * Leaves a trail of spinning gift icons behind a moving touch. onTouch spawns one icon on the
 * first touch and then at most one every 60 ms. For each spawn, addStarAnim picks a random icon
 * and size layer and schedules it. It then attaches animators that carry the icon toward larger y
 * with a random sideways drift, grow it, rotate it, and flicker then fade its alpha. The icons
 * live in a static array, filled when addCreateObjectRecord allows it and recycled when
 * delCreateObjectRecord allows it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftAnimPart extends AbsTouchAnimPart {


    public GiftAnimPart(Context ctx, long duration) {
        super(ctx, duration);

        if (addCreateObjectRecord(GiftAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Each path is loaded into the matching slot of bmps, which was sized from
                // paths.length.
                bmps[i] = AssetBitmapLoader.loadBitmap(ctx.getResources(), paths[i]);
            }
        }

    }

    private static String[] paths = new String[]{
            "touchanim/gift/301.png",
            "touchanim/gift/302.png",
            "touchanim/gift/303.png",
            "touchanim/gift/304.png",
            "touchanim/gift/305.png",
            "touchanim/gift/306.png",
            "touchanim/gift/307.png",
            "touchanim/gift/308.png",
            "touchanim/gift/301.png",
            "touchanim/gift/309.png",
    };

    private static Bitmap bmps[] = new Bitmap[paths.length];


    private PointF lastPoint;

    /**
     * The startTime parameter shadows the field, so the sprite's start offset comes from the
     * parameter, while this.startTime below refers to the field.
     */
    private void addStarAnim(float x, float y, long startTime) {
        if (bmps == null) {
            return;
        }
        AnimImage img = new AnimImage(context);
        int bmpIndex = random.nextInt(bmps.length);
        int layer = random.nextInt(4);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmps[bmpIndex]);
        img.setImages(bitmaps);
        long starttime = 0;
        long endtime;

        // With duration 1000, an icon starts 0 to 99 ms after the touch and lives duration plus 0
        // to 1999 ms, that is 1000 to 2999 ms.
        starttime = startTime + random.nextInt(100);
        endtime = this.duration + starttime + random.nextInt((int) this.duration * 2);

        if (this.endTime < this.startTime + endtime) {
            this.endTime = this.startTime + endtime;
        }

        long lasttime = endtime - starttime;

        img.setStartTime(starttime);
        img.setEndTime(endtime);

        img.setAlpha(255);

        int bigWidth = getIValueFromRelative(220);
        // Layers 0 to 3 choose widths of getIValueFromRelative 180, 160, 170 or 150.
        if (layer == 0) {
            bigWidth = getIValueFromRelative(180);
        } else if (layer == 1) {
            bigWidth = getIValueFromRelative(160);
        } else if (layer == 2) {
            bigWidth = getIValueFromRelative(170);
        } else if (layer == 3) {
            bigWidth = getIValueFromRelative(150);
        }

        int dh = Math.round(bigWidth * img.getWhScale());
        img.setX(x - bigWidth / 2);
        img.setY(y - dh / 2);
        img.setShowWidth(bigWidth);

        List<ValueAnimator> anims = new ArrayList<>();

        // Sideways drift is below getIValueFromRelative(400) with a random sign, and vertical
        // travel is always +getIValueFromRelative(800), applied linearly.
        double delta_x = random.nextInt(getIValueFromRelative(400));
        double delta_y = getIValueFromRelative(800);

        double timeX = delta_x * (random.nextInt(2) == 0 ? (-1) : 1);
        ObjectAnimator animX = ObjectAnimator.ofFloat(img, "x", new float[]{img.getX(), img.getX() + Math.round(timeX)});
        animX.setDuration(lasttime);
        animX.setInterpolator(new DecelerateInterpolator());
        animX.setRepeatCount(0);
        anims.add(animX);

        ObjectAnimator animY = ObjectAnimator.ofFloat(img, "y", new float[]{img.getY(), img.getY() + Math.round(delta_y)});
        animY.setDuration(lasttime);
        animY.setInterpolator(new LinearInterpolator());
        animY.setRepeatCount(0);
        anims.add(animY);

        //变大
        ObjectAnimator animBigG = ObjectAnimator.ofFloat(img, "showWidth", bigWidth / 4, (bigWidth * 2 / 3f), (bigWidth * 4 / 5f), bigWidth);
        animBigG.setDuration(lasttime);
        animBigG.setInterpolator(new DecelerateInterpolator());
        animBigG.setRepeatCount(0);
        anims.add(animBigG);

        ObjectAnimator animBigR;
        if (random.nextInt(2) == 0) {
            animBigR = ObjectAnimator.ofFloat(img, "rotate", new float[]{0, 360});
        } else {
            animBigR = ObjectAnimator.ofFloat(img, "rotate", new float[]{360, 0});
        }

        // One full turn takes twice the lifetime plus up to 199 ms and repeats indefinitely, so an
        // icon turns less than 180 degrees before it ends; the spin direction is random.
        animBigR.setDuration(2 * lasttime + random.nextInt(Math.round(200f)));
        animBigR.setInterpolator(new LinearInterpolator());
        animBigR.setRepeatCount(ObjectAnimator.INFINITE);
        animBigR.setRepeatMode(ObjectAnimator.RESTART);
        anims.add(animBigR);

        //生命周期
        ObjectAnimator stalAlpha = ObjectAnimator.ofInt(img, "alpha", new int[]{255, 250, 255, 250, 255, 240, 200, 0});
        stalAlpha.setDuration(lasttime);
        stalAlpha.setInterpolator(new LinearInterpolator());
        stalAlpha.setRepeatCount(0);
        anims.add(stalAlpha);

        img.setAnimators(anims);
        animImages.add(img);
    }

    @Override
    public int hashCode() {
        return 3172656;
    }

    @Override
    public void onRelease() {
        // Each icon is recycled and its slot cleared, but the array itself is kept, so the null
        // check in addStarAnim does not fire after release.
        if (delCreateObjectRecord(GiftAnimPart.class)) {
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
        // The first touch spawns an icon at once and seeds lastAddTime; after that, a spawn needs
        // at least 60 ms since the previous one.
        if (isFirst) {
            addStarAnim(x, y, toucTime - startTime);
            isFirst = false;
            lastAddTime = toucTime;
        }
        if (Math.abs(toucTime - lastAddTime) >= 60) {
            addStarAnim(x, y, toucTime - startTime);
            lastAddTime = toucTime;
        }
    }
}
