/*
 * Spawns swarms of frame-animated ghosts that drift from a touch point toward smaller y while
 * fading out. Two frame sets are loaded into a static two-row array when addCreateObjectRecord
 * allows it, and each sprite cycles through one row chosen at random. onTouch throttles spawning
 * and calls addAnimImage six times per accepted touch. addAnimImage sets each sprite's time
 * window, tilt, size and animators, widens the part's endTime, and appends the sprite to
 * animImages. onRelease recycles both rows, but only when delCreateObjectRecord allows it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class GhostAnimPart extends AbsTouchAnimPart {

    public GhostAnimPart(Context ctx, long duration) {
        super(ctx, duration);
        if (addCreateObjectRecord(GhostAnimPart.class)) {
            // Row 0 gets four frames and row 1 gets three, matching the two rows of paths; frames
            // are loaded in path order.
            bmps = new Bitmap[2][];
            bmps[0] = new Bitmap[4];
            bmps[1] = new Bitmap[3];
            for (int i = 0; i < bmps[0].length; i++) {
                bmps[0][i] = AssetBitmapLoader.loadBitmap(ctx.getResources(), paths[0][i]);
            }
            for (int i = 0; i < bmps[1].length; i++) {
                bmps[1][i] = AssetBitmapLoader.loadBitmap(ctx.getResources(), paths[1][i]);
            }
        }
    }

    private static String[][] paths = new String[][]{
            new String[]{
                    "touchanim/ghost/1.png",
                    "touchanim/ghost/2.png",
                    "touchanim/ghost/3.png",
                    "touchanim/ghost/4.png",
            },
            new String[]{
                    "touchanim/ghost/01.png",
                    "touchanim/ghost/02.png",
                    "touchanim/ghost/03.png",
            },
    };

    private static Bitmap[][] bmps = new Bitmap[2][];


    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        // group 0 or 1 picks which frame set this ghost animates through.
        int group = random.nextInt(2);
        AnimImage img = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        if (group == 0) {
            for (Bitmap b : bmps[0]) {
                imgs.add(b);
            }
        } else {
            for (Bitmap b : bmps[1]) {
                imgs.add(b);
            }
        }
        img.setImages(imgs);
        long starttime = 0;
        long endtime;

        // With duration 1000, a ghost starts 0 to 249 ms after the touch offset and lives 1000 +
        // (0 to 999) + 500 ms, that is 1500 to 2499 ms.
        starttime = time + random.nextInt((int) duration / 4);
        endtime = this.duration + starttime + random.nextInt((int) (this.duration)) + (this.duration / 2);

        // endtime is relative to the part's startTime, so the absolute endTime grows only when
        // this ghost ends later than all earlier ones.
        if (this.endTime < this.startTime + endtime) {
            this.endTime = this.startTime + endtime;
        }

        long lasttime = endtime - starttime;

        img.setStartTime(starttime);
        img.setEndTime(endtime);

        int angle = 15 - random.nextInt(30);

        img.setRotate(angle);
        img.setAlpha(255);

        // Width comes from getIValueFromRelative(100); height is width divided by getWhScale, and
        // subtracting half of each centers the ghost on the touch.
        int dw = getIValueFromRelative(100);

        int dh = Math.round((float) dw / img.getWhScale());

        img.setX(x - dw / 2);
        img.setY(y - dh / 2);

        img.setShowWidth(dw);

        // 设置方向变化
        List<ValueAnimator> anims = new ArrayList<>();

        // x keeps a random sign, but the y offset is always negated, so every ghost moves toward
        // smaller y by sin(angle) times the drift distance.
        int tempangle = random.nextInt(90);
        double scale = getIValueFromRelative(120);
        int randomscala = random.nextInt(getIValueFromRelative(100));
        double testX = (Math.cos(Math.toRadians(tempangle)) * (scale + randomscala)) * (random.nextInt(2) == 0 ? (-1) : 1);
        double testY = (Math.sin(Math.toRadians(tempangle)) * (scale + randomscala)) * (-1);

        ObjectAnimator animX = ObjectAnimator.ofFloat(img, "x", new float[]{img.getX(), img.getX() + Math.round(testX)});
        setAnim(animX, lasttime);
        anims.add(animX);

        ObjectAnimator animY = ObjectAnimator.ofFloat(img, "y", new float[]{img.getY(), img.getY() + Math.round(testY)});
        setAnim(animY, lasttime);
        anims.add(animY);
        ObjectAnimator alphTest = ObjectAnimator.ofInt(img, "alpha", new int[]{220, 0});
        setAnim(alphTest, lasttime);
        anims.add(alphTest);

        // The frame index sweeps linearly from 0 to the frame-set size every 1500 ms and restarts
        // indefinitely, independent of the ghost's lifetime.
        ObjectAnimator animSkinTest = ObjectAnimator.ofInt(img, "bmpIndex", new int[]{0, imgs.size()});
        animSkinTest.setDuration(1500);
        animSkinTest.setInterpolator(new LinearInterpolator());
        animSkinTest.setRepeatCount(ValueAnimator.INFINITE);
        animSkinTest.setRepeatMode(ObjectAnimator.RESTART);
        anims.add(animSkinTest);

        img.setAnimators(anims);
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
        return -1776801485;
    }

    @Override
    public void onRelease() {
        // When delCreateObjectRecord returns true, every frame in both rows is recycled and bmps
        // is set to null, which makes later addAnimImage calls return early.
        if (delCreateObjectRecord(GhostAnimPart.class)) {
            for (Bitmap b : bmps[0]) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (Bitmap b : bmps[1]) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bmps = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long toucTime) {
        // Each accepted touch adds six ghosts; the gate is more than a quarter of duration since
        // the previous spawn.
        if (Math.abs(toucTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, toucTime - startTime);
            }
            lastAddTime = toucTime;
        }
    }
}
