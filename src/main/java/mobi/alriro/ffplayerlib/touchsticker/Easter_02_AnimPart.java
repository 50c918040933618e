/*
 * Spawns Easter particle images along curved paths wherever the user touches, and draws one trail
 * bitmap at the most recent touch. onTouch throttles calls to addAnimImage, which builds an
 * AnimImage and a set of animators and appends it to the inherited animImages list. addAnimImage
 * also pushes the shared endTime later. onDraw calls the base drawing first, then scales the trail
 * bitmap at the latest touch that has already happened. During the last two seconds before endTime
 * it fades that bitmap by seeking showAlphaa. The particle bitmaps are static and shared by all
 * instances; they are loaded in the constructor and recycled in onRelease, each behind the
 * base-class record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class Easter_02_AnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[13];//13
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Trail bitmap (asset 01), drawn by onDraw and used to offset each particle path's start;
     * being static, every constructor reassigns it, not only the first.
     */
    private static Bitmap bmptmp;
    private Paint paint;
    private int lastNext = 0;
    /**
     * Never started; onDraw seeks it with setCurrentPlayTime so its listener writes the alpha of
     * the shared paint.
     */
    ValueAnimator showAlphaa;


    public Easter_02_AnimPart(Context context, long duration) {
        super(context, duration);
        paint = new Paint();
        bmptmp = getImageFromAssets("touchanim/easter_02/01.webp");
        // If the trail bitmap fails to load, construction stops here, leaving the particle bitmaps
        // and showAlphaa unset; onDraw and addAnimImage both test bmptmp before doing anything.
        if (bmptmp == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/easter_02/0" + (i + 1) + ".webp";
        }
        // The static bitmaps are loaded only when this record call returns true, so instances
        // share one set; onRelease releases them behind the matching delete call.
        if (addCreateObjectRecord(Easter_02_AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);

                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        showAlphaa = ValueAnimator.ofInt(255, 0);
        showAlphaa.setDuration(500);
        showAlphaa.setInterpolator(new LinearInterpolator());
        showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                paint.setAlpha((int) animation.getAnimatedValue());
            }
        });
    }


    private void addAnimImage(float x, float y, long start) {
        if (bmps == null || bmptmp == null) {
            return;
        }
        //图片
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        // nextInt(12) + 1 gives 1..12, so index 0, the same asset as the trail bitmap, is never
        // picked as a particle.
        int next = random.nextInt(12) + 1;
        bitmapList.add(bmps[next]);
        animImage.setImages(bitmapList);
        long end = start + duration;
        // endTime grows to cover the latest particle; it never shrinks.
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int imageW, imageH;
        //起点大小，+-
        if (next > 12 || next == 5 || next == 8 || next == 11 || next == 4) {
            imageW = getIValueFromRelative(20);
            imageH = Math.round(imageW / animImage.getWhScale());

        } else {
            imageW = getIValueFromRelative(125) + (random.nextInt(2) == 0 ? (-getIValueFromRelative(15)) : (getIValueFromRelative(10)));
            imageH = Math.round(imageW / animImage.getWhScale());
        }

        // Jitters the spawn point up and to the left by 0 to 19 relative units on each axis.
        x = x + getFValueFromRelative(random.nextInt(20)) * -1;
        y = y + getFValueFromRelative(random.nextInt(20)) * -1;

        animImage.setX(x - imageW / 2);
        animImage.setY(y - imageH / 2);
        animImage.setShowWidth(imageW);
        List<ValueAnimator> animators = new ArrayList<>();

        int rand = random.nextInt(5);
        float ctrollX = 0;
        float ctrollY = 0;
        float toX = 0;
        float toY = 0;
        // Five trajectories. In cases 0 to 3 the control point lies up-left of the touch, and the
        // end is picked left or right. toY = y - (toX - x) then puts the end on a diagonal: for
        // example, toX = x + 400 gives toY = y - 400 (up-right), while ending left lands below.
        // Case 4 goes straight up-left by 800 units.
        if (rand == 0) {
            ctrollX = x - getIValueFromRelative(200) - getIValueFromRelative(
                    random.nextInt(300));
            ctrollY = y - getIValueFromRelative(200) - getIValueFromRelative(
                    random.nextInt(300));
            int left = random.nextInt(2);
            if (left == 0) {
                toX = x - getIValueFromRelative(300) - getIValueFromRelative(
                        random.nextInt(300));
            } else {
                toX = x + getIValueFromRelative(300) + getIValueFromRelative(
                        random.nextInt(300));
            }
            toY = y - (toX - x);
        } else if (rand == 1) {
            ctrollX = x - getIValueFromRelative(300) - getIValueFromRelative(
                    random.nextInt(300));
            ctrollY = y - getIValueFromRelative(300) - getIValueFromRelative(
                    random.nextInt(300));
            int left = random.nextInt(2);
            if (left == 0) {
                toX = x - getIValueFromRelative(400) - getIValueFromRelative(
                        random.nextInt(300));
            } else {
                toX = x + getIValueFromRelative(400) + getIValueFromRelative(
                        random.nextInt(300));
            }
            toY = y - (toX - x);
        } else if (rand == 2) {
            ctrollX = x - getIValueFromRelative(400) - getIValueFromRelative(
                    random.nextInt(400));
            ctrollY = y - getIValueFromRelative(400) - getIValueFromRelative(
                    random.nextInt(400));
            int left = random.nextInt(2);
            if (left == 0) {
                toX = x - getIValueFromRelative(500) - getIValueFromRelative(
                        random.nextInt(300));
            } else {
                toX = x + getIValueFromRelative(500) + getIValueFromRelative(
                        random.nextInt(300));
            }
            toY = y - (toX - x);
        } else if (rand == 3) {
            ctrollX = x - getIValueFromRelative(200) - getIValueFromRelative(
                    random.nextInt(200));
            ctrollY = y - getIValueFromRelative(200) - getIValueFromRelative(
                    random.nextInt(200));
            int left = random.nextInt(2);
            if (left == 0) {
                toX = x - getIValueFromRelative(200) - getIValueFromRelative(
                        random.nextInt(200));
            } else {
                toX = x + getIValueFromRelative(200) + getIValueFromRelative(
                        random.nextInt(200));
            }
            toY = y - (toX - x);
        } else {
            ctrollX = x - getIValueFromRelative(200) - getIValueFromRelative(
                    random.nextInt(200));
            ctrollY = y - getIValueFromRelative(200) - getIValueFromRelative(
                    random.nextInt(200));

            toX = x - getIValueFromRelative(800);
            toY = y - getIValueFromRelative(800);
        }

        // The curve starts from the touch offset by the trail bitmap's size, not from the
        // particle's centred x and y.
        Path p = new Path();
        p.moveTo(x - getIValueFromRelative(bmptmp.getWidth() / 1.5f),
                y - getIValueFromRelative(bmptmp.getHeight()) / 2.8f);
        p.quadTo(ctrollX, ctrollY, toX, toY);
        final float[] point = new float[2];
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(p, false);
        // The animated value is a distance along the curve. getPosTan turns it into a point, which
        // overwrites the X and Y set above, so the image's top-left corner follows the path.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, pathMeasure.getLength());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, point, null);
                animImage.setX(point[0]);
                animImage.setY(point[1]);
            }
        });
        animator.setDuration(duration);
        animators.add(animator);


        //alpha
        long showDuration = (long) (duration / 2f);
        // Seven keyframes make six equal segments, and only the last drops from 255 to 0. With
        // showDuration = duration / 2 and duration 3000, the image is opaque until 1250 ms and
        // gone at 1500 ms.
        ObjectAnimator animator2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255,
                255, 0);
        animator2.setDuration(showDuration);
        animators.add(animator2);


        //缩放
        if (9 == next || 10 == next || 6 == next) {
            animImage.setXScale(0.5f);
            animImage.setYScale(0.5f);
        } else {
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(animImage, "xScale", 0.5f, 1f, 1.2f,
                    0.8f);
            animator4.setDuration(duration);
            animators.add(animator4);

            animator4 = ObjectAnimator.ofFloat(animImage, "yScale", 0.5f, 1f, 1.2f, 0.8f);
            animator4.setDuration(duration);
            animators.add(animator4);
        }


        // Rotation spins from 0 to a random angle of up to 259 degrees, clockwise or
        // counter-clockwise.
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(
                2) == 0 ? -random.nextInt(260) : random.nextInt(260));
        animator6.setDuration(duration);
        animators.add(animator6);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }



    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        super.onDraw(canvas, currentTime);
        // The guard returns when either is null, so drawing needs both bmptmp and paint.
        if (bmptmp == null || paint == null) {
            return;
        }

        Matrix matrix = new Matrix();
        // Keeps the last touch whose offset is not after realTime and stops at the first later
        // one, so it relies on touchDataList being in time order.
        long realTime = currentTime - startTime;
        TouchData touchData = null;
        for (TouchData tData : touchDataList) {
            if (tData.time - startTime <= realTime) {
                touchData = tData;
            } else {
                break;
            }
        }

        if (touchData != null) {
            // bmpsx2 maps the trail bitmap's width to 250 relative units. The translation is in
            // canvasWidth coordinates, and canvasxc then rescales everything to the real canvas.
            float bmpsx2 = getIValueFromRelative(250) / (float) bmptmp.getWidth();//缩放
            float canvasxc = canvas.getWidth() * 1f / canvasWidth;//canvas 缩放
            matrix.postScale(bmpsx2, bmpsx2);
            matrix.postTranslate(
                    (float) touchData.x -
                            getIValueFromRelative(bmptmp.getWidth() / 1.5f),
                    (float) touchData.y -
                            getIValueFromRelative(
                                    bmptmp.getHeight() / 1.5f));
            matrix.postScale(canvasxc, canvasxc);

            //结束前2秒内由showAlphaa控制透明度
            if (endTime - currentTime < 2000) {
                long realshowtime = endTime - currentTime;
                if (showAlphaa != null) {
                    showAlphaa.setCurrentPlayTime(2000 - (realshowtime));
                }
            } else {
                // Restores full opacity because the same paint is reused frame after frame.
                paint.setAlpha(255);
            }
            canvas.drawBitmap(bmptmp, matrix, paint);
        }
    }




    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when the delete record call returns true;
        // bmptmp is recycled but keeps its reference.
        if (delCreateObjectRecord(Easter_02_AnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            if (bmptmp != null && !bmptmp.isRecycled()) {
                bmptmp.recycle();
            }
        }

    }

    @Override
    public int hashCode() {
        // A fixed value, so every instance of this class hashes the same.
        return -155944851;
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch spawns a particle at once. After that, one spawns whenever more than
        // duration / 120 ms has passed, e.g. more than 25 ms for a 3000 ms duration.
        if (isFirst) {
            addAnimImage(x, y, currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        if (Math.abs(currentTime - lastAddTime) > (duration / 120)) {
            addAnimImage(x, y, currentTime - startTime);
            lastAddTime = currentTime;
        }

    }
}
