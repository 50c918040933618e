package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * A named resource with an icon that lives in the app's resources, its assets, or a file.
 */
public class WBRes {

    /** Where a file name points: RES is a resource ID, ASSERT an asset path, CACHE a file path. */
    public enum LocationType {
        /**
         * The names are used as they stand: ASSERT is the asset location.
         */
        RES, ASSERT, CACHE
    }

    protected Context context;
    protected String name;
    protected String iconFileName;
    /**
     * -1 means no resource ID. A RES icon then gives null.
     */
    protected int iconID = -1;
    protected LocationType iconType;
    private BuyMaterial buyMaterial;
    private String buyName;
    private int colorIcon;
    private boolean isNewValue;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        // This is null until setContext is called, and asset loading then has no resources.
        return context == null ? null : context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /** Decodes the icon from where iconType says; null when there is none. */
    public Bitmap getIconBitmap() {
        if (iconType == LocationType.RES && iconID != -1) {
            // RES loads by the resource ID. The icon file name is not used.
            return AssetBitmapLoader.loadBitmap(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT) {
            return AssetBitmapLoader.loadBitmap(getResources(), iconFileName);
        } else if (iconType == LocationType.CACHE && iconFileName != null) {
            // CACHE treats iconFileName as a full file path.
            return BitmapFactory.decodeFile(iconFileName);
        }
        return null;
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public void setColorIcon(int colorIcon) {
        this.colorIcon = colorIcon;
    }

    public boolean getIsNewValue() {
        return isNewValue;
    }

    public void setIsNewValue(boolean isNewValue) {
        this.isNewValue = isNewValue;
    }
}
