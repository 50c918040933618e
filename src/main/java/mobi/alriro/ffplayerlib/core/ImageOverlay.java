/*
 * Holds one bitmap loaded from an asset, its width-to-height ratio, and three scale factors that
 * useAlternateRatios swaps for a second set. Loading a new bitmap or calling recycleBitmap
 * recycles the previous one first, so callers must not keep using a bitmap returned earlier.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

/**
 * 图片叠加
 */
public class ImageOverlay {
    private Bitmap bitmap;
    private float ratioLow = 0.25f;
    private float ratioMid = 0.01944444444f;
    private float ratioHigh = 0.0025f;
    private float aspectRatio = 1f;

    public ImageOverlay() {
    }

    public void loadBitmap(Resources resources, String assetPath){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap = AssetBitmapLoader.loadBitmap(resources, assetPath);
        // The loader must return a bitmap; for a 200x100 image this gives 2.0.
        aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
    }

    public float getRatioMid() {
        return ratioMid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getRatioLow() {
        return ratioLow;
    }

    public void recycleBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        // aspectRatio keeps the last loaded value.
        bitmap = null;
    }

    public void useAlternateRatios(){
        ratioLow = 0.20555556f;
        ratioMid = 0.04166666667f;
        ratioHigh = 0.0125f;
    }

    public float getRatioHigh() {
        return ratioHigh;
    }
}
