/*
 * Shows either saved project drafts or finished works in a two-column grid, depending on the type
 * chosen with setType. The adapter is built lazily by createStudioAdapter, either from
 * setAdapterListener or when onActivityCreated sets up the grid. Its mode is fixed from type at
 * that moment, so setType must be called first. update then feeds the adapter only the list that
 * matches the type.
 */
package com.renravo.clipcut.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.adapters.DraftVideoAdapter;
import com.mivimex.giphy.R;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;

public class ClipStudioFragment extends Fragment {
    public static final int TYPE_DRAFT = 0;
    public static final int TYPE_WORK = 1;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View root;
    private DraftVideoAdapter studioAdapter;
    /**
     * 0 selects drafts (TYPE_DRAFT) and any other value selects finished works; it is read only
     * when the adapter is first built.
     */
    private int type = 0;

    /**
     * Builds the adapter only once. If setAdapterListener calls this before the view exists, the
     * adapter receives a layoutManager that is still null and is not rebuilt later.
     */
    private void createStudioAdapter() {
        if (studioAdapter == null) {
            studioAdapter = new DraftVideoAdapter(ClippingApplication.context, layoutManager);
            if (type == 0) {
                // drafts
                studioAdapter.setMode(1);
            } else {
                // finished works
                studioAdapter.setMode(2);
            }
        }
    }

    private void initView(View view) {
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int i) {
                // an item of view type 7 at the first position spans both columns
                return (i == 0 && studioAdapter.getItemViewType(0) == 7) ? 2 : 1;
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        createStudioAdapter();
        recyclerView.setAdapter(studioAdapter);
    }

    /**
     * root was stored by onCreateView, which runs earlier, so the grid is wired up here against
     * the inflated layout.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initView(root);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        root = layoutInflater.inflate(com.briveno.clipcut.videomaker.videopro.clipping.R.layout.fragment_sutdio,viewGroup,false);
        return root;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void setAdapterListener(DraftVideoAdapter.ItemActionListener draftVideoAdapter) {
        createStudioAdapter();
        studioAdapter.setListener(draftVideoAdapter);
    }

    public void setType(int i) {
        type = i;
    }

    /**
     * The adapter must already exist. Type 0 passes only drafts, type 1 passes only works, and any
     * other type leaves the adapter unchanged.
     */
    public void update(List<ProjectDraft> list, List<VideoItemInfo> list2) {
        if (type == 0) {
            studioAdapter.setData(list, null);
        } else if (type == 1) {
            studioAdapter.setData((List) null, list2);
        }
    }
}
