/*
 * Fragment that shows the stickers of a VideoStickerManager in a four-column grid and forwards a
 * tapped sticker's resource to a StickerEventListener. setStickerManager must be called before the
 * view is created, since onCreateView builds the adapter from it. onDestroy calls
 * clearBitmapMemory, which clears the adapter and detaches it from the grid.
 */
package com.renravo.clipcut.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.VideoStickerManager;
import com.renravo.clipcut.widgets.adapters.VideoStickerAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.resource.WBRes;

public class StickerMenuWidgets extends Fragment {


    /**
     * Of these four callbacks, this fragment itself invokes only onTemplateIconItemClick.
     */
    public interface StickerEventListener {
        void onTemplateIconItemClick(WBRes res);

        void onItemAddClick();

        void onItemDelBtnClick(int position);

        void onGiphySearchClick();
    }

    private VideoStickerManager stickerManager;
    private StickerEventListener listener;
    private RecyclerView recyclerView;
    private VideoStickerAdapter adapter;

    public StickerMenuWidgets() {
        super();
    }

    /**
     * Clears the adapter's items before dropping it, then detaches the grid from its adapter and
     * removes its child views. A second call finds adapter null and only repeats the detach.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_grid_fragment, container, false);
        // The RecyclerView id comes from the com.mivimex.giphy R class, not the layout's R.
        recyclerView = (RecyclerView) view.findViewById(com.mivimex.giphy.R.id.recycler_view);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new VideoStickerAdapter(getContext(), stickerManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position is handed to stickerManager.getRes, so adapter positions must
                // follow the manager's order; taps are ignored while no listener is set.
                if (StickerMenuWidgets.this.listener != null) {
                    StickerMenuWidgets.this.listener.onTemplateIconItemClick(StickerMenuWidgets.this.stickerManager.getRes(i));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmapMemory();
    }

    public void setOnTemplateIconItemClickListener(StickerEventListener listener) {
        this.listener = listener;
    }

    public void setStickerManager(VideoStickerManager manager) {
        this.stickerManager = manager;
    }
}
