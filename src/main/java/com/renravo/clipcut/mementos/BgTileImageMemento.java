/*
 * Memento for a tiled image background: it stores the same fields as BgImageMemento but rebuilds
 * as a BgTileImageRes.
 */
package com.renravo.clipcut.mementos;

import com.renravo.clipcut.resources.BgTileImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgTileImageMemento extends BgImageMemento {
	private static final long serialVersionUID = 1L;

	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgTileImageRes();
	}

}
