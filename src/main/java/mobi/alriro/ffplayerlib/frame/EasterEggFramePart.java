/*
 * Spawns falling, spinning, fading egg, bar and dot sprites when the frame is touched, and times
 * each one in plane time. The constructor fills three static bitmap arrays from assets, and every
 * instance shares them. onTouch adds a batch of 4 dots, 6 bars and 2 eggs on the first touch, then
 * at most one batch per quarter of duration. Each add method builds an AnimImage with its own
 * animator list and appends it to animImages. Loading and recycling the shared bitmaps happen only
 * when the base-class record calls return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

public class EasterEggFramePart extends AbsTouchAnimPart {
    /**
     * Eight egg images; each new egg uses one of them, chosen at random.
     */
    private static String[] eggPaths = {"frame/easter_egg/08.webp", "frame/easter_egg/09.webp", "frame/easter_egg/10.webp", "frame/easter_egg/11.webp"
            , "frame/easter_egg/12.webp", "frame/easter_egg/13.webp", "frame/easter_egg/14.webp", "frame/easter_egg/15.webp"};

    private static String[] barPaths = {"frame/easter_egg/01.png", "frame/easter_egg/02.png", "frame/easter_egg/03.png", "frame/easter_egg/07.webp"};
    private static String[] dotPaths = {"frame/easter_egg/04.webp", "frame/easter_egg/05.png", "frame/easter_egg/06.png"};


    /**
     * These arrays are static, so they are filled once and shared by every instance. Their indexes
     * match the path arrays, and their entries are null after onRelease.
     */
    private static Bitmap[] eggBmps = new Bitmap[eggPaths.length];
    private static Bitmap[] barBmps = new Bitmap[barPaths.length];
    private static Bitmap[] dotBmps = new Bitmap[dotPaths.length];
    /**
     * Set by the constructor so that the first onTouch spawns a batch at once.
     */
    private boolean isFirst;
    /**
     * Time of the last spawned batch, in the same units as the time passed to onTouch.
     */
    private long lastAddTime;
    /**
     * Each flag cycles 0, 1, 2, 3 to choose the next horizontal quarter for its kind of sprite;
     * the flags belong to the instance, not the class.
     */
    private int eggFlag = 0;
    private int dotFlag = 0;
    private int barFlag = 0;

    public EasterEggFramePart(Context context, long planeStartTime) {
        super(context, planeStartTime);
        isFirst = true;
        // Bitmaps are loaded only when addCreateObjectRecord returns true; otherwise the static
        // arrays are left as they are.
        if (addCreateObjectRecord(EasterEggFramePart.class)) {
            for (int index = 0; index < eggPaths.length; index++) {
                eggBmps[index] = getImageFromAssets(eggPaths[index]);
            }
            for (int index = 0; index < barPaths.length; index++) {
                barBmps[index] = getImageFromAssets(barPaths[index]);
            }
            for (int index = 0; index < dotPaths.length; index++) {
                dotBmps[index] = getImageFromAssets(dotPaths[index]);
            }

        }


    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns a batch and sets lastAddTime to time. The check below then sees a
        // gap of zero, so with a non-negative duration the same call adds no second batch.
        if (isFirst) {
            for (int index = 0; index < 4; index++) {
                // The add methods ignore x and y and choose positions themselves. They are given
                // time relative to the base class startTime.
                addDotAnimImage(0, 0, time - startTime);
            }
            for (int index = 0; index < 6; index++) {
                addBarAnimImage(0, 0, time - startTime);
            }
            for (int index = 0; index < 2; index++) {
                addEggAnimImage(0, 0, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Example: with duration 2000, a later touch spawns a batch only if more than 500 has
        // passed since the last one. Because of Math.abs, a time earlier than lastAddTime by that
        // much also triggers a batch.
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int index = 0; index < 4; index++) {
                addDotAnimImage(0, 0, time - startTime);
            }
            for (int index = 0; index < 6; index++) {
                addBarAnimImage(0, 0, time - startTime);
            }
            for (int index = 0; index < 2; index++) {
                addEggAnimImage(0, 0, time - startTime);
            }
            lastAddTime = time;
        }

    }

    private void addEggAnimImage(float x, float y, long planeTime) {
        if (eggBmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int bmpPosition = random.nextInt(eggBmps.length);
        images.add(eggBmps[bmpPosition]);
        animImage.setImages(images);
        // Each sprite starts a random 0 to duration/4 - 1 after planeTime, which staggers a batch.
        // The cast applies to duration before the division, and nextInt needs a positive bound, so
        // duration must be at least 4.
        long startTime = planeTime + random.nextInt((int) duration / 4);
        long endTime = startTime + duration;
        // This local hides the field but equals it, since endTime is startTime plus duration.
        long duration = (int) (endTime - startTime);
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Clamped to 20 so that canvasWidth / 4 is at least 5 and every nextInt bound below stays
        // positive.
        int canvasWidth = (int) this.canvasWidth < 20 ? 20 : (int) this.canvasWidth;
        // The relative size is 50 to 149 before getIValueFromRelative converts it.
        int showWidth = getIValueFromRelative(random.nextInt(100) + 50);
        animImage.setShowWidth(showWidth);
        // Successive eggs go to the first, third, second and fourth quarter of the width. Each
        // sits at a random offset inside its quarter, centred by subtracting half its width. For
        // example, width 400, showWidth 100 and flag 1 give x from 150 to 249.
        if (eggFlag == 0) {
            x = random.nextInt(canvasWidth / 4) - showWidth / 2;
            animImage.setX(x);
            eggFlag = 1;

        } else if (eggFlag == 1) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth / 2 - showWidth / 2;
            animImage.setX(x);
            eggFlag = 2;
        } else if (eggFlag == 2) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth / 4 - showWidth / 2;
            animImage.setX(x);
            eggFlag = 3;
        } else if (eggFlag == 3) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth * 3 / 4 - showWidth / 2;
            animImage.setX(x);
            eggFlag = 0;
        }
        // The start is somewhere in the upper half, raised by showWidth; canvasHeight is clamped
        // to at least 20, so the nextInt bound is never zero.
        y = random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - showWidth;
        List<ValueAnimator> eggAnimators = new ArrayList<>();
        // The egg falls linearly by a relative 660 to 859 over its whole lifetime.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", y, y + getIValueFromRelative(random.nextInt(200) + 660));
        setAnim(yAnim, duration);
        eggAnimators.add(yAnim);
        // The fade-in (300), hold (duration - 600) and fade-out (300) add up to exactly duration.
        // The hold length therefore needs duration to be at least 600.
        ObjectAnimator animator3 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(animator3, 300);
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        setAnim(animator, duration - 300 - 300);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        setAnim(animator2, 300);
        eggAnimators.add(new LinearPlayAnimator(animator3, animator, animator2));
        // The sprite turns from angle1 to angle1 plus up to 139 degrees, in a direction set by
        // fix. For example, angle1 30, an added 100 and fix -1 give a turn from -30 to -130.
        int angle1 = random.nextInt(180);
        int angle2 = angle1 + random.nextInt(140);
        int fix = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator alphaObjAnim = ObjectAnimator.ofFloat(animImage, "rotate", angle1 * fix, angle2 * fix);
        setAnim(alphaObjAnim, duration);
        eggAnimators.add(alphaObjAnim);


        // Starts fully transparent so nothing shows before the fade-in runs.
        animImage.setAlpha(0);
        animImage.setAnimators(eggAnimators);
        animImages.add(animImage);
    }

    /**
     * Same scheme as the eggs, but with a relative size of 20 to 29, and the dot also shrinks
     * while it falls.
     */
    private void addDotAnimImage(float x, float y, long planeTime) {
        if (dotBmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int bmpPosition = random.nextInt(dotBmps.length);
        images.add(dotBmps[bmpPosition]);
        animImage.setImages(images);
        long startTime = planeTime + random.nextInt((int) duration / 4);
        long endTime = startTime + duration;
        long duration = (int) (endTime - startTime);
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int canvasWidth = (int) this.canvasWidth < 20 ? 20 : (int) this.canvasWidth;
        int showWidth = getIValueFromRelative(random.nextInt(10) + 20);
        animImage.setShowWidth((float) showWidth);
        if (dotFlag == 0) {
            x = random.nextInt(canvasWidth / 4) - showWidth / 2;
            animImage.setX(x);
            dotFlag = 1;

        } else if (dotFlag == 1) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth / 2 - showWidth / 2;
            animImage.setX(x);
            dotFlag = 2;
        } else if (dotFlag == 2) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth / 4 - showWidth / 2;
            animImage.setX(x);
            dotFlag = 3;
        } else if (dotFlag == 3) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth * 3 / 4 - showWidth / 2;
            animImage.setX(x);
            dotFlag = 0;
        }
        y = random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - showWidth;
        List<ValueAnimator> movieAnimators = new ArrayList<>();
        // The width shrinks by getIValueFromRelative(20) over the whole lifetime.
        ObjectAnimator xAnim2 = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth - getIValueFromRelative(20));
        setAnim(xAnim2, duration);
        movieAnimators.add(xAnim2);
        // The dot falls by a relative 460 plus a random 0 to 299; the two parts are converted
        // separately.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", y, y + getIValueFromRelative(460) + getIValueFromRelative(random.nextInt(300)));
        setAnim(animator, duration);
        movieAnimators.add(animator);
        ObjectAnimator animator3 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(animator3, 300);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        setAnim(animator2, duration - 300 - 300);
        ObjectAnimator animator4 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        setAnim(animator4, 300);
        movieAnimators.add(new LinearPlayAnimator(animator3, animator2, animator4));
        int angle1 = random.nextInt(180);
        int angle2 = angle1 + random.nextInt(140);
        int fix = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator alphaObjAnim = ObjectAnimator.ofFloat(animImage, "rotate", angle1 * fix, angle2 * fix);
        setAnim(alphaObjAnim, duration);
        movieAnimators.add(alphaObjAnim);


        animImage.setAlpha(0);
        animImage.setAnimators(movieAnimators);
        animImages.add(animImage);
    }

    /**
     * Bars move along a curve rather than through an ObjectAnimator on y. The x picked by the
     * quarter cycle is only the curve's start, and the branches never set it on the image.
     */
    private void addBarAnimImage(float x, float y, long planeTime) {
        if (barBmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int bmpPosition = random.nextInt(barBmps.length);
        images.add(barBmps[bmpPosition]);
        animImage.setImages(images);
        long startTime = planeTime + random.nextInt((int) duration / 4);
        long endTime = startTime + duration;
        long duration = (int) (endTime - startTime);
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int canvasWidth = (int) this.canvasWidth < 20 ? 20 : (int) this.canvasWidth;
        // The relative size is 30 to 59.
        int showWidth = getIValueFromRelative(random.nextInt(30) + 30);
        animImage.setShowWidth(showWidth);
        if (barFlag == 0) {
            x = random.nextInt(canvasWidth / 4) - showWidth / 2;
            barFlag = 1;

        } else if (barFlag == 1) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth / 2 - showWidth / 2;
            barFlag = 2;
        } else if (barFlag == 2) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth / 4 - showWidth / 2;
            barFlag = 3;
        } else if (barFlag == 3) {
            x = random.nextInt(canvasWidth / 4) + canvasWidth * 3 / 4 - showWidth / 2;
            barFlag = 0;
        }
        y = random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - showWidth;

        // The bar falls along a quadratic curve bending to a random side
        Path path = new Path();
        // fixw decides whether the end of the curve lies left or right of the start; the distance
        // is a relative 200 to 399.
        int fixw = random.nextInt(2) == 0 ? -1 : 1;
        int wpw = random.nextInt(200) + 200;
        float pointX1 = x;
        float pointY1 = y;
        float pointX2 = x + getIValueFromRelative(wpw) * fixw;
        float pointY2 = y + getIValueFromRelative(460) + getIValueFromRelative(random.nextInt(300));
        int wpm = random.nextInt(60) + 60;
        int fxm = fixw;
        // The control point is the midpoint shifted by wpm against fixw in x and with it in y. For
        // example, start (0,0), end (300,600), offset 100 and fixw 1 give (50,400).
        float pointM = pointX2 + (pointX1 - pointX2) / 2 - getIValueFromRelative(wpm) * fxm;
        float pointMY = pointY2 + (pointY1 - pointY2) / 2 + getIValueFromRelative(wpm) * fxm;
        path.moveTo(pointX1, pointY1);
        path.quadTo(pointM, pointMY, pointX2, pointY2);
        List<ValueAnimator> barAnimators = new ArrayList<>();
        // Final so the listener can read it; the length of the open curve is the distance the
        // animator covers.
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(valueAnimator, duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame turns the distance travelled into a point on the curve and moves the
                // image there; no tangent is requested.
                float value = (Float) animation.getAnimatedValue();
                float[] pos = new float[2];
                pathMeasure.getPosTan(value, pos, null);
                animImage.setX(pos[0]);
                animImage.setY(pos[1]);
            }
        });
        barAnimators.add(valueAnimator);

        // Puts the image at the curve's start before the first update runs.
        animImage.setX(pointX1);
        animImage.setY(pointY1);
        ObjectAnimator animator3 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(animator3, 300);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        setAnim(animator2, duration - 300 - 300);
        ObjectAnimator animator4 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        setAnim(animator4, 300);
        barAnimators.add(new LinearPlayAnimator(animator3, animator2, animator4));
        int angle1 = random.nextInt(180);
        int angle2 = angle1 + random.nextInt(140);
        int fix = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator alphaObjAnim = ObjectAnimator.ofFloat(animImage, "rotate", angle1 * fix, angle2 * fix);
        setAnim(alphaObjAnim, duration);
        barAnimators.add(alphaObjAnim);


        animImage.setAlpha(0);
        animImage.setAnimators(barAnimators);
        animImages.add(animImage);
    }


    @Override
    public void onRelease() {
        // Recycling happens only when delCreateObjectRecord returns true, and entries that are
        // null or already recycled are skipped. Because the arrays are static, this affects the
        // bitmaps used by every instance.
        if (delCreateObjectRecord(EasterEggFramePart.class)) {
            for (Bitmap bmp : eggBmps) {
                if (bmp == null || bmp.isRecycled()) {
                    continue;
                }
                bmp.recycle();
            }
            // Nulling the entries means no recycled bitmap stays reachable through the arrays.
            for (int index = 0; index < eggBmps.length; index++) {
                eggBmps[index] = null;
            }
            for (Bitmap bmp : barBmps) {
                if (bmp == null || bmp.isRecycled()) {
                    continue;
                }
                bmp.recycle();
            }
            for (int index = 0; index < barBmps.length; index++) {
                barBmps[index] = null;
            }
            for (Bitmap bmp : dotBmps) {
                if (bmp == null || bmp.isRecycled()) {
                    continue;
                }
                bmp.recycle();
            }
            for (int index = 0; index < dotBmps.length; index++) {
                dotBmps[index] = null;
            }
        }
    }

    /**
     * Every animator in this class runs linearly, once, for the given length.
     */
    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A constant value, so all instances share one hash code.
        return -958695643;
    }


}
