/*
 * Describes an image resource with a group name and a display width, and loads its icon bitmap
 * according to where the icon lives. getIconBitmap decodes resource icons directly and asset icons
 * shrunk by 2, or by 4 on low-end devices; getDiyIconBitmap decodes cached icon files with a
 * sample size of 3.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

public class VideoStickerRes extends WBImageRes {
    private int showWidth;

    /**
     * Only CACHE icons are decoded, with inJustDecodeBounds switched back off so a real bitmap is
     * returned; any other type yields null.
     */
    public Bitmap getDiyIconBitmap() {

        Bitmap bp = null;
        if (iconType == WBRes.LocationType.CACHE) {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inSampleSize = 3;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inJustDecodeBounds = false;
            bp =  BitmapFactory.decodeFile(getIconFileName(), opt);
        }
        return bp;
    }

    private String groupName;
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Neither a file name nor a resource id (-1 marks none), so there is nothing to load.
        if(iconFileName == null && iconID == -1){
            return null;
        }

        if(iconType == WBRes.LocationType.RES){
            return AssetBitmapLoader.loadBitmap(getResources(), iconID);
        }else if(iconType == WBRes.LocationType.ASSERT){
            int shrinkScale = 2;
            if (AppContextHolder.isLowPhone) {
                shrinkScale = 4;
            }
            return AssetBitmapLoader.loadBitmap(getResources(), iconFileName, shrinkScale);
        }
        return null;
    }
}
