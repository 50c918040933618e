/*
 * Binds each resource from the shared manager into a list cell that shows its icon, name, a lock
 * badge and a new-item dot, and turns raw touches into release, tap and long-press callbacks. Item
 * count and data are read from the manager by position on every bind, so the list must be
 * refreshed whenever the manager changes. Every created holder is kept so release can recycle all
 * icon bitmaps at once. One pressedHolder field is shared by all cells' touch listeners, and it
 * locks input to the cell in long press until that cell sees an up or cancel.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.widgets.EffectItemListener;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private Context context;
    private WBManager manager;
    private EffectItemListener itemListener;
    private EffectTouchListener touchListener;
    /**
     * Every holder created so far, kept so release can recycle their icons; it grows with each
     * onCreateViewHolder and is emptied only by release.
     */
    private List<EffectViewHolder> holders;
    /**
     * Cell currently held in a long press; while it is set, touches on any other cell are refused,
     * and an up or cancel on the held cell clears it.
     */
    private EffectViewHolder pressedHolder;

    public EffectAdapter(Context context, WBManager manager) {
        this.context = context;
        this.manager = manager;
        holders = new ArrayList<EffectViewHolder>();
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Recycles the icon of every created holder and then forgets them; call it when the list is
     * torn down.
     */
    public void release() {
        for (EffectViewHolder holder : holders) {

            AssetBitmapLoader.recycle(holder.icon);
        }
        holders.clear();
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView selectedMark;
        private TextView nameText;
        private ImageView lockIcon;

        private View redDot;

        public EffectViewHolder(View view) {
            super(view);

            this.icon = (ImageView) view.findViewById(R.id.effect_item);
            this.selectedMark = (ImageView) view.findViewById(R.id.effect_selected);
            this.nameText = (TextView) view.findViewById(R.id.effect_name);
            this.lockIcon = (ImageView) view.findViewById(R.id.lock_effect_watch_ad);

            this.redDot = (View) view.findViewById(R.id.effect_red_dot_layout);
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root gets no layout params from XML; wrap width and full
        // height are set explicitly next.
        View view = inflater.inflate(R.layout.layout_effect_item,null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        EffectViewHolder holder = new EffectViewHolder(view);
        holders.add(holder);
        return holder;
    }

    /**
     * Rebinds every visible cell; the flag is not read, because lock badges are recomputed from
     * billing state during binding.
     */
    public void refreshData(boolean isFreeUnlock) {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final EffectViewHolder holder, final int position) {
        // Releases the bitmap left from this recycled holder's previous binding before the new
        // icon is set.
        AssetBitmapLoader.recycle(holder.icon);
        final WBRes res = manager.getRes(position);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.itemView.setTag(res);
        holder.nameText.setText(res.getName());
        holder.nameText.setTypeface(ClippingApplication.TextFont);
        // A new listener is attached on each bind, so pressed and downTime belong to this binding
        // only.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            private boolean pressed = false;
            private long downTime;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Another cell is in long press, so this event is refused and only one cell is
                // active at a time.
                if (pressedHolder != null && pressedHolder != holder) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Up or cancel always ends the long-press lock, even when no item listener is
                    // set.
                    pressedHolder = null;

                    if (itemListener != null) {
                        // itemUp fires on every release; the touch listener fires only while
                        // pressed is still true, meaning the press never became a long press, e.g.
                        // down then up after 150 ms.
                        itemListener.itemUp(res);

                        if (pressed) {
                            if (touchListener != null) {
                                touchListener.onItemTouchUp(holder.icon);
                            }
                            pressed = false;
                        }

                        holder.selectedMark.setVisibility(View.GONE);
                    }
                }

                // held longer than 200 ms counts as a long press
                if (pressed && System.currentTimeMillis() - downTime > 200) {
                    // Clearing pressed makes this fire once per press and marks the later release
                    // as not a tap; e.g. down at 1000 ms and a move at 1250 ms gives 250 > 200, so
                    // itemLongClick runs and the mark appears.
                    pressed = false;
                    pressedHolder = holder;
                    itemListener.itemLongClick(position);
                    holder.selectedMark.setVisibility(View.VISIBLE);

                }

                return true;
            }
        });

        // Resources with a buy material get a visible lock badge: VIP users see the get icon, and
        // other users see the crown when isLook is true and the get icon otherwise.
        if (res.getBuyMaterial() != null){
            holder.lockIcon.setVisibility(View.VISIBLE);
            BuyMaterial item = res.getBuyMaterial();
            if(BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {
                holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_vip_get_02));
            }else {
                if (item.isLook()){
                    holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_effect_vip_crown));
                }else {
                    holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_vip_get_02));
                }
            }

        }else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // Set both ways because a recycled holder may still show the dot from a previous item.
        if (res.getIsNewValue()) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }
    }

    public void setEffectTouchListener(EffectTouchListener listener) {
        this.touchListener = listener;
    }

    public interface EffectTouchListener {
        void onItemTouchUp(View view);
    }

    public void setItemListener(EffectItemListener itemListener) {
        this.itemListener = itemListener;
    }

}
