/*
 * Spawns falling flower and leaf sprites as a touch-driven overlay: each qualifying touch adds a
 * batch of AnimImage objects to the inherited animImages list, each with its own start and end
 * time, position and animators. Large flowers use the first flower bitmap, small flowers the
 * second, and leaves a random leaf bitmap. Flowers drop straight down while spinning, while leaves
 * drift along a curved path. The bitmap arrays are static and shared by all instances; they are
 * filled in the constructor and recycled in onRelease, each step gated by the inherited
 * create-record calls. Horizontal placement rotates through canvas quarters, with one counter per
 * sprite kind.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * MOM花花
 */

public class MoMFlowerFramePart extends AbsTouchAnimPart {
    /**
     * Asset paths for the flower bitmaps: index 0 is the large flower and index 1 the small one.
     * The static block sizes flowerBmps from this array.
     */
    private static String[] flowerPaths;
    private static String[] leafPaths;
    /**
     * Shared decoded bitmaps, one slot per path; entries stay null until a constructor loads them
     * and are nulled again in onRelease.
     */
    private static Bitmap[] flowerBmps;
    private static Bitmap[] leafBmps;

    /**
     * Touch time at which the last batch was spawned, used to throttle further batches.
     */
    private long lastAddTime;
    /**
     * Cycles 0 to 3 to pick the quarter band for the next large flower; flowerFlag2 and leafFlag
     * do the same for small flowers and leaves, so each kind spreads across the width on its own.
     */
    private int flowerFlag=0;
    private int flowerFlag2=0;

    /**
     * Fixed value, so every instance of this class hashes the same regardless of its state.
     */
    @Override
    public int hashCode() {
        return -570753029;
    }

    /**
     * True until the first touch, which spawns the opening batch.
     */
    private boolean isFirst=true;
    private int leafFlag=0;

    public MoMFlowerFramePart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are decoded only when addCreateObjectRecord returns true, so instances sharing
        // the static arrays do not load them again. The loop bounds come from the bitmap arrays,
        // which the static block sizes to match the path arrays.
        if(addCreateObjectRecord(MoMFlowerFramePart.class)){
            for (int i = 0; i < flowerBmps.length; i++) {
                flowerBmps[i]=getImageFromAssets(flowerPaths[i]);
            }
            for (int i = 0; i < leafBmps.length; i++) {
                leafBmps[i]=getImageFromAssets(leafPaths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns three leaves, two small flowers and one large flower, and records
        // its time; the throttle check below then sees a zero gap, so it adds nothing on that same
        // touch.
        if(isFirst){
            for (int i = 0; i < 3; i++) {
                // Sprite times are passed relative to this part's startTime; each sprite's start
                // and end times are built from that offset.
                addLeafAnimImage(0, 0, time-this.startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage2(0, 0, time-this.startTime);
            }
            for (int i = 0; i < 1; i++) {
                addFlowerAnimImage(0, 0, time-this.startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        // Later touches add a larger batch (three leaves, two small and two large flowers) only
        // once more than a quarter of duration has passed since the last batch; with duration 4000
        // a touch must come over 1000 ms after the previous batch. Math.abs lets a touch earlier
        // than lastAddTime qualify too.
        if(Math.abs((time-lastAddTime))>duration/4) {
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0, 0, time-this.startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage2(0, 0, time-this.startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage(0, 0, time-this.startTime);
            }
            lastAddTime=time;
        }

    }


    /**
     * 增加花花
     */
    private void addFlowerAnimImage(float x, float y, final long time) {
        // Returns without spawning if the static array is absent.
        if (flowerBmps == null) {
            return;
        }
        // 初始化 AnimImage
        final AnimImage animImage = new AnimImage(context);
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        // 添加花花01
        int imageIndex = 0;
        bitmaps.add(flowerBmps[imageIndex]);
        animImage.setImages(bitmaps);

        // 参数设置
        long TimeLast=(int)duration;
        // Staggers the sprite: its start is delayed by a random 0 to duration/4 - 1 ms, then it
        // lives for the full duration. Duration must be at least 4, or the nextInt bound is zero
        // and throws. With duration 4000 and time 500, the start falls in 500 to 1499 and the end
        // comes 4000 later.
        long st = time + random.nextInt(((int)duration) / 4);
        long timeLast = TimeLast;

        animImage.setStartTime(st);
        animImage.setEndTime(st + timeLast);

        // Canvas sizes are clamped to at least 20 so the canvasW/4 and canvasH/2 bounds passed to
        // nextInt stay positive.
        int canvasW = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
        int canvasH = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;

        int imageSize;
        // Width in relative units, 120 to 139 for large flowers, converted to pixels by
        // getIValueFromRelative.
        imageSize = 120 + random.nextInt(20);
        imageSize=getIValueFromRelative(imageSize);


        animImage.setShowWidth(imageSize);

        //先在第一个四分之一中任意位置
        if(flowerFlag==0){
            int flowerX=random.nextInt(canvasW/4)-imageSize/2;
            animImage.setX(flowerX);
            flowerFlag=1;
        }else {
            if(flowerFlag==1){
               //第二个四分之一
                int flowerX=canvasW/2+random.nextInt(canvasW/4)-imageSize/2; ;
                animImage.setX(flowerX);
                flowerFlag=2;
            }else {
                if(flowerFlag==2){
                    //第三个四分之一
                    int flowerX=(int)(canvasW/4)*1+random.nextInt(canvasW/4)-imageSize/2;;
                    animImage.setX(flowerX);
                    flowerFlag=3;
                }else {
                    if(flowerFlag==3){
                        //第四个四分之一
                        int flowerX=canvasW*3/4+random.nextInt(canvasW/4)-imageSize/2;;
                        animImage.setX(flowerX);
                        flowerFlag=0;
                    }

                }
            }
        }

        // Starts somewhere in the top half, raised by 200 relative units so it can enter from
        // above the visible area.
        animImage.setY(random.nextInt(canvasH/2)-getFValueFromRelative(200));
        final List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        // 向下移动
        ValueAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY() + getFValueFromRelative(700));
        setAnim(yAnimator,timeLast);
        animatorList.add(yAnimator);

        // 透明度变化
        int alphaValue = 80 + random.nextInt(176);
        //淡入
        ValueAnimator alphaAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0, alphaValue);
        setAnim(alphaAnimator1, 300);
        // 保持
        ValueAnimator alphaAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, alphaValue);
        // The stages are a 300 ms fade in, a hold of timeLast-900 and a 600 ms fade out. They sum
        // to timeLast, so with duration 4000 the hold is 3100 ms and the fade ends with the
        // sprite's lifetime.
        setAnim(alphaAnimator2, timeLast-900);
        // 渐暗
        ValueAnimator alphaAnimator3 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, 0);
        setAnim(alphaAnimator3, 600);
        // 加入动画
        ValueAnimator alphaAnimators = new LinearPlayAnimator(alphaAnimator1, alphaAnimator2, alphaAnimator3);
        animatorList.add(alphaAnimators);



        // 旋转
        int roT=240;
        // Rotation runs from 240 to a random 240 to 329, with c flipping the sign half the time so
        // sprites turn either way.
        int ran=240+random.nextInt(90);

        int c=1;
        if(random.nextInt(2)==0){
            c=-1*c;
        }

        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", c*roT,c*ran);
        setAnim(rotateAnimator, timeLast);
        animatorList.add(rotateAnimator);
        // Alpha starts at 0 so the sprite is invisible until the fade-in animator runs.
        animImage.setAlpha(0);
        // 加入动画队列
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * 增加花花
     */
    private void addFlowerAnimImage2(float x, float y, final long time) {
        // Same steps as addFlowerAnimImage, except it uses flowerBmps[1], a smaller 60 to 79
        // relative width, its own quarter counter, and a start y raised only by half the sprite
        // size.
        if (flowerBmps == null) {
            return;
        }
        // 初始化 AnimImage
        final AnimImage animImage = new AnimImage(context);
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        // 添加花花03
        int imageIndex = 1;
        bitmaps.add(flowerBmps[imageIndex]);
        animImage.setImages(bitmaps);

        // 参数设置
        long TimeLast=(int)duration;
        long st = time + random.nextInt(((int)duration) / 4);
        long timeLast = TimeLast;

        animImage.setStartTime(st);
        animImage.setEndTime(st + timeLast);

        int canvasW = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
        int canvasH = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;

        int imageSize;
        imageSize = 60 + random.nextInt(20);
        imageSize=getIValueFromRelative(imageSize);


        animImage.setShowWidth(imageSize);

        //先在第一个四分之一中任意位置
        if(flowerFlag2==0){
            int flowerX=random.nextInt(canvasW/4)-imageSize/2;
            animImage.setX(flowerX);
            flowerFlag2=1;
        }else {
            if(flowerFlag2==1){
                //第二个四分之一
                int flowerX=canvasW/2+random.nextInt(canvasW/4)-imageSize/2; ;
                animImage.setX(flowerX);
                flowerFlag2=2;
            }else {
                if(flowerFlag2==2){
                    //第三个四分之一
                    int flowerX=(int)(canvasW/4)*1+random.nextInt(canvasW/4)-imageSize/2;;
                    animImage.setX(flowerX);
                    flowerFlag2=3;
                }else {
                    if(flowerFlag2==3){
                        //第四个四分之一
                        int flowerX=canvasW*3/4+random.nextInt(canvasW/4)-imageSize/2;;
                        animImage.setX(flowerX);
                        flowerFlag2=0;
                    }

                }
            }
        }

        animImage.setY(random.nextInt(canvasH/2)-imageSize/2);
        final List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        // 向下移动
        ValueAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY() + getFValueFromRelative(700));
        setAnim(yAnimator,timeLast);
        animatorList.add(yAnimator);

        // 透明度变化
        int alphaValue = 80 + random.nextInt(176);
        //淡入
        ValueAnimator alphaAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0, alphaValue);
        setAnim(alphaAnimator1, 300);
        // 保持
        ValueAnimator alphaAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, alphaValue);
        setAnim(alphaAnimator2, timeLast-900);
        // 渐暗
        ValueAnimator alphaAnimator3 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, 0);
        setAnim(alphaAnimator3, 600);
        // 加入动画
        ValueAnimator alphaAnimators = new LinearPlayAnimator(alphaAnimator1, alphaAnimator2, alphaAnimator3);
        animatorList.add(alphaAnimators);



        // 旋转
        int roT=240;
        int ran=240+random.nextInt(90);

        int c=1;
        if(random.nextInt(2)==0){
            c=-1*c;
        }

        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", c*roT,c*ran);
        setAnim(rotateAnimator, timeLast);
        animatorList.add(rotateAnimator);
        animImage.setAlpha(0);
        // 加入动画队列
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * 增加叶子
     */
    private void addLeafAnimImage(float x, float y, final long time) {
        // Unlike flowers, leaves pick a random leaf bitmap, are 40 to 59 relative units wide,
        // reach full opacity, and follow a curve instead of a straight fall.
        if (leafBmps == null) {
            return;
        }
        // 初始化 AnimImage
        final AnimImage animImage = new AnimImage(context);
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        // 随机添加叶子
        int imageIndex = random.nextInt(leafBmps.length);
        bitmaps.add(leafBmps[imageIndex]);
        animImage.setImages(bitmaps);

        // 参数设置
        long TimeLast=(int)duration;
        long st = time + random.nextInt(((int)duration) / 4);
        long timeLast = TimeLast;

        animImage.setStartTime(st);
        animImage.setEndTime(st + timeLast);

        int canvasW = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;

        int imageSize;
            imageSize = 40 + random.nextInt(20);
        imageSize=getIValueFromRelative(imageSize);


        animImage.setShowWidth(imageSize);

        //先在第一个四分之一中任意位置
        float x2 = 0;
        if(leafFlag==0){
            x2=random.nextInt(canvasW/4)-imageSize/2;


            leafFlag=1;
        }else {
            if(leafFlag==1){
                //第二个四分之一
                x2=canvasW/2+random.nextInt(canvasW/4)-imageSize/2; ;
                leafFlag=2;
            }else {
                if(leafFlag==2){
                    //第三个四分之一
                    x2=(int)(canvasW/4)*1+random.nextInt(canvasW/4)-imageSize/2;;
                    leafFlag=3;
                }else {
                    if(leafFlag==3){
                        //第四个四分之一
                        x2=canvasW*3/4+random.nextInt(canvasW/4)-imageSize/2;;
                        leafFlag=0;
                    }

                }
            }
        }
        float y2;
        // canvasHeight is clamped to at least 20 here, so the nextInt bound is never zero.
        y2 = random.nextInt(((int) canvasHeight < 20 ? 20 : (int) canvasHeight) / 2) - imageSize;


        final Path path = new Path();

            // 左右飘动方向
            int direction = random.nextInt(2) == 0 ? -1 : 1;
            float e2X;
            float e2Y;

            e2X =getIValueFromRelative(random.nextInt(200)+200)*direction+x2;
            e2Y = getIValueFromRelative(360f)+y2+getIValueFromRelative( (random.nextInt(200)));
            float cX;

            cX =getIValueFromRelative(random.nextInt(60)+60)*direction;
            path.moveTo(x2, y2);
            // The control point is the chord midpoint shifted by -cX horizontally and +cX
            // vertically, which bows the curve; with start (100, 50), end (400, 500) and cX 80 it
            // is (170, 355).
            path.quadTo((x2-e2X)/2+e2X-cX, (y2-e2Y)/2+e2Y+cX, e2X, e2Y);
        final List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
        // 路径移动
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        // Animates the distance along the curve from 0 to its full length. Each update turns that
        // distance into a point via getPosTan and moves the sprite there, so under the linear
        // interpolator the speed along the curve is constant.
        final ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(pathAnimator, timeLast);
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float mDistance = (Float) value.getAnimatedValue();
                float[] mCurrentPosition = new float[2];
                pathMeasure.getPosTan(mDistance, mCurrentPosition, null);
                animImage.setX(mCurrentPosition[0]);
                animImage.setY(mCurrentPosition[1]);
            }
        });
        animatorList.add(pathAnimator);

        // Places the sprite at the curve's start before any update fires.
        animImage.setX(x2);
        animImage.setY(y2);

        // 透明度变化
        int alphaValue =255;
        //淡入
        ValueAnimator alphaAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0, alphaValue);
        setAnim(alphaAnimator1, 300);
        // 保持
        ValueAnimator alphaAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, alphaValue);
        // Leaf fades are 300 ms each, so the hold is timeLast-600 and the total again equals
        // timeLast.
        setAnim(alphaAnimator2, timeLast-600);
        // 渐暗
        ValueAnimator alphaAnimator3 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, 0);
        setAnim(alphaAnimator3, 300);
        // 加入动画
        ValueAnimator alphaAnimators = new LinearPlayAnimator(alphaAnimator1, alphaAnimator2, alphaAnimator3);
        animatorList.add(alphaAnimators);



        // 旋转
        int roT= random.nextInt(90);

        int ran=roT+random.nextInt(140);

        int c=1;
        if(random.nextInt(2)==0){
            c=-1*c;
        }
        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", c*roT,c*ran);
        setAnim(rotateAnimator, timeLast);
        animatorList.add(rotateAnimator);
        animImage.setAlpha(0);
        // 加入动画队列
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * 动画参数设置
     */
    private void setAnim(ValueAnimator mAnimator, long duration) {
        // Shared by every animator in this class: linear timing and a single run with no repeats.
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
        // Nulling the slots lets a later constructor whose addCreateObjectRecord returns true
        // reload them, and the null and isRecycled checks skip slots never loaded or already
        // freed.
        if (delCreateObjectRecord(MoMFlowerFramePart.class)) {

            for (Bitmap bitmap : flowerBmps
                    ) {
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }

            }
            for (int i = 0; i < flowerBmps.length; i++) {
                flowerBmps[i]=null;
            }
            for (Bitmap bitmap : leafBmps
                    ) {
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }

            }
            for (int i = 0; i < leafBmps.length; i++) {
                leafBmps[i]=null;
            }
        }
    }
    static {
        // The path arrays fix the sizes of the bitmap arrays; addFlowerAnimImage2 reads index 1,
        // so the flower list needs at least two entries.
        flowerPaths = new String[]{
        "frame/mom_flower/01.png",
       "frame/mom_flower/03.png",

    };
        leafPaths = new String[]{
                "frame/mom_flower/02.png",
                "frame/mom_flower/04.png",

        };
        flowerBmps=new Bitmap[flowerPaths.length];
        leafBmps=new Bitmap[leafPaths.length];
    }
}
