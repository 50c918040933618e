/*
 * Shows each TextColorRes from a WBManager as a swatch: a flat colour fill, a blur preview bitmap,
 * or a "none" icon on grey. The selected position shows one of two masks, chosen by the resource's
 * type. A tap passes the resource to the listener and moves the selection, but only when a
 * listener is set. Each swatch is one seventh of the screen width minus the margins.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.animtext.R;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 字体颜色适配器
 */
public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorHolder>{

    public interface OnColorTextColorListener {
        void onClickColor(TextColorRes color);
    }

    private OnColorTextColorListener listener;

    private WBManager manager;

    /**
     * Java initialises this to 0, so the first swatch is highlighted at the start.
     */
    private int selectPos;

    private Context context;



    public TextColorAdapter(Context context,WBManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setListener(OnColorTextColorListener listener) {
        this.listener = listener;
    }

    /**
     * The new and the old rows are both rebound so that only one mask shows.
     */
    public void setSelectPos(int pos){
        int pp = selectPos;
        selectPos = pos;
        notifyItemChanged(selectPos);
        notifyItemChanged(pp);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position)
    {
        final TextColorRes res = (TextColorRes) manager.getRes(position);
        // A reused holder may still carry a bitmap, padding or background from an earlier type, so
        // all three are cleared first. A type other than the three handled below leaves the view
        // blank.
        AssetBitmapLoader.recycle(holder.imageView);
        holder.imageView.setPadding(0, 0, 0, 0);
        holder.imageView.setBackground(null);
        if (res.getColorType() == TextColorRes.ColorType.COLOR) {
            holder.imageView.setBackgroundColor(res.getColor());
        } else if (res.getColorType() == TextColorRes.ColorType.BLUR) {
            holder.imageView.setImageBitmap(res.getIconBitmap());
        } else if (res.getColorType() == TextColorRes.ColorType.NONE) {
            holder.imageView.setBackgroundColor(Color.parseColor("#636363"));
            holder.imageView.setImageBitmap(AssetBitmapLoader.loadBitmap(context.getResources(), R.mipmap.img_text_shadow_none));
            int padding = DisplayUtil.dip2px(context, 4);
            holder.imageView.setPadding(padding, padding, padding, padding);
        }

        // COLOR swatches use the plain mask. BLUR and NONE use the blur mask, so the highlight
        // stays visible over an image.
        if (position == selectPos){
            if (res.getColorType() == TextColorRes.ColorType.COLOR) {
                holder.mask.setVisibility(View.VISIBLE);
                holder.blurMask.setVisibility(View.GONE);
            }else {
                holder.blurMask.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.GONE);
            }
        }else {
            holder.mask.setVisibility(View.GONE);
            holder.blurMask.setVisibility(View.GONE);
        }
        // The position parameter is captured for the click. With no listener set, a tap neither
        // reports the colour nor moves the selection.
        holder.imageView.setOnClickListener(v -> {
            if (listener != null){
                listener.onClickColor(res);
                setSelectPos(position);
            }
        });
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.item_text_color, null, true);
        return new ColorHolder(v);
    }

    public class ColorHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public View mask;
        public View blurMask;

        public ColorHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            mask = itemView.findViewById(R.id.item_mask);
            blurMask = itemView.findViewById(R.id.item_blur_mask);
            // seven items share the screen width minus the side margins
            int w = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 54);
            // For example, on a 1080px screen at density 3, 54dp is 162px, so w is 918 and each
            // swatch is 131px wide. Integer division drops the remainder.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(w/7,
                    DisplayUtil.dip2px(context, 49));
            itemView.setLayoutParams(params);
        }

    }
}
