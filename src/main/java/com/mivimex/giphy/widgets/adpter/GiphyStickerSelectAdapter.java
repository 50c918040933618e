/*
 * Feeds a RecyclerView with one fixed add button followed by one row per sticker held by a
 * GiphyAssetsManager, so adapter position p maps to resource p - 1. setSelectViewHolder supplies
 * the manager and refreshes the list; until it is called the list shows only the add button. Taps
 * on a row, on its delete control and on the add button are forwarded to a single
 * OnItemClickListener, and removeData shifts the remaining rows after a deletion. Sticker holders
 * are remembered as they are created so clearAll can recycle their bitmaps.
 */
package com.mivimex.giphy.widgets.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.giphy.R;
import com.mivimex.giphy.resources.GiphyAssetsManager;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType returns ADD_BTN_HOLDER only for position 0 and
     * SELECT_VIEW_HOLDER for every other position.
     */
    private static int SELECT_VIEW_HOLDER = 1;
    private static int ADD_BTN_HOLDER = 2;
    /**
     * Source of sticker resources; null until setSelectViewHolder is called.
     */
    private GiphyAssetsManager stickrAssetsManager;
    /**
     * Every SelectViewHolder created, kept so clearAll can recycle their images.
     */
    private List<SelectViewHolder> holderList = new ArrayList<SelectViewHolder>();
    /**
     * Row height in pixels, 74 dp converted once here and applied to both holder types.
     */
    int actualHeight;

    private Context context;

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
        actualHeight=DisplayUtil.dip2px(context, 74.0f);
    }

    /**
     * Recycles the bitmap of each tracked icon, then releases the holder list itself; call it only
     * once the list will show no new sticker rows, since creating one needs that list.
     */
    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            AssetBitmapLoader.recycle(holderList.get(i).img_icon);
        }
        holderList.clear();
        holderList = null;
    }

    /**
     * The manager's resources plus one for the add button; e.g. 5 stickers give 6 items.
     */
    @Override
    public int getItemCount() {
        if (stickrAssetsManager != null) {
            Log.i("getItemCount: ", stickrAssetsManager.getCount() + "");
            return stickrAssetsManager.getCount() + 1;
        }
        return 1;

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ADD_BTN_HOLDER;
        }
        return SELECT_VIEW_HOLDER;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_icon;
        public BorderImageView img_icon;
        public FrameLayout delBtn;

        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = (FrameLayout) itemView.findViewById(R.id.fl_icon);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            delBtn = (FrameLayout) itemView.findViewById(R.id.btn_del_item);
            // Replaces the inflated layout params so every row spans the full width at the same
            // fixed height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    actualHeight));
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {
        private View addBtn;

        public AddBtnHolder(View itemView) {
            super(itemView);
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    actualHeight));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The previous bitmap is recycled before binding because holders are reused for other
        // positions; position - 1 skips the add button, so position 3 shows resource 2.
        if (holder instanceof SelectViewHolder) {
            final SelectViewHolder sHolder = (SelectViewHolder) holder;
            AssetBitmapLoader.recycle(sHolder.img_icon);
            Bitmap bitmap = ((GifStickerRes) stickrAssetsManager.getRes(position - 1)).getDiyIconBitmap();
            sHolder.img_icon.setImageBitmap(bitmap);
            // Handlers are attached only if a listener is set at bind time; a listener set later
            // reaches these rows only after they are bound again.
            if (listener != null) {
                sHolder.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the adapter position, so the matching resource index is position
                        // - 1.
                        listener.onItemClick(position);
                    }
                });
                sHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }
        } else if (holder instanceof AddBtnHolder) {
            final AddBtnHolder sHolder = (AddBtnHolder) holder;
            // Here the listener is checked at click time, so one set after binding still receives
            // the tap.
            sHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGiphySearchClick();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The final null return is not reached in practice because getItemViewType yields only
        // these two codes.
        if (viewType == SELECT_VIEW_HOLDER) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.view_giphy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(convertView);
            holderList.add(holder);
            return holder;
        } else if (viewType == ADD_BTN_HOLDER) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.view_giphy_add_icon_item, parent, false);
            AddBtnHolder holder = new AddBtnHolder(convertView);
            return holder;
        }

        return null;
    }

    /**
     * Takes an adapter position and removes resource position - 1. The range change after the
     * removal rebinds every remaining row so their click handlers capture their new positions.
     */
    public void removeData(int position) {
        stickrAssetsManager.removeRes(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }

    /**
     * Replaces the data source and rebinds everything; with null only the add button is shown.
     */
    public void setSelectViewHolder(
            GiphyAssetsManager stickrAssetsManager) {
        this.stickrAssetsManager = stickrAssetsManager;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);

        void onGiphySearchClick();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
