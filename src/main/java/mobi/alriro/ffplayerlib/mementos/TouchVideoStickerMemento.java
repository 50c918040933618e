/*
 * Extends the sticker memento with an ordered trail of touch points (time, x, y), and builds a
 * TouchVideoSticker by loading the sticker bitmap. How the bitmap is loaded depends on imageType:
 * asset images go through AssetBitmapLoader, and cached images are decoded from a file. Any other
 * type yields no bitmap, and createVideoSticker then returns null.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

//跳动贴纸备忘录
public class TouchVideoStickerMemento extends VideoStickerMemento{
    private static final long serialVersionUID = 1L;
    private List<StickerPoint> stickerPoints=new ArrayList<>();

    /**
     * Appends in call order, without sorting by time or removing repeated points.
     */
    public void addTouchPath(long startTime,float x,float y){
        StickerPoint stickerPoint=new StickerPoint();
        stickerPoint.time=startTime;
        stickerPoint.x=x;
        stickerPoint.y=y;
        stickerPoints.add(stickerPoint);
    }

    @Override
    public VideoSticker createVideoSticker() {
        //跳动贴纸
        VideoSticker videoSticker=new TouchVideoSticker(AppContextHolder.appContext);
        // The sticker is constructed before the bitmap is checked; when loading fails, that
        // sticker is dropped and null is returned.
        Bitmap bmp=getLocalImageBitmap();
        if(bmp==null){
            return null;
        }
        videoSticker.setStickerBmp(bmp);
        return videoSticker;
    }

    public Bitmap getLocalImageBitmap(){
        WBRes.LocationType imageType = this.imageType;
        if(imageType== WBRes.LocationType.ASSERT){
            try {
                // Low-end devices use the three-argument loader overload with 2, while other
                // devices use the two-argument form. A loading exception is logged and turned into
                // a null result.
                if(AppContextHolder.isLowPhone){
                    return AssetBitmapLoader.loadBitmap(AppContextHolder.appContext.getResources(),srcFilePath,2);
                }else {
                    return AssetBitmapLoader.loadBitmap(AppContextHolder.appContext.getResources(),srcFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else if(imageType== WBRes.LocationType.CACHE){
            File file = new File(srcFilePath);
            // A missing cache file returns null without attempting to decode.
            // BitmapFactory.decodeFile can still return null for a file it cannot decode.
            if(file.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(srcFilePath);
                return bitmap;
            }
            return null;
        }
        return null;
    }


    public List<StickerPoint> getStickerPoints() {
        return stickerPoints;
    }

    /**
     * One recorded touch, holding the startTime, x and y passed to addTouchPath.
     */
    public class StickerPoint implements Serializable{
        public long time;
        public float x;
        public float y;
    }
}
