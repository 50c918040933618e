/*
 * Serves a fixed catalogue of 15 fill textures for text, all read from the app's assets, through
 * the WBManager interface. A single shared instance builds every TextureRes in its constructor and
 * keeps them in list order. Callers reach the textures by position with getCount and getRes(int).
 * Name lookups return nothing.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TextTextureManager implements WBManager {
	private Context context;

	/**
	 * Shared lazily created instance; only the Context passed on the first getInstance call is
	 * kept.
	 */
	private static TextTextureManager bgImageManager;
	private List<TextureRes> resList;
	public static TextTextureManager getInstance(Context context) {
		if(bgImageManager==null){
			bgImageManager=new TextTextureManager(context);
		}
		return bgImageManager;
	}

	private TextTextureManager(Context context) {
		this.context=context;
		resList=new ArrayList<TextureRes>();
		
		// Positions 0–6 map to files 01.jpg–07.jpg. Positions 7–14 map to text_01.jpg–text_08.jpg
		// in the same folder, so the "tt_" number does not match the file number.
		resList.add(initAssetItem("tt_1", "text/text_texture/01.jpg"));
		resList.add(initAssetItem("tt_2", "text/text_texture/02.jpg"));
		resList.add(initAssetItem("tt_3", "text/text_texture/03.jpg"));
		resList.add(initAssetItem("tt_4", "text/text_texture/04.jpg"));
		resList.add(initAssetItem("tt_5", "text/text_texture/05.jpg"));
		resList.add(initAssetItem("tt_6", "text/text_texture/06.jpg"));
		resList.add(initAssetItem("tt_7", "text/text_texture/07.jpg"));
		resList.add(initAssetItem("tt_8", "text/text_texture/text_01.jpg"));
		resList.add(initAssetItem("tt_9", "text/text_texture/text_02.jpg"));
		resList.add(initAssetItem("tt_10", "text/text_texture/text_03.jpg"));
		resList.add(initAssetItem("tt_11", "text/text_texture/text_04.jpg"));
		resList.add(initAssetItem("tt_12", "text/text_texture/text_05.jpg"));
		resList.add(initAssetItem("tt_13", "text/text_texture/text_06.jpg"));
		resList.add(initAssetItem("tt_14", "text/text_texture/text_07.jpg"));
		resList.add(initAssetItem("tt_15", "text/text_texture/text_08.jpg"));
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// Valid positions are 0 to getCount() - 1; others make the ArrayList throw
		// IndexOutOfBoundsException.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns null for any name; textures are reachable only by position.
		return null;
	}

	@Override
	public boolean isRes(String name) {
		// Always reports false, so no name counts as a known texture.
		return false;
	}

	/**
	 * Creates an asset-located texture with the stored context and the image path; the name
	 * argument is not stored on the item.
	 */
	protected TextureRes initAssetItem(String name , String fileName) {
		TextureRes item = new TextureRes();
    	item.setContext(context);
    	item.setImageFileName(fileName);
    	item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }
}
