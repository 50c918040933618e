/*
 * Draws one asset image as a square centred on the canvas, fading in and out over time. The bitmap
 * is static: the constructor loads it when the instance count createSum goes from 0 to 1, and
 * release recycles it when the count returns to 0. Every constructed instance therefore needs
 * exactly one release.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 母亲节贴图
 */
public class MOMFramePart extends FramePart {
    protected Context context;

    protected String imgPath = "frame/mom/mom.png";
    private static Bitmap bitmap;
    private static int createSum = 0;
    private int alpha = 0;

    /**
     * This constructor counts as an instance like any other, so release stays paired.
     */
    public MOMFramePart() {
        this(0, null, 0L, 0L, 0.0F, 0.0F);
    }

    public MOMFramePart(int phoneWidth, Context c, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        this.context = c;
        if (createSum == 0) {
            loadBitmap();
        }
        createSum++;

    }

    private void loadBitmap() {
        bitmap = getImageFromAssets(imgPath);
    }

    @Override
    public void setEndTime(long endTime) {
        // Stores an end 300 ms later than the one requested.
        this.endTime = endTime + 300;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if (startTime > currentTime || currentTime > endTime) return;

        // Alpha is the ms since start during the first 255 ms, the ms until end during the last
        // 255, and opaque otherwise. For example, with start 0 and end 3300, alpha is 100 at 100
        // ms, 255 at 1000 and 100 at 3200.
        if (currentTime - startTime > 255 && endTime - currentTime > 255) {
            alpha = 255;
        } else if (currentTime - startTime <= 255) {
            alpha = (int) (currentTime - startTime);
        } else {
            alpha = (int) (endTime - currentTime);
        }

        if(bitmap == null || bitmap.isRecycled()){
            return;
        }

        Rect src = null;
        float w, h;
        float l, t;
        RectF dst = null;

        if (canvas.getWidth() < canvas.getHeight()) {
            w = canvas.getWidth();
            h = canvas.getWidth();
        } else {
            w = canvas.getHeight();
            h = canvas.getHeight();
        }

        l = (canvas.getWidth() - w) / 2;
        t = (canvas.getHeight() - h) / 2;

        src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst = new RectF(l, t, l + w, t + h);
        // The alpha is set on the inherited mPaint, so it stays on that paint after this draw.
        mPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    @Override
    public FramePart copy() {
        // Copies add to createSum like any other instance.
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return imgPath.hashCode();
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        if (createSum == 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
