/*
 * Animation resource entry that pairs a VideoAnimBuilder subclass with the asset path of its
 * selected-state icon, which is loaded from assets on request.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import mobi.alriro.lib.resource.WBRes;

public class VideoAnimRes extends WBRes {
	private Class<? extends VideoAnimBuilder> animClass;
	private String selectedIconPath;

	/**
	 * Two distinct VideoAnimRes objects holding the same animClass are not equal under this test.
	 */
	@Override
	public boolean equals(Object o) {
		// True for this resource itself, or for the very Class object held in animClass.
		return o==this || o==animClass;
	}

	public Class<? extends VideoAnimBuilder> getAnimClass() {
		return animClass;
	}

	/**
	 * Returns null when no path is set; otherwise it asks AssetBitmapLoader for the bitmap from
	 * assets on each call.
	 */
	public Bitmap getSelectedIcon(){
		if(selectedIconPath == null){
			return null;
		}
		return AssetBitmapLoader.loadBitmap(getResources(), selectedIconPath);
	}

	public String getSelectedIconPath() {
		return selectedIconPath;
	}

	public void setAnimClass(Class<? extends VideoAnimBuilder> animClass) {
		this.animClass = animClass;
	}

	public void setSelectedIconPath(String selectedIconPath) {
		this.selectedIconPath = selectedIconPath;
	}
}
