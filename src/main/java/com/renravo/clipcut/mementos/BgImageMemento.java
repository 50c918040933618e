/*
 * Memento of an image background that stores its BgResType and display name and rebuilds as a
 * BgImageRes; the colour and tile mementos extend it and reuse both fields.
 */
package com.renravo.clipcut.mementos;

import com.renravo.clipcut.resources.BgImageRes;
import com.renravo.clipcut.resources.BgResType;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgImageMemento extends BackgroundMemento {
	private static final long serialVersionUID = 1L;

	/**
	 * Reports IMAGE until setBgType assigns another type.
	 */
	private BgResType bgType = BgResType.IMAGE;
	
	private String showName;

	public BgResType getBgType() {
		return bgType;
	}

	public void setBgType(BgResType bgType) {
		this.bgType = bgType;
	}
	
	
	
	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgImageRes();
	}
}
