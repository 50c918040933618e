/*
 * Shows the user's own stickers in a five-column grid backed by DiyStickerAdapter and a
 * DiyStickerAssetsManager. Add, pick and delete events are forwarded to a StickerEventListener,
 * and an empty-state hint is toggled from the adapter's item count. The code treats adapter
 * position 0 as something other than a sticker: a count of 1 counts as empty and a tap subtracts
 * one to get the asset index. setAssetsManager must be called before the view is created, because
 * onCreateView hands the manager to the adapter.
 */
package com.renravo.clipcut.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.DiyStickerAssetsManager;
import com.renravo.clipcut.widgets.adapters.DiyStickerAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

public class DiyStickerFragment extends Fragment {
    private RecyclerView recyclerView;
    private DiyStickerAdapter adapter;
    private StickerMenuWidgets.StickerEventListener listener;
    private DiyStickerAssetsManager assetsManager;
    private TextView emptyHint;

    /**
     * Frees the adapter's bitmaps and detaches it from the list. Afterwards reloadStickers and
     * removeSticker do nothing until onCreateView builds a new adapter.
     */
    public void clearBitmapMemory() {
        if (adapter != null)
            adapter.clearAll();
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(com.mivimex.giphy.R.id.recycler_view);
        emptyHint = (TextView) root.findViewById(R.id.diy_txt);
        emptyHint.setTypeface(ClippingApplication.TextFont);
        // The 5 is the column count of the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiyStickerAdapter(getContext(), assetsManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new DiyStickerAdapter.DiyStickerListener() {
            @Override
            public void onItemAddClick() {
                if (listener != null) {
                    listener.onItemAddClick();
                }
                // A count of 1 or less shows the hint; the same test is repeated after deletes and
                // on first build, so changing what counts as empty means changing all three
                // places.
                if (adapter.getItemCount() > 1) {
                    emptyHint.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemClick(int position) {
                // Adapter position 1 maps to asset index 0. For example, tapping the cell at
                // position 3 asks assetsManager for resource 2.
                if (listener != null)
                    listener.onTemplateIconItemClick(assetsManager.getRes(position - 1));
            }

            @Override
            public void onItemDelBtnClick(int position) {
                // The outer listener is told first, so the count read below reflects whatever the
                // delete changed in the adapter by then.
                if (listener != null)
                    listener.onItemDelBtnClick(position);
                if (adapter.getItemCount() > 1) {
                    emptyHint.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }
            }
        });
        // Sets the hint for the freshly built adapter before the first user action.
        if (adapter.getItemCount() > 1) {
            emptyHint.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Can be set before or after onCreateView, because the callbacks read the field each time they
     * fire.
     */
    public void setOnTemplateIconItemClickListener(StickerMenuWidgets.StickerEventListener listener) {
        this.listener = listener;
    }

    public void setAssetsManager(DiyStickerAssetsManager stickerManager) {
        this.assetsManager = stickerManager;
    }

    /**
     * Delegates to adapter.addSticker(). It is a no-op before onCreateView or after
     * clearBitmapMemory.
     */
    public void reloadStickers() {
        if (adapter != null)
            adapter.addSticker();
    }

    /**
     * Does nothing while no adapter exists; the index is passed to the adapter's removeData
     * unchanged.
     */
    public void removeSticker(int stickerIndex) {
        if (adapter != null)
            adapter.removeData(stickerIndex);
    }
}
