/*
 * Paints a dark radial vignette over the whole canvas every frame and, on touch, scatters batches
 * of images around an oval path near the canvas edges, each blinking through an endlessly
 * repeating alpha cycle. The bitmaps sit in a static array shared by all instances. The
 * constructor loads them and onRelease recycles them, each gated by the base class's create/delete
 * record for this class. onTouch drives addAnimImage, which builds one AnimImage and appends it to
 * animImages. onDraw draws the vignette before the base drawing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWPumpkinFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private static String[] paths = new String[]{
            "frame/rose/01.webp",
            "frame/rose/01.webp",
            "frame/rose/01.webp"};
    /**
     * Shared by every instance; a slot may be null or recycled, and addAnimImage then adds nothing
     * for that call.
     */
    private static Bitmap[] bmps= new Bitmap[paths.length];
    private boolean isFirst = true;
    private Paint mShaderPaint;

    public HWPumpkinFramePart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(HWPumpkinFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = AssetBitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
        mShaderPaint = new Paint();

    }


    /**
     * Which quarter of the oval the next image lands on; it cycles 0,1,2,3,0 across calls, so
     * consecutive images spread around the whole outline.
     */
    int type = 0;

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long sTime){

        if(bmps==null)
            return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> list = new ArrayList<Bitmap>();
        int in = random.nextInt(bmps.length);
        if(bmps[in]==null||bmps[in].isRecycled()){
            return;
        }
        list.add(bmps[in]);



        animImage.setImages(list);

        // The start is delayed by a random 0 to duration/2-1 so a batch does not appear at once;
        // nextInt needs a positive bound, so duration must be at least 2. Each image lives for
        // exactly duration after its delayed start.
        long rdTime = random.nextInt((int)duration/2);
        animImage.setStartTime(sTime+rdTime);

        animImage.setEndTime(sTime+rdTime+duration);

        int dur = (int) duration;


        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        // Shown width is 1.2 times the bitmap width plus up to 59 relative units, e.g. a 100 px
        // bitmap on a 1080-wide canvas gets 120 to 179.
        int w = Math.round(list.get(0).getWidth()*1.2f);
        int rdWidth = w + random.nextInt(getIWidthFromRelative(60));

        Path path=new Path();
        // The inset d1 is 0 to 99 relative units, and the oval's rectangle runs from d1-50 to 1030
        // units minus d1 across and from 0 to 1030 units minus d1 down, so each image follows a
        // slightly different ring near the edges.
        float d1 = getFWidthFromRelative(random.nextInt(100));
        float d2 =1030 ;
        float right = getFWidthFromRelative(d2) - d1;
        float bottom = getFHeightFromRelative(d2) - d1;

        path.addArc(new RectF(d1-50,0,right,bottom),0,360);//绘制圆
        path.close();

        float[] pos=new float[2];

        PathMeasure pathMeasure=new PathMeasure();
        pathMeasure.setPath(path, true);
        // len is a quarter of the perimeter; it is cast to int for nextInt, so it must be at least
        // 1.
        float length = pathMeasure.getLength();
        float len=length/4;

        // each new image takes the next quarter of the outline
        float disTime = type*len+random.nextInt((int)len);
        // Only the position is needed, so the tangent output is null.
        pathMeasure.getPosTan(disTime,pos, null);

        if(type==3)
            type = 0;
        else
            type++;

        animImage.setShowWidth(rdWidth);
        animImage.setX(pos[0]);
        animImage.setY(pos[1]);

        // Eight evenly spaced keyframes fade in, pulse twice between 90 and 255 and fade out
        // within one duration, repeating forever.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0,90,90,255,90,90,255,0);
        alphaAnim.setDuration(dur);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        anims.add(alphaAnim);


        animImage.setAlpha(255);


        animImage.setAnimators(anims);
        animImages.add(animImage);
    }
    
    
    

    /**
     * Applies a duration, linear timing and no repeats to an animator.
     */
    private void setAnim(ValueAnimator anim,long dur){
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -1628778585;
    }
    /**
     * These helpers treat 1080 as the full canvas extent, e.g. value 540 on a 720-wide canvas
     * gives 360.
     */
    public float getFWidthFromRelative(float value) {
        return canvasWidth*(value/1080);
    }
    public int getIWidthFromRelative(float value) {
        return Math.round(canvasWidth*(value/1080));
    }

    public float getFHeightFromRelative(float value) {
        return canvasHeight*(value/1080);
    }
    public float getIHeightFromRelative(float value) {
        return canvasHeight*(value/1080);
    }

    @Override
    public void onDraw(Canvas canvas, long curPos) {
        final float[] centerColors =
                new float[]{0f, 1f};
        // The gradient runs from transparent at the centre to black at a radius of two thirds of
        // the height, darkening the edges.
        RadialGradient rg = new RadialGradient(
                canvas.getWidth() / 2f,
                canvas.getHeight() / 2f,
                canvas.getHeight() *(2f/3), //radius
                new int[]{Color.TRANSPARENT, Color.BLACK},    // the color array
                centerColors,   // color positions
                Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();

        // The local matrix squeezes the circle horizontally so its black rim meets the side edges.
        // For a 1080x1920 canvas r is 1280, the x scale is 1080/2560 = 0.421875 and the
        // pre-translate is 740, so the centre 540 maps to 0.421875*(540+740) = 540 and the
        // horizontal radius shrinks to 540.
        matrix.setScale(canvas.getWidth() / (2f*((canvas.getHeight() *(2f/3)))),1);
        matrix.preTranslate((2f*((canvas.getHeight() *(2f/3)))-canvas.getWidth()) / 2f,0);
        rg.setLocalMatrix(matrix);


        mShaderPaint.setShader(rg);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mShaderPaint);

        // Runs after the vignette, so whatever the base class paints lies over it.
        super.onDraw(canvas, curPos);
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and their slots nulled only when delCreateObjectRecord
        // returns true.
        if(delCreateObjectRecord(HWPumpkinFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long curPos) {
        // The first touch adds a batch of eight images at once. After that, eight more are added
        // whenever curPos is more than one duration from the last batch in either direction, so
        // seeking back also triggers. The touch coordinates are not used, and times passed on are
        // relative to startTime.
        if(isFirst){
            for(int j =0;j<8;j++) {
                addAnimImage(curPos - startTime);
            }
            isFirst = false;
            lastAddTime = curPos;
        }
        if(Math.abs(curPos-lastAddTime)>duration){
            for(int i =0;i<8;i++){
                addAnimImage(curPos - startTime);

            }
            lastAddTime = curPos;
        }
    }
}
