/*
 * Shows a five-column grid of Giphy stickers from a GiphyAssetsManager and passes tap, search and
 * delete events on to a StickerMenuWidgets.StickerEventListener. The manager must be supplied
 * through initData before the view is created, because onCreateView hands it to the adapter. At
 * creation, and after each search or delete event, the text and logo hint is shown only while the
 * adapter holds one item or none. After clearBitmapMemory releases the adapter,
 * removeDataGiphySticker does nothing.
 */
package com.renravo.clipcut.giphy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.StickerMenuWidgets;
import com.mivimex.giphy.R;
import com.mivimex.giphy.resources.GiphyAssetsManager;
import com.mivimex.giphy.widgets.adpter.GiphyStickerSelectAdapter;

public class GiphySelectGridFragment extends Fragment{
    private RecyclerView recyclerView;
    private GiphyStickerSelectAdapter adapter;
    private StickerMenuWidgets.StickerEventListener listener;
    private GiphyAssetsManager manager;
    private TextView diy_txt;
    private ImageView giphy_logo;

    public enum MusicType{
        GIPHY
    }

    /**
     * Empties the adapter's data, then detaches the adapter and removes the RecyclerView's child
     * views so the grid no longer refers to the cleared items.
     */
    public void clearBitmapMemory(){
        if(adapter!=null){
            adapter.clearAll();
        }
        // With the field null, removeDataGiphySticker does nothing until onCreateView builds a new
        // adapter.
        adapter=null;
        if(recyclerView!=null){
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }

    }

    /**
     * manager must be non-null, since its count is logged at once; onCreateView and the item-click
     * handler read it later.
     */
    public void initData(GiphyAssetsManager manager){
        this.manager = manager;

        Log.i("manager", "initData: "+manager.getCount());
    }

    public void removeDataGiphySticker(int index){
        if(adapter!=null)
        adapter.removeData(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.giphy_sticker_grid_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        diy_txt = (TextView) view.findViewById(R.id.giphy_txt);
        diy_txt.setTypeface(ClippingApplication.TextFont);
        giphy_logo = (ImageView) view.findViewById(R.id.giphy_logo);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GiphyStickerSelectAdapter(getContext());
        adapter.setSelectViewHolder(manager);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Adapter positions run one ahead of the manager's entries, so tapped position n
                // selects manager entry n-1; for example, position 3 yields getRes(2).
                if (listener != null)
                    listener.onTemplateIconItemClick(manager.getRes(index-1));

            }

            @Override
            public void onGiphySearchClick() {
                if (listener != null)
                    listener.onGiphySearchClick();
                // A count above one means at least one item besides the first cell exists, so the
                // hint is hidden; with one item or none it is shown.
                if(adapter.getItemCount()>1){

                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                }else{

                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemDelBtnClick(int index) {
                if (listener != null)
                    listener.onItemDelBtnClick(index);

                if(adapter.getItemCount()>1){
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same rule runs once at creation, so the hint matches what the manager already holds.
        if(adapter.getItemCount()>1){
            diy_txt.setVisibility(View.GONE);
            giphy_logo.setVisibility(View.GONE);
        }else{
            diy_txt.setVisibility(View.VISIBLE);
            giphy_logo.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setOnTemplateIconItemClickListener(StickerMenuWidgets.StickerEventListener listener) {
        this.listener = listener;

    }
}
