/*
 * Covers the picture with two black panels that slide in from the top and bottom edges and meet at
 * the vertical center, starting from the first touch. onTouch builds the panels once.
 * addUpAnimImage makes one full-width bitmap and two AnimImage objects with y animators, and adds
 * them to the inherited animImages list. onRelease frees the shared bitmap when the instance count
 * allows it.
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
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class CloseUpDownFramePart extends AbsTouchAnimPart {
    /**
     * Static and shared by every instance; addUpAnimImage stores one bitmap in both slots, so it
     * is recycled only once.
     */
    private static Bitmap[] bmps=new Bitmap[2];

    public CloseUpDownFramePart(Context context, long startTime) {
        super(context, startTime);
        // Counted, so that onRelease frees the shared bitmaps only with the last instance.
        addCreateObjectRecord(CloseUpDownFramePart.class);
    }

    /**
     * startTime is relative to the part's own start. With canvasHeight 1920, the top panel moves y
     * from -960 to 0 and the bottom one from 1920 to 960.
     */
    private void addUpAnimImage(long startTime){
        int frameWidth=DisplayUtil.dip2px(context,10);
        // The extra 10 dp makes the panels overlap at the center. For height 1921, the top covers
        // 0 to 970 and the bottom 960 to 1931. Without it, the bottom would end at 1920 and leave
        // the last row uncovered.
        Bitmap bitmap=Bitmap.createBitmap((int)canvasWidth,(int)canvasHeight/2+frameWidth,Bitmap.Config.ARGB_8888);
        Canvas canvas;
        canvas=new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#000000"));
        bmps[0]=bmps[1]=bitmap;
        for (int i=0;i<bmps.length;i++){
            AnimImage animImage=new AnimImage(context);
            List<Bitmap> images=new ArrayList<>();
            images.add(bitmap);
            animImage.setImages(images);
            animImage.setBmpIndex(0);
            animImage.setStartTime(startTime);
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth((float) canvasWidth);
            List<ValueAnimator> animators=new ArrayList<>();
            if(i==0){
                // Until its animator runs, the panel sits a full canvas height above the top edge,
                // off screen; the animator then starts from -canvasHeight/2.
                animImage.setY(-canvasHeight);
                animImage.setX(0);
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",-(int)canvasHeight/2, 0);
                setAnim(yAnim,duration);
                animators.add(yAnim);
                animImage.setAnimators(animators);
            }else if(i==1){
                animImage.setX(0);
                animImage.setY(canvasHeight);
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",(int)canvasHeight, (int)canvasHeight/2);
                setAnim(yAnim,duration);
                animators.add(yAnim);
                animImage.setAnimators(animators);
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
        // Only a release for which delCreateObjectRecord returns true frees the bitmap; other
        // releases return here.
        if (!delCreateObjectRecord(CloseUpDownFramePart.class)) {
            return;
        }
        for (Bitmap bmp : bmps) {
            // The second slot holds the same bitmap, so the isRecycled check stops a second
            // recycle.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }

    }

    @Override
    public void onTouch(float x, float y, long touchTime) {
        // Only the first touch builds the panels; later touches are ignored.
        if (isFirst){
            addUpAnimImage(touchTime-startTime);
            isFirst = false;
            lastAddTime = touchTime;
        }
    }

    @Override
    public int hashCode() {
        return -153392981;
    }
}
