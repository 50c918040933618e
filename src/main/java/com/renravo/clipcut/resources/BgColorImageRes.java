/*
 * Solid-colour background resource: its icon and image bitmaps are made by filling a canvas with
 * the colour, and its state round-trips through a BgColorImageMemento.
 */
package com.renravo.clipcut.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renravo.clipcut.mementos.BgColorImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgColorImageRes extends BgImageRes {
	/**
	 * Stays 0, which as an ARGB int is fully transparent, until setColor or a restore assigns a
	 * value.
	 */
	protected int color;
	
	@Override
	public ObjectMemento createMemento() {
		BgColorImageMemento memento = new BgColorImageMemento();
		memento.setName(getName());
		memento.setBgType(getBgType());
		memento.setShowName(getShowName());
		memento.setColor(color);
		return memento;
	}

	public int getColor() {
		return color;
	}

	@Override
	public Bitmap getIconBitmap() {
		// Each call allocates a new 150×150 bitmap filled with the colour; getLocalImageBitmap
		// does the same at 20×20.
		Bitmap bmp = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(color);
		return bmp;
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(color);
		return bmp;
	}

	@Override
	public void restoreFromMemento(ObjectMemento objectMemento) {
		// Mementos of any other class are ignored, leaving this resource unchanged.
		if (objectMemento instanceof BgColorImageMemento) {
			BgColorImageMemento memento = (BgColorImageMemento)objectMemento;
			setName(memento.getName());
			setBgType(memento.getBgType());
			setShowName(memento.getShowName());
			color = memento.getColor();
		}
		
	}

	public void setColor(int color) {
		this.color = color;
	}

}
