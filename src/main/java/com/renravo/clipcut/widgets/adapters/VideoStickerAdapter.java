/*
 * Shows the stickers of one VideoStickerManager as icon cells and forwards taps to an
 * AdapterView-style click listener, passing null as the parent and the position as both position
 * and id. A null manager gives an empty list. Created holders are collected so clearAll can
 * recycle every icon; after clearAll the holder list is null.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.VideoStickerManager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class VideoStickerAdapter extends RecyclerView.Adapter<VideoStickerAdapter.VideoStickerViewHolder>{
    private Context context;
    private VideoStickerManager manager;
    /**
     * Every holder created, kept for clearAll to recycle.
     */
    private List<VideoStickerViewHolder> holders = new ArrayList<VideoStickerViewHolder>();
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * 66 dp converted to pixels, used as each cell's height.
     */
    int itemWidth;
    public VideoStickerAdapter(Context context, VideoStickerManager manager) {
        this.context = context;
        this.manager = manager;
        itemWidth = DisplayUtil.dip2px(context,66);
    }

    @Override
    public void onBindViewHolder(VideoStickerViewHolder holder, final int position) {
        // Recycles this holder's previous bitmap before the new icon is assigned.
        AssetBitmapLoader.recycle(holder.iconView);
        Bitmap bitmap = manager.getRes(position).getIconBitmap();
        holder.iconView.setImageBitmap(bitmap);
        // The click listener is attached only while binding, so it must be set before cells are
        // bound to take effect on them.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position, position);
                }
            });
        }
    }

    /**
     * Leaves holders null, so call it only once the list will create no more cells.
     */
    public void clearAll() {
        for (int i = 0; i < holders.size(); i++) {
            VideoStickerViewHolder holder = holders.get(i);
            AssetBitmapLoader.recycle(holder.iconView);
        }
        holders.clear();
        holders = null;
    }

    @Override
    public int getItemCount() {
        if(manager != null)
            return this.manager.getCount();
        else
            return 0;
    }

    @Override
    public VideoStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated against the parent without attaching; the holder then replaces the layout
        // params.
        View view = layoutInflater.inflate(R.layout.view_template_icon_item,parent,false);
        VideoStickerViewHolder holder = new VideoStickerViewHolder(view);
        holders.add(holder);
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class VideoStickerViewHolder extends RecyclerView.ViewHolder{

        public BorderImageView iconView;
        public View frame;
        public VideoStickerViewHolder(View itemView) {
            super(itemView);

            frame = itemView.findViewById(mobi.alriro.animtext.R.id.FrameLayout1);
            iconView = (BorderImageView)itemView.findViewById(R.id.img_icon);
            // Cells fill the parent's width and are itemWidth, 66 dp, tall.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemWidth));
        }
    }
}
