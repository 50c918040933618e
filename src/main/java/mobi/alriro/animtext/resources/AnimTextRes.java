/*
 * Resource entry that adds two things to WBRes: the AnimText class to instantiate and an optional
 * asset path for a selected-state icon, loaded on request.
 */
package mobi.alriro.animtext.resources;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.lib.resource.WBRes;

public class AnimTextRes extends WBRes{
	
	private Class<? extends AnimText> animClass;
	private String selectedIconPath;
	
	
	public Class<? extends AnimText> getAnimClass() {
		return animClass;
	}
	public void setAnimClass(Class<? extends AnimText> animClass) {
		this.animClass = animClass;
	}
	public Bitmap getSelectedIcon() {
		// Returns null when no selected icon path was set. Otherwise it loads the bitmap from
		// assets through AssetBitmapLoader, using this resource's Resources.
		if (selectedIconPath==null) {
			return null;
		}
		return AssetBitmapLoader.loadBitmap( getResources(),selectedIconPath);
	}
	
	public void setSelectedIconPath(String selectedIconPath) {
		this.selectedIconPath = selectedIconPath;
	}

}
