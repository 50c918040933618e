/*
 * Shows the filters of the shared FilterItemMananger with an icon and a name, and marks the
 * selected one. The selected position is a static field, so every FilterAdapter shares it and it
 * outlives any single adapter; it starts at 0. A tap moves the selection, rebinds the old and new
 * rows, and then tells the listener which row and view were tapped. Created holders are kept so
 * that release can recycle their icons.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.FilterItemMananger;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.resource.FilterRes;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnFilterItemClickListener listener;
    private FilterItemMananger itemManager;
    private List<FilterViewHolder> holders;
    /**
     * Because this is static, setSelectedPosition changes it without rebinding anything, and rows
     * pick up the change only when they next bind.
     */
    private static int selectedPos = 0;

    public static void setSelectedPosition(int selectedPosition) {
        selectedPos = selectedPosition;
    }

    public void selectPosition(int pos) {
        // Both the new and the previous row rebind so the mark moves from one to the other.
        int original = selectedPos;
        selectedPos = pos;
        notifyItemChanged(pos);
        notifyItemChanged(original);
    }

    public void setListener(OnFilterItemClickListener listener) {
        this.listener = listener;
    }

    public FilterAdapter(Context c, boolean reset){
        this.context = c;
        itemManager = FilterItemMananger.getInstance(c);

        holders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return itemManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilterViewHolder h = (FilterViewHolder) holder;
        // The holder may come from another row, so its previous icon bitmap is freed first.
        AssetBitmapLoader.recycle(h.icon);

        FilterRes res = (FilterRes)itemManager.getRes(position);
        Bitmap bitmap = res.getIconBitmap();

        h.icon.setImageBitmap(bitmap);
        h.nameText.setText(res.getName());
        h.nameText.setTypeface(ClippingApplication.TextFont);
        // The tag holds the FilterRes, so a listener that receives this view can read its
        // resource.
        h.itemView.setTag(res);

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark moves before the listener is called.
                selectPosition(position);

                if (listener != null) {
                    listener.itemClick(h.itemView, position);
                }
            }
        });

        if (selectedPos == position) {
            h.selectedMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
            // selected.
            h.selectedMark.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.layout_filter_item, null, true);
        FilterViewHolder holder = new FilterViewHolder(popView);
        holders.add(holder);
        return holder;
    }

    public void release() {
        for (FilterViewHolder holder : holders) {
            AssetBitmapLoader.recycle(holder.icon);
        }
        // The list is cleared but kept, so holders created later are still tracked.
        holders.clear();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView selectedMark;
        private FrameLayout titleBg;
        private TextView nameText;

        public FilterViewHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.effect_item);
            selectedMark = (ImageView)view.findViewById(R.id.effect_selected);
            titleBg = (FrameLayout) view.findViewById(R.id.effect_item_title_bg);
            nameText = (TextView) view.findViewById(R.id.effect_name);
        }
    }

    public interface OnFilterItemClickListener{
        void itemClick(View view, int position);
    }
}
