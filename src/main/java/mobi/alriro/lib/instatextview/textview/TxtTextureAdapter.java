/*
 * Feeds a resource manager's list to an adapter view: count and items come straight from the
 * manager by position, and each view is an image view showing the item's texture image cropped to
 * fill. The public constructor uses the text texture manager; subclasses pass another manager.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.TextTextureManager;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The text textures of TextTextureManager, one image each; BgTextureAdapter shows another manager's.
 */
public class TxtTextureAdapter extends BaseAdapter {
	private final Context context;
	private final WBManager manager;

	public TxtTextureAdapter(Context context) {
		this(context, TextTextureManager.getInstance(context));
	}

	protected TxtTextureAdapter(Context context, WBManager manager) {
		this.context = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return manager.getCount();
	}

	@Override
	public Object getItem(int position) {
		return manager.getRes(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Every item of the manager must be a TextureRes for this cast, and the image is decoded
		// again on each call.
		image.setImageBitmap(((TextureRes) getItem(position)).getLocalImageBitmap());
		return image;
	}
}
