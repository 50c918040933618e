/*
 * Places stickers one at a time on evenly spaced, unused slots around a rectangle inset from the
 * canvas edges; each sticker grows in and then stays. The single bitmap is static and shared, and
 * is loaded and recycled only when the create and delete record calls return true. Each onTouch
 * seeks a one-second animator that shortens the gap between additions from 300 ms to 60 ms. It
 * then adds a sticker while free slots remain. The slot path is built on the first add from the
 * canvas size at that moment.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class VDRoseFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/rose/01.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    private int pathMeasureLength = 0;
    private PathMeasure pathMeasure;
    private boolean isFirst = true;
    /**
     * Stickers added so far, kept equal to usedPositions.size(); onTouch stops adding once it
     * reaches maxRose.
     */
    private int rose = 0;
    private int maxRose = 10;
    private int addOffsetTime;
    /**
     * Target spacing on the 1080-unit scale; the first add overwrites it with the exact pixel
     * spacing.
     */
    private float distance = 130;
    ArrayList<Integer> usedPositions = new ArrayList<>(); // 用于记录已经添加过的位置的索引

    public VDRoseFramePart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(VDRoseFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        // Never started: onTouch seeks it to the elapsed time, and the listener sets the interval,
        // e.g. 180 ms at 500 ms and 60 ms from one second on.
        valueAnimator = ValueAnimator.ofInt(300, 60);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                addOffsetTime = (int) animation.getAnimatedValue();
            }
        });
    }

    private ValueAnimator valueAnimator;

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long timeOffest) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // With a single path, index is always 0; a missing or recycled bitmap returns before any
        // slot is reserved.
        int index = random.nextInt(bmps.length);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        animImage.setStartTime(timeOffest);
        animImage.setEndTime(Long.MAX_VALUE);
        List<ValueAnimator> animators = new ArrayList<>();

        // Width is 100 to just under 210 relative units; height follows the image ratio and is
        // used only to centre the sticker on its slot.
        int rw = random.nextInt(getIValueFromRelative(110));
        int w = rw + getIValueFromRelative(100);
        float ww = w;
        int hh = Math.round(ww / animImage.getWhScale());

        // 初始化背景粒子扩散的范围
        if (pathMeasure == null) {
            Path p = new Path();
            float mar = getIValueFromRelative(80);

            float ri = getFWidthFromRelative(1080) - mar, bo = getFHeightFromRelative(1080) - mar;
            RectF rect = new RectF(mar, mar, ri, bo);

            p.addRect(rect, Path.Direction.CW);
            p.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(p, true);
            float length = pathMeasure.getLength();
            // Rounding the count and then dividing the length back spaces the slots evenly, e.g. a
            // 3680-pixel perimeter at a 130-pixel target gives 28 slots about 131.4 pixels apart.
            maxRose = Math.round(length / getIValueFromRelative(distance));
            distance = length / maxRose;

        }
        // 初始化粒子的位置和动画
        float[] pos = new float[]{0, 0};

        int xxx;
        // Ends only because callers keep rose below maxRose, so at least one slot is free.
        do {
            xxx = random.nextInt(maxRose);
        } while (usedPositions.contains(xxx));
        usedPositions.add(xxx);

        pathMeasure.getPosTan((float) xxx * distance, pos, null);
        animImage.setShowWidth(w);

        // Centres the sticker exactly on the path point, with no random offset.
        animImage.setX(pos[0] - w / 2.0f);
        animImage.setY(pos[1] - hh / 2.0f);

        // Grows from 20% to full size in 500 ms; the end time of Long.MAX_VALUE gives it no
        // practical expiry.
        ObjectAnimator sx = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1.0f);
        sx.setDuration(500);
        animators.add(sx);

        ObjectAnimator sy = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1.0f);
        sy.setDuration(500);
        animators.add(sy);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        animImages.add(animImage);
        rose++;
    }


    private void setAnim(ObjectAnimator a, long t) {
        a.setDuration(t);
        a.setInterpolator(new LinearInterpolator());
    }

    /**
     * Maps a 1080-unit value to canvas pixels, e.g. 540 on a 720-pixel-high canvas gives 360.
     */
    public float getFHeightFromRelative(float relData) {
        return canvasHeight * (relData / 1080.0f);
    }

    public float getFWidthFromRelative(float relData) {
        return canvasWidth * (relData / 1080.0f);
    }

    public int getIWidthFromRelative(float relData) {
        return Math.round(canvasWidth * (relData / 1080.0f));
    }

    @Override
    public void onRelease() {
        // The bitmaps are shared statically, so they are recycled only when the delete record call
        // returns true.
        if (delCreateObjectRecord(VDRoseFramePart.class)) {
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
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch adds one sticker immediately.
        if (isFirst) {
            addAnimImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        //动画控制器
        valueAnimator.setCurrentPlayTime(currentTime - startTime);

        // lastAddTime resets even when the cap blocks the addition.
        if (Math.abs(currentTime - lastAddTime) > addOffsetTime) {
            if (rose < maxRose) {
                addAnimImage(currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

    @Override
    public int hashCode() {
        return -968746397;
    }

}
