/*
 * Binds shape resources from the ShapeManager singleton to a row of 80dp-wide tiles, each showing
 * the resource icon and a selection marker. The adapter remembers one selected position. A tap on
 * a tile first reports the position and resource to the registered ItemClickListener, then moves
 * the selection, redrawing only the previous and the new tile. The item count and each bound
 * resource are read from ShapeManager at bind time.
 */
package mobi.alriro.cutoutlayout.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.shape.ShapeManager;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder>{
    /**
     * Starts at 0, so the first shape shows as selected before any tap.
     */
    private int selectedPos = 0;
    private Context context;
    private ShapeManager resources;
    private ItemClickListener listener;
    public ShapeAdapter(Context context){
        this.context = context;
        resources = ShapeManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return resources.getCount();
    }

    /**
     * Only the old and new positions are rebound. When pos equals the current selection, the same
     * item is simply notified twice.
     */
    public void setSelectPos(int pos){
        int lastPos = selectedPos;
        selectedPos = pos;
        this.notifyItemChanged(lastPos);
        this.notifyItemChanged(selectedPos);
    }

    @Override
    public void onBindViewHolder(final ShapeViewHolder holder, final int position) {
        final WBRes wbRes = resources.getRes(position);
        holder.resImage.setImageBitmap(wbRes.getIconBitmap());
        // INVISIBLE rather than GONE keeps the marker's space, so a tile does not change layout
        // when the selection moves on or off it.
        holder.selectImage.setVisibility(position == selectedPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setTag(wbRes);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before setSelectPos, so during the callback the old tile is
                // still marked. The position used is the one captured when this holder was bound.
                listener.onItemClick(holder.itemView,position,resources.getRes(position));

                setSelectPos(position);
            }
        });
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the item layout's own size attributes are not applied. The
        // params set next give each tile a width of 80dp converted to pixels and the list's full
        // height.
        View v = inflater.inflate(R.layout.item_shape, null ,true);
        v.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context,80), ViewGroup.LayoutParams.MATCH_PARENT));
        return new ShapeViewHolder(v);
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder{
        private ImageView resImage;
        private ImageView selectImage;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            resImage = (ImageView) itemView.findViewById(R.id.img_res);
            selectImage = (ImageView) itemView.findViewById(R.id.img_select);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(View v, int pos, WBRes resource);
    }
}
