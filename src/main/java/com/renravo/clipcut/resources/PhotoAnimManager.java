/*
 * Builds, once per process, a fixed, ordered menu of seven photo animation choices and serves them
 * by position through the WBManager interface. The constructor fills the list with VideoAnimRes
 * entries that carry asset icons and a builder class. getIndexOf maps a builder class back to a
 * menu position. There is no lookup by name or url: isRes is false and getRes(String) gives null.
 */
package com.renravo.clipcut.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.LeftTopTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.LeftTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.NoAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightBottomTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomMinAnimBuilder;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class PhotoAnimManager implements WBManager {

	private static PhotoAnimManager transManager = null;
	private List<VideoAnimRes> transResList= new ArrayList<VideoAnimRes>();
	
	private PhotoAnimManager(Context context) {
		VideoAnimRes res;
		// List order is the menu order, and index 0 holds the "no" entry, which getIndexOf also
		// falls back to.
		res=initResItem(context, "no", "videoanims/img_picedit_anim_no.png", "videoanims/img_picedit_anim_no_pressed.png",NoAnimBuilder.class);
		transResList.add(res);
		res=initResItem(context, "zoomin", "videoanims/img_picedit_anim_zoomin.png", "videoanims/img_picedit_anim_zoomin_pressed.png", ZoomBigAnimBuilder.class);
		transResList.add(res);
		res=initResItem(context, "zoomout", "videoanims/img_picedit_anim_zoomout.png", "videoanims/img_picedit_anim_zoomout_pressed.png", ZoomMinAnimBuilder.class);
		transResList.add(res);
		res=initResItem(context, "upright", "videoanims/img_picedit_anim_upright.png", "videoanims/img_picedit_anim_upright_pressed.png", RightBottomTranAnimBuilder.class);
		transResList.add(res);
		res=initResItem(context, "upleft", "videoanims/img_picedit_anim_upleft.png", "videoanims/img_picedit_anim_upleft_pressed.png", LeftTopTranAnimBuilder.class);
		transResList.add(res);
		res=initResItem(context, "right", "videoanims/img_picedit_anim_right.png", "videoanims/img_picedit_anim_right_pressed.png", RightTranAnimBuilder.class);
		transResList.add(res);
		res=initResItem(context, "left", "videoanims/img_picedit_anim_left.png", "videoanims/img_picedit_anim_left_pressed.png", LeftTranAnimBuilder.class);
		transResList.add(res);
	}

	/**
	 * The Context from the first call is kept in every entry; later calls return the same instance
	 * and ignore their Context.
	 */
	public static PhotoAnimManager getInstance(Context context) {
		if (transManager == null)
			transManager = new PhotoAnimManager(context);
		return transManager;
	}
	
	/**
	 * Both icon paths are read as assets (LocationType.ASSERT). The builder class is only stored
	 * here; no builder is created.
	 */
	private VideoAnimRes initResItem(Context context, String name,
			String iconFileName, String selectedIconPath, Class<? extends VideoAnimBuilder>  animClass) {
		VideoAnimRes curRes = new VideoAnimRes();
		curRes.setContext(context);
		curRes.setName(name);
		curRes.setIconType(WBRes.LocationType.ASSERT);
		curRes.setIconFileName(iconFileName);
		curRes.setSelectedIconPath(selectedIconPath);
		curRes.setAnimClass(animClass);
		return curRes;
	}


	
	@Override
	public boolean isRes(String resName) {
		return false;
	}

	@Override
	public WBRes getRes(int index) {
		// Reads the list directly, so an index outside 0 to getCount()-1 makes List.get throw.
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
	
	public boolean contains(WBRes lastAnimRes) {
			// List.contains calls equals on the argument, so the result depends on that object's
			// equals.
			return transResList.contains(lastAnimRes);
		
	}

	public int getIndexOf(Class<? extends VideoAnimBuilder> data) {
		for (int i = 0;i<transResList.size();i++) {
			VideoAnimRes videoAnimRes = transResList.get(i);
			// Classes are compared with equals, so a subclass of a listed builder does not match.
			if(videoAnimRes.getAnimClass()!=null&&videoAnimRes.getAnimClass().equals(data)){
				return i;
			}
		}
		// A miss, including a null argument, gives 0, the "no" entry. For example,
		// getIndexOf(RightTranAnimBuilder.class) returns 5, but an unlisted builder looks the same
		// as no animation.
		return 0;
	}
}
