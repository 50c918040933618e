/*
 * Fills itself with black and draws its bitmap center-cropped to the view's aspect ratio, scaled
 * to cover the whole view. setBmp takes over the bitmap it is given, recycling the one it
 * replaces.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BitmpBgView extends View {
    private Bitmap bitmap;
    private int backgroundColor;
    private Rect srcRect;
    private RectF dstRect;

    public BitmpBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = Color.BLACK;
        srcRect = new Rect();
        dstRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            float p = (float) h / w;//图片的高宽比
            float vp = (float) getHeight() / (float) getWidth(); //视图的高宽比

            int cw = w;
            int ch = h;
            // Example: a 1000x500 bitmap in a 400x400 view has p 0.5 and vp 1, so the width is cut
            // to 500 / 1 = 500 and cx = 250, giving the source rect (250, 0, 750, 500).
            if (p > vp) { //压缩图片高，w不变
                ch = (int) (w * vp);
            } else {// 压缩图片宽，h不变
                cw = (int) (h / vp);
            }
            int cx = (bitmap.getWidth() - cw) / 2;
            int cy = (bitmap.getHeight() - ch) / 2;
            srcRect.set(cx, cy, cw + cx, ch + cy);
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    public void setBmp(Bitmap bmp) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = bmp;
        invalidate();
    }
}
