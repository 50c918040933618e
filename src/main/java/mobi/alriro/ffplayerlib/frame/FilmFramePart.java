/*
 * Draws a fixed film-style frame over each canvas: four corner pieces, edge arrows whose count and
 * placement depend on the canvas shape, a grey inset rectangle and three decorative images at the
 * top and bottom. The five bitmaps are static and shared by all instances. The constructor loads
 * them and onRelease recycles and nulls them, each gated by the create-record calls, and onDraw
 * skips any that are null. Touches do nothing, so the drawing changes only with canvas size. All
 * sizes and offsets pass through getIValueFromRelative or getFValueFromRelative.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class FilmFramePart extends AbsTouchAnimPart {

    /**
     * Order matters: the constructor maps indices 0 to 4 to bmpTop, bmpRight, bmpLeft, bmpCorners
     * and bmpArrow.
     */
    private static String[] paths = {

            "frame/film/1.webp",
            "frame/film/2.webp",
            "frame/film/3.webp",
            "frame/film/4.png",
            "frame/film/5.webp",
    };
    private static Bitmap bmpTop;
    private static Bitmap bmpRight;
    private static Bitmap bmpLeft;
    private static Bitmap bmpCorners;
    private static Bitmap bmpArrow;
    /**
     * mPaint strokes the border rectangle, mPaintTop draws the corners, arrows and top image, and
     * mPaintLeft draws the two lower images.
     */
    private Paint mPaint=new Paint();
    private Paint mPaintTop=new Paint();
    private Paint mPaintLeft=new Paint();

    public FilmFramePart(Context context, long baseTime) {
        super(context, baseTime);

        if(addCreateObjectRecord(FilmFramePart.class)) {
            bmpTop = getImageFromAssets(paths[0]);
            bmpRight = getImageFromAssets(paths[1]);
            bmpLeft = getImageFromAssets(paths[2]);
            bmpCorners = getImageFromAssets(paths[3]);
            bmpArrow = getImageFromAssets(paths[4]);
        }
    }

    @Override
    protected void onTouch(float x, float y, long timeNow) {

    }

    @Override
    public void onDraw(Canvas canvas, long timeNow) {
        // space is the inset of the grey border from every edge; scale1 and scale2 are the x and y
        // scales for three of the four corner pieces.
        int space = getIValueFromRelative(60);
        float scale1=getFValueFromRelative(1.2f);
        float scale2=getFValueFromRelative(1.2f);

        if (bmpCorners != null) {

            mPaintTop.setAntiAlias(true);

            // Each corner matrix rotates about the bitmap centre, then scales, then translates,
            // and the post calls apply them in that sequence. This one turns the piece 270
            // degrees, uses a larger 1.6 relative scale and is lifted by half the unscaled bitmap
            // height to form the top-left corner.
            Matrix matrix1 = new Matrix();
            matrix1.postRotate(270,bmpCorners.getWidth()/2,bmpCorners.getHeight()/2);

            matrix1.postScale(getFValueFromRelative(1.6f),getFValueFromRelative(1.6f));
            matrix1.postTranslate(0,-bmpCorners.getHeight()/2);

            canvas.drawBitmap(bmpCorners,matrix1,mPaintTop);

            Matrix  matrix2= new Matrix();
            // Turned 180 degrees and pushed down so its scaled height ends at the canvas bottom,
            // giving the bottom-left corner.
            matrix2.postRotate(180,bmpCorners.getWidth()/2,bmpCorners.getHeight()/2);
            matrix2.postScale(scale1,scale2);
            matrix2.postTranslate(0,canvas.getHeight()-bmpCorners.getHeight()*scale2);

            canvas.drawBitmap(bmpCorners,matrix2,mPaintTop);

            Matrix matrix = new Matrix();
            // Turned 90 degrees for the bottom-right corner; both offsets use the scaled width.
            matrix.postRotate(90,bmpCorners.getWidth()/2,bmpCorners.getHeight()/2);
            matrix.postScale(scale1,scale2);
            matrix.postTranslate(canvas.getWidth()-bmpCorners.getWidth()*scale1,canvas.getHeight()-bmpCorners.getWidth()*scale2);

            canvas.drawBitmap(bmpCorners,matrix,mPaintTop);


            Matrix matrix3 = new Matrix();
            // The unrotated piece sits against the right edge at the top, forming the top-right
            // corner.
            matrix3.postScale(scale1,scale2);
            matrix3.postTranslate(canvas.getWidth()-bmpCorners.getWidth()*scale1,0);
            canvas.drawBitmap(bmpCorners,matrix3,mPaintTop);

        }

        if (bmpArrow != null) {
            float arrowScale=getFValueFromRelative(1.5f);
            mPaintTop.setAntiAlias(true);

            // Portrait canvases with width/height under 0.8, such as 720x1280 at 0.5625, get only
            // the two side arrows; others fall through to the landscape or near-square layouts.
            float aspect=(float)canvas.getWidth()/canvas.getHeight();
            if(aspect<0.8f){
                Matrix matrix1 = new Matrix();
                matrix1.postScale(arrowScale,arrowScale);
                matrix1.postTranslate(canvas.getWidth()-bmpArrow.getWidth()*arrowScale,canvas.getHeight()/2);

                canvas.drawBitmap(bmpArrow,matrix1,mPaintTop);

                Matrix  matrix2= new Matrix();
                matrix2.postScale(arrowScale,arrowScale);
                // Rotating 180 degrees about the origin moves the image to negative x and y, so
                // translating by its scaled width brings it back to start at x 0. Its bottom edge
                // then sits at mid-height, while the right arrow's top edge sits there.
                matrix2.postRotate(180);
                matrix2.postTranslate(bmpArrow.getWidth()*arrowScale,canvas.getHeight()/2);

                canvas.drawBitmap(bmpArrow,matrix2,mPaintTop);
            }else {

                // Landscape gets no side arrows: two along the bottom and one at the top centre.
                if (canvas.getWidth() > canvas.getHeight()) {
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(arrowScale, arrowScale);
                    // A 90-degree turn about the origin maps the image to x from minus its scaled
                    // height to 0 and y from 0 to its scaled width. The translation then puts its
                    // right edge at one third of the width and its bottom on the canvas bottom.
                    matrix1.postRotate(90);
                    matrix1.postTranslate(canvas.getWidth() / 3, canvas.getHeight() - bmpArrow.getWidth() * arrowScale);

                    canvas.drawBitmap(bmpArrow, matrix1, mPaintTop);

                    Matrix matrix2 = new Matrix();
                    matrix2.postScale(arrowScale, arrowScale);
                    matrix2.postRotate(90);
                    matrix2.postTranslate(canvas.getWidth() / 2 + bmpArrow.getWidth() * arrowScale, canvas.getHeight() - bmpArrow.getWidth() * arrowScale);

                    canvas.drawBitmap(bmpArrow, matrix2, mPaintTop);

                    Matrix matrix3 = new Matrix();
                    matrix3.postScale(arrowScale, arrowScale);
                    // The 270-degree turn maps the image to y from minus its scaled width to 0;
                    // translating by that width minus 5 relative units leaves its top 5 units
                    // above the canvas.
                    matrix3.postRotate(270);
                    matrix3.postTranslate(canvas.getWidth() / 2, bmpArrow.getWidth() * arrowScale - getIValueFromRelative(5));

                    canvas.drawBitmap(bmpArrow, matrix3, mPaintTop);
                } else {


                    // Square or near-square canvases (aspect at least 0.8 and width not above
                    // height, which includes exactly 1) get four arrows: right, left, bottom
                    // centre and top centre.
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(arrowScale, arrowScale);
                    matrix1.postTranslate(canvas.getWidth() - bmpArrow.getWidth() * arrowScale, canvas.getHeight() / 2);

                    canvas.drawBitmap(bmpArrow, matrix1, mPaintTop);

                    Matrix matrix2 = new Matrix();
                    matrix2.postScale(arrowScale, arrowScale);
                    matrix2.postRotate(180);
                    matrix2.postTranslate(bmpArrow.getWidth() * arrowScale, canvas.getHeight() / 2);

                    canvas.drawBitmap(bmpArrow, matrix2, mPaintTop);

                    Matrix matrix3 = new Matrix();
                    matrix3.postScale(arrowScale, arrowScale);
                    matrix3.postRotate(90);
                    matrix3.postTranslate(canvas.getWidth() / 2, canvas.getHeight() - bmpArrow.getWidth() * arrowScale);

                    canvas.drawBitmap(bmpArrow, matrix3, mPaintTop);

                    Matrix matrix4 = new Matrix();
                    matrix4.postScale(arrowScale, arrowScale);
                    matrix4.postRotate(270);
                    // Unlike the landscape top arrow, this offset uses the bitmap's height rather
                    // than its width.
                    matrix4.postTranslate(canvas.getWidth() / 2, bmpArrow.getHeight() * arrowScale - getIValueFromRelative(5));
                    canvas.drawBitmap(bmpArrow, matrix4, mPaintTop);
                }
            }
        }


        // The grey border is stroked, not filled, inset by space on every side, with a stroke
        // width of 10 relative units centred on that outline.
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(getIValueFromRelative(10));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(space,space, canvas.getWidth()-space, canvas.getHeight()-space, mPaint);

        // square canvases draw the decorations unscaled
        float frameScale;
        if(canvas.getWidth()==canvas.getHeight()){
            frameScale=getFValueFromRelative(1f);
        }else {
            frameScale=getFValueFromRelative(1.2f);
        }

        if (bmpTop != null) {
            // Each top or lower image is placed at a fixed relative offset plus its bitmap size
            // times the difference between frameScale and the relative 1f. On square canvases that
            // difference is exactly 0, so only the fixed offsets apply. The negative top lets part
            // of this image sit above the canvas.
            float left=getIValueFromRelative(100)+bmpTop.getWidth()*(frameScale-getFValueFromRelative(1f));
            float top=-getIValueFromRelative(165)+bmpTop.getHeight()*(frameScale-getFValueFromRelative(1f));
            mPaintTop.setAntiAlias(true);

            // src covers the bitmap size times frameScale, and dst is a fixed 270 by 300 relative
            // box, so the image is stretched to that box whatever the bitmap size.
            Rect src=new Rect(0,0,(int)(bmpTop.getWidth()*frameScale), (int) (bmpTop.getHeight()*frameScale));
            RectF dst=new RectF(left,top,left+getIValueFromRelative(270),top+getIValueFromRelative(300));
            canvas.drawBitmap(bmpTop,src,dst,mPaintTop);
        }

        if (bmpRight != null) {
            // bmpRight goes to the bottom-left, starting 35 relative units left of the canvas and
            // 260 above its bottom, in a 130 by 130 box.
            float left=-getIValueFromRelative(35)+bmpRight.getWidth()*(frameScale-getFValueFromRelative(1f));
            float top=canvas.getHeight()-getIValueFromRelative(260)+bmpRight.getHeight()*(frameScale-getFValueFromRelative(1f));
            mPaintLeft.setAntiAlias(true);

            Rect src=new Rect(0,0,(int)(bmpRight.getWidth()*frameScale), (int) (bmpRight.getHeight()*frameScale));
            RectF dst=new RectF(left,top,left+getIValueFromRelative(130),top+getIValueFromRelative(130));
            canvas.drawBitmap(bmpRight,src,dst,mPaintLeft);
        }
        if (bmpLeft != null) {
            // bmpLeft goes to the bottom-right, 255 units in from the right and 200 up from the
            // bottom, in a 200 by 160 box.
            float left=canvas.getWidth()-getIValueFromRelative(255)+bmpLeft.getWidth()*(frameScale-getFValueFromRelative(1f));
            float top=canvas.getHeight()-getIValueFromRelative(200)+bmpLeft.getHeight()*(frameScale-getFValueFromRelative(1f));
            mPaintLeft.setAntiAlias(true);

            Rect src=new Rect(0,0,(int)(bmpLeft.getWidth()*frameScale), (int) (bmpLeft.getHeight()*frameScale));
            RectF dst=new RectF(left,top,left+getIValueFromRelative(200),top+getIValueFromRelative(160));
            canvas.drawBitmap(bmpLeft,src,dst,mPaintLeft);
        }
        // Called last, so anything the base class draws lands over the frame.
        super.onDraw(canvas,timeNow);
    }

    @Override
    public void onRelease() {
        // The bitmaps are shared by every instance, so they are recycled only when
        // delCreateObjectRecord returns true; setting each one to null then makes onDraw skip it.
        if(delCreateObjectRecord(FilmFramePart.class)) {
            if (bmpRight != null && !bmpRight.isRecycled()) {
                bmpRight.recycle();
                bmpRight = null;
            }

            if (bmpLeft != null && !bmpLeft.isRecycled()) {
                bmpLeft.recycle();
                bmpLeft = null;
            }
            if (bmpTop != null && !bmpTop.isRecycled()) {
                bmpTop.recycle();
                bmpTop = null;
            }
            if (bmpCorners != null && !bmpCorners.isRecycled()) {
                bmpCorners.recycle();
                bmpCorners = null;
            }
            if (bmpArrow != null && !bmpArrow.isRecycled()) {
                bmpArrow.recycle();
                bmpArrow = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return -882945604;
    }
}
