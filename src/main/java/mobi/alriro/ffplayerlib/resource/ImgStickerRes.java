/*
 * Image sticker resource that loads its bitmaps from resources, assets or a cache file, chosen by
 * imageType, and records an add time.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.resource.WBRes;

public class ImgStickerRes extends VideoStickerRes{
    private long addTime;

    public long getAddTime() {
        return addTime;
    }

    @Override
    public Bitmap getDiyIconBitmap() {
        Bitmap bitmap = null;
        // Only cache-type images get a DIY icon; every other type returns null.
        if (imageType== WBRes.LocationType.CACHE) {

                // 解码查找的位图，
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // 设置它只获得文件大小
                opts.inJustDecodeBounds = true;

                // 缩放预览图框架的常见倍数
                opts.inSampleSize = 12;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // inJustDecodeBounds is set back to false, so decodeFile below returns real
                // pixels. inSampleSize 12 asks for subsampling by 12 on each side, which the
                // decoder may round down to a power of two.
                opts.inJustDecodeBounds = false;
                // 解码文件路径
            bitmap = BitmapFactory.decodeFile(getIconFileName(),opts);
        }

        return bitmap;
    }

    @Override
    public Bitmap getIconBitmap() {
        // The icon is decoded from the image file name, not iconFileName. The loader gets 4 on low
        // phones and 2 otherwise.
        return AssetBitmapLoader.loadBitmap(getResources(), getImageFileName(), AppContextHolder.isLowPhone?4:2);
    }


    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // A null imageType yields null. RES loads by iconID, ASSERT by imageFileName, and CACHE
        // decodes imageFileName from disk at full size. Any other type falls back to the parent's
        // loader.
        if(imageType==null){
            return null;
        }else if(imageType==WBRes.LocationType.RES){
            return AssetBitmapLoader.loadBitmap(getResources(),iconID);
        }else if(imageType==WBRes.LocationType.ASSERT){
            if( AppContextHolder.isLowPhone) {
                return AssetBitmapLoader.loadBitmap(getResources(), imageFileName, 2);
            }else{
                return AssetBitmapLoader.loadBitmap(getResources(), imageFileName);
            }
        }else if(imageType==WBRes.LocationType.CACHE){
            return BitmapFactory.decodeFile(imageFileName);
        }
        else
            return super.getLocalImageBitmap();
    }
}
