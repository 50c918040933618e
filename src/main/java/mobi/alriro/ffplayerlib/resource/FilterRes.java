/*
 * Filter resource that names a GPU filter type, an int filter type, a set of filter file paths and
 * a color, and loads its own icon. getIconBitmap picks the icon source from the inherited fields:
 * iconType selects between a resource ID and an assets file name.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class FilterRes extends WBRes {

    private GPUFilterType gpuFilterType;
    private int filterType;
    /**
     * The array reference is stored and returned as is, so later changes to that array show up
     * through getFilterPaths.
     */
    private String[] filterPaths;

    private int color;


    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public String[] getFilterPaths() {
        return filterPaths;
    }

    public void setFilterPaths(String[] filterPaths) {
        this.filterPaths = filterPaths;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Bitmap getIconBitmap() {
        // With no icon name and an iconID of -1 there is no icon, so null is returned before
        // iconType is checked.
        if (iconFileName == null && iconID == -1) {
            return null;
        } else if (iconType == LocationType.RES) {
            return AssetBitmapLoader.loadBitmap(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT) {
            // When AppContextHolder.isLowPhone is set, the loader gets an extra argument of 2;
            // otherwise the default overload is used. Any iconType other than RES or ASSERT yields
            // null.
            if (AppContextHolder.isLowPhone) {
                return AssetBitmapLoader.loadBitmap(getResources(), iconFileName, 2);
            } else {
                return AssetBitmapLoader.loadBitmap(getResources(), iconFileName);
            }
        } else {
            return null;
        }
    }
}
