/*
 * Shows the user's selected media in a horizontal strip framed by a 15 dp spacer at the start and
 * an 86 dp spacer at the end, so each adapter position is the data index plus one. Items are
 * VideoItemInfo, whose thumbnail comes from ThumbnailCache, or MediaItem, loaded through
 * AppConfigHelper. Each cell's delete button calls removeItem, which tells the owning activity to
 * hide its select bar once the list is empty. The items list is the caller's own reference, so
 * outside changes show up here. Icon views are collected so clearThumbnails can detach all
 * bitmaps.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.activity.ClipMixGalleryActivity;
import com.renravo.clipcut.utils.AppConfigHelper;
import com.renravo.clipcut.widgets.CircleImageView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import app.callback.BitmapCallback;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.util.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DisplayUtil;

import vn.tungdx.mediapicker.MediaItem;

public class SelectedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_ITEM = 1;
    private final static int TYPE_HEAD_SPACE = 3;
    private final static int TYPE_TAIL_SPACE = 2;
    /**
     * Holds VideoItemInfo or MediaItem objects; data index i is shown at adapter position i+1.
     */
    private List<Object> items;
    private Context context;
    private ClipMixGalleryActivity activity;
    private AppConfigHelper utils;

    /**
     * Icon view of every item cell created, kept for clearThumbnails.
     */
    private List<ImageView> thumbnailViews;

    public SelectedMediaAdapter(ClipMixGalleryActivity activity, List<Object> items){
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
        utils = AppConfigHelper.getInstance();
        thumbnailViews = new ArrayList<ImageView>();
    }

    /**
     * Matches by identity, not equals, so only the exact object that was added is removed; with no
     * match, only the empty check below runs.
     */
    public void removeItem(Object item){
        int findPosition = -1;
        for(int i = 0; i < items.size(); i++){
            if (item == items.get(i)){
                findPosition = i;
                break;
            }
        }
        // Removal is announced at index+1 to skip the head spacer; e.g. the first item, index 0,
        // is adapter position 1.
        if(findPosition != - 1) {
            //头部加上15dp空间
            notifyItemRemoved(findPosition+1);
            items.remove(findPosition);
        }
        // Runs even when nothing was found, so a call on an already empty list also hides the bar.
        if(items.size() == 0) {
            activity.hideSelectBar();
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the head and tail spacers; an empty list still yields 2.
        return items.size()+2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the head, 1..size are items and size+1 is the tail; e.g. with 3 items,
        // positions 0..4 map to head, item, item, item, tail.
        if(position == 0){
            return TYPE_HEAD_SPACE;
        }
        if (position - 1 >= items.size()) {
            return TYPE_TAIL_SPACE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adjustPosition = position - 1;
        // Spacer holders carry no data, so only item holders are bound; adjustPosition is -1 for
        // the head but is not used in that case.
        if (holder instanceof SelectedMediaViewHolder) {
            final Object data = items.get(adjustPosition);

            final SelectedMediaViewHolder holder1 = (SelectedMediaViewHolder) holder;
            // The tag records which object the holder shows now; both async callbacks compare
            // against it to drop results for a holder rebound in the meantime.
            holder1.icon.setTag(data);
            if (data instanceof VideoItemInfo) {
                final VideoItemInfo videoItemInfo = (VideoItemInfo) data;
                // Cleared first so a recycled holder doesn't show the previous item's image while
                // its thumbnail loads.
                holder1.icon.setImageBitmap(null);
                ThumbnailCache.getInstance().loadThumbnail(AppContextHolder.appContext, videoItemInfo.getPath(),
                        new ThumbnailCache.ThumbnailCallback() {
                            @Override
                            public void onThumbnailLoaded(Bitmap bitmap, boolean fromCache) {
                                // The callback may arrive after the holder has been rebound; null,
                                // recycled and stale bitmaps are rejected.
                                if (bitmap != null && !bitmap.isRecycled() && holder1.icon.getTag() == videoItemInfo) {
                                    holder1.icon.setImageBitmap(bitmap);
                                }

                            }
                        });
                holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(data);
                    }
                });
            } else if (data instanceof MediaItem) {

                holder1.icon.setImageBitmap(null);
                MediaItem mediaItem = (MediaItem) data;
                utils.loadBitmap(context,mediaItem.b(), new BitmapCallback() {
                    @Override
                    public void onBitmapChanged(Bitmap bitmap) {
                        // Updated bitmaps go through the same null, recycled and tag checks as the
                        // first one.
                        onBitmapReady(bitmap);
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled() && holder1.icon.getTag() == data) {
                            holder1.icon.setImageBitmap(bitmap);
                        }
                    }
                });

                holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(data);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM) {
            View view = View.inflate(context, R.layout.item_gallery_seleted,null);
            // Fixed 66 by 80 dp cell, the same height as both spacers.
            view.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 66), DisplayUtil.dip2px(context, 80)));
            SelectedMediaViewHolder selectedMediaViewHolder = new SelectedMediaViewHolder(view);
            thumbnailViews.add((ImageView) view.findViewById(com.mivimex.giphy.R.id.icon));

            return selectedMediaViewHolder;
        } else if (viewType == TYPE_TAIL_SPACE) {
            View view = new View(context);
            return new TailSpaceViewHolder(view);
        } else if (viewType == TYPE_HEAD_SPACE) {
            View view = new View(context);
            return new HeadSpaceViewHolder(view);
        }
        return null;
    }

    /**
     * Appends the item and announces it at adapter position size, which is its new index plus one
     * for the head spacer; returns the data index. E.g. adding to 2 items returns index 2,
     * announced at position 3.
     */
    public int addItem(Object mediaItem){
        items.add(mediaItem);
        notifyItemInserted(items.size());
        return items.size() - 1;
    }

    public class SelectedMediaViewHolder extends RecyclerView.ViewHolder {

        public View deleteButton;
        public CircleImageView icon;

        public SelectedMediaViewHolder(View itemView) {
            super(itemView);
            icon = (CircleImageView)itemView.findViewById(com.mivimex.giphy.R.id.icon);
            // Icon corners are clipped with a 2 dp radius.
            icon.setClipOutLines(true);
            icon.setClipRadius(DisplayUtil.dip2px(context, 2));
            deleteButton = itemView.findViewById(R.id.btn_seleted_del);
        }
    }

    /**
     * 图片列表底部留白
     */
    public class TailSpaceViewHolder extends RecyclerView.ViewHolder {

        public TailSpaceViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 86), DisplayUtil.dip2px(context, 80)));
        }
    }

    /**
     * 图片列表头部留白
     */
    public class HeadSpaceViewHolder extends RecyclerView.ViewHolder {

        public HeadSpaceViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 80)));
        }
    }

    /**
     * Detaches the bitmap from every item icon created so far and forgets those views; cells
     * created later are tracked again.
     */
    public void clearThumbnails(){
        for(ImageView imageview : thumbnailViews){
            imageview.setImageBitmap(null);
        }
        thumbnailViews.clear();
    }
}
