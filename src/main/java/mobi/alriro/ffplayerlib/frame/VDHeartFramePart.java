/*
 * Scatters stickers onto evenly spaced slots around a rectangle inset from the canvas edges, over
 * a stroked gradient frame. The nine bitmaps are static and shared by all instances, and are
 * loaded and recycled only when the create and delete record calls return true. Each onTouch seeks
 * a one-second animator that shrinks the gap between additions, then adds a sticker once that gap
 * has passed and free slots remain. The first addAnimImage builds the slot path and frame paint
 * from canvasWidth and canvasHeight as they are at that moment.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VDHeartFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[9];
    /**
     * Index i holds the decoded image for paths[i], or null before loading and after onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    private int pathMeasureLength = 0;
    private PathMeasure pathMeasure;
    private boolean isFirst = true;
    private RectF rect;
    private Paint paint;
    /**
     * Stickers added so far; it always equals usedPositions.size(), since both change only at the
     * end of a successful addAnimImage.
     */
    private int rose = 0;
    /**
     * Slot count; the first add replaces it with the perimeter divided by the spacing, and onTouch
     * stops adding once rose reaches it.
     */
    private int maxRose = 10;
    private int addOffsetTime;
    private float distance = 180;
    ArrayList<Integer> usedPositions = new ArrayList<>(); // 用于记录已经添加过的位置的索引
    RectF drawRect = new RectF();

    public VDHeartFramePart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "frame/vd_heart/0" + (i + 1) + ".webp";
        }

        if (addCreateObjectRecord(VDHeartFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);

            }
        }
        // Sets the add interval from elapsed time: 300 ms at start, falling linearly to 60 ms at
        // one second, e.g. 180 ms at 500 ms. It is never started; onTouch seeks it, which fires
        // this listener.
        valueAnimator = ValueAnimator.ofInt(300, 60);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                addOffsetTime = (int) animation.getAnimatedValue();
            }
        });
        paint = new Paint();
        paint.setStrokeWidth(DisplayUtil.dip2px(context, 4.0f));
        paint.setStyle(Paint.Style.STROKE);
    }

    private ValueAnimator valueAnimator;

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long timeOffest) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        // Returning here reserves no slot and leaves rose unchanged, so onTouch simply tries again
        // after the next interval.
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        animImage.setStartTime(timeOffest);
        animImage.setEndTime(Long.MAX_VALUE);
        List<ValueAnimator> animators = new ArrayList<>();

        int w;
        // The first five images get a random width of 50 to just under 200 relative units; the
        // rest use 1.2 times their own pixel width plus up to 20 more.
        if (index < 5) {
            int rw = random.nextInt(getIValueFromRelative(150));
            w = rw + getIValueFromRelative(50);
        } else {
            int rw = random.nextInt(getIValueFromRelative(20));
            w = rw + getIValueFromRelative(bmps[index].getWidth() * 1.2f);
        }
        float ww = w;
        int hh = Math.round(ww / animImage.getWhScale());

        // 初始化背景粒子扩散的范围
        if (pathMeasure == null) {
            Path p = new Path();
            float mar = getIValueFromRelative(120);

            float ri = getFWidthFromRelative(1080) - mar, bo = getFHeightFromRelative(1080) - mar;
            RectF rect = new RectF(mar, mar, ri, bo);

            p.addRect(rect, Path.Direction.CW);
            p.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(p, true);
            float length = pathMeasure.getLength();
            // Rounding the count and then dividing the length back spaces the slots exactly around
            // the closed path, e.g. a 3360-pixel perimeter with a 180-pixel target gives 19 slots
            // about 176.8 pixels apart.
            maxRose = Math.round(length / getIValueFromRelative(distance));
            distance = length / maxRose;

            float mar2 = getIValueFromRelative(120);
            this.rect = new RectF(mar2, mar2, getFWidthFromRelative(1080) - mar2, getFHeightFromRelative(1080) - mar2);

            Shader mShader = new LinearGradient(0, 0, getFWidthFromRelative(1080), getFHeightFromRelative(1080),
                    new int[]{
                            Color.parseColor("#dac46f"),
                            Color.parseColor("#bb9432"),
                    },
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP);
            paint.setShader(mShader);
        }
        // 初始化粒子的位置和动画
        float[] pos = new float[]{0, 0};

        // Retries until an unused slot comes up; this ends only because onTouch stops at maxRose,
        // so at least one free slot always remains.
        int xxx;
        do {
            xxx = random.nextInt(maxRose);
        } while (usedPositions.contains(xxx));
        usedPositions.add(xxx);

        pathMeasure.getPosTan((float) xxx * distance, pos, null);
        animImage.setShowWidth(w);
        // Adds a random offset of −50 to 49 relative units on each axis.
        int rx = getIValueFromRelative(random.nextInt(100) - 50);
        int ry = getIValueFromRelative(random.nextInt(100) - 50);
        animImage.setX(pos[0] - w / 2.0f + rx);
        animImage.setY(pos[1] - hh / 2.0f + ry);

        // Grows from 20% to full size in 500 ms; the end time of Long.MAX_VALUE gives the sticker
        // no practical expiry.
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
     * Maps a value on the 1080-unit scale to canvas pixels, e.g. 1080 on a 1920-pixel-tall canvas
     * gives 1920.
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
    public void onDraw(Canvas canvas, long currentTime) {
        if (rect != null) {
            // Uses the width ratio for both axes to fit the stored rectangle to the actual canvas;
            // drawing before super.onDraw leaves whatever the superclass paints on top of the
            // frame.
            float scaleFactor = canvas.getWidth() / canvasWidth;
            drawRect.set(rect.left * scaleFactor, rect.top * scaleFactor, rect.right * scaleFactor, rect.bottom * scaleFactor);
            canvas.drawRect(drawRect,paint );
        }
        super.onDraw(canvas, currentTime);

    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and cleared only when the delete record call returns
        // true.
        if (delCreateObjectRecord(VDHeartFramePart.class)) {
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
        if (isFirst) {
            addAnimImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        //动画控制器
        valueAnimator.setCurrentPlayTime(currentTime - startTime);

        // lastAddTime resets even when the cap blocks an addition, so the timing check keeps the
        // same pacing.
        if (Math.abs(currentTime - lastAddTime) > addOffsetTime) {
            if (rose < maxRose) {
                addAnimImage(currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

    @Override
    public int hashCode() {
        return -961040472;
    }

}
