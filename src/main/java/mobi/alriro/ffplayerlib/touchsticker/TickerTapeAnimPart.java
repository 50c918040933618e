/*
 * Sprays pieces across the area below a touch. Each burst adds ten pieces, each tinted with a
 * random palette color, falling downward while drifting sideways, spinning and cycling sprite
 * frames. The constructor slices three sprite sheets into frame lists kept in static fields shared
 * by every instance; it loads them only when addCreateObjectRecord returns true, and onRelease
 * recycles them only when delCreateObjectRecord returns true. addAnimImage builds each AnimImage,
 * appends it to animImages and widens endTime to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 放炮
 */
public class TickerTapeAnimPart extends AbsTouchAnimPart {
    private static List<Bitmap> bmps1;
    private static List<Bitmap> bmps2;
    private static List<Bitmap> bmps3;
    /**
     * Palette of six-digit hex RGB strings. addAnimImage splits each into three two-digit pairs,
     * e.g. "ffee03" gives 255, 238 and 3.
     */
    private String colors[] = {"006ffe", "ffee03", "4bfc27", "f63937", "fb2bbb"};

    public TickerTapeAnimPart(Context context, long totalDuration) {
        super(context, totalDuration);

        if (addCreateObjectRecord(TickerTapeAnimPart.class)) {
            // Each sheet is cut into 4 rows by 6 columns, giving 24 frames per list.
            bmps1 = loadBmpMaps("touchanim/ticker_tape/img_01.webp", 4, 6);
            bmps2 = loadBmpMaps("touchanim/ticker_tape/img_02.webp", 4, 6);
            bmps3 = loadBmpMaps("touchanim/ticker_tape/img_03.webp", 4, 6);
        }
    }

    private void addAnimImage(float x, float y, long startTime) {
        if (bmps1 == null || bmps2 == null || bmps3 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        // num picks the frame list, the base width (relative 80, 120 or 60) and whether the
        // lifetime is extended.
        int num = random.nextInt(3);
        if (num == 0) {
            animImage.setImages(bmps1);
        } else if (num == 1) {
            animImage.setImages(bmps2);
        } else if (num == 2) {
            animImage.setImages(bmps3);
        }
        int indexColor = random.nextInt(colors.length);
        int itemRed = Integer.valueOf(colors[indexColor].substring(0, 2), 16);
        int itemGreen = Integer.valueOf(colors[indexColor].substring(2, 4), 16);
        int itemBlue = Integer.valueOf(colors[indexColor].substring(4, 6), 16);

        // Each channel is divided by 255 so setRGB receives values between 0 and 1.
        animImage.setRGB((float) itemRed / 255f,
                (float) itemGreen / 255, (float) itemBlue / 255);

        // The start jitter needs duration of at least 4. Pieces from bmps2 and bmps3 live 101..200
        // ms longer than duration, because nextInt(100) - 200 ranges from -200 to -101 and is
        // subtracted.
        long start = startTime + random.nextInt((int) duration / 4);
        long end = start + duration;
        if (num != 0) {
            end = end - (random.nextInt(100) - 200);
        }
        if (endTime < this.startTime + end) {
            endTime = this.startTime + end;
        }
        long showTotalTime = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        //属性
        float maxx = canvasWidth;
        // The spawn area spans x from 0 to canvasWidth and y from the touch down to relative 200
        // below it, clamped to the canvas.
        float maxy = y + getFValueFromRelative(200f);
        float minx = 0;
        float miny = y;
        if (maxx > canvasWidth) {
            maxx = canvasWidth;
        }
        if (miny < 0) {
            miny = 0;
        }
        if (maxy > canvasHeight) {
            maxy = canvasHeight;
        }

        int xRang = getIValueFromRelative(20f);
        int width = 0;
        if (num == 0) {
            width = getIValueFromRelative(80f) + random.nextInt(xRang);
        } else if (num == 1) {
            width = getIValueFromRelative(120f) + random.nextInt(xRang);
        } else if (num == 2) {
            width = getIValueFromRelative(60f) + random.nextInt(xRang);
        }
        float showWidth = width;
        int showHeight = Math.round(showWidth / animImage.getWhScale());

        // A range below 1 is replaced by 10 so nextInt gets a positive bound. This happens, for
        // example, when a touch below the canvas makes the clamped maxy smaller than miny.
        int rangeX = (int) (maxx - minx);
        if (rangeX < 1) {
            rangeX = 10;
        }
        int rangeY = (int) (maxy - miny);
        if (rangeY < 1) {
            rangeY = 10;
        }
        float posiX = 0 + random.nextInt(rangeX) - width / 2;
        float posiY = miny + random.nextInt(rangeY) - showHeight / 2;
        animImage.setX(posiX);
        animImage.setY(posiY);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();

        //Y平移动画
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + canvasHeight + random.nextInt(300));
        // Over its lifetime, each piece falls by canvasHeight plus 0..299 px, while x drifts by
        // -100..99 px.
        setAnim(animatorY, showTotalTime);
        animators.add(animatorY);

        //X平移动画
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + (-100 + random.nextInt(200)));
        setAnim(animatorX, showTotalTime);
        animators.add(animatorX);


        //alpha
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        // Fades in over the first 200 ms only; alpha is never animated back down.
        setAnim(alphaAnimator, 200);
        animators.add(alphaAnimator);

        //旋转
        ObjectAnimator rotateAnimator = null;
        if (random.nextInt(2) == 0) {
            rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        } else {
            rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // The spin direction is random, and one turn takes half the lifetime plus up to 199 ms,
        // repeating without end.
        rotateAnimator.setDuration(showTotalTime / 2 + random.nextInt(Math.round(200f)));
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        animators.add(rotateAnimator);

        //帧动画
        ObjectAnimator indexAnimator = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, bmps1.size() - 1);
        // The frame index runs from 0 to 23 every 1500 ms and restarts. It uses the size of bmps1
        // for all three lists, which match because every sheet is cut 4 by 6.
        indexAnimator.setDuration(1500);
        indexAnimator.setInterpolator(new LinearInterpolator());
        indexAnimator.setRepeatCount(ValueAnimator.INFINITE);
        indexAnimator.setRepeatMode(ValueAnimator.RESTART);
        animators.add(indexAnimator);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Cuts a sheet into rowTotal × lineTotal equal cells in row-major order. Cell size uses
     * integer division, so leftover edge pixels are dropped. The sheet is recycled after the cells
     * are created.
     */
    private List<Bitmap> loadBmpMaps(String path, int rowTotal, int lineTotal) {
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap bmpMaps = getImageFromAssets(path);
        int width = bmpMaps.getWidth() / lineTotal; //计算每个小方块宽度
        int height = bmpMaps.getHeight() / rowTotal; //计算每个小方块高度
        for (int i = 0; i < rowTotal; i++) {
            for (int j = 0; j < lineTotal; j++) {
                Bitmap tempBitmap = Bitmap.createBitmap(bmpMaps,
                        j * width, i * height, width, height);
                bitmaps.add(tempBitmap);
            }
        }
        bmpMaps.recycle();
        return bitmaps;
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Frames are recycled and the static lists emptied only when delCreateObjectRecord returns
        // true.
        if (delCreateObjectRecord(TickerTapeAnimPart.class)) {
            for (Bitmap bitmap : bmps1) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps1.clear();

            for (Bitmap bitmap : bmps2) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps2.clear();

            for (Bitmap bitmap : bmps3) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps3.clear();
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds ten pieces at once. Later bursts of ten need more than duration / 4
        // since the last one, e.g. over 250 ms for duration 1000.
        if (isFirst) {
            int count = 10;
            for (int i = 0; i < count; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime) > duration / 4) {
            int count = 10;
            for (int i = 0; i < count; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return -873960694;
    }
}
