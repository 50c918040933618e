/*
 * Draws a touch-driven Christmas frame overlay from 19 asset bitmaps held in a static array that
 * all instances share. The first touch builds a fixed border of pieces that slide into place along
 * the top, bottom and sides and stay for the rest of playback. Later touches that come more than a
 * tenth of the duration apart spawn bursts of drifting, fading and rotating pieces. Each piece is
 * an AnimImage with its own animators, appended to the inherited animImages list. Loading happens
 * in the constructor and recycling in onRelease, each gated by the inherited create-object record
 * for this class.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class Christmas2020_04FramePart extends AbsTouchAnimPart {

    /**
     * A bitmap's position in this list is the index used by the spawn and layout methods below, so
     * reordering entries changes which picture each call draws.
     */
    private static String[] paths = new String[]{
            "frame/christmas2020_04/1.webp",
            "frame/christmas2020_04/2.webp",
            "frame/christmas2020_04/3.webp",
            "frame/christmas2020_04/4.webp",
            "frame/christmas2020_04/5.webp",
            "frame/christmas2020_04/6.webp",
            "frame/christmas2020_04/7.webp",
            "frame/christmas2020_04/8.webp",
            "frame/christmas2020_04/9.webp",
            "frame/christmas2020_04/10.webp",
            "frame/christmas2020_04/11.webp",
            "frame/christmas2020_04/12.webp",
            "frame/christmas2020_04/13.webp",
            "frame/christmas2020_04/14.webp",
            "frame/christmas2020_04/15.webp",
            "frame/christmas2020_04/16.webp",
            "frame/christmas2020_04/17.webp",
            "frame/christmas2020_04/18.webp",
            "frame/christmas2020_04/19.webp",
    };

    /**
     * Static, so all instances share one set of decoded bitmaps. A slot is null before loading,
     * after onRelease, or when decoding returned null, and each user checks for null or recycled
     * before drawing.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public Christmas2020_04FramePart(Context con, long dur) {
        super(con, dur);
        // Decoding runs only when the inherited record call returns true; otherwise this instance
        // relies on whatever the shared array already holds.
        if (addCreateObjectRecord(Christmas2020_04FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float touchX, float touchY, long toucTime) {
        // The first touch lays out the fixed frame and sets lastAddTime to this touch, so the
        // burst check below sees a zero gap and adds nothing on that same call.
        if (isFirst) {
            addFirstAnimImage(touchX, touchY, 0);
            isFirst = false;
            lastAddTime = toucTime;
        }
        // Bursts are throttled: with duration 10000, a new set is added only once the touch time
        // differs from the last burst by more than 1000. Each burst adds one large piece, one
        // falling piece and three short sparkles, all timed relative to startTime.
        if (Math.abs(toucTime - lastAddTime) > duration / 10) {
            addAnimImage(0, 0, toucTime - startTime);
            addAnimImage2(0, 0, toucTime - startTime);
            for (int i = 0; i < 3; i++) {
                addAnimImage1(0, 0, toucTime - startTime);
            }
            lastAddTime = toucTime;
        }
    }

    /**
     * Spawns one large piece from bitmap 11 or 12 at a random spot, starting up to 299 ms after
     * the given time. Over the full duration it fades from 100–169 alpha to 0 and rotates by 50–99
     * degrees either way. It then either shrinks to 0.3 scale while swaying sideways or grows to
     * 1.3 while drifting sideways, and in both cases sinks by 100–299 relative units.
     */
    private void addAnimImage(int direction, int way, long toucTime) {
        if (bmps == null)
            return;
        final AnimImage image = new AnimImage(context);
        List<Bitmap> bits = new ArrayList<>();
        int index = random.nextInt(2) + 11;
        if (bmps[index] == null || bmps[index].isRecycled())
            return;
        bits.add(bmps[index]);
        image.setImages(bits);
        long startMoveTime = toucTime + random.nextInt(300);
        image.setStartTime(startMoveTime);
        image.setEndTime(startMoveTime + duration);
        image.setAlpha(200);
        // With index 11 or 12, the final branch sets the width: 50 plus 0 to 39 relative units.
        int insideViewWidth = 0;
        if (index == 0) {
            insideViewWidth = getIValueFromRelative(150f) + getIValueFromRelative(random.nextInt(60));
        } else if (index == 2) {
            insideViewWidth = getIValueFromRelative(35f) + getIValueFromRelative(random.nextInt(15));
        } else {
            insideViewWidth = getIValueFromRelative(50f) + getIValueFromRelative(random.nextInt(40));
        }
        // canvasWidth and canvasHeight must be at least 1, since Random.nextInt throws for a bound
        // of zero.
        int bX = random.nextInt((int) canvasWidth);
        image.setX(bX);
        image.setShowWidth(insideViewWidth);
        image.setY(random.nextInt((int) canvasHeight));
        image.setRotate(random.nextInt(2) == 0 ? -random.nextInt(30) : random.nextInt(30));


        final List<ValueAnimator> animators = new ArrayList<>();

        int stepWidth = (int) canvasWidth;
        int stepHeight = (int) canvasHeight;
        // results unused, but the calls advance the random sequence
        random.nextInt(stepWidth);
        random.nextInt(stepHeight);

        ObjectAnimator aPhas = ObjectAnimator.ofInt(image, "alpha",
                random.nextInt(70) + 100, 0);
        aPhas.setDuration(duration);
        animators.add(aPhas);

        // Rotates from 0 to a signed angle of 50 to 99; for example, the negative side with a draw
        // of 20 gives -50 - 20 = -70.
        ObjectAnimator aRotate = ObjectAnimator.ofFloat(image, "rotate",
                0, random.nextInt(2) == 0 ? -50 - random.nextInt(50) : random.nextInt(50) + 50);
        aRotate.setDuration(duration);
        animators.add(aRotate);

        ObjectAnimator aScale = null;
        ObjectAnimator aScale1 = null;
        switch (random.nextInt(2)) {
            case 0:
                aScale = ObjectAnimator.ofFloat(image, "xScale",
                        1, 0.3f);
                aScale1 = ObjectAnimator.ofFloat(image, "yScale",
                        1, 0.3f);
                int insideDistanceX = 0;
                if (random.nextInt(2) == 0) {
                    insideDistanceX = -getIValueFromRelative(10f) - getIValueFromRelative(random.nextInt(15));
                } else {
                    insideDistanceX = getIValueFromRelative(10f) + getIValueFromRelative(random.nextInt(15));
                }
                // With a single value, the start x is read when the animation starts.
                // CycleInterpolator(1) maps progress through one sine period, so the piece swings
                // out by insideDistanceX, comes back, swings to the opposite side and returns to
                // where it began.
                ObjectAnimator aTrX = ObjectAnimator.ofFloat(image, "x",
                        image.getX() + insideDistanceX);
                aTrX.setDuration(duration);
                aTrX.setInterpolator(new CycleInterpolator(1));
                animators.add(aTrX);
                ObjectAnimator aTrY = ObjectAnimator.ofFloat(image, "y",
                        image.getY() + getIValueFromRelative(random.nextInt(200) + 100));
                aTrY.setDuration(duration);
                animators.add(aTrY);
                break;
            case 1:
                aScale = ObjectAnimator.ofFloat(image, "xScale",
                        1, 1.3f);
                aScale1 = ObjectAnimator.ofFloat(image, "yScale",
                        1, 1.3f);
                if (random.nextInt(2) == 0) {
                    insideDistanceX = -getIValueFromRelative(10f) - getIValueFromRelative(random.nextInt(15));
                } else {
                    insideDistanceX = getIValueFromRelative(10f) + getIValueFromRelative(random.nextInt(15));
                }
                // No interpolator is set here, so x moves once from its start to start plus
                // insideDistanceX (±10 to 24 relative units) with the animator's default timing.
                ObjectAnimator aTrX1 = ObjectAnimator.ofFloat(image, "x",
                        image.getX() + insideDistanceX);
                aTrX1.setDuration(duration);
                animators.add(aTrX1);
                ObjectAnimator aTrY1 = ObjectAnimator.ofFloat(image, "y",
                        image.getY() + getIValueFromRelative(random.nextInt(200) + 100));
                aTrY1.setDuration(duration);
                animators.add(aTrY1);
                break;
        }
        if (aScale != null && aScale1 != null) {
            aScale.setDuration(duration);
            aScale1.setDuration(duration);
            animators.add(aScale);
            animators.add(aScale1);
        }
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Spawns a small sparkle from bitmap 15 or 16. Its end time is only a quarter of the duration
     * after its start, while its animators are given the full duration. It either fades from
     * 100–149 alpha to 50, or drifts sideways up to 49 relative units and down 100 while its alpha
     * animation holds 150 and then fades to 0.
     */
    private void addAnimImage1(int direction, int way, long toucTime) {
        if (bmps == null)
            return;
        final AnimImage image = new AnimImage(context);
        List<Bitmap> bits = new ArrayList<>();
        int index = random.nextInt(2) + 15;
        if (bmps[index] == null || bmps[index].isRecycled())
            return;
        bits.add(bmps[index]);
        image.setImages(bits);
        // The given time is scaled by 1.5 and gets a jitter below duration/60. For example,
        // toucTime 2000 and duration 6000 give a start of 3000 to 3099 and an end 1500 later.
        // duration must be at least 60, or nextInt gets a zero bound and throws.
        long startMoveTime = (long) (toucTime * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = startMoveTime + duration / 4;
        image.setStartTime(startMoveTime);
        image.setEndTime(endTime);
        // Width adds an absolute 0 to 9 to a relative 10 units; the random part is not passed
        // through getIValueFromRelative.
        image.setShowWidth(random.nextInt(10) + getIValueFromRelative(10f));

        int bX = random.nextInt((int) canvasWidth);
        int bY = random.nextInt((int) canvasHeight);

        image.setX(bX);
        image.setY(bY);

        List<ValueAnimator> animators = new ArrayList<>();
        if (random.nextInt(2) == 0) {
            ObjectAnimator aPhas = ObjectAnimator.ofInt(image, "alpha",
                    random.nextInt(50) + 100, 50);
            aPhas.setDuration(duration);
            aPhas.setInterpolator(new DecelerateInterpolator());
            animators.add(aPhas);
        } else {
            ObjectAnimator aTrX = ObjectAnimator.ofFloat(image, "x",
                    bX, bX + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50)))
            );
            aTrX.setDuration(duration);
            animators.add(aTrX);
            ObjectAnimator aTrY = ObjectAnimator.ofFloat(image, "y",
                    bY, bY + getIValueFromRelative(100f));
            aTrY.setDuration(duration);
            animators.add(aTrY);

            // Three values split progress in halves: alpha stays at 150 for the first half and
            // falls to 0 in the second, with the decelerate curve shaping when each half is
            // reached in time.
            ObjectAnimator aPhas = ObjectAnimator.ofInt(image, "alpha",
                    150, 150, 0);
            aPhas.setDuration(duration);
            aPhas.setInterpolator(new DecelerateInterpolator());
            animators.add(aPhas);
        }
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Spawns a piece from bitmap 15 or 16 that starts in the upper half of the canvas and falls to
     * its bottom edge while fading from 180 to 0 over the full duration. Its start uses the same
     * 1.5 scaling and jitter as addAnimImage1, so the same duration/60 precondition applies.
     */
    private void addAnimImage2(int direction, int way, long toucTime) {
        if (bmps == null)
            return;
        final AnimImage image = new AnimImage(context);
        List<Bitmap> bits = new ArrayList<>();
        int index = random.nextInt(2) + 15;
        if (bmps[index] == null || bmps[index].isRecycled())
            return;
        bits.add(bmps[index]);
        image.setImages(bits);
        long startMoveTime = (long) (toucTime * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = startMoveTime + duration;
        image.setStartTime(startMoveTime);
        image.setEndTime(endTime);
        image.setShowWidth(random.nextInt(10) + getIValueFromRelative(10f));

        int bX = random.nextInt((int) canvasWidth);
        // Halving keeps the start in the top half; for example, a 1920-high canvas gives 0 to 959.
        int bY = random.nextInt((int) canvasHeight) / 2;

        image.setX(bX);
        image.setY(bY);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator aPhas = ObjectAnimator.ofInt(image, "alpha",
                180, 0);
        aPhas.setDuration(duration);
        aPhas.setInterpolator(new DecelerateInterpolator());
        animators.add(aPhas);
        ObjectAnimator aTrY = ObjectAnimator.ofFloat(image, "y",
                bY, canvasHeight);
        aTrY.setDuration(duration);
        animators.add(aTrY);
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Adds a lasting frame piece: its end time is Long.MAX_VALUE, and it slides fully opaque from
     * (sX, sY) to (eX, eY), decelerating over one duration. Null or recycled bitmaps are skipped,
     * so calls after onRelease add nothing.
     */
    private void addBitmapAnimImage(Bitmap bitmap, float sX, float sY, float eX, float eY, float rotate, float showWidth, long startTime) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        final AnimImage image = new AnimImage(context);
        ArrayList<Bitmap> bits = new ArrayList<>();
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        bits.add(bitmap);
        image.setImages(bits);
        image.setX(sX);
        image.setY(sY);
        image.setShowWidth(showWidth);
        image.setRotate(rotate);
        image.setStartTime(startTime);
        image.setEndTime(Long.MAX_VALUE);
        image.setAnimators(animators);
        image.setAlpha(255);

        ObjectAnimator aTrX = ObjectAnimator.ofFloat(image, "x",
                sX, eX);
        aTrX.setDuration(duration);
        aTrX.setInterpolator(new DecelerateInterpolator());
        animators.add(aTrX);
        ObjectAnimator aTrY = ObjectAnimator.ofFloat(image, "y",
                sY, eY);
        aTrY.setDuration(duration);
        aTrY.setInterpolator(new DecelerateInterpolator());
        animators.add(aTrY);
        animImages.add(image);
    }

    /**
     * Builds the fixed border, with every piece starting at startTime. Three copies of bitmap 17,
     * each a third of the canvas wide, slide side by side from one width above the top down to y
     * 0. The rest rise from at or below the bottom edge (getPercentY(1)) or slide in from beyond
     * the left or right edge to rest near it. Sizes are relative units converted to pixels by
     * getFValueFromRelative.
     */
    private void addFirstAnimImage(float X, float Y, long startTime) {
        float sizeW = canvasWidth / 3;

        for (int i = 0; i < 3; i++) {
            addIndexAnimImage(17, sizeW * i, -sizeW, sizeW * i, 0, 0, sizeW, startTime);
        }

        float sizeA = getFValueFromRelative(275f);
        float sizeB = getFValueFromRelative(175f);
        float sizeC = getFValueFromRelative(150f);
        float sizeD = getFValueFromRelative(125f);
        float sizeE = getFValueFromRelative(100f);
        float sizeF = getFValueFromRelative(70f);
        getFValueFromRelative(50f);
        float tmp = getFValueFromRelative(20f);

        addIndexAnimImage(18, -sizeE, getPercentY(1), -tmp, getPercentY(1) - sizeC, 0, sizeE, startTime);
        addIndexAnimImage(1, getPercentX(0.875f), getPercentY(1) + sizeC, getPercentX(0.85f), getPercentY(1) - sizeC, 0, sizeB, startTime);
        // The bitmap 4 pieces, each sizeA wide, end at x of about 0, sizeD, sizeA, 1.5, 3, 2.5,
        // 3.75 and 4.5 times sizeA, each ending near the bottom minus sizeD and offset up or down
        // by tmp.
        addIndexAnimImage(4, -tmp, getPercentY(1), 0, getPercentY(1) - sizeD + tmp, 0, sizeA, startTime);
        addIndexAnimImage(4, sizeD, getPercentY(1), sizeD, getPercentY(1) - sizeD + tmp, 0, sizeA, startTime);
        addIndexAnimImage(4, sizeA - tmp, getPercentY(1), sizeA, getPercentY(1) - tmp - sizeD, 0, sizeA, startTime);
        addIndexAnimImage(4, sizeA * 2 - sizeA / 2, getPercentY(1), sizeA * 2 - sizeA / 2 + tmp, getPercentY(1) - sizeD, 0, sizeA, startTime);
        addIndexAnimImage(4, sizeA * 3, getPercentY(1), sizeA * 3, getPercentY(1) - sizeD - tmp, 0, sizeA, startTime);

        addIndexAnimImage(4, sizeA * 2.5f, getPercentY(1), sizeA * 2.5f, getPercentY(1) - sizeD + tmp, 0, sizeA, startTime);
        addIndexAnimImage(4, sizeA * 3.75f, getPercentY(1), sizeA * 3.75f, getPercentY(1) - sizeD + tmp, 0, sizeA, startTime);
        addIndexAnimImage(4, sizeA * 4.5f, getPercentY(1), sizeA * 4.5f, getPercentY(1) - sizeD - tmp, 0, sizeA, startTime);


        addIndexAnimImage(10, -sizeF, getPercentY(1) - sizeA, -tmp, getPercentY(1) - sizeA, 0, sizeF, startTime);
        // Slides in from beyond the right edge to sizeF inside it, also rising from 100% to 95% of
        // the height, tilted by -10.
        addIndexAnimImage(9, getPercentX(1) + sizeE, getPercentY(1) - sizeA, getPercentX(1) - sizeF, getPercentY(0.95f) - sizeA, -10, sizeE, startTime);
        addIndexAnimImage(18, getPercentX(0.45f), getPercentY(1) + sizeF, getPercentX(0.485f), getPercentY(1) - sizeD, -10, sizeE, startTime);
        addIndexAnimImage(5, getPercentX(0.15f), getPercentY(1) + sizeF, getPercentX(0.125f), getPercentY(1) - sizeC, 0, sizeE, startTime);
        addIndexAnimImage(0, getPercentX(0.075f), getPercentY(1) + sizeF, getPercentX(0.075f), getPercentY(1) - sizeF, 0, sizeF, startTime);
        addIndexAnimImage(3, getPercentX(0.35f), getPercentY(1) + sizeC, getPercentX(0.35f), getPercentY(1) - sizeB, 0, sizeF, startTime);
        addIndexAnimImage(9, getPercentX(0.29f), getPercentY(1) + sizeC, getPercentX(0.265f), getPercentY(1) - sizeD, 0, sizeD, startTime);
        addIndexAnimImage(8, getPercentX(0.3f), getPercentY(1) + sizeC, getPercentX(0.41f), getPercentY(1) - sizeF, 0, sizeF, startTime);
        addIndexAnimImage(6, getPercentX(0.7f), getPercentY(1) + sizeC, getPercentX(0.7f), getPercentY(1) - sizeE, 0, sizeE, startTime);
        addIndexAnimImage(7, getPercentX(0.6f), getPercentY(1) + sizeC, getPercentX(0.6f), getPercentY(1) - sizeF, 0, sizeF, startTime);
        addIndexAnimImage(2, getPercentX(0.65f), getPercentY(1) + sizeC, getPercentX(0.65f), getPercentY(1) - sizeC, 0, sizeF, startTime);

    }

    /**
     * An index at or beyond the array length is ignored rather than throwing; a null slot is
     * handled by addBitmapAnimImage.
     */
    private void addIndexAnimImage(int index, float sX, float sY, float eX, float eY, float rotate, float showWidth, long startTime) {
        if (bmps == null || bmps.length <= index)
            return;
        addBitmapAnimImage(bmps[index], sX, sY, eX, eY, rotate, showWidth, startTime);
    }

    /**
     * Converts a fraction to a canvas x; for example, 0.875 on a 1080-wide canvas gives 945.
     */
    private float getPercentX(float a) {
        return canvasWidth * a;
    }

    private float getPercentY(float a) {
        return canvasHeight * a;
    }

    @Override
    public int hashCode() {
        // A constant, so every instance hashes the same.
        return -779269637;
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true. The slots are then nulled,
        // so the spawn methods' null checks skip them instead of using recycled bitmaps, and a
        // later constructor whose record call returns true can reload them.
        if (delCreateObjectRecord(Christmas2020_04FramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }
}
