/*
 * Draws a touch-driven sticker effect: a teal stroke that follows the touch trail, plus pop-in
 * images spawned along the touch. onTouch throttles spawning with two timers. The first spawn
 * after the initial touch is one large image from slot 4, later spawns rotate through three other
 * image kinds, and every slower tick adds a small image near the touch. The decoded bitmaps live
 * in static arrays shared by every instance. They are loaded and recycled only when the base
 * class's create/delete record calls return true. Every spawned image scales in from zero over
 * duration/6 and keeps an end time of Long.MAX_VALUE.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 华丽丽的魔法点击特效，有飞叶子，气泡， 爱心，还有跟随的浪漫效果。
 *
 */
public class Valentines2020_01AnimPart extends AbsTouchAnimPart {

    //存放每一个气泡的滚动的图片
    private static String[] paths = new String[7];
    /**
     * Shared by all instances; slots are filled only when the constructor's record call returns
     * true, so other instances reuse them or see null.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private Paint paint;//路径的画笔
    private float strokeWidth;//状态光带的宽度
    private Paint cirClePaint;//路径末端圆点的画笔

    /**
     * Rotation counter for the three kinds of follow-up image; index++ % 3 gives 0, 1, 2, 0, …
     */
    private int index = 0;
    /**
     * True until the single slot-4 image has been spawned after a first touch.
     */
    private boolean isShowLove=true;
    public Valentines2020_01AnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            // The paths are rewritten on every construction, but the bitmaps are decoded only
            // inside the guarded block below.
            paths[i] = "touchanim/valentines_2020_01/0"+(i+1)+".webp";
        }
        if(addCreateObjectRecord(Valentines2020_01AnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        // Stroke width in relative units; onDraw multiplies it by the canvas scale on each frame.
        strokeWidth = getFValueFromRelative(20);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#A3CDCE"));

        cirClePaint = new Paint();
        cirClePaint.setColor(Color.parseColor("#A3CDCE"));
    }

    @Override
    public void onDraw(Canvas canvas, long curPosition) {
        //绘制路径
        Path path = new Path();
        // Maps stored touch coordinates to this canvas size, so the trail and dot line up on
        // canvases of any size.
        float scale = canvas.getWidth()/ canvasWidth;
        paint.setStrokeWidth(strokeWidth * scale);
        cirClePaint.setStrokeWidth(strokeWidth * scale);

        TouchData touchData = null;
        // Builds the trail only from points whose time is already past curPosition. The loop stops
        // at the first later point, so it relies on touchDataList being ordered by time.
        for(int i = 0;i< touchDataList.size();i++){
            TouchData data = touchDataList.get(i);
            if(curPosition > data.time){
                touchData = data;
                if(path.isEmpty()){
                    path.moveTo(data.x * scale,data.y * scale);
                }else{
                    path.lineTo(data.x * scale,data.y * scale);
                }
            }else{
                break;
            }
        }
        canvas.drawPath(path,paint);
        // Dot at the most recent reached point, with radius half the stroke width; with no reached
        // point, only an empty path is drawn.
        if(touchData!=null){
            canvas.drawCircle(touchData.x* scale, touchData.y* scale, cirClePaint.getStrokeWidth()/2,
                    cirClePaint);
        }
        super.onDraw(canvas, curPosition);
    }

    @Override
    public void onRelease() {
        // The bitmaps are recycled only when the delete record call returns true, because they are
        // static and other instances may still draw them.
        if(delCreateObjectRecord(Valentines2020_01AnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Nulled after recycling so the spawners' null/isRecycled checks skip them.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    //------------------------------------------------------------动画

    @Override
    protected void onTouch(float x, float y, long curTime) {
        //设置endTime到合适的值
        long maxEndTime = curTime + duration;
        // Pushes the effect's end time out so that it lasts at least duration past this touch.
        if(endTime < startTime + maxEndTime){
            endTime = maxEndTime;
        }
        //首次触摸时初始化状态
        if(isFirst){
            // The first touch arms the slot-4 image and starts both spawn timers, so no spawn
            // happens on that very touch.
            isFirst = false;
            isShowLove=true;
            lastAddTime = curTime;
            lastAddTime2 = curTime;
        }

        addAnimImage(x, y,curTime);

    }

    private void addAnimImage(float x, float y,long curTime){
        // Fast timer, one spawn per duration/8. The first tick after the first touch gives the
        // slot-4 image, then the kinds cycle, e.g. index 0 gives slot 5, 1 gives slot 6, 2 gives a
        // leaf, and 3 gives slot 5 again.
        if(Math.abs(curTime - lastAddTime) > duration/8){
            if(isShowLove){
                addLoveImage(x, y,curTime - startTime);
                isShowLove=false;
            }else{
                int result = index++ % 3;
                if(result==0){
                    add05nimImage(x, y, curTime - startTime);
                }else  if(result==1){
                    add06nimImage(x, y, curTime - startTime);
                }else if(result==2){
                    addLeafAnimImage(x, y, curTime - startTime);
                }
            }
            lastAddTime = curTime;
        }

        // Independent slow timer: one small image every duration/3, regardless of the fast timer.
        if(Math.abs(curTime - lastAddTime2) > duration/3){
            addHeartAnimImage(x, y,curTime - startTime);
            lastAddTime2 = curTime;
        }
    }
    /**
     * The startTime parameter shadows the field and is relative to the effect start. The slot-4
     * image is centred on the touch point, with height = width / whScale.
     */
    private void addLoveImage(float x, float y,long startTime){
        if(bmps == null)return;
        Bitmap bmp = bmps[4];
        if(bmp==null || bmp.isRecycled())return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        animImage.setImages(bmpList);
        animImage.setStartTime(startTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setShowWidth(getFValueFromRelative(200));
        animImage.setX(x - animImage.getShowWidth() / 2);
        animImage.setY(y - animImage.getShowWidth() / animImage.getWhScale()/2);

        List<ValueAnimator> animatorList = new ArrayList<>();
        //气泡展开动画
        ObjectAnimator expand = ObjectAnimator.ofFloat(animImage, "xScale", 0,1);
        expand.setDuration(duration/6);
        animatorList.add(expand);
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(animImage, "yScale", 0,1);
        expand2.setDuration(duration/6);
        animatorList.add(expand2);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);

    }


    private void addHeartAnimImage(float x, float y,long startTime){
        if(bmps == null)return;

        // Picks slot 0 or slot 3 with equal chance.
        Bitmap bmp = bmps[random.nextInt(2)==0?0:3];

        if(bmp==null || bmp.isRecycled())return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        animImage.setImages(bmpList);
        animImage.setStartTime(startTime);
        animImage.setAlpha(255);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setShowWidth(getFValueFromRelative(50));
        // Offsets the top-left corner by 100 - nextInt(200) relative units on each axis, i.e. from
        // +100 down to -99.
        animImage.setX(x +getFValueFromRelative(100 - random.nextInt(200)));
        animImage.setY(y +getFValueFromRelative(100 - random.nextInt(200)));

        List<ValueAnimator> animatorList = new ArrayList<>();
        //气泡展开动画
        ObjectAnimator expand = ObjectAnimator.ofFloat(animImage, "xScale", 0,1);
        expand.setDuration(duration/6);
        animatorList.add(expand);
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(animImage, "yScale", 0,1);
        expand2.setDuration(duration/6);
        animatorList.add(expand2);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);

    }

    private void addLeafAnimImage(float x, float y,long startTime){
        if (bmps == null) return;

        // The local index shadows the field and picks slot 1 or 2; slot 1 gets a 10° offset and
        // slot 2 gets 45°.
        int index = random.nextInt(2)+1;
        Bitmap bmp = bmps[index];
        if (bmp == null || bmp.isRecycled()) return;
        // 按图片调整角度偏移
        int  offset=(index==1)?10:45;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        animImage.setImages(bmpList);
        animImage.setStartTime(startTime);
        animImage.setAlpha(255);
        // Rotation is 45 - [0,89] + offset; for slot 1 that is -34..55 degrees.
        int rotate = 45 - random.nextInt(90)+offset;
        animImage.setRotate(rotate);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setShowWidth(getFValueFromRelative( 25+random.nextInt(25)));
        // Removing the offset gives angle 46..135°. The centre is then moved along that direction
        // by half the size, so at angle 90 the xOffset is 0, yOffset is h/2, and the bottom edge
        // sits on the touch point.
        double angle = (rotate-offset) + 90;
        double xOffset = Math.cos(Math.toRadians(angle)) * animImage.getShowWidth()/2;
        double yOffset = Math.sin(Math.toRadians(angle)) * animImage.getShowWidth() / animImage.getWhScale()/2;

        animImage.setX(x - animImage.getShowWidth() / 2 -(float) xOffset);
        animImage.setY(y - animImage.getShowWidth() / animImage.getWhScale()/2 - (float) yOffset);


        List<ValueAnimator> animatorList = new ArrayList<>();
        //气泡展开动画
        ObjectAnimator expand = ObjectAnimator.ofFloat(animImage, "xScale", 0,1);
        expand.setDuration(duration/6);
        animatorList.add(expand);
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(animImage, "yScale", 0,1);
        expand2.setDuration(duration/6);
        animatorList.add(expand2);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);

    }

    /**
     * Slot 5 image with width 150, centred on the touch and given a random 0..359° rotation.
     */
    private void add05nimImage(float x, float y,long startTime){
        if(bmps == null)return;
        Bitmap bmp = bmps[5];


        if(bmp==null || bmp.isRecycled())return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        animImage.setImages(bmpList);
        animImage.setStartTime(startTime);
        animImage.setAlpha(255);
        int rotate = random.nextInt(360);
        animImage.setRotate(rotate);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setShowWidth(getFValueFromRelative(150));


        animImage.setX(x - animImage.getShowWidth() / 2);
        animImage.setY(y - animImage.getShowWidth() / animImage.getWhScale()/2);


        List<ValueAnimator> animatorList = new ArrayList<>();
        //气泡展开动画
        ObjectAnimator expand = ObjectAnimator.ofFloat(animImage, "xScale", 0,1);
        expand.setDuration(duration/6);
        animatorList.add(expand);
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(animImage, "yScale", 0,1);
        expand2.setDuration(duration/6);
        animatorList.add(expand2);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);

    }
    /**
     * Slot 6 image, placed like the leaf, but with the 15° offset subtracted: rotation is -59..30,
     * so angle (rotate+15)+90 is again 46..135.
     */
    private void add06nimImage(float x, float y,long startTime){
        if(bmps == null)return;
        Bitmap bmp = bmps[6];


        if(bmp==null || bmp.isRecycled())return;
        int offset = 15;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmp);
        animImage.setImages(bmpList);
        animImage.setStartTime(startTime);
        animImage.setAlpha(255);
        int rotate = 45 - random.nextInt(90)-offset;
        animImage.setRotate(rotate);
        animImage.setEndTime(Long.MAX_VALUE);
        // The width is 100..124 relative units.
        animImage.setShowWidth(getFValueFromRelative( 100+random.nextInt(25)));
        double angle = (rotate+offset) + 90;
        double xOffset = Math.cos(Math.toRadians(angle)) * animImage.getShowWidth()/2;
        double yOffset = Math.sin(Math.toRadians(angle)) * animImage.getShowWidth() / animImage.getWhScale()/2;

        animImage.setX(x - animImage.getShowWidth() / 2 -(float) xOffset);
        animImage.setY(y - animImage.getShowWidth() / animImage.getWhScale()/2 - (float) yOffset);


        List<ValueAnimator> animatorList = new ArrayList<>();
        //气泡展开动画
        ObjectAnimator expand = ObjectAnimator.ofFloat(animImage, "xScale", 0,1);
        expand.setDuration(duration/6);
        animatorList.add(expand);
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(animImage, "yScale", 0,1);
        expand2.setDuration(duration/6);
        animatorList.add(expand2);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);

    }



    /**
     * Every instance returns the same constant hash.
     */
    @Override
    public int hashCode() {
        return -836003221;
    }
}
