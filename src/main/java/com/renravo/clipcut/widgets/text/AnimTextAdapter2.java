/*
 * Shows a horizontal list of animation-style icons in square cells, each a sixth of the screen
 * width, one per AnimTextRes in the given list. onCreateViewHolder sizes each cell, and
 * onBindViewHolder picks the selected or normal icon by comparing the row's position with
 * selectedIndex. A tap moves selectedIndex, rebinds the old and new rows, and then passes the
 * tapped resource to the listener.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 显示文字的动画特效选择列表
 * 
 *
 */
public class AnimTextAdapter2 extends RecyclerView.Adapter {

	/**
	 * Receives the tapped item's resource after the adapter has already moved its highlight to
	 * that row.
	 */
	public interface AnimTextSelectListener {
		void onSelected(AnimTextRes animatorRes);
	}

	class AnimItemHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;

		public AnimItemHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.img_anim_icon);
		}
	}

	/**
	 * -1 means no row is highlighted, so every row binds its normal icon until the first tap.
	 */
	private int selectedIndex = -1;
	private List<AnimItemHolder> holders;
	private Context context;

	/**
	 * Side length in pixels of each square cell, computed once from the screen width when the
	 * adapter is built.
	 */
	private int itemSize;
	private List<AnimTextRes> animResList;
	AnimTextSelectListener listener;

	public void setListener(AnimTextSelectListener listener) {
		this.listener = listener;
	}

	public AnimTextAdapter2(Context context, List<AnimTextRes> resList) {
		this.context = context;
		this.holders = new ArrayList<AnimItemHolder>();
		this.animResList = resList;
		itemSize = DisplayUtil.getScreenWidth(context) / 6;

	}

	@Override
	public int getItemCount() {
		return animResList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int pos) {
		AnimItemHolder holder = (AnimItemHolder) arg0;

		AssetBitmapLoader.recycle(holder.iconView);
		final AnimTextRes animRes = animResList.get(pos);
		if (selectedIndex == pos) {
			holder.iconView.setImageBitmap(animRes.getSelectedIcon());
		} else {
			holder.iconView.setImageBitmap(animRes.getIconBitmap());
		}
		// The resource is stored on the item view as its tag.
		holder.itemView.setTag(animRes);
		final int p = pos;
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while no listener is set, so the highlight only moves together
				// with the callback.
				if (listener != null) {
					int old = selectedIndex;
					selectedIndex = p;
					// Rebinding both rows makes onBindViewHolder swap their icons; on the first
					// tap old is still -1.
					AnimTextAdapter2.this.notifyItemChanged(old);
					AnimTextAdapter2.this.notifyItemChanged(selectedIndex);
					listener.onSelected(animRes);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_text_anim_item, null, true);
		// These fixed square params replace the inflated layout's own size, so six cells together
		// equal the screen width.
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
		view.setLayoutParams(params);

		AnimItemHolder holder = new AnimItemHolder(view);
		holders.add(holder);
		return holder;
	}

}
