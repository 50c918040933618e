/*
 * Builds a fixed, ordered list of text animation choices and serves them by index through
 * WBManager. Each entry pairs a display name, an asset icon path and the AnimText class to use.
 * The constructor fills the whole list at once, so getCount and getRes(int) follow that order.
 * Position 0 is the no-animation entry, whose name comes from string resources; then come Color,
 * Zoom and so on through Reveal, twelve entries in all. Lookups by name return null, and isRes
 * returns false.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.FaderAnimText;
import mobi.alriro.animtext.FallAnimText;
import mobi.alriro.animtext.HorTranAnimText;
import mobi.alriro.animtext.HypercolorAnimText;
import mobi.alriro.animtext.JumpAnimText;
import mobi.alriro.animtext.PopUpAnimText;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.RevealAnimText;
import mobi.alriro.animtext.ShakeAnimText;
import mobi.alriro.animtext.SkewAnimText;
import mobi.alriro.animtext.VerTranAnimText;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class AnimTextManager implements WBManager {
	private Context context;
	// default load res.
	private List<AnimTextRes> resList = new ArrayList<AnimTextRes>();

	public AnimTextManager(Context context) {
		// context must be assigned before the entries are built, because iniAnimTextRes reads the
		// field, not the constructor parameter.
		this.context = context;

		resList.add(iniAnimTextRes(context.getString(R.string.none), "animtext/anim_icons/img_text_effect_00.png",
				DefaultAnimText.class));
		resList.add(iniAnimTextRes("Color", "animtext/anim_icons/img_text_effect_07.png",
				HypercolorAnimText.class));
		resList.add(iniAnimTextRes("Zoom", "animtext/anim_icons/img_text_zoom.png", ZoomAnimText.class));
		resList.add(iniAnimTextRes("Shake", "animtext/anim_icons/img_text_shake.png", ShakeAnimText.class));
		resList.add(iniAnimTextRes("Pop Up", "animtext/anim_icons/img_text_effect_08.png",
				PopUpAnimText.class));
		resList.add(iniAnimTextRes("Skew", "animtext/anim_icons/img_text_effect_09.png", SkewAnimText.class));
		resList.add(iniAnimTextRes("Fader", "animtext/anim_icons/img_text_effect_01.png", FaderAnimText.class));
		resList.add(iniAnimTextRes("Fall", "animtext/anim_icons/img_text_effect_02.png", FallAnimText.class));
		resList.add(iniAnimTextRes("HorTran", "animtext/anim_icons/img_text_effect_03.png",
				HorTranAnimText.class));
		resList.add(iniAnimTextRes("VerTran", "animtext/anim_icons/img_text_effect_04.png",
				VerTranAnimText.class));

		resList.add(iniAnimTextRes("Jump", "animtext/anim_icons/img_text_effect_05.png", JumpAnimText.class));

		resList.add(iniAnimTextRes("Reveal", "animtext/anim_icons/img_text_effect_06.png",
				RevealAnimText.class));

	}

	/**
	 * Every entry takes its icon from the app's assets (LocationType.ASSERT) and keeps the shared
	 * context.
	 */
	private AnimTextRes iniAnimTextRes(String name, String iconFileName, Class<? extends AnimText> cls) {
		AnimTextRes res = new AnimTextRes();
		res.setName(name);
		res.setContext(context);
		res.setAnimClass(cls);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		return res;
	}

	/**
	 * Same as the shorter builder, but it also records buyName and the buy material that
	 * BuyMaterialManager creates for it.
	 */
	private AnimTextRes iniAnimTextRes(String name, String iconFileName, Class<? extends AnimText> cls,
			String buyName) {
		AnimTextRes res = new AnimTextRes();
		res.setName(name);
		res.setContext(context);
		res.setAnimClass(cls);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		res.setBuyName(buyName);
		res.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));
		return res;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// position must be in 0 to getCount()-1, or the list's get throws
		// IndexOutOfBoundsException.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String resName) {
		// Lookup by name is not supported here and returns null.
		return null;
	}

	@Override
	public boolean isRes(String resName) {
		return false;
	}

}
