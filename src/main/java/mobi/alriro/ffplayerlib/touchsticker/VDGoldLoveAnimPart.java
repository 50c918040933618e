/*
 * Spawns two kinds of short-lived sprites around each touch: larger ones picked from two webp
 * frames and tiny ones picked from four png frames, each scattered randomly around the touch and
 * faded out by an alpha animator. onTouch times them separately: the inherited lastAddTime limits
 * single large sprites to one per duration/5 ms, and lastAddTime1 limits bursts of six small ones
 * to one per duration/50 ms. Both builders extend the part's endTime to 1.5 × duration past the
 * relative offset. The static bitmap arrays are shared by all instances, loaded in the constructor
 * and recycled in onRelease, gated by the create-record helpers.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDGoldLoveAnimPart extends AbsTouchAnimPart{

    /**每个表现单元的图片路径*/
    private static String[] paths = new String[2];
    private static String[] pathStar = new String[]{
            "touchanim/vd_gold_love/03.png",
            "touchanim/vd_gold_love/04.png",
            "touchanim/vd_gold_love/05.png",
            "touchanim/vd_gold_love/06.png",
    };

    static {
        // Builds the paths for 01.webp and 02.webp, with the count taken from the array length of
        // 2.
        for(int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/vd_gold_love/0"+(i+1)+".webp";
        }
    }

    /**图片*/
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];

    long lastAddTime1;

    public VDGoldLoveAnimPart(Context context, long endTime) {
        super(context, endTime);
        // Bitmaps are decoded only when addCreateObjectRecord returns true, so instances share one
        // loaded set.
        if(addCreateObjectRecord(VDGoldLoveAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }

            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
        }
    }

    /**
     * 向容器中添加一个对象
     * @param x 触摸位置x
     * @param y 触摸位置y
     * @param offset 开始时间
     */
    private void addAnimImage(float x, float y, long offset){
        if(bmps == null)return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

            int i = random.nextInt(bmps.length);
            images.add(bmps[i]);

        animImage.setImages(images);

        long starTime = offset;
        // Life is 1.5 × duration; e.g. duration 1000 gives offset + 1500, while the alpha animator
        // below reaches 0 after 1000.
        long endTime = offset + duration + duration/2;
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime+endTime;
        }
        animImage.setStartTime(starTime);
        animImage.setEndTime(endTime);
        int mAlpha = 255;
        animImage.setAlpha(mAlpha);//设置透明度

        // Width is 50 relative units plus a random 0..99 converted separately, so size varies per
        // sprite.
        int realWidth = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
        int realHeight = Math.round(realWidth / animImage.getWhScale());

        // Offset on each axis is relative(0..159) minus relative(80), about ±80 relative units;
        // e.g. a draw of 40 gives getIValueFromRelative(40) - getIValueFromRelative(80).
        float noiseX = getIValueFromRelative(random.nextInt(160)) - getIValueFromRelative(80);
        float noiseY = getIValueFromRelative(random.nextInt(160)) - getIValueFromRelative(80);

        animImage.setX(x - realWidth / 2 + noiseX);
        animImage.setY(y - realHeight / 2 + noiseY);
        animImage.setShowWidth(realWidth);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        // Five keyframes hold 255 until the fraction reaches 3/4 and then fall to 0;
        // AccelerateInterpolator delays that fraction, so the fade comes late in the duration.
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());

        animators.add(animator);

        // A fixed tilt from -30 to 29 degrees, set once rather than animated.
        animImage.setRotate(random.nextInt(60) - 30);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * 向容器中添加一个对象
     * @param x 触摸位置x
     * @param y 触摸位置y
     * @param offset 开始时间
     */
    private void addAnimImage1(float x, float y, long offset){
        if(bmpstar == null)return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

            int i = random.nextInt(bmpstar.length);
            images.add(bmpstar[i]);

        animImage.setImages(images);


        long starTime = offset;
        long endTime = offset + duration + duration/2;
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime+endTime;
        }
        animImage.setStartTime(starTime);
        animImage.setEndTime(endTime);
        int mAlpha = 255;
        animImage.setAlpha(mAlpha);//设置透明度

        // Small sprites: 5 relative units plus 0..4, scattered about ±100 relative units, wider
        // than the large ones.
        int realWidth = getIValueFromRelative(5) + getIValueFromRelative(random.nextInt(5));
        int realHeight = Math.round(realWidth / animImage.getWhScale());

        float noiseX = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);
        float noiseY = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);

        animImage.setX(x - realWidth / 2 + noiseX);
        animImage.setY(y - realHeight / 2 + noiseY);

        animImage.setShowWidth(realWidth);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());

        animators.add(animator);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Recycles both shared arrays only when delCreateObjectRecord returns true, then nulls
        // every slot.
        if(delCreateObjectRecord(VDGoldLoveAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (Bitmap b : bmpstar) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long offset) {
        // The first touch adds one sprite of each kind and starts both throttle clocks.
        if(isFirst){
            addAnimImage(x, y, offset-startTime);
            addAnimImage1(x, y, offset-startTime);
            isFirst = false;
            lastAddTime = offset;
            lastAddTime1 = offset;
        }
        // Example: with duration 1000, six small sprites are added whenever more than 20 ms have
        // passed, and one large sprite when more than 200 ms have passed.
        if (Math.abs(offset - lastAddTime1) > duration / 50) {
            for (int i = 0; i < 6; i++) {
                addAnimImage1(x, y, offset - startTime);
            }
            lastAddTime1 = offset;
        }
        if(Math.abs(offset - lastAddTime) > duration / 5){
            addAnimImage(x, y, offset-startTime);
            lastAddTime = offset;
        }

    }

    @Override
    public int hashCode() {
        // Fixed value, so every instance hashes the same.
        return 900020868;
    }
}
