/*
 * Keeps one process-wide, insertion-ordered list of BuyMaterial objects behind a lazily created
 * singleton. createBuyMaterial adds a new entry only when no existing entry has that name, and
 * otherwise returns the existing one. Callers can then fetch entries by list position or by name.
 */
package mobi.alriro.lib.resource.buy;

import java.util.ArrayList;
import java.util.List;

public class BuyMaterialManager {
	private static BuyMaterialManager buyMaterialManager;
	private List<BuyMaterial> buyMaterialList = new ArrayList<BuyMaterial>();
	private BuyMaterialManager(){
	}
	public static BuyMaterialManager getInstance(){
		if(buyMaterialManager==null){
			synchronized (BuyMaterialManager.class) {
				if(buyMaterialManager==null){
					buyMaterialManager=new BuyMaterialManager();
				}
			}
		}
		return buyMaterialManager;
	}
	public BuyMaterial createBuyMaterial(String buyName){
		BuyMaterial buyMaterial=getBuyMaterial(buyName);
		if(buyMaterial==null){
			buyMaterial=new BuyMaterial(buyName);
			buyMaterialList.add(buyMaterial);
		}
		return buyMaterial;
	}
	public BuyMaterial getBuyMaterial(int i){
		// An index at or past getCount() yields null rather than throwing.
		if(i<buyMaterialList.size()){
			return buyMaterialList.get(i);
		}
		return null;
	}
	public int getCount(){
		return buyMaterialList.size();
	}
	public BuyMaterial getBuyMaterial(String buyName){
		for(BuyMaterial buyMaterial:buyMaterialList){
			// The search is linear, and buyName must not be null because equals is called on it.
			if(buyName.equals(buyMaterial.getBuyName())){
				return buyMaterial;
			}
		}
		return null;
	}
}
