/*
 * Lists user-made stickers from a DiyStickerAssetsManager, with an add tile fixed at adapter
 * position 0 and each sticker at its manager index plus one. Sticker tiles pass taps on the icon
 * and on the delete button to DiyStickerListener with the adapter position, and the add tile
 * passes its tap on as onItemAddClick. addSticker and removeData change the manager and then
 * notify the matching adapter positions, so callers pass adapter positions, not manager indexes.
 * Sticker holders are kept so that clearAll can recycle their icon bitmaps.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.DiyStickerAssetsManager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class DiyStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DiyStickerAssetsManager assetsManager;

    private static int TYPE_STICKER = 1;
    private static int TYPE_ADD = 2;
    /**
     * Only sticker holders are stored; the add tile has no bitmap to recycle.
     */
    private List<StickerViewHolder> holders = new ArrayList<>();
    /**
     * Row height for both kinds of tile, 74 dp in pixels.
     */
    int itemHeight;
    private DiyStickerListener listener;

    public DiyStickerAdapter(Context c, DiyStickerAssetsManager assetsManager) {
        this.context = c;
        this.assetsManager = assetsManager;
         itemHeight = DisplayUtil.dip2px(context, 74.0F);
    }

    public void setListener(DiyStickerListener listener) {
        this.listener = listener;
    }

    public void clearAll() {
        for (int i=0;i<holders.size();i++) {
            AssetBitmapLoader.recycle(holders.get(i).icon);
        }
        holders.clear();
        holders = null;
    }

    @Override
    public int getItemCount() {
        if (assetsManager != null) {
            // One extra slot is for the add tile; with no manager, only the add tile shows.
            return assetsManager.getCount()+1;
        }
        return 1;
    }

    // Position 0 holds the add button, stickers follow
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ADD;
        } else {
            return TYPE_STICKER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof StickerViewHolder) {
            StickerViewHolder h = (StickerViewHolder) holder;

            // Converts the adapter position to a manager index; for example, adapter position 3
            // reads sticker 2.
            final int position = pos - 1;

            AssetBitmapLoader.recycle(h.icon);
            Bitmap iconBitmap = ((ImgStickerRes)assetsManager.getRes(position)).getDiyIconBitmap();
            h.icon.setImageBitmap(iconBitmap);

            // The click handlers capture pos at bind time and are attached only if a listener is
            // already set, so rows bound before setListener have no handlers until they are
            // rebound.
            if (listener != null) {
                h.iconFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(pos);
                    }
                });
                h.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(pos);
                    }
                });
            }

        } else if (holder instanceof AddIconViewHolder) {
            AddIconViewHolder h = (AddIconViewHolder) holder;
            h.addFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAddClick();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_STICKER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, viewGroup, false);
            StickerViewHolder holder = new StickerViewHolder(view);
            holders.add(holder);
            return holder;
        } else if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, viewGroup, false);
            AddIconViewHolder holder = new AddIconViewHolder(view);
            return holder;
        }
        // getItemViewType returns only the two types above, so RecyclerView never reaches this
        // line.
        return null;
    }

    public void addSticker() {
        assetsManager.addRes();
        // Position 1 is the first slot after the add tile.
        notifyItemInserted(1);
    }

    public void removeData(int pos) {
        // pos is an adapter position; the manager index is one lower.
        assetsManager.removeRes(pos - 1);
        notifyItemRemoved(pos);
        // Every remaining row is rebound because the positions captured by the click handlers
        // below the removed row are now off by one. For example, after position 2 is removed, the
        // row that was at position 3 still reports 3 until it rebinds.
        notifyItemRangeChanged(0, assetsManager.getCount() + 1);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder{

        public FrameLayout iconFrame;
        public BorderImageView icon;
        public FrameLayout deleteButton;

        public StickerViewHolder(View itemView) {
            super(itemView);

            iconFrame = itemView.findViewById(R.id.fl_icon);
            icon = itemView.findViewById(R.id.img_icon);
            deleteButton = itemView.findViewById(R.id.btn_del_item);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight);
            itemView.setLayoutParams(params);
        }
    }

    public class AddIconViewHolder extends RecyclerView.ViewHolder{

        private View addFrame;

        public AddIconViewHolder(View itemView) {
            super(itemView);
            addFrame = itemView.findViewById(mobi.alriro.animtext.R.id.FrameLayout1);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Positions passed to onItemClick and onItemDelBtnClick are adapter positions, 1 or more,
     * since position 0 is the add tile.
     */
    public interface DiyStickerListener{
        void onItemClick(int position);
        void onItemDelBtnClick(int position);
        void onItemAddClick();
    }
}
