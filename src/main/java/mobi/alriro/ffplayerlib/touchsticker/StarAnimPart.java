/*
 * Builds the "star" touch effect: each new touch timestamp adds one randomly chosen star image to
 * animImages, placed at the touch point. Each star drifts mostly upward at a random steep angle
 * while it grows, spins and fades out. Start and end times are jittered per star, and the
 * inherited endTime is extended to the latest end. The star bitmaps are static, so they are shared
 * by all instances: onRelease frees them, and the constructor loads them, each gated by the
 * superclass record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class StarAnimPart extends AbsTouchAnimPart {
    /**
     * The static path and bitmap arrays are index-aligned; the random index chosen per star
     * selects both the image and its width.
     */
    private static String[] paths = new String[]{"touchanim/star/01.webp", "touchanim/star/02.webp", "touchanim/star/02.webp", "touchanim/star/03.webp", "touchanim/star/04.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private PointF lastPoint;

    public StarAnimPart(Context context,long duration) {
        super(context,duration);
        if(addCreateObjectRecord(StarAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addStarAnim(float x, float y, long lastAddTime) {
        if(bmps == null){return;}
        AnimImage image = new AnimImage(context);

        int rand = random.nextInt(bmps.length);

        List<Bitmap> imlist = new ArrayList<>();
        imlist.add(bmps[rand]);
        image.setImages(imlist);

        // The start is delayed by 0 to 99 ms, so stars added on the same event do not start
        // together.
        lastAddTime = lastAddTime + random.nextInt(100);
        // The lifetime is a duration plus a random extra below twice the duration; with a duration
        // of 1000, a star lives 1000 to 2999 ms after its jittered start.
        long thisEndTime = lastAddTime + duration + random.nextInt((int)duration*2);
        if(endTime<startTime+thisEndTime){
		endTime = startTime+thisEndTime;
		}
        long thisDurationTime = thisEndTime - lastAddTime;

        image.setStartTime(lastAddTime);
        image.setEndTime(thisEndTime);
        image.setAlpha(255);
        int showWidth = getIValueFromRelative(100);

        // Indices 0 to 3 get widths of 110, 100, 60 and 50; index 4 keeps the default of 100.
        if(rand == 0) {
            showWidth = getIValueFromRelative(110);
        }else if(rand == 1)showWidth = getIValueFromRelative(100);
        else if(rand == 2)showWidth = getIValueFromRelative(60);
        else if(rand == 3)showWidth = getIValueFromRelative(50);

        // The height is the width multiplied by getWhScale; it is used only to centre the star
        // vertically on the touch point.
        int imgH = Math.round((float)showWidth*image.getWhScale());
        image.setX(x-showWidth/2);
        image.setY(y-imgH/2);
        image.setShowWidth(showWidth);


        List<ValueAnimator> listAnim = new ArrayList<>();
        // The angle is 80 to 89 degrees from horizontal, and the distance is rel(500) plus up to
        // rel(100). At 85 degrees and 550, the star rises about 548 and moves sideways about 48,
        // left or right at random.
        int jdNum = random.nextInt(10)+80;
        int xldis = getIValueFromRelative(500)+random.nextInt(getIValueFromRelative(100));
        double cosValue = Math.cos(Math.toRadians((double) jdNum));
        double sinValue = Math.sin(Math.toRadians((double)jdNum));
        double upYDis = (double)xldis*sinValue;
        double xDis = (double)xldis * cosValue *(random.nextInt(2)==0?-1d:1d);

        ObjectAnimator anim = ObjectAnimator.ofFloat(image, "x", image.getX(), image.getX()+Math.round(xDis));
        anim.setDuration(thisDurationTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        listAnim.add(anim);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY()-Math.round(upYDis));
        anim1.setDuration(thisDurationTime);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.setRepeatCount(0);
        listAnim.add(anim1);




        // The star grows linearly from half its width to full width over its life.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(image, "showWidth",showWidth/2,showWidth);
        anim2.setDuration(thisDurationTime);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setRepeatCount(0);
        listAnim.add(anim2);

        ObjectAnimator anim5;
        if(random.nextInt(2)==0){
            anim5 = ObjectAnimator.ofFloat(image, "rotate",0,360);
        }else {
            anim5 = ObjectAnimator.ofFloat(image, "rotate",360,0);
        }
        // The spin period is thisDurationTime minus 200 plus 0 to 199 ms, restarting endlessly, so
        // the star turns about once per lifetime in a random direction.
        anim5.setDuration(thisDurationTime-200+random.nextInt(Math.round(200f)));
        anim5.setInterpolator(new LinearInterpolator());
        anim5.setRepeatCount(ValueAnimator.INFINITE);
        anim5.setRepeatMode(ObjectAnimator.RESTART);
        listAnim.add(anim5);


        // The four keyframes are evenly spaced, so alpha stays near full for the first two thirds
        // of the life, then drops from 240 to 0.
        ObjectAnimator anim3 = ObjectAnimator.ofInt(image, "alpha", 255,250,240,0);
        anim3.setDuration(thisDurationTime);
        anim3.setInterpolator(new LinearInterpolator());
        anim3.setRepeatCount(0);
        listAnim.add(anim3);
        image.setAnimators(listAnim);
        animImages.add(image);
        return;

    }



    @Override
    public void onRelease() {
        // Each loaded bitmap is recycled, then the slots are nulled; the array itself stays, so a
        // later constructor can refill it.
        if(delCreateObjectRecord(StarAnimPart.class)){
            for (Bitmap bmp : bmps) {
                if(bmp !=null && !bmp.isRecycled()){bmp.recycle();}
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    @Override
    protected void onTouch(float x, float y, long lastAddTime) {
        // The first touch adds one star and records its time, so the check below sees no gap on
        // this call.
        if(isFirst){
            addStarAnim(x,y,lastAddTime - startTime);
            isFirst = false;
            this.lastAddTime = lastAddTime;
        }

        // After that, any touch whose timestamp differs by at least 1 ms adds another star;
        // repeated events at the same time add nothing.
        if(Math.abs(lastAddTime - this.lastAddTime)>=1){
            addStarAnim(x,y,lastAddTime- startTime);
            this.lastAddTime = lastAddTime;
        }

    }

    @Override
    public int hashCode() {
        // Returns the same constant for every instance of this class.
        return 3540562;
    }
}
