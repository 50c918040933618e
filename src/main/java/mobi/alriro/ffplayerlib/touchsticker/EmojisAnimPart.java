/*
 * Sends emoji images floating up from each touch, growing, spinning and fading. onTouch throttles
 * calls to addStarAnim, which picks a random emoji and size. addStarAnim builds position, width,
 * rotation and alpha animators on an AnimImage, appends it to the inherited animImages list and
 * extends endTime. The five bitmaps are static and shared; they are loaded in the constructor and
 * recycled in onRelease, behind the base-class create and delete record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * emojis表情动画
 */
public class EmojisAnimPart extends AbsTouchAnimPart {
    private static String[] paths;
    private static Bitmap[] bmps;
    private PointF lastPoint;

    static {
        paths = new String[5];
        paths[0] = "touchanim/amojis/01.webp";
        paths[1] = "touchanim/amojis/02.webp";
        paths[2] = "touchanim/amojis/03.webp";
        paths[3] = "touchanim/amojis/04.webp";
        paths[4] = "touchanim/amojis/05.webp";
        bmps = new Bitmap[paths.length];
    }

    public EmojisAnimPart(Context context, long duration) {
        super(context, duration);
        // The shared bitmaps are loaded only when the create record call returns true.
        if (addCreateObjectRecord(EmojisAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        if (isFirst) {
            //添加动画
            addStarAnim(x, y, currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        // After the first touch, a new emoji is added whenever at least 60 ms has passed since the
        // last one.
        if (Math.abs(currentTime - lastAddTime) >= (60)) {
            addStarAnim(x, y, currentTime - startTime);
            lastAddTime = currentTime;
        }
    }

    private void addStarAnim(float x, float y, long start) {
        if (bmps == null) {
            return;
        }
        //图片
        AnimImage animImage = new AnimImage(context);
        int next = random.nextInt(bmps.length);
        int next2 = random.nextInt(4);
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bmps[next]);
        animImage.setImages(bitmapList);
        // With duration 1000, the start is delayed by 0 to 99 ms and the lifetime is 1000 to 2999
        // ms.
        start = start + (random.nextInt(100));
        long end = start + duration + (random.nextInt((int) duration * 2));
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long showDuration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        // The 220 default is always replaced, because next2 is 0 to 3 and each value sets 150 to
        // 180 units.
        int imageW = getIValueFromRelative(220);
        if (next2 == 0) {
            imageW = getIValueFromRelative(180);
        } else if (next2 == 1) {
            imageW = getIValueFromRelative(160);
        } else if (next2 == 2) {
            imageW = getIValueFromRelative(170);
        } else if (next2 == 3) {
            imageW = getIValueFromRelative(150);
        }
        int imageH = Math.round(imageW * animImage.getWhScale());
        animImage.setShowWidth(imageW);

        List<ValueAnimator> animators = new ArrayList<>();

        int api = 900;
        int randX = getIValueFromRelative(20);
        // Centres the image on the touch point, then shifts it right and down by 0 to 19 relative
        // units.
        float x_offset = x + random.nextInt(randX) - imageW / 2;
        float y_offset = y + random.nextInt(randX) - imageH / 2;

        // Each emoji rises 900 units and drifts sideways between −500 and +499 units, both
        // linearly.
        float y_move = -Math.round(getIValueFromRelative(api));
        float x_move = -getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(1000));

        animImage.setX(x_offset);
        animImage.setY(y_offset);
        ObjectAnimator animator2;
        animator2 = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),
                animImage.getX() + x_move);
        animator2.setDuration(showDuration);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setRepeatCount(0);
        animators.add(animator2);

        ObjectAnimator animator3;
        animator3 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),
                animImage.getY() + y_move);
        animator3.setDuration(showDuration);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setRepeatCount(0);
        animators.add(animator3);

        //大小
        ObjectAnimator animator4;
        // The width grows from a quarter to full size, fast at first and then slower; imageW / 4
        // uses integer division.
        animator4 = ObjectAnimator.ofFloat(animImage, "showWidth", imageW / 4, imageW * 2 / 3f,
                imageW * 4 / 5f, imageW);
        animator4.setDuration(showDuration);
        animator4.setInterpolator(new DecelerateInterpolator());
        animator4.setRepeatCount(0);
        animators.add(animator4);

        //旋转
        ObjectAnimator animator5;
        if (random.nextInt(2) == 0) {
            animator5 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        } else {
            animator5 = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // One turn takes more than twice the lifetime, so an emoji turns less than half a circle
        // before it ends, even though the rotation repeats without limit.
        animator5.setDuration((showDuration * 2) + (random.nextInt(Math.round(200))));
        animator5.setInterpolator(new LinearInterpolator());
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        animator5.setRepeatMode(ValueAnimator.RESTART);
        animators.add(animator5);

        //alpha
        ObjectAnimator animator6;
        // The alpha flickers slightly near full opacity, then drops through 240 and 200 to 0 in
        // the final keyframes.
        animator6 = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 255, 250, 255, 240, 200, 0);
        animator6.setDuration(showDuration);
        animator6.setInterpolator(new LinearInterpolator());
        animator6.setRepeatCount(0);
        animators.add(animator6);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EmojisAnimPart.class)) {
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
    public int hashCode() {
        // A fixed value, so every instance hashes the same.
        return 3172656;
    }
}
