/*
 * Emits one picture per touch burst, cycling through six bitmaps in a fixed order; each picture
 * shrinks, flies off in a random diagonal direction and fades out late in its life. onTouch
 * throttles the bursts, and addAnimImage builds the AnimImage with its animators, appends it to
 * animImages and widens endTime to cover it. The six bitmaps are static and shared: they load only
 * when addCreateObjectRecord returns true and are recycled only when delCreateObjectRecord returns
 * true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class TextMOMAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{"touchanim/textmom/01.png", "touchanim/textmom/02.png",
            "touchanim/textmom/03.png", "touchanim/textmom/04.png",
            "touchanim/textmom/05.png", "touchanim/textmom/06.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * Position in the six-step cycle. Each addAnimImage call uses it as the bitmap index and then
     * advances it, wrapping from 5 back to 0. It is per instance, unlike the static bitmaps.
     */
    private int flag = 0;

    public TextMOMAnimPart(Context context, long totalDuration) {
        super(context, totalDuration);

        if (addCreateObjectRecord(TextMOMAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long startTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        int index = 0;

        if (flag == 0) {
            flag = 1;
            index = 0;
        } else if (flag == 1) {
            flag = 2;
            index = 1;
        } else if (flag == 2) {
            flag = 3;
            index = 2;
        } else if (flag == 3) {
            flag = 4;
            index = 3;
        } else if (flag == 4) {
            flag = 5;
            index = 4;
        } else if (flag == 5) {
            flag = 0;
            index = 5;
        }

        List<Bitmap> bitmaps = new ArrayList<>();

        bitmaps.add(bmps[index]);
        animImage.setImages(bitmaps);
        // The start jitter is below duration / 16, so duration must be at least 16. The lifetime
        // is 1.5 * duration plus up to duration - 1.
        long start = startTime + random.nextInt((int) duration / 16);
        long end = start + duration + random.nextInt((int) duration) + duration / 2;
        if (endTime < this.startTime + end) {
            endTime = this.startTime + end;
        }
        long showTotalTime = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int width;
        // Bitmaps 0, 1 and 2 get relative widths 81, 85 and 51; indices 3 to 5 all reach the else
        // branch and get 95.
        if (index == 0) {
            width = getIValueFromRelative(81f);
        } else if (index == 1) {
            width = getIValueFromRelative(85f);
        } else if (index == 2) {
            width = getIValueFromRelative(51f);
        } else {
            width = getIValueFromRelative(95f);
        }
        float showWidth = width;
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        // Centers the picture on the touch, using showHeight from the bitmap's width-to-height
        // scale.
        animImage.setX(x - width / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();
        // The width shrinks linearly from the chosen width to relative 10 over the whole lifetime.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, getIValueFromRelative(10f));

        setAnim(scaleAnimator, showTotalTime);
        animators.add(scaleAnimator);

        //随机方向扩散
        int rotate = random.nextInt(getIValueFromRelative(90f));
        // The angle is a random whole number of degrees below the relative-90 value, and each axis
        // sign is flipped at random, so the direction can fall in any quadrant. For example, angle
        // 60 and distance 150 give offsets of ±75 and ±130 after rounding.
        int distance = getIValueFromRelative(120f) + random.nextInt(getIValueFromRelative(100f));
        double bx = Math.cos(Math.toRadians(rotate)) * distance * (random.nextInt(2) == 0 ? -1 : 1);
        double by = Math.sin(Math.toRadians(rotate)) * distance * (random.nextInt(2) != 0 ? 1 : -1);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(bx));
        setAnim(animatorX, showTotalTime);
        animators.add(animatorX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(by));
        setAnim(animatorY, showTotalTime);
        animators.add(animatorY);
        //alpha
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 0);
        // The four keyframes are evenly spaced, so alpha stays at 255 for the first two thirds and
        // fades to 0 in the last third.
        setAnim(alphaAnimator, showTotalTime);
        animators.add(alphaAnimator);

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
        if (delCreateObjectRecord(TextMOMAnimPart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch records lastAddTime, so the throttle below cannot fire in the same call.
        // Later bursts need more than duration / 10 since the last one, and each adds a single
        // picture.
        if (isFirst) {
            int count = 1;
            for (int i = 0; i < count; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime) > duration / 10) {
            int count = 1;
            for (int i = 0; i < count; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return 1677195487;
    }

}
