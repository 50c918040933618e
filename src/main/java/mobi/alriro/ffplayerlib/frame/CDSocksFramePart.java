/*
 * Builds a touch-driven animation from shared asset bitmaps: the first touch creates one blinking
 * star image plus eight images that swing up and down forever, and later touches add more stars at
 * random spots. onDraw hangs a white vertical line from the canvas top down to each swinging
 * image, and the line fades in with that image's alpha. Bitmaps live in static fields, so every
 * instance shares one set; they load only when addCreateObjectRecord returns true and are recycled
 * only when delCreateObjectRecord returns true. strokeWidth is 0 until the first onTouch sets it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 画框
 */
public class CDSocksFramePart extends AbsTouchAnimPart {
    /**
     * Each bmps[i] is loaded from paths[i], and that same index i sets the column and the line
     * offset in addAnimImage1.
     */
    private static String[] paths={"frame/cd_socks/01.webp","frame/cd_socks/02.webp",
            "frame/cd_socks/03.webp","frame/cd_socks/04.webp",
            "frame/cd_socks/05.webp","frame/cd_socks/09.webp",
            "frame/cd_socks/06.webp","frame/cd_socks/07.webp"};
    private static  String[] pathStar={"frame/cd_socks/1.webp"};
    private static Bitmap bitmapStar;
    private static Bitmap bitmapLine;
    private static Bitmap[] bmps=new Bitmap[paths.length];

    private Paint paint;
    /**
     * Line width in canvasWidth units, recomputed on every touch as 6/1080 of the width.
     */
    private int strokeWidth;
    public CDSocksFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(CDSocksFramePart.class)){
            bitmapStar=getImageFromAssets(pathStar[0]);
            for(int i=0;i<paths.length;i++){
                bmps[i]=getImageFromAssets(paths[i]);
            }

        }
        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Adds one star that lives for exactly duration from offset_time and shows nothing if the star
     * bitmap is missing or recycled.
     */
    private void addAnimImage(int pIndex,int bmpIndex,long offset_time){
        if(bitmapStar==null) return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> lstBmp=new ArrayList<>();
        if(bitmapStar!=null&&!bitmapStar.isRecycled()){
            lstBmp.add(bitmapStar);
        }else
            return;
        animImage.setImages(lstBmp);
        long realduration=duration;
        long time_start=offset_time;
        long time_end=time_start+realduration;
        animImage.setStartTime(time_start);
        animImage.setEndTime(time_end);
        animImage.setAlpha(0xff);
        // nextInt(30) yields 0..29, so the width is 20..49 relative units; the y below is 0..398
        // relative units.
        animImage.setShowWidth(getIValueFromRelative(20)+getIValueFromRelative(random.nextInt(30)));
        // Floors the width at 20, and the bound of random.nextInt(maxx-30) is kept at least 1.
        int maxx = (int) canvasWidth < 20?20: (int) canvasWidth;
        // The x range is [0, maxx-31]; for example canvasWidth 1080 gives nextInt(1050), so x is
        // 0..1049.
        animImage.setX(random.nextInt(Math.max(1, maxx-30)));
        animImage.setY(getIValueFromRelative(random.nextInt(399)));

        List<ValueAnimator> anims=new ArrayList<>();
        // Eleven keyframes on a linear timeline give ten equal steps of duration/10: five dips
        // from 255 to 106, then a last fade to 0.
        ObjectAnimator va=ObjectAnimator.ofInt(animImage,"alpha",new int[]{255,106,255,106,255,106,255,106,255,106,0});
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(realduration);
        anims.add(va);

        animImage.setAnimators(anims);
        animImages.add(animImage);
    }
    /**
     * Adds swinging image i, which starts 0..999 after offset_time and never expires because its
     * end time is Long.MAX_VALUE.
     */
    private void addAnimImage1(int pIndex,int bmpIndex,long offset_time,int i){
        if(bmps==null) return;
        SocksAnimImage animImage=new SocksAnimImage(context);
        List<Bitmap> lstBmp=new ArrayList<>();
        if(bmps[i]!=null&&!bmps[i].isRecycled()){
            lstBmp.add(bmps[i]);
        }else
            return;
        animImage.setImages(lstBmp);
        long realduration=duration;
        long time_start=offset_time+random.nextInt(1000);
        long time_end=Long.MAX_VALUE;
        animImage.setStartTime(time_start);
        animImage.setEndTime(time_end);
        int w=bmps[i].getWidth();
        if(AppContextHolder.isLowPhone){
            w=w*2;
        }
        // Example: a 100 px bitmap gives bitmapW 80, which shows as round(540*80/1080)=40 on a
        // 540-wide canvas; the low-phone flag doubles this first.
        int bitmapW=(int) (w*0.8f);
        // Columns are 135 of 1080 apart, so i=7 sits at 945; on a 720-wide canvas i=2 lands at
        // round(720*270/1080)=180.
        float x=getIWidthFromRelative(i*135);
        animImage.setShowWidth(getIWidthFromRelative(bitmapW));
        if(i==3){
            x+=getIValueFromRelative(20);
        }
        animImage.setX(x);
        animImage.setAlpha(0xff);

        List<ValueAnimator> anims=new ArrayList<>();
        // The y keyframes 0→100→0 are symmetric, so REVERSE repeats trace the same path, and
        // INFINITE keeps the swing going.
        ObjectAnimator va=ObjectAnimator.ofFloat(animImage,"y",new float[]{0,getIValueFromRelative(100),0});
        va.setDuration(realduration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        anims.add(va);
        // Fades in from 0 to 255 once over duration; the hanging line copies this alpha in onDraw.
        ObjectAnimator va2=ObjectAnimator.ofInt(animImage,"alpha",new int[]{0,255});
        va2.setDuration(realduration);
        anims.add(va2);

        animImage.setAnimators(anims);
        animImages.add(animImage);
        // These offsets move only the line's attach point in onDraw, not the image itself.
        if(i==0){
            animImage.setxOffset(getIWidthFromRelative(8));
        }else if(i==1){
            animImage.setxOffset(-getIWidthFromRelative(14));
        }else if(i==2){
            animImage.setxOffset(-getIWidthFromRelative(4));
        }else if(i==3){
            animImage.setxOffset(getIWidthFromRelative(12));
        }else if(i==4){
            animImage.setxOffset(getIWidthFromRelative(4));
        }else if(i==5){
            animImage.setxOffset(-getIWidthFromRelative(6));
        }else if(i==6){
            animImage.setxOffset(getIWidthFromRelative(4));
        }else if(i==7){
            animImage.setxOffset(getIWidthFromRelative(4));
        }
        animImage.setyoffset(getIWidthFromRelative(1));
    }
    /**
     * Scales a value given for a 1080-wide design to canvasWidth, for example 135 on a 720 canvas
     * gives round(90.0)=90.
     */
    public int getIWidthFromRelative(float value) {
        return Math.round(canvasWidth * (value / 1080.0f));
    }

    @Override
    public void onDraw(Canvas canvas, long realTime) {
        super.onDraw(canvas, realTime);
        // Image coordinates are in canvasWidth space, so ratio maps them to real pixels; for
        // example a 1440 canvas with canvasWidth 720 gives 2.
        float ratio=canvas.getWidth()/canvasWidth;
        float mStrokeWidth=strokeWidth*ratio;
        paint.setStrokeWidth(mStrokeWidth);
        float line_x,line_y;
        for(AnimImage animImage:animImages){
            if(animImage instanceof SocksAnimImage){
                SocksAnimImage socksAnimImage=(SocksAnimImage)animImage;
                // The line's x is the image's horizontal centre, moved left by half the stroke and
                // shifted by the per-index offset.
                line_x=socksAnimImage.getX()+socksAnimImage.getShowWidth()/2.0f-mStrokeWidth/2+socksAnimImage.getxOffset();

                line_y=socksAnimImage.getY()+socksAnimImage.getyoffset();

                paint.setAlpha(animImage.getAlpha());
                canvas.drawLine(line_x*ratio,0,line_x*ratio,line_y*ratio,paint);
            }

        }

    }

    @Override
    public void onRelease() {
        // After recycling, the array slots are nulled, so a later addAnimImage1 sees null and
        // returns without adding an image.
        if(delCreateObjectRecord(CDSocksFramePart.class)){
            if(bitmapStar!=null&&!bitmapStar.isRecycled()){
                bitmapStar.recycle();
                bitmapStar=null;
            }
            for(Bitmap bitmap:bmps){
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
            if(bitmapLine!=null&&!bitmapLine.isRecycled()){
                bitmapLine.recycle();
                bitmapLine=null;
            }
        }
    }

    @Override
    protected void onTouch(float relativeX, float relativeY, long realTime) {
        strokeWidth=getIWidthFromRelative(6);
        // The first touch adds one star and all eight swinging images; isFirst keeps this from
        // running twice.
        if(isFirst){
            addAnimImage(0,0,realTime-startTime);
            for(int i=0;i<bmps.length;i++){
                addAnimImage1(0,0,realTime-startTime,i);
            }
            isFirst=false;
            lastAddTime=realTime;
        }
        // After that, a new star is added only when more than duration/15 has passed, for example
        // more than 200 when duration is 3000; abs also covers time moving backwards.
        if(Math.abs(realTime-lastAddTime)>duration/15){
            addAnimImage(0,0,realTime-startTime);
            lastAddTime=realTime;
        }
    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so every instance has the same hash.
        return 392370514;
    }
    /**
     * Adds x and y offsets that onDraw uses to place the hanging line.
     */
    class SocksAnimImage extends AnimImage{
        public float getxOffset() {
            return xOffset;
        }

        public float getyoffset() {
            return yoffset;
        }

        public void setxOffset(float xOffset) {
            this.xOffset = xOffset;
        }

        public void setyoffset(float yoffset) {
            this.yoffset = yoffset;
        }

        private float xOffset;
        private float yoffset;
        public SocksAnimImage(Context context) {
            super(context);
        }


    }
}
