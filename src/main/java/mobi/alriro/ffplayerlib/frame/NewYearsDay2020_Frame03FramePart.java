/*
 * Builds an animated photo frame from thirteen bundled images, adding sprites to the shared
 * animImages list in response to touches and drawing one fixed badge on every frame. The first
 * touch lays down the static scene: a central square that grows from zero, two or three spinning
 * images in the strips around it, and one flickering image under it. Later touches add short-lived
 * wobbling images every third of duration and bursts of dots flying outward every sixth. All
 * sprite times are passed as touchTime - startTime, so they are relative to the part's start. The
 * bitmap cache is static and shared by every instance.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class NewYearsDay2020_Frame03FramePart extends AbsTouchAnimPart {


    /**
     * The order matters: onDraw and each add method pick a bitmap by its fixed index in bmps,
     * which the constructor fills in this same order.
     */
    private static String[] paths = new String[]{
            "frame/new_years_day_2020_03/01.webp",
            "frame/new_years_day_2020_03/02.webp",
            "frame/new_years_day_2020_03/03.webp",
            "frame/new_years_day_2020_03/04.webp",
            "frame/new_years_day_2020_03/05.webp",
            "frame/new_years_day_2020_03/06.webp",
            "frame/new_years_day_2020_03/07.webp",
            "frame/new_years_day_2020_03/08.webp",
            "frame/new_years_day_2020_03/09.webp",
            "frame/new_years_day_2020_03/10.webp",
            "frame/new_years_day_2020_03/11.webp",
            "frame/new_years_day_2020_03/12.webp",
            "frame/new_years_day_2020_03/13.webp",
    };

    /**
     * Static, so all instances share one set of bitmaps: it is only filled when
     * addCreateObjectRecord returns true, and only recycled and cleared when delCreateObjectRecord
     * returns true.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Chooses the horizontal lane for the next add04AnimImage call (0 left strip, 1 middle,
     * anything higher right strip); onTouch resets it to 0 after the first batch.
     */
    private int lastIndex = 0;

    public NewYearsDay2020_Frame03FramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(NewYearsDay2020_Frame03FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        paintMovie = new Paint();
    }


    private void addFirstAnimImage(float x, float y, long touchTime) {
        if (bmps == null) return;
        Bitmap bitmap = bmps[0];
        if (bitmap == null || bitmap.isRecycled()) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);
        animImage.setStartTime(touchTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);

        // Half the shorter canvas side, e.g. 540 on a 1080x1920 canvas, which with the centering
        // below puts the square at x 270, y 690; add04AnimImage and add10AnimImage derive their
        // positions from this same square.
        float width = Math.min(canvasWidth, canvasHeight) / 2f;

        animImage.setShowWidth(width);


        animImage.setX((canvasWidth - animImage.getShowWidth()) / 2f);
        animImage.setY((canvasHeight - animImage.getShowWidth()) / 2f);

        List<ValueAnimator> animators = new ArrayList<>();
        // Both axes scale from 0 to 1 over a third of duration, so the square grows out of nothing
        // when the frame first appears.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 0f, 1f);
        xScale.setDuration(duration / 3);
        animators.add(xScale);
        ObjectAnimator yScale = ObjectAnimator.ofFloat(animImage, "yScale", 0f, 1f);
        yScale.setDuration(duration / 3);
        animators.add(yScale);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    private void add04AnimImage(float x, float y, long touchTime) {
        if (bmps == null) return;
        Bitmap bitmap = bmps[3];
        if (bitmap == null || bitmap.isRecycled()) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);
        animImage.setAlpha(255);

        animImage.setShowWidth(getFValueFromRelative(100));

        animImage.setStartTime(touchTime);
        animImage.setEndTime(Long.MAX_VALUE);

        // wid is the side of the central square and qw the width of each strip beside it, e.g. 540
        // and 270 on a 1080-wide canvas.
        float wid = Math.min(canvasWidth, canvasHeight) / 2f;
        float qw = (canvasWidth - wid) / 2f;

        float rx, ry;
        try {
            float width = animImage.getShowWidth();
            // Left lane gives rx in [width, qw - width), the middle lane spans the square [qw, qw
            // + wid), and the right lane mirrors the left past the square's right edge plus one
            // width of margin.
            if (lastIndex == 0) {
                rx = random.nextInt((int) (qw - width - width)) + width;
            } else {
                if (lastIndex == 1) {
                    rx = random.nextInt((int) wid) + qw;
                } else {
                    rx = qw + wid + width + random.nextInt((int) (qw - width - width));
                }
            }

            // When rx falls within one width of the square's horizontal span, ry is kept out of it
            // by picking from the strip above it, [width, qyh - width); e.g. with height 1920, wid
            // 540 and width 100 that is [100, 590), or [1330, 1820) after the shift below.
            if (rx > qw - width && rx < qw + wid + width) {
                float qyh = (canvasHeight - wid) / 2f;
                ry = random.nextInt((int) (qyh - width - width)) + width;
                // This adds the top strip and wid to ry, so the lower position is ry + qyh + wid,
                // below the square.
                if (random.nextInt(2) == 0) ry += qyh + wid;
            } else {
                ry = random.nextInt((int) (canvasHeight - width - width)) + width;
            }
        } catch (Exception e) {
            // Random.nextInt throws IllegalArgumentException when its bound is not positive, as
            // when a strip is narrower than two widths, so the image falls back to any point on
            // the canvas.
            rx = random.nextInt((int) canvasWidth);
            ry = random.nextInt((int) canvasHeight);
        }

        lastIndex++;
        animImage.setX(rx);
        animImage.setY(ry);
        List<ValueAnimator> animators = new ArrayList<>();
        // One full turn per duration, restarting forever at a constant rate.
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        rotate1.setDuration(duration);
        rotate1.setRepeatMode(ValueAnimator.RESTART);
        rotate1.setRepeatCount(ValueAnimator.INFINITE);
        rotate1.setInterpolator(new LinearInterpolator());
        animators.add(rotate1);

        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        alpha.setDuration(duration / 2);
        rotate1.setInterpolator(new LinearInterpolator());
        animators.add(alpha);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void add10AnimImage(int x, int y, long touchTime) {
        if (bmps == null) return;
        Bitmap bitmap = bmps[10];
        if (bitmap == null || bitmap.isRecycled()) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);
        animImage.setStartTime(touchTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);

        // A sixth of the canvas width, centered horizontally; the y below is the bottom edge of
        // the central square, e.g. 540 + (1920 - 540) / 2 = 1230.
        animImage.setShowWidth(canvasWidth / 6f);

        animImage.setX((canvasWidth - animImage.getShowWidth()) / 2f);

        float width = Math.min(canvasWidth, canvasHeight) / 2f;
        animImage.setY(width + (canvasHeight - width) / 2f);

        List<ValueAnimator> animators = new ArrayList<>();
        // Animates the brightness property through these keyframes, playing forward and then
        // backward without end, so the image flickers on a loop.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "brightness", 0, 40, 85, 79, 100, 70, 85, 79, 85, 79, 85, 79, 100, 70, 85, 79, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        alpha.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(alpha);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void addAnimImage(float x, float y, long touchTime) {
        if (bmps == null) return;
        // Picks bmps[4] or bmps[5] with equal chance.
        Bitmap bitmap = bmps[4 + random.nextInt(2)];
        if (bitmap == null || bitmap.isRecycled()) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);
        animImage.setAlpha(255);

        animImage.setShowWidth(getFValueFromRelative(60));

        animImage.setStartTime(touchTime);
        // Lives a third of duration plus up to one extra second, so each batch fades out before
        // long.
        animImage.setEndTime(touchTime + duration / 3 + random.nextInt(1000));

        float wid = Math.min(canvasWidth, canvasHeight) / 2f;
        float qw = (canvasWidth - wid) / 2f;

        float rx, ry;
        try {
            float width = animImage.getShowWidth();
            // Unlike add04AnimImage, rx may be anywhere between one width from each edge; the same
            // rule then keeps ry out of the band holding the central square.
            rx = random.nextInt((int) (canvasWidth - width - width)) + width;
            if (rx > qw - width && rx < qw + wid + width) {
                float qyh = (canvasHeight - wid) / 2f;
                ry = random.nextInt((int) (qyh - width - width)) + width;
                if (random.nextInt(2) == 0) ry += qyh + wid;
            } else {
                ry = random.nextInt((int) (canvasHeight - width - width)) + width;
            }
        } catch (Exception e) {
            rx = random.nextInt((int) canvasWidth);
            ry = random.nextInt((int) canvasHeight);
        }


        animImage.setX(rx);
        animImage.setY(ry);

        animImage.setRotate(random.nextInt(360));


        long d = animImage.getEndTime() - animImage.getStartTime();

        List<ValueAnimator> animators = new ArrayList<>();

        float r = getFValueFromRelative(10);

        // A point r away from the start, in the direction rotate + 135 degrees, so the wobble
        // direction depends on each image's own tilt.
        double x0 = animImage.getX() + r * Math.cos(Math.toRadians(animImage.getRotate() + 135));
        double y0 = animImage.getY() + r * Math.sin(Math.toRadians(animImage.getRotate() + 135));

        // CycleInterpolator(2) maps progress to a sine with two full periods, so x and y swing
        // from rx, ry toward x0, y0 and equally past the start the other way, twice, ending back
        // at the start.
        ObjectAnimator x1 = ObjectAnimator.ofFloat(animImage, "x", rx, (float) x0);
        x1.setDuration(d);
        x1.setInterpolator(new CycleInterpolator(2));
        animators.add(x1);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(animImage, "y", ry, (float) y0);
        y1.setDuration(d);
        y1.setInterpolator(new CycleInterpolator(2));
        animators.add(y1);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Created in the constructor and used only by onDraw for the fixed top-right badge.
     */
    Paint paintMovie;

    @Override
    public void onDraw(Canvas canvas, long playTime) {

        if (bmps != null) {
            Bitmap bitmap = bmps[1];
            if (bitmap != null && !bitmap.isRecycled()) {
                // The badge box is rel(100) by rel(80), placed rel(62) from the top and rel(200)
                // in from the right edge; the bitmap is stretched to fill it.
                float l = canvasWidth - getIValueFromRelative(200);
                float t = getIValueFromRelative(62);

                paintMovie.setAntiAlias(true);

                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                RectF dst = new RectF(l, t, l + getIValueFromRelative(100), t + getIValueFromRelative(80));
                canvas.drawBitmap(bitmap, src, dst, paintMovie);

            }
        }

        // The badge is drawn first, so whatever super.onDraw draws later lands on top of it.
        super.onDraw(canvas, playTime);
    }


    private void addDotImage(int x, int y, long touchTime) {
        if (bmps == null) return;
        // One of bmps[6] to bmps[9], chosen at random.
        Bitmap bitmap = bmps[6 + random.nextInt(4)];
        if (bitmap == null || bitmap.isRecycled()) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);
        animImage.setAlpha(255);

        animImage.setShowWidth(getFValueFromRelative(20));

        animImage.setStartTime(touchTime);
        animImage.setEndTime(touchTime + duration + random.nextInt(2000));

        animImage.setRotate(random.nextInt(360));

        long d = animImage.getEndTime() - animImage.getStartTime();

        // Each dot starts on a circle of radius a quarter of the shorter side around the canvas
        // center, at a random angle, and moves along that same ray to a distance of the longer
        // side. For example, on 1080x1920 at angle 0 it goes from x 810 to x 2460, which is past
        // the edge.
        float r = Math.min(canvasWidth, canvasHeight) / 4.0f;

        float x1 = Math.max(canvasWidth, canvasHeight);

        animImage.setX((float) (canvasWidth / 2f + r * Math.cos(Math.toRadians(animImage.getRotate()))));
        animImage.setY((float) (canvasHeight / 2f + r * Math.sin(Math.toRadians(animImage.getRotate()))));

        double x0 = canvasWidth / 2f + x1 * Math.cos(Math.toRadians(animImage.getRotate()));
        double y0 = canvasHeight / 2f + x1 * Math.sin(Math.toRadians(animImage.getRotate()));

        List<ValueAnimator> animators = new ArrayList<>();
        // With a single value, ObjectAnimator reads the start value from the property when it
        // begins, which here is the start point set above.
        ObjectAnimator x2 = ObjectAnimator.ofFloat(animImage, "x", (float) x0);
        x2.setDuration(d);
        animators.add(x2);
        ObjectAnimator y2 = ObjectAnimator.ofFloat(animImage, "y", (float) y0);
        y2.setDuration(d);
        animators.add(y2);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    @Override
    public void onRelease() {
        // Returns early unless delCreateObjectRecord returns true, so the shared bitmaps stay
        // loaded for any other instance still in use.
        if (!delCreateObjectRecord(NewYearsDay2020_Frame03FramePart.class)) return;
        Bitmap[] bitmaps = bmps;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Nulling the slots makes the null checks in onDraw and the add methods skip these entries
        // after release.
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long touchTime) {
        //首次进入添加背景
        if (isFirst) {
            // The static scene is built once: one square, two or three spinning images and one
            // flickering image, with no end time.
            addFirstAnimImage(0, 0, touchTime - startTime);
            int num = random.nextInt(2) + 2;
            for (int i = 0; i < num; i++) {
                add04AnimImage(0, 0, touchTime - startTime);
            }
            add10AnimImage(0, 0, touchTime - startTime);

            isFirst = false;
            lastIndex = 0;
            // Both timers start at the first touch, so the first wobble and dot batches come only
            // after their intervals pass.
            lastAddTime = lastAddTime2 = touchTime;
        }
        // abs lets a jump backward in time also start a new batch. For example, with duration 3000
        // a new batch comes after more than 1000 ms.
        if (Math.abs(touchTime - lastAddTime) > duration / 3) {
            int num = random.nextInt(2) + 2;
            for (int i = 0; i < num; i++) {
                addAnimImage(0, 0, touchTime - startTime);
            }
            lastAddTime = touchTime;
        }

        // Dots come twice as often as the wobbling images, 5 to 9 at a time.
        if (Math.abs(touchTime - lastAddTime2) > duration / 6) {
            int num = random.nextInt(5) + 5;
            for (int i = 0; i < num; i++) {
                addDotImage(0, 0, touchTime - startTime);
            }
            lastAddTime2 = touchTime;
        }


    }

    @Override
    public int hashCode() {
        // Every instance returns this same constant, so all instances of the class hash alike.
        return -511877139;
    }
}
