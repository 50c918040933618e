/*
 * Opens the picture from the middle with two black panels, each half the canvas wide and full
 * height, that slide apart horizontally over duration to beyond the edges. The first onTouch
 * builds the panel bitmap and both AnimImage entries, since their size needs canvasWidth and
 * canvasHeight. Later touches change nothing. The bitmap is held in a static array shared across
 * instances and recycled in onRelease.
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

public class OpenLeftRightFramePart extends AbsTouchAnimPart {


    public OpenLeftRightFramePart(Context context, long startTime) {
        super(context, startTime);
        // Counted, so that onRelease frees the shared bitmaps only with the last instance.
        addCreateObjectRecord(OpenLeftRightFramePart.class);
    }

    private static Bitmap bmps[] = new Bitmap[2];

    private void addLeftAnimImage(long startTime) {

        Bitmap bmp = Bitmap.createBitmap((int) canvasWidth / 2, (int) (canvasHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.parseColor("#000000"));
        bmps[0] = bmp;

        // Both slots get the same black bitmap; the isRecycled check in onRelease keeps it from
        // being recycled twice.
        bmps[1] = bmp;

        for(int i=0;i<bmps.length;i++){
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            bitmaps.add(bmps[i]);
            AnimImage animImage = new AnimImage(context);

            animImage.setImages(bitmaps);

            // Each image has one bitmap, so index 0 is its only frame.
            animImage.setBmpIndex(0);
            animImage.setStartTime(startTime);
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth / 2);

            List<ValueAnimator> anims = new ArrayList<>();
            // The left panel moves from x 0 to minus half the width and the right one from half
            // the width to the full width; with canvasWidth 1080 that is 0 to -540 and 540 to
            // 1080.
            if(i == 0){

                animImage.setX(0);
                animImage.setY(0);

                ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "x", 0, -((int) canvasWidth / 2));
                setAnim(animatorY, duration);
                anims.add(animatorY);

                animImage.setAnimators(anims);

            }else if(i == 1){

                animImage.setX((int) (canvasWidth / 2f));
                animImage.setY(0);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "x",
                        (int) (canvasWidth / 2f),
                         (int) canvasWidth);
                setAnim(animatorY, duration);
                anims.add(animatorY);

                animImage.setAnimators(anims);
            }


            animImages.add(animImage);
        }
    }

    @SuppressLint("WrongConstant")
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(OpenLeftRightFramePart.class)) {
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
    public void onTouch(float x, float y, long curTime) {
        if(isFirst){
            addLeftAnimImage(curTime-startTime);
            isFirst =false;
            lastAddTime = curTime;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed value, so every instance of this class hashes alike.
        return -1719819211;
    }
}
