/*
 * Animates a starry border by scattering twinkling images each time a touch passes the spacing
 * check. The constructor decodes three star bitmaps and draws two 80×80 white circle bitmaps, one
 * blurred, into static fields when addCreateObjectRecord returns true. Each qualifying touch adds
 * three AnimImages: a randomly tinted star from addAnimImage, a blurred glow from addAnimImage1
 * and a hard dot from addAnimImage2. Each is placed at a random spot and given its own width,
 * brightness and alpha animators. onRelease recycles every shared bitmap when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 星空边框
 */
public class StarryFramePart extends AbsTouchAnimPart {
    /**
     * bmp holds the blurred circle and bmp1 the hard-edged one; both are drawn by drawCircle.
     */
    private static Bitmap bmp;
    private static Bitmap bmp1;
    private static String paths[] = {"frame/starry/01.webp", "frame/starry/02.webp", "frame/starry/03.webp"};
    /**
     * The array length follows paths, so adding a path adds a star variant that random selection
     * can pick.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public StarryFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(StarryFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
            // The circle bitmaps are created in the same one-time setup as the star assets.
            drawCircle();
        }
    }

    /**
     * 创建对象
     *
     * @param x    x坐标
     * @param y    y坐标
     * @param time 时间
     */
    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // Each star picks one of the three asset bitmaps at random.
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);
        animImage.setImages(images);
        // Part-relative time is stretched by 4. A touch 500 after startTime starts at 2000 and
        // ends at 2000 + duration, so localDuration always equals duration.
        time = time * 4;
        long endTime = time + duration;
        long localDuration = endTime - time;
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);

        // Parses a random RRGGBB entry into 0–1 channels. For example, "FF76D8" gives 255/255 =
        // 1.0, 0x76 = 118 gives 0.463, and 0xD8 = 216 gives 0.847.
        String color = colors[random.nextInt(colors.length)];
        animImage.setRGB(Integer.valueOf(color.substring(0, 2), 16) / 255f,
                Integer.valueOf(color.substring(2, 4), 16) / 255f, Integer.valueOf(color.substring(4, 6), 16) / 255f);

        // Star width is drawn from 50 to 79 inclusive.
        int oriMinWidth = 50 + random.nextInt(30);


        animImage.setShowWidth(oriMinWidth);
        List<ValueAnimator> valueAnimators = new ArrayList<>();

        // The canvas size is floored at 20, and the random bound is kept at least 1, so a canvas
        // of 30 or less places the star at 0.
        int wrapWidth = (int) canvasWidth;
        if (wrapWidth < 20) {
            wrapWidth = 20;
        }
        int wrapHeight = (int) canvasHeight;
        if (wrapHeight < 20) {
            wrapHeight = 20;
        }

        // On a 1080-wide canvas this is nextInt(1050), so x falls in 0 to 1049, leaving a 30-pixel
        // margin at the right.
        animImage.setX((int) random.nextInt(Math.max(1, wrapWidth - 30)));
        animImage.setY((int) random.nextInt(Math.max(1, wrapHeight - 30)));
        // With a single value, ObjectAnimator takes the start from the property's current value,
        // here the oriMinWidth set above.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "showWidth", oriMinWidth);
        setAnim(anim, localDuration);
        // These repeat settings come after setAnim, overriding its repeat count of 0 so the
        // animator loops back and forth.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(anim);

        // The 17 brightness keyframes are spread evenly over 16 intervals of localDuration, giving
        // a flicker that decelerates and then reverses.
        anim = ObjectAnimator.ofInt(animImage, "brightness", 0, 40, 85, 79, 100, 70, 85, 79, 85, 79, 85, 79, 100, 70, 85, 79, 0);
        anim.setDuration(localDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(anim);

        // Alpha fades in from 0 to 255, wavers between 255 and 220, and fades back to 0 across
        // five intervals.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 220, 255, 220, 0);
        setAnim(anim, localDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);

    }

    private void addAnimImage1(float x, float y, long time) {
        if (bmp == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        // Time is stretched by 1.5, plus a random jitter below duration / 60; duration must be at
        // least 60, because nextInt needs a positive bound. With duration 6000 and time 1000, the
        // start falls between 1500 and 1599.
        time = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = time + duration;
        long localDuration = endTime - time;
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);

        String color = colors1[random.nextInt(colors1.length)];
        animImage.setRGB(Integer.valueOf(color.substring(0, 2), 16) / 255f,
                Integer.valueOf(color.substring(2, 4), 16) / 255f, Integer.valueOf(color.substring(4, 6), 16) / 255f);


        // Glow circles are larger than stars, from 100 to 199 wide.
        int oriMinWidth = 100 + random.nextInt(100);

        animImage.setShowWidth(oriMinWidth);
        List<ValueAnimator> valueAnimators = new ArrayList<>();


        int wrapWidth = (int) canvasWidth;
        if (wrapWidth < 20) {
            wrapWidth = 20;
        }
        int wrapHeight = (int) canvasHeight;
        if (wrapHeight < 20) {
            wrapHeight = 20;
        }

        animImage.setX(random.nextInt(Math.max(1, wrapWidth - 30)));
        animImage.setY(random.nextInt(Math.max(1, wrapHeight - 30)));
        // Grows once from 0 to full width, since setAnim leaves the repeat count at 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "showWidth", 0, oriMinWidth);
        setAnim(anim, localDuration);
        valueAnimators.add(anim);

        anim = ObjectAnimator.ofInt(animImage, "brightness", 85, 70);
        anim.setDuration(localDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        // This final repeat count of 0 takes effect, so brightness runs once from 85 to 70.
        anim.setRepeatCount(0);
        valueAnimators.add(anim);

        // Alpha swings between 50 and 20 and loops, because the repeat settings follow setAnim.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 50, 20);
        setAnim(anim, localDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(anim);

        // The starting alpha of 20 matches the low end of the alpha animator.
        animImage.setAlpha(20);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);

    }

    /**
     * Same timing and layout as addAnimImage1, but with the hard-edged circle and a brighter alpha
     * range of 60 to 30.
     */
    private void addAnimImage2(float x, float y, long time) {
        if (bmp1 == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp1);
        animImage.setImages(images);

        time = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = time + duration;
        long localDuration = endTime - time;
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);

        String color = colors1[random.nextInt(colors1.length)];
        animImage.setRGB(Integer.valueOf(color.substring(0, 2), 16) / 255f,
                Integer.valueOf(color.substring(2, 4), 16) / 255f, Integer.valueOf(color.substring(4, 6), 16) / 255f);


        int oriMinWidth = 100 + random.nextInt(100);
        animImage.setShowWidth(oriMinWidth);
        List<ValueAnimator> valueAnimators = new ArrayList<>();


        int wrapWidth = (int) canvasWidth;
        if (wrapWidth < 20) {
            wrapWidth = 20;
        }
        int wrapHeight = (int) canvasHeight;
        if (wrapHeight < 20) {
            wrapHeight = 20;
        }

        animImage.setX((int) random.nextInt(Math.max(1, wrapWidth - 30)));
        animImage.setY((int) random.nextInt(Math.max(1, wrapHeight - 30)));
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "showWidth", 0, oriMinWidth);
        setAnim(anim, localDuration);
        valueAnimators.add(anim);

        anim = ObjectAnimator.ofInt(animImage, "brightness", 85, 70);
        anim.setDuration(localDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(0);
        valueAnimators.add(anim);

        anim = ObjectAnimator.ofInt(animImage, "alpha", 60, 30);
        setAnim(anim, localDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(anim);

        animImage.setAlpha(20);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);

    }


    /**
     * Tints for the star images; colors1 holds the near-white tints for the circle images.
     */
    private String colors[] = {"FF76D8", "FF00EC", "00EEFF", "2800FF", "8600FF", "FFFF00", "FFFACD", "FA8072", "FDF5E6", "FFE4E1"};


    private String colors1[] = {"FFFFFF", "F8F8FF"};


    private boolean isFirst = true;

    @Override
    protected void onTouch(float x, float y, long time) {
        // isFirst is cleared here, so this branch runs only on the first touch.
        if (isFirst) {
            isFirst = false;
            addAnimImage(x, y, time - startTime);
            addAnimImage1(x, y, time - startTime);
            addAnimImage2(x, y, time - startTime);
        }

        // After the first touch, a new set of three images is added only when the gap since the
        // previous touch exceeds duration / 8. With duration 8000 the threshold is 1000, so
        // touches every 500 add nothing.
        if (Math.abs(time - lastAddTime) > duration / 8) {
            addAnimImage(x, y, time - startTime);
            addAnimImage1(x, y, time - startTime);
            addAnimImage2(x, y, time - startTime);
        }
        // Updated on every touch, so the gap is measured between consecutive touches, not since
        // the last add.
        lastAddTime = time;
    }

    @Override
    public int hashCode() {
        return -892483559;
    }

    /**
     * 设置动画通用属性 持续时间、插值器、循环次数、循环模式
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        // Gives a linear, single-play animator; callers that want looping set repeat count and
        // mode after calling this.
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(0);
    }

    public void drawCircle() {
        // The 80×80 canvas has its centre at 40,40. A radius of 15 plus a blur of 10 reaches 25
        // pixels from the centre, so the glow fits inside the bitmap.
        bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        Bitmap tempbmp = bmp;
        Canvas canvas = new Canvas(tempbmp);
        Paint mFillPaint = new Paint();
        mFillPaint.setColor(Color.WHITE);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setMaskFilter(new BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40, 40, 15, mFillPaint);

        // Same circle without a mask filter, giving a sharp dot.
        bmp1 = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        tempbmp = bmp1;
        canvas = new Canvas(tempbmp);
        mFillPaint = new Paint();
        mFillPaint.setColor(Color.WHITE);
        mFillPaint.setAntiAlias(true);
        canvas.drawCircle(40, 40, 15, mFillPaint);
    }

    @Override
    public void onRelease() {
        // Recycles the star assets and both circle bitmaps and nulls their references, so the next
        // qualifying constructor rebuilds them.
        if (delCreateObjectRecord(StarryFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Clearing the slots leaves no recycled bitmap in the array for addAnimImage to pick.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }

            if (bmp1 != null && !bmp1.isRecycled()) {
                bmp1.recycle();
                bmp1 = null;
            }
        }
    }
}
