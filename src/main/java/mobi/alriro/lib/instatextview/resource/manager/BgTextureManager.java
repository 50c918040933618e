/*
 * Serves a fixed catalogue of 12 background texture images, all read from the app's assets, to
 * callers through the WBManager interface. A single shared instance builds every TextureRes once
 * in its constructor and keeps them in list order. Callers look textures up by position using
 * getCount and getRes(int). Lookups by name find nothing.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgTextureManager implements WBManager {
	private Context context;

	/**
	 * Shared lazily created instance; only the Context from the first getInstance call is stored,
	 * and later arguments are ignored.
	 */
	private static BgTextureManager bgImageManager;
	private List<TextureRes> resList;
	public static BgTextureManager getInstance(Context context) {
		if(bgImageManager==null){
			bgImageManager=new BgTextureManager(context);
		}
		return bgImageManager;
	}

	private BgTextureManager(Context context) {
		this.context=context;
		// Entries are appended in order, so position 0 is text_01.jpg and position 11 is
		// text_12.jpg.
		resList=new ArrayList<TextureRes>();
		
		resList.add(initAssetItem("bt_1", "text/bg_texture/text_01.jpg"));
		resList.add(initAssetItem("bt_2", "text/bg_texture/text_02.jpg"));
		resList.add(initAssetItem("bt_3", "text/bg_texture/text_03.jpg"));
		resList.add(initAssetItem("bt_4", "text/bg_texture/text_04.jpg"));
		resList.add(initAssetItem("bt_5", "text/bg_texture/text_05.jpg"));
		resList.add(initAssetItem("bt_6", "text/bg_texture/text_06.jpg"));
		resList.add(initAssetItem("bt_7", "text/bg_texture/text_07.jpg"));
		resList.add(initAssetItem("bt_8", "text/bg_texture/text_08.jpg"));
		resList.add(initAssetItem("bt_9", "text/bg_texture/text_09.jpg"));
		resList.add(initAssetItem("bt_10", "text/bg_texture/text_10.jpg"));
		resList.add(initAssetItem("bt_11", "text/bg_texture/text_11.jpg"));
		resList.add(initAssetItem("bt_12", "text/bg_texture/text_12.jpg"));
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// Valid positions run from 0 to getCount() - 1; anything else makes the ArrayList throw
		// IndexOutOfBoundsException.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns null for every name, so textures can only be reached by position.
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

	/**
	 * Each item gets the stored context, the asset-relative image path and the ASSERT location
	 * type; the name argument is not applied to the item.
	 */
	protected TextureRes initAssetItem(String name , String fileName) {
		TextureRes item = new TextureRes();
    	item.setContext(context);
    	item.setImageFileName(fileName);
    	item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }
}
