/*
 * A background memento carrying one color as an int, Color.WHITE by default. createBackgroundRes
 * returns a new ColorBackgroundRes from its no-argument constructor.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.graphics.Color;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

public class ColorBackgroundMemento extends BackgroundMemento{
	
	private static final long serialVersionUID = 1L;
	private int color = Color.WHITE;
	
	
	public ColorBackgroundMemento() {
       super();
    }
    
	public int getColor() {
		return color;
	}


	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public BackgroundRes createBackgroundRes() {
		ColorBackgroundRes	 colorBgRes =new  ColorBackgroundRes();
		
		return colorBgRes;
	}

	
	
	
}
