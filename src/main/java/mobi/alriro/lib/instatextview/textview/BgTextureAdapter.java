package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;

/**
 * The background textures of BgTextureManager, one image each.
 */
public class BgTextureAdapter extends BaseAdapter {
	private final Context context;
	private final BgTextureManager manager;

	public BgTextureAdapter(Context context) {
		this.context = context;
		this.manager = BgTextureManager.getInstance(context);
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
		image.setImageBitmap(((TextureRes) getItem(position)).getLocalImageBitmap());
		return image;
	}
}
