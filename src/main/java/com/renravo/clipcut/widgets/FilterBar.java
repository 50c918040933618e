/*
 * Builds the filter panel in two steps: the constructor only stores the reset flag, and init
 * inflates the layout and puts a FilterAdapter made with that flag into a horizontal RecyclerView.
 * Both listener setters use what init creates, the adapter and the back button, so they must be
 * called after it.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.widgets.adapters.FilterAdapter;

/**
 * Filter panel: a horizontal list of the filters with a back button. init must run before the
 * listeners are set.
 */
public class FilterBar extends FrameLayout {
    private final boolean reset;
    private FilterAdapter adapter;

    public FilterBar(Context context, boolean reset) {
        super(context);
        this.reset = reset;
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_filter_bar, this, true);
        // Consumes taps so they don't reach the views underneath.
        setOnClickListener(v -> {
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new FilterAdapter(getContext(), reset);
        recyclerView.setAdapter(adapter);
    }

    public void setFilterOnItemClickListener(FilterAdapter.OnFilterItemClickListener listener) {
        // Before init the adapter is null here and this call throws.
        adapter.setListener(listener);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        findViewById(R.id.btn_back).setOnClickListener(listener);
    }

    public void release() {
        // The adapter exists only after init, so release does nothing if init never ran.
        if (adapter != null) {
            adapter.release();
        }
    }
}
