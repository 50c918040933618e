/*
 * Paints a fixed camera-viewfinder overlay on every frame: an inset white border, three asset
 * icons along the top, a centre dot, four corner brackets, and four smaller brackets around the
 * centre. All sizes come from getIValueFromRelative, and only the icon and crosshair placement
 * depend on the canvas shape. Icon bitmaps are static and shared by all instances; they load only
 * when addCreateObjectRecord returns true and are recycled only when delCreateObjectRecord returns
 * true. Touches do nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * 画框
 */
public class CameraFramePart extends AbsTouchAnimPart {
    /**
     * paths[0], paths[1] and paths[2] load into bmpBattery, bmpREC and bmpLight, in that order.
     */
    private static String[] paths = {"frame/camera_frame/1.png", "frame/camera_frame/2.webp", "frame/camera_frame/3.png"};
    private static Bitmap bmpBattery, bmpREC, bmpLight;

    private Paint mPaint;
    private Paint paintBattery;
    private Paint paintREC;
    private Paint paintCircle;
    private Paint paintLight;

    public CameraFramePart(Context context, long duration) {
        super(context, duration);
        // Paints are created per instance, and their colour, style and anti-alias settings are
        // applied again on each onDraw.
        mPaint = new Paint();
        paintBattery = new Paint();
        paintREC = new Paint();
        paintCircle = new Paint();
        paintLight = new Paint();
        if (addCreateObjectRecord(CameraFramePart.class)) {
            bmpBattery = getImageFromAssets(paths[0]);
            bmpREC = getImageFromAssets(paths[1]);
            bmpLight = getImageFromAssets(paths[2]);
        }
    }

    @Override
    public void onDraw(Canvas canvas, long realTime) {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getIValueFromRelative(5));
        // The border is inset by this padding on all four sides of the canvas.
        int padding = getIValueFromRelative(35);
        canvas.drawRect(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding, mPaint);
        float scale = 1.0f;
        float glRatio = (float) canvas.getWidth() / (float) canvas.getHeight();
        // Only a clearly tall canvas gets scale 1.2: 720x1280 gives 0.5625, which is below 0.8,
        // while a square 1080x1080 keeps 1.0.
        if (glRatio < 0.8f) {
            scale = 1.2f;
        }
        if (bmpBattery != null) {
            float battery_x = getIValueFromRelative(200);
            // Moves the icon down by half its height times (scale-1); a 40 px tall bitmap at scale
            // 1.2 moves 20*0.2=4 px.
            float battery_y = getIValueFromRelative(53) + ((bmpBattery.getHeight() / 2) * (scale - 1));
            paintBattery.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpBattery.getWidth() * scale), (int) (bmpBattery.getHeight() * scale));
            // The destination box is always 80x35 relative units; src is the bitmap's bounds
            // multiplied by scale.
            RectF dst = new RectF(battery_x, battery_y, battery_x + getIValueFromRelative(80), battery_y + getIValueFromRelative(35));
            canvas.drawBitmap(bmpBattery, src, dst, paintBattery);
        }
        if (bmpREC != null) {
            // The REC icon is placed relative to the right edge, 240 units in, so it tracks the
            // canvas width.
            float movie_x = canvas.getWidth() - getIValueFromRelative(240) + (bmpREC.getWidth() / 2) * (scale - 1);
            float movie_y = getIValueFromRelative(18) + getIValueFromRelative(35) + (bmpREC.getHeight() / 2) * (scale - 1);
            paintREC.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpREC.getWidth() * scale), (int) (bmpREC.getHeight() * scale));
            RectF dst = new RectF(movie_x, movie_y, movie_x + getIValueFromRelative(80), movie_y + getIValueFromRelative(35));
            canvas.drawBitmap(bmpREC, src, dst, paintREC);
        }

        if (bmpLight != null) {
            float light_x = getIValueFromRelative(160);
            float light_y = getIValueFromRelative(53) + (bmpLight.getHeight() / 2) * (scale - 1);
            paintLight.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpLight.getWidth() * scale), (int) (bmpLight.getHeight() * scale));
            RectF dst = new RectF(light_x, light_y, light_x + getIValueFromRelative(25), light_y + getIValueFromRelative(35));
            canvas.drawBitmap(bmpLight, src, dst, paintLight);
        }

        // Integer division, so an odd width such as 721 gives a centre x of 360.
        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, getIValueFromRelative(12), paintCircle);

        //画线
        Paint paint = new Paint();

        // The corner brackets use X insets of 70 and 150 and Y insets of 70 and 230, mirrored from
        // the right and bottom edges.
        float startX1 = getIValueFromRelative(70);
        float endX1 = canvas.getWidth() - getIValueFromRelative(70);
        float startX2 = getIValueFromRelative(150);
        float endX2 = canvas.getWidth() - getIValueFromRelative(150);

        float startY1 = getIValueFromRelative(70);
        float endY1 = getIValueFromRelative(230);
        float startY2 = canvas.getHeight() - getIValueFromRelative(70);
        float endY2 = canvas.getHeight() - getIValueFromRelative(230);

        // drawLines reads four floats per segment, so these 32 values make 8 segments: each corner
        // gets an 80-long horizontal arm and a 160-long vertical arm, for example from (70,70) to
        // (150,70) and from (70,70) to (70,230).
        float[] points = {
                startX1, startY1, startX2, startY1, startX1, startY1, startX1, endY1,
                endX1, startY1, endX2, startY1, endX1, startY1, endX1, endY1,
                startX1, startY2, startX2, startY2, startX1, startY2, startX1, endY2,
                endX1, startY2, endX2, startY2, endX1, startY2, endX1, endY2
        };

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getIValueFromRelative(5));
        canvas.drawLines(points, paint);
        //画十字
        float ratio = 1.0f;
        // Any non-square canvas, tall or wide, shrinks the centre brackets to 80%.
        if (canvas.getWidth() != canvas.getHeight()) {
            ratio = 0.8f;
        }
        // The centre brackets form a square of half-size 120*ratio around the centre, with arms
        // running from 120 to 40 units out; each row of points1 draws one bracket's horizontal and
        // vertical arm.
        float line_y1_x1 = canvas.getWidth() / 2 - getIValueFromRelative(120) * ratio;
        float line_y1_x2 = canvas.getWidth() / 2 + getIValueFromRelative(40) * ratio;
        float line_y2_x1 = canvas.getWidth() / 2 - getIValueFromRelative(40) * ratio;
        float line_y2_x2 = canvas.getWidth() / 2 + getIValueFromRelative(120) * ratio;

        float line_x1_y1 = canvas.getHeight() / 2 - getIValueFromRelative(120) * ratio;
        float line_x1_y2 = canvas.getHeight() / 2 - getIValueFromRelative(40) * ratio;
        float line_x2_y1 = canvas.getHeight() / 2 + getIValueFromRelative(120) * ratio;
        float line_x2_y2 = canvas.getHeight() / 2 + getIValueFromRelative(40) * ratio;

        float[] points1 = {
                line_y1_x1, line_x1_y1, line_y2_x1, line_x1_y1, line_y1_x1, line_x1_y1, line_y1_x1, line_x1_y2,
                line_y1_x2, line_x1_y1, line_y2_x2, line_x1_y1, line_y2_x2, line_x1_y1, line_y2_x2, line_x1_y2,
                line_y1_x1, line_x2_y1, line_y2_x1, line_x2_y1, line_y1_x1, line_x2_y1, line_y1_x1, line_x2_y2,
                line_y1_x2, line_x2_y1, line_y2_x2, line_x2_y1, line_y2_x2, line_x2_y1, line_y2_x2, line_x2_y2,
        };
        canvas.drawLines(points1, paint);

        // Base-class drawing runs after the overlay, so anything it paints lands on top of it.
        super.onDraw(canvas, realTime);
    }


    @Override
    public void onRelease() {
        // Recycled bitmaps are set to null, so onDraw's null checks skip the icons afterwards.
        if (delCreateObjectRecord(CameraFramePart.class)) {
            if (bmpBattery != null && !bmpBattery.isRecycled()) {
                bmpBattery.recycle();
                bmpBattery = null;
            }
            if (bmpREC != null && !bmpREC.isRecycled()) {
                bmpREC.recycle();
                bmpREC = null;
            }
            if (bmpLight != null && !bmpLight.isRecycled()) {
                bmpLight.recycle();
                bmpLight = null;
            }
        }
    }

    @Override
    protected void onTouch(float relativeX, float relativeY, long realTime) {

    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so every instance has the same hash.
        return 636473659;
    }
}
