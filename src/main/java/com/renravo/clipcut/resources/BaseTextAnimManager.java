/*
 * Fixed catalogue of twelve text animations, each an AnimTextRes with a name, a normal and a
 * pressed asset icon, and its AnimText subclass. The constructor builds the entries once, and
 * getCount and getRes(int) serve them by index; lookups by name return null or false. getInstance
 * keeps one shared instance, but the public constructor also allows separate ones.
 */
package com.renravo.clipcut.resources;

import android.content.Context;

import com.mivimex.giphy.R;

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
import mobi.alriro.animtext.RevealAnimText;
import mobi.alriro.animtext.ShakeAnimText;
import mobi.alriro.animtext.SkewAnimText;
import mobi.alriro.animtext.VerTranAnimText;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BaseTextAnimManager implements WBManager {
	private static BaseTextAnimManager manager;
	
	private Context context;
	
	private List<AnimTextRes> resList;
	
	public static BaseTextAnimManager getInstance(Context context) {
		// The context from the first call is kept; contexts passed later are ignored.
		if (manager == null)
			manager = new BaseTextAnimManager(context);
		return manager;
	}
	
	public BaseTextAnimManager(Context context) {
		this.context = context;
		resList = new ArrayList<AnimTextRes>();
		
		// Index 0 is the no-animation entry and the only one with a localized name; the others use
		// fixed English labels. Each icon's number matches its index, so getRes(2) is Zoom with
		// img_text_anim_02.png.
		resList.add(iniAnimTextRes(context.getString(R.string.none), "animtext/anim_icons/img_text_anim_none.png", "animtext/anim_icons/img_text_anim_none_pressed.png", DefaultAnimText.class));
		resList.add(iniAnimTextRes("Color", "animtext/anim_icons/img_text_anim_01.png", "animtext/anim_icons/img_text_anim_01_pressed.png", HypercolorAnimText.class));
		resList.add(iniAnimTextRes("Zoom", "animtext/anim_icons/img_text_anim_02.png", "animtext/anim_icons/img_text_anim_02_pressed.png", ZoomAnimText.class));
		resList.add(iniAnimTextRes("Shake", "animtext/anim_icons/img_text_anim_03.png", "animtext/anim_icons/img_text_anim_03_pressed.png", ShakeAnimText.class));
		resList.add(iniAnimTextRes("Pop Up", "animtext/anim_icons/img_text_anim_04.png", "animtext/anim_icons/img_text_anim_04_pressed.png", PopUpAnimText.class));
		resList.add(iniAnimTextRes("Skew", "animtext/anim_icons/img_text_anim_05.png", "animtext/anim_icons/img_text_anim_05_pressed.png", SkewAnimText.class));
		resList.add(iniAnimTextRes("Fader", "animtext/anim_icons/img_text_anim_06.png", "animtext/anim_icons/img_text_anim_06_pressed.png", FaderAnimText.class));
		resList.add(iniAnimTextRes("Fall", "animtext/anim_icons/img_text_anim_07.png", "animtext/anim_icons/img_text_anim_07_pressed.png", FallAnimText.class));
		resList.add(iniAnimTextRes("HorTran", "animtext/anim_icons/img_text_anim_08.png", "animtext/anim_icons/img_text_anim_08_pressed.png", HorTranAnimText.class));
		resList.add(iniAnimTextRes("VerTran", "animtext/anim_icons/img_text_anim_09.png", "animtext/anim_icons/img_text_anim_09_pressed.png", VerTranAnimText.class));
		resList.add(iniAnimTextRes("Jump", "animtext/anim_icons/img_text_anim_10.png", "animtext/anim_icons/img_text_anim_10_pressed.png", JumpAnimText.class));
		resList.add(iniAnimTextRes("Reveal", "animtext/anim_icons/img_text_anim_11.png", "animtext/anim_icons/img_text_anim_11_pressed.png", RevealAnimText.class));
	}
	
	/**
	 * Sets the icon location to assets, so both icon paths are asset paths; the animation class is
	 * only stored here, not created.
	 */
	private AnimTextRes iniAnimTextRes(String name, String iconFileName, String selectedIconPath, Class<? extends AnimText> animClass) {
		AnimTextRes res = new AnimTextRes();
		res.setName(name);
		res.setContext(context);
		res.setAnimClass(animClass);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		res.setSelectedIconPath(selectedIconPath);
		return res;
	}
	
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int index) {
		// Throws IndexOutOfBoundsException for any index outside 0 to 11, as List.get does.
		return resList.get(index);
	}

	@Override
	public WBRes getRes(String name) {
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

}
