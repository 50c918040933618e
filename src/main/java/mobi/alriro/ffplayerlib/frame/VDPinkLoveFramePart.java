/*
 * Releases stickers that rise from below the middle of the frame while fading in and out. Two
 * builders share the same two static bitmaps and the flag field, which rotates each new sticker
 * through the horizontal quarters in the order first, third, second, fourth. onTouch fires both
 * builders on its first call. After that it adds a large sticker every 600 ms and a small one
 * every 300 ms. Each sticker starts up to half a duration after its creation time and lives for
 * one full duration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.BlurUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class VDPinkLoveFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/vd_pink_love/01.webp",
            "frame/vd_pink_love/02.webp"
    };
    /**
     * Holds two slots past the asset paths; the builders pick only index 0 or 1, so slots 2 and 3
     * are filled only by drawLoveBitmap and freed by onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 2];
    private long lastAddTime;
    private long lastAddTime2;
    private boolean isFirst = true;
    /**
     * A placement cursor shared by both builders; each call reads it and advances it 0→1→2→3→0.
     */
    private int flag;

    public VDPinkLoveFramePart(Context context, long duration) {
        super(context, duration);

        // The static bitmaps are decoded only when the record call returns true; later instances
        // reuse them.
        if (addCreateObjectRecord(VDPinkLoveFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(long timeOffest) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(2);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        // The cast binds before the halving, so a 4000 ms duration gives a start delay of 0 to
        // 1999 ms.
        long offVectime = random.nextInt((int) duration / 2);
        animImage.setStartTime(timeOffest+offVectime);
        animImage.setEndTime(timeOffest +offVectime+ duration);
        List<ValueAnimator> animators;

        int ow = getIValueFromRelative(1080);
        int ww = getIValueFromRelative(random.nextInt(100) + 60);
        if (flag == 0) {
            // Puts the sticker's centre at a random point in the chosen quarter of the 1080-unit
            // width, e.g. with ow 1080 and flag 1, centres fall between 540 and 809.
            int xx = random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 1;
        } else if (flag == 1) {
            int xx = ow/2+random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 2;
        } else if (flag == 2) {
            int xx = ow/4+random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 3;
        }else if (flag == 3) {
            int xx = 3*ow/4+random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 0;
        }
        // Small stickers begin 760 to 959 relative units down and are tilted by a random −60 to
        // 59.
        int hr = random.nextInt(200);
        int hrx = getIValueFromRelative(760) + getIValueFromRelative(hr);
        animImage.setY(hrx);
        animImage.setShowWidth(ww);
        int rot = random.nextInt(120) - 60;
        animImage.setRotate(rot);
        animators = new ArrayList<>();
        // Rises to −ww in up to 200 ms less than the full duration, so the climb finishes slightly
        // before the fade ends.
        ObjectAnimator tyd = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -ww);
        setAnim(tyd, duration - random.nextInt(200));
        animators.add(tyd);

        int al = random.nextInt(50) + 200;
        // Five evenly spaced keyframes fade the sticker in over the first quarter, hold it through
        // the middle half and fade it out over the last quarter, e.g. with al 220 over 4000 ms it
        // peaks at 1000 ms and starts fading at 3000 ms.
        ObjectAnimator alph = ObjectAnimator.ofInt(animImage, "alpha",0, al, al, al, 0);
        alph.setDuration(duration );
        alph.setInterpolator(new LinearInterpolator());
        animators.add(alph);

        animImage.setAlpha(0);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    private void addAnimImage2(long timeOffest) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(2);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        long offVectime = random.nextInt((int) duration / 2);
        animImage.setStartTime(timeOffest+offVectime);
        animImage.setEndTime(timeOffest +offVectime+ duration);
        List<ValueAnimator> animators;


        int ow = getIValueFromRelative(1080);
        // Large stickers are 200 to 459 relative units wide, start higher at 500 to 599, and rise
        // only to between −100 and −199 over the full duration.
        int ww = getIValueFromRelative(random.nextInt(260) + 200);
        if (flag == 0) {
            int xx = random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 1;
        } else if (flag == 1) {
            int xx = ow/2+random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 2;
        } else if (flag == 2) {
            int xx = ow/4+random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 3;
        }else if (flag == 3) {
            int xx = 3*ow/4+random.nextInt(ow/4) - ww / 2;
            animImage.setX(xx);
            flag = 0;
        }
        int hr = random.nextInt(100);
        int hrx = getIValueFromRelative(500) + getIValueFromRelative(hr);
        animImage.setY(hrx);
        animImage.setShowWidth(ww);
        int rot = random.nextInt(100) - 50;
        animImage.setRotate(rot);
        animators = new ArrayList<>();
        int dly = 100+random.nextInt(100);
        int dlyy = getIValueFromRelative(dly);
        ObjectAnimator tyd = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -dlyy);
        setAnim(tyd, duration );
        animators.add(tyd);

        // The alpha peak ranges from 10 to 249, so some large stickers stay faint.
        int al = random.nextInt(240) + 10;
        ObjectAnimator alph = ObjectAnimator.ofInt(animImage, "alpha",0, al, al, al, 0);
        alph.setDuration(duration );
        alph.setInterpolator(new LinearInterpolator());
        animators.add(alph);

        animImage.setAlpha(0);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    private void setAnim(ObjectAnimator a, long t) {
        a.setDuration(t);
        a.setInterpolator(new LinearInterpolator());
        a.setRepeatCount(0);
    }

    /**
     * Reads slots 0 and 1, so it needs the constructor's bitmaps loaded and not yet cleared by
     * onRelease.
     */
    public void drawLoveBitmap() {

        // The two slots after the loaded paths hold blurred copies of them.
        bmps[2] = BlurUtil.blur(bmps[0], 25, false);
        bmps[3] = BlurUtil.blur(bmps[1], 25, false);

    }

    @Override
    public void onRelease() {
        // Recycles all four slots, blurred copies included, only when the delete record call
        // returns true.
        if (delCreateObjectRecord(VDPinkLoveFramePart.class)) {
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
    public void onTouch(float x, float y, long currentTime) {
        // The first touch adds one large and two small stickers at once, instead of waiting for
        // the timers.
        if (isFirst) {
            addAnimImage2(currentTime-startTime);
            addAnimImage(currentTime-startTime);
            addAnimImage(currentTime-startTime);
            isFirst = false;
            lastAddTime = currentTime;
            lastAddTime2 = currentTime;
        }

        // The two timers are independent; each one resets only when its own builder fires.
        if (Math.abs(currentTime - lastAddTime2) > 600) {
            addAnimImage2(currentTime-startTime);
            lastAddTime2 = currentTime;
        }


        if (Math.abs(currentTime - lastAddTime) > 300) {
            addAnimImage(currentTime-startTime);
            lastAddTime = currentTime;
        }
    }

    @Override
    public int hashCode() {
        return -887095094;
    }

}
