/*
 * Keeps one shared list of ten text styles, created lazily, and serves it by index through
 * WBManager. Each style is a name and an asset icon path. getInstance builds the manager on its
 * first call, using the context passed then; later calls return the same object and ignore their
 * context argument. Position 0 is "none", and positions 1 to 9 are style01 to style09.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TextStyleManager implements WBManager {
	private Context context;
	private static TextStyleManager manager;
	// default load res.
	private List<TextStyleRes> resList = new ArrayList<TextStyleRes>();

	private TextStyleManager(Context context) {
		// Must be set before the entries are built, because iniTextStyleRes reads this field.
		this.context = context;

		resList.add(iniTextStyleRes("none", "textstyle/img_text_color_style_none_pressed.png"));
		resList.add(iniTextStyleRes("style01", "textstyle/img_text_color_style01.png"));
		resList.add(iniTextStyleRes("style02", "textstyle/img_text_color_style02.png"));
		resList.add(iniTextStyleRes("style03", "textstyle/img_text_color_style03.png"));
		resList.add(iniTextStyleRes("style04", "textstyle/img_text_color_style04.png"));
		resList.add(iniTextStyleRes("style05", "textstyle/img_text_color_style05.png"));
		resList.add(iniTextStyleRes("style06", "textstyle/img_text_color_style06.png"));
		resList.add(iniTextStyleRes("style07", "textstyle/img_text_color_style07.png"));
		resList.add(iniTextStyleRes("style08", "textstyle/img_text_color_style08.png"));
		resList.add(iniTextStyleRes("style09", "textstyle/img_text_color_style09.png"));
	}

	/**
	 * Only the first call's context is kept. The static field then holds it for as long as the
	 * class stays loaded.
	 */
	public static TextStyleManager getInstance(Context context) {
		if (manager == null) {
			manager = new TextStyleManager(context);
		}
		return manager;
	}

	private TextStyleRes iniTextStyleRes(String name, String iconFileName) {
		TextStyleRes res = new TextStyleRes();
		res.setName(name);
		res.setContext(context);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		return res;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String resName) {
		return null;
	}

	@Override
	public boolean isRes(String resName) {
		return false;
	}

}
