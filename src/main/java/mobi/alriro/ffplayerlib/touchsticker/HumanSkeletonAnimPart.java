/*
 * Spawns skeleton images near a touch point, one per burst. Each image wobbles around its start
 * position while it grows, flickers in brightness and fades out. onTouch paces the bursts.
 * addAnimImage builds each AnimImage with its times and animators and appends it to animImages.
 * The single bitmap is static and shared across instances; the constructor loads it and onRelease
 * recycles it, each only when its record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class HumanSkeletonAnimPart extends AbsTouchAnimPart {

    private static Bitmap bitmap;


    public HumanSkeletonAnimPart(Context c, long endTime) {
        super(c, endTime);
        // The asset is decoded only when addCreateObjectRecord returns true; other instances reuse
        // the static bitmap.
        if (addCreateObjectRecord(HumanSkeletonAnimPart.class)) {
            bitmap = getImageFromAssets("touchanim/human_skeleton/01.webp");
        }
    }

    private void addAnimImage(float centerX, float centerY, long time) {
        if (bitmap == null) return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bitmap);
        animImage.setImages(bitmaps);

        // With a duration of 1000, the image starts 0 to 249 ms after the touch and lives 1500 to
        // 2499 ms. The part's end is widened below to cover it.
        long startTime = time + random.nextInt((int) this.duration / 4);
        long endTime = startTime + this.duration + random.nextInt((int) this.duration) + this.duration / 2;
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long duration = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        animImage.setAlpha(255);
        int shouW = getIValueFromRelative(55);
        int sH = Math.round(shouW / animImage.getWhScale());

        // The start position is offset by up to 119 pixels either way on each axis. Unlike the
        // sizes, this offset is not passed through getIValueFromRelative.
        float x = random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120);
        float y = random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120);
        x = centerX - shouW / 2 + x;
        y = centerY - shouW / 2 + y;
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(shouW);

        List<ValueAnimator> animators = new ArrayList<>();

        // Uneven keyframes make the image flicker before it fades to fully transparent.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 230, 210, 150, 170, 150, 180, 160, 130, 100, 50, 10, 0);
        setAnim(alpha, duration);
        animators.add(alpha);

        // Brightness alternates between two levels, then drops to 0 at the end. It gets its
        // duration directly rather than through setAnim, so it keeps the animator's default
        // interpolator and repeat count.
        ObjectAnimator brightness = ObjectAnimator.ofInt(animImage, "brightness", 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 10, 0);
        brightness.setDuration(duration);
        animators.add(brightness);

        // Both scales grow from 2 to 5 over the part's base duration, not the image's longer
        // lifetime, so the image reaches full size before it stops moving and fading.
        ObjectAnimator showS = ObjectAnimator.ofFloat(animImage, "xScale", 2, 5);
        showS.setInterpolator(new DecelerateInterpolator());
        setAnim(showS, this.duration);
        animators.add(showS);

        showS = ObjectAnimator.ofFloat(animImage, "yScale", 2, 5);
        showS.setInterpolator(new DecelerateInterpolator());
        setAnim(showS, this.duration);
        animators.add(showS);


        int angle = random.nextInt(getIValueFromRelative(180));
        // The distance is a relative 50, moved down by up to a relative 60 or up by up to a
        // relative 50, so it can come out near zero.
        int len = getIValueFromRelative(50) + (random.nextInt(2) == 0 ? -random.nextInt(getIValueFromRelative(60)) : random.nextInt(getIValueFromRelative(50)));

        double xai = len * Math.cos(Math.toRadians(angle)) * (random.nextInt(2) == 0 ? -1 : 1);
        double yai = len * Math.sin(Math.toRadians(angle)) * (random.nextInt(2) == 0 ? -1 : 1);
        // The x keyframes swing out to the full offset, back to a third, out to two thirds, and
        // end at a sixth: a wobble that settles near the start.
        ObjectAnimator dongx = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xai), animImage.getX() + Math.round(xai / 3), animImage.getX() + Math.round(xai / 1.5), animImage.getX() + Math.round(xai / 6));
        dongx.setInterpolator(new LinearInterpolator());
        setAnim(dongx, duration);
        animators.add(dongx);
        // The vertical path overshoots to twice the offset, holds there for one keyframe step,
        // then settles back to a sixth of it.
        ObjectAnimator dongy = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(yai), animImage.getY() + Math.round(yai * 2), animImage.getY() + Math.round(yai * 2), animImage.getY() + Math.round(yai / 1.6), animImage.getY() + Math.round(yai / 6));
        dongy.setInterpolator(new LinearInterpolator());
        setAnim(dongy, duration);
        animators.add(dongy);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HumanSkeletonAnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }


    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            // Each burst adds a single image. The first touch fires at once and sets lastAddTime,
            // so the check below waits more than a quarter of the duration.
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // This is a fixed hash, shared by every instance of this class.
        return -1067618182;
    }
}
