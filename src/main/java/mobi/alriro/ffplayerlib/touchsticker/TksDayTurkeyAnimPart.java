/*
 * Spawns a touch effect made of one wobbling two-frame sprite plus six tinted particles that drift
 * upward along random curves. Each sprite is an AnimImage with its own list of ValueAnimators,
 * appended to the inherited animImages list. onTouch drives it: the first touch, and then any
 * touch more than duration/15 ms after the previous burst, calls addAnimImage once and
 * addAnimImage1 six times, passing the time relative to startTime. Both builders push the part's
 * endTime forward so it covers their sprites. Bitmaps live in static arrays shared by all
 * instances; the constructor fills them and onRelease recycles them, each step gated by the
 * create-record helpers.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 火鸡触摸动画
 */
public class TksDayTurkeyAnimPart extends AbsTouchAnimPart{

    /**
     * Tint colours written as six hex digits, RRGGBB; addAnimImage1 picks one at random and splits
     * it into three channel fractions.
     */
    private String[] colors = new String[]{"EEDD82"};
    /**每个表现单元的图片路径*/
    private static String[] paths = new String[]{
            "touchanim/tks_day_turkey/01.png",
            "touchanim/tks_day_turkey/02.png",
    };

    /**
     * Single particle frame for addAnimImage1; with one entry, the random pick there always yields
     * index 0.
     */
    private static String[] paths1 = new String[]{
            "touchanim/tks_day_turkey/001.png",
    };


    /**图片*/
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Static, so every instance shares the decoded bitmaps; slots hold null until the constructor
     * loads them and again after onRelease clears them.
     */
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];


    public TksDayTurkeyAnimPart(Context context, long endTime) {
        super(context, endTime);
        // Decodes the shared bitmaps only when addCreateObjectRecord returns true for this class,
        // so loading is not repeated for every instance.
        if(addCreateObjectRecord(TksDayTurkeyAnimPart.class)) {
            for(int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(),  paths[i]);
            }

            for(int i = 0; i < paths1.length; i++) {
                bmps1[i] = AssetBitmapLoader.loadBitmap(context.getResources(),  paths1[i]);
            }
        }
    }

    /**
     * 向容器中添加一个对象
     * @param x 触摸位置x
     * @param y 触摸位置y
     * @param offset 开始时间
     */
    private void addAnimImage(float x, float y, long offset){
        if(bmps == null)return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        for(int i = 0; i < bmps.length; i++){
            images.add(bmps[i]);
        }
        animImage.setImages(images);

        long starTime = offset;
        // random.nextInt(100)-200 lies in -200..-101, so subtracting it lengthens the life by 101
        // to 200 ms; e.g. a draw of 50 gives offset + duration + 150.
        long endTime = offset + duration - (random.nextInt(100)-200);
        // endTime here is relative to startTime, so the part's endTime is raised when this sprite
        // would outlive it and is never shortened.
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime+endTime;
        }
        // Length of the sprite's life, used below for the frame switch and the single large pop.
        long timeOffset = endTime - starTime;//一个循环的时间
        animImage.setStartTime(starTime);
        animImage.setEndTime(endTime);
        int mAlpha = 225;
        animImage.setAlpha(mAlpha);//设置透明度

        // Width is 200 relative units converted by getIValueFromRelative; height keeps the image's
        // aspect ratio, and X/Y are shifted by half of each so the sprite is centred on the touch.
        int realWidth = getIValueFromRelative(200);
        int realHeight = Math.round(realWidth / animImage.getWhScale());

        animImage.setX(x - realWidth / 2);
        animImage.setY(y - realHeight / 2);
        animImage.setShowWidth(realWidth);



        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // Ten keyframes span the sprite's life, and int values are truncated between keyframes, so
        // index 0 shows until the animated fraction reaches 4/9 and index 1 shows from then on.
        ObjectAnimator bmpAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 1});
        bmpAnim.setDuration(timeOffset);
        animators.add(bmpAnim);

        // Wobble amplitude d runs from 2 to getIValueFromRelative(5)+1 degrees; nextInt throws if
        // getIValueFromRelative(5) is not positive.
        int d = random.nextInt(getIValueFromRelative(5))+2;

        // Rotation swings between +d and -d, with a few fixed angles mixed in near the start, all
        // packed into 2000 ms.
        ObjectAnimator animatorFl = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0F, d*1.0f, 0F, -d*1.0f, 5.0F, d*1.0f, 0F, -d*1.0f, 3F, d*1.0f, -5F, -d*1.0f, -3f, d*1.0f, 0f, -d*1.0f, 0, d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f,0,d*1.0f,0,-d*1.0f});
        animatorFl.setDuration(2000);
        animators.add(animatorFl);



        // A quick pulse between 1.1 and 1 on both axes over 2000 ms, nine cycles in all across the
        // 19 keyframes.
        ObjectAnimator animatorx1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f});
        ObjectAnimator animatory1 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f});

        animatorx1.setDuration(2000);
        animatory1.setDuration(2000);

        animators.add(animatorx1);
        animators.add(animatory1);

        // A second pair of animators on the same scale properties runs for the whole life and
        // stays at 1 except for one 1.5 peak at keyframe 9 of 18 intervals, half-way through the
        // animated fraction.
        animatorx1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f});
        animatory1 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f});

        animatorx1.setDuration(timeOffset);
        animatory1.setDuration(timeOffset);

        animators.add(animatorx1);
        animators.add(animatory1);
        animImage.setAnimators(animators);

        animImages.add(animImage);

    }


    /**
     * 向容器中添加一个对象
     * @param x 触摸位置x
     * @param y 触摸位置y
     * @param offset 开始时间
     */
    private void addAnimImage1(float x, float y, long offset){
        if(bmps1 == null)return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

            int i = random.nextInt(bmps1.length);
            images.add(bmps1[i]);

        animImage.setImages(images);

        int colorIndex = random.nextInt(colors.length);
        String color = colors[colorIndex];
        // Each pair of hex digits becomes a 0..1 channel value; e.g. "FF" parses to 255 and gives
        // 1.0. A colour string shorter than six characters would make substring throw.
        animImage.setRGB(Integer.valueOf(color.substring(0, 2), 16)/255f, Integer.valueOf(color.substring(2, 4), 16) / 255f, Integer.valueOf(color.substring(4, 6), 16) / 255f);


        // Particles appear 2000 ms after the touch, the same length as the wobble and pulse
        // animators, and end at offset + duration.
        long starTime = offset+2000;
        long endTime = offset + duration ;
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime+endTime;
        }

        animImage.setStartTime(starTime);
        animImage.setEndTime(endTime);
        // Alpha starts at 20 out of 255, so particles stay faint for their whole life.
        int mAlpha = 20;
        animImage.setAlpha(mAlpha);//设置透明度

        int realWidth = getIValueFromRelative(50);
        int realHeight = Math.round(realWidth / animImage.getWhScale());

        animImage.setX(x - realWidth / 2);
        animImage.setY(y - realHeight / 2);
        animImage.setShowWidth(realWidth);

        // 路径起点取图片左上角的整数坐标
        int startX = (int) (x - realWidth / 2);
        int startY = (int) (y - realHeight / 2);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // moveType 0..2 picks the start-point jitter and the rotation range; all three branches
        // share the same curve shape and scale ramp.
        int moveType = random.nextInt(3);
        ObjectAnimator alphaAnim = null;
        ObjectAnimator animatorFl = null;
        ObjectAnimator animatorx1 = null;
        ObjectAnimator animatory1 = null;

        Path path = new Path();
        // Control point x is shifted -99..99 from the touch and its y lies 30 to 229 above it; the
        // end point lands within 119 units either side and 60 to 359 above the touch.
        int controlPointAdd = random.nextInt(2)==0 ? random.nextInt(100) : -random.nextInt(100);
        float startPointX = x;
        float startPointY = y -30-random.nextInt(200);
        float endX = x -(random.nextInt(2)==0?random.nextInt(120):-random.nextInt(120));
        float endY =y -60- random.nextInt(300);
        if(moveType == 0){
            // Every branch lifts the start 50 units above the sprite's top-left corner before
            // moveTo.
            startY -=50 ;
            path.moveTo(startX,startY);
            // 贝塞尔曲线的控制坐标点的坐标

            path.quadTo(startPointX+controlPointAdd, startPointY, endX,endY);

            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{ 20,20,10, 0});
            animatorFl = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{150F,260F });

            animatorx1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1.5f, 3.2f, 3.2f});
            animatory1 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1.5f, 3.2f, 3.2f});



        }else if(moveType == 1){
            // Start x is jittered by 5..9 either side here, and by 7..13 in branch 2.
            int xc1=random.nextInt(2)==0?random.nextInt(5)+5:-5-random.nextInt(5);
            startY -=50 ;
            path.moveTo(startX+ xc1,startY-random.nextInt(10));
            // 贝塞尔曲线的控制坐标点的坐标

            path.quadTo(startPointX+controlPointAdd, startPointY,endX,endY);

            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{ 20,20,10, 0});
            animatorFl = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{300F,100F });

            animatorx1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1.5f, 3.2f, 3.2f});
            animatory1 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1.5f, 3.2f, 3.2f});

        }else if(moveType == 2){
            int xc3=random.nextInt(2)==0?random.nextInt(7)+7:-7-random.nextInt(7);
            startY -=50 ;
            path.moveTo(startX+xc3,startY-random.nextInt(10));
            // 贝塞尔曲线的控制坐标点的坐标

            path.quadTo(startPointX+controlPointAdd, startPointY, endX,endY);

            alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{ 20,20, 10,0});
            animatorFl = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0F,260F });
            animatorx1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1.5f, 3.2f, 3.2f});
            animatory1 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1.5f, 3.2f, 3.2f});

        }

        // All of these use 2000 ms and a linear interpolator, matching the path animator, so fade,
        // spin, growth and movement finish together; alpha holds 20 for the first third, reaches
        // 10 at two thirds and 0 at the end.
        if(alphaAnim != null) {
            alphaAnim.setDuration(2000);
            alphaAnim.setInterpolator(new LinearInterpolator());
            animators.add(alphaAnim);
        }
        if(animatorFl != null) {
            animatorFl.setDuration(2000);
            animatorFl.setInterpolator(new LinearInterpolator());
            animators.add(animatorFl);
        }


        if(animatorx1 != null && animatory1 != null) {
            animatorx1.setDuration(2000);
            animatory1.setDuration(2000);
            animatorx1.setInterpolator(new LinearInterpolator());
            animatory1.setInterpolator(new LinearInterpolator());
            animators.add(animatorx1);
            animators.add(animatory1);
        }

        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);

        // 沿路径移动图片
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // Distance along the curve goes from 0 to its full length in 2000 ms; each frame looks up
        // the point at that distance and writes it to X/Y, replacing the centred position set
        // earlier.
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] position = new float[2];
                // The tangent is not needed, so null is passed; the point lands in position[0] and
                // position[1].
                pathMeasure.getPosTan(value, position, null);
                animImage.setX(position[0]);
                animImage.setY(position[1]);
            }
        });
        valueAnimator2.setDuration(2000);

        animators.add(valueAnimator2);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }
    private void setAnim(ObjectAnimator animator, long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycles the shared bitmaps only when delCreateObjectRecord returns true, then nulls
        // every slot so recycled bitmaps are not handed to new sprites.
        if(delCreateObjectRecord(TksDayTurkeyAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            for (Bitmap b : bmps1) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long offset) {
        // The first touch spawns a burst at once and starts the throttle clock; lastAddTime is set
        // to offset, so the check below cannot fire again in the same call.
        if(isFirst){
            addAnimImage(x, y, offset-startTime);
            for(int i = 0; i < 6; i++) {
                addAnimImage1(x, y, offset - startTime);
            }
            isFirst = false;
            lastAddTime = offset;
        }
        // Later bursts need more than duration/15 ms since the last one; e.g. duration 1500 allows
        // a burst only after more than 100 ms.
        if(Math.abs(offset - lastAddTime) > duration / 15){
            addAnimImage(x, y, offset-startTime);
            for(int i = 0; i < 6; i++) {
                addAnimImage1(x, y, offset - startTime);
            }
            lastAddTime = offset;
        }

    }

    @Override
    public int hashCode() {
        // Fixed value, so every instance hashes the same.
        return -1274270766;
    }
}
