/*
 * Turns touch events into bursts of four sprite images that cycle through four shared frame
 * bitmaps while growing, fading in and drifting away from the touch point. onTouch calls the four
 * builder methods, each of which creates an AnimImage with a staggered start time, its own frame
 * sequence, scale range and random drift, appends it to animImages and pushes endTime out to cover
 * it. The frames live in static arrays shared by every instance. They are loaded in the
 * constructor only when addCreateObjectRecord returns true and recycled in onRelease only when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BatAnimPart extends AbsTouchAnimPart {

    /**
     * Every constructor rewrites these asset paths with the same values: slot i holds
     * "touchanim/bat/0" plus i+1, so index 0 is ".../01.webp" and index 3 is ".../04.webp".
     */
    private static String paths[] = new String[4];
    /**
     * These frame bitmaps are shared across all instances, and every bmpIndex keyframe below must
     * stay in 0..3 to address one of the four slots.
     */
    private static Bitmap bmps[] = new Bitmap[paths.length];

    public BatAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/bat/0"+(i +1)+".webp";
        }
        // Bitmaps are decoded only when this record call returns true, so instances created while
        // it returns false reuse the frames already held in the static array.
        if(addCreateObjectRecord(BatAnimPart.class )){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Builds the first image of a burst, starting exactly at offsetStartTime (relative to
     * startTime) and lasting duration; the three sibling methods follow the same steps with
     * different delays, keyframes and ranges.
     */
    private void addAnimImage(float x,float y,long offsetStartTime){

        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        // Each image gets its own list, but the list holds the shared static bitmaps, so recycling
        // them in onRelease affects every image built from them.
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bitmaps.add(bmps[i]);
        }
        animImage.setImages(bitmaps);

        long ost = 0 + offsetStartTime;
        long oet = ost + duration;

        // Raises endTime so the part lasts until its latest image finishes; for example, with
        // startTime 1000, offset 200 and duration 500, oet is 700 and endTime becomes at least
        // 1700.
        if(endTime < startTime + oet){
            endTime = startTime + oet;
        }

        // This is always equal to duration, because oet was built as ost plus duration, and every
        // animator below runs over this span.
        long dur = oet-ost;

        animImage.setStartTime(ost);
        animImage.setEndTime(oet);

        animImage.setAlpha(255);

        int init_w = getIValueFromRelative(250);
        int init_h = Math.round((float)init_w/ (float) animImage.getWhScale());

        // Centers the image on the touch point, using half of init_w on both axes; the integer
        // division truncates, so a width of 251 shifts by 125.
        animImage.setX(x - init_w/2);
        animImage.setY(y - init_w/2);

        animImage.setShowWidth((float) init_w);

        List<ValueAnimator> animators = new ArrayList<>();

        //宽度
        ObjectAnimator anim_showWidth = ObjectAnimator.ofFloat(animImage, "showWidth", (float) init_w);
        // With a single value, the animator reads the current showWidth as its start, and that
        // value was already set to init_w, so the width stays constant; setAnim then replaces this
        // decelerate interpolator with a linear one.
        anim_showWidth.setInterpolator(new DecelerateInterpolator());
        setAnim(anim_showWidth,dur);
        animators.add(anim_showWidth);

        //图片
        ObjectAnimator anim_bmp = ObjectAnimator.ofInt(animImage, "bmpIndex", 0,1, 2, 1, 2, 1, 2, 1, 1,2,1,2,1,2,1,2,3,2,1,2,1,2,1);
        // The 23 indices are spread evenly over dur in 22 steps of about dur/22 each, so the image
        // flickers mostly between frames 1 and 2, and frame 3 appears once.
        setAnim(anim_bmp,dur);
        animators.add(anim_bmp);

        //透明度
        ObjectAnimator anim_alpha = ObjectAnimator.ofInt(animImage,"alpha",100,150,150,255);
        // Alpha moves in three equal thirds: it rises from 100 to 150, holds at 150, then climbs
        // to full 255 in the last third.
        setAnim(anim_alpha,dur);
        animators.add(anim_alpha);

        // Horizontal and vertical scale grow together from a quarter to full size, which keeps the
        // aspect ratio.
        ObjectAnimator anim_xscale = ObjectAnimator.ofFloat(animImage,"xScale",(float)0.25,(float)1.0);
        setAnim(anim_xscale,dur);
        animators.add(anim_xscale);

        ObjectAnimator anim_yscale = ObjectAnimator.ofFloat(animImage,"yScale",(float)0.25,(float)1.0);
        setAnim(anim_yscale,dur);
        animators.add(anim_yscale);

        // A coin flip picks the drift direction: leftward by up to one below the relative 300, or
        // rightward by up to one below the relative 200; nextInt throws if the relative value is
        // not positive.
        int x_range = 0;
        if(random.nextInt(2) == 0){
            x_range = -random.nextInt(getIValueFromRelative(300));
        }else{
            x_range = random.nextInt(getIValueFromRelative(200));
        }
        int y_range = 0;
        if(random.nextInt(2) == 0){
            y_range = -random.nextInt(getIValueFromRelative(200));
        }else{
            y_range = random.nextInt(getIValueFromRelative(300));
        }
        //=========位移
        ObjectAnimator anim_x = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX() + x_range);
        // Four equal keyframes hold x still for the first three quarters of dur, and the image
        // then moves by x_range in the last quarter; the y animator below does the same with
        // y_range.
        setAnim(anim_x,dur);
        animators.add(anim_x);

        ObjectAnimator anim_y = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY() + y_range);
        setAnim(anim_y,dur);
        animators.add(anim_y);

        animImage.setAnimators(animators);
        // Appends the image to the inherited animImages list, which grows by four with every
        // burst.
        animImages.add(animImage);
    }

    /**
     * Second image of a burst: it starts 150 after the touch offset and is nudged randomly from
     * the centered spot by up to the relative 30 leftward or 50 rightward, and on y by up to 20
     * negative or 18 positive. It grows from 0.033 of its size, so it pops in from almost nothing.
     */
    private void addAnimImage1(float x,float y,long offsetStartTime){

        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bitmaps.add(bmps[i]);
        }
        animImage.setImages(bitmaps);

        long ost = 150 + offsetStartTime;
        long oet = ost + duration;

        // Same endTime rule as the first image, but ost is 150 later: offset 200 and duration 500
        // give oet 850.
        if(endTime < startTime + oet){
            endTime = startTime + oet;
        }

        long dur = oet-ost;

        animImage.setStartTime(ost);
        animImage.setEndTime(oet);
        animImage.setAlpha(255);

        int init_w = getIValueFromRelative(250);
        int init_h = Math.round((float)init_w/ (float) animImage.getWhScale());

        animImage.setX(x - init_w/2+ (random.nextInt(2) == 0 ? - random.nextInt(getIValueFromRelative(30)) : random.nextInt(getIValueFromRelative(50))));
        animImage.setY(y - init_w/2+ (random.nextInt(2) == 0 ? - random.nextInt(getIValueFromRelative(20)) : random.nextInt(getIValueFromRelative(18))));

        animImage.setShowWidth((float) init_w);

        List<ValueAnimator> animators = new ArrayList<>();

        //宽度
        ObjectAnimator anim_showWidth = ObjectAnimator.ofFloat(animImage, "showWidth", (float) init_w);
        anim_showWidth.setInterpolator(new DecelerateInterpolator());
        setAnim(anim_showWidth,dur);
        animators.add(anim_showWidth);

        //图片
        ObjectAnimator anim_bmp = ObjectAnimator.ofInt(animImage, "bmpIndex", 3, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 3, 2, 1, 2, 1, 2, 1, 2, 1, 2, 3, 2, 1, 2, 1, 0);
        // The 27 indices start on frame 3, return to it twice more, and end on 0, so the last
        // frame shown is the first bitmap.
        setAnim(anim_bmp,dur);
        animators.add(anim_bmp);

        //透明度
        ObjectAnimator anim_alpha = ObjectAnimator.ofInt(animImage,"alpha",100,150,150,255,100,150,150,255);
        // Eight keyframes in seven equal steps make alpha pulse from 100 through 150, 150 and 255,
        // drop back to 100 and repeat the climb.
        setAnim(anim_alpha,dur);
        animators.add(anim_alpha);

        ObjectAnimator anim_xscale = ObjectAnimator.ofFloat(animImage,"xScale",(float)0.033,(float)1.0);
        setAnim(anim_xscale,dur);
        animators.add(anim_xscale);

        ObjectAnimator anim_yscale = ObjectAnimator.ofFloat(animImage,"yScale",(float)0.033,(float)1.0);
        setAnim(anim_yscale,dur);
        animators.add(anim_yscale);

        int x_range = 0;
        if(random.nextInt(2) == 0){
            x_range = -random.nextInt(getIValueFromRelative(300));
        }else{
            x_range = random.nextInt(getIValueFromRelative(100));
        }
        int y_range = 0;
        if(random.nextInt(2) == 0){
            y_range = -random.nextInt(getIValueFromRelative(150));
        }else{
            y_range = random.nextInt(getIValueFromRelative(100));
        }
        //=========位移
        ObjectAnimator anim_x = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX() + x_range);
        setAnim(anim_x,dur);
        animators.add(anim_x);

        ObjectAnimator anim_y = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY() + y_range);
        setAnim(anim_y,dur);
        animators.add(anim_y);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Third image: it starts 50 after the offset, reaches only 0.7 scale instead of full size, and
     * its drift leans rightward up to the relative 300 or leftward up to 50.
     */
    private void addAnimImage2(float x,float y,long offsetStartTime){

        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bitmaps.add(bmps[i]);
        }
        animImage.setImages(bitmaps);

        long ost = 50 + offsetStartTime;
        long oet = ost + duration;

        if(endTime < startTime + oet){
            endTime = startTime + oet;
        }

        long dur = oet-ost;

        animImage.setStartTime(ost);
        animImage.setEndTime(oet);
        animImage.setAlpha(255);

        int init_w = getIValueFromRelative(250);;

        int init_h = Math.round((float)init_w/ (float) animImage.getWhScale());

        animImage.setX(x - init_w/2+ (random.nextInt(2) == 0 ? - random.nextInt(getIValueFromRelative(60)) : random.nextInt(getIValueFromRelative(10))));
        animImage.setY(y - init_w/2+ (random.nextInt(2) == 0 ? - random.nextInt(getIValueFromRelative(25)) : random.nextInt(getIValueFromRelative(39))));

        animImage.setShowWidth((float) init_w);

        List<ValueAnimator> animators = new ArrayList<>();

        //宽度
        ObjectAnimator anim_showWidth = ObjectAnimator.ofFloat(animImage, "showWidth", (float) init_w);
        anim_showWidth.setInterpolator(new DecelerateInterpolator());
        setAnim(anim_showWidth,dur);
        animators.add(anim_showWidth);

        //图片
        ObjectAnimator anim_bmp = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 1, 2, 3, 2, 1, 2, 1, 2, 3, 1, 2, 3, 2, 3, 1, 2, 3, 2, 3);
        // Twenty indices in 19 equal steps, with frame 3 appearing far more often than in the
        // first image.
        setAnim(anim_bmp,dur);
        animators.add(anim_bmp);

        //透明度
        ObjectAnimator anim_alpha = ObjectAnimator.ofInt(animImage,"alpha",100,150,150,200,255);
        // Five keyframes in quarters: 100, 150, a hold at 150, 200, then 255 at the end.
        setAnim(anim_alpha,dur);
        animators.add(anim_alpha);

        ObjectAnimator anim_xscale = ObjectAnimator.ofFloat(animImage,"xScale",(float)0.22,(float)0.7);
        setAnim(anim_xscale,dur);
        animators.add(anim_xscale);

        ObjectAnimator anim_yscale = ObjectAnimator.ofFloat(animImage,"yScale",(float)0.22,(float)0.7);
        setAnim(anim_yscale,dur);
        animators.add(anim_yscale);

        int x_range = 0;
        if(random.nextInt(2) == 0){
            x_range = -random.nextInt(getIValueFromRelative(50));
        }else{
            x_range = random.nextInt(getIValueFromRelative(300));
        }
        int y_range = 0;
        if(random.nextInt(2) == 0){
            y_range = -random.nextInt(getIValueFromRelative(270));
        }else{
            y_range = random.nextInt(getIValueFromRelative(100));
        }
        //=========位移
        ObjectAnimator anim_x = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX() + x_range);
        setAnim(anim_x,dur);
        animators.add(anim_x);

        ObjectAnimator anim_y = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY() + y_range);
        setAnim(anim_y,dur);
        animators.add(anim_y);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Fourth image: it starts 100 after the offset at 0.3 scale, its start spot is jittered only
     * slightly (up to the relative 5 or 33 each way), and its drift leans negative, up to 220 on
     * both axes.
     */
    private void addAnimImage3(float x,float y,long offsetStartTime){

        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bitmaps.add(bmps[i]);
        }
        animImage.setImages(bitmaps);

        long ost = 100 + offsetStartTime;
        long oet = ost + duration;

        if(endTime < startTime + oet){
            endTime = startTime + oet;
        }

        long dur = oet-ost;

        animImage.setStartTime(ost);
        animImage.setEndTime(oet);
        animImage.setAlpha(255);

        int init_w = getIValueFromRelative(250);;

        int init_h = Math.round((float)init_w/ animImage.getWhScale());

        animImage.setX(x - init_w/2+ (random.nextInt(2) == 0 ? - random.nextInt(getIValueFromRelative(5)) : random.nextInt(getIValueFromRelative(33))));
        animImage.setY(y - init_w/2+ (random.nextInt(2) == 0 ? - random.nextInt(getIValueFromRelative(33)) : random.nextInt(getIValueFromRelative(5))));

        animImage.setShowWidth((float) init_w);

        List<ValueAnimator> animators = new ArrayList<>();

        //宽度
        ObjectAnimator anim_showWidth = ObjectAnimator.ofFloat(animImage, "showWidth", (float) init_w);
        anim_showWidth.setInterpolator(new DecelerateInterpolator());
        setAnim(anim_showWidth,dur);
        animators.add(anim_showWidth);

        //图片
        ObjectAnimator anim_bmp = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 1, 2, 1, 2, 3, 2, 1, 2, 1, 2, 3, 2, 1, 2,3, 2);
        // Seventeen indices in 16 equal steps, ending on frame 2.
        setAnim(anim_bmp,dur);
        animators.add(anim_bmp);

        //透明度
        ObjectAnimator anim_alpha = ObjectAnimator.ofInt(animImage,"alpha",100,150,150,255);
        setAnim(anim_alpha,dur);
        animators.add(anim_alpha);

        ObjectAnimator anim_xscale = ObjectAnimator.ofFloat(animImage,"xScale",(float)0.3,(float)1.0);
        setAnim(anim_xscale,dur);
        animators.add(anim_xscale);

        ObjectAnimator anim_yscale = ObjectAnimator.ofFloat(animImage,"yScale",(float)0.3,(float)1.0);
        setAnim(anim_yscale,dur);
        animators.add(anim_yscale);

        int x_range = 0;
        if(random.nextInt(2) == 0){
            x_range = -random.nextInt(getIValueFromRelative(220));
        }else{
            x_range = random.nextInt(getIValueFromRelative(80));
        }
        int y_range = 0;
        if(random.nextInt(2) == 0){
            y_range = -random.nextInt(getIValueFromRelative(220));
        }else{
            y_range = random.nextInt(getIValueFromRelative(60));
        }
        //=========位移
        ObjectAnimator anim_x = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX(),animImage.getX() + x_range);
        setAnim(anim_x,dur);
        animators.add(anim_x);

        ObjectAnimator anim_y = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY(),animImage.getY() + y_range);
        setAnim(anim_y,dur);
        animators.add(anim_y);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Gives every animator in this class the same length, a linear interpolator and a single run;
     * because it is applied after any per-animator setInterpolator call, it overrides that
     * setting.
     */
    private void setAnim(ObjectAnimator animator, long dur){
        animator.setDuration(dur);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {

        // Frames are recycled only when this call returns true; otherwise the shared bitmaps stay
        // in place for other instances.
        if(delCreateObjectRecord(BatAnimPart.class )) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Nulling the slots makes a later constructor whose record call returns true decode
            // fresh bitmaps instead of holding recycled ones.
            for (int i = 0; i < bmps.length ; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * Adds one burst of four images on the first touch, then another each time more than
     * duration/20 has passed since the last burst; offsets are passed relative to startTime, so
     * image times are relative too.
     */
    @Override
    protected void onTouch(float x, float y, long currentTimestamp) {
        if(isFirst){
            addAnimImage(x,y,currentTimestamp - startTime);
            addAnimImage1(x,y,currentTimestamp - startTime);
            addAnimImage2(x,y,currentTimestamp - startTime);
            addAnimImage3(x,y,currentTimestamp - startTime);
            isFirst = false;
            // Setting lastAddTime here makes the elapsed-time check below see zero, so the first
            // call adds only one burst.
            lastAddTime = currentTimestamp;
        }

        // This is integer division: with duration 1000 the threshold is 50, so touches at 0, 30
        // and 60 add bursts only at 0 and 60; abs also accepts timestamps that go backward.
        if(Math.abs(currentTimestamp - lastAddTime) > duration/20L){
            addAnimImage(x,y,currentTimestamp - startTime);
            addAnimImage1(x,y,currentTimestamp - startTime);
            addAnimImage2(x,y,currentTimestamp - startTime);
            addAnimImage3(x,y,currentTimestamp - startTime);
            lastAddTime = currentTimestamp;
        }
    }

    /**
     * Every instance returns the same constant, so all instances hash alike.
     */
    @Override
    public int hashCode() {
        return -164049735;
    }
}
