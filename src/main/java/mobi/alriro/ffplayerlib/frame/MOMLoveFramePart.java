/*
 * Builds a touch-driven frame overlay of sprites: four pulsing images placed across the middle,
 * balloons and hearts that rise, and clouds that drift left. The bitmaps sit in static arrays
 * shared by every instance. The constructor fills them when addCreateObjectRecord returns true,
 * and onRelease recycles and clears them when delCreateObjectRecord returns true. onTouch drives
 * everything: the first touch seeds one batch of each kind, and later touches add clouds and
 * heart-plus-balloon batches on time thresholds. Each add method builds an AnimImage with start
 * and end times relative to startTime, a position and animators, then prepends it to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

public class MOMLoveFramePart extends AbsTouchAnimPart {

    /**
     * Touch time of the last heart-and-balloon batch; onTouch compares it against duration / 4.
     */
    private long lastAddTime;
    /**
     * Touch time of the last cloud; onTouch compares it against duration / 2.
     */
    private long lastAddTime2;
    /**
     * Next slot 0..3 for addLoveAnimImage. It is read as the bitmap index before it advances, so
     * four calls use each love image once, in order.
     */
    private int loveFlag = 0;
    /**
     * As the code stands, this steps the vertical band used by addCloudAnimImage through 0, 1, 2,
     * 3 and back to 0.
     */
    private int balloonFlag = 0;
    /**
     * As the code stands, this steps the horizontal quarter used by addBalloonAnimImage.
     */
    private int cloudFlag = 0;
    /**
     * Steps the horizontal quarter used by addHeartnAnimImage.
     */
    private int heartFlag = 0;

    /**
     * The length of each path array fixes the size of its bitmap array and the range of the random
     * pick in the matching add method.
     */
    private static String[] lovePaths = {
            "frame/mom_love/01.webp",
            "frame/mom_love/02.webp",
            "frame/mom_love/03.webp",
            "frame/mom_love/04.webp",
    };

    private static String[] balloonPaths = {
            "frame/mom_love/05.webp",
            "frame/mom_love/06.webp",
            "frame/mom_love/07.webp",
    };

    private static String[] cloudPaths = {
            "frame/mom_love/08.png",
            "frame/mom_love/09.png",
    };

    private static String[] heartPaths = {
            "frame/mom_love/10.png",
            "frame/mom_love/11.webp",
    };


    /**
     * Static, so all instances draw from the same bitmaps. An entry is null before the constructor
     * loads it and after onRelease clears it.
     */
    private static Bitmap[] loveBmps = new Bitmap[lovePaths.length];
    private static Bitmap[] balloonBmps = new Bitmap[balloonPaths.length];
    private static Bitmap[] cloudBmps = new Bitmap[cloudPaths.length];
    private static Bitmap[] heartBmps = new Bitmap[heartPaths.length];

    public MOMLoveFramePart(Context context, long time) {
        super(context, time);
        animImages = new LinkedList<AnimImage>();
        // Loading is gated by the record check, so the shared arrays are filled only when it
        // returns true rather than on every construction.
        if (addCreateObjectRecord(MOMLoveFramePart.class)) {
            // create and loading
            for (int i = 0; i < heartPaths.length; i++) {
                heartBmps[i] = getImageFromAssets(heartPaths[i]);
            }
            for (int i = 0; i < lovePaths.length; i++) {
                loveBmps[i] = getImageFromAssets(lovePaths[i]);
            }
            for (int i = 0; i < balloonBmps.length; i++) {
                balloonBmps[i] = getImageFromAssets(balloonPaths[i]);
            }
            for (int i = 0; i < cloudBmps.length; i++) {
                cloudBmps[i] = getImageFromAssets(cloudPaths[i]);
            }

        }
    }

    /**
     * Adds one balloon with a random bitmap that appears, rises by half the canvas height over one
     * duration, and fades in and out. The x and y arguments are ignored and only center sets
     * timing.
     */
    private void addBalloonAnimImage(float x, float y, long center) {
        if (null == balloonBmps) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> leafImages = new ArrayList<Bitmap>();

        int leafRand;
        leafRand = random.nextInt(balloonBmps.length);
        leafImages.add(balloonBmps[leafRand]);

        animImage.setImages(leafImages);

        int imageDur = (int) duration;
        // The start is delayed by 0 up to duration / 4 ms past center. nextInt needs a positive
        // bound, so duration must be at least 4 ms.
        long startTime = center + random.nextInt(((int) duration) / 4);
        long endTime = startTime + imageDur;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int maxWidth = (int) canvasWidth;
        // The clamp keeps maxWidth / 4 at least 5, so the nextInt calls below always get a
        // positive bound.
        maxWidth = maxWidth < 20 ? 20 : maxWidth;

        int leafWidth = getIValueFromRelative(50 + random.nextInt(20));
        animImage.setShowWidth(leafWidth);
        int xPosition = 0;
        // Successive balloons land in quarters 1, 3, 2, 4 of the width, centred on the image. For
        // example, with maxWidth 1080 the first gets x in [0, 270) minus leafWidth / 2.
        if (cloudFlag == 0) {
            xPosition = random.nextInt(maxWidth / 4) - leafWidth / 2;
            cloudFlag = 1;
        } else if (cloudFlag == 1) {
            xPosition = maxWidth / 2 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            cloudFlag = 2;
        } else if (cloudFlag == 2) {
            xPosition = maxWidth / 4 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            cloudFlag = 3;
        } else if (cloudFlag == 3) {
            xPosition = (maxWidth * 3) / 4 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            cloudFlag = 0;
        }
        // The start y is anywhere in the top three quarters, shifted up by the image width.
        // canvasHeight must be at least 2 for a positive nextInt bound.
        float yPosition = random.nextInt((int) (canvasHeight * 3 / 4.0f)) - leafWidth;

        animImage.setX(xPosition);
        animImage.setY(yPosition);

        List<ValueAnimator> lstAnim = new ArrayList<ValueAnimator>();

        // Moves y from the start to half a canvas height higher, linearly over the whole life.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", new float[]{yPosition, yPosition - (canvasHeight / 2.0f)});
        setAnim(anim, imageDur);
        lstAnim.add(anim);

        // The three alpha phases are 300 ms in, imageDur - 600 hold and 300 ms out, which sum to
        // imageDur. A duration under 600 ms gives the hold a negative length, which setDuration
        // rejects.
        ObjectAnimator guideAppearAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        setAnim(guideAppearAnim, 300);
        ObjectAnimator guideLoopAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 255});
        setAnim(guideLoopAnim, imageDur - 300 - 300);
        ObjectAnimator guideDisappearAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        setAnim(guideDisappearAnim, 300);

        lstAnim.add(new LinearPlayAnimator(guideAppearAnim, guideLoopAnim, guideDisappearAnim));
        animImage.setAlpha(0);

        animImage.setAnimators(lstAnim);

        // animImages is built as a LinkedList in the constructor, so the newest image goes to the
        // front.
        if (animImages instanceof LinkedList) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    /**
     * Adds one small heart that starts near or below the bottom edge, rises by a relative 500
     * units, and fades from fully opaque to transparent over one duration. Timing and quarter
     * cycling match the balloon, using heartFlag.
     */
    private void addHeartnAnimImage(float x, float y, long center) {
        if (null == balloonBmps) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> leafImages = new ArrayList<Bitmap>();

        int leafRand;
        leafRand = random.nextInt(heartBmps.length);
        leafImages.add(heartBmps[leafRand]);

        animImage.setImages(leafImages);

        int imageDur = (int) duration;
        long startTime = center + random.nextInt(((int) duration) / 4);
        long endTime = startTime + imageDur;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int maxWidth = (int) canvasWidth;
        maxWidth = maxWidth < 20 ? 20 : maxWidth;

        int leafWidth = getIValueFromRelative(30 + random.nextInt(10));
        animImage.setShowWidth(leafWidth);
        int xPosition = 0;
        if (heartFlag == 0) {
            xPosition = random.nextInt(maxWidth / 4) - leafWidth / 2;
            heartFlag = 1;
        } else if (heartFlag == 1) {
            xPosition = maxWidth / 2 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            heartFlag = 2;
        } else if (heartFlag == 2) {
            xPosition = maxWidth / 4 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            heartFlag = 3;
        } else if (heartFlag == 3) {
            xPosition = (maxWidth * 3) / 4 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            heartFlag = 0;
        }
        // y starts at 4/5 of the height plus 0 up to height / 5, plus the width. For example, with
        // height 1920 and width 40 it starts between 1576 and 1959.
        float yPosition = canvasHeight * 4 / 5.0f + random.nextInt((int) (canvasHeight / 5.0f)) + leafWidth;

        animImage.setX(xPosition);
        animImage.setY(yPosition);

        List<ValueAnimator> lstAnim = new ArrayList<ValueAnimator>();

        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", new float[]{yPosition, yPosition - getFValueFromRelative(500)});
        setAnim(anim, imageDur);
        lstAnim.add(anim);
        // This single fade starts at 255, so the setAlpha(0) below is replaced once it runs.
        ObjectAnimator guideDisappearAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        setAnim(guideDisappearAnim, imageDur);

        lstAnim.add(guideDisappearAnim);

        animImage.setAlpha(0);

        animImage.setAnimators(lstAnim);

        if (animImages instanceof LinkedList) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    /**
     * Adds one large cloud that drifts left across the view for twice the duration. It shrinks a
     * little and fades in to a random opacity, holds, then fades out.
     */
    private void addCloudAnimImage(float x, float y, long center) {
        if (null == cloudBmps) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> leafImages = new ArrayList<Bitmap>();

        int leafRand;
        leafRand = random.nextInt(cloudBmps.length);
        leafImages.add(cloudBmps[leafRand]);

        animImage.setImages(leafImages);

        // Lasts twice the duration but still starts within duration / 4 of center, so the 300 +
        // 300 ms fades need duration of at least 300 ms.
        int imageDur = (int) (duration * 2);
        long startTime = center + random.nextInt(((int) duration) / 4);
        long endTime = startTime + imageDur;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // The half-height value serves as the vertical span, so clouds are placed in the upper
        // half only. The cast applies before the division.
        int maxWidth = (int) canvasHeight / 2;
        maxWidth = maxWidth < 20 ? 20 : maxWidth;

        int leafWidth = getIValueFromRelative(150 + random.nextInt(10));
        animImage.setShowWidth(leafWidth);
        int yPosition = 0;
        // Cycles bands 1, 3, 2, 4 of that span. For example, with height 1920 (span 960) the
        // second cloud gets y in [480, 720) minus half the width.
        if (balloonFlag == 0) {
            yPosition = random.nextInt(maxWidth / 4) - leafWidth / 2;
            balloonFlag = 1;
        } else if (balloonFlag == 1) {
            yPosition = maxWidth / 2 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            balloonFlag = 2;
        } else if (balloonFlag == 2) {
            yPosition = maxWidth / 4 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            balloonFlag = 3;
        } else if (balloonFlag == 3) {
            yPosition = (maxWidth * 3) / 4 + random.nextInt(maxWidth / 4) - leafWidth / 2;
            balloonFlag = 0;
        }
        // start x for the horizontal drift; x itself is set only by the animator
        float xPosition = canvasHeight / 2 + random.nextInt((int) (canvasHeight) / 2) + leafWidth;

        animImage.setY(yPosition);

        List<ValueAnimator> lstAnim = new ArrayList<ValueAnimator>();

        // Narrows the shown width by a relative 20 units over the whole life.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{leafWidth, leafWidth - getIValueFromRelative(20)});
        setAnim(anim1, imageDur);
        lstAnim.add(anim1);
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "x", new float[]{xPosition, xPosition - getIValueFromRelative(1080)});
        setAnim(anim, imageDur);

        lstAnim.add(anim);
        // Peak opacity is random in [30, 259], and it is shared by the appear, hold and disappear
        // phases.
        int i = random.nextInt(230) + 30;
        ObjectAnimator guideAppearAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, i});
        setAnim(guideAppearAnim, 300);
        ObjectAnimator guideLoopAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{i, i});
        setAnim(guideLoopAnim, imageDur - 300 - 300);
        ObjectAnimator guideDisappearAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{i, 0});
        setAnim(guideDisappearAnim, 300);

        lstAnim.add(new LinearPlayAnimator(guideAppearAnim, guideLoopAnim, guideDisappearAnim));
        animImage.setAlpha(0);

        animImage.setAnimators(lstAnim);

        if (animImages instanceof LinkedList) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    /**
     * Adds one pulsing love image in a fixed slot. It has no end time and no fade-out, so once
     * added it stays for the life of the part.
     */
    private void addLoveAnimImage(float x, float y, long center) {
        if (null == loveBmps) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> leafImages = new ArrayList<Bitmap>();

        leafImages.add(loveBmps[loveFlag]);

        animImage.setImages(leafImages);

        long startTime = center + random.nextInt(((int) duration) / 4);
        // Long.MAX_VALUE as the end keeps the image active indefinitely, and no timed removal
        // applies.
        long endTime = Long.MAX_VALUE;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        int maxWidth = (int) canvasWidth;
        maxWidth = maxWidth < 20 ? 20 : maxWidth;

        int leafWidth = getIValueFromRelative(110);
        animImage.setShowWidth(leafWidth);
        int xPosition = 0;
        float yPosition = 0;
        // Each slot is centred in its own quarter (k * w / 4 + w / 8), and the y offsets stagger
        // around the vertical middle. For example, with w 1080, slot 0 has x = 135 - leafWidth /
        // 2.
        if (loveFlag == 0) {
            xPosition = (maxWidth / 8) - leafWidth / 2;
            yPosition = canvasHeight / 2.0f - leafWidth / 2 - getIValueFromRelative(60);
            loveFlag = 1;
        } else if (loveFlag == 1) {
            xPosition = maxWidth / 4 + (maxWidth / 8) - leafWidth / 2;
            yPosition = canvasHeight / 2.0f - leafWidth / 2 + getIValueFromRelative(60);
            loveFlag = 2;
        } else if (loveFlag == 2) {
            xPosition = maxWidth / 2 + (maxWidth / 8) - leafWidth / 2;
            yPosition = canvasHeight / 2.0f - leafWidth / 2 - getIValueFromRelative(70);
            loveFlag = 3;
        } else if (loveFlag == 3) {
            xPosition = maxWidth * 3 / 4 + (maxWidth / 8) - leafWidth / 2;
            yPosition = canvasHeight / 2.0f - leafWidth / 2;
            loveFlag = 0;
        }

        animImage.setX(xPosition);
        animImage.setY(yPosition);

        List<ValueAnimator> lstAnim = new ArrayList<ValueAnimator>();

        // Scales x and y between 1 and 1.2 every 1000 ms, reversing forever. These two bypass
        // setAnim because they repeat.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f, 1.2f});
        anim1.setDuration(1000);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        lstAnim.add(anim1);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f, 1.2f});
        anim2.setDuration(1000);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        lstAnim.add(anim2);

        // Only a fade-in is added, matching the unbounded end time.
        ObjectAnimator guideAppearAnim =
                ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        setAnim(guideAppearAnim, 300);
        lstAnim.add(guideAppearAnim);

        animImage.setAlpha(0);

        animImage.setAnimators(lstAnim);

        if (animImages instanceof LinkedList) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    /**
     * Sets up a one-shot linear animator with the given length. Every animator here goes through
     * it except the repeating scale pulses.
     */
    private void setAnim(ValueAnimator anim, long imageDur) {
        anim.setDuration(imageDur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Recycles and nulls the shared bitmaps only when delCreateObjectRecord returns true, so
     * surviving instances keep drawing them otherwise. Null and already-recycled entries are
     * skipped.
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MOMLoveFramePart.class)) {
            for (Bitmap b : loveBmps) {
                if (null != b && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < loveBmps.length; i++) {
                loveBmps[i] = null;
            }
            for (Bitmap b : balloonBmps) {
                if (null != b && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < balloonBmps.length; i++) {
                balloonBmps[i] = null;
            }
            for (Bitmap b : cloudBmps) {
                if (null != b && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (Bitmap b : heartBmps) {
                if (null != b && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < cloudBmps.length; i++) {
                cloudBmps[i] = null;
            }
            for (int i = 0; i < heartBmps.length; i++) {
                heartBmps[i] = null;
            }
        }
    }

    /**
     * Spawns sprites at touch time relative to startTime. The touch coordinates are passed on but
     * the add methods ignore them.
     */
    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch adds 4 hearts, 1 cloud, 2 balloons and the 4 love slots, then resets
        // both timers. The threshold checks below therefore see a gap of 0 and add nothing more on
        // that call.
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                addHeartnAnimImage(x, y, time - startTime);
            }
            addCloudAnimImage(x, y, time - startTime);
            for (int i = 0; i < 2; i++) {
                addBalloonAnimImage(x, y, time - startTime);
            }
            for (int i = 0; i < 4; i++) {
                addLoveAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
            lastAddTime2 = time;

        }
        // Math.abs also fires when time moves backwards, for example after a seek. With duration
        // 4000, a new cloud is added once touches are more than 2000 ms from the last one.
        if (Math.abs(time - lastAddTime2) > duration / 2) {
            addCloudAnimImage(x, y, time - startTime);
            lastAddTime2 = time;
        }
        // With duration 4000, after more than 1000 ms another four hearts and one balloon are
        // added.
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 4; i++) {
                addHeartnAnimImage(x, y, time - startTime);
            }
            addBalloonAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    /**
     * Returns a fixed constant, so every instance has the same hash code.
     */
    @Override
    public int hashCode() {
        return 1116337795;
    }
}
