/*
 * A background memento carrying a blur radius, which defaults to 0. createBackgroundRes returns a
 * new BlurBackgroundRes from its no-argument constructor.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

public class BlurBackgroundMemento  extends  BackgroundMemento{
	
	private static final long serialVersionUID = 1L;
	private int blurRadius;
	
	
	public BlurBackgroundMemento() {
		super();
	}
	
	public int getBlurRadius() {
		return blurRadius;
	}


	public void setBlurRadius(int blurRadius) {
		this.blurRadius = blurRadius;
	}
	
	@Override
	public BackgroundRes createBackgroundRes() {
		BlurBackgroundRes	 colorBgRes =new  BlurBackgroundRes();
		return colorBgRes;
	}
	
	
}
