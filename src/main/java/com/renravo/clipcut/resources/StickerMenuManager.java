/*
 * Builds, once per process, the ordered list of sticker group tabs and serves them by position
 * through the WBManager interface. The constructor makes one StickerGroupRes per StickerTypeEnum,
 * each with an asset icon and its own VideoStickerManager built right away. getInstance keeps the
 * first instance. The GIPHY group comes first only when ClipSysConfig.isChina is false, so every
 * later index depends on that flag. There is no lookup by name or url.
 */
package com.renravo.clipcut.resources;

import android.content.Context;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class StickerMenuManager implements WBManager {

	private static StickerMenuManager stickerManager = null;
	private List<StickerGroupRes> groupResList = new ArrayList<StickerGroupRes>();

	/**
	 * Group names repeat (group1 can appear twice and group2 six times), so a group is told apart
	 * by its position or sticker type, not by its name.
	 */
	private StickerMenuManager(Context context) {
		StickerGroupRes res;
		// With isChina false there are 24 groups and DIY sits at index 1; with it true there are
		// 23 groups and DIY is index 0. A stored index therefore points at a different group under
		// the other setting.
		if (!ClipSysConfig.isChina) {
			res = initResItem(context, "group1",
					"stickers/img_giphy_icon.png", StickerTypeEnum.GIPHY);
			groupResList.add(res);
		}

		// Every group from here on is added whatever the flag, in this fixed order.
		res = initResItem(context, "group1",
				"stickers/img_diysticker_icon.png", StickerTypeEnum.DIY);
		groupResList.add(res);

		res = initResItem(context, "group2",
				"stickers/icon_group/img_qmoji_icon.webp",
				StickerTypeEnum.QMOJI_GIF);
		groupResList.add(res);

		res = initResItem(context, "group3",
				"stickers/gif_emoji/icon/img_01.png",
				StickerTypeEnum.EMOJI_GIF);
		groupResList.add(res);

		res = initResItem(context, "group2",
				"stickers/icon_group/mothersday_1.webp",
				StickerTypeEnum.MOTHERSDAY_2);
		groupResList.add(res);

		res = initResItem(context, "group2",
				"stickers/icon_group/sticker01_icon.webp",
				StickerTypeEnum.STICKER_01);
		groupResList.add(res);

		res = initResItem(context, "group2",
				"stickers/icon_group/mothersday_2.webp",
				StickerTypeEnum.MOTHERSDAY_3);
		groupResList.add(res);

		res = initResItem(context, "group2",
				"stickers/icon_group/spring05_icon.webp",
				StickerTypeEnum.SPRING_05);
		groupResList.add(res);

		res = initResItem(context, "group2",
				"stickers/icon_group/valentine_2.webp",
				StickerTypeEnum.VALENTINE_2);
		groupResList.add(res);
		res = initResItem(context, "group15",
				"stickers/icon_group/img_loveday_icon.webp",
				StickerTypeEnum.LOVEDAY_GIF);
		groupResList.add(res);

		res = initResItem(context, "group20",
				"stickers/loveday_1/01.webp",
				StickerTypeEnum.LOVEDDY_1);
		groupResList.add(res);
		
		res = initResItem(context, "group6",
				"stickers/icon_group/ny_3.webp",
				StickerTypeEnum.NY_3);
		groupResList.add(res);
		res = initResItem(context, "group11",
				"stickers/rainbow/20.webp",
				StickerTypeEnum.RAINBOW);
		groupResList.add(res);
		res = initResItem(context, "group12",
				"stickers/social_icon/04.webp",
				StickerTypeEnum.SOCIAL_ICON);
		groupResList.add(res);
		res = initResItem(context, "group13",
				"stickers/icon_group/img_travel_icon.png",
				StickerTypeEnum.TRAVEL);
		groupResList.add(res);
		res = initResItem(context, "group14",
				"stickers/gif_cmoji/icon/09.webp",
				StickerTypeEnum.CMOJI_GIF);
		groupResList.add(res);
		res = initResItem(context, "group16",
				"stickers/pmoji/01.png",
				StickerTypeEnum.PMOJI);
		groupResList.add(res);
		res = initResItem(context, "group17",
				"stickers/icon_group/img_light_icon.webp",
				StickerTypeEnum.LIGHT_GIF);
		groupResList.add(res);
		res = initResItem(context, "group18",
				"stickers/icon_group/img_thuglife_icon.webp",
				StickerTypeEnum.THUG_LIFE_GIF);
		groupResList.add(res);
		res = initResItem(context, "group19",
				"stickers/icon_group/img_fire2_01.webp",
				StickerTypeEnum.FIRE);
		groupResList.add(res);

		res = initResItem(context, "group21",
				"stickers/icon_group/img_icon_gmoji.png",
				StickerTypeEnum.GMOJI_GIF);
		groupResList.add(res);

		res = initResItem(context, "group22",
				"stickers/icon_group/img_icon_sticker01.webp",
				StickerTypeEnum.EMOJI);
		groupResList.add(res);

		res = initResItem(context, "group23",
				"stickers/icon_group/img_icon_gif02.webp",
				StickerTypeEnum.SYMBOL);
		groupResList.add(res);

		res = initResItem(context, "group24",
				"stickers/icon_group/img_icon_gif03.webp",
				StickerTypeEnum.FONT);
		groupResList.add(res);
		
	}

	/**
	 * The Context of the first call is passed to every group and every VideoStickerManager; later
	 * calls return the same instance and ignore their Context.
	 */
	public static StickerMenuManager getInstance(Context context) {
		if (stickerManager == null)
			stickerManager = new StickerMenuManager(context);
		return stickerManager;
	}

	/**
	 * Because the VideoStickerManager is built here, all 23 or 24 managers are created when the
	 * singleton is first requested, not when a group is opened.
	 */
	private StickerGroupRes initResItem(Context context, String name,
			String iconFileName, StickerTypeEnum type) {
		StickerGroupRes curRes = new StickerGroupRes();
		curRes.setContext(context);
		curRes.setName(name);
		curRes.setIconType(WBRes.LocationType.ASSERT);
		curRes.setIconFileName(iconFileName);
		curRes.setStickerManager(new VideoStickerManager(context, type));
		return curRes;
	}
	
	@Override
	public boolean isRes(String resName) {
		// Always false, so a group cannot be resolved by name; callers go through getRes(int).
		return false;
	}

	@Override
	public WBRes getRes(int index) {
		// The index must be within 0 to getCount()-1, or List.get throws.
		return groupResList.get(index);
	}

	@Override
	public WBRes getRes(String url) {
		return null;
	}

	@Override
	public int getCount() {
		return groupResList.size();
	}

}
