/*
 * Draws one image from the frame/bigbow asset folder over the canvas while currentTime lies within
 * [startTime, endTime], enlarged so that its top-left part extends past the canvas. The bitmap
 * list and the createSum counter are static: the first constructor call at count 0 loads the
 * folder, each instance adds one, and release recycles everything once the count falls back to 0.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class RainbowBIgFramePart extends FramePart {
	
	// bitmaps are shared: loaded by the first instance, recycled by the last one released
	private static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private static int createSum = 0;
    /**
     * A fixed asset folder; unlike in RabbitFramePart, it is not passed to the constructor.
     */
    private String framePath = "frame/bigbow";

	
    public RainbowBIgFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if(createSum == 0){
            loadBitmapList();
        }
        createSum++;
    }

    public RainbowBIgFramePart(){
        // The no-arg form still increments createSum, so it also needs a matching release before
        // the shared images are recycled.
        this(0, 0, 0, 0, 0);
    }

    private void loadBitmapList(){
        bitmapList = new ArrayList<Bitmap>();
        try{
            String[] names = AppContextHolder.appContext.getAssets().list(framePath);
            for (String name : names){
                bitmapList.add(getImageFromAssets(framePath +"/"+ name));
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new RainbowBIgFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if(bitmapList == null) return;
        if(startTime > currentTime || currentTime > endTime){
            return;
        }else{
            // Only the first listed image is ever drawn; the rest are loaded and recycled together
            // with it.
            frameBmp = bitmapList.get(0);
        }
        if(frameBmp != null && !frameBmp.isRecycled()){
            Rect src = null;
            float animRatio = frameBmp.getWidth() / (float)phoneWidth;
            float awfp = frameWidth * animRatio;
            float ahfp = frameHeight * animRatio;
            int left = 0, top = 0, right, bottom;
            // Example: phoneWidth 720, a bitmap 1440 wide and frameWidth 720 give animRatio 2 and
            // awfp 1440, which is not smaller than the bitmap, so the full width 0 to 1440 is
            // used.
            if(frameBmp.getWidth() > awfp){
                left = (frameBmp.getWidth() - (int)awfp) / 2;
                right = (int)awfp + left;
            }else{
                right = frameBmp.getWidth();
                left = 0;
            }

            if(frameBmp.getHeight() > ahfp){
                top = (frameBmp.getHeight() - (int)ahfp) / 2;
                bottom = (int)ahfp + top;
            }else{
                bottom = frameBmp.getHeight();
                top = 0;
            }
            src = new Rect(left, top, right, bottom);
            // The destination starts at minus dip2px(50) horizontally and minus dip2px(55)
            // vertically but still ends at the canvas edge, so the crop is stretched slightly
            // larger and its left and top margins fall outside the canvas.
            RectF rectF = new RectF(0-DisplayUtil.dip2px(AppContextHolder.appContext,50), 0-DisplayUtil.dip2px(AppContextHolder.appContext,55), canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, src, rectF, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        if(createSum == 0){
            if(bitmapList != null){
                for (Bitmap bmp : bitmapList){
                    if(bmp != null && !bmp.isRecycled()){
                        bmp.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }

    @Override
    public FramePart copy() {
        return new RainbowBIgFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return -456998282;
    }

}
