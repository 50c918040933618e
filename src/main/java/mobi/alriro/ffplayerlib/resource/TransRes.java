/*
 * Transition resource entry that pairs a VideoTransitionType with the asset path of its
 * selected-state icon. Equality compares only the transition type, so two entries with the same
 * type are equal whatever their other fields.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.lib.resource.WBRes;

public class TransRes extends WBRes {
	private VideoTransitionType videoTransType;
	private String selectedIconPath;
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof TransRes)){
			return false;
		}
		return videoTransType==((TransRes)o).getVideoTransType();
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

	public VideoTransitionType getVideoTransType() {
		return videoTransType;
	}

	public void setSelectedIconPath(String selectedIconPath) {
		this.selectedIconPath = selectedIconPath;
	}

	public void setVideoTransType(VideoTransitionType videoTransType) {
		this.videoTransType = videoTransType;
	}
}
