/*
 * Emits small images that drift away from each touch point, shrinking and fading as they go.
 * onTouch throttles calls to addAnimImage, which picks one of four shared static bitmaps in strict
 * rotation. It gives that bitmap a randomised lifetime, direction and distance, and appends the
 * result to the inherited animImages list while extending endTime. The bitmaps are loaded in the
 * constructor and recycled in onRelease, behind the base-class create and delete record calls.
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

public class EighteenAnimPart extends AbsTouchAnimPart {
    private static String[] paths;
    private static Bitmap[] bmps;
    /**
     * Per-instance cursor that cycles 0, 1, 2, 3, 0, so successive spawns show the four images in
     * order.
     */
    private int flag = 0;


    static {
        paths = new String[4];
        paths[0] = "touchanim/eighteen/01.png";
        paths[1] = "touchanim/eighteen/02.png";
        paths[2] = "touchanim/eighteen/03.png";
        paths[3] = "touchanim/eighteen/04.png";
        bmps = new Bitmap[paths.length];
    }

    public EighteenAnimPart(Context context, long duration) {
        super(context, duration);
        // The shared bitmaps are loaded only when the create record call returns true.
        if (addCreateObjectRecord(EighteenAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        if (isFirst) {
            //添加动画
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        // Spawns one image whenever more than duration / 10 ms has passed since the last, e.g.
        // more than 200 ms for a 2000 ms duration.
        if (Math.abs(currentTime - lastAddTime) > (duration / 10)) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

    private void addAnimImage(float x, float y, long start) {
        if (bmps == null) {
            return;
        }
        //图片
        AnimImage animImage = new AnimImage(context);
        int next = 0;
        if (flag == 0) {
            flag = 1;
            next = 0;
        } else if (flag == 1) {
            flag = 2;
            next = 1;
        } else if (flag == 2) {
            flag = 3;
            next = 2;
        } else if (flag == 3) {
            flag = 0;
            next = 3;
        }
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bmps[next]);
        animImage.setImages(bitmapList);
        // With duration 2000, the start is delayed by 0 to 124 ms and the lifetime is 3000 to 3999
        // ms. duration must be at least 16, since nextInt rejects a bound of zero.
        start = start + (random.nextInt((int) duration / 16));
        long end = start + duration + (random.nextInt((int) duration)) + (duration / 2);
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long showDuration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int imageW;
        //起点大小
        if (next == 0) {
            imageW = getIValueFromRelative(81);
        } else if (next == 1) {
            imageW = getIValueFromRelative(85);
        } else if (next == 2) {
            imageW = getIValueFromRelative(51);
        } else {
            imageW = getIValueFromRelative(95);
        }
        // The height follows from the bitmap's aspect ratio and is used only to centre the image
        // on the touch point.
        int imageH = Math.round(imageW / animImage.getWhScale());
        animImage.setX(x - imageW / 2);
        animImage.setY(y - imageH / 2);
        animImage.setShowWidth(imageW);

        List<ValueAnimator> animators = new ArrayList<>();
        //大小变换
        ObjectAnimator animator1;
        // The width shrinks linearly from its starting size to 10 units over the whole lifetime.
        animator1 = ObjectAnimator.ofFloat(animImage, "showWidth", imageW,
                getIValueFromRelative(10));
        setAnim(animator1, showDuration);
        animators.add(animator1);
        //相对位移
        int angle = random.nextInt(getIValueFromRelative(90));
        int length = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        int dirX = random.nextInt(2) == 0 ? -1 : 1;
        int dirY = random.nextInt(2) == 0 ? -1 : 1;
        double x_offset = Math.cos(Math.toRadians(angle)) * length * dirX;
        double y_offset = Math.sin(Math.toRadians(angle)) * length * dirY;

        ObjectAnimator animator2;
        animator2 = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),
                animImage.getX() + Math.round(x_offset));
        setAnim(animator2, showDuration);
        animators.add(animator2);

        ObjectAnimator animator3;
        animator3 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),
                animImage.getY() + Math.round(y_offset));
        setAnim(animator3, showDuration);
        animators.add(animator3);

        //alpha
        ObjectAnimator animator4;
        // Starts slightly translucent at 220 and fades linearly to invisible by the end.
        animator4 = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        setAnim(animator4, showDuration);
        animators.add(animator4);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Shared setup for all four animators: the same duration, linear timing and a single run.
     */
    private void setAnim(ObjectAnimator animator, long showDuration) {
        animator.setDuration(showDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EighteenAnimPart.class)) {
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
        return 1677195487;
    }
}
