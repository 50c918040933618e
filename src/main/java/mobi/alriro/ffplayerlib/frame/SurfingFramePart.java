/*
 * Draws a surfing frame: a colored border on all four canvas edges plus nine asset images placed
 * around the border. Slots 0–3 of the static bitmap array hold generated border strips, and slots
 * 4–12 hold the assets loaded by the constructor. Each onTouch call compares relative playback
 * time with the index batch counter. When a batch is due, it adds a fresh set of 13 AnimImages
 * that are visible for 10000 ms. onRelease recycles the shared bitmaps when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class SurfingFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{

            "frame/surfing/surfing_0.webp",
            "frame/surfing/surfing_1.webp",
            "frame/surfing/surfing_2.webp",
            "frame/surfing/surfing_3.webp",
            "frame/surfing/surfing_4.webp",
            "frame/surfing/surfing_5.webp",
            "frame/surfing/surfing_6.webp",
            "frame/surfing/surfing_7.webp",
            "frame/surfing/surfing_8.webp"
    };

    private AnimImage animImage;
    /**
     * Four extra leading slots are reserved for the border strips, so asset i is stored at slot i
     * + 4.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 4];
    private boolean isFirst = true;
    /**
     * Border thickness in pixels, taken from 15 dp.
     */
    private int linearWhite;

    public SurfingFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(SurfingFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i + 4] = getImageFromAssets(paths[i]);
            }
        }
        // Computed for every instance, even when the asset load above is skipped.
        linearWhite = DisplayUtil.dip2px(context, 15);
    }

    /**
     * Number of batches added so far; onTouch uses it to schedule the next one.
     */
    int index = 0;
    /**
     * Adds a batch when no batch exists yet or isAdd is true. Each batch creates new border strips
     * sized from canvasWidth and canvasHeight, so both must be at least one pixel after int
     * truncation, or Bitmap.createBitmap throws.
     */
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long time, boolean isAdd) {


        if (bmps == null) return;

        if (animImage == null || isAdd) {

            index++;
            animImage = new AnimImage(context);

            // vertical border line (left and right)
            Bitmap white = Bitmap.createBitmap(linearWhite, (int) canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(white);
            canvas.drawColor(0xff9adffa);

            // horizontal border line (top and bottom)
            Bitmap whiteLine = Bitmap.createBitmap((int) canvasWidth, linearWhite, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(whiteLine);
            canvas.drawColor(0xff9adffa);

            // Slots 0 and 2 share one vertical strip and slots 1 and 3 share one horizontal strip;
            // positions alone tell the sides apart.
            bmps[0] = white;
            bmps[1] = whiteLine;
            bmps[2] = white;
            bmps[3] = whiteLine;

            for (int i = 0; i < bmps.length; i++) {

                AnimImage animImage = new AnimImage(context);

                List<Bitmap> bs = new ArrayList<>();
                bs.add(bmps[i]);
                animImage.setImages(bs);
                animImage.setBmpIndex(0);
                animImage.setShowWidth(canvasWidth / 10);
                animImage.setStartTime(time);
                // Each batch stays for 10000 ms from its start time.
                animImage.setEndTime(time + 10000);
                animImage.setAlpha(255);
                List<ValueAnimator> animators = new ArrayList<>();
                // Alpha runs from 255 to 255, so every image stays fully opaque for its whole
                // life.
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
                setAnim(alpha, 1800);
                animators.add(alpha);
                animImage.setAnimators(animators);

                if (i == 0) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(linearWhite);

                } else if (i == 1) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(canvasWidth);
                } else if (i == 2) {
                    animImage.setX(canvasWidth - linearWhite);
                    animImage.setY(0);
                    animImage.setShowWidth(linearWhite);
                } else if (i == 3) {
                    animImage.setX(0);
                    animImage.setY(canvasHeight - linearWhite);
                    animImage.setShowWidth(canvasWidth);
                } else if (i == 4) {
                    animImage.setX(0);
                    // Places the image 46 dp above the bottom edge at the left border.
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 46));
                    animImage.setShowWidth(DisplayUtil.dip2px(context, 45));
                } else if (i == 5) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(DisplayUtil.dip2px(context, 55));
                } else if (i == 6) {
                    animImage.setX(canvasWidth * 0.222f);
                    animImage.setY(linearWhite / 2);
                    // The added and subtracted canvasWidth terms cancel, so the width is in effect
                    // 113 dp; slots 7, 8, 10, 11 and 12 follow the same pattern.
                    animImage.setShowWidth((DisplayUtil.dip2px(context, 113) + canvasWidth * 0.262f) - canvasWidth * 0.262f);
                } else if (i == 7) {
                    animImage.setX(canvasWidth * 0.394f);
                    animImage.setY(linearWhite * 0.3f);
                    animImage.setShowWidth((DisplayUtil.dip2px(context, 21) + canvasWidth * 0.394f) - canvasWidth * 0.394f);
                } else if (i == 8) {
                    animImage.setX(canvasWidth * 0.75f);
                    animImage.setY(linearWhite * 0.66f);
                    animImage.setShowWidth((DisplayUtil.dip2px(context, 18) + canvasWidth * 0.688f) - canvasWidth * 0.688f);
                } else if (i == 9) {
                    animImage.setX(canvasWidth - DisplayUtil.dip2px(context, 58));
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 52));
                    // The width works out to 58 dp, matching the x offset so the image ends flush
                    // with the right edge.
                    animImage.setShowWidth(canvasWidth - (canvasWidth - DisplayUtil.dip2px(context, 58)));
                } else if (i == 10) {
                    animImage.setX(canvasWidth * 0.55f);
                    // Lifts the image by half the border thickness so it overlaps the bottom
                    // strip.
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 18) - linearWhite / 2);
                    animImage.setShowWidth((DisplayUtil.dip2px(context, 20) + canvasWidth * 0.65f) - canvasWidth * 0.65f);
                } else if (i == 11) {
                    animImage.setX(canvasWidth * 0.45f);
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 21.12f) - linearWhite * 0.6f);
                    animImage.setShowWidth((DisplayUtil.dip2px(context, 23) + canvasWidth * 0.569f) - canvasWidth * 0.569f);
                } else if (i == 12) {
                    animImage.setX(canvasWidth * 0.51f);
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 7.8f) - linearWhite * 0.66f);
                    animImage.setShowWidth((DisplayUtil.dip2px(context, 14) + canvasWidth * 0.51f) - canvasWidth * 0.51f);
                }
                animImages.add(animImage);
            }
        }
    }

    /**
     * Applies the duration with ease-in-out progress and no repeats.
     */
    private void setAnim(ValueAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // A strip shared by two slots is recycled once; the isRecycled check skips the second
        // slot.
        if (delCreateObjectRecord(SurfingFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void onTouch(final float x, final float y, final long time) {
        // A batch is due once relative time reaches index × 10000 − 1000. For example, the first
        // call always adds (index 0 gives −1000) and the next batches come at 9000 and 19000. Each
        // batch therefore overlaps the previous one by about 1000 ms when the first touch is at
        // relative time 0.
        addAnimImage(time - startTime, time - startTime >= index * 10000 - 1000);
    }

    /**
     * Scales a value measured against a 1080-unit reference to the canvas; with canvasHeight 720,
     * input 540 gives 360.
     */
    public float getFHeightFromRelative(float x) {
        return canvasHeight * (x / 1080);
    }

    public float getFWidthFromRelative(float x) {
        return canvasWidth * (x / 1080);
    }

    public float getIHeightFromRelative(float x) {
        return canvasHeight * (x / 1080);
    }

    /**
     * Same width scaling as getFWidthFromRelative, rounded to the nearest int.
     */
    public int getIWidthFromRelative(float x) {
        return Math.round(canvasWidth * (x / 1080));
    }

    @Override
    public int hashCode() {
        // All instances share this fixed hash code.
        return -735631244;
    }
}
