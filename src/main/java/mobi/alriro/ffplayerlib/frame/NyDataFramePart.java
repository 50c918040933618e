/*
 * Draws a touch-started effect from asset images: four images hang on coloured lines from the top
 * of the canvas and bob without end, while small random pieces drop from above the top edge,
 * spinning and fading. The first onTouch creates the hanging images and five pieces. Later touches
 * add five more once over a tenth of duration has passed since the last batch. Each AnimImage
 * carries its own animators and goes into animImages, and onDraw strokes one line per hanging
 * image after the base drawing. The bitmaps sit in static arrays shared by all instances.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class NyDataFramePart extends AbsTouchAnimPart {
    /**
     * Hanging images; the array index also picks each one's position, bob pattern, line offset and
     * line colour.
     */
    private static String pathData[]= {
            "frame/ny_date/01.webp",
            "frame/ny_date/02.webp",
            "frame/ny_date/03.webp",
            "frame/ny_date/04.webp",
    };
    private static String pathFl[]= {
            "frame/ny_date/001.webp",
            "frame/ny_date/002.webp",
            "frame/ny_date/003.webp",
            "frame/ny_date/004.webp",
            "frame/ny_date/005.webp",
    };

    /**
     * Static and shared by all instances; loaded in the constructor and recycled in onRelease only
     * when the record calls return true.
     */
    private static Bitmap[] bmpData = new Bitmap[4];
    private static Bitmap[] bmpFl = new Bitmap[5];

    private Paint paint;
    private int penWidth;

    /**
     * Also keeps its bitmap index and the offsets from its position to where the line meets it,
     * which onDraw reads back.
     */
    class NyDataAnimImage extends AnimImage{
        private float indexs;
        private float xOffset;
        private float yoffset;

        public NyDataAnimImage(Context context) {
            super(context);
        }

        public float getIndexs() {
            return indexs;
        }

        public float getxOffset() {
            return xOffset;
        }

        public float getyoffset() {
            return yoffset;
        }

        public void setIndexs(float indexs) {
            this.indexs = indexs;
        }

        public void setxOffset(float xOffset) {
            this.xOffset = xOffset;
        }

        public void setyoffset(float yoffset) {
            this.yoffset = yoffset;
        }
    }

    public NyDataFramePart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(NyDataFramePart.class)){
            for(int i=0;i<pathData.length;i++){
                bmpData[i] = getImageFromAssets(pathData[i]);
            }
            for(int i=0;i<pathFl.length;i++){
                bmpFl[i] = getImageFromAssets(pathFl[i]);
            }

        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Adds the hanging image for bmpIndex 0 to 3 with an end time that never arrives; nothing is
     * added if that bitmap is missing or recycled.
     */
    private void addAnimImage(int width, int height, long startTime, int bmpIndex) {
        if(bmpData ==null){
            return;
        }
        NyDataAnimImage animImage1 = new NyDataAnimImage(context);
        List<Bitmap> bitmaps1 = new ArrayList<Bitmap>();
        if(bmpData[bmpIndex]!=null && !bmpData[bmpIndex].isRecycled()){
            bitmaps1.add(bmpData[bmpIndex]);
            animImage1.setIndexs(bmpIndex);
            animImage1.setImages(bitmaps1);
            animImage1.setStartTime(startTime);
            animImage1.setEndTime(Long.MAX_VALUE);

            int imageW = bmpData[bmpIndex].getWidth();
            // With AppContextHolder.isLowPhone set, the width is doubled before the 1.3 scale.
            if(AppContextHolder.isLowPhone){
                imageW *= 2;
            }
            float imageWidth = imageW;

            imageWidth = (int) (imageWidth * 1.3f);

            float startx = getIWidthFromRelative(270 * bmpIndex);
            int imgW = getIWidthFromRelative(imageWidth);

            animImage1.setShowWidth(imgW);

            // Placement example with canvasWidth 1080 and a 100-pixel bitmap: imageWidth becomes
            // 130, so imgW is 130 and x for indices 0 to 3 is 540 - 390 = 150, 540 - 130 = 410,
            // 540 + 130 - 30 = 640 and 540 + 260 = 800; startx is used only for any other index.
            if(bmpIndex == 0){
                animImage1.setX(getIWidthFromRelative(540) - imgW * 3);
            }else if(bmpIndex == 1){
                animImage1.setX(getIWidthFromRelative(540)- imgW);
            }else if(bmpIndex == 2){
                animImage1.setX(getIWidthFromRelative(540)+ imgW - getIWidthFromRelative(30));
            }else if(bmpIndex == 3){
                animImage1.setX(getIWidthFromRelative(540) + imgW * 2);
            }else{
                animImage1.setX(startx);
            }


            animImage1.setAlpha(255);

            List<ValueAnimator> anims = new ArrayList<>();

            // Indices 0 and 2 start at the top and dip down while 1 and 3 start low and rise, so
            // neighbours bob out of step; REVERSE with INFINITE repeat loops this forever.
            if(bmpIndex == 0){
                ObjectAnimator objAnimX = ObjectAnimator.ofFloat(animImage1, "y", 0,  getIValueFromRelative(106),0);
                objAnimX.setDuration(duration);
                objAnimX.setInterpolator(new LinearInterpolator());
                objAnimX.setRepeatMode(ValueAnimator.REVERSE);
                objAnimX.setRepeatCount(ValueAnimator.INFINITE);
                anims.add(objAnimX);
            }else if(bmpIndex == 2){
                ObjectAnimator objAnimX = ObjectAnimator.ofFloat(animImage1, "y", 0,  getIValueFromRelative(76),0);
                objAnimX.setDuration(duration);
                objAnimX.setInterpolator(new LinearInterpolator());
                objAnimX.setRepeatMode(ValueAnimator.REVERSE);
                objAnimX.setRepeatCount(ValueAnimator.INFINITE);
                anims.add(objAnimX);
            }else if(bmpIndex == 1 || bmpIndex == 3){
                ObjectAnimator objAnimX = ObjectAnimator.ofFloat(animImage1, "y",  getIValueFromRelative(106),0, getIValueFromRelative(106));
                objAnimX.setDuration(duration);
                objAnimX.setInterpolator(new LinearInterpolator());
                objAnimX.setRepeatMode(ValueAnimator.REVERSE);
                objAnimX.setRepeatCount(ValueAnimator.INFINITE);
                anims.add(objAnimX);
            }

            ObjectAnimator animatorA = ObjectAnimator.ofInt(animImage1, "alpha", 0,  255);
            animatorA.setDuration(duration);
            anims.add(animatorA);

            animImage1.setAnimators(anims);

            animImages.add(animImage1);

            if(bmpIndex == 0){
                animImage1.setxOffset(getIWidthFromRelative(8));
            }else if(bmpIndex == 1){
                animImage1.setxOffset(getIWidthFromRelative(5));
            }else if(bmpIndex == 2){
                animImage1.setxOffset(-getIWidthFromRelative(15));
            }else if(bmpIndex == 3){
                animImage1.setxOffset(getIWidthFromRelative(1));
            }

            animImage1.setyoffset(getIWidthFromRelative(1));

        }
    }

    /**
     * Adds one falling piece with a random bitmap, delay, size and x, lasting duration from its
     * own start; nothing is added if that bitmap is missing or recycled.
     */
    private void addAnimImage1(int width, int height, long startTime) {
        if(bmpFl ==null){
            return;
        }
        AnimImage animImage1 = new AnimImage(context);
        List<Bitmap> bitmaps1 = new ArrayList<Bitmap>();
        int bmpIndex = random.nextInt(bmpFl.length);
        if(bmpFl[bmpIndex]!=null && !bmpFl[bmpIndex].isRecycled()){
            bitmaps1.add(bmpFl[bmpIndex]);
            animImage1.setImages(bitmaps1);

            // Staggers pieces of one batch by 0 to 299.
            startTime +=  random.nextInt(300);
            animImage1.setStartTime(startTime);
            animImage1.setEndTime(startTime+duration);

            int w = getIValueFromRelative(1080);

            // Width is 19 to 34 on the reference scale, since nextInt(16) gives 0 to 15.
            int imageWidth = getIValueFromRelative(19) + getIValueFromRelative(random.nextInt(16));
            animImage1.setShowWidth(imageWidth);
            animImage1.setX(random.nextInt(w) -imageWidth/2f);

            List<ValueAnimator> anims = new ArrayList<>();

            // Starting at minus its width puts the piece just above the top edge; it falls to the
            // canvas bottom.
            ObjectAnimator objAnimY = ObjectAnimator.ofFloat(animImage1, "y", 0 - imageWidth,  canvasHeight);
            objAnimY.setDuration(duration);
            anims.add(objAnimY);

            // Four evenly spaced keyframes keep full alpha for two thirds of this animator and
            // fade in the last third; with duration 3000 the animator lasts 2000, opaque until
            // about 1333 and gone by 2000, before the fall ends.
            ObjectAnimator animatorA = ObjectAnimator.ofInt(animImage1, "alpha", 255,255,255,0);
            animatorA.setDuration((long) (duration/1.5));
            anims.add(animatorA);

            ObjectAnimator animatorR = ObjectAnimator.ofFloat(animImage1, "rotate", 0,360,720);
            animatorR.setDuration(duration);
            animatorR.setInterpolator(new DecelerateInterpolator());
            anims.add(animatorR);

            animImage1.setAlpha(255);

            animImage1.setAnimators(anims);

            animImages.add(animImage1);
        }
    }


    /**
     * Maps a value on a 1080-wide reference scale to canvas width, rounded; with canvasWidth 720,
     * 540 becomes round(720 * 0.5) = 360.
     */
    public int getIWidthFromRelative(float r) {
        return Math.round(canvasWidth*(r/1080f));
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas, long curTime) {
        super.onDraw(canvas,curTime);

        // Maps part coordinates to the canvas actually drawn on; positions and stroke width are
        // scaled by it.
        float ratio = canvas.getWidth()/ canvasWidth;

        float widthX = penWidth*ratio;

        paint.setStrokeWidth(widthX);


        for(AnimImage animImage: animImages){
            if(animImage instanceof  NyDataAnimImage) {
                NyDataAnimImage animImage1 = (NyDataAnimImage) animImage;
                // The line's x is the image centre, shifted left by half the stroke, plus the
                // per-image offset; it runs from y 0 down to the image top plus its y offset.
                float cx = animImage1.getX() + animImage1.getShowWidth() / 2f - widthX / 2 +
                        animImage1.getxOffset();
                float cy = animImage1.getY() + animImage1.getyoffset();
                cx = cx * ratio;
                cy = cy * ratio;

                if (animImage1.getIndexs() == 0) {
                    paint.setARGB(0, 242, 10, 83);
                } else if (animImage1.getIndexs() == 1) {
                    paint.setARGB(0, 0, 207, 187);
                } else if (animImage1.getIndexs() == 2) {
                    paint.setARGB(0, 0, 161, 228);
                } else if (animImage1.getIndexs() == 3) {
                    paint.setARGB(0, 255, 177, 30);
                } else {
                    paint.setARGB(0, 0, 0, 0);
                }

                // Overrides the alpha set above with the image's current alpha, so the line fades
                // in along with the image.
                paint.setAlpha(animImage.getAlpha());

                canvas.drawLine(cx, 0, cx, cy, paint);
            }
        }

    }

    @Override
    public void onRelease() {
        // Nulling the slots after recycling lets a later constructor reload them.
        if(delCreateObjectRecord(NyDataFramePart.class)){
            for(Bitmap bitmap: bmpData){
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for(int i = 0; i< bmpData.length; i++){
                bmpData[i] = null;
            }

            for(Bitmap bitmap: bmpFl){
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for(int i = 0; i< bmpFl.length; i++){
                bmpFl[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long curTime) {
        penWidth = getIWidthFromRelative(10);
        if(isFirst){
            for(int i=0;i<bmpData.length;i++) {
                addAnimImage(0, 0, curTime - startTime,i);
            }
            for(int i=0;i<5;i++) {
                addAnimImage1(0, 0, curTime - startTime);
            }
            isFirst = false;
            lastAddTime = curTime;
        }

        // Math.abs makes a jump back in time also start a new batch of five pieces.
        if(Math.abs(curTime -lastAddTime)>duration/10){
            for(int i=0;i<5;i++) {
                addAnimImage1(0, 0, curTime - startTime);
            }
            lastAddTime = curTime;
        }

    }

    @Override
    public int hashCode() {
        return 120524363;
    }
}
