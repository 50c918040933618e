/*
 * Memento of a background picked from the gallery: it keeps the image's URI string alongside the
 * base memento data and rebuilds as a BgGalleryImageRes.
 */
package com.renravo.clipcut.mementos;

import com.renravo.clipcut.resources.BgGalleryImageRes;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgGalleryMemento extends BackgroundMemento {
	private static final long serialVersionUID = 1L;
	
	private String uri;
	
	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgGalleryImageRes();
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
