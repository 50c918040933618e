package mobi.alriro.lib.instatextview.textview;

import android.content.Context;

import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;

/**
 * The background textures of BgTextureManager, one image each.
 */
public class BgTextureAdapter extends TxtTextureAdapter {

	/**
	 * The views match TxtTextureAdapter's. Only the list of textures differs.
	 */
	public BgTextureAdapter(Context context) {
		super(context, BgTextureManager.getInstance(context));
	}
}
