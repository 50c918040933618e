/*
 * Spawns drifting images along a touch. Each throttled touch tick adds one image from slot 0 and
 * one smaller image from a random slot 1–4. Every image fades in, floats from the touch point up
 * past the top edge, and sways sideways and in rotation for its lifetime. Each spawn extends the
 * effect's end time to cover that image. Bitmaps are static and shared, loaded and recycled only
 * when the base class's record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Valentines2020_02AnimPart extends AbsTouchAnimPart {
    //存放每一个气泡的滚动的图片
    private static String[] paths = new String[5];
    private static Bitmap[] bmps = new Bitmap[paths.length];
    public Valentines2020_02AnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/valentines_2020_02/0"+(i+1)+".webp";
        }
        if (addCreateObjectRecord(Valentines2020_02AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(Valentines2020_02AnimPart.class)) {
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

    //------------------------------------------------------------动画

    @Override
    protected void onTouch(float x, float y, long curTime) {
        // At most one pair of images per duration/12; both get their times relative to the effect
        // start.
        if(Math.abs(curTime - lastAddTime) >= duration/12){
            addAnimImage(x, y,curTime - startTime);
            addRandomAnimImage(x, y, curTime - startTime);
            lastAddTime = curTime;
        }
    }

    /**
     * The image's top-left starts at the touch point; the width is 75..149 relative units and the
     * start angle is -30..19°.
     */
    private void addAnimImage(float x, float y,long startTime){
        if(bmps == null)return;
        Bitmap bmp = bmps[0];

        if(bmp==null || bmp.isRecycled())return;

        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        AnimImage animImage = new AnimImage(context);
        animImage.setImages(bmpList);
        animImage.setShowWidth(getFValueFromRelative( 75+random.nextInt(75)));
        animImage.setAlpha(0);
        float angle = random.nextInt(50) - 30;
        animImage.setRotate(angle);

        // The lifetime is duration plus two draws from [0, duration), e.g. with duration 1000 it
        // is 1000..2998. nextInt needs (int) duration to be positive.
        long imageTime = duration + random.nextInt((int) duration)+ random.nextInt((int) duration);

        // endTime here is relative; adding this.startTime compares it with the effect's absolute
        // end and only ever extends it.
        long endTime = startTime + imageTime;
        if(this.endTime < this.startTime + endTime){
            this.endTime = this.startTime + endTime;
        }

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        //位置
        animImage.setX(x);
        animImage.setY(y);


        List<ValueAnimator> animatorList = new ArrayList<>();
        //y
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", y,
                -animImage.getShowWidth()/animImage.getWhScale());
        yAnim.setDuration(imageTime);
        animatorList.add(yAnim);

        //x
        float xOffset = getFValueFromRelative(20);
        // Sways ±20 relative units around the touch x; each sweep lasts a sixth of the lifetime
        // and reverses forever.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x",
                x- xOffset, x+xOffset);
        long xDuration = imageTime/6;
        xAnim.setDuration(xDuration);
        xAnim.setRepeatCount(ValueAnimator.INFINITE);
        xAnim.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(xAnim);

        //rotate
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate",
                angle-10, angle+10);
        rotateAnim.setDuration(xDuration);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(rotateAnim);

        //alpha
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",0,255);
        alphaAnim.setDuration(xDuration);
        animatorList.add(alphaAnim);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }
    private void addRandomAnimImage(float x, float y,long startTime){
        if(bmps == null)return;
        // nextInt(length - 1) + 1 yields slots 1..4, leaving slot 0 to addAnimImage.
        Bitmap bmp = bmps[random.nextInt(bmps.length -1 )+1];

        if(bmp==null || bmp.isRecycled())return;

        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        AnimImage animImage = new AnimImage(context);
        animImage.setImages(bmpList);
        // Smaller than the slot-0 images: 25..49 relative units.
        animImage.setShowWidth(getFValueFromRelative( 25+random.nextInt(25)));
        animImage.setAlpha(0);
        float angle = random.nextInt(50) - 30;
        animImage.setRotate(angle);

        long imageTime = duration + random.nextInt((int) duration)+ random.nextInt((int) duration);

        long endTime = startTime + imageTime;
        if(this.endTime < this.startTime + endTime){
            this.endTime = this.startTime + endTime;
        }

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        //位置随机偏移
        x += (random.nextInt(2)==0?1:-1) * getFValueFromRelative(random.nextInt(30));
        y += (random.nextInt(2)==0?1:-1) * getFValueFromRelative(random.nextInt(30));
        animImage.setX(x);
        animImage.setY(y);


        List<ValueAnimator> animatorList = new ArrayList<>();
        //y
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", y,
                -animImage.getShowWidth()/animImage.getWhScale());
        yAnim.setDuration(imageTime);
        animatorList.add(yAnim);

        //x
        float xOffset = getFValueFromRelative(20);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x",
                x- xOffset, x+xOffset);
        long xDuration = imageTime/6;
        xAnim.setDuration(xDuration);
        xAnim.setRepeatCount(ValueAnimator.INFINITE);
        xAnim.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(xAnim);

        //rotate
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate",
                angle-10, angle+10);
        rotateAnim.setDuration(xDuration);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(rotateAnim);

        //alpha
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",0,255);
        alphaAnim.setDuration(xDuration);
        animatorList.add(alphaAnim);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }
    /**
     * Every instance returns the same constant hash.
     */
    @Override
    public int hashCode() {
        return 1651509612;
    }
}
