/*
 * Draws a camcorder-style overlay on every frame: a battery icon at the lower left, a REC label
 * with a blinking red dot at the upper right, white corner brackets, and a running timecode
 * centred near the bottom. The two icons are held in static fields shared by all instances. They
 * are decoded when addCreateObjectRecord returns true in the constructor and recycled when
 * delCreateObjectRecord returns true in onRelease. The dot's blink comes from seeking showAlphaa
 * to the playback position inside onDraw, so it follows video time rather than the wall clock.
 * onTouch does nothing here.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * 录像带边框部件
 */
public class TksVideotapeFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/tks_videotape/01.webp",
            "frame/tks_videotape/02.webp",
            "frame/tks_videotape/03.webp",
    };
    /**
     * Static, so one decoded copy serves all instances. onDraw skips an icon whose field is null,
     * for example after onRelease has recycled it.
     */
    private static Bitmap bmpBattery;
    private static Bitmap bmpREC;
    private Paint mPaint;
    private Paint paintBattery;
    private Paint paintREC;

    private Paint paintCircle;
    /**
     * This animator is never started. onDraw seeks it with setCurrentPlayTime, and its listener
     * copies the value into paintCircle's alpha.
     */
    ValueAnimator showAlphaa;

    public TksVideotapeFramePart(Context context, long duration) {
        super(context, duration);
        mPaint = new Paint();
        paintBattery = new Paint();
        paintREC = new Paint();
        paintCircle = new Paint();
        //创建对象
        if (addCreateObjectRecord(TksVideotapeFramePart.class)) {
            //提前解码图片
            bmpBattery = getImageFromAssets(paths[0]);
            bmpREC = getImageFromAssets(paths[1]);
        }

        // Each 1000 ms cycle goes linearly from 0 to 255 and back to 0, forever. Reversed cycles
        // give the same values because the keyframes are symmetric. At 250 ms the alpha is about
        // 127, and at 500 ms it peaks at 255.
        showAlphaa = ValueAnimator.ofInt(0, 255, 0);
        showAlphaa.setDuration(1000);
        showAlphaa.setInterpolator(new LinearInterpolator());
        showAlphaa.setRepeatCount(Animation.INFINITE);
        showAlphaa.setRepeatMode(Animation.REVERSE);
        showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                paintCircle.setAlpha(alpha);
            }
        });

    }

    @Override
    public void onDraw(Canvas canvas, long currentPosition) {
        if (bmpBattery != null) {
            // The whole bitmap is stretched into a box 100 by 40 relative units, placed 75 units
            // in from the left and 115 units up from the bottom.
            float cbx = getIValueFromRelative(75);
            float cby = canvas.getHeight() - getIValueFromRelative(115);
            paintBattery.setAntiAlias(true);

            Rect left = new Rect(0, 0, bmpBattery.getWidth(), bmpBattery.getHeight());
            RectF right = new RectF(cbx, cby, cbx + getIValueFromRelative(100), cby + getIValueFromRelative(40));
            canvas.drawBitmap(bmpBattery, left, right, paintBattery);
        }

        if (bmpREC != null) {
            // The REC box spans roughly from width minus 175 to width minus 95 units, starts 65
            // units down from the top and is 35 units tall.
            float cbx = canvas.getWidth() - getIValueFromRelative(50) - getIValueFromRelative(125);
            float cby = getIValueFromRelative(65);
            paintREC.setAntiAlias(true);

            Rect left = new Rect(0, 0, bmpREC.getWidth(), bmpREC.getHeight());
            RectF right = new RectF(cbx, cby, cbx + getIValueFromRelative(80), cby + getIValueFromRelative(35));
            canvas.drawBitmap(bmpREC, left, right, paintREC);
        }

        // The dot's centre is about 68 units in from the right (50 + 35 - 17) and 82 units down,
        // with radius 17, so it sits just right of the REC label and shares its top edge at 65.
        float initX = canvas.getWidth() - getIValueFromRelative(50) - getIValueFromRelative(35) + getIValueFromRelative(17);
        float initY = getIValueFromRelative(65) + getIValueFromRelative(17);
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.RED);
        // The seek calls the update listener right away, so the alpha for this frame is set before
        // drawCircle runs. Doing the seek after drawing would paint the previous frame's alpha.
        showAlphaa.setCurrentPlayTime(currentPosition);
        canvas.drawCircle(initX, initY, getIValueFromRelative(17), paintCircle);

        Paint paint = new Paint();
        float[] lines = null;
        float fxmin;
        float fxmax;
        float sxmin;
        float sxmax;

        float fymin;
        float fymax;
        float symin;
        float symax;
        // This is integer division, so the result is 0 only when width is less than height. For
        // example, 720/1280 = 0 selects the short arms (85 wide, 78 tall). 1280/720 = 1, and a
        // square canvas also gives 1, so both select the long arms (185 wide, 178 tall).
        if (canvas.getWidth() / canvas.getHeight() < 1) {
            fxmin = getIValueFromRelative(35);
            fxmax = canvas.getWidth() - getIValueFromRelative(35);
            sxmin = getIValueFromRelative(120);
            sxmax = canvas.getWidth() - getIValueFromRelative(120);

            fymin = getIValueFromRelative(43);
            fymax = canvas.getHeight() - getIValueFromRelative(43);
            symin = getIValueFromRelative(121);
            symax = canvas.getHeight() - getIValueFromRelative(121);
        } else {
            fxmin = getIValueFromRelative(35);
            fxmax = canvas.getWidth() - getIValueFromRelative(35);
            sxmin = getIValueFromRelative(220);
            sxmax = canvas.getWidth() - getIValueFromRelative(220);

            fymin = getIValueFromRelative(43);
            fymax = canvas.getHeight() - getIValueFromRelative(43);
            symin = getIValueFromRelative(221);
            symax = canvas.getHeight() - getIValueFromRelative(221);
        }

        // Eight segments, two per corner, each starting at the outer corner point and running
        // inward along one axis to the matching inner limit.
        lines = new float[]{
                //左上角
                fxmin, fymin, sxmin, fymin,
                fxmin, fymin, fxmin, symin,
                //右上角
                fxmax, fymin, sxmax, fymin,
                fxmax, fymin, fxmax, symin,
                //左下角
                fxmin, fymax, sxmin, fymax,
                fxmin, fymax, fxmin, symax,
                //右下角
                fxmax, fymax, sxmax, fymax,
                fxmax, fymax, fxmax, symax,
        };

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getIValueFromRelative(5));
        canvas.drawLines(lines, paint);

        // Time elapsed since this part's startTime, printed as hours, minutes, seconds and
        // hundredths. For example, 3723456 ms gives 01:02:03:45; hours do not wrap.
        long cTime = currentPosition - startTime;
        Paint textp = new Paint();
        textp.setAntiAlias(true);
        textp.setTextSize(getIValueFromRelative(40));
        textp.setColor(Color.WHITE);
        String str = String.format("%02d:%02d:%02d:%02d",
                (int) ((cTime / 1000 / 3600)),
                (int) (cTime / 1000 / 60 % 60),
                (int) (cTime / 1000 % 60),
                (int) (cTime / 10 % 100));

        // canvas.getWidth() / 2 is integer division, and half the measured text width is
        // subtracted from it to centre the string.
        float sx = canvas.getWidth() / 2 - textp.measureText(str) / 2;

        canvas.drawText(str, sx, canvas.getHeight() - getIValueFromRelative(53), textp);
        // Called last so anything the base class draws lands on top of this overlay.
        super.onDraw(canvas, currentPosition);
    }

    /**
     * The shared icons are recycled and nulled only when delCreateObjectRecord returns true;
     * otherwise they are left untouched.
     */
    @Override
    public void onRelease() {
        //对象释放记录
        if (delCreateObjectRecord(TksVideotapeFramePart.class)) {
            //释放bitmap
            if (bmpBattery != null && !bmpBattery.isRecycled()) {
                bmpBattery.recycle();
                bmpBattery = null;
            }
            if (bmpREC != null && !bmpREC.isRecycled()) {
                bmpREC.recycle();
                bmpREC = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentPosition) {

    }

    @Override
    public int hashCode() {
        // The same constant for every instance of this class.
        return 258452799;
    }
}
