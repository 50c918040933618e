/*
 * Builds a touch-driven frame animation from a set of asset bitmaps that all instances share. The
 * first touch places three fixed pieces (bitmaps 0, 1 and 2) that scale in from zero and never
 * end. Later touches that come more than a sixth of the duration apart each emit a burst of
 * particles that fly outward from around the centre. The constructor loads the static bitmaps only
 * when addCreateObjectRecord returns true, and onRelease recycles them only when
 * delCreateObjectRecord returns true. The nextRotate field carries the emission angle from one
 * particle to the next.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class Valentines2020_02FramePart extends AbsTouchAnimPart {

    /**
     * The add methods read bitmaps by fixed index into this array, so reordering these paths
     * changes which picture each piece shows.
     */
    private static  String[] paths = {
            "frame/valentines_2020_02/01.webp",
            "frame/valentines_2020_02/02.webp",
            "frame/valentines_2020_02/03.webp",
            "frame/valentines_2020_02/04.webp",
            "frame/valentines_2020_02/05.webp",
            "frame/valentines_2020_02/06.webp",
            "frame/valentines_2020_02/07.webp",
            "frame/valentines_2020_02/08.webp",
    };
    /**
     * Static and sized from paths, so every instance draws from the same bitmaps, and one
     * instance's release affects all of them.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * Emission angle in degrees, always kept in 0..359; each particle advances it by 30 to 59, for
     * example from 0 to somewhere between 30 and 59.
     */
    private int nextRotate;
    public Valentines2020_02FramePart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are decoded only when the record call reports true, so other instances rely on
        // the bitmaps already loaded into the static array.
        if (addCreateObjectRecord(Valentines2020_02FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(long touchTime) {
        // The first touch lays down the fixed pieces at its offset from startTime, whether or not
        // it also passes the throttle below.
        if(isFirst) {
            isFirst = false;
            addFirstAnimImage(touchTime-startTime);
        }
        // Throttle: with a duration of 3000 ms, bursts come at most every 500 ms; Math.abs also
        // lets a touch earlier than lastAddTime trigger a burst.
        if(Math.abs(touchTime-lastAddTime)> duration /6){
            // Each burst is four dot particles and then one random-bitmap particle; the five angle
            // steps sum to 150 to 295 degrees, so successive particles spread around the circle.
            for(int i=0;i<4;i++){
                nextRotate=(nextRotate+30+random.nextInt(30))%360;
                addDotImage(touchTime-startTime);
            }
            nextRotate=(nextRotate+30+random.nextInt(30))%360;
            addDotImageRandom(touchTime-startTime);
            lastAddTime = touchTime;
        }
    }

    private void addBottomAnimImage(long count) {
        if (bmps == null)
            return;
        Bitmap bmp = bmps[2];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        animImage.setStartTime(count);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);
        // Example on a 1080x1920 canvas: centre width 540, shown width 405, x = (1080-405)/2 =
        // 337.5, y = 1920/1.75 ≈ 1097.1.
        float w = getCenterWidth() * 0.75f;
        animImage.setShowWidth(w);
        animImage.setX((canvasWidth-animImage.getShowWidth())/2f);
        animImage.setY(canvasHeight/1.75f);


        List<ValueAnimator> va = new ArrayList<>();
        // The piece grows from zero to full size on both axes over the first third of the
        // duration, then stays visible because its end time is Long.MAX_VALUE.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0f,1f);
        rotateAnim.setDuration(duration/3);
        va.add(rotateAnim);
        rotateAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0f,1f);
        rotateAnim.setDuration(duration/3);
        va.add(rotateAnim);
        animImage.setAnimators(va);
        animImages.add(animImage);


    }

    private void addDotImage(long count) {
        if (bmps == null)
            return;
        Bitmap bmp = bmps[6];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        animImage.setAlpha(0);
        // The size comes from a relative value between 20 and 119.
        float w = getFValueFromRelative(random.nextInt(100)+20);
        animImage.setShowWidth(w);
        animImage.setStartTime(count);
        // Each dot lives for the duration plus 0 to 1999 ms extra, which staggers when dots
        // vanish.
        animImage.setEndTime(count + duration + random.nextInt(2000));
        // Tilt ranges from 45 down to -44 degrees.
        animImage.setRotate(45  - random.nextInt(90));

        long aduration = animImage.getEndTime()-animImage.getStartTime();
        float r = getCenterWidth();
        // A point at distance max(width, height) from the centre lies beyond every canvas corner,
        // so each particle's position finishes outside the canvas.
        float mr = Math.max(canvasWidth,canvasHeight);
        float sin = (float) Math.sin(Math.toRadians(nextRotate));
        float cos = (float) Math.cos(Math.toRadians(nextRotate));
        float xx=0,yy=0;
        // Angles in (45,135] start half of r off centre on y, with x = centre + cos·r; (135,225]
        // start half of r off centre on x; (225,315) start on the opposite y side. Every other
        // angle, including exactly 45 and 315, takes the else branch. Example: at 180, xx = (width
        // - r)/2 and yy = height/2.
        if(nextRotate<315&&nextRotate>45){
            if(nextRotate<=135){
                xx=canvasWidth/2f+cos*r;
                yy=(canvasHeight+r)/2f;
            }else if(nextRotate<=225){
                xx=(canvasWidth-r)/2f;
                yy=canvasHeight/2f+sin*r;
            }else{
                xx=canvasWidth/2f+cos*r;
                yy=(canvasHeight-r)/2f;
            }
        }else{
            xx=(canvasWidth+r)/2f;
            yy=canvasHeight/2f+sin*r;
        }
        animImage.setX(xx);
        animImage.setY(yy);


        List<ValueAnimator> va = new ArrayList<>();
        float finalX= canvasWidth/2f+mr*cos;
        float finalY= canvasHeight/2f+mr*sin;
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "x",finalX);
        rotateAnim.setDuration(aduration);
        va.add(rotateAnim);
        rotateAnim = ObjectAnimator.ofFloat(animImage, "y", finalY);
        rotateAnim.setDuration(aduration);
        va.add(rotateAnim);

        // Dots fade in over the first third of their life and then stay fully opaque while moving.
        rotateAnim = ObjectAnimator.ofInt(animImage, "alpha",0,255);
        rotateAnim.setDuration(aduration /3);
        va.add(rotateAnim);
        animImage.setAnimators(va);

        animImages.add(animImage);
    }
    private void addDotImageRandom(long count) {
        if (bmps == null)
            return;
        // Picks one of bitmaps 3, 4 or 5 at random.
        Bitmap bmp = bmps[3+random.nextInt(3)];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        animImage.setAlpha(0);
        // The size comes from a relative value between 75 and 94, larger and less varied than the
        // plain dots.
        float w = getFValueFromRelative(random.nextInt(20)+75);
        animImage.setShowWidth(w);
        animImage.setStartTime(count);
        animImage.setEndTime(count + duration + random.nextInt(2000));
        animImage.setRotate(45  - random.nextInt(90));

        long aduration = animImage.getEndTime()-animImage.getStartTime();
        // Starts on a circle of radius 0.9·r; on a 1080x1920 canvas at angle 0, r = 486, so the
        // start is (1026, 960).
        float r = getCenterWidth()*0.9f;
        float mr = Math.max(canvasWidth,canvasHeight);
        float xx=0,yy=0;
        xx=(float) (canvasWidth/2f+r*Math.cos(Math.toRadians(nextRotate)));
        yy=(float) (canvasHeight/2f+r*Math.sin(Math.toRadians(nextRotate)));
        animImage.setX(xx);
        animImage.setY(yy);


        List<ValueAnimator> va = new ArrayList<>();
        float finalX= (float) (canvasWidth/2f+mr*Math.cos(Math.toRadians(nextRotate)));
        float finalY= (float) (canvasHeight/2f+mr*Math.sin(Math.toRadians(nextRotate)));
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "x",finalX);
        rotateAnim.setDuration(aduration);
        va.add(rotateAnim);
        rotateAnim = ObjectAnimator.ofFloat(animImage, "y", finalY);
        rotateAnim.setDuration(aduration);
        va.add(rotateAnim);

        // Alpha rises from 0 to a random 155..254 and then to 255 within the first third of the
        // particle's life.
        rotateAnim = ObjectAnimator.ofInt(animImage, "alpha",0,155+random.nextInt(100),255);
        rotateAnim.setDuration(aduration /3);
        va.add(rotateAnim);
        animImage.setAnimators(va);

        animImages.add(animImage);
    }


    private void addFirstAnimImage(long count) {
        // All three fixed pieces share the same start time and scale in together.
        addOneAnimImage(count);
        addFourAnimImage(count);
        addBottomAnimImage(count);


    }

    private void addFourAnimImage(long count) {
        if (bmps == null)
            return;
        Bitmap bmp = bmps[1];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        animImage.setStartTime(count);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);
        float w = getCenterWidth();
        // On a 1080x1920 canvas, w = 540: this piece is 297 wide at x = 450, which is exactly
        // where the 180-wide piece from addOneAnimImage (x = 270) ends. Both sit at y =
        // (1920-675)/2 = 622.5.
        animImage.setShowWidth(1.65f*(w/3));
        animImage.setX((canvasWidth-w)/2f+w/3);
        animImage.setY((canvasHeight-w*(5/4f))/2f);


        List<ValueAnimator> va = new ArrayList<>();
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0f,1f);
        rotateAnim.setDuration(duration/3);
        va.add(rotateAnim);
        rotateAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0f,1f);
        rotateAnim.setDuration(duration/3);
        va.add(rotateAnim);
        animImage.setAnimators(va);
        animImages.add(animImage);

    }

    private void addOneAnimImage(long count) {
        if (bmps == null) {
            return;
        }
        Bitmap bmp = bmps[0];
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);

        animImage.setStartTime(count);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);

        float w = getCenterWidth();
        animImage.setShowWidth(w/3);
        animImage.setX((canvasWidth-w)/2f);
        animImage.setY((canvasHeight-w*(5/4f))/2f);

        List<ValueAnimator> va = new ArrayList<>();
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0f,1f);
        rotateAnim.setDuration(duration/3);
        va.add(rotateAnim);
        rotateAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0f,1f);
        rotateAnim.setDuration(duration/3);
        va.add(rotateAnim);
        animImage.setAnimators(va);
        animImages.add(animImage);

    }

    /**
     * Half the shorter canvas side, for example 540 on a 1080x1920 canvas; all placement and
     * sizing above scale from this value.
     */
    private float getCenterWidth() {
        return Math.min(canvasWidth, canvasHeight) / 2f;
    }

    @Override
    public void onRelease() {
        // Recycling happens only when the record call reports true, because the bitmaps are static
        // and shared with other instances.
        if(delCreateObjectRecord(Valentines2020_02FramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }

    @Override
    protected void onTouch(float touchX, float touchY, long touchTime) {
        // Only the touch time drives the animation; the touch coordinates are ignored.
        addAnimImage(touchTime);
    }

    // Fixed hash shared by every instance of this frame part
    @Override
    public int hashCode() {
        // The value ignores all instance state, such as nextRotate and the animImages list.
        return -900064200;
    }
}
