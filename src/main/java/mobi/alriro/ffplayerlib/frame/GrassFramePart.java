/*
 * Shows one large grass image centred on the canvas and turning through a full rotation. It adds a
 * fresh copy whenever more than duration has passed since the last one. The single bitmap is
 * static and shared by all instances. It is loaded in the constructor, and onRelease recycles it
 * only when the create/delete record calls return true. Touch coordinates play no part in
 * placement.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GrassFramePart extends AbsTouchAnimPart {

    private static Bitmap bmp;
    private static String path = "frame/grass/01.webp";
    private boolean isFirst=true;
    private long lastAddTime;

    public GrassFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(GrassFramePart.class)){
            bmp = AssetBitmapLoader.loadBitmap(context.getResources(),path);
        }
    }

    private void addAnimImage(float touchUpX,float touchUpY, long startTime) {
        if (bmp==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);
        //相对尺寸，转成当前尺寸
        //动画
        int size=getIValueFromRelative(1280);
        // Offsetting by half the size difference centres the image; size 1280 on a canvas 1080
        // wide gives x = -100, so 100 pixels overhang each side.
        animImage.setX(-(size-canvasWidth)/2);
        animImage.setY(-(size-canvasHeight)/2);
        animImage.setShowWidth(size);
        //旋转动画
        List<ValueAnimator> animators = new ArrayList<>();
        // The turn runs from 0 to 360 over duration; repeat count 1 plays it a second time after
        // the first finishes.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0,360);
        rotate.setDuration(duration);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(1);
        animators.add(rotate);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GrassFramePart.class)){
            if (bmp == null || bmp.isRecycled()) {
                return;
            }
            bmp.recycle();
        }

    }

    @Override
    public void onTouch(float touchUpX, float touchUpY, long currentPlayTime) {

        // The first call adds an image at once and starts the timer that later calls compare
        // against.
        if (isFirst){
            addAnimImage(0.0F, 0.0F, currentPlayTime - this.startTime);
            isFirst=false;
            lastAddTime=currentPlayTime;
        }
        // Math.abs counts seeks in either direction, so any jump of more than duration from
        // lastAddTime also adds a new image.
        long timeTemp= Math.abs(currentPlayTime-lastAddTime);
        if (timeTemp>duration){
            addAnimImage(0.0F, 0.0F, currentPlayTime - this.startTime);
            lastAddTime=currentPlayTime;
        }
    }

    @Override
    public int hashCode() {
        return 69063062;
    }
}
