/*
 * Builds a border of candy stickers along a rectangle inset from the canvas edges, filled in as
 * the user touches. On first use, addAnimImage lays a closed clockwise rectangular path and splits
 * its perimeter into maxRose evenly spaced slots. Each candy goes to a random unused slot and pops
 * in with a scale animation. addAnimImage2 adds a small star, pushed inward from a random point on
 * the same path. onTouch throttles adds with a gap that valueAnimator shrinks from 300 to 60 ms
 * over the first second after startTime, and stops adding candies once rose reaches maxRose.
 * Stickers never expire, since their end time is Long.MAX_VALUE.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * vd糖果部件
 */
public class VDCandyFramePart extends AbsTouchAnimPart {
    /**
     * Filled in the constructor; bmps takes its length of 8 from this array.
     */
    private static String[] paths = new String[8];

    private static String[] pathStar = new String[]{
            "frame/vd_candy/09.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmpStar = new Bitmap[pathStar.length];
    private PathMeasure pathMeasure;
    /**
     * Perimeter of the path, set once together with pathMeasure and reused by addAnimImage2.
     */
    private float pathMeasureLength = 0;
    private boolean isFirst = true;//是否第一次点击
    /**
     * Stays equal to roseIndexes.size(), since both change together, and only after a bitmap check
     * passes.
     */
    private int rose = 0;//记录当前动图的数量
    /**
     * Recomputed from the perimeter when the path is first built.
     */
    private int maxRose = 10;//最大的动图数量
    /**
     * Target spacing in relative units, overwritten with the exact slot spacing once the path
     * exists.
     */
    private float distance = 130f;//设置动画最小间隔距离
    private long lastAddTime;//上一次动画添加的时间
    /**
     * Minimum number of ms between adds, written by valueAnimator's listener. It is 0 until the
     * first seek.
     */
    private int addOffsetTime;
    private ValueAnimator valueAnimator;
    /**
     * Slots already taken, so no two candies share a position.
     */
    ArrayList<Integer> roseIndexes = new ArrayList<>();


    public VDCandyFramePart(Context context, long duration) {
        super(context, duration);

        for (int i = 0; i < paths.length; i++) {
            // i + 1 runs from 1 to 8, so the names are 01.webp to 08.webp. This static array is
            // rewritten with the same strings on every construction.
            paths[i] = "frame/vd_candy/0" + (i + 1) + ".webp";
        }
        if (addCreateObjectRecord(VDCandyFramePart.class)) {
            //提前解码图片
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpStar[i] = getImageFromAssets(pathStar[i]);
            }

        }
        // Never started. onTouch seeks it to the elapsed time, giving a gap of 300 ms at the start
        // and 180 ms at 500 ms. After 1000 ms it holds at 60, because a non-repeating animator
        // keeps its end value.
        valueAnimator = ValueAnimator.ofInt(300, 60);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                addOffsetTime = alpha;
            }
        });

    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long currentPosition) {
        if (bmps == null) return;
        //实例化动图对象
        AnimImage animImage = new AnimImage(context);

        //准备动画帧数据
        List<Bitmap> images = new ArrayList<>();
        //动图数据随机选择
        int n = random.nextInt(bmps.length);
        // A missing or recycled bitmap aborts the add before a slot is taken, so rose and
        // roseIndexes stay unchanged.
        if (bmps[n] == null || bmps[n].isRecycled()) {
            return;
        }

        images.add(bmps[n]);
        animImage.setImages(images);
        animImage.setStartTime(currentPosition);
        // With Long.MAX_VALUE as the end time, the candy stays for the rest of the part.
        animImage.setEndTime(Long.MAX_VALUE);

        //设置图片出现的路径及动画
        animImage.setRotate(random.nextInt(180) - 90);

        // The bitmap's pixel width times 1.2 is treated as a relative value, plus a random 0 to 19
        // units.
        float startWidth = random.nextInt(getIValueFromRelative(20)) + getIValueFromRelative(bmps[n].getWidth() * 1.2f);

        //根据动画图的长图比例设置一个高度，getWhScale:图片宽高比
        int startHeight = Math.round(startWidth / animImage.getWhScale());

        //设置动图的各种动画
        List<ValueAnimator> animators = new ArrayList<>();
        // Built only on the first call. Example, if a unit equals one pixel on a 1080 by 1080
        // canvas: the rectangle runs from 80 to 1000 on both axes and the perimeter is 3680.
        // maxRose is then round(3680 / 130) = 28, and distance becomes 3680 / 28, about 131.4.
        if (pathMeasure == null) {
            Path path = new Path();
            float jianju = getIValueFromRelative(80);
            float zeroX = jianju;//路径起始点x位置
            float zeroY = jianju;//路径起始点y位置
            // getFWidthFromRelative(1080) is the full canvas width, so the right and bottom edges
            // also sit 80 units in.
            float widthX = getFWidthFromRelative(1080) - jianju;//路径右边界
            float widthY = getFHeightFromRelative(1080) - jianju;//路径下边界
            RectF rectF = new RectF(zeroX, zeroY, widthX, widthY);
            path.addRect(rectF, Path.Direction.CW);

            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);
            pathMeasureLength = pathMeasure.getLength();
            //动图数量根据路径和距离计算
            maxRose = Math.round(pathMeasureLength / getIValueFromRelative(distance)) ;
            distance = pathMeasureLength / maxRose;
        }
        int nf = 0;
        // Retries until it finds a free slot. It terminates because later adds happen only while
        // rose < maxRose, which guarantees at least one slot is still free.
        do {
            nf = random.nextInt(maxRose);
        } while (roseIndexes.contains(nf));

        roseIndexes.add(nf);

        //设置初始位置坐标
        float positionStart[] = new float[2];
        //设置动图初始位置
        pathMeasure.getPosTan(distance * nf, positionStart, null);

        //初始设置动图宽
        animImage.setShowWidth(startWidth);
        //根据起始位置 设置以中心点为基准的坐标
        float xPad = getIValueFromRelative(random.nextInt(20) - 10);
        float yPad = getIValueFromRelative(random.nextInt(20) - 10);
        // getPosTan gives the point that far along the clockwise path. Subtracting half the width
        // and height centres the sticker on it, with a jitter of -10 to 9 units on each axis.
        animImage.setX(positionStart[0] - startWidth / 2 + xPad);
        animImage.setY(positionStart[1] - startHeight / 2f + yPad);
        //设置图片大小渐变动画
        ObjectAnimator s1 = ObjectAnimator.ofFloat(animImage,
                "xScale", 0.2f, 1f);
        // Both scales grow from 0.2 to 1 over 500 ms using the animator's default interpolator.
        s1.setDuration(500);
        animators.add(s1);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(animImage,
                "yScale", 0.2f, 1f);
        s2.setDuration(500);
        animators.add(s2);
        //设置为显示
        animImage.setAlpha(255);
        //将动画集合加入
        animImage.setAnimators(animators);
        //将动图加入动图集合
        animImages.add(animImage);
        // rose is incremented only here, after a slot has been recorded.
        rose = rose + 1;
    }

    /**
     * Reads pathMeasure and pathMeasureLength, which addAnimImage creates, so this must run after
     * addAnimImage. onTouch calls them in that order. Stars take no slot and do not count toward
     * rose.
     */
    private void addAnimImage2(long currentPosition) {
        if (bmps == null) return;
        //实例化动图对象
        AnimImage animImage = new AnimImage(context);

        //准备动画帧数据
        List<Bitmap> images = new ArrayList<>();
        //动图数据随机选择
        int n = random.nextInt(bmpStar.length);
        if (bmpStar[n] == null || bmpStar[n].isRecycled()) {
            return;
        }
        images.add(bmpStar[n]);
        animImage.setImages(images);
        animImage.setStartTime(currentPosition);
        animImage.setEndTime(Long.MAX_VALUE);

        //设置图片出现的路径及动画
        animImage.setRotate(random.nextInt(60) - 30);

        // Star width is 15 to 29 units.
        float startWidth = random.nextInt(getIValueFromRelative(15)) + getIValueFromRelative(15);//设置图片动画起始宽度

        //根据动画图的长图比例设置一个高度，getWhScale:图片宽高比
        int startHeight = Math.round(startWidth / animImage.getWhScale());

        //设置动图的各种动画
        List<ValueAnimator> animators = new ArrayList<>();
        //路径上可选位置的数量
        int roseCount = Math.round(pathMeasureLength / getIValueFromRelative(60));

        //设置初始位置坐标
        float positionStart[] = new float[2];
        //设置动图初始位置
        pathMeasure.getPosTan(getIValueFromRelative(60) * random.nextInt(roseCount), positionStart, null);

        //初始设置动图宽
        animImage.setShowWidth(startWidth);
        //根据起始位置 设置以中心点为基准的坐标
        float xPad;
        float yPad;
        // Candidate points lie every 60 units along the path and are picked with repeats allowed;
        // a 3680 perimeter gives 61 of them. A point right of half the width shifts left by 50 to
        // 149 units; any other point shifts right by 70 to 169, pushing the star inward.
        if (positionStart[0] > getFWidthFromRelative(540)) {
            xPad = -getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        } else {
            xPad = getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        }

        // The vertical test uses half the canvas width as its threshold, with the same offset
        // ranges.
        if (positionStart[1] > getFWidthFromRelative(540)) {
            yPad = -getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        } else {
            yPad = getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        }

        animImage.setX(positionStart[0] - startWidth / 2 + xPad);
        animImage.setY(positionStart[1] - startHeight / 2f + yPad);
        //设置图片大小渐变动画
        ObjectAnimator s1 = ObjectAnimator.ofFloat(animImage,
                "xScale", 0.6f, 1f);
        // Stars pop in more gently than candies, scaling from 0.6 to 1 over 500 ms.
        s1.setDuration(500);
        animators.add(s1);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(animImage,
                "yScale", 0.6f, 1f);
        s2.setDuration(500);
        animators.add(s2);
        //设置为显示
        animImage.setAlpha(255);
        //将动画集合加入
        animImage.setAnimators(animators);
        //将动图加入动图集合
        animImages.add(animImage);
    }


    private void setAnim(ObjectAnimator objectAnimator, long tempDuration) {
        objectAnimator.setDuration(tempDuration);
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Scales a value given on a 1080 base to the canvas height; for example, 540 on a 1920-high
     * canvas gives 960.
     */
    public float getFHeightFromRelative(float fw) {
        return canvasHeight * (fw / 1080f);
    }

    public float getFWidthFromRelative(float fw) {
        return canvasWidth * (fw / 1080f);
    }

    /**
     * Same as getFWidthFromRelative, but rounded to an int.
     */
    public int getIWidthFromRelative(float fw) {
        return Math.round(canvasWidth * (fw / 1080f));
    }

    /**
     * Recycles and nulls both shared arrays only when delCreateObjectRecord returns true. Later
     * adds then hit the null check and return without adding anything.
     */
    @Override
    public void onRelease() {
        //对象释放记录
        if (delCreateObjectRecord(VDCandyFramePart.class)) {
            //释放bitmap
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (Bitmap bitmap : bmpStar) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpStar.length; i++) {
                bmpStar[i] = null;
            }
        }

    }

    @Override
    protected void onTouch(float touchX, float touchY, long currentPosition) {
        if (isFirst) {//第一次点击，加入新的动画
            // The first touch adds a candy and a star at once.
            addAnimImage(currentPosition - startTime);
            addAnimImage2(currentPosition - startTime);
            isFirst = false;
            lastAddTime = currentPosition;
        }
        // The seek happens before the gap check so addOffsetTime matches the current elapsed time.
        valueAnimator.setCurrentPlayTime(currentPosition - startTime);

        //防止一瞬间添加过多的动画，超过当前时间和上一次添加动画的时间差值 > addOffsetTime，添加动画
        if (Math.abs(currentPosition - lastAddTime) > addOffsetTime) {
            //未达到最大数量时添加新动画
            if (rose < maxRose) {
                addAnimImage(currentPosition - startTime);
                addAnimImage2(currentPosition - startTime);
            }
            // lastAddTime advances even when the cap blocks an add.
            lastAddTime = currentPosition;
        }
    }

    @Override
    public int hashCode() {
        // The same constant for every instance of this class.
        return -1471579543;
    }
}
