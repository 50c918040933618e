/*
 * Plain mutable record of a name, an int color that starts at 0, and a look flag that starts true;
 * BuyMaterialManager hands these out by name.
 */
package mobi.alriro.lib.resource.buy;

public class BuyMaterial {
	private String buyName;

	private int color;

	private boolean isLook=true;
	public BuyMaterial(String buyName){
		this.buyName=buyName;
	}
	public String getBuyName() {
		return buyName;
	}

	public int getColor() {
		return color;
	}

	public boolean isLook() {
		return isLook;
	}

	/**
	 * Renaming an instance already in BuyMaterialManager changes which name its lookups match.
	 */
	public void setBuyName(String buyName) {
		this.buyName = buyName;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLook(boolean isLook) {
		this.isLook = isLook;
	}
}
