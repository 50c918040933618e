/*
 * Splits the project's duration into slotCount equal shares, one fixed-width image item each, and
 * shows in each the thumbnail of the video part playing at the start of its share. Thumbnails load
 * asynchronously through ThumbnailCache. Each view's tag records the path it last asked for, so
 * results that arrive after the view was rebound elsewhere are ignored.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.util.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * The strip under the sticker time panels: the project's length in slotCount square slots, each
 * showing the thumbnail of the clip playing at its time.
 */
public class SlotThumbAdapter extends StubSlotCountAdapter {
	private final Context context;
	private final VideoProject project;
	private final int itemWidth;
	private int slotCount = 8;

	public SlotThumbAdapter(Context context, VideoProject project) {
		this.context = context;
		this.project = project;
		itemWidth = DisplayUtil.dip2px(context, 50);
	}

	@Override
	public int getSlotCount() {
		return slotCount;
	}

	@Override
	public int getItemWidth() {
		return itemWidth;
	}

	@Override
	public void setSlotCount(int slotCount) {
		this.slotCount = slotCount;
		// Rebinding every item is needed because each slot's time depends on slotCount.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return slotCount;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ImageView view = (ImageView) holder.itemView;
		// Clears the recycled view's old thumbnail so it stays empty when no part covers this
		// slot.
		view.setImageBitmap(null);
		// Multiplying before dividing keeps precision in long arithmetic: a 16000 ms project with
		// 8 slots gives slot 3 the time 16000 * 3 / 8 = 6000 ms.
		long time = project.getDuration() * position / slotCount;
		for (VideoPart part : project.getVideoParts()) {
			final String path = part.getVideoSource().getDataSource();
			// Parts cover half-open ranges, so a time on a boundary belongs to the later part; the
			// first match wins.
			if (part.getStartTime() <= time && time < part.getEndTime() && path != null) {
				view.setTag(path);
				ThumbnailCache.getInstance().loadThumbnail(context, path, (bitmap, cache) -> {
					// The view may have been rebound to another path by the time the bitmap
					// arrives.
					if (path.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				});
				return;
			}
		}
	}
}
