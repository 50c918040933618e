/*
 * Draws a touch effect in two layers: one follow image sits at the latest recorded touch point and
 * fades out near the end, and each emitted sticker flies along a random curved path while it
 * scales, turns and fades. onTouch throttles emissions and calls addAnimImage, which builds an
 * AnimImage with its animators, appends it to the inherited animImages list and raises endTime to
 * cover it. onDraw reads the inherited touchDataList to place the follow image. The sticker
 * bitmaps are static and shared between instances: the constructor fills them and onRelease
 * recycles them, each only when addCreateObjectRecord or delCreateObjectRecord returns true.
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

public class Valentines2020_03AnimPart extends AbsTouchAnimPart {
    /**
     * Shared by all instances; addAnimImage never picks slot 0. The images are recycled only when
     * delCreateObjectRecord returns true in onRelease.
     */
    private static Bitmap[] bmps;
    private static String[] paths = new String[19];
    /**
     * The follow image drawn by onDraw. If it fails to load, the constructor returns early, and
     * both onDraw and addAnimImage then do nothing.
     */
    private static Bitmap bmptmp = null;
    /**
     * Counter that drives the round-robin choice of sticker images in addAnimImage.
     */
    private int lastNext = 0;
    private Paint paint;

    /**
     * The fade used by onDraw. It is never started; onDraw scrubs it with setCurrentPlayTime, and
     * its listener writes alpha 255 down to 0 into paint.
     */
    ValueAnimator showAlphaa;

    static {
        bmps = new Bitmap[paths.length];
    }

    public Valentines2020_03AnimPart(Context context, long duration) {
        super(context, duration);
        paint = new Paint();
        bmptmp = getImageFromAssets("touchanim/valentines_2020_03/01.webp");
        if (bmptmp == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/valentines_2020_03/0" + (i + 1) + ".webp";
        }

        // The bitmaps are static, so they load only when addCreateObjectRecord returns true. Other
        // instances reuse the arrays as already filled.
        if (addCreateObjectRecord(Valentines2020_03AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap( context.getResources(), paths[i]);
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        showAlphaa = ValueAnimator.ofInt(255, 0);
        // A 500 ms linear fade. For example, at play time 200 ms the value is 255 - 0.4 * 255 =
        // 153.
        showAlphaa.setDuration(500);
        showAlphaa.setInterpolator(new LinearInterpolator());
        showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                paint.setAlpha(alpha);
            }
        });
    }

    /**
     * Picks the most recent touch whose offset from startTime is not after the elapsed time. The
     * loop stops at the first later entry, so touchDataList must be in time order. Nothing is
     * drawn before the first touch.
     */
    @Override
    public void onDraw(Canvas canvas, long time) {
        super.onDraw(canvas, time);
        if (bmptmp == null || paint == null) {
            return;
        }
        TouchData touchData = null;
        Matrix matrix = new Matrix();
        long timeAdd = time - startTime;
        for (TouchData data : touchDataList) {
            if (data.time - startTime > timeAdd) {
                break;
            }
            touchData = data;
        }
        if (touchData != null) {
            // Scales the follow image to 125 relative units wide, then shifts it up and left by
            // its bitmap size divided by 1.2. scalew maps from canvasWidth space to the real
            // canvas and is applied last, so the translation is scaled too.
            float wScale = getIValueFromRelative(125) / (float) bmptmp.getWidth();
            float scalew = canvas.getWidth() / canvasWidth;
            matrix.postScale(wScale, wScale);
            matrix.postTranslate(touchData.x - getIValueFromRelative(bmptmp.getWidth() / 1.2f), touchData.y - getIValueFromRelative(bmptmp.getHeight() / 1.2f));
            matrix.postScale(scalew, scalew);
            // x is the time left before endTime. In the last 2000 ms the fade is scrubbed to 2000
            // - x, so its half second runs at the start of that window. For example, x = 1800
            // gives play time 200 and alpha 153. Before that window, alpha is held at 255.
            long x = endTime - time;
            if (x < 2000) {
                if (showAlphaa != null) {
                    showAlphaa.setCurrentPlayTime(2000 - x);
                }
            }else{
                paint.setAlpha(255);
            }
            canvas.drawBitmap(bmptmp, matrix, paint);
        }
    }

    /**
     * Recycles the shared bitmaps, including bmptmp, and nulls the table slots. This happens only
     * when delCreateObjectRecord returns true.
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(Valentines2020_03AnimPart.class)) {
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

    /**
     * The first touch always emits an image. Later touches emit only when more than duration / 100
     * ms have passed since the last emission, e.g. 30 ms for a 3000 ms duration. Image times are
     * stored relative to startTime.
     */
    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 100) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    /**
     * Builds one sticker from a chosen image, a size, a start point, a random quadratic path and
     * its move, fade, scale and rotate animators, then queues it in animImages.
     */
    private void addAnimImage(float touchx, float touchy, long offsetTime) {
        if (bmps == null || bmptmp == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // lastNext is post-incremented, so successive calls cycle next through 1 to 18: lastNext 0
        // gives 1, 17 gives 18, and 18 wraps back to 1.
        int last = lastNext++;
        // index 0 is the image drawn at the touch point, so it is skipped here
        int next = last % (bmps.length - 1) + 1;
        images.add(bmps[next]);
        animImage.setImages(images);
        long sTime = offsetTime;
        long eTime = offsetTime + duration;
        // eTime is relative to startTime. endTime is only ever raised, so the part lasts until its
        // latest image ends.
        if (endTime < startTime + eTime) {
            endTime = startTime + eTime;
        }
        animImage.setStartTime(sTime);
        animImage.setEndTime(eTime);
        animImage.setAlpha(255);
        int sizew = getIValueFromRelative(125);
        // The listed indices are drawn 20 relative units wide. Others start at 125 and randomly
        // lose 15 or gain 10, giving 110 or 135.
        if (next > 12 || next == 5 || next == 8 || next == 11 || next == 4) {
            sizew = getIValueFromRelative(20);
        } else {
            int nextInt = random.nextInt(2);
            sizew += nextInt == 0 ? -1 * getIValueFromRelative(15) : +getIValueFromRelative(10);
        }
        // Height follows from the width through the image's getWhScale().
        int sizeh = Math.round(sizew / animImage.getWhScale());
        // The start point jitters 0 to 19 relative units up and left of the touch.
        float x = touchx + getFValueFromRelative(random.nextInt(20)) * -1;
        float y = touchy + getFValueFromRelative(random.nextInt(20)) * -1;
        // Centres the image on the jittered point until moveAnim first writes X and Y.
        animImage.setX(x - (sizew / 2));
        animImage.setY(y - (sizeh / 2));
        animImage.setShowWidth(sizew);
        float toX = x;
        float toY = y;
        float con = 0;
        float cony = 0;
        // Four path shapes that differ only in spread. The control point lies up and left of the
        // start. The end lies on the diagonal toX = x + ii, toY = y - ii: up-right when ii is
        // positive, down-left when it is negative. For example, branch 0 puts the control 200 to
        // 499 units up-left and makes ii 300 to 599 units in size.
        int i1 = random.nextInt(4);
        if (i1 == 0) {
            con = x - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(300));
            cony = y - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(300));
            int i = random.nextInt(2);
            int ii = getIValueFromRelative(300);
            ii = i == 0 ? -ii - getIValueFromRelative(random.nextInt(300)) : ii + getIValueFromRelative(random.nextInt(300));
            toX = x + ii;
            toY = y - ii;
        } else if (i1 == 1) {
            con = x - getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(300));
            cony = y - getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(300));
            int i = random.nextInt(2);
            int ii = getIValueFromRelative(400);
            ii = i == 0 ? -ii - getIValueFromRelative(random.nextInt(300)) : ii + getIValueFromRelative(random.nextInt(300));
            toX = x + ii;
            toY = y - ii;
        } else if (i1 == 2) {
            con = x - getIValueFromRelative(400) - getIValueFromRelative(random.nextInt(400));
            cony = y - getIValueFromRelative(400) - getIValueFromRelative(random.nextInt(400));
            int i = random.nextInt(2);
            int ii = getIValueFromRelative(500);
            ii = i == 0 ? -ii - getIValueFromRelative(random.nextInt(300)) : ii + getIValueFromRelative(random.nextInt(300));
            toX = x + ii;
            toY = y - ii;
        } else {
            con = x - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(200));
            cony = y - getIValueFromRelative(200) - getIValueFromRelative(random.nextInt(200));
            int i = random.nextInt(2);
            int ii = getIValueFromRelative(200);
            ii = i == 0 ? -ii - getIValueFromRelative(random.nextInt(200)) : ii + getIValueFromRelative(random.nextInt(200));
            toX = x + ii;
            toY = y - ii;
        }


        Path path = new Path();
        // The curve starts offset up and left of the jittered point by bmptmp's size (width
        // divided by 1.5, full height), not by the sticker's own size.
        path.moveTo(x - getIValueFromRelative((bmptmp.getWidth() / 1.5f)), y - getIValueFromRelative((bmptmp.getHeight())));
        path.quadTo(con, cony, toX, toY);

        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);

        List<ValueAnimator> valueAnimators = new ArrayList<>();
        // Animates the distance travelled along the curve. getPosTan turns each distance into a
        // point, which is copied into the image's X and Y.
        ValueAnimator moveAnim = ValueAnimator.ofFloat(0.0f,
                pathMeasure.getLength());
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                float[] point = new float[2];

                pathMeasure.getPosTan(value, point, null);

                animImage.setX(point[0]);
                animImage.setY(point[1]);
            }
        });
        moveAnim.setDuration(duration);
        valueAnimators.add(moveAnim);

        // The fade runs for half the lifetime with keyframes 255, 255, 0. The image stays opaque
        // for the first quarter and reaches 0 at the midpoint.
        long alphaTime = (long) ((duration) / 2f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 0);
        alphaAnim.setDuration(alphaTime);
        valueAnimators.add(alphaAnim);

        // Both axes share keyframes 0.5, 1.0, 1.2, 0.8 spread evenly over the lifetime: the
        // sticker grows, overshoots, then settles smaller.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.5f, 1.0f, 1.2f, 0.8f);
        xAnim.setDuration(duration);
        valueAnimators.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.5f, 1.0f, 1.2f, 0.8f);
        yAnim.setDuration(duration);
        valueAnimators.add(yAnim);


        // Turns by up to 259 degrees, clockwise or counter-clockwise at random.
        int rn = random.nextInt(2);
        rn = rn == 0 ? -random.nextInt(260) : random.nextInt(260);
        ObjectAnimator rAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, rn);
        rAnim.setDuration(duration);
        valueAnimators.add(rAnim);

        animImage.setAnimators(valueAnimators);

        animImages.add(animImage);
    }

    /**
     * Every instance returns the same constant hash.
     */
    @Override
    public int hashCode() {
        return -155944851;
    }
}
