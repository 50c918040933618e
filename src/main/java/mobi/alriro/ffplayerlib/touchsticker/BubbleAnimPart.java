/*
 * Emits bursts of three bubbles on each throttled touch. Each bubble is scattered in a box above
 * the touch, then rises, shrinks, fades in and fades out. One static bitmap is shared by all
 * instances; it is loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BubbleAnimPart extends AbsTouchAnimPart {
    private static Bitmap bitmap;

    public BubbleAnimPart(Context ctx, long d) {
        super(ctx, d);
        if(addCreateObjectRecord(BubbleAnimPart.class)){
            bitmap = getImageFromAssets("touchanim/bubble/01.webp");
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bitmap == null){
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bitmap);
        image.setImages(imgs);

        long st = time;
        st = st + random.nextInt((int) duration / 4);

        // Lifetime runs from 1.5 to just under 2.5 times duration. With duration 400, et lands 600
        // to 999 after st.
        long et = st + duration + random.nextInt((int) duration) + duration / 2;
        if(endTime < startTime + et){
            endTime = startTime + et;
        }

        long dt = et - st;

        image.setStartTime(st);
        image.setEndTime(et);

        float xr = x - getFValueFromRelative(100f);
        float xr1 = x + getFValueFromRelative(100f);
        float y1 = y - getFValueFromRelative(300f);
        // Clamping keeps the spawn box inside the canvas. The box spans x±100 and up to 300 above
        // the touch, in relative units.
        if(xr < 0){
            xr = 0;
        }
        if(xr1 > canvasWidth){
            xr1 = canvasWidth;
        }
        if(y1 < 0){
            y1 = 0;
        }
        if(y > canvasHeight){
            y = canvasHeight;
        }

        int showW = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(50));
        int showH = Math.round(showW / image.getWhScale());
        int xRange = (int)(xr1 - xr);
        // A collapsed box would give nextInt a non-positive bound and make it throw, so a fallback
        // range of 10 is used.
        if(xRange < 1){
            xRange = 10;
        }
        int yRange = (int)(y - y1);
        if(yRange < 1){
            yRange = 10;
        }
        image.setX(xr + random.nextInt(xRange) - showW / 2);
        image.setY(y1 + random.nextInt(yRange) - showH / 2);
        image.setShowWidth(showW);


        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator showWA = ObjectAnimator.ofFloat(image,"showWidth",showW,showW - getIValueFromRelative(25f));
        setAnim(showWA,dt);
        anims.add(showWA);

        // The bubble rises 300 relative units over dt while its width shrinks by 25, both using
        // the decelerating interpolator from setAnim.
        ObjectAnimator yA = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY() - getIValueFromRelative(300f));
        setAnim(yA,dt);
        anims.add(yA);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", 255, 0);
        // The fade durations 600 and dt - 600 add up to dt. dt is at least duration + duration/2,
        // so duration must be at least 400 or setDuration receives a negative value.
        setAnim(alphaAnim,dt - 600);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(image, "alpha",0, 255);
        setAnim(alphaAnim2,600);
        // The fade-in alphaAnim2 is passed first and the fade-out alphaAnim second.
        anims.add(new LinearPlayAnimator(alphaAnim2,alphaAnim));

        image.setAnimators(anims);
        animImages.add(image);

    }

    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(BubbleAnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    protected void onTouch(float x,float y,long time) {


        if(isFirst){
            for(int i = 0;i<3;i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // A new burst comes once more than a quarter of duration has passed since the last one. On
        // the first touch the gap is zero, so only one burst is added.
        if(Math.abs(time - lastAddTime) > duration / 4){
            for(int i = 0;i<3;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }

    }

    @Override
    public int hashCode() {
        return -1378241396;
    }
}
