package mobi.alriro.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.bitmap.asset.util.AssetBitmapLoader;

/**
 * A resource with an image besides its icon, located the same way as the icon.
 */
public class WBImageRes extends WBRes {

    public enum FitType {
    }

    protected String imageFileName;
    protected LocationType imageType;
    private FitType fitType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    /** Decodes the image from where imageType says; null when there is none. */
    public Bitmap getLocalImageBitmap() {
        // Assets load through getResources, so setContext must come first. RES is not handled here
        // and gives null, since an image has no resource ID.
        if (imageType == LocationType.ASSERT) {
            return AssetBitmapLoader.loadBitmap(getResources(), imageFileName);
        } else if (imageType == LocationType.CACHE && imageFileName != null) {
            return BitmapFactory.decodeFile(imageFileName);
        }
        return null;
    }
}
