/*
 * Bundles several TransRes transitions behind one TransRes, so a single slot can stand for all of
 * them. Members are added with addTransRes and one is chosen with setNowRes. The icon,
 * selected-icon and transition-type getters then report the chosen member. Before a choice is made
 * they return null or VideoTransitionType.NONE.
 */
package com.renravo.clipcut.resources;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;

public class TransGroupRes extends TransRes {
	
	private List<TransRes> transResList = new ArrayList<TransRes>();
	private TransRes nowRes;


	
	public void addTransRes(TransRes transRes) {
		this.transResList.add(transRes);
	}

	// A group equals any transition it contains
	@Override
	public boolean equals(Object tran) {
		// List.contains and indexOf call equals on their argument, so passing a group to them
		// matches when any member matches. A non-TransRes argument or an empty group gives false.
		if (tran instanceof TransRes) {
			for (TransRes transRes : transResList) {
				if (transRes.equals(tran))
					return true;
			}
		}
		return false;
	}
	
	public int getCount() {
		return transResList.size();
	}
	
	@Override
	public Bitmap getIconBitmap() {
		WBRes current = this.nowRes;
		if (current != null)
			return current.getIconBitmap();
		return null;
	}
	
	@Override
	public String getIconFileName() {
		WBRes current = this.nowRes;
		if (current != null)
			return current.getIconFileName();
		return null;
	}
	
	public TransRes getNowRes() {
		return nowRes;
	}
	
	@Override
	public Bitmap getSelectedIcon() {
		if (nowRes != null)
			return nowRes.getSelectedIcon();
		return null;
	}
	
	@Override
	public String getSelectedIconPath() {
		if (nowRes != null)
			return nowRes.getSelectedIconPath();
		return null;
	}
	
	public TransRes getTransRes(int position) {
		// Only the upper bound is checked: a position at or past the end gives null, while a
		// negative one throws.
		if (position < transResList.size())
			return transResList.get(position);
		return null;
	}
	
	@Override
	public VideoTransitionType getVideoTransType() {
		if (nowRes != null)
			return nowRes.getVideoTransType();
		return VideoTransitionType.NONE;
	}
	
	public int indexOf(TransRes res) {
		return transResList.indexOf(res);
	}
	
	public void setNowRes(int position) {
		// Unlike getTransRes, there is no bounds check, so an out-of-range position throws and
		// leaves the current choice unchanged.
		this.nowRes = transResList.get(position);
	}
}
