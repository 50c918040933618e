/*
 * Shows transition resources as square cells with an icon and an optional VIP badge. It tracks one
 * selected index whose cell shows the selected icon. A click moves the selection, rebinds the old
 * and new cells, and reports the TransRes to the listener. Clicks do nothing until a listener is
 * set. Every holder created is kept so that release can pass each icon view to
 * AssetBitmapLoader.recycle and then forget them.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class TransitionAdapter2 extends RecyclerView.Adapter {
    private List<TransRes> items;

    private Context context;
    private List<TransViewHolder> holders;
    /**
     * Each cell is a square one sixth of the screen width wide, for example 180 px on a 1080 px
     * screen.
     */
    private int itemSize;

    private int selectedIndex = -1;

    public TransitionAdapter2(Context context, List<TransRes> items) {
        this.context = context;
        holders = new ArrayList<>();
        this.items = items;
        itemSize = DisplayUtil.getScreenWidth(context)/6;
    }

    /**
     * Multiplies the item size by a fifth of the item count, with integer division and a minimum
     * of one. With 180 px cells, 12 items give 2 * 180 = 360 px, and 4 items give 0, which is
     * raised to 1, so 180 px.
     */
    public int getContentWidth(){
        int line = getItemCount() / 5;
        return  itemSize* (line==0?1:line);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
        final int position = p;
        TransViewHolder h = (TransViewHolder) holder;

        AssetBitmapLoader.recycle(h.iconView);
        final TransRes item = items.get(position);
        // The selected cell shows the resource's selected icon, and every other cell shows its
        // normal icon.
        if (selectedIndex == position) {
            h.iconView.setImageBitmap(item.getSelectedIcon());
        } else {
            h.iconView.setImageBitmap(item.getIconBitmap());
        }

        h.itemView.setTag(item);

        // The index captured at bind time becomes the selection. Both the old and the new index
        // are notified so that their icons swap.
        h.itemView.setOnClickListener(v->{
            if (listener != null) {
                int lastIndex = selectedIndex;
                selectedIndex = position;

                notifyItemChanged(lastIndex);
                notifyItemChanged(selectedIndex);

                listener.onTransSelected(item);
            }
        });

        // With buy material, VIP users get img_vip_get_01. Other users get the crown when isLook
        // is true and img_vip_get_01 otherwise. Without buy material, the badge is hidden but
        // keeps its space.
        if (item.getBuyMaterial() != null) {
            h.vipBadge.setVisibility(View.VISIBLE);
            BuyMaterial buyMaterial = item.getBuyMaterial();
            if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {
                h.vipBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_vip_get_01));
            } else {
                if (buyMaterial.isLook()) {
                    h.vipBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_tran_vip_crown));
                }else {
                    h.vipBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_vip_get_01));
                }
            }
        }else {
            h.vipBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_trans_item, null, true);

        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));

        TransViewHolder h = new TransViewHolder(view);
        holders.add(h);

        return h;
    }

    /**
     * After this the holders list is empty, so a later release only covers holders created since.
     */
    public void release() {
        for (TransViewHolder holder : holders) {
            AssetBitmapLoader.recycle(holder.iconView);
        }
        holders.clear();
    }

    /**
     * Passing -1 clears the selection. The previous index is notified in every case, and the new
     * one only when it is not -1.
     */
    public void setSelectedIndex(int index) {
        int lastIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(lastIndex);
        if (selectedIndex != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Rebinds every cell so that icons and VIP badges are worked out again.
     */
    public void refresh(boolean showTransInfo) {
        notifyDataSetChanged();
    }

    class TransViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        private LinearLayout container;
        private ImageView vipBadge;

        public TransViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.img_trans_icon);
            container = (LinearLayout) itemView.findViewById(R.id.trans_ll);
            vipBadge = (ImageView) itemView.findViewById(R.id.image_vipp);
        }
    }

    OnTransSelectedListener listener;

    public void setListener(OnTransSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTransSelectedListener{
        void onTransSelected(TransRes trans);
    }
}
