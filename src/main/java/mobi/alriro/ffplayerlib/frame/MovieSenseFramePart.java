/*
 * Adds two black bars that slide in from the top and bottom edges to letterbox the frame, built
 * once on the first onTouch. One bitmap, one eighth of the canvas height, is filled black and
 * wrapped in two AnimImage entries that never end. The static bmps array keeps the bitmap for
 * onRelease, which recycles it when the inherited delete record call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class MovieSenseFramePart extends AbsTouchAnimPart {

    /**
     * After addUpAnimImage both slots hold the same bitmap, so the isRecycled check in onRelease
     * keeps it from being recycled twice.
     */
    private static Bitmap []bmps=new Bitmap[2];

    public MovieSenseFramePart(Context mContext, long startTime) {

        super(mContext, startTime);
        // Counted, so that onRelease frees the shared bitmaps only with the last instance.
        addCreateObjectRecord(MovieSenseFramePart.class);
    }

    private void addUpAnimImage(long offsetTime) {
        // Bar size depends on the canvas at the first touch, e.g. 1080 by 1920 gives a 1080 by 240
        // bar.
        Bitmap upBitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight / 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upBitmap);
        canvas.drawColor(Color.parseColor("#000000"));
        bmps[0]=upBitmap;
        bmps[1]=upBitmap;
        for (int i = 0; i < bmps.length; i++) {

            List<Bitmap> bmpSense = new ArrayList<>();
            bmpSense.add(upBitmap);

            AnimImage animImage = new AnimImage(context);
            animImage.setImages(bmpSense);
            animImage.setBmpIndex(0);

            animImage.setStartTime(offsetTime);
            // Long.MAX_VALUE keeps the bars for the rest of playback.
            animImage.setEndTime(Long.MAX_VALUE);

            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth);
            List<ValueAnimator> animators = new ArrayList<>();

            if (i == 0) {
                // Initial y sits a full canvas height above the frame; the animator moves it from
                // minus one eighth of the height to 0, sliding the top bar down into view.
                animImage.setY(-canvasHeight);
                animImage.setX(0);
                ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", (int) (-canvasHeight / 8f), 0f);
                setAnim(animY, duration);
                animators.add(animY);
                animImage.setAnimators(animators);
            } else if (i == 1) {

                animImage.setX(0);
                animImage.setY(canvasHeight);
                // The bottom bar slides up from the bottom edge to seven eighths of the height,
                // e.g. 1920 to 1680, which leaves its 240 px showing at the bottom.
                ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", (int) canvasHeight, (int) (canvasHeight * 7f / 8f));
                setAnim(animY, duration);
                animators.add(animY);
                animImage.setAnimators(animators);
            }

            animImages.add(animImage);
        }
    }


    @SuppressLint("WrongConstant")
    private void setAnim(ValueAnimator animator, long dus) {
        animator.setDuration(dus);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MovieSenseFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long curTime) {
        // Only the first touch builds the bars; later touches add nothing.
        if(isFirst)
        {
            addUpAnimImage(curTime-this.startTime);
            isFirst = false;
            lastAddTime = curTime;
        }
    }

    // Fixed hash identifying this frame type.
    @Override
    public int hashCode() {
        return -1127955934;
    }
}
