/*
 * Touch animation resource that pairs an assets icon with a Class object.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.resource.WBRes;

public class TouchAnimRes extends WBRes {
    private Class aClass;
    @Override
    public Bitmap getIconBitmap() {
        // iconType is not checked: the icon always comes from iconFileName in assets, with an
        // extra argument 2 on low phones.
        if(AppContextHolder.isLowPhone){
            return AssetBitmapLoader.loadBitmap(getResources(), iconFileName, 2);
        }
        else {
            return AssetBitmapLoader.loadBitmap(getResources(), iconFileName);
        }
    }

    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }
}
