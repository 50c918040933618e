/*
 * Lists every typeface from InstaTextView.getTfList(), and each row previews one typeface by
 * drawing the app's name in it. The selection is a single index. A tap reports the row's position
 * to an optional listener and moves the mask. The text size and padding setters only affect rows
 * created after they are called, because the Holder constructor reads those values once.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.lib.instatextview.textview.AppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder>{


    public interface OnItemPositionListener{
        void onClickItem(int pos);
    }

    private OnItemPositionListener onItemPositionListener;

    private Context mContext;

    /**
     * Starts at 0, so the first font is highlighted before any tap.
     */
    private int selectionItem = 0; //选择的效果位置

    private List<Typeface> tfList;

    /**
     * A value of -1 means "not set": the row keeps the size and padding from its layout.
     */
    private float textSize = -1f;
    private int textPadding = -1;

    private String appName;

    public FontAdapter(Context context) {
        this.mContext = context;
        // The list is fetched once here. Both the count and the binding read this same list.
        tfList = InstaTextView.getTfList();
        appName = AppNames.getAppName(mContext.getPackageName());
    }

    @Override
    public int getItemCount() {
        return tfList.size();
    }

    /**
     * The id is just the position, so it follows the index rather than the typeface.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemPositionListener(OnItemPositionListener onItemPositionListener) {
        this.onItemPositionListener = onItemPositionListener;
    }

    /**
     * Rebinds the old and the new rows so the mask moves. Selecting the current row rebinds it
     * twice.
     */
    public void setSelection(int selection){
        int pp = selectionItem;
        selectionItem = selection;
        notifyItemChanged(pp);
        notifyItemChanged(selectionItem);
    }

    /**
     * Only rows created after this call use the padding. Rows that already exist keep their old
     * padding.
     */
    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int i) {
        // For a position past the list, the text and the click listener are left as they were, but
        // the mask is still updated.
        if(tfList.size() > i){
            holder.textView1.setText(appName);
            holder.textView1.setTypeface(tfList.get(i));
            // The position is stored in the tag and read back on click, so a tap reports the
            // position from the row's latest bind.
            holder.textView1.setTag(i);
            holder.textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if (null != onItemPositionListener){
                        onItemPositionListener.onClickItem(pos);
                    }
                    setSelection(pos);
                }
            });
        }
        if(selectionItem == i){
            holder.mask.setVisibility(View.VISIBLE);
        }else {
            holder.mask.setVisibility(View.GONE);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewgroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_font_list, null);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder{
        public TextView textView1;
        public View mask;
        public Holder(View v) {
            super(v);
            textView1 = v.findViewById(R.id.text_view);
            if (textSize != -1){
                textView1.setTextSize(textSize);
            }
            mask = v.findViewById(R.id.mask_view);
            // Each row fills the parent's width and is always 60dp tall.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 60));
            v.setLayoutParams(layoutParams);

            if (textPadding != -1){
                // One value pads all four sides alike.
                v.setPadding(textPadding, textPadding, textPadding, textPadding);
            }
        }
    }

}
