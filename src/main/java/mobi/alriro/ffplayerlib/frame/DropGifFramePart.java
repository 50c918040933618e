/*
 * Draws a GIF-based frame whose current animation frame is picked from the play time, cropped to a
 * centred, top-anchored region that matches the frame's size relative to the phone width, and then
 * stretched over the whole canvas. The copy methods build a new part with the same path and size,
 * optionally with new start and end times. Hashing follows the GIF path, so parts with the same
 * path hash alike.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

public class DropGifFramePart extends GifFramePart {

    public DropGifFramePart(int phoneWidth, Context context, String gifPath, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, context, gifPath, startTime, endTime, frameWidth, frameHeight);
    }
    public DropGifFramePart(Context context)
    {
        super(context);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // Same GIF and frame size as this part, but with the given time window.
        return new DropGifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime,
                frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new DropGifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime,
                frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return gifPath.hashCode();
    }


    @Override
    public void draw(Canvas canvas, long playTime) {
        // Outside [startTime, endTime] nothing is drawn; at exactly startTime timePlayed is 0,
        // which the check below also skips.
        if(startTime > playTime || playTime > endTime){
            return;
        }
        long timePlayed = playTime - startTime;

        double waitGifFrameTime = this.waitGifFrameTime;

        if(waitGifFrameTime <=0) return;
        if(timePlayed>0){

            // Frame index loops over the GIF: with waitGifFrameTime 40 and timePlayed 1000, 1000 /
            // 40 = 25, then 25 % gifNumber.
            int index = (int) (timePlayed / Math.round(waitGifFrameTime)) % gifNumber;

            if(frameSequenceHolder == null) return;

            // Decodes into the reused frameBmp only when the index changes, so repeated draws
            // within one GIF frame cost no decode.
            if(index != gifCurrentIndex){
                gifCurrentIndex = index;
                frameSequenceHolder.getFrame(this.frameBmp, index);
            }

            if(frameBmp != null && !frameBmp.isRecycled()) {
                // Bitmap pixels per phone pixel; e.g. a 720-wide bitmap on a 1080 phone gives
                // 0.667.
                float cutBitmapW = (float) frameBmp.getWidth()/phoneWidth;

                float cutW = frameWidth * cutBitmapW;
                float cutH = frameHeight * cutBitmapW;

                int left = 0;
                int right = frameBmp.getWidth();
                int bottom = frameBmp.getHeight();

                // Crops horizontally around the centre: with a 720-wide bitmap and cutW 600, left
                // = 60 and right = 660.
                if(frameBmp.getWidth() > cutW){
                    left = (frameBmp.getWidth() - (int)cutW)/2;
                    right = left + (int)cutW;
                }

                // Vertical crop keeps the top rows only, cutting from the bottom.
                if(frameBmp.getHeight() > cutH){
                    bottom = (int)cutH;
                }

                Rect src = new Rect(left, 0, right, bottom);
                // The cropped region is scaled to fill the full canvas, so aspect ratio follows
                // the canvas.
                RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(frameBmp, src, dst, mPaint);
            }

        }

    }
}
