/*
 * Spawns an underwater overlay of drifting jellyfish, rising bubbles and swaying seaweed, driven
 * by touch events. Three static bitmap arrays are shared by every instance. The constructor fills
 * them only when addCreateObjectRecord reports true, and onRelease recycles them only when
 * delCreateObjectRecord reports true. Each qualifying onTouch call appends a batch of three
 * AnimImage objects to the inherited animImages list, and each image carries its own
 * ObjectAnimators for position, frame index and alpha. Start and end times given to the images are
 * offsets from the part's startTime, not absolute times.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class JellyfishFramePart extends AbsTouchAnimPart {

    /**
     * Two jellyfish frames, two seaweed frames and one bubble frame. They are static so that all
     * instances share the same decoded bitmaps, and the images built below hold references into
     * these arrays.
     */
    private static Bitmap[] jellufishBmpList = new Bitmap[2];
    private static Bitmap[] seaweedBmpList = new Bitmap[2];
    private static Bitmap[] bubbleBmpList = new Bitmap[1];

    /**
     * Path choice of the previous jellyfish, kept so that two jellyfish in a row never take the
     * same path; -1 means none has been chosen yet.
     */
    int lastIndex=-1;

    public JellyfishFramePart(Context context, long duration) {
        super(context, duration);
        // Assets are decoded only when the record call returns true; otherwise this instance uses
        // whatever the static arrays already hold.
        if (addCreateObjectRecord(JellyfishFramePart.class)) {

            jellufishBmpList[0] = getImageFromAssets("frame/jellyfish/jellyfish_1.png");
            jellufishBmpList[1] = getImageFromAssets("frame/jellyfish/jellyfish_2.png");

            seaweedBmpList[0] = getImageFromAssets("frame/jellyfish/seaweed_1.png");
            seaweedBmpList[1] = getImageFromAssets("frame/jellyfish/seaweed_2.png");

            bubbleBmpList[0] = getImageFromAssets("frame/jellyfish/air_bubbles.png");

        }

    }


    /**
     * Builds one jellyfish that flips between its two frames while travelling along one of five
     * preset paths and fading in and out. It lives 10000 ms from lastAddTime, while its movement
     * and fade run for 8000 ms.
     */
    private void addAnimImage(long lastAddTime) {
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<Bitmap>();
        imageList.add(jellufishBmpList[0]);
        imageList.add(jellufishBmpList[1]);
        animImage.setImages(imageList);
        // canvasWidth must be at least 1 here, because Random.nextInt rejects a bound of zero. The
        // X animator below overwrites this start value once it runs.
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setY(100);
        animImage.setBmpIndex(0);
        animImage.setShowWidth(getIWidthFromRelative(40) + random.nextInt(30));
        animImage.setStartTime(lastAddTime);
        animImage.setEndTime(lastAddTime + 10000);
        animImage.setAlpha(255);

        List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        // Six integer keyframes spread over 1000 ms and repeated without end (repeat count -1), so
        // the sprite shows frame 1 briefly and returns to frame 0 once per second.
        ObjectAnimator rotateAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 1, 1, 0, 0, 0});
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(rotateAnim);

        // Rerolls until the value differs from lastIndex, so consecutive jellyfish take different
        // paths.
        int index=random.nextInt(5);
        while (index==lastIndex){
            index=random.nextInt(5);
        }
        lastIndex=index;


        ObjectAnimator moveAnimX = null;
        ObjectAnimator moveAnimY = null;

        // Every branch starts Y at a random point between the middle and the bottom edge, and they
        // differ in tilt and horizontal sweep. On a 1080-wide canvas, branch 0 moves X from 50 to
        // somewhere between 540 and 639, and branch 4 sweeps right to left from 1080 to somewhere
        // between 0 and 99.
        if (index == 0) {
            //从前向后飘起
            animImage.setRotate(10f);
            float middleX = canvasWidth / 2 + getFWidthFromRelative(random.nextInt(100));
            moveAnimX = ObjectAnimator.ofFloat(animImage, "x", getFWidthFromRelative(50), middleX);
            setAnim(moveAnimX, 8000);
            moveAnimY = ObjectAnimator.ofFloat(animImage, "y", getRandom(canvasHeight/2, canvasHeight),0);
            setAnim(moveAnimY, 8000);

        } else if (index == 1) {
            //豆芽一样飘起
            animImage.setRotate(60f);
            moveAnimX = ObjectAnimator.ofFloat(animImage, "x", getFWidthFromRelative(200), canvasWidth+getFWidthFromRelative(random.nextInt(100)));
            setAnim(moveAnimX, 8000);
            // This path ends 200 px above the bottom edge rather than at y = 0, so depending on
            // the random start it may drift down instead of up.
            moveAnimY = ObjectAnimator.ofFloat(animImage, "y", getRandom(canvasHeight/2,canvasHeight), canvasHeight - 200);
            setAnim(moveAnimY, 8000);

        } else if (index == 2) {
            //豆芽一样飘起
            animImage.setRotate(15f);
            float middleX = canvasWidth - getFWidthFromRelative(200) + getFWidthFromRelative(random.nextInt(100));
            moveAnimX = ObjectAnimator.ofFloat(animImage, "x", getFWidthFromRelative(300), middleX);
            setAnim(moveAnimX, 8000);
            moveAnimY = ObjectAnimator.ofFloat(animImage, "y", getRandom(canvasHeight/2,canvasHeight), 0);
            setAnim(moveAnimY, 8000);

        } else if (index == 3) {
            //豆芽一样飘起
            animImage.setRotate(15f);
            float middleX = canvasWidth +  getFWidthFromRelative(random.nextInt(100));
            moveAnimX = ObjectAnimator.ofFloat(animImage, "x",getFWidthFromRelative(400), middleX);
            setAnim(moveAnimX, 8000);
            moveAnimY = ObjectAnimator.ofFloat(animImage, "y", getRandom(canvasHeight/2,canvasHeight), 0);
            setAnim(moveAnimY, 8000);

        } else if (index == 4) {
            //豆芽一样飘起
            animImage.setRotate( 290f);
            float middleX =getFWidthFromRelative(random.nextInt(100))+ 0;
            moveAnimX = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, middleX);
            setAnim(moveAnimX, 8000);
            moveAnimY = ObjectAnimator.ofFloat(animImage, "y", getRandom(canvasHeight / 2, canvasHeight), 0);
            setAnim(moveAnimY, 8000);

        }

        // Both move animators are set, since index always lies between 0 and 4 and every branch
        // assigns them.
        animatorList.add(moveAnimX);
        animatorList.add(moveAnimY);
        // Ten alpha keyframes over 8000 ms sit about 889 ms apart, so the sprite fades in over the
        // first interval, stays opaque, and fades out over the last.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 255, 255, 255, 255,255, 255, 255, 0});
        setAnim(alphaAnim, 8000);
        animatorList.add(alphaAnim);

        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Builds one bubble that rises in 4000 ms from a random point in the lower half to one bitmap
     * height above the top edge.
     */
    private void addDubbleImage(long lastAddTime) {
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<Bitmap>();
        imageList.add(bubbleBmpList[0]);
        animImage.setImages(imageList);
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setY(100);
        animImage.setBmpIndex(0);
        animImage.setShowWidth(getIWidthFromRelative(10) + random.nextInt(15));
        animImage.setStartTime(lastAddTime);
        animImage.setEndTime(lastAddTime + 10000);
        animImage.setAlpha(255);

        List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();

        // When the bubble bitmap is missing or recycled, no animator is added and the image is
        // still appended, static, with an empty animator list.
        if (bubbleBmpList[0] != null && !bubbleBmpList[0].isRecycled()) {

            // Ending at minus the bitmap height carries the bubble fully past the top edge before
            // the animation stops.
            ObjectAnimator translationAnim=ObjectAnimator.ofFloat(animImage,"y",getRandom(canvasHeight/2,canvasHeight),-bubbleBmpList[0].getHeight());
            setAnim(translationAnim,4000);
            animatorList.add(translationAnim);
        }

        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Builds one seaweed sprite at a random X that rises from the lower half to the top over 8000
     * ms, alternating frames and fading in the same way as the jellyfish.
     */
    private void addSeaweedImage(long lastAddTime) {
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<Bitmap>();
        imageList.add(seaweedBmpList[0]);
        imageList.add(seaweedBmpList[1]);
        animImage.setImages(imageList);
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setY(100);
        animImage.setBmpIndex(0);
        animImage.setShowWidth(getIWidthFromRelative(40) + random.nextInt(30));
        animImage.setStartTime(lastAddTime);
        animImage.setEndTime(lastAddTime + 10000);
        animImage.setAlpha(255);

        List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        // Same one-second cycle as the jellyfish, but frame 1 is held for a shorter share of it
        // because only the second keyframe is 1.
        ObjectAnimator rotateAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 1, 0, 0, 0, 0});
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(rotateAnim);

        ObjectAnimator translationAnim=ObjectAnimator.ofFloat(animImage,"y",getRandom(canvasHeight/2,canvasHeight),0);
        setAnim(translationAnim,8000);
        animatorList.add(translationAnim);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 255, 255, 255, 255,255, 255, 255, 0});
        setAnim(alphaAnim, 8000);
        animatorList.add(alphaAnim);

        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }


    /**
     * Shared setup for the one-shot animators: the given length, constant speed and no repeats.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * 以 1080 为基准，把相对值换算成画布高度上的像素值。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public float getFHeightFromRelative(float dp16) {
        // For example, a 1920-high canvas maps 540 to 960.
        return canvasHeight * (dp16 / 1080f);
    }


    /**
     * 以 1080 为基准，把相对值换算成画布宽度上的像素值。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public float getFWidthFromRelative(float dp16) {
        // For example, a 720-wide canvas maps 50 to about 33.3.
        return canvasWidth * (dp16 / 1080f);
    }

    /**
     * 以 1080 为基准，把相对值换算成画布高度上的像素值。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public float getIHeightFromRelative(float dp16) {
        // Returns the same unrounded float as getFHeightFromRelative.
        return canvasHeight * (dp16 / 1080f);
    }

    /**
     * 以 1080 为基准，把相对值换算成画布宽度上的像素值（四舍五入）。
     *
     * @param dp16 基准为 1080 时的相对值
     * @return 换算后的像素值
     */
    public int getIWidthFromRelative(float dp16) {
        // For example, a 720-wide canvas maps 40 to 26.67, which rounds to 27.
        return Math.round(canvasWidth * (dp16 / 1080f));
    }


    /**
     * Returns a whole number from min to max inclusive by scaling Math.random() over max - min + 1
     * and truncating. For min 540 and max 1080, the product spans 540 to just under 1081, giving
     * 540 to 1080.
     */
    public int getRandom(float min, float max) {
        float a = (float) (max - min + 1);
        return (int) (Math.random() * a + min);
    }

    /**
     * Only when delCreateObjectRecord reports true is each array recycled and then its slots set
     * to null, so a later load starts from empty slots; otherwise the arrays are left untouched.
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(JellyfishFramePart.class)) {

            for (Bitmap bmp : bubbleBmpList) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bubbleBmpList.length; i++) {
                bubbleBmpList[i] = null;
            }

            for (Bitmap bmp : seaweedBmpList) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < seaweedBmpList.length; i++) {
                seaweedBmpList[i] = null;
            }

            for (Bitmap bmp : jellufishBmpList) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < jellufishBmpList.length; i++) {
                jellufishBmpList[i] = null;
            }

        }


    }

    /**
     * The first touch adds a jellyfish, a bubble and a seaweed and records the time, and the check
     * below then sees a zero gap and adds nothing more. After that, another batch is added
     * whenever more than duration / 6 has passed in either direction, so a 6000 ms duration allows
     * a batch at most about once per second.
     */
    @Override

    protected void onTouch(float touchX, float touchY, long currentTime) {
        if (isFirst) {
            addAnimImage(currentTime-startTime);
            addDubbleImage(currentTime-startTime);
            addSeaweedImage(currentTime-startTime);
            isFirst = false;
            lastAddTime=currentTime;
        }
        if (Math.abs(currentTime - lastAddTime) > (duration / 6)) {
            addAnimImage(currentTime-startTime);
            addDubbleImage(currentTime-startTime);
            addSeaweedImage(currentTime-startTime);
            lastAddTime = currentTime;
        }

    }

    /**
     * Fixed value, so every instance hashes alike whatever its state.
     */
    @Override
    public int hashCode() {
        return 1638956170;
    }
}
