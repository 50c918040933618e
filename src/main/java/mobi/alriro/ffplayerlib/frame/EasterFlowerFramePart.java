/*
 * Builds an animated frame of falling eggs and dots, drifting leaves and growing, spinning
 * flowers, adding a batch of sprites as onTouch is called over time. The bitmaps live in static
 * arrays that all instances share: the constructor fills them only when addCreateObjectRecord
 * returns true, and onRelease recycles them only when delCreateObjectRecord returns true. Each add
 * method builds one AnimImage with a jittered start and end time, a position, a width and a list
 * of animators, then appends it to the inherited animImages list. Each sprite kind keeps its own
 * counter that walks its horizontal placements through four quarter bands of the canvas. setAnim
 * gives those animators linear, non-repeating timing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

public class EasterFlowerFramePart extends AbsTouchAnimPart{
    /**
     * Asset paths for each sprite kind; each array is index-aligned with the bitmap array of the
     * same kind declared below.
     */
    private static String[] eggPaths = {"frame/easter_flower/07.webp","frame/easter_flower/08.webp"};
    private static String[] flowerPaths = {"frame/easter_flower/01.webp",
                                            "frame/easter_flower/02.webp",
                                            "frame/easter_flower/03.webp",
                                            "frame/easter_flower/04.webp"};
    private static String[] leafPaths = {"frame/easter_flower/09.webp","frame/easter_flower/10.webp"};
    private static String[] dotPaths = {"frame/easter_flower/05.png","frame/easter_flower/06.png"};
    /**
     * Static caches sized from the path arrays, so every instance draws from the same bitmaps.
     * Entries stay null until the constructor loads them and are set back to null on release.
     */
    private static Bitmap[] eggBmps = new Bitmap[eggPaths.length];
    private static Bitmap[] flowerBmps = new Bitmap[flowerPaths.length];
    private static Bitmap[] leafBmps = new Bitmap[leafPaths.length];
    private static Bitmap[] dotBmps = new Bitmap[dotPaths.length];

    public EasterFlowerFramePart(Context context, long duration) {
        super(context, duration);

        // Assets are decoded only when the record call returns true; otherwise this instance uses
        // whatever the static arrays already hold.
        if(addCreateObjectRecord(EasterFlowerFramePart.class)){
            for(int i = 0; i < eggPaths.length; i++){
                eggBmps[i] = getImageFromAssets(eggPaths[i]);
            }
            for(int i = 0; i < flowerPaths.length; i++){
                flowerBmps[i] = getImageFromAssets(flowerPaths[i]);
            }
            for(int i = 0; i < leafPaths.length; i++){
                leafBmps[i] = getImageFromAssets(leafPaths[i]);
            }
            for(int i = 0; i < dotPaths.length; i++){
                dotBmps[i] = getImageFromAssets(dotPaths[i]);
            }
        }
    }

    /**
     * Time of the most recent batch, in the same units as the time passed to onTouch; it gates
     * when the next batch may be added.
     */
    private long lastAddTime;
    /**
     * Each flag cycles 0, 1, 2, 3, 0 and picks a horizontal band in the order first quarter, third
     * quarter, second quarter, fourth quarter, so consecutive sprites of one kind spread across
     * the width.
     */
    private int eggFlag = 0;
    private int flowerFlag = 0;
    private int dotFlag = 0;
    private int leafFlag = 0;
    /**
     * True until the first onTouch call, which adds a batch immediately without waiting for the
     * time gap.
     */
    private boolean isFirst = true;
    @Override
    public void onRelease() {
        // Each array's bitmaps are recycled first and the slots are then cleared one by one; the
        // arrays themselves stay allocated.
        if(delCreateObjectRecord(EasterFlowerFramePart.class)){
            for(Bitmap b : eggBmps) {
                if(b != null && !b.isRecycled())
                    b.recycle();
            }

            for(int i = 0; i < eggBmps.length; i++){
                eggBmps[i] = null;
            }

            for(Bitmap b : flowerBmps) {
                if(b != null && !b.isRecycled())
                    b.recycle();
            }

            for(int i = 0; i < flowerBmps.length; i++){
                flowerBmps[i] = null;
            }

            for(Bitmap b : leafBmps) {
                if(b != null && !b.isRecycled())
                    b.recycle();
            }

            for(int i = 0; i < leafBmps.length; i++){
                leafBmps[i] = null;
            }

            for(Bitmap b : dotBmps) {
                if(b != null && !b.isRecycled())
                    b.recycle();
            }

            for(int i = 0; i < dotBmps.length; i++){
                dotBmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first call seeds four dots, three leaves, one egg and one flower. Start times are
        // made relative to startTime, matching the times set on each AnimImage.
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                addDotAnimImage(0, 0, time - startTime);
            }
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0, 0, time - startTime);
            }
            addEggAnimImage(0, 0, time - startTime);
            for (int i = 0; i < 1; i++) {
                addFlowerAnimImage(0, 0, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Add a new batch once more than a quarter of the duration has passed since the last one
        if (Math.abs(time - lastAddTime) <= (duration / 4)) {
            return;
        }
            // Later batches have the same mix as the first except for two flowers instead of one.
            // With duration 4000 a new batch is added only once the gap since the last one exceeds
            // 1000. Because Math.abs is used, a large backward jump in time also triggers one.
            for (int i = 0; i < 4; i++) {
                addDotAnimImage(0f, 0f, time - startTime);
            }
        for (int i = 0; i < 3; i++) {
            addLeafAnimImage(0f, 0f, time - startTime);
        }
        addEggAnimImage(0f, 0f, time - startTime);
        for (int i = 0; i < 2; i++) {
            addFlowerAnimImage(0f, 0f, time - startTime);
        }
        lastAddTime = time;
        }

    private void addFlowerAnimImage(float x, float y, long start) {
        if(flowerBmps == null){
            return;
        }

        AnimImage flower = new AnimImage(context);
        List<Bitmap> flowerBmp = new ArrayList<>();
        // One bitmap is chosen at random for this flower, and the single-item list becomes its
        // only image.
        int ranFlower = random.nextInt(flowerBmps.length);
        // Flowers have a fixed lifetime of 2500, independent of duration; the same value sets the
        // rotation length below.
        int i = (int)2500;
        flowerBmp.add(flowerBmps[ranFlower]);
        flower.setImages(flowerBmp);

        // Start jitter is in [0, duration/4). The int cast applies before the division, and
        // Random.nextInt throws unless its bound is positive, so duration must be at least 4.
        start += random.nextInt((int) duration / 4);
        long end = start + i;

        flower.setStartTime(start);
        flower.setEndTime(end);

        // Clamping to 20 keeps sWidth/4 at 5 or more, which keeps the nextInt bounds below
        // positive.
        int sWidth = (int) canvasWidth < 20? 20 : (int) canvasWidth;
        int sHeight = (int) canvasHeight < 20? 20 : (int) canvasHeight;
        // Width comes from a relative size of 80 to 159, converted by getIValueFromRelative.
        int width = (int)getIValueFromRelative(80 + random.nextInt(80));
        flower.setShowWidth(width);
        // x is the band start plus a random offset within a quarter, shifted left by half the
        // width. Example: sWidth 800, width 100 and flag 1 give 400 + [0, 200) - 50, so x falls in
        // 350 to 549.
        if (flowerFlag == 0) {
            flower.setX(random.nextInt(sWidth / 4) - width / 2);
            flowerFlag = 1;
        } else if (flowerFlag == 1) {
            flower.setX(sWidth / 2 + random.nextInt(sWidth / 4) - width / 2);
            flowerFlag = 2;
        } else if (flowerFlag == 2) {
            flower.setX(sWidth / 4 + random.nextInt(sWidth / 4) - width / 2);
            flowerFlag = 3;
        } else if (flowerFlag == 3) {
            flower.setX(sWidth * 3 / 4 + random.nextInt(sWidth / 4) - width / 2);
            flowerFlag = 0;
        }
        // The vertical band is drawn at random rather than cycled, using the same quarter layout
        // as x.
        int posi = random.nextInt(4);
        if (posi == 0) {
            flower.setY(random.nextInt(sHeight / 4) - width / 2);
        } else if (posi == 1) {
            flower.setY(sHeight / 2 + random.nextInt(sHeight / 4) - width / 2);
        } else if (posi == 2) {
            flower.setY(sHeight / 4 + random.nextInt(sHeight / 4) - width / 2);
        } else if (posi == 3) {
            flower.setY(sHeight * 3 / 4 + random.nextInt(sHeight / 4) - width / 2);
        }

        List<ValueAnimator> animators = new ArrayList<>();

        // Both axes scale from 0.1 to 1 over duration with deceleration, so the flower grows
        // quickly at first and then settles.
        ValueAnimator scaleAnimx = ObjectAnimator.ofFloat(flower, "xScale", new float[]{0.1f, 1f});
        scaleAnimx.setDuration(duration);
        scaleAnimx.setInterpolator(new DecelerateInterpolator());
        scaleAnimx.setRepeatCount(0);
        animators.add(scaleAnimx);

        ValueAnimator scaleAnimy = ObjectAnimator.ofFloat(flower, "yScale", new float[]{0.1f, 1f});
        scaleAnimy.setDuration(duration);
        scaleAnimy.setInterpolator(new DecelerateInterpolator());
        scaleAnimy.setRepeatCount(0);
        animators.add(scaleAnimy);
        
        // Fade in for 300, hold at full alpha for 1600 and fade out for 600. Together these total
        // 2500, the flower's lifetime.
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofInt(flower, "alpha", 0,255);
        setAnim(alphaAnim1, 300L);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(flower, "alpha",255, 255);
        setAnim(alphaAnim2, 1600);
        ObjectAnimator alphaAnim3 = ObjectAnimator.ofInt(flower, "alpha", 255,0);
        setAnim(alphaAnim3, 600L);

        // The three alpha animators are handed to LinearPlayAnimator in order: fade in, hold, fade
        // out.
        LinearPlayAnimator animator = new LinearPlayAnimator(alphaAnim1, alphaAnim2, alphaAnim3);

        animators.add(animator);

        // Rotation starts at 240 degrees and ends 0 to 89 degrees further on. A random sign
        // mirrors both angles, so the flower turns either way.
        int startDegrees = 120 * 2;
        int degrees = random.nextInt(90) + startDegrees;
        int orientation;
        if (random.nextInt(2) == 0) {
            orientation = -1;
        } else {
            orientation = 1;
        }

        ValueAnimator flowerRotate = ObjectAnimator.ofFloat(flower, "rotate",
                new float[]{startDegrees * orientation, degrees * orientation});
        setAnim(flowerRotate, i);
        animators.add(flowerRotate);

        // Alpha starts at 0, so the flower stays invisible until the first alpha animator raises
        // it.
        flower.setAlpha(0);
        flower.setAnimators(animators);
        animImages.add(flower);
    }

    private void addEggAnimImage(float x, float y, long start) {
        if (eggBmps == null) {
            return;
        }

        AnimImage egg = new AnimImage(context);
        List<Bitmap> eggBmp = new ArrayList<>();
        int ranEgg = random.nextInt(eggBmps.length);
        eggBmp.add(eggBmps[ranEgg]);
        egg.setImages(eggBmp);

        // Same start jitter as the flowers, with the same precondition on duration. Eggs then live
        // for the full duration.
        start += random.nextInt((int) duration / 4);
        long end = start + duration;

        egg.setStartTime(start);
        egg.setEndTime(end);

        // i always equals duration here, because end was set to start plus duration.
        int i = (int)(end - start);

        int sWidth = (int) canvasWidth < 20? 20 : (int) canvasWidth;
        // Eggs use a relative width of 60 to 79.
        int width = (int)getIValueFromRelative(60 + random.nextInt(20));
        egg.setShowWidth(width);
        if (eggFlag == 0) {
            egg.setX(random.nextInt(sWidth / 4) - width / 2);
            eggFlag = 1;
        } else if (eggFlag == 1) {
            egg.setX(sWidth / 2 + random.nextInt(sWidth / 4) - width / 2);
            eggFlag = 2;
        } else if (eggFlag == 2) {
            egg.setX(sWidth / 4 + random.nextInt(sWidth / 4) - width / 2);
            eggFlag = 3;
        } else if (eggFlag == 3) {
            egg.setX(sWidth * 3 / 4 + random.nextInt(sWidth / 4) - width / 2);
            eggFlag = 0;
        }

        // The egg starts somewhere in the top half of the canvas, raised by its own width. The
        // height is clamped to at least 20, so the nextInt bound is never zero.
        int posi = random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - width;

        List<ValueAnimator> animators = new ArrayList<>();
        // Over its whole lifetime the egg falls from posi by a relative 660 to 859.
        ValueAnimator eggDown = ObjectAnimator.ofFloat(egg, "y", posi, posi + getIValueFromRelative(660 + random.nextInt(200)));
        setAnim(eggDown, i);
        animators.add(eggDown);
        
        ObjectAnimator ra1 = ObjectAnimator.ofInt(egg, "alpha", 0,255);
        setAnim(ra1, 300L);
        ObjectAnimator ra2 = ObjectAnimator.ofInt(egg, "alpha",255, 255);
        // The hold lasts i minus 600, so 300 + (i - 600) + 300 equals the lifetime. Example:
        // duration 3000 gives a fade in of 300, a hold of 2400 and a fade out of 300.
        setAnim(ra2, i - 600);
        ObjectAnimator ra3 = ObjectAnimator.ofInt(egg, "alpha", 255,0);
        setAnim(ra3, 300L);

        LinearPlayAnimator l3p = new LinearPlayAnimator(ra1, ra2, ra3);

        animators.add(l3p);

        // Start angle 0 to 19 degrees, end angle 0 to 89 degrees beyond it, with a random sign for
        // direction.
        int startDegrees = random.nextInt(20);
        int degrees = random.nextInt(90) + startDegrees;
        int orientation;
        if (random.nextInt(2) == 0) {
            orientation = -1;
        } else {
            orientation = 1;
        }

        ValueAnimator flowerRotate = ObjectAnimator.ofFloat(egg, "rotate",
                new float[]{startDegrees * orientation, degrees * orientation});
        setAnim(flowerRotate, i);
        animators.add(flowerRotate);

        egg.setAlpha(0);
        egg.setAnimators(animators);
        animImages.add(egg);
    }

    private void addLeafAnimImage(float x, float y, long start) {
        if(leafBmps == null){
            return;
        }
        AnimImage leaf = new AnimImage(context);
        List<Bitmap> leharBmp = new ArrayList<>();
        int ranLeaf = random.nextInt(leafBmps.length);
        leharBmp.add(leafBmps[ranLeaf]);
        leaf.setImages(leharBmp);

        start += random.nextInt((int) duration / 4);
        long end = start + duration;

        leaf.setStartTime(start);
        leaf.setEndTime(end);

        // Leaves move and fade over the full duration.
        int i = (int)duration;

        int sWidth = (int) canvasWidth < 20? 20 : (int) canvasWidth;
        int width = (int)getIValueFromRelative(60 + random.nextInt(20));
        leaf.setShowWidth(width);

        // sx is chosen with the same four-band rotation as the other kinds, but it is kept as the
        // start point of a path instead of being set directly.
        float sx = 0;
        if (leafFlag == 0) {
            sx = random.nextInt(sWidth / 4) - width / 2;
            leafFlag = 1;
        } else if (leafFlag == 1) {
            sx = sWidth / 2 + random.nextInt(sWidth / 4) - width / 2;
            leafFlag = 2;
        } else if (leafFlag == 2) {
            sx = sWidth / 4 + random.nextInt(sWidth / 4) - width / 2;
            leafFlag = 3;
        } else if (leafFlag == 3) {
            sx = sWidth * 3 / 4 + random.nextInt(sWidth / 4) - width / 2;
            leafFlag = 0;
        }

        // The start y lies in the top half of the clamped height, raised by the leaf's width.
        float sy =  random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - width;

        Path path = new Path();
        float ex;
        float ey;
        float draWidth;
        // direction is turned into -1 or 1 and decides whether the leaf drifts left or right.
        int direction = random.nextInt(2);
        if (direction == 0) {
            direction = -1;
        } else {
            direction = 1;
        }
            // The end point sits a relative 200 to 399 sideways and 360 to 559 downward. draWidth,
            // also signed, bends the curve.
            ex = sx + getIValueFromRelative(200 + random.nextInt(200))*direction;
            ey = sy + getIValueFromRelative(360) + getIValueFromRelative(random.nextInt(200));
            draWidth = getIValueFromRelative(60 + random.nextInt(60))*direction;

        // The quadratic control point is the chord midpoint moved left by draWidth and down by
        // draWidth. Example: start (0,0), end (300,400) and draWidth 80 give midpoint (150,200)
        // and control point (70,280).
        float cx = ((sx - ex) / 2) + ex - draWidth;
        float cy = ((sy - ey) / 2) + ey + draWidth;
        path.moveTo(sx, sy);
        path.quadTo(cx,cy,ex,ey);

        List<ValueAnimator> animators = new ArrayList<>();

        // The PathMeasure is final so the update listener can read it; the animator below runs
        // across the path's arc length.
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        ValueAnimator flowerPathAnim = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(flowerPathAnim, i);
        // Each frame turns the animated distance into a point on the curve with getPosTan and
        // moves the leaf there. The tangent is not requested.
        flowerPathAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // A single two-element buffer is reused on every frame instead of allocating a new
            // array each update.
            float[] point = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float trans = (float) animation.getAnimatedValue();
                pathMeasure.getPosTan(trans, point, null);
                leaf.setX(point[0]);
                leaf.setY(point[1]);
            }
        });
        animators.add(flowerPathAnim);

        // The leaf is placed at the path start so its position is correct before the path animator
        // first updates.
        leaf.setX(sx);
        leaf.setY(sy);

        ObjectAnimator ra1 = ObjectAnimator.ofInt(leaf, "alpha", 0,255);
        setAnim(ra1, 300L);
        ObjectAnimator ra2 = ObjectAnimator.ofInt(leaf, "alpha",255, 255);
        setAnim(ra2, i - 600);
        ObjectAnimator ra3 = ObjectAnimator.ofInt(leaf, "alpha", 255,0);
        setAnim(ra3, 300L);

        LinearPlayAnimator l3p = new LinearPlayAnimator(ra1, ra2, ra3);

        animators.add(l3p);

        // Start angle 0 to 89 degrees, swinging a further 0 to 139 degrees in a random direction.
        int startDegrees = random.nextInt(90);
        int degrees = random.nextInt(140) + startDegrees;
        int orientation;
        if (random.nextInt(2) == 0) {
            orientation = -1;
        } else {
            orientation = 1;
        }

        ValueAnimator flowerRotate = ObjectAnimator.ofFloat(leaf, "rotate",
                new float[]{startDegrees * orientation, degrees * orientation});
        setAnim(flowerRotate, i);
        animators.add(flowerRotate);

        leaf.setAlpha(0);
        leaf.setAnimators(animators);
        animImages.add(leaf);
    }

    private void addDotAnimImage(float x, float y, long start) {
        if(dotBmps == null){
            return;
        }
        AnimImage dot = new AnimImage(context);
        List<Bitmap> dotBmp = new ArrayList<>();
        int ranDot = random.nextInt(dotBmps.length);
        dotBmp.add(dotBmps[ranDot]);
        dot.setImages(dotBmp);

        start += random.nextInt((int) duration / 4);
        long end = start + duration;

        dot.setStartTime(start);
        dot.setEndTime(end);

        int i = (int)duration;

        int sWidth = (int) canvasWidth < 20? 20 : (int) canvasWidth;
        // Dots use a small relative width of 10 to 19.
        int width = (int)getIValueFromRelative(10 + random.nextInt(10));
        dot.setShowWidth(width);
        if (dotFlag == 0) {
            dot.setX(random.nextInt(sWidth / 4) - width / 2);
            dotFlag = 1;
        } else if (dotFlag == 1) {
            dot.setX(sWidth / 2 + random.nextInt(sWidth / 4) - width / 2);
            dotFlag = 2;
        } else if (dotFlag == 2) {
            dot.setX(sWidth / 4 + random.nextInt(sWidth / 4) - width / 2);
            dotFlag = 3;
        } else if (dotFlag == 3) {
            dot.setX(sWidth * 3 / 4 + random.nextInt(sWidth / 4) - width / 2);
            dotFlag = 0;
        }

        int posi = random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - width;

        List<ValueAnimator> animators = new ArrayList<>();
        // Over the lifetime, showWidth shrinks from its start value by a relative 20.
        ValueAnimator scaleAnim = ObjectAnimator.ofFloat(dot, "showWidth", new float[]{width, width - getIValueFromRelative(20)});
        setAnim(scaleAnim, i);
        animators.add(scaleAnim);

        // Dots fall a relative 460 to 759 from posi over the same span as the shrink.
        ValueAnimator eggDown = ObjectAnimator.ofFloat(dot, "y", posi, posi + getIValueFromRelative(460) + getIValueFromRelative(random.nextInt(300)));
        setAnim(eggDown, i);
        animators.add(eggDown);

        ObjectAnimator ra1 = ObjectAnimator.ofInt(dot, "alpha", 0,255);
        setAnim(ra1, 300L);
        ObjectAnimator ra2 = ObjectAnimator.ofInt(dot, "alpha",255, 255);
        setAnim(ra2, i - 600);
        ObjectAnimator ra3 = ObjectAnimator.ofInt(dot, "alpha", 255,0);
        setAnim(ra3, 300L);

        LinearPlayAnimator l3p = new LinearPlayAnimator(ra1, ra2, ra3);

        animators.add(l3p);

        // Dots spin the widest: they start at 0 to 179 degrees and turn up to 139 degrees more in
        // a random direction.
        int startDegrees = random.nextInt(180);
        int degrees = random.nextInt(140) + startDegrees;
        int orientation;
        if (random.nextInt(2) == 0) {
            orientation = -1;
        } else {
            orientation = 1;
        }

        ValueAnimator flowerRotate = ObjectAnimator.ofFloat(dot, "rotate",
                new float[]{startDegrees * orientation, degrees * orientation});
        setAnim(flowerRotate, i);
        animators.add(flowerRotate);

        dot.setAlpha(0);
        dot.setAnimators(animators);
        animImages.add(dot);
    }

    /**
     * The duration parameter shadows the field of the same name. Every animator configured here
     * runs once at a constant rate.
     */
    private void setAnim(ValueAnimator vAnim, long duration){
        vAnim.setDuration(duration);
        vAnim.setInterpolator(new LinearInterpolator());
        vAnim.setRepeatCount(0);
    }

    // Every instance reports the same fixed hash
    @Override
    public int hashCode() {
        // equals is not overridden, so instances still compare by identity; the constant only
        // places every instance in the same hash bucket.
        return -570753029;
    }

}
