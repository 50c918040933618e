/*
 * Video sticker that plays an animated GIF in step with the video clock. The constructor reads the
 * GIF's duration and frame count and derives a per-frame interval. draw and drawInBitmapCanvas map
 * a timestamp to a frame index, fetch that frame into stickerBmp only when the index changes, and
 * draw it with the sticker's matrix and fading alpha. release frees the GifDrawable after the
 * parent's resources.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

public class GifVideoSticker extends VideoSticker {
    private GifDrawable gifDrawable;
    /**
     * Index of the frame now held in stickerBmp. Each draw compares against it, so the GIF is
     * decoded only when the frame changes.
     */
    private int gifCurrentIndex = 0;
    private double waitGifFrameTime;
    private double waitVideoFrameTime;
    private long gifDuration;
    private int gifNumber;

    public GifVideoSticker(Context context) {
        super(context);
    }

    public GifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable = gifDrawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // gifDuration / gifNumber is integer division of a long by an int and is widened to double
        // only afterwards, so the fraction is dropped: 1000 / 30 gives 33.0. A GIF with zero
        // frames makes this division throw ArithmeticException.
        waitGifFrameTime = gifDuration / gifNumber;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    @Override
    public void draw(Canvas canvas, long usTime) {
        int frame;
        // Nothing is drawn outside the sticker's time range; both startTime and endTime count as
        // inside.
        if (startTime > usTime || usTime > endTime) {
            return;
        }
        fadingAlpha(usTime); //更新透明度
        mPaint.setAlpha(mShowAlpha);
        Matrix drawMatrix = null;

        // For a moving sticker the matrix comes from the saved location for this time. If none is
        // found, drawMatrix stays null, and the frame is fetched but not drawn.
        if (isChangeLocation) {
            StickerShowState loaction = getPreviousStickerLocation(usTime);
            if (loaction != null)
                drawMatrix = loaction.matrix;


        } else {
            drawMatrix = getShowMatrix(usTime); //获取绘制的矩阵
        }
        if (gifDrawable == null) {
            return;
        }

        // Elapsed time is divided by the rounded frame interval and wrapped by the frame count, so
        // the GIF loops. Example: interval 33, 30 frames and 1500 elapsed give 1500 / 33 = 45, and
        // 45 % 30 = 15.
        frame = (int) ((usTime - startTime) / Math.round(waitGifFrameTime)) % gifNumber;

        if (frame != gifCurrentIndex) {
            // The old frame bitmap is recycled to free its memory before seekToFrameAndGet
            // supplies the new one.
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = frame;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }
        if (stickerBmp != null && !stickerBmp.isRecycled() && drawMatrix != null) {
            canvas.drawBitmap(stickerBmp, drawMatrix, mPaint);
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long usTime) {

        int frame;

        if (startTime > usTime || usTime > endTime) {
            return;
        }

        fadingAlpha(usTime); //更新透明度
        mPaint.setAlpha(mShowAlpha);

        // Unlike draw, this path always uses getShowMatrix and ignores isChangeLocation.
        Matrix drawMatrix = getShowMatrix(usTime); //获取绘制的矩阵
        if (gifDrawable == null) {
            return;
        }

        frame = (int) ((usTime - startTime) / Math.round(waitGifFrameTime)) % gifNumber;

        if (frame != gifCurrentIndex) {
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = frame;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            // The matrix is copied so the scale for this canvas does not change the shown matrix.
            // The scale maps canvasWidth to the target canvas: drawing into a 1080-wide canvas
            // with canvasWidth 540 doubles the sticker.
            Matrix drawMatrix2 = new Matrix(drawMatrix);
            float scale = (float) canvas.getWidth() / canvasWidth;
            drawMatrix2.postScale(scale, scale);
            canvas.drawBitmap(stickerBmp, drawMatrix2, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
        // Once gifDrawable is null, later draw calls return before touching it.
        gifDrawable = null;
    }
}
