/*
 * Spawns touch-driven flying items. Each accepted touch adds one AnimImage that carries every
 * shared bitmap as animation frames, runs from canvasHeight toward a negative value, and shrinks
 * slightly. Its frame index loops every 400 ms. The bitmaps are static: they are loaded when
 * addCreateObjectRecord reports the first instance and recycled when delCreateObjectRecord returns
 * true. onTouch spawns at most one item per duration/20 ms, and horizontal positions rotate
 * through four columns.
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

public class BatFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "",
            "",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Current column, 0 to 3, wrapping after 3.
     */
    private int flag = 0;
    private boolean isFirst = true;
    private long lastAddTime;

    public BatFramePart(Context cx, long duration) {
        super(cx, duration);
        // Only the first registered instance loads. Others share the static array.
        if(addCreateObjectRecord(BatFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(cx.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float x,float y,long offT) {
        if(bmps==null){
            return;
        }
        AnimImage aImg = new AnimImage(context);

        List<Bitmap> bmpList = new ArrayList<>();

        // Every item gets all bitmaps in array order, so bmpIndex selects among them.
        int rIndex = 0;
        for(int i=rIndex;i<bmps.length;i++){
            bmpList.add(bmps[i]);
        }
        aImg.setImages(bmpList);

        // Start jitter of 0 to 199 ms.
        int rst = random.nextInt(200);
        long offsetTime = offT  + rst;
        long startTime = offsetTime;
        // Unlike the barrage items, the lifetime here is exactly the part's duration.
        long endTime =duration + startTime;
        long duration = endTime - startTime;
        aImg.setStartTime(startTime);
        aImg.setEndTime(endTime);

        int canvasW = (int)canvasWidth;
        int width = getIValueFromRelative(20);
        // The base width is 150 relative units plus a random extra below 20 relative units. If
        // both calls returned their argument unchanged, the width would be 150 to 169.
        width = getIValueFromRelative(150) +  random.nextInt(width);

        // cycle through vertical bands so consecutive items don't overlap
        if (flag == 0) {
            // Subtracting half the width centres the item on the random point, so items in the
            // first column can start partly past the left edge. Column order is 0–¼, ½–¾, ¼–½, ¾–1
            // of the width.
            aImg.setX(random.nextInt(canvasW / 4) - width / 2);
            flag = 1;
        } else if (flag == 1) {
            aImg.setX(canvasW / 2 + random.nextInt(canvasW/4) - width / 2);
            flag = 2;
        } else if (flag == 2) {
            aImg.setX(canvasW / 4 + random.nextInt(canvasW / 4) - width / 2);
            flag = 3;
        } else if (flag == 3) {
            aImg.setX(canvasW *3/4 + random.nextInt(canvasW / 4) - width / 2);
            flag = 0;
        }

        aImg.setShowWidth(width);
        List<ValueAnimator> animatorList = new ArrayList<>();
        ObjectAnimator oaW = ObjectAnimator.ofFloat(aImg, "showWidth", width, width-getIValueFromRelative(20));
        setAnim(oaW,duration);
        animatorList.add(oaW);

        // Runs from canvasHeight down to minus 300 relative units over the lifetime.
        ObjectAnimator oaH = ObjectAnimator.ofFloat(aImg,"",canvasHeight,0-getIValueFromRelative(300));
        setAnim(oaH,duration);
        animatorList.add(oaH);

        // Steps bmpIndex from 0 up to 2 across each 400 ms cycle and restarts indefinitely,
        // independent of the item's lifetime.
        ObjectAnimator oaN = ObjectAnimator.ofInt(aImg, "bmpIndex", 0,2);
        oaN.setDuration(400);
        oaN.setInterpolator(new LinearInterpolator());
        oaN.setRepeatCount(ObjectAnimator.INFINITE);
        oaN.setRepeatMode(ObjectAnimator.RESTART);
        animatorList.add(oaN);

        aImg.setAlpha(255);
        aImg.setAnimators(animatorList);
        animImages.add(aImg);
    }

    private void setAnim(ObjectAnimator anim,long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(BatFramePart.class)) {
            for(Bitmap b:bmps){
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long lastAddTime) {
        if (isFirst) {
            addAnimImage(0, 0,lastAddTime - startTime);
            isFirst = false;
            this.lastAddTime = lastAddTime;
        }
        if (Math.abs(lastAddTime - this.lastAddTime) >duration/20) {
            addAnimImage(0, 0,lastAddTime - startTime);
            this.lastAddTime = lastAddTime;
        }
    }

    @Override
    public int hashCode() {
        return 97301;
    }
}
