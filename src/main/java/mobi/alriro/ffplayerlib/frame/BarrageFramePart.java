/*
 * Spawns touch-driven barrage items. Each accepted touch adds one AnimImage that shows a single
 * randomly picked bitmap, slides over its lifetime from canvasWidth toward a negative value, and
 * shrinks slightly. The bitmaps are static: they are loaded when addCreateObjectRecord reports the
 * first instance and recycled when delCreateObjectRecord returns true. onTouch throttles spawning
 * so that at most one item is added per duration/20 ms. Item rows rotate through six vertical
 * bands.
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

public class BarrageFramePart extends AbsTouchAnimPart {
    /**
     * The width table in addAnimImage is keyed by index into this array, so any reordering or
     * addition here must be mirrored there.
     */
    private static String[] paths = new String[]{
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Current vertical band, 0 to 5. It advances on every spawn and wraps after 5.
     */
    private int flag = 0;
    private boolean isFirst = true;
    /**
     * Timestamp of the last touch that spawned an item, used for throttling.
     */
    private long lastAddTime;
    public BarrageFramePart(Context cx, long duration) {
        super(cx, duration);
        // Loading happens only when the record call returns true, so later instances reuse the
        // shared array.
        if(addCreateObjectRecord(BarrageFramePart.class)) {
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

        int rIndex = random.nextInt(bmps.length);
        bmpList.add(bmps[rIndex]);
        aImg.setImages(bmpList);

        // Adds 0 to 149 ms of jitter so that items spawned together do not start in lockstep.
        long offsetTime = offT  + random.nextInt(150);
        long startTime = offsetTime;
        // random.nextInt(100)-200 lies between -200 and -101, so the lifetime is duration plus 101
        // to 200 ms. For example, with duration 5000, start 1000 and draw 50, end is 6150 and the
        // local lifetime is 5150.
        long endTime =duration+startTime - (random.nextInt(100)-200);
        long duration = endTime - startTime;
        aImg.setStartTime(startTime);
        aImg.setEndTime(endTime);

        // Clamping to 20 keeps canvasH/6 at 3 or more, because random.nextInt requires a positive
        // bound.
        int canvasH = (int)canvasHeight;
        if(canvasH<20)canvasH = 20;

        int width=0;
        // Per-image widths in relative units. Indices 1, 4, 5 and 6 fall through to the default of
        // 285.
        if(rIndex==0){
            width = getIValueFromRelative(233);
        }else if(rIndex==2){
            width =getIValueFromRelative(348);
        }else if(rIndex==3){
            width =getIValueFromRelative(320);
        }else if(rIndex==7){
            width = getIValueFromRelative(411);
        }else if(rIndex==8){
            width = getIValueFromRelative(76);
        }else if(rIndex==9){
            width =getIValueFromRelative(95);
        }else if(rIndex==10){
            width =getIValueFromRelative(82);
        }else {
            width = getIValueFromRelative(285);
        }

        // Height follows from the width and the image's aspect ratio. Only the last band uses it.
        int height = Math.round(width/aImg.getWhScale());
        // cycle through horizontal bands so consecutive items don't overlap
        if (flag == 0) {
            aImg.setY(random.nextInt(canvasH / 6));
            flag = 1;
        } else if (flag == 1) {
            aImg.setY(canvasH / 2 + random.nextInt(canvasH / 6));
            flag = 2;
        } else if (flag == 2) {
            aImg.setY(canvasH / 6 + random.nextInt(canvasH / 6));
            flag = 3;
        } else if (flag == 3) {
            aImg.setY(canvasH *2 / 3 + random.nextInt(canvasH / 6));
            flag = 4;
        } else if (flag == 4) {
            aImg.setY(canvasH / 3 + random.nextInt(canvasH / 6));
            flag = 5;
        } else if (flag == 5) {
            // With canvasH 600, the bands are drawn in the order 0–99, 300–399, 100–199, 400–499,
            // 200–299 and 500–599. The last one subtracts the height so the item stays above the
            // bottom edge.
            aImg.setY(canvasH *5 / 6 + random.nextInt(canvasH / 6) - height);
            flag = 0;
        }
        aImg.setShowWidth(width);
        List<ValueAnimator> animatorList = new ArrayList<>();
        // Width shrinks by 20 relative units over the same lifetime as the movement.
        ObjectAnimator oaW = ObjectAnimator.ofFloat(aImg, "showWidth", width, width-getIValueFromRelative(20));
        setAnim(oaW,duration);
        animatorList.add(oaW);

        // Runs from canvasWidth down to minus 300 relative units over the item's lifetime.
        ObjectAnimator oaX = ObjectAnimator.ofFloat(aImg,"",canvasWidth,0-getIValueFromRelative(300));
        setAnim(oaX,duration);
        animatorList.add(oaX);

        aImg.setAlpha(255);
        aImg.setAnimators(animatorList);
        animImages.add(aImg);
    }

    /**
     * Linear, played once, for the given number of ms.
     */
    private void setAnim(ObjectAnimator anim,long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(BarrageFramePart.class)) {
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
            addAnimImage(0, 0,lastAddTime-startTime);
            isFirst = false;
            this.lastAddTime = lastAddTime;
        }
        if (Math.abs(lastAddTime - this.lastAddTime) >duration/20) {
            addAnimImage(0, 0,lastAddTime-startTime);
            this.lastAddTime = lastAddTime;
        }
    }

    @Override
    public int hashCode() {
        return -333150752;
    }
}
