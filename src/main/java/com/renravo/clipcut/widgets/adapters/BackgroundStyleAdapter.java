/*
 * Shows the background images of the shared BgImageManager as square tiles of a fixed size, five
 * per row according to the height formula. Tapping a tile that is not already selected passes its
 * resource to the selection listener and rebinds the old and new tiles; setSelectPos changes the
 * selection from outside without calling the listener. The selected tile is marked by insetting
 * its icon with padding. Created holders are kept so that release can recycle their icons.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.BgImageManager;
import com.renravo.clipcut.widgets.BackgroundView;
import com.renravo.clipcut.widgets.CircleImageView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BackgroundStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BackgroundView.OnBackgroundSelectListener listener;
    private List<BackgroundViewHolder> holders;
    private Context context;
    private BgImageManager imageManager;
    /**
     * Inset applied to the selected tile's icon, 5 dp in pixels.
     */
    private int padding;
    private int selectedPos = -1;
    private int itemSize;

    public BackgroundStyleAdapter(Context c){
        this.context = c;
        imageManager = BgImageManager.getInstance(c);
        holders = new ArrayList<>();
        padding = DisplayUtil.dip2px(c, 5.0F);
        // Tile side in pixels is the screen width minus 10 dp, split five ways. For example, a
        // screen 1080 px wide at density 3 gives (1080 - 30) / 5 = 210.
        itemSize = (DisplayUtil.getScreenWidth(c) - DisplayUtil.dip2px(c, 10.0F)) / 5;
    }

    public int getTotalHeight() {
        // The row count rounds up to include a partial last row. For example, 12 items give 3 rows.
        return ((getItemCount() + 4) / 5) * itemSize;
    }

    public void setListener(BackgroundView.OnBackgroundSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return imageManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BackgroundViewHolder h = (BackgroundViewHolder) holder;
        final WBRes res = imageManager.getRes(position);
        // A copy of the icon with 2 dp rounded corners is built on every bind.
        Bitmap bitmap = AssetBitmapLoader.getRoundedBitmap(res.getIconBitmap(), DisplayUtil.dip2px(context, 2.0F));
        h.icon.setImageBitmap(bitmap);
        h.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tile that is already selected are ignored, so the listener fires
                // only when the selection changes.
                if (selectedPos != position) {
                    if (listener != null) {
                        listener.onResSelected(res);
                    }
                    int old = selectedPos;
                    selectedPos = position;
                    // Both rows rebind so the new tile gains the padding and the old one loses it.
                    notifyItemChanged(selectedPos);
                    notifyItemChanged(old);
                }
            }
        });

        if (selectedPos == position) {
            h.icon.setPadding(padding, padding, padding, padding);
        } else {
            h.icon.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_style_list, null);
        // The layout params are square at itemSize, so every tile has the same size whatever the
        // inflated layout declares.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        BackgroundViewHolder holder = new BackgroundViewHolder(view);
        view.setLayoutParams(params);
        holders.add(holder);
        return holder;
    }

    /**
     * Recycles the icon of every holder ever created, then drops the list.
     */
    public void release(){
        if (holders != null) {
            for (BackgroundViewHolder h : holders) {
                AssetBitmapLoader.recycle(h.icon);
            }
            holders.clear();
        }
        holders = null;
    }

    public void setSelectPos(int pos) {
        if (selectedPos != pos) {
            int old = selectedPos;
            selectedPos = pos;
            // -1 means nothing is selected, so there is no row to refresh for it.
            if (old != -1) {
                notifyItemChanged(old);
            }
            if (pos != -1) {
                notifyItemChanged(pos);
            }
        }
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder{

        private View background;
        private CircleImageView icon;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.fl_bg);
            icon = (CircleImageView) itemView.findViewById(R.id.img_icon);
            icon.setClipOutLines(true);
            icon.setClipRadius(DisplayUtil.dip2px(context, 2.0F));
        }
    }

}
