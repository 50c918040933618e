/*
 * Background resource read from assets that can save its state into a BgImageMemento and restore
 * itself from one. Icons and images come from assets, and on low-end phones the loader gets an
 * extra argument of 2. Subclasses reach bgType and showName through the public accessors.
 */
package com.renravo.clipcut.resources;

import android.graphics.Bitmap;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.mementos.BgImageMemento;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBRes;

public class BgImageRes extends BackgroundRes {
	/**
	 * Stays IMAGE until setBgType or a restored memento changes it.
	 */
	private BgResType bgType = BgResType.IMAGE;
	private String showName;

	@Override
	public ObjectMemento createMemento() {
		BgImageMemento memento = new BgImageMemento();
		memento.setName(getName());
		memento.setFitType(getFitType());
		memento.setImageFileName(getImageFileName());
        memento.setBgType(bgType);
        memento.setShowName(showName);
		return memento;
	}



	public BgResType getBgType() {
		return bgType;
	}

	@Override
	public Bitmap getIconBitmap() {
        // The else pairs with the inner isLowPhone test, so any icon that is not an asset goes to
        // the superclass.
        if (getIconType() == WBRes.LocationType.ASSERT)
            if (ClippingApplication.isLowPhone)
                return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName(), 2);
            else
                return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName());
		return super.getIconBitmap();
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		// A null image type returns no bitmap before any loading is tried.
		if (imageType == null) {
			return null;
		}
		if (imageType == WBRes.LocationType.ASSERT) {
			return ClippingApplication.isLowPhone ? AssetBitmapLoader.loadBitmap(getResources(), imageFileName, 2) : AssetBitmapLoader.loadBitmap(getResources(), imageFileName);
		}
		return super.getLocalImageBitmap();
	}

	public void setBgType(BgResType bgType) {
		this.bgType = bgType;
	}

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowName() {
        return showName;
    }


	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Only a BgImageMemento is applied. Any other memento type leaves this resource unchanged.
		if (memento instanceof BgImageMemento) {
			BgImageMemento defMemento = (BgImageMemento) memento;
			setName(defMemento.getName());
			setImageType(defMemento.getImageType());
			setImageFileName(defMemento.getImageFileName());
			showName=defMemento.getShowName();
            bgType = defMemento.getBgType();
		}
	}

	@Override
	public long getOriginatorMark() {
		// Returns 0 for every instance.
		return 0;
	}


}
