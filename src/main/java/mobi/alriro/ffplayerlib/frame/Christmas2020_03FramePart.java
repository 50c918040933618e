/*
 * Builds a Christmas frame overlay as timed animated images: Santa crossing the canvas, falling
 * gifts, snowflakes, twinkling stars and sparkles. The twelve bitmaps are loaded once into a
 * static array that all instances share, and released only when the record helpers report it.
 * onTouch is the driver: its first call seeds snow and Santa, and each later call adds images at
 * timed intervals. Each add method builds an AnimImage with start and end times and a list of
 * ObjectAnimators, then appends it to the inherited animImages list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 画框
 */
public class Christmas2020_03FramePart extends AbsTouchAnimPart {
    /**
     * Holds the Santa image most recently made by addSantaClausAnimImage.
     */
    AnimImage santaClausImage;
    //图片路径，有新素材就添加新图片路径，这里不需要改动
    private static String[] paths = new String[]{"frame/christmas2020_03/01.webp", "frame/christmas2020_03/02.webp",
            "frame/christmas2020_03/03.webp", "frame/christmas2020_03/04.webp", "frame/christmas2020_03/05.webp",
            "frame/christmas2020_03/06.webp", "frame/christmas2020_03/07.webp", "frame/christmas2020_03/08.webp",
            "frame/christmas2020_03/09.webp", "frame/christmas2020_03/10.webp", "frame/christmas2020_03/11.webp",
            "frame/christmas2020_03/12.webp"};
    /**
     * Static, so every instance reads the same bitmaps; index 0 is the sparkle, 1 the snowflake, 3
     * the star, 4 Santa and 5 to 11 the gifts.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    {

        // Runs after super(...) returns, and loads the assets only when addCreateObjectRecord
        // returns true, so instances after that reuse the shared array.
        if (addCreateObjectRecord(Christmas2020_03FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    public Christmas2020_03FramePart(Context _context, long timeTotal) {

        super(_context, timeTotal);
    }


    /**
     * 添加-->滴答滴答闪烁的雪----小雪花
     */
    private void addAnimImage(int x, int y, long startTime) {
        // A null or recycled bitmap ends the method before anything is added, which covers the
        // entries nulled in onRelease.
        if (bmps == null)
            return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> imglist = new ArrayList<Bitmap>();

        Bitmap bmp = bmps[0];
        if (bmp == null || bmp.isRecycled())
            return;
        imglist.add(bmp);
        image.setImages(imglist);
        image.setStartTime(startTime);
        image.setEndTime(startTime + duration);

        image.setAlpha(255);
        image.setRotate(random.nextInt(360));

        // The width is a relative 50 plus a relative random 0 to 49, so sparkles differ in size.
        image.setShowWidth(getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(50)));
        int bmpw = (int) canvasWidth;
        if (bmpw < 20)
            bmpw = 20;
        int bmph = (int) canvasHeight;
        if (bmph < 20)
            bmph = 20;
        // Width is clamped to 20, and the bound of nextInt is kept at least 1.
        image.setX(random.nextInt(Math.max(1, bmpw - 30)));

        // Sparkles stay below the top tenth; the random range is height minus 30 minus that tenth,
        // kept at least 1.
        image.setY(canvasHeight / 10f + random.nextInt(Math.max(1, (int) (bmph - 30 - canvasHeight / 10f))));

        List<ValueAnimator> anims = new ArrayList();
        // One random offset from 0 to 9 shifts every brightness keyframe, so sparkles flicker at
        // different levels but keep the same pattern.
        int _x = random.nextInt(10);//模拟雪花的闪烁
        int[] brightness = {35 + _x, 90 + _x, 60 + _x, 75 + _x, 69 + _x, 39 + _x, 69 + _x, 75 + _x, 69 + _x, 90 + _x, 60 + _x, 75 + _x,
                90 + _x};
        ObjectAnimator animator = ObjectAnimator.ofInt(image, "brightness",
                brightness);
        // With REVERSE and INFINITE, one pass of the 13 keyframes lasts a fifteenth of the
        // duration and then plays backwards, for the whole life of the image.
        animator.setDuration(duration / 15);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(animator);


        // The alpha starts at a random value from 100 to 254 and fades to 0 over the full
        // lifetime.
        animator = ObjectAnimator.ofInt(image, "alpha",
                random.nextInt(155) + 100, 0);
        animator.setDuration(duration);
        anims.add(animator);


        image.setAnimators(anims);

        animImages.add(image);
    }

    /**
     * 添加-->礼物
     */
    private void addGiftAnimImage(float x, float y, long startTime1, int i) {
        if (bmps == null)
            return;
        // i % 7 + 5 cycles through indices 5 to 11, so progress 0 uses index 5, progress 6 uses
        // index 11 and progress 7 wraps back to index 5.
        Bitmap bmp = bmps[i % 7 + 5];
        if (bmp == null || bmp.isRecycled())
            return;

        // The elapsed fraction of the duration; gifts are skipped while it is no more than a
        // relative 200 divided by the canvas width.
        float haveTime = startTime1 * 1f / duration;
        if (haveTime <= getFValueFromRelative(200) / canvasWidth)//开场的时候礼物显示不出来
            return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> imglist = new ArrayList<Bitmap>();
        imglist.add(bmp);
        image.setImages(imglist);

        // A gift lives a third of the duration plus up to 1499 ms of random extra time.
        long endTime = (long) (startTime1 + duration / 3 + random.nextInt(1500));
        long time = endTime - startTime1;
        image.setStartTime(startTime1);
        image.setEndTime(endTime);
        image.setShowWidth(getFValueFromRelative(50));
        List<ValueAnimator> anims = new ArrayList();
        float startPercent = haveTime;
        // The start x falls linearly as time passes, as Santa's x does, so a gift appears along
        // his path. For example, with a canvas width of 1000, a relative offset of 350 and half
        // the duration elapsed, x = 0.5 * 1350 = 675.
        float startX = (1 - startPercent) * (canvasWidth + getFValueFromRelative(350));
        ObjectAnimator animator = ObjectAnimator.ofFloat(image, "x",
                startX, startX + random.nextInt(300));
        setAnim(time, animator);
        anims.add(animator);


        // The start height steps down in three bands of elapsed time: 0.2, 0.125 and then 0.1 of
        // the canvas height. This roughly follows the falling keyframes of Santa's y path.
        float yy = startPercent < 0.25 ? canvasHeight * 0.2f : startPercent < 0.75 ? canvasHeight * 0.125f : canvasHeight * 0.1f;
        animator = ObjectAnimator.ofFloat(image, "y",
                yy, canvasHeight + random.nextInt(100));
        setAnim(time, animator);
        // This must come after setAnim, which sets a linear interpolator; the accelerating one
        // here replaces it so the fall speeds up.
        animator.setInterpolator(new AccelerateInterpolator());
        anims.add(animator);

        animator = ObjectAnimator.ofFloat(image, "rotate",
                0, random.nextInt(360));
        setAnim(time, animator);
        anims.add(animator);

        // One random factor from 1 up to 3 feeds both scale animators, so the gift grows without
        // distortion.
        float v = random.nextFloat() * 2 + 1;
        animator = ObjectAnimator.ofFloat(image, "xScale",
                1, v);
        setAnim(time, animator);
        anims.add(animator);

        animator = ObjectAnimator.ofFloat(image, "yScale",
                1, v);
        setAnim(time, animator);
        anims.add(animator);


        image.setAlpha(255);
        image.setAnimators(anims);
        animImages.add(image);
    }

    /**
     * 添加-->圣诞老人
     */
    private void addSantaClausAnimImage(float x, float y, long startTime1) {
        if (bmps == null)
            return;
        Bitmap bmp = bmps[4];
        if (bmp == null || bmp.isRecycled())
            return;

        AnimImage image = new AnimImage(context);
        List<Bitmap> imglist = new ArrayList<Bitmap>();
        imglist.add(bmp);
        image.setImages(imglist);

        // Santa lives the whole duration and is added with start time 0 on the first touch.
        long endTime = startTime1 + duration;
        long time = endTime - startTime1;
        image.setStartTime(startTime1);
        image.setEndTime(endTime);

        image.setShowWidth(getFValueFromRelative(400));
        List<ValueAnimator> anims = new ArrayList();

        float startX = canvasWidth;
        // Ending at minus the show width moves the image fully past the left edge.
        float endX = -image.getShowWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(image, "x",
                startX, endX);
        setAnim(time, animator);
        anims.add(animator);


        animator = ObjectAnimator.ofFloat(image, "y",
                getY(0.2f), getY(0.12f), getY(0.132f), getY(0.05f), getY(0.066f), getY(0f));
        setAnim(time, animator);
        anims.add(animator);

        animator = ObjectAnimator.ofFloat(image, "rotate",
                10, 0, 10, 0, 10);
        setAnim(time, animator);
        anims.add(animator);

        image.setAlpha(255);
        image.setAnimators(anims);
        santaClausImage = image;
        animImages.add(image);
    }

    private float getY(float p) {
        return canvasHeight * p;
    }

    /**
     * 添加--->雪花
     */
    private void addSnowFlakeAnimImage(float x, float y, long startTime) {
        if (bmps == null)
            return;

        // nextInt(1) always returns 0, so type is 1 and every flake uses bmps[1].
        int type = random.nextInt(1) + 1;
        Bitmap bmp = bmps[type];
        if (bmp == null || bmp.isRecycled())
            return;

        AnimImage image = new AnimImage(context);
        List<Bitmap> imglist = new ArrayList<Bitmap>();
        imglist.add(bmps[type]);
        image.setImages(imglist);

        // The start is scaled by 1.5 and given a random delay of up to a sixtieth of the duration.
        // For example, a start of 2000 becomes 3000 plus the jitter. The duration must be at least
        // 60, or nextInt gets a bound of zero and throws.
        long startTime1 = (long) (startTime * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = startTime1 + duration / 4;
        image.setStartTime(startTime1);
        image.setEndTime(endTime);


        int showWidth = random.nextInt(25) + getIValueFromRelative(10);
        image.setShowWidth(showWidth);
        // nextInt throws if the canvas is narrower or shorter than 1 pixel, because the bound
        // would be zero.
        int bmpw = random.nextInt((int) canvasWidth);
        int bmph = random.nextInt((int) canvasHeight);

        image.setX(bmpw);
        image.setY(bmph);
        List<ValueAnimator> anims = new ArrayList();
        // Half of the flakes grow and dim within a fifth of the duration; the rest drift left or
        // right, fall a relative 100 and fade over a quarter of it.
        if (random.nextInt(2) == 0) {

            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "showWidth",
                    showWidth + getIValueFromRelative(random.nextInt(50)), showWidth + getIValueFromRelative(random.nextInt(100) + 50));
            animator.setDuration(duration / 5);
            anims.add(animator);

            ObjectAnimator animator2 = ObjectAnimator.ofInt(image, "alpha",
                    100 + random.nextInt(50), 50);
            animator2.setDuration(duration / 5);
            animator2.setInterpolator(new DecelerateInterpolator());
            anims.add(animator2);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "x", bmpw
                    , (float) (bmpw + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50)))));
            animator.setDuration(duration / 4);
            anims.add(animator);


            ObjectAnimator animator2 = ObjectAnimator.ofFloat(image, "y"
                    , bmph, bmph + getIValueFromRelative(100));
            animator2.setDuration(duration / 4);
            anims.add(animator2);

            ObjectAnimator animator3 = ObjectAnimator.ofInt(image, "alpha",
                    150, 150, 0);
            animator3.setDuration(duration / 4);
            animator3.setInterpolator(new DecelerateInterpolator());
            anims.add(animator3);
        }


        image.setAnimators(anims);

        animImages.add(image);
    }

    /**
     * 添加------>闪闪的星星
     */
    private void addStarAnimImage(float x, float y, long startTime1) {
        if (bmps == null)
            return;
        Bitmap bmp = bmps[3];
        if (bmp == null || bmp.isRecycled())
            return;

        AnimImage image = new AnimImage(context);

        List<Bitmap> imglist = new ArrayList<Bitmap>();
        imglist.add(bmp);
        image.setImages(imglist);

        long startTime = startTime1;
        long endTime = startTime + duration;
        image.setStartTime(startTime);
        image.setEndTime(endTime);

        image.setAlpha(255);
        image.setRotate(random.nextInt(360));

        image.setShowWidth(getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(50)));
        List<ValueAnimator> anims = new ArrayList();
        // The denominator is six sevenths of the duration, so stars placed later start further
        // left. For example, with a duration of 7000 and a start time of 3000, x = width * 0.5 -
        // showWidth.
        float startX = canvasWidth * (1f - startTime * 1f / (duration - duration / 7)) - image.getShowWidth();
        float ratio = startTime * 1f / (duration);

        float startY;
        // The start height drops in bands as the elapsed ratio grows; after 0.8 it is 0, and up to
        // 49 random pixels are added below.
        if (ratio < 0.1f)
            startY = 0.175f;
        else if (ratio < 0.2f)
            startY = 0.15f;
        else if (ratio < 0.4f)
            startY = 0.132f;
        else if (ratio < 0.6f)
            startY = 0.11f;
        else if (ratio < 0.7f)
            startY = 0.09f;
        else if (ratio < 0.8f)
            startY = 0.08f;
        else
            startY = 0f;
        startY = random.nextInt(50) + canvasHeight * startY;
        image.setX(startX);
        image.setY(startY);

        ObjectAnimator animator = ObjectAnimator.ofInt(image, "brightness",
                45, 100, 70, 85, 79, 49, 79, 85, 79, 100, 70, 85, 100);
        animator.setDuration(duration / 15);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        anims.add(animator);

        // p is the distance of a random float from 0.5, so it lies in [0, 0.5]. The star swells
        // from nothing to p and shrinks back.
        float p = Math.abs(0.5f - random.nextFloat());
        animator = ObjectAnimator.ofFloat(image, "xScale",
                0, p, 0);
        animator.setDuration(duration);
        anims.add(animator);

        animator = ObjectAnimator.ofFloat(image, "yScale",
                0, p, 0);
        animator.setDuration(duration);
        anims.add(animator);

        animator = ObjectAnimator.ofFloat(image, "rotate",
                0, random.nextInt(360));
        animator.setDuration(duration);
        anims.add(animator);

        image.setAlpha(255);
        image.setAnimators(anims);
        animImages.add(image);
    }

    /**
     * Applies the lifetime as the duration together with a linear interpolator; callers that want
     * another curve must set it afterwards.
     */
    private void setAnim(long time, ObjectAnimator animator) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());

    }


    @Override
    public void onRelease() {

        // Bitmaps are recycled only when delCreateObjectRecord returns true, because the array is
        // shared by every instance.
        if (delCreateObjectRecord(Christmas2020_03FramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            // The array itself stays and its slots are nulled, so the add methods find null
            // entries and return early.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // A constant, so every instance has the same hash code.
        return -582756132;
    }

    /**
     * -1 means no gift yet in this run; each gift increments it and passes it on as the gift
     * index.
     */
    private int progress = -1;
    private int max = 7;

    @Override
    protected void onTouch(float x, float y, long nartTime) {
        // The first call seeds ten flakes using the raw touch time, while later calls pass the
        // time relative to startTime.
        if (isFirst) {

            for (int i = 0; i < 10; i++) {
                addSnowFlakeAnimImage(x, y, nartTime);
            }

            addSantaClausAnimImage(x, y, 0);
            isFirst = false;
            progress = -1;
            lastAddTime = nartTime;
            lastAddTime2 = nartTime;
        }
        // A star is added on every call, with no throttling.
        addStarAnimImage(0, 0, nartTime - startTime);//小星星
        // A batch of six flakes and one sparkle comes at most once per fiftieth of the duration.
        // For example, with a duration of 10000 that is once every 200 ms or more.
        if (Math.abs(nartTime - lastAddTime) > duration / 50) {

            for (int i = 0; i < 6; i++) {
                addSnowFlakeAnimImage(0, 0, nartTime - startTime);//雪花
            }

            addAnimImage(0, 0, nartTime - startTime);//亮亮

            lastAddTime = nartTime;

        }
        // && binds tighter than ||, so within the duration the first gift waits for a gap of more
        // than 2750 ms, and later gifts need only more than 500 ms.
        if (nartTime < startTime + duration && (progress != -1 && Math.abs(nartTime - lastAddTime2) > 500
                || Math.abs(nartTime - lastAddTime2) > 2750)) {
            // The post-increment compares the old value, so only the first gift re-rolls max to a
            // value from 7 to 9, and that gift gets index 0.
            if (progress++ == -1)
                max = random.nextInt(3) + 7;
            addGiftAnimImage(x, y, nartTime - startTime, progress);//礼物
            lastAddTime2 = nartTime;
        }

    }
}
