/*
 * Lists the transition animations from the PhotoAnimManager singleton as square cells one sixth of
 * the screen wide, drawing the selected one with its selected icon. Selection lives in
 * selectedPosition and changes through either setSelectedPosition or a tap, and both paths redraw
 * the old and new cells. A tap changes the selection only when a listener is set, and then reports
 * the chosen resource. Paid items get a badge whose image depends on the buy material's isLook
 * flag.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.PhotoAnimManager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class TransitionAdapter  extends RecyclerView.Adapter{
    private Context context;
    private PhotoAnimManager animManager;
    OnTransitionSelectedListener listener;
    /**
     * Adapter position of the highlighted cell; it starts at 0, so the first item appears selected
     * until changed, and -1 means none.
     */
    private int selectedPosition;
    private List<TransitionViewHolder> holders;
    private int itemSize;

    public TransitionAdapter(Context context) {
        this.context = context;
        animManager = PhotoAnimManager.getInstance(context);
        holders = new ArrayList<TransitionViewHolder>();
        // E.g. a 1080 px wide screen gives 180 px cells, used for both width and height.
        itemSize = DisplayUtil.getScreenWidth(context)/6;
    }

    public void setOnTransitionSelectedListener(OnTransitionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The old cell is always redrawn and the new one only when position is not -1; e.g. moving
     * from 2 to -1 redraws cell 2 only.
     */
    public void setSelectedPosition(int position) {
        int preSelectedPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(preSelectedPosition);
        if(selectedPosition != -1){
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return animManager.getCount();
    }

    class TransitionViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private LinearLayout container;
        private ImageView vipBadge;

        public TransitionViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.img_trans_icon);
            container = (LinearLayout)itemView.findViewById(R.id.trans_ll);
            vipBadge = (ImageView) itemView.findViewById(R.id.image_vipp);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TransitionViewHolder tholder = (TransitionViewHolder)holder;
        // Frees the bitmap from this holder's previous binding before the view is reused.
        AssetBitmapLoader.recycle(tholder.iconView);
        final VideoAnimRes res = (VideoAnimRes)animManager.getRes(position);
        if(selectedPosition == position){
            tholder.iconView.setImageBitmap(res.getSelectedIcon());
        }else{
            tholder.iconView.setImageBitmap(res.getIconBitmap());
        }
        tholder.itemView.setTag(res);
        // Emptied on every bind so nothing from an earlier binding remains in the container.
        tholder.container.removeAllViews();
        // Without a listener a tap does nothing, not even highlight; with one, the old and new
        // cells redraw before the listener is told.
        tholder.itemView.setOnClickListener(v -> {
            if(listener == null) return;
            int preSelect = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(preSelect);
            notifyItemChanged(position);
            listener.onTransitionSelected(res);
        });

        if (res.getBuyMaterial() != null) {

            tholder.vipBadge.setVisibility(View.VISIBLE);
            if (res.getBuyMaterial().isLook()){
                tholder.vipBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }else {
                tholder.vipBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
            tholder.vipBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_trans_item,null,true);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        TransitionViewHolder holder = new TransitionViewHolder(view);
        holders.add(holder);
        return holder;
    }

    public interface OnTransitionSelectedListener{
        void onTransitionSelected(VideoAnimRes res);
    }
}
