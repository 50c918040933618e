/*
 * Builds, once per process, the ordered list of video transition choices and serves them by
 * position through WBManager. The constructor first adds twelve entries without a buy name. It
 * then adds six built with the buy name "trans", each given a buy material from
 * BuyMaterialManager. proIndex records where that second block starts. getInstance keeps the first
 * instance and its Context. There is no lookup by name or url, and contains checks membership
 * through equals.
 */
package com.renravo.clipcut.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class TransManager implements WBManager {

	private static TransManager transManager = null;
	private List<TransRes> transResList = new ArrayList<TransRes>();
	/**
	 * Index of the first entry built with a buy name; entries at this index and beyond carry buy
	 * material.
	 */
	private int proIndex;

	private TransManager(Context context) {
		TransRes res;
		// List order is both the menu order and the getRes index order. The entries without a buy
		// name must stay ahead of the six paid ones for proIndex to be right.
		res = initResItem(context, "None", "trans/icon/img_transition_none.png",
				"trans/icon/img_transition_none_pressed.png",
				VideoTransitionType.NONE);
		transResList.add(res);
		res = initResItem(context, "fade", "trans/icon/img_transition_blend.png",
				"trans/icon/img_transition_blend_pressed.png",
				VideoTransitionType.FADE);
		transResList.add(res);
		res = initResItem(context, "Black",
				"trans/icon/img_transition_gradient_black.png",
				"trans/icon/img_transition_gradient_black_pressed.png",
				VideoTransitionType.GRADIENT_BLACK);
		transResList.add(res);
		res = initResItem(context, "White",
				"trans/icon/img_transition_gradient_white.png",
				"trans/icon/img_transition_gradient_white_pressed.png",
				VideoTransitionType.GRADIENT_WHITE);
		transResList.add(res);
		res = initResItem(context, "Pull down",
				"trans/icon/img_transition_pull_down.png",
				"trans/icon/img_transition_pull_down_pressed.png",
				VideoTransitionType.WIPE_DOWN);
		transResList.add(res);
		res = initResItem(context, "Pull left",
				"trans/icon/img_transition_pull_right.png",
				"trans/icon/img_transition_pull_right_pressed.png",
				VideoTransitionType.WIPE_LEFT);
		transResList.add(res);
		res = initResItem(context, "Pull right",
				"trans/icon/img_transition_pull_left.png",
				"trans/icon/img_transition_pull_left_pressed.png",
				VideoTransitionType.WIPE_RIGHT);
		transResList.add(res);
		res = initResItem(context, "Pull up",
				"trans/icon/img_transition_pull_up.png",
				"trans/icon/img_transition_pull_up_pressed.png",
				VideoTransitionType.WIPE_UP);
		transResList.add(res);
		res = initResItem(context, "Slide down",
				"trans/icon/img_transition_slide_down.png",
				"trans/icon/img_transition_slide_down_pressed.png",
				VideoTransitionType.SLIDE_DOWN);
		transResList.add(res);
		res = initResItem(context, "Slide left",
				"trans/icon/img_transition_slide_left.png",
				"trans/icon/img_transition_slide_left_pressed.png",
				VideoTransitionType.SLIDE_LEFT);
		transResList.add(res);
		res = initResItem(context, "Slide right",
				"trans/icon/img_transition_slide_right.png",
				"trans/icon/img_transition_slide_right_pressed.png",
				VideoTransitionType.SLIDE_RIGHT);
		transResList.add(res);
		res = initResItem(context, "Slide up",
				"trans/icon/img_transition_slide_up.png",
				"trans/icon/img_transition_slide_up_pressed.png",
				VideoTransitionType.SLIDE_UP);
		transResList.add(res);

		// From here every entry goes through the buyName overload.
		res = initResItem(context, "rotate scall", "trans/icon/img_transition_01.png",
				"trans/icon/img_transition_01_pressed.png",
				VideoTransitionType.CROSS_ZOOM, "trans");
		transResList.add(res);
		res = initResItem(context, "cross zoom", "trans/icon/img_transition_02.png",
				"trans/icon/img_transition_02_pressed.png",
				VideoTransitionType.ROTATE_SCALE, "trans");
		transResList.add(res);
		res = initResItem(context, "mosaic", "trans/icon/img_transition_03.png",
				"trans/icon/img_transition_03_pressed.png",
				VideoTransitionType.MOSAIC, "trans");
		transResList.add(res);
		
		res = initResItem(context, "tran1", "trans/icon/img_tran01.png",
				"trans/icon/img_tran01_pressed.png",
				VideoTransitionType.POLKA_DOTS_CURTAIN, "trans");
		transResList.add(res);
		
		res = initResItem(context, "tran2", "trans/icon/img_tran02.png",
				"trans/icon/img_tran02_pressed.png",
				VideoTransitionType.DIRECTION_ALWARP, "trans");
		transResList.add(res);
		
		res = initResItem(context, "tran3", "trans/icon/img_tran03.png",
				"trans/icon/img_tran03_pressed.png",
				VideoTransitionType.COLOUR_DISTANCE, "trans");
		transResList.add(res);
		
		
		// the last six entries are the purchasable ones
		proIndex=transResList.size()-6;
	}

	/**
	 * Only the first call's Context reaches the entries; later calls return the same instance.
	 */
	public static TransManager getInstance(Context context) {
		if (transManager == null)
			transManager = new TransManager(context);
		return transManager;
	}
	
	/**
	 * Builds an entry without a buy name or buy material.
	 */
	private TransRes initResItem(Context context, String name,
			String iconFileName, String selectedIconPath,
			VideoTransitionType type) {
		TransRes curRes = new TransRes();
		curRes.setContext(context);
		curRes.setName(name);
		curRes.setIconType(WBRes.LocationType.ASSERT);
		curRes.setIconFileName(iconFileName);
		curRes.setSelectedIconPath(selectedIconPath);
		curRes.setVideoTransType(type);
		return curRes;
	}

	/**
	 * Sets the same fields as the other overload, plus buyName and a buy material that
	 * BuyMaterialManager creates from that name. All six callers pass "trans", so they share one
	 * buy name.
	 */
	private TransRes initResItem(Context context, String name,
								 String iconFileName, String selectedIconPath,
								 VideoTransitionType type,String buyName) {
		TransRes curRes = new TransRes();
		curRes.setContext(context);
		curRes.setName(name);
		curRes.setIconType(WBRes.LocationType.ASSERT);
		curRes.setIconFileName(iconFileName);
		curRes.setSelectedIconPath(selectedIconPath);
		curRes.setVideoTransType(type);
		curRes.setBuyName(buyName);
		curRes.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));
		return curRes;
	}
	
	@Override
	public boolean isRes(String resName) {
		return false;
	}

	@Override
	public WBRes getRes(int index) {
		// Throws if index is outside 0 to getCount()-1.
		return transResList.get(index);
	}

	@Override
	public WBRes getRes(String url) {
		return null;
	}

	@Override
	public int getCount() {
		return transResList.size();
	}
	
	public boolean contains(WBRes lastTransRes) {
			// List.contains calls equals on the argument, so a TransGroupRes passed here counts as
			// contained when any of its members equals one of these entries.
			return transResList.contains(lastTransRes);
		
	}

	public int getProIndex() {
		return proIndex;
	}
}
