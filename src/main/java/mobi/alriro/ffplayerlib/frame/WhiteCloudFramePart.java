/*
 * Draws a fixed sky scene from five asset images on every onDraw, then calls the inherited onDraw;
 * touches do nothing. The bitmaps are static, so all instances share one copy. They are decoded in
 * the constructor when addCreateObjectRecord returns true, and recycled and nulled in onRelease
 * when delCreateObjectRecord returns true. Positions and sizes are in relative units converted by
 * getIValueFromRelative, with vertical positions measured up from the canvas bottom.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class WhiteCloudFramePart extends AbsTouchAnimPart {

    private Paint mPaint = new Paint();
    private Paint paintBalloon = new Paint();
    private Paint paintSun = new Paint();

    private static String[] paths = {
            "frame/whitecloud/01.webp",//气球
            "frame/whitecloud/02.webp",//弧形
            "frame/whitecloud/03.png",// 天边小云
            "frame/whitecloud/04.png",//下面
            "frame/whitecloud/05.webp",
    };

    private static Bitmap bmpBalloon; //气球
    private static Bitmap bmpLowCloud1;
    private static Bitmap bmpLowCloud2;
    private static Bitmap bmpSmallCloud; //天边的小云
    private static Bitmap bmpSun;   //弧形

    @Override
    public int hashCode() {
        return -1560423244;
    }


    public WhiteCloudFramePart(Context context, long duration) {
        super(context, duration);
        // The load order differs from the field order: paths[1] goes to bmpSun, and paths[3] and
        // paths[4] go to the two low clouds.
        if (addCreateObjectRecord(WhiteCloudFramePart.class)) {
            bmpBalloon = getImageFromAssets(paths[0]);
            bmpSun = getImageFromAssets(paths[1]);
            bmpSmallCloud = getImageFromAssets(paths[2]);
            bmpLowCloud1 = getImageFromAssets(paths[3]);
            bmpLowCloud2 = getImageFromAssets(paths[4]);
        }
    }


    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        if (canvas != null) {
            // A 282-unit square whose top-left sits 280 units in and 900 units up, so its bottom
            // edge is 618 up.
            float x = getIValueFromRelative(280);
            float y = canvas.getHeight()-getIValueFromRelative(900);
            paintSun.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpSun.getWidth(), bmpSun.getHeight());
            float leftTopX = x;
            float leftTopY = y;
            float rightBottomX = leftTopX + getIValueFromRelative(282);
            float rightBottomY = leftTopY+getIValueFromRelative(282);
            RectF dst = new RectF(leftTopX, leftTopY, rightBottomX, rightBottomY);
            canvas.drawBitmap(bmpSun, src, dst, paintSun);
        }

        if (bmpBalloon != null) {
            // The balloon is 390x504 with its top 800 up, so its bottom edge is 296 up, clear of
            // the low clouds that begin 188 up.
            float x = getIValueFromRelative(100);
            float y = canvas.getHeight()-getIValueFromRelative(800);
            paintBalloon.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpBalloon.getWidth(), bmpBalloon.getHeight());
            float leftTopX = x;
            float leftTopY = y;
            float rightBottomX = leftTopX+ getIValueFromRelative(390);
            float rightBottomY = leftTopY+getIValueFromRelative(504);
            RectF dst = new RectF(leftTopX, leftTopY, rightBottomX, rightBottomY);
            canvas.drawBitmap(bmpBalloon, src, dst, paintBalloon);
        }

        if (bmpLowCloud1 != null) {
            float x = getIValueFromRelative(0);
            // The top edge is one cloud height above the canvas bottom, so both low clouds sit on
            // the bottom edge.
            float y = canvas.getHeight()-getIValueFromRelative(188);
            paintBalloon.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpLowCloud1.getWidth(), bmpLowCloud1.getHeight());
            float leftTopX = x;
            float leftTopY = y;
            // Spans 1080 relative units, the full reference width.
            float rightBottomX = leftTopX+ getIValueFromRelative(1080);
            float rightBottomY = leftTopY+getIValueFromRelative(188);
            RectF dst = new RectF(leftTopX, leftTopY, rightBottomX, rightBottomY);
            canvas.drawBitmap(bmpLowCloud1, src, dst, paintBalloon);
        }

        if (bmpLowCloud2 != null) {
            // Uses the same rect as the first low cloud and is drawn on top of it.
            float x = getIValueFromRelative(0);
            float y = canvas.getHeight()-getIValueFromRelative(188);
            paintBalloon.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpLowCloud2.getWidth(), bmpLowCloud2.getHeight());
            float leftTopX = x;
            float leftTopY = y;
            float rightBottomX = leftTopX+ getIValueFromRelative(1080);
            float rightBottomY = leftTopY+getIValueFromRelative(188);
            RectF dst = new RectF(leftTopX, leftTopY, rightBottomX, rightBottomY);
            canvas.drawBitmap(bmpLowCloud2, src, dst, paintBalloon);
        }

        if (bmpSmallCloud != null) {
            // A 216x88 cloud whose top is 680 units up from the bottom.
            float x = getIValueFromRelative(75);
            float y = canvas.getHeight()-getIValueFromRelative(680);
            paintBalloon.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpSmallCloud.getWidth(), bmpSmallCloud.getHeight());
            float leftTopX = x;
            float leftTopY = y;
            float rightBottomX = leftTopX + getIValueFromRelative(216);
            float rightBottomY = leftTopY + getIValueFromRelative(88);
            RectF dst = new RectF(leftTopX, leftTopY, rightBottomX, rightBottomY);
            canvas.drawBitmap(bmpSmallCloud, src, dst, paintBalloon);
        }
        // Called last, so anything the base class draws lands over the static scene.
        super.onDraw(canvas, currentTime);
    }


    ValueAnimator showAlphaa;

    @Override
    public void onRelease() {
        // Each bitmap is also set to null here, so the null checks in onDraw skip the balloon and
        // cloud layers once they are released.
        if (delCreateObjectRecord(WhiteCloudFramePart.class)) {
            if (bmpBalloon != null && !bmpBalloon.isRecycled()) {
                bmpBalloon.recycle();
                bmpBalloon = null;
            }
            if (bmpSun != null && !bmpSun.isRecycled()) {
                bmpSun.recycle();
                bmpSun = null;
            }
            if (bmpLowCloud1 != null && !bmpLowCloud1.isRecycled()) {
                bmpLowCloud1.recycle();
                bmpLowCloud1 = null;
            }
            if (bmpSmallCloud != null && !bmpSmallCloud.isRecycled()) {
                bmpSmallCloud.recycle();
                bmpSmallCloud = null;
            }
            if (bmpLowCloud2 != null && !bmpLowCloud2.isRecycled()) {
                bmpLowCloud2.recycle();
                bmpLowCloud2 = null;
            }
        }


    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
    }

}
