/*
 * Frame resource holding a frame path, with an icon loaded from a resource ID or an assets file.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.lib.resource.WBRes;

public class FrameRes extends WBRes {
    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
    @Override
    public Bitmap getIconBitmap() {
        // Null when there is no icon name and iconID is still -1.
        if(iconFileName==null&&iconID==-1){
            return null;
        }
        if(iconType==LocationType.RES){
            return AssetBitmapLoader.loadBitmap(getResources(),iconID);
        }else if(iconType==LocationType.ASSERT){
            // Assets icons pass 2 to the loader on every device, unlike FilterRes, which does so
            // only on low phones. Any other iconType falls through to null.
            return AssetBitmapLoader.loadBitmap(getResources(),iconFileName, 2);
        }
        return null;
    }
}
