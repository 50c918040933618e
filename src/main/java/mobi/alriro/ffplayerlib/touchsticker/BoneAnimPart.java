/*
 * Spawns bone sprites at touch points. onTouch throttles calls to addAnimImage. That method picks
 * one of two bitmaps, centres it on the touch, times it relative to startTime and adds a widening
 * and a fade-in animator before putting it in animImages. The bitmaps live in a static array: the
 * constructor loads them when addCreateObjectRecord returns true, and onRelease recycles them when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BoneAnimPart extends AbsTouchAnimPart {
    private final static String[] paths = new String[]{
            "touchanim/bone/01.webp",
            "touchanim/bone/02.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BoneAnimPart(Context ctx, long d) {
        super(ctx, d);
        if(addCreateObjectRecord(BoneAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmps == null){
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        int bIndex = random.nextInt(bmps.length);
        imgs.add(bmps[bIndex]);
        image.setImages(imgs);

        long st = time;
        // The start is delayed by 0 to duration/4 - 1. The cast applies before the division, so a
        // duration under 4 makes nextInt(0) throw.
        st = st + random.nextInt((int) duration / 4);

        long et = st + duration;
        // 第二个效果长一些
        if(bIndex != 0){
            // random.nextInt(100) - 200 lies in -200..-101, so subtracting it lengthens the sprite
            // by 101 to 200.
            et = et - (random.nextInt(100) - 200);
        }

        // st and et are offsets from startTime, so endTime moves out to the latest absolute end of
        // any sprite.
        if(endTime < startTime + et){
            endTime = startTime + et;
        }

        long dt = et - st;

        image.setStartTime(st);
        image.setEndTime(et);

        int maxW = getIValueFromRelative(20);
        int showW = 0;
        if(bIndex == 0){
            showW = getIValueFromRelative(300) + random.nextInt(maxW);
        }else if(bIndex == 1){
            showW = getIValueFromRelative(350) + random.nextInt(maxW);
        }
        // Height is width divided by getWhScale. For example, showW 320 with a scale of 2 gives
        // showH 160.
        int showH = Math.round(showW / image.getWhScale());
        image.setX(x - showW / 2);
        image.setY(y - showH / 2);
        image.setShowWidth(showW);


        List<ValueAnimator> anims = new ArrayList<>();
        // Width grows by 100 relative units over the sprite's whole life dt, while the fade-in
        // below takes only 200 ms.
        ObjectAnimator showWA = ObjectAnimator.ofFloat(image,"showWidth", showW,showW + getIValueFromRelative(100f));
        setAnim(showWA,dt);
        anims.add(showWA);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", 0,255);
        setAnim(alphaAnim,200);
        anims.add(alphaAnim);

        image.setAnimators(anims);
        animImages.add(image);

    }

    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(BoneAnimPart.class)) {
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
    protected void onTouch(float x,float y,long time) {


        if(isFirst){
            addAnimImage(x,y,time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // On the first touch this check sees a zero gap, so no second sprite is added. After that,
        // a sprite appears only once more than duration has passed since the last one.
        if(Math.abs(time - lastAddTime) > duration){
            addAnimImage(x,y,time - startTime);
            lastAddTime = time;
        }

    }

    @Override
    public int hashCode() {
        // Every instance returns the same fixed value.
        return -705619800;
    }
}
