/*
 * Paints an Easter-themed frame: each onDraw fills pink border bands, a white inset outline, blue
 * accent strips, three decorative bitmaps and a white rounded label with pink text, then lets the
 * superclass draw the animated images. Layout depends on the canvas shape, with separate offsets
 * for portrait, square and landscape, and in non-square portrait the lower band is pushed down by
 * the relative 30. On the first touch, three flower images are added near the right end of the
 * lower band; they rotate in a loop and never expire. The bitmaps are static and shared across
 * instances, loaded in the constructor and recycled in onRelease under the inherited create/delete
 * record checks.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 复活节花边
 */
public class Easter01FramePart extends AbsTouchAnimPart{

    /**
     * Asset paths; the constructor maps index 0 to the dot strip, 1 to the egg, 2 to the flower
     * and 3 to the happy text image.
     */
    private static String[] paths = {
            "frame/easter01/01.webp",
            "frame/easter01/02.webp",
            "frame/easter01/03.png",
            "frame/easter01/04.webp"
    };
    private static Bitmap bmpdot;
    private Paint paintdot = new Paint();

    private Paint painthappy = new Paint();
    private static Bitmap bmpHappy;
    private static Bitmap bmpEgg;
    private final Path path;
    private static Bitmap bmpFlower01;

    private Paint paintLine = new Paint();
    private Paint paintLeftAndTop;
    private Paint paintBlue;

    public Easter01FramePart(Context context, long duration) {
        super(context, duration);
        // White outline stroke drawn as the inset rectangle in onDraw, its width scaled by
        // getFValueFromRelative.
        paintLine.setColor(Color.parseColor("#FFFFFF"));
        paintLine.setStrokeWidth(getFValueFromRelative(6));
        paintLine.setStyle(Paint.Style.STROKE);

        paintLeftAndTop = new Paint();
        paintLeftAndTop.setColor(Color.parseColor("#F9B4BB"));
        paintBlue = new Paint();
        paintBlue.setColor(Color.parseColor("#A7DEF3"));

        path = new Path();

        // The static bitmaps are loaded only when addCreateObjectRecord returns true, so instances
        // share one set.
        if(addCreateObjectRecord(Easter01FramePart.class)){
            bmpdot = getImageFromAssets(paths[0]);
            bmpEgg = getImageFromAssets(paths[1]);
            bmpFlower01 = getImageFromAssets(paths[2]);
            bmpHappy = getImageFromAssets(paths[3]);
        }
    }


    /**
     * Adds the rightmost flower; the touch coordinates are unused and time is already relative to
     * startTime.
     */
    private void addAnimImage1(float touchX, float touchY, long time) {
        if (bmpFlower01 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmpFlower01);

        animImage.setImages(bitmaps);

        animImage.setStartTime(time);
        // An end time of Long.MAX_VALUE keeps the flower alive for the whole playback.
        animImage.setEndTime(Long.MAX_VALUE);

        // Vertical shift that tracks onDraw's widthAndHeight: 0 for square or landscape, the
        // relative 30 for non-square portrait, so the flowers stay on the lower band's edge.
        int width = 0;
        if(canvasWidth<=canvasHeight){
            if(canvasWidth == canvasHeight){
                width = getIValueFromRelative(0f);
            }else {
                width = getIValueFromRelative(30);
            }

        }
        // Anchored from the right edge: the relative 92 plus the bitmap width to the left of the
        // canvas edge.
        animImage.setX(canvasWidth - getIValueFromRelative(92) - bmpFlower01.getWidth());
        // Centred on the line at three quarters of the height, where the lower pink band begins.
        animImage.setY(canvasHeight*3/4 - bmpFlower01.getHeight()/2 + width);

        animImage.setAlpha(255);
        animImage.setShowWidth(getIValueFromRelative(46));

        List<ValueAnimator> animators = new ArrayList<>();


        // A full 0→360 turn; setAnim makes it repeat indefinitely.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 90, 180, 270, 360);
        setAnim(rotate, duration);
        animators.add(rotate);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }


    /**
     * Adds the middle flower, further left (relative 160), drawn larger (relative 60) and raised
     * by the relative 7 compared with the other two.
     */
    private void addAnimImage2(float touchX, float touchY, long time) {
        if (bmpFlower01 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmpFlower01);

        animImage.setImages(bitmaps);

        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setX(canvasWidth - getIValueFromRelative(160) - bmpFlower01.getWidth());

        int width = 0;
        if(canvasWidth<=canvasHeight){
            if(canvasWidth == canvasHeight){
                width = getIValueFromRelative(0f);
            }else {
                width = getIValueFromRelative(30);
            }
        }
        animImage.setY(canvasHeight*3/4 - bmpFlower01.getHeight()/2 - getFValueFromRelative(7) + width);
        animImage.setAlpha(255);
        animImage.setShowWidth(getIValueFromRelative(60));

        List<ValueAnimator> animators = new ArrayList<>();


        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 90, 180, 270, 360);
        setAnim(rotate, duration);
        animators.add(rotate);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }

    /**
     * Adds the leftmost flower at the relative 220 from the right, the same size as the first.
     */
    private void addAnimImage3(float touchX, float touchY, long time) {
        if (bmpFlower01 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bmpFlower01);

        animImage.setImages(bitmaps);

        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);

        int width = 0;
        if(canvasWidth<=canvasHeight){
            if(canvasWidth == canvasHeight){
                width = getIValueFromRelative(0f);
            }else {
                width = getIValueFromRelative(30);
            }
        }
        animImage.setX(canvasWidth - getIValueFromRelative(220) - bmpFlower01.getWidth());
        animImage.setY(canvasHeight*3/4 - bmpFlower01.getHeight()/2 + width);

        animImage.setAlpha(255);
        animImage.setShowWidth(getIValueFromRelative(46));

        List<ValueAnimator> animators = new ArrayList<>();


        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 90, 180, 270, 360);
        setAnim(rotate, duration);
        animators.add(rotate);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }


    @SuppressLint("WrongConstant")
    private void setAnim(ObjectAnimator animator, long dur) {
        animator.setDuration(dur);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(-1);
        animator.setRepeatCount(-1);
    }

    @Override
    public void onRelease() {
        // Recycling is gated on delCreateObjectRecord so the shared static bitmaps are released
        // only when that call returns true.
        if(delCreateObjectRecord(Easter01FramePart.class)){
            if (null != bmpdot && !bmpdot.isRecycled()) {
                bmpdot.recycle();
                bmpdot = null;
            }
            if (null != bmpHappy && !bmpHappy.isRecycled()) {
                bmpHappy.recycle();
                bmpHappy = null;
            }
            if (null != bmpEgg && !bmpEgg.isRecycled()) {
                bmpEgg.isRecycled();
                bmpEgg = null;
            }
            if (null != bmpFlower01 && !bmpFlower01.isRecycled()) {
                bmpFlower01.isRecycled();
            }
            bmpFlower01 = null;

        }
    }
    @Override
    public void onDraw(Canvas canvas, long playTime) {

        int offsetA = 0,offsetB=0,offsetC=0,offsetD=0;
        float leftAndRight ,topAndBottom,inner;
        int widthAndHeight = 0;
        // Portrait and square canvases use wider borders (92/46/75 relative) than landscape
        // (56/28/46); only non-square portrait shifts the lower band down by the relative 30.
        if(canvas.getWidth()<=canvas.getHeight()){
            leftAndRight = getIValueFromRelative(92);
            topAndBottom = getIValueFromRelative(46);
            inner = getIValueFromRelative(75);
            if(canvas.getWidth() == canvas.getHeight()){
                widthAndHeight = getIValueFromRelative(0f);
            }else {
                widthAndHeight = getIValueFromRelative(30);
            }
        }
        else
        {
            leftAndRight = getIValueFromRelative(56);
            topAndBottom = getIValueFromRelative(28);
            inner = getIValueFromRelative(46);
        }
        // Pink top band, whose height uses leftAndRight, then the right band, the lower band from
        // three quarters of the height down, and the left band.
        canvas.drawRect(0,0,canvas.getWidth(),leftAndRight,paintLeftAndTop);
        canvas.drawRect(canvas.getWidth()- leftAndRight,0,canvas.getWidth(),canvas.getHeight(),paintLeftAndTop);
        canvas.drawRect(0,canvas.getHeight()*3/4 + widthAndHeight,canvas.getWidth(),canvas.getHeight(),paintLeftAndTop);
        canvas.drawRect(0,0, leftAndRight,canvas.getHeight(),paintLeftAndTop);

        // White outline inset by topAndBottom on every side, drawn over the pink bands.
        canvas.drawRect(topAndBottom,topAndBottom,canvas.getWidth()-topAndBottom,canvas.getHeight()-topAndBottom,paintLine);

        // Blue strip along the inner side of the right band, from three fifths down to the lower
        // band's top.
        canvas.drawRect( canvas.getWidth()- leftAndRight,canvas.getHeight()*3/5,canvas.getWidth()- inner,canvas.getHeight()*3/4 + widthAndHeight , paintBlue);
        // Blue strip along the top of the lower band, topAndBottom/2 high, running from
        // leftAndRight + inner to the width minus inner.
        canvas.drawRect( leftAndRight + inner,canvas.getHeight()*3/4 + widthAndHeight,canvas.getWidth()- inner,topAndBottom/2 + canvas.getHeight()*3/4 + widthAndHeight, paintBlue);

        if (bmpdot != null) {

            float left = getIValueFromRelative(100);
            // Dot strip vertically centred on the lower band's top edge, drawn shrunk by the
            // relative 80 wide and 15 high.
            float top = canvas.getHeight()*3/4 - bmpdot.getHeight()/2 + widthAndHeight;
            paintdot.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpdot.getWidth(), bmpdot.getHeight());
            RectF dst = new RectF(left, top, left + bmpdot.getWidth() - getIValueFromRelative(80), top + bmpdot.getHeight()- getIValueFromRelative(15));
            canvas.drawBitmap(bmpdot, src, dst, paintdot);
        }
        if(canvas.getWidth()<=canvas.getHeight()){
            if(canvas.getWidth() == canvas.getHeight()){
                offsetA  = getIValueFromRelative(60);
                offsetB  = getIValueFromRelative(20);
                offsetC  = getIValueFromRelative(70);
                offsetD  = getIValueFromRelative(10);
            }else {
                // Portrait aspect split: 1080×1440 gives 0.75 > 0.5625 and takes the first
                // offsets, while 1080×1920 equals 9/16 exactly and falls to the else branch.
                if((float)canvas.getWidth()/canvas.getHeight() > 9f/16f)
                {
                    offsetA = getIValueFromRelative(80);
                    offsetB = getIValueFromRelative(20);
                    offsetC = getIValueFromRelative(70);
                    offsetD = getIValueFromRelative(10);
                }
                else
                {
                    offsetA = getIValueFromRelative(80);
                    offsetB = getIValueFromRelative(35);
                    offsetC = getIValueFromRelative(30);
                    offsetD = getIValueFromRelative(50);
                }
            }


            if (bmpHappy != null) {
                float left = getIValueFromRelative(92);
                // offsetA places the happy text below the lower band's top edge; it is drawn
                // smaller than its bitmap by the relative 80 and 20.
                float top = canvas.getHeight()*3/4 + offsetA + widthAndHeight;
                painthappy.setAntiAlias(true);
                Rect src = new Rect(0, 0, bmpHappy.getWidth(), bmpHappy.getHeight());
                RectF dst = new RectF(left, top, left + bmpHappy.getWidth() - getIValueFromRelative(80), top + bmpHappy.getHeight()- getIValueFromRelative(20));
                canvas.drawBitmap(bmpHappy, src, dst, painthappy);
            }
            if (bmpEgg != null) {
                // offsetC moves the egg in from the right edge, and offsetD and offsetB shrink its
                // drawn width and height.
                float left = canvas.getWidth() - bmpEgg.getWidth() - offsetC;
                float top = canvas.getHeight()*3/4 + offsetA + widthAndHeight;
                Rect src = new Rect(0, 0, bmpEgg.getWidth(), bmpEgg.getHeight());
                RectF dst = new RectF(left, top, left + bmpEgg.getWidth()  - offsetD, top + bmpEgg.getHeight()- offsetB);
                canvas.drawBitmap(bmpEgg, src, dst, painthappy);
            }
        }
        else
        {
            if(bmpHappy != null)
            {
                // In landscape the happy text is drawn around the horizontal centre, with each
                // side pulled in by fixed relative amounts.
                float left = (canvas.getWidth())/2;
                float top = canvas.getHeight()*3/4 + getIValueFromRelative(30) + widthAndHeight;
                painthappy.setAntiAlias(true);
                Rect src = new Rect(0, 0, bmpHappy.getWidth(), bmpHappy.getHeight());
                RectF dst = new RectF(left - bmpHappy.getWidth()/2 + getIValueFromRelative(100), top, left + bmpHappy.getWidth()/2 - getIValueFromRelative(60), top + bmpHappy.getHeight()- getIValueFromRelative(55));
                canvas.drawBitmap(bmpHappy, src, dst, painthappy);
            }
            if(bmpEgg !=null)
            {
                // In landscape the egg's left edge starts the relative 60 past its natural
                // position and its drawn size is cut by the relative 140 and 100.
                float left = canvas.getWidth() - bmpEgg.getWidth() + getIValueFromRelative(60);
                float top = canvas.getHeight()*3/4 + getIValueFromRelative(40) + widthAndHeight;
                Rect src = new Rect(0, 0, bmpEgg.getWidth(), bmpEgg.getHeight());
                RectF dst = new RectF(left, top, left + bmpEgg.getWidth()  - getIValueFromRelative(140), top + bmpEgg.getHeight()- getIValueFromRelative(100));
                canvas.drawBitmap(bmpEgg, src, dst, painthappy);
            }
        }

        RectF rectf = null;
        if(canvas.getWidth()<=canvas.getHeight()){
            // White label box near the top right, inset more on portrait canvases than on
            // landscape ones.
            rectf = new RectF(canvas.getWidth()-getIValueFromRelative(330),getIValueFromRelative(120),canvas.getWidth()-getIValueFromRelative(120),getIValueFromRelative(190));
        }
        else
        {
            rectf = new RectF(canvas.getWidth()-getIValueFromRelative(290),getIValueFromRelative(80),canvas.getWidth()-getIValueFromRelative(80),getIValueFromRelative(150));
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectf,8f,8f,paint);

        String text = "@demostudio";
        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#F9AFB6"));
        // Text size is in raw pixels, not passed through the relative scaling used elsewhere.
        textPaint.setTextSize(24);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Subtracting the average of the font's top (negative) and bottom from the box centre
        // centres the text block vertically in the label.
        int baseLineY = (int) (rectf.centerY()-top/2-bottom/2);
        canvas.drawText(text,rectf.centerX(),baseLineY,textPaint);

        // The animated flowers are drawn last, on top of the static border.
        super.onDraw(canvas, playTime);

    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // Only the first touch adds the three flowers; later touches do nothing, since nothing
        // here sets isFirst back.
        if (isFirst) {
            addAnimImage1(0, 0, time - startTime);
            addAnimImage2(0, 0, time - startTime);
            addAnimImage3(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // Constant hash shared by every instance of this frame.
        return -709026549;
    }
}
