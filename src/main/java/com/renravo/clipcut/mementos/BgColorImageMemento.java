/*
 * Memento of a solid-colour background: it stores the colour int along with the image memento's
 * type and display name, and it rebuilds as a BgColorImageRes.
 */
package com.renravo.clipcut.mementos;

import com.renravo.clipcut.resources.BgColorImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgColorImageMemento extends BgImageMemento {
	private static final long serialVersionUID = 1L;
	
	private int color;
	
	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgColorImageRes();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
