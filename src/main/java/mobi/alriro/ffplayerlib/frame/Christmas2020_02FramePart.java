/*
 * Builds a Christmas frame of decorations that slide in from beyond the canvas edges after the
 * first touch. The constructor loads fifteen asset bitmaps into a static array shared by all
 * instances. The first onTouch then fans out through per-edge helpers that compute start and end
 * points and funnel into addBitmapAnimImage, which builds an AnimImage with x and y animators and
 * appends it to animImages. onRelease recycles and clears the shared bitmaps, after which later
 * additions find empty slots and add nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class Christmas2020_02FramePart extends AbsTouchAnimPart {
    /**
     * Static, so every instance draws from the same bitmaps; slot i holds the image loaded from
     * paths[i].
     */
    private static Bitmap[] bmps;
    private static String[] paths = {
            "frame/christmas2020_02/" + 1 + ".webp",
            "frame/christmas2020_02/" + 2 + ".webp",
            "frame/christmas2020_02/" + 3 + ".webp",
            "frame/christmas2020_02/" + 4 + ".webp",
            "frame/christmas2020_02/" + 5 + ".webp",
            "frame/christmas2020_02/" + 6 + ".webp",
            "frame/christmas2020_02/" + 7 + ".webp",
            "frame/christmas2020_02/" + 8 + ".webp",
            "frame/christmas2020_02/" + 9 + ".webp",
            "frame/christmas2020_02/" + 10 + ".webp",
            "frame/christmas2020_02/" + 11 + ".webp",
            "frame/christmas2020_02/" + 12 + ".webp",
            "frame/christmas2020_02/" + 13 + ".webp",
            "frame/christmas2020_02/" + 14 + ".webp",
            "frame/christmas2020_02/" + 15 + ".webp",
    };

    static {
        // Sized from paths; slots stay null until a constructor loads them.
        bmps = new Bitmap[paths.length];
    }

    public Christmas2020_02FramePart(Context context, long t) {
        super(context, t);
        // Bitmaps are loaded only when addCreateObjectRecord returns true for this class;
        // otherwise the instance reuses whatever the static array already holds.
        if (addCreateObjectRecord(Christmas2020_02FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(final float moveX,final float moveY,long delayTime) {
        // The relative value 225 serves both as the distance beyond each edge where pieces start
        // and as the show width of the corner pieces.
        final float offSet=getPercentValue(225);
        addCornersAnimImage(delayTime,offSet);
        addLeftAnimImage(delayTime,offSet);
        addTopAnimImage(delayTime,offSet);
        addRightAnimImage(delayTime,offSet);
        addBottomAnimImage(delayTime,offSet);
    }


    /**
     * Each bottom piece starts offset below the canvas bottom and rises to a point a relative
     * distance above it; for example index 6 moves from 0.2 of the width to 0.25, ending 55
     * relative units above the bottom.
     */
    private void addBottomAnimImage(final long delayTime,final float offset){
        addIndexBitmapAnimImage(6,getPercentX(0.2f),getPercentY(1.0f)+offset,
                getPercentX(0.25f),getPercentY(1.0f)-getPercentValue(55),
                0,getPercentValue(100),
                delayTime);
        addIndexBitmapAnimImage(11,getPercentX(0.4f),getPercentY(1.0f)+offset,
                getPercentX(0.4f),getPercentY(1.0f)-getPercentValue(80),
                0,getPercentValue(100),
                delayTime);
        addIndexBitmapAnimImage(10,getPercentX(0.5f),getPercentY(1.0f)+offset,
                getPercentX(0.5f),getPercentY(1.0f)-getPercentValue(50),
                0,getPercentValue(20),
                delayTime);
        addIndexBitmapAnimImage(2,getPercentX(0.8f),getPercentY(1.0f)+offset,
                getPercentX(0.55f),getPercentY(1.0f)-getPercentValue(40),
                45,getPercentValue(100),
                delayTime);

        addIndexBitmapAnimImage(4,getPercentX(0.6f),getPercentY(1.0f)+offset,
                getPercentX(0.7f),getPercentY(1.0f)-getPercentValue(60),
                180,getPercentValue(100),
                delayTime);
    }

    private void  addCornersAnimImage(final long delayTime,final float offset){
        // Indexes 0 to 3 pair with angles stepped by 90 degrees, so the one corner bitmap is
        // turned to fit the top-left, top-right, bottom-right and bottom-left corners in turn.
        addCornersAnimImage(0,0f,offset,delayTime);
        addCornersAnimImage(1,90f,offset,delayTime);
        addCornersAnimImage(2,180f,offset,delayTime);
        addCornersAnimImage(3,270f,offset,delayTime);
        // A small index 10 piece slides in from the left at a fixed height, travelling
        // horizontally only.
        addIndexBitmapAnimImage(10,-offset,getPercentValue(180),getPercentValue(70),getPercentValue(180),
                0,getPercentValue(20),
                delayTime);
    }

    private void addIndexBitmapAnimImage(int index,float fX,float fY,float tX,float tY,float rotate,float size,long delayTime){
        if(bmps.length<index){
            return;
        }
        // A null or recycled entry is filtered out later by addBitmapAnimImage, so nothing is
        // added for it.
        Bitmap bmp=bmps[index];
        addBitmapAnimImage(bmp,fX,fY,tX,tY,rotate,size,delayTime);
    }

    private void addLeftAnimImage(final long delayTime,final float offset){
        float off=0f;
        // The two values match within 1 pixel only on a 9:16 canvas; for 1080x1920 both are 120,
        // so off becomes -0.1 and each later y fraction moves down by 0.1 (0.23 becomes 0.33),
        // freeing 0.23 for the extra index 0 piece.
        float oH = canvasHeight / 16f;
        float nW = canvasWidth / 9f;
        if(Math.abs(oH - nW) < 1){
            off=-0.1f;
            addIndexBitmapAnimImage(0,-offset,getPercentY(0.23f),getPercentValue(0),getPercentY(0.23f),
                    0,getPercentValue(50),
                    delayTime);
        }
        // The remaining left pieces end at or just past x 0, so those with negative targets stay
        // partly hidden beyond the left edge.
        addIndexBitmapAnimImage(13,-offset,getPercentY(0.23f-off),-getPercentValue(10),getPercentY(0.23f-off),
                0,getPercentValue(60),
                delayTime);

        addIndexBitmapAnimImage(7,-offset,getPercentY(0.45f-off),getPercentValue(-30),getPercentY(0.35f-off),
                0,getPercentValue(100),
                delayTime);

        addIndexBitmapAnimImage(8,-offset,getPercentY(0.5f-off),getPercentValue(-40),getPercentY(0.5f-off),
                0,getPercentValue(100),
                delayTime);

        addIndexBitmapAnimImage(10,-offset,getPercentY(0.65f-off),getPercentValue(60),getPercentY(0.65f-off),
                0,getPercentValue(20),
                delayTime);

        addIndexBitmapAnimImage(9,-offset,getPercentY(0.75f-off),-getPercentValue(30),getPercentY(0.7f-off),
                0,getPercentValue(100),
                delayTime);
    }


    private void addRightAnimImage(final long delayTime,final float offset){
        float off=0f;
        float oH = canvasHeight / 16f;
        float nW = canvasWidth / 9f;
        // Same 9:16 test as the left edge: it adds the index 1 piece and moves the other
        // right-edge pieces down by 0.1 of the height.
        if(Math.abs(oH - nW) < 1){
            off=-0.1f;
            addIndexBitmapAnimImage(1,getPercentX(1f)+offset,getPercentY(0.1f),getPercentX(1f)-getPercentValue(90),getPercentY(0.25f),
                    0,getPercentValue(100),
                    delayTime);
        }
        // This piece uses offset as both its start and end y, so it only moves horizontally.
        addIndexBitmapAnimImage(10,getPercentX(1f)+offset,offset,getPercentX(1f)-getPercentValue(70),offset,
                0,getPercentValue(20),
                delayTime);
        addIndexBitmapAnimImage(5,getPercentX(1f)+offset,getPercentY(0.3f-off),getPercentX(1f)-getPercentValue(65),getPercentY(0.25f-off),
                0,getPercentValue(100),
                delayTime);
        addIndexBitmapAnimImage(7,getPercentX(1f)+offset,getPercentY(0.55f-off),getPercentX(1f)-getPercentValue(50),getPercentY(0.45f-off),
                -90,getPercentValue(100),
                delayTime);
        addIndexBitmapAnimImage(10,getPercentX(1f)+offset,getPercentY(0.55f-off),getPercentX(1f)-getPercentValue(90),getPercentY(0.55f-off),
                0,getPercentValue(20),
                delayTime);
        addIndexBitmapAnimImage(4,getPercentX(1f)+offset,getPercentY(0.55f-off),getPercentX(1f)-getPercentValue(80),getPercentY(0.65f-off),
                0,getPercentValue(100),
                delayTime);
    }

    private void addTopAnimImage(final long delayTime,final float offset){
        // Top pieces start offset above the canvas top and descend; those with a negative end y
        // remain partly cut off by the top edge.
        addIndexBitmapAnimImage(1,getPercentX(0.35f),-offset,getPercentX(0.25f),-getPercentValue(10),
                0,getPercentValue(100),
                delayTime);
        addIndexBitmapAnimImage(12,
                getPercentX(0.25f)+ getPercentValue(10),
                -offset,
                getPercentX(0.25f)+getPercentValue(10),
                getPercentValue(20),
            0,getPercentValue(15),
            delayTime);
        addIndexBitmapAnimImage(3,getPercentX(0.4f),-offset,getPercentX(0.4f),-getPercentValue(20),
                0,getPercentValue(80),
                delayTime);
        addIndexBitmapAnimImage(10,getPercentX(0.55f),-offset,getPercentX(0.55f),getPercentValue(10),
                0,getPercentValue(20),
                delayTime);

        addIndexBitmapAnimImage(2,getPercentX(0.7f),-offset,getPercentX(0.6f),-getPercentValue(10),
                0,getPercentValue(125),
                delayTime);

        addIndexBitmapAnimImage(0,getPercentX(0.6f)+getPercentValue(80),-offset,getPercentX(0.6f)+getPercentValue(80),-getPercentValue(10),
            0,getPercentValue(50),
            delayTime);
    }

    private void  addCornersAnimImage(int index,float degrees,float offset,long delayTime){
        // Every corner piece uses the bitmap at index 14, loaded from the last path.
        if(bmps.length<14){
            return;
        }
        Bitmap bmp= bmps[14];
        float fX=0f;
        float fY=0f;
        float tX=0f;
        float tY=0f;
        float angle=degrees;
        float size=offset;
        float corner= getPercentValue(20);
        // Each case starts the piece offset beyond both edges of its corner and ends it
        // overhanging those edges by corner; for a width W, case 2 ends at x = W - offset +
        // corner.
        switch (index){
            case 0:
                fY=-offset;
                tX=-corner;
                tY=tX;
                fX=-offset;
                break;
            case 1:
                tX=canvasWidth-offset+corner;
                tY=-corner;
                fX=canvasWidth+offset;
                fY=-offset;
                break;
            case 2:
                tX=canvasWidth-offset+corner;
                tY=canvasHeight-offset+corner;
                fX=canvasWidth+offset;
                fY=canvasHeight+offset;
                break;
            case 3:
                tX=-corner;
                tY=canvasHeight-offset+corner;
                fX=-offset;
                fY=canvasHeight+offset;
        }
        addBitmapAnimImage(bmp,fX,fY,tX,tY,angle,size,delayTime);
    }


    private void addBitmapAnimImage(Bitmap bmp, float fX, float fY, float tX, float tY, float rotate, float showWidth, long delayTime) {
        // Null or recycled bitmaps are skipped, so missing loads or released bitmaps simply
        // produce no image.
        if (isEmptyOrRecycled(bmp)) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<ValueAnimator> anims = new ArrayList<>();
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmp);
        animImage.setImages(imgs);
        animImage.setStartTime(delayTime);
        // An end time of Long.MAX_VALUE keeps the piece on screen indefinitely once it has
        // arrived.
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setAlpha(255);
        animImage.setRotate(rotate);
        animImage.setShowWidth(showWidth);
        animImage.setX(fX);
        animImage.setY(fY);

        // ObjectAnimator finds the "x" and "y" properties through the matching setters on
        // AnimImage, so renaming setX or setY would stop the motion; both animators use the same
        // inherited duration, so the two axes arrive together.
        ObjectAnimator animX = ObjectAnimator.ofFloat(animImage, "x", fX,tX);
        setAnim(animX, duration);
        anims.add(animX);

        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", fY,tY);
        setAnim(animY,  duration);
        anims.add(animY);

        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    private float getPercentValue(float value){
        return getFValueFromRelative(value);
    }

    private float getPercentX(float percent) {
        // These scale a fraction of the canvas size, while getPercentValue converts a relative
        // value through getFValueFromRelative.
        return canvasWidth * percent;
    }

    private float getPercentY(float percent) {
        return canvasHeight * percent;
    }

    private boolean isEmptyOrRecycled(Bitmap bitmap){
        return (bitmap==null ||bitmap.isRecycled());
    }


    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        // A factor of 2 makes the slide start fast and slow sharply near its target; a repeat
        // count of 0 plays the motion once.
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true; because the array is
        // static, this clears them for every instance.
        if (delCreateObjectRecord(Christmas2020_02FramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Slots are nulled after recycling so later isEmptyOrRecycled checks and the next
            // constructor load see them as empty.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float touchX, float touchY, long touchTime) {
        // Only the first touch builds the decorations; the delay is the touch time minus
        // startTime, so the pieces begin moving at the moment of the touch.
        if(isFirst) {
            addAnimImage(0,0,touchTime-startTime);
            isFirst = false;
            lastAddTime = touchTime;
        }
    }

    @Override
    public int hashCode() {
        // A constant hash makes every instance of this part hash alike.
        return -386242627;
    }
}
