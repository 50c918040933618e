/*
 * Builds a touch-triggered Valentine frame from seven shared asset bitmaps. Each bitmap is shown
 * through an AnimImage whose ObjectAnimators are stored on it before it is appended to the
 * inherited animImages list. The constructor decodes the bitmaps into a static array when
 * addCreateObjectRecord returns true, and onRelease recycles them when delCreateObjectRecord
 * returns true. Every touch goes through addAnimImage. The first touch lays out a fixed
 * composition: a scaled-in centre image, three pulsing pieces around it and six spinning sprites
 * at preset percentage positions. A touch more than duration/6 after the previous dot also adds a
 * sprite that flies outward from the centre.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class Valentines2020_05FramePart extends AbsTouchAnimPart {

    /**
     * Indices 0 to 3 are the fixed centre pieces, each used by exactly one builder. Indices 4 to 6
     * are the small sprites, picked at random or through counts.
     */
    private static String[] paths = {
            "frame/valentines_2020_05/01.webp",
            "frame/valentines_2020_05/02.webp",
            "frame/valentines_2020_05/03.webp",
            "frame/valentines_2020_05/04.webp",
            "frame/valentines_2020_05/05.webp",
            "frame/valentines_2020_05/06.webp",
            "frame/valentines_2020_05/07.webp",
    };

    /**
     * Static, so one set of decoded bitmaps serves every instance. The entries are not nulled
     * after recycling, which is why each builder checks isRecycled before use.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    @Override
    public int hashCode() {
        return -1489604715;
    }

    public Valentines2020_05FramePart(Context context, long duration) {
        super(context, duration);
        // Decodes only when addCreateObjectRecord returns true; otherwise the bitmaps already in
        // the static array are reused.
        if (addCreateObjectRecord(Valentines2020_05FramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Percentages of canvas width, paired by index with y and counts. addFirstAnimImage loops over
     * x.length, so all three arrays must keep the same length. For example, index 0 on a 1080x1920
     * canvas lands at (216, 384).
     */
    private int[] x = new int[]{
            20,20,
            25,60,
            75,
            80,
    };
    /**
     * Percentages of canvas height, read with the same index as x.
     */
    private int[] y = new int[]{
            20,55,
            85,15,
            40,
            80,
    };

    /**
     * add04AnimImage uses counts[i] % 3 to pick bitmap 4, 5 or 6. The six values give indices 5,
     * 4, 6, 4, 6, 5.
     */
    private int[] counts = new int[]{
            1,3,2,3,2,1,
    };

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        addAnimImage(currentTime);
    }

    private void addAnimImage(long currentTime) {
        // The fixed layout is built once, on the first touch, at that touch's offset from
        // startTime.
        if(isFirst){
            isFirst = false;
            addFirstAnimImage(currentTime - startTime);
        }
        // Throttles the dots: with a duration of 6000, a new dot needs a gap of more than 1000
        // since lastAddTime. Math.abs also lets a time earlier than lastAddTime pass once the gap
        // is large enough.
        if (Math.abs(currentTime - lastAddTime) > duration / 6) {
            addDotImage(currentTime - startTime);
            // lastAddTime holds the absolute touch time, while the builders receive times relative
            // to startTime.
            lastAddTime = currentTime;
        }
    }

    /**
     * Adds one sprite that starts on a circle around the canvas centre at a random angle and moves
     * outward along that angle until its end time.
     */
    private void addDotImage(long currentTime) {
        if (bmps == null) {
            return;
        }
        // random.nextInt(3) gives 0 to 2, so only bitmaps 4, 5 or 6 are used.
        Bitmap bitmap = bmps[4 + random.nextInt(3)];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);
        animImage.setAlpha(0);
        animImage.setShowWidth(getFValueFromRelative(20));

        animImage.setStartTime(currentTime);
        // The sprite lives for duration plus a random 0 to 1999 extra, and its x/y animators
        // stretch over that whole span.
        animImage.setEndTime(currentTime + duration + random.nextInt(2000));
        animImage.setRotate(random.nextInt(360));

        List<ValueAnimator> animators = new ArrayList<>();
        long animDuration = animImage.getEndTime() - animImage.getStartTime();

        // On a 1080x1920 canvas, getCenterWidth is 480, so the sprite starts about 274 from the
        // centre.
        float radius = getCenterWidth() / 1.75f;
        float max = Math.max(canvasWidth, canvasHeight);
        // The random rotation doubles as the travel angle, so the sprite's spin matches its
        // direction of travel.
        animImage.setX((float) (canvasWidth / 2f + Math.cos(Math.toRadians(animImage.getRotate())) * radius));
        animImage.setY((float) (canvasHeight / 2f + Math.sin(Math.toRadians(animImage.getRotate())) * radius));

        // The target lies max(canvasWidth, canvasHeight) from the centre, which is past the canvas
        // edge for any angle, so the sprite leaves the view.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", (float) (canvasWidth / 2f + Math.cos(Math.toRadians(animImage.getRotate())) * max));
        xAnim.setDuration(animDuration);
        animators.add(xAnim);

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", (float) (canvasHeight / 2f + Math.sin(Math.toRadians(animImage.getRotate())) * max));
        yAnim.setDuration(animDuration);
        animators.add(yAnim);

        // Fades in over 200 from 0, through a random 155 to 254, to full opacity.
        ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 155 + random.nextInt(100),255);
        animAlpha.setDuration(200);
        animators.add(animAlpha);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    private void addFirstAnimImage(long startTime){
        // The four centre pieces are queued first, then one rotating sprite per entry of x.
        addCenterAnimImage(startTime);
        addCenterTopAnimImage(startTime);
        addCenterLeftTopAnimImage(startTime);
        addCenterLineTopAnimImage(startTime);
        for (int i = 0;i < x.length;i++){
            add04AnimImage(startTime,i);
        }
    }

    private void addAnimImage(float x, float y, long currentTime) {
        if (bmps == null) {
            return;
        }
        Bitmap bitmap = bmps[4 + random.nextInt(2)];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);
        animImage.setAlpha(255);

        animImage.setShowWidth(getFValueFromRelative(60));
        animImage.setStartTime(currentTime);
        animImage.setEndTime(currentTime + duration/3+random.nextInt(1000));

        float w = Math.min(canvasWidth,canvasHeight) / 2f;
        float bz = (canvasWidth - w) / 2f;
        float imWid = animImage.getShowWidth();
        try {
             x = random.nextInt((int)(canvasWidth - imWid - imWid)) + imWid;
            if(x > (bz - imWid) && x < (bz + w + imWid)){
                float bzH = (canvasHeight - w) / 2;
                y = random.nextInt((int)(bzH - imWid - imWid)) + imWid;
                if(random.nextInt(2) == 0){
                    y += (y + w);
                }
            }else {
                y = random.nextInt((int)(canvasHeight - imWid - imWid)) + imWid;
            }
        }catch (Exception e){
             x = random.nextInt((int)(canvasWidth));
             y = random.nextInt((int)(canvasHeight));
        }
        animImage.setX(x);
        animImage.setY(y);
        animImage.setRotate( random.nextInt(360));

        List<ValueAnimator> animators = new ArrayList<>();
        long animDuration = animImage.getEndTime() - animImage.getStartTime();

        float offset = getFValueFromRelative(10);

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x",
                x , (float) (animImage.getX() + offset *  Math.cos(Math.toRadians(animImage.getRotate() + 135))));
        xAnim.setDuration(animDuration);
        xAnim.setInterpolator(new CycleInterpolator(2f));
        animators.add(xAnim);

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
              y,  (float) (animImage.getY() + offset * Math.sin(Math.toRadians(animImage.getRotate() + 135))));
        yAnim.setDuration(animDuration);
        yAnim.setInterpolator(new CycleInterpolator(2f));
        animators.add(yAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    private float getCenterWidth(){
        // The centre image is sized from the shorter canvas side. For example, 1080 / 2.25 gives
        // 480.
        float max = Math.min(canvasWidth,canvasHeight);
        return max / 2.25f;
    }

    /**
     * The main centre image is centred on the canvas and grows from nothing to full size over
     * duration/3.
     */
    private void addCenterAnimImage(long currentTime) {
        if (bmps == null) {
            return;
        }
        Bitmap bitmap = bmps[0];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);

        animImage.setStartTime(currentTime);
        animImage.setAlpha(255);
        // An end time of Long.MAX_VALUE keeps it alive for the rest of playback.
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setShowWidth(getCenterWidth());
        animImage.setX((canvasWidth - animImage.getShowWidth()) / 2f);
        // The showWidth is subtracted vertically as well, so the vertical centring treats the
        // image as square.
        animImage.setY((canvasHeight - animImage.getShowWidth()) / 2f);

        List<ValueAnimator> animators = new ArrayList<>();
        // The two scale animators run from 0 to 1 over the same span, so the image grows evenly.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 0,1f);
        xScale.setDuration(duration/3);
        animators.add(xScale);
        ObjectAnimator yScale = ObjectAnimator.ofFloat(animImage, "yScale", 0,1);
        yScale.setDuration(duration/3);
        animators.add(yScale);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Adds a piece centred horizontally and placed above the centre image's area, which pulses in
     * opacity forever.
     */
    private void addCenterTopAnimImage(long currentTime) {
        if (bmps == null) {
            return;
        }
        Bitmap bitmap = bmps[1];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);

        animImage.setStartTime(currentTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);

        float width = getCenterWidth();
        animImage.setShowWidth(width / 2.8f);
        animImage.setX((canvasWidth - animImage.getShowWidth()) / 2f);
        // Starts from the top of the centre area, then moves up by the piece's own height
        // (showWidth / getWhScale()) plus a gap of 10 relative units.
        animImage.setY((canvasHeight -  width) / 2f - (animImage.getShowWidth() / animImage.getWhScale()) - getFValueFromRelative(10));

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha",0, 155 + random.nextInt(100),255);
        // A repeat count of -1 with REVERSE makes the alpha run forward and back without end. Each
        // piece gets its own random peak and period, so the pieces pulse out of step.
        animAlpha.setRepeatCount(-1);
        animAlpha.setRepeatMode(ObjectAnimator.REVERSE);
        animAlpha.setDuration(duration/3+random.nextInt(1000));
        animators.add(animAlpha);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Adds a small piece, one eighth of the centre width. It pulses in opacity and also cycles
     * through a brightness sequence forever.
     */
    private void addCenterLeftTopAnimImage(long currentTime) {
        if (bmps == null) {
            return;
        }
        Bitmap bitmap = bmps[2];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);

        animImage.setStartTime(currentTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);

        float width = getCenterWidth();
        animImage.setShowWidth(width / 8f);
        // Aligned with the left edge of the centre area and raised by a tenth of its width above
        // that area's top.
        animImage.setX((canvasWidth - width) / 2f);
        animImage.setY((canvasHeight - width) / 2f - width / 10);


        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 155 + random.nextInt(100),255);
        animAlpha.setRepeatCount(-1);
        animAlpha.setRepeatMode(ObjectAnimator.REVERSE);
        animAlpha.setDuration(duration/3+random.nextInt(1000));
        animators.add(animAlpha);

        // The brightness keyframes are spread over one duration with deceleration, then played
        // back in reverse, so the value starts and ends at 0 on each pass.
        ObjectAnimator animBri = ObjectAnimator.ofInt(animImage, "brightness", 0,40,85,79,100,70,85,79,85,79,85,79,100,70,85,79,0);
        animBri.setDuration(duration);
        animBri.setInterpolator(new DecelerateInterpolator());
        animBri.setRepeatCount(-1);
        animBri.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(animBri);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Adds a piece a third of the centre width, pushed right of centre and below the middle, that
     * pulses in opacity forever.
     */
    private void addCenterLineTopAnimImage(long currentTime) {
        if (bmps == null) {
            return;
        }
        Bitmap bitmap = bmps[3];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);

        animImage.setStartTime(currentTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);

        float width = getCenterWidth();
        animImage.setShowWidth(width / 3f);
        // The offsets scale with the centre width: on a 480 centre this is about 82 right and 218
        // down from the centred position.
        animImage.setX((canvasWidth - animImage.getShowWidth()) / 2f + 0.17f * width);
        animImage.setY((canvasHeight - animImage.getShowWidth() / animImage.getWhScale()) / 2f + width / 2.2f);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 155 + random.nextInt(100),255);
        animAlpha.setRepeatCount(-1);
        animAlpha.setRepeatMode(ObjectAnimator.REVERSE);
        animAlpha.setDuration(duration/3+random.nextInt(1000));
        animators.add(animAlpha);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Adds one of the six sprites at the percentage position for this index. It spins and blinks
     * for the rest of playback.
     */
    private void add04AnimImage(long currentTime,int index) {
        if (bmps == null) {
            return;
        }
        Bitmap bitmap = bmps[4 + counts[index] % 3];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmp = new ArrayList<>();
        tmp.add(bitmap);
        animImage.setImages(tmp);

        animImage.setAlpha(255);

        animImage.setShowWidth(getFValueFromRelative(50));
        animImage.setStartTime(currentTime);
        animImage.setEndTime(Long.MAX_VALUE);

        animImage.setX(canvasWidth * x[index] / 100f);
        animImage.setY(canvasHeight * y[index] / 100f);


        List<ValueAnimator> animators = new ArrayList<>();
        // Turns a full 360 degrees per duration at constant speed and restarts, giving an unbroken
        // spin.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.setInterpolator(new LinearInterpolator());
        animators.add(rotateAnim);

        // Fades up and back out every duration/2, so it blinks twice per rotation.
        ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0,255,0);
        animAlpha.setDuration(duration/2);
        animAlpha.setRepeatMode(ObjectAnimator.RESTART);
        animAlpha.setRepeatCount(-1);
        animAlpha.setInterpolator(new LinearInterpolator());
        animators.add(animAlpha);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    @Override
    public void onRelease() {
        // Recycles the shared static bitmaps only when delCreateObjectRecord returns true, so
        // instances still sharing them are not cut off by each release.
        if (delCreateObjectRecord(Valentines2020_05FramePart.class)) {
            for (Bitmap bmp : bmps) {
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
        }
    }
}
