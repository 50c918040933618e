/*
 * A WBRes sticker group entry that also carries the VideoStickerManager for its sticker type;
 * StickerMenuManager sets it.
 */
package com.renravo.clipcut.resources;

import mobi.alriro.lib.resource.WBRes;

public class StickerGroupRes extends WBRes {
	
	private VideoStickerManager stickerManager;

	public VideoStickerManager getStickerManager() {
		return stickerManager;
	}

	public void setStickerManager(VideoStickerManager stickerManager) {
		this.stickerManager = stickerManager;
	}
	
	
	
	

}
