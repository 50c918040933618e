/*
 * Builds an animated night-themed frame overlay from asset images and adds it to the inherited
 * animImages list for drawing on the canvas. The constructor loads the shared static bitmaps. Each
 * onTouch may add a batch of 14 frame images that live for 10000 time units from the touch. The
 * first touch also adds eight spark images that drop and bounce. Placement branches on landscape
 * versus portrait canvas. onRelease recycles the shared bitmaps, so it should come only after this
 * part no longer draws them.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class HWNightFramePart extends AbsTouchAnimPart {
    /**
     * True until the first onTouch has added the eight spark images, so the sparks are created
     * once per instance.
     */
    private boolean isFirst=true;
    /**
     * Array position is the index i that addAnimImage(long, boolean) branches on, so reordering
     * entries changes which picture lands in which slot; the last four entries reuse one image for
     * the four bottom strips.
     */
    private static String[] nightPaths = new String[]{
        "frame/night/2.webp" ,"frame/night/1.webp" ,"frame/night/3.webp" ,"frame/night/8.webp" ,"frame/night/5.webp" ,"frame/night/6.webp", "frame/night/7.webp" ,
             "frame/night/4.webp" ,"frame/night/9.webp" , "frame/night/10.webp","frame/night/11.webp","frame/night/11.webp","frame/night/11.webp","frame/night/11.webp"};
    private static String[] sparkPaths = new String[]{
            "frame/night/4.webp"
    };
    /**
     * Static, so every instance shares one set of decoded bitmaps; loading and recycling are gated
     * by the create/delete record calls rather than done per instance.
     */
    private static Bitmap[] nightBitmaps = new Bitmap[nightPaths.length];
    private static Bitmap[] sparkBitmaps = new Bitmap[sparkPaths.length];

    public HWNightFramePart(Context context, long worldStartTime) {
        super(context, worldStartTime);
        // Assets are decoded only when addCreateObjectRecord returns true, otherwise the static
        // arrays already filled are reused.
        if (addCreateObjectRecord(HWNightFramePart.class)) {
            for (int i = 0; i < nightPaths.length; i++) {
                nightBitmaps[i] = getImageFromAssets(nightPaths[i]);
            }
            for (int i = 0; i < sparkPaths.length; i++) {
                sparkBitmaps[i] = getImageFromAssets(sparkPaths[i]);
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long startTime,boolean needAllReset) {
        if(nightBitmaps==null) return;
        if(needAllReset){
            index+=1;

            for (int i=0;i<nightBitmaps.length;i++){
                AnimImage as = new AnimImage(context);

                List<Bitmap> images = new ArrayList<>();
                images.add(nightBitmaps[i]);
                as.setImages(images);
                as.setBmpIndex(0);
                as.setStartTime(startTime);
                // Each batch lives 10000 units, which matches the index*10000 spacing onTouch uses
                // to start the next batch.
                as.setEndTime(startTime+10000);
                long realDuring= duration;

                as.setAlpha(255);
                List<ValueAnimator> anims = new ArrayList<>();

                // Animates alpha from 255 to 255, so every frame image stays fully opaque for the
                // whole duration.
                ObjectAnimator alphaAnim = ObjectAnimator.ofInt(as, "alpha", 255,255);
                setAnim(alphaAnim, realDuring);
                anims.add(alphaAnim);

                float xSize = canvasWidth;
                float ySize = canvasHeight;
                //设置水平贴纸
                if(canvasWidth>canvasHeight){
                    if(i==0){
                        // Pinned 100dp in from the right edge and 15dp down, 100dp wide, and grows
                        // from 0.6 to 0.8 scale.
                        as.setX(xSize-DisplayUtil.dip2px(context,100));
                        as.setY(DisplayUtil.dip2px(context,15));
                        as.setShowWidth(DisplayUtil.dip2px(context,100));



                        ObjectAnimator xScale = ObjectAnimator.ofFloat(as, "xScale", 0.6f, 0.8f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                        ObjectAnimator xYcale = ObjectAnimator.ofFloat(as, "yScale",  0.6f, 0.8f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);
                    }else if(i==1){
                        as.setX(xSize);
                        as.setY(-DisplayUtil.dip2px(context,40));

                        as.setShowWidth(canvasWidth/7f);

                        // Slides in from just past the right edge to 6/7 of the width; with a show
                        // width of 1/7 it ends flush right, e.g. width 1400 moves from 1400 to
                        // 1200 with a 200-wide image.
                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "x", canvasWidth,canvasWidth*6/7f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==2){
                        as.setX(-xSize);
                        as.setY(-DisplayUtil.dip2px(context,20));
                        as.setShowWidth(canvasWidth/6f);

                        // Slides from one image width left of the canvas to x=0, so it enters from
                        // the left edge.
                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "x", -as.getImageWidth(),0f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==7||i==4){

                    }else if(i==5){
                        as.setX(xSize*4/5f);
                        // Bottom-aligns the image: getImageHeight times (showWidth /
                        // getImageWidth) is the height scaled to the show width, subtracted from
                        // the canvas height.
                        as.setY(ySize-as.getImageHeight()*((canvasWidth/5f)/as.getImageWidth()));
                        as.setShowWidth(canvasWidth/5f);

                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "x", xSize,xSize*4/5f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==6){
                        as.setX(xSize/2f);
                        // Same bottom alignment, using ySize/10 to match the canvasHeight/10 show
                        // width; the image then grows from scale 0 to 1.
                        as.setY(ySize-as.getImageHeight()*((ySize/10f)/as.getImageWidth()));
                        as.setShowWidth(canvasHeight/10f);


                        ObjectAnimator xScale = ObjectAnimator.ofFloat(as, "xScale", 0f, 1f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                        ObjectAnimator xYcale = ObjectAnimator.ofFloat(as, "yScale",  0f, 1f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);
                    }else if(i==3){
                    }else if(i==8){
                        // Placed at 5/6 of the width and half the height, 1/6 of the width wide,
                        // and grows from scale 0 to 1.
                        as.setX(xSize*5f/6);
                        as.setY(ySize/2f);

                        as.setShowWidth(canvasWidth/6f);


                        ObjectAnimator xScale = ObjectAnimator.ofFloat(as, "xScale", 0f, 1f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                        ObjectAnimator xYcale = ObjectAnimator.ofFloat(as, "yScale",  0f, 1f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);
                    }else if(i==10){
                        as.setX(0);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        // Indices 10–13 are four strips at x 0, 1/4, 1/2 and 3/4 of the width,
                        // each 1/3 wide, rising from the bottom edge to bottom-aligned; in
                        // landscape the end y is also shifted by getFValueFromRelative(25f).
                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth())+getFValueFromRelative(25f));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==11){
                        as.setX(xSize/4f);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth())+getFValueFromRelative(25f));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==12){
                        as.setX(xSize/2f);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth())+getFValueFromRelative(25f));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==13){
                        as.setX(xSize*3/4f);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth())+getFValueFromRelative(25f));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }
                }
                //设置垂直贴纸
                else{
                    if(i==0){
                        // Portrait corner image sits 110dp in from the right and 60dp down,
                        // scaling from 0.8 to 1 instead of landscape's 0.6 to 0.8.
                        as.setX(xSize-DisplayUtil.dip2px(context,110));
                        as.setY(DisplayUtil.dip2px(context,60));
                        as.setShowWidth(DisplayUtil.dip2px(context,100));



                        ObjectAnimator xScale = ObjectAnimator.ofFloat(as, "xScale", 0.8f, 1f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                        ObjectAnimator xYcale = ObjectAnimator.ofFloat(as, "yScale",  0.8f, 1f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);
                    }else if(i==1){
                        as.setX(xSize);
                        // Width-to-height ratio below 0.8 (e.g. 1080x1920 gives 0.5625) puts the
                        // image 20dp below the top; wider canvases put it 20dp above.
                        if(((float)canvasWidth/(float)canvasHeight)<0.8f){
                            as.setY(DisplayUtil.dip2px(context,20));
                        }else{
                            as.setY(-DisplayUtil.dip2px(context,20));
                        }

                        as.setShowWidth(canvasWidth/4f);

                        // Slides from the right edge to 3/4 of the width; with a show width of 1/4
                        // it ends flush right.
                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "x", xSize,xSize*3/4f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==2){
                        if(canvasWidth/canvasHeight<0.8f){
                            as.setY(DisplayUtil.dip2px(context,30));
                        }else{
                            as.setY(-DisplayUtil.dip2px(context,30));
                        }
                        as.setX(-canvasWidth);
                        as.setShowWidth(canvasWidth/3f);
                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "x", -as.getImageWidth(),0f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==7||i==4){

                    }else if(i==5){
                        as.setX(xSize*2/3f);
                        // Bottom-aligned at 2/3 of the width, 1/3 wide; the scale centre is set to
                        // the image's height and width before the 0-to-1 scale animators.
                        as.setY(ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth()));
                        as.setShowWidth(canvasWidth/3f);
                        as.setyScaleCenter(as.getImageHeight());
                        as.setxScaleCenter(as.getImageWidth());
                        ObjectAnimator xScale = ObjectAnimator.ofFloat( as,"xScale",0f,1f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);

                        ObjectAnimator xYcale = ObjectAnimator.ofFloat( as,"yScale",0f,1f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);

                    }else if(i==6){
                        as.setX(xSize/2f);
                        as.setY(ySize-as.getImageHeight()*((xSize/10f)/as.getImageWidth()));
                        as.setShowWidth(canvasWidth/10f);


                        ObjectAnimator xScale = ObjectAnimator.ofFloat(as, "xScale", 0f, 1f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                        ObjectAnimator xYcale = ObjectAnimator.ofFloat(as, "yScale",  0f, 1f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);
                    }else if(i==3){
                    }else if(i==8){
                        as.setX(xSize*5f/6);
                        as.setY(ySize/2f);

                        as.setShowWidth(canvasWidth/6f);


                        ObjectAnimator xScale = ObjectAnimator.ofFloat(as, "xScale", 0f, 1f);
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                        ObjectAnimator xYcale = ObjectAnimator.ofFloat(as, "yScale",  0f, 1f);
                        setAnim(xYcale, realDuring);

                        anims.add(xYcale);
                    }else if(i==10){
                        as.setX(0);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        // Portrait strips rise to exact bottom alignment, without the
                        // getFValueFromRelative(25f) shift used in landscape.
                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth()));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==11){
                        as.setX(xSize/4f);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth()));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==12){
                        as.setX(xSize/2f);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth()));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }else if(i==13){
                        as.setX(xSize*3/4f);
                        as.setY(ySize);

                        as.setShowWidth(canvasWidth/3f);


                        ValueAnimator xScale = ObjectAnimator.ofFloat(as, "y", ySize,ySize-as.getImageHeight()*((canvasWidth/3f)/as.getImageWidth()));
                        setAnim(xScale, realDuring);
                        anims.add(xScale);
                    }
                }
                // Animators are attached before the image joins animImages, so the batch is
                // complete when added.
                as.setAnimators(anims);
                animImages.add(as);
            }
        }
    }
    /**
     * Number of frame batches added so far; onTouch compares elapsed time against
     * index*10000-1000.
     */
    int index=0;
    /**
     * Shared setup for frame animators: one run of the given length with ease-in/ease-out and no
     * repeat; the spark animators do not go through here.
     */
    private void setAnim(ValueAnimator anim, long during) {
        anim.setDuration(during);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);

    }
    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true, since the static
        // arrays are shared with any other instance.
        if (delCreateObjectRecord(HWNightFramePart.class)) {
            for (Bitmap bmp : nightBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                     bmp.recycle();
                }
            }
            for (Bitmap bmp : sparkBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Slots are nulled after recycling so the recycled bitmaps are not kept in the shared
            // arrays.
            for (int i = 0; i < nightBitmaps.length; i++) {
                nightBitmaps[i] = null;
            }
            for (int i = 0; i < sparkBitmaps.length; i++) {
                sparkBitmaps[i] = null;
            }
        }

    }

    @Override
    public void onTouch(float x, float y, long time) {

        // Elapsed time since startTime decides whether a new batch is due. With index 0 the
        // threshold is -1000, so the first touch adds a batch; after that batches start at 9000,
        // 19000 and so on, 1000 before the previous batch's 10000 end.
        addAnimImage(time-startTime,(time-startTime)>=index*10000-1000);
        if(isFirst){
            // On the first touch only, adds one spark for each sign 0–7; note the argument order
            // (sign, time) selects the other addAnimImage overload.
            for(int i=0;i<8;i++) {
                addAnimImage(i, time-startTime);
            }
            isFirst=false;
            // Records the touch time in the inherited lastAddTime field.
            lastAddTime=time;
        }
    }
    /**
     * Per-sign distance above the canvas bottom where a spark's y animation ends; rebuilt on every
     * spark call.
     */
    private float[]  xHeight;
    /**
     * Per-sign x where a spark's x animation ends; rebuilt on every spark call.
     */
    private float[]  xWidth;
    /**
     * Adds one spark that flies in from the left, bounces down to a landing spot chosen by sign
     * (0–7), and spins, never expiring.
     */
    private void addAnimImage(int sign, long startTime) {
        if(sparkBitmaps==null) return;


        AnimImage as = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        images.add(sparkBitmaps[0]);
        as.setImages(images);
        // Sparks start after half the part's duration plus a random 0–999 delay, so the eight do
        // not start together.
        as.setStartTime(startTime+random.nextInt(1000)+duration/2);
        as.setEndTime(Long.MAX_VALUE);

        int showWidth = getIValueFromRelative(1080);
        int size;
        //设置水平贴纸
        if(canvasWidth>canvasHeight){
             // Spark width is a tenth of the shorter canvas side plus a random relative amount
             // from getIValueFromRelative(0–19).
             size = (int) ((canvasHeight/10f) + getIValueFromRelative(random.nextInt(20)));

        }else{
             size = (int) ((canvasWidth/10f) + getIValueFromRelative(random.nextInt(20)));
        }
        as.setShowWidth(size);

       random.nextInt(showWidth);
       as.setX(0);
       as.setY(0);
        // Height scaled to keep the image's aspect ratio, e.g. size 100 with a 50x100 image gives
        // 200.
        int newHeight = (int) ((float) size/as.getImageWidth() * as.getImageHeight());

          xHeight = new float[8];
          xHeight[0] = newHeight;
          xHeight[1] = newHeight;
          xHeight[2] = newHeight;
          xHeight[3] = newHeight;
          xHeight[4] = newHeight;
          // Signs 5 and 6 land 1.5 scaled heights above the bottom and sign 7 two heights, so the
          // pile stacks; with newHeight 200 sign 7 ends at canvasHeight-400.
          xHeight[5] = newHeight*1.5f;
          xHeight[6] = newHeight*1.5f;
          xHeight[7] = newHeight*2;
        // Landing x per sign as multiples of the spark size; signs 4, 6 and 7 end at the left
        // edge.
        xWidth = new float[]{size*3, size*2, size*1.5f, size*0.8f, 0, size, 0, 0};


        List<ValueAnimator> anims = new ArrayList<>();

        //设置旋转
        int initRotate = random.nextInt(2)==0?(-random.nextInt(100)):random.nextInt(100);
        as.setRotate(initRotate);


        // Starts a third of the canvas width off the left edge and moves to the sign's landing x.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(as, "x", -canvasWidth/3f, xWidth[sign]);
        // duration - duration/2 is half the duration, rounded up for odd values (e.g. 5 gives 3),
        // matching the y and rotate animators.
        xAnim.setDuration(duration-duration/2);

        anims.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(as, "y", 0, canvasHeight- xHeight[sign]);
        yAnim.setDuration(duration-duration/2);
        // The bounce interpolator makes the spark rebound on reaching its landing y.
        yAnim.setInterpolator(new BounceInterpolator());

        anims.add(yAnim);

        // Turn angle is 300–459 degrees either way, chosen by a coin flip.
        int turnRotateAngle = random.nextInt(2)==0?300+random.nextInt(160):-300-random.nextInt(160);
        // Keyframes swing from the start tilt to 360, out to the turn angle, back to 360 and out
        // again, so the spark rocks as it lands and ends at the turn angle.
        ValueAnimator rotateAnim = ObjectAnimator.ofFloat(as,"rotate",initRotate,360,turnRotateAngle,360,turnRotateAngle);
        rotateAnim.setDuration(duration-duration/2);

        anims.add(rotateAnim);

        as.setAlpha(255);
        as.setAnimators(anims);

        // The spark joins the same animImages list as the frame images.
        animImages.add(as);


    }

    @Override
    public int hashCode() {
        // Returns a fixed value, so every instance of this class has the same hash code.
        return 2122328247;
    }


}
