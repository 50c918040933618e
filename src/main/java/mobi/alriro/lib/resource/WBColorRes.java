/*
 * Holds one color int, either set directly or resolved from a color resource id through
 * getResources().
 */
package mobi.alriro.lib.resource;

public class WBColorRes extends WBRes {

	private int colorValue;

	public int getColorValue() {
		return colorValue;
	}
	
	public void setColorID(int colorId){
		colorValue = getResources().getColor(colorId);
	}
	
	public void setColorValue(int colorValue) {
		this.colorValue = colorValue;
	}

}
