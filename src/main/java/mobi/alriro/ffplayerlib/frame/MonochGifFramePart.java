/*
 * Draws the current GIF frame, centre-cropped and stretched over the whole canvas, then dims it
 * with a translucent black fill, using the frame state inherited from GifFramePart.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Gif滤镜
 */

public class MonochGifFramePart extends GifFramePart {
    public MonochGifFramePart(Context context) {
        super(context);
    }

    public MonochGifFramePart(int phoneWidth, Context context, String gifPath, long startTime, long endTime, float frameW, float frameH) {
        super(phoneWidth, context, gifPath, startTime, endTime, frameW, frameH);
    }

    @Override
    public FramePart copy() {
        // Copies keep the same dimensions and GIF path, and since hashCode depends only on
        // gifPath, a copy hashes the same as its source.
        return new MonochGifFramePart(phoneWidth,context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new MonochGifFramePart(phoneWidth,context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }
    @Override
    public int hashCode() {
        return gifPath.hashCode();
    }

    @Override
    public void draw(Canvas canvas, long vp) {
        // Draws nothing outside startTime to endTime inclusive.
        if (startTime > vp || vp > endTime) {
            return;
        }

        // The frame index is elapsed time over the rounded per-frame delay, wrapped by the frame
        // count: with a 100 ms delay and 12 frames, 1350 ms in gives frame 1.
        int showFrame = (int) ((vp - startTime) / Math.round(waitGifFrameTime));
        showFrame = showFrame % gifNumber;
        if (frameSequenceHolder == null) {
            return;
        }
        // Decodes into frameBmp only when the index changes, so repeated draws within one frame
        // reuse the bitmap.
        if (showFrame != gifCurrentIndex) {
            gifCurrentIndex = showFrame;
            frameSequenceHolder.getFrame(frameBmp, showFrame);
        }

        if (frameBmp == null || frameBmp.isRecycled()) {
            return;
        }

        // Crops a centred region sized to the frame in bitmap pixels: a 720-wide bitmap on a 1080
        // phone gives scale 0.667, so a 1080 by 1080 frame becomes 720 by 720, and a 720 by 1280
        // bitmap is cropped to rows 280 to 1000.
        float scale = frameBmp.getWidth() / (float) phoneWidth;
        float drawW = frameWidth * scale;
        float drawH = frameHeight * scale;

        int startX = 0;
        int endX = frameBmp.getWidth();
        if (frameBmp.getWidth() > drawW) {
            startX = (frameBmp.getWidth() - (int) drawW) / 2;
            endX = startX + (int) drawW;
        }

        int startY = 0;
        int endY = frameBmp.getHeight();
        if (frameBmp.getHeight() > drawH) {
            startY = (frameBmp.getHeight() - (int) drawH) / 2;
            endY = startY + (int) drawH;
        }

        Rect rs = new Rect(startX, startY, endX, endY);
        RectF rt = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(frameBmp, rs, rt, mPaint);
        // A black fill at alpha 50 over the clip bounds dims everything drawn there.
        Rect r = canvas.getClipBounds();
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(50);
        canvas.drawRect(r, p);

    }


}
