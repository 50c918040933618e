/*
 * Draws one water frame bitmap over the whole canvas, cropped around the bitmap centre to the
 * frame's size scaled into bitmap pixels. It draws only while the draw time lies within startTime
 * to endTime. The bitmap list is static and guarded by the counter createSum: the constructor
 * loads the list when createSum is zero and then increments it. release decrements createSum and
 * recycles the bitmaps when it reaches zero, so every constructed instance, copies included, must
 * be released exactly once.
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

public class WaterFramePart  extends FramePart {

    private String framePath = "frame/water";
    /**
     * Filled with every file in the asset directory, but draw only uses the first entry.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();
    private static int createSum;

    private void loadBitmapList(){
        // A fresh list is assigned before listing the assets, so an IOException leaves it empty.
        bitmapList = new ArrayList<>();
        try {
            String[] files = AppContextHolder.appContext.getAssets().list(framePath);
            for(String fp: files){
                bitmapList.add(getImageFromAssets(framePath + "/" + fp));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @Override
    public FramePart copy(long s, long e) {
        // Each copy goes through the constructor and so raises createSum; it needs its own
        // release.
        return new WaterFramePart(phoneWidth,s,e,frameWidth,frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long t) {
        if(bitmapList ==null){
            return;
        }

        // Skips drawing when t falls before startTime or after endTime.
        if((startTime>t||t>endTime)){
            return;
        }

        frameBmp = bitmapList.get(0);
        if(frameBmp == null || frameBmp.isRecycled()){
            return;
        }

        // Maps phone units to bitmap pixels. For example, a 1080-wide bitmap with phoneWidth 540
        // gives scale 2, so a 400x300 frame crops 800x600. From a 1080x1920 bitmap that crop is
        // the centred rect (140, 660, 940, 1260).
        float scale = (float) frameBmp.getWidth() / phoneWidth;
        float fw = frameWidth * scale;
        float fh = frameHeight * scale;

        int x = 0;
        int x2 = frameBmp.getWidth();
        int y = 0;
        int y2 = frameBmp.getHeight();

        if(frameBmp.getWidth() > fw){
            x = (frameBmp.getWidth() - (int) fw) /2;
            x2 = x + (int) fw;
        }
        if(frameBmp.getHeight() > fh){
            y = (frameBmp.getHeight() - (int) fh) /2;
            y2 = y + (int) fh;
        }
        // The crop is stretched onto the full canvas, so its aspect ratio follows the canvas
        // rather than the bitmap.
        Rect src = new Rect(x,y,x2,y2);
        RectF dstF = new RectF(0,0,canvas.getWidth(),canvas.getHeight());

        canvas.drawBitmap(frameBmp,src,dstF,mPaint);
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        if(createSum == 0){
            if(bitmapList !=null){
                for (Bitmap bitmap: bitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }

    public WaterFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if(createSum == 0){
            loadBitmapList();
        }
        createSum++;
    }

    public WaterFramePart() {
        // Zero size and times, but it still counts in createSum like any other instance.
        this(0,0,0,0,0);
    }

    @Override
    public FramePart copy() {
        return new WaterFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return -1117719607;
    }
}
