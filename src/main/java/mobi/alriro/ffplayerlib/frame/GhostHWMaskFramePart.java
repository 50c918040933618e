/*
 * Builds an animated decorative frame from a fixed set of shared bitmaps: loadImages fills the
 * static bitmaps, createFrameSticker arranges them as FrameStickers driven by ObjectAnimators, and
 * onRelease frees them. The bitmaps are static and counted by createSum, so all instances reuse
 * one loaded set and only the release that brings the count back to zero recycles it.
 * createFrameSticker reads those bitmaps and the Random that iniData creates, so both loadImages
 * and iniData must have run before it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GhostHWMaskFramePart extends HWMaskFramePart {

    private static Bitmap baseBmp;
    private static Bitmap dustBmp;
    private static Bitmap glowBmp1;
    private static Bitmap glowBmp2;
    private static Bitmap mistBmp1;
    private static Bitmap mistBmp2;
    private static Bitmap sparkBmp1;
    private static Bitmap sparkBmp2;
    private static Bitmap sparkBmp3;
    private static Bitmap flareBmp1;
    private static Bitmap flareBmp2;
    private static Bitmap bubbleBmp;
    /**
     * Number of loadImages calls not yet matched by onRelease; 0 means the static bitmaps are not
     * loaded.
     */
    protected static int createSum = 0;
    /**
     * Created in iniData and used only by createFrameSticker for positions, durations and bitmap
     * choice.
     */
    private Random random;

    public GhostHWMaskFramePart() {
    }

    public GhostHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Builds a still sticker: xAdj and yAdj pass through getScreenValue and go to setImage with
     * the bitmap, while xPhoneAdj and yPhoneAdj become the gravity offsets inside the frameWidth ×
     * frameHeight parent.
     */
    private FrameSticker getSticker(int gravity, int xAdj, int yAdj, int xPhoneAdj, int yPhoneAdj, Bitmap bitmap) {
        GhostHWMaskFramePart.FrameSticker sticker = new GhostHWMaskFramePart.FrameSticker();
        int tx = getScreenValue(xPhoneAdj);
        int ty = getScreenValue(yPhoneAdj);
        xAdj = getScreenValue(xAdj);
        yAdj = getScreenValue(yAdj);
        sticker.setImage(bitmap, xAdj, yAdj)
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(gravity, tx, ty)
                .build();
        return sticker;
    }

    /**
     * Same placement as the still overload, plus an endless swing of the rotate property between
     * -angle and +angle around (rotateCX, rotateCY). Unlike the other values, the pivot is not
     * passed through getScreenValue; callers derive it from bitmap sizes. REVERSE mode sends each
     * pass back the way it came, so with angle 5 and duration 800 one swing out and back takes
     * 1600 ms.
     */
    private FrameSticker getSticker(int gravity, int xAdj, int yAdj, int xPhoneAdj, int yPhoneAdj, int angle, int duration, int rotateCX, int rotateCY, Bitmap bitmap) {
        GhostHWMaskFramePart.FrameSticker sticker = new GhostHWMaskFramePart.FrameSticker();
        int tx = getScreenValue(xPhoneAdj);
        int ty = getScreenValue(yPhoneAdj);
        xAdj = getScreenValue(xAdj);
        yAdj = getScreenValue(yAdj);
        sticker.setImage(bitmap, xAdj, yAdj)
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(gravity, tx, ty)
                .setRotateCent(rotateCX, rotateCY)
                .build();
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator oa = ObjectAnimator.ofInt(sticker, "rotate", -angle, angle);
        oa.setDuration(duration);
        oa.setInterpolator(new LinearInterpolator());
        // -1 is ValueAnimator.INFINITE, so the swing runs for as long as the animator is played.
        oa.setRepeatCount(-1);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(oa);
        sticker.setAnimators(animators);
        return sticker;
    }

    @Override
    public void createFrameSticker() {
        // Clearing first lets a repeated call rebuild the layout instead of stacking a second set
        // of stickers.
        frameStickers.clear();
        // stickers drifting diagonally upwards while fading in and out
        for (int i = 0; i < 4; i++) {
            // With frameWidth 400 and frameHeight 800: startX is -100..-1, startY 100..499, endX
            // lies 100..199 right of startX and endY 200..399 above startY, so each glow moves up
            // and to the right. Random.nextInt throws on a bound of 0, so both frame sides need to
            // be at least 2.
            float startX = random.nextInt(Math.round(frameWidth / 4f)) - frameWidth / 4f;
            float startY = frameHeight / 4f + random.nextInt(Math.round(frameHeight / 2f)) - frameHeight / 8f;
            float endX = startX + frameWidth / 4f + random.nextInt(Math.round(frameWidth / 4f));
            float endY = startY - (frameHeight / 4f + random.nextInt(Math.round(frameHeight / 4f)));
            // Each glow gets its own period of 1200–1999 ms, so the four drift out of step.
            int duration = 1200 + random.nextInt(800);
            FrameSticker fs = getSticker(Gravity.LEFT | Gravity.TOP, 34, 32, 72, 0, random.nextBoolean() ? glowBmp1 : glowBmp2);
            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(fs, "xAdj", Math.round(startX), Math.round(endX));
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(-1);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            animators.add(objectAnimator);

            objectAnimator = ObjectAnimator.ofInt(fs, "yAdj", Math.round(startY), Math.round(endY));
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(-1);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            animators.add(objectAnimator);

            // Seven evenly spaced keyframes over the same period: alpha rises 0→255 in the first
            // sixth, holds, and falls back to 0 in the last sixth, so the RESTART jump back to the
            // start position happens while the glow is invisible.
            objectAnimator = ObjectAnimator.ofInt(fs, "alpha", 0, 255, 255, 255, 255, 255, 0);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(-1);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            animators.add(objectAnimator);
            fs.setAnimators(animators);
            frameStickers.add(fs);
        }

        // Spark whose pivot sits at 1.2× its width and 0.8× its height, beyond its right edge,
        // swinging ±5 degrees every 800 ms.
        frameStickers.add(getSticker(Gravity.RIGHT | Gravity.TOP, 108, 155, -10, -1, 5, 800, Math.round(sparkBmp1.getWidth() * 1.2f), Math.round(sparkBmp1.getHeight() * 0.8f), sparkBmp1));
        frameStickers.add(getSticker(Gravity.RIGHT | Gravity.TOP, 99, 99, -10, 140, 6, 700, Math.round(sparkBmp1.getWidth() * 1.2f), sparkBmp1.getHeight(), sparkBmp2));

        // These two pivot at the middle of their bottom edge (half width, full height).
        frameStickers.add(getSticker(Gravity.LEFT | Gravity.BOTTOM, 43, 50, 52, 24, 3, 600, Math.round(mistBmp2.getWidth() * 0.5f), mistBmp2.getHeight(), mistBmp2));
        frameStickers.add(getSticker(Gravity.LEFT | Gravity.BOTTOM, 44, 51, 8, 26, 4, 700, Math.round(sparkBmp3.getWidth() * 0.5f), sparkBmp3.getHeight(), sparkBmp3));
        // bottom strip, mirrored when the frame is wider than the image
        float dh = getScreenValue(104);
        int dw = Math.round((float) dustBmp.getWidth() / dustBmp.getHeight() * dh);
        FrameSticker sticker = new GhostHWMaskFramePart.FrameSticker();
        sticker.setImage(dustBmp, dw, dh)
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.RIGHT | Gravity.BOTTOM, -2, 0)
                .build();
        frameStickers.add(sticker);
        if (frameWidth > dw) {
            sticker = new GhostHWMaskFramePart.FrameSticker();
            sticker.setImage(dustBmp, dw, dh)
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.RIGHT | Gravity.BOTTOM, -2, 0)
                    .setMirror(true)
                    .build();
            frameStickers.add(sticker);
        }
        frameStickers.add(getSticker(Gravity.RIGHT | Gravity.BOTTOM, 75, 119, 97, 2, 4, 800, Math.round(mistBmp1.getWidth() * 0.6f), Math.round(mistBmp1.getHeight() * 0.9f), mistBmp1));

        frameStickers.add(getSticker(Gravity.RIGHT | Gravity.BOTTOM, 69, 102, 14, 37, 5, 700, Math.round(bubbleBmp.getWidth() * 0.8f), bubbleBmp.getHeight(), bubbleBmp));
        frameStickers.add(getSticker(Gravity.RIGHT | Gravity.BOTTOM, 75, 97, 187, 20, 6, 600, Math.round(baseBmp.getWidth() * 0.9f), Math.round(baseBmp.getHeight() * 0.9f), baseBmp));
        // Resolves to the varargs overload: flareBmp1 and flareBmp2 are passed as image frames
        // with frameWaitTime 200 and rotate 0.
        frameStickers.add(getSticker(Gravity.RIGHT | Gravity.BOTTOM, 76, 50, -1, 5, 200, 0, flareBmp1, flareBmp2));

    }

    /**
     * Builds a multi-image sticker; the first bitmap's pixel size goes to setImageSize alongside
     * the converted xAdj and yAdj, so bitmaps must hold at least one element.
     */
    private FrameSticker getSticker(int gravity, int xAdj, int yAdj, int xPhoneAdj, int yPhoneAdj, int frameWaitTime, int rotate, Bitmap... bitmaps) {
        GhostHWMaskFramePart.FrameSticker sticker = new GhostHWMaskFramePart.FrameSticker();
        int tx = getScreenValue(xPhoneAdj);
        int ty = getScreenValue(yPhoneAdj);
        xAdj = getScreenValue(xAdj);
        yAdj = getScreenValue(yAdj);
        sticker.setImageFrames(bitmaps)
                .setImageSize(xAdj, yAdj, bitmaps[0].getWidth(), bitmaps[0].getHeight())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(gravity, tx, ty)
                .setFrameWaitTime(frameWaitTime)
                .setRotate(rotate)
                .build();
        return sticker;
    }

    @Override
    public void iniData() {
        isLoopBorder = false;
        isClipBorder = false;
        isShadowBorder = false;
        isScalePadding = false;
        random = new Random();
    }

    @Override
    public void loadImages() {
        // Only the first live instance decodes the assets; later ones just raise the count and
        // share the same bitmaps.
        if (createSum == 0) {
            baseBmp = getImageFromAssets("frame/hw_10/1.webp");
            dustBmp = getImageFromAssets("frame/hw_10/d1.webp");
            glowBmp1 = getImageFromAssets("frame/hw_10/g1.webp");
            glowBmp2 = getImageFromAssets("frame/hw_10/g2.webp");
            mistBmp1 = getImageFromAssets("frame/hw_10/m1.webp");
            mistBmp2 = getImageFromAssets("frame/hw_10/m2.png");
            sparkBmp1 = getImageFromAssets("frame/hw_10/s1.webp");
            sparkBmp2 = getImageFromAssets("frame/hw_10/s2.webp");
            sparkBmp3 = getImageFromAssets("frame/hw_10/s3.webp");
            flareBmp1 = getImageFromAssets("frame/hw_10/y1.webp");
            flareBmp2 = getImageFromAssets("frame/hw_10/y2.webp");
            bubbleBmp = getImageFromAssets("frame/hw_10/j1.webp");
        }
        createSum++;
    }

    @Override
    public void onRelease() {
        // Each onRelease must pair with one loadImages; at zero the bitmaps go to releaseBitmaps
        // and the fields are nulled so the next loadImages decodes them again.
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(baseBmp, dustBmp, glowBmp1, glowBmp2, mistBmp1, mistBmp2, sparkBmp1, sparkBmp2, sparkBmp3, flareBmp1, flareBmp2, bubbleBmp);
            baseBmp = null;
            dustBmp = null;
            glowBmp1 = null;
            glowBmp2 = null;
            mistBmp1 = null;
            mistBmp2 = null;
            sparkBmp1 = null;
            sparkBmp2 = null;
            sparkBmp3 = null;
            flareBmp1 = null;
            flareBmp2 = null;
            bubbleBmp = null;
        }
    }

    @Override
    public void createBorderPrimitives() {

    }
}
