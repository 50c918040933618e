/*
 * Spawns two kinds of animated pieces around each touch point. Each burst from onTouch calls
 * addAnimImage for large pieces taken from bmps1 and addAnimImage1 for small pieces taken from
 * bmps2. Both builders create an AnimImage with start and end times relative to this.startTime,
 * attach ObjectAnimators, append it to animImages and widen endTime to cover it. The bitmap arrays
 * are static and shared by all instances: the constructor loads them only when
 * addCreateObjectRecord returns true, and onRelease recycles them only when delCreateObjectRecord
 * returns true.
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

public class SugarAnimPart extends AbsTouchAnimPart {

    /**
     * Every constructor call rebuilds the asset paths: "touchanim/sugar/01.png" to "07.png" here,
     * and "001.png" to "004.png" in paths2.
     */
    private static String[] paths1 = new String[7];
    private static String[] paths2 = new String[4];
    /**
     * Sized from the path arrays, so bmps1 holds seven bitmaps and bmps2 holds four.
     */
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];
    private static Bitmap[] bmps2 = new Bitmap[paths2.length];

    public SugarAnimPart(Context context, long totalDuration) {
        super(context, totalDuration);
        for (int i = 0; i < paths1.length; i++) {
            paths1[i] = "touchanim/sugar/0" + (i + 1) + ".png";
        }

        for (int i = 0; i < paths2.length; i++) {
            paths2[i] = "touchanim/sugar/00" + (i + 1) + ".png";
        }

        // When addCreateObjectRecord returns false, loading is skipped and the static arrays keep
        // whatever they already hold.
        if (addCreateObjectRecord(SugarAnimPart.class)) {
            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths1[i]);
            }

            for (int i = 0; i < paths2.length; i++) {
                bmps2[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths2[i]);
            }
        }
    }

    /**
     * Builds one large piece from a random bmps1 bitmap. Its width is relative 130 plus up to
     * relative 40, and its position is jittered by up to 54 px each way around the touch. With
     * duration 1000 and startTime 0, it starts at 0..249 and lives 1500..2499 ms, because end adds
     * duration, up to duration - 1, and duration / 2.
     */
    private void addAnimImage(float x, float y, long startTime) {
        if (bmps1 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int index = random.nextInt(bmps1.length);
        bitmaps.add(bmps1[index]);
        animImage.setImages(bitmaps);
        // The bound (int) duration / 4 must be positive, so duration must be at least 4 or nextInt
        // throws.
        long start = startTime + random.nextInt((int) duration / 4);
        long end = start + duration + random.nextInt((int) duration) + duration / 2;
        // start and end are offsets from this.startTime, so they are shifted before endTime is
        // compared; endTime ends up as the latest absolute end of any piece.
        if (endTime < this.startTime + end) {
            endTime = this.startTime + end;
        }
        long showTotalTime = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int width = getIValueFromRelative(130f) + random.nextInt(getIValueFromRelative(40f));
        float showWidth = width;
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        float posiX = x - width / 2;
        float posiY = y - width / 2;
        animImage.setX(posiX + (random.nextInt(2) == 0 ? -random.nextInt(55) : random.nextInt(55)));
        animImage.setY(posiY + (random.nextInt(2) == 0 ? -random.nextInt(55) : random.nextInt(55)));
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        setAnim(scaleAnimator, showTotalTime);
        animators.add(scaleAnimator);

        //旋转
        ObjectAnimator rotateAnimator = null;
        if (random.nextBoolean()) {
            rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 0, 180);
        } else {
            rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 0, -180);
        }
        setAnim(rotateAnimator, showTotalTime);
        animators.add(rotateAnimator);

        //alpha
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 60);
        // Alpha falls from 255 to 60 rather than to 0 over the whole lifetime.
        setAnim(alphaAnimator, showTotalTime);
        animators.add(alphaAnimator);

        //缩小
        ObjectAnimator animatorXScale = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 0.5f);
        // The shrink to half size runs for duration only. showTotalTime is at least 1.5 *
        // duration, so the piece reaches half size well before its end.
        setAnim(animatorXScale, duration);
        animators.add(animatorXScale);

        ObjectAnimator animatorYScale = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.5f);
        setAnim(animatorYScale, duration);
        animators.add(animatorYScale);

        //扩散动画
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), posiX + (random.nextInt(2) == 0 ?
                random.nextInt(getIValueFromRelative(60f)) : -random.nextInt(getIValueFromRelative(60f))));
        // The drift target is measured from the unjittered corner posiX, so the piece moves from
        // its jittered start to a point within relative 60 of that corner.
        animatorX.setInterpolator(new DecelerateInterpolator());
        setAnim(animatorX, showTotalTime);
        animators.add(animatorX);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), posiY + (random.nextInt(2) == 0 ?
                random.nextInt(getIValueFromRelative(60f)) : -random.nextInt(getIValueFromRelative(60f))));
        animatorY.setInterpolator(new DecelerateInterpolator());
        setAnim(animatorY, showTotalTime);
        animators.add(animatorY);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Builds one small, still piece from bmps2, placed 95 px diagonally from the touch in a random
     * quadrant. Its start is offset by less than duration / 30, so duration must be at least 30.
     * Its lifetime is duration plus 101..200 ms, because nextInt(100) - 200 ranges from -200 to
     * -101 and is subtracted.
     */
    private void addAnimImage1(float x, float y, long startTime) {
        if (bmps2 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int index = random.nextInt(bmps2.length);
        bitmaps.add(bmps2[index]);
        animImage.setImages(bitmaps);
        long start = startTime + random.nextInt((int) (duration / 30));
        long end = start + duration - (random.nextInt(100) - 200);
        if (endTime < this.startTime + end) {
            endTime = this.startTime + end;
        }
        long showTotalTime = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int width = getIValueFromRelative(10f) + random.nextInt(getIValueFromRelative(10f));
        float showWidth = width;
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        float posiX = x - width / 2;
        float posiY = y - width / 2;
        animImage.setX(posiX + (random.nextInt(2) == 0 ? -95 : 95));
        animImage.setY(posiY + (random.nextInt(2) != 0 ? 95 : -95));
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        setAnim(scaleAnimator, showTotalTime);
        animators.add(scaleAnimator);

        //变暗亮动画
        ObjectAnimator brAnim = ObjectAnimator.ofInt(animImage, "brightness", 80, 50, 80, 50, 80, 50, 80, 50, 80);
        // Nine keyframes alternate 80 and 50, giving four evenly spaced dim-and-back cycles.
        // setAnim is not used here, so this animator keeps the default accelerate-decelerate
        // timing.
        brAnim.setDuration(showTotalTime);
        animators.add(brAnim);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The static bitmaps are shared, so they are recycled only when delCreateObjectRecord
        // returns true; the slots are then nulled so no recycled bitmap stays referenced.
        if (delCreateObjectRecord(SugarAnimPart.class)) {
            for (Bitmap bitmap : bmps1) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }

            for (Bitmap bitmap : bmps2) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps2.length; i++) {
                bmps2[i] = null;
            }
        }

    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch records lastAddTime, so the throttle check below fails in the same call
        // and no second burst is added.
        if (isFirst) {
            int count = 2;
            for (int i = 0; i < count; i++) {
                addAnimImage(x, y, time - startTime);
                addAnimImage1(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Later bursts need more than duration / 10 since the last one, e.g. over 100 ms for
        // duration 1000. Each burst adds two large and two small pieces.
        if (Math.abs(time - lastAddTime) > duration / 10) {
            int count = 2;
            for (int i = 0; i < count; i++) {
                addAnimImage(x, y, time - startTime);
                addAnimImage1(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return 728331482;
    }

}
