/*
 * Shows each animated-text resource from an AnimTextManager as a fixed-width tile with its icon,
 * its name, a selection mask and an ad badge. The manager supplies the count and the resource for
 * each position. A tap tells the listener which resource was picked and whether it is locked, then
 * moves the selection mask. Every holder created is remembered so that release() can recycle the
 * bitmaps in their image views when the list is no longer needed.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.animtext.UITextFont;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 动态文字适配器
 */
public class AnimTextAdapter extends RecyclerView.Adapter<AnimTextAdapter.AnimTextHolder>{

    /**
     * Holds every holder ever created, not only the bound ones, so release() can reach them all.
     * The list only grows until release() clears it.
     */
    private List<AnimTextHolder> holders=new ArrayList<AnimTextHolder>();
    private Context context;

    public interface OnClickAnimTextListener{
        void onClickItem(AnimTextRes res, boolean lock);
    }

    private OnClickAnimTextListener listener;

    /**
     * The first item is highlighted before any tap. setSelectPos does not range-check the index it
     * is given.
     */
    private int selectPos = 0; //选择的效果位置

    private AnimTextManager manager;

    public AnimTextAdapter(Context context, AnimTextManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Recycles each tracked image bitmap and then forgets the holders. Holders the RecyclerView
     * creates after this call are tracked again from an empty list.
     */
    public void release(){
        for(AnimTextHolder holder:holders){
            AssetBitmapLoader.recycle(holder.imageView);
        }
        holders.clear();
    }


    public void setListener(OnClickAnimTextListener listener) {
        this.listener = listener;
    }

    /**
     * Both the old and the new positions are rebound so the mask moves. For example, picking 3
     * while 1 is selected rebinds 1 (mask gone) and 3 (mask shown).
     */
    public void setSelectPos(int pos){
        int pp = selectPos;
        selectPos = pos;
        notifyItemChanged(pp);
        notifyItemChanged(selectPos);
    }

    @Override
    public void onBindViewHolder(AnimTextHolder holder, int position) {

        // Holders are reused across positions, so the bitmap from the previous binding is recycled
        // before the new icon is set.
        AssetBitmapLoader.recycle(holder.imageView);
        final AnimTextRes res = (AnimTextRes) manager.getRes(position);
        holder.textView.setText(res.getName());

        holder.imageView.setImageBitmap(res.getIconBitmap());


        // The listener is replaced on every bind, so a tap always reports the resource bound most
        // recently. The listener must be set before the first tap, because it is called without a
        // null check.
        final int pos = position;
        holder.imageView.setOnClickListener(v -> {
            // The lock flag is true only when a buy material exists and isLook() is true. A
            // resource with no buy material counts as unlocked.
            if(res.getBuyMaterial()!=null && res.getBuyMaterial().isLook()){
                listener.onClickItem(res, true);
            }else {
                listener.onClickItem(res, false);
            }
            setSelectPos(pos);
        });

        
        if(selectPos == position){
            holder.maskView.setVisibility(View.VISIBLE);
        }else {
            holder.maskView.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the badge's space in the layout. An isLook() item shows the ad icon; any
        // other purchasable item shows the "seen" icon.
        if(res.getBuyMaterial()!=null) {
            holder.watchAd.setVisibility(View.VISIBLE);
            if (res.getBuyMaterial().isLook()){
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }else {
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else
            holder.watchAd.setVisibility(View.INVISIBLE);

    }

    @Override
    public AnimTextHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_anim_text_list, null,true);
        AnimTextHolder holder = new AnimTextHolder(view);
        holders.add(holder);
        return holder;
    }

    public class AnimTextHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView textView;
        public View maskView;
        public ImageView watchAd;

        public AnimTextHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            maskView = itemView.findViewById(R.id.mask_view);
            watchAd = (ImageView) itemView.findViewById(R.id.lock_watch_ad);
            textView.setTypeface(UITextFont.UIFont);
            // The tile is always 85dp wide, whatever the parent's size, and its height wraps its
            // content.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 85), RecyclerView.LayoutParams.WRAP_CONTENT));

            // On screens shorter than 540dp the name label is removed and only the icon remains.
            if ((DisplayUtil.screenHeightDp(context)) < 540){
                textView.setVisibility(View.GONE);
            }
        }

    }

}
