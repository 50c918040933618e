/*
 * An effect picker panel shows effect items in a horizontal list whose scrolling can be locked,
 * with a thin bar under the title that draws the project's applied filter parts over its length.
 * Touching an item shows a hint popup. A long press or release goes to the caller's listener, and
 * then the bar is rebuilt from the project. bindPlayer stores the project and a start time, and
 * the panel keeps the effect part and resource currently in use for the caller to read.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.EffectItemMananger;
import com.renravo.clipcut.utils.PromptPopup;
import com.renravo.clipcut.widgets.adapters.EffectAdapter;
import com.renravo.clipcut.widgets.adapters.LockLinearLayoutManager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class EffectView extends FrameLayout {

    public interface EffectActionListener {
        void back();
    }

    private EffectActionListener listener;

    public void setListener(EffectActionListener listener) {
        this.listener = listener;
    }

    private RecyclerView recyclerView;
    private LockLinearLayoutManager layoutManager;
    private EffectAdapter adapter;
    private PromptPopup dragHelper;
    /** Where the held effects were applied, under the title bar. */
    private ShowPartTimeView partTimeView;
    private VideoProject player;


    public EffectView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_effect, this, true);
        // An empty click listener makes the panel clickable, so taps on its blank areas stop here
        // and do not reach the views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The hint popup is closed before the panel reports back, so it is not left over the next
        // screen.
        findViewById(R.id.btn_effect_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragHelper != null) {
                    dragHelper.dismiss();
                }
                listener.back();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.effect_list);
        layoutManager = new LockLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EffectAdapter(getContext(), EffectItemMananger.getInstance(getContext()));
        recyclerView.setAdapter(adapter);
        // The popup is created a few lines below; this lambda only reads it when an item is
        // touched, after initViews has finished.
        adapter.setEffectTouchListener(v -> {
            dragHelper.show(
                    v,
                    false,
                    true,
                    R.string.long_prees,
                    DisplayUtil.dip2px(getContext(), 5));
        });
        dragHelper = new PromptPopup(getContext());
        // The bar is inserted as the second child of the layout's root LinearLayout, 6 dp tall and
        // full width.
        partTimeView = new ShowPartTimeView(getContext());
        ((LinearLayout) getChildAt(0)).addView(partTimeView, 1,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 6)));
    }

    //当前添加的滤镜或特效
    private TimedItem addedPart;
    private long startTime;

    public TimedItem getNowAddPart() {
        return addedPart;
    }

    public long getStartTime() {
        return startTime;
    }

    private WBRes useRes;
    public WBRes getUseRes() {
        return useRes;
    }

    public void setUseRes(WBRes useRes) {
        this.useRes = useRes;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar maps project time to pixels across the panel's whole width.
        partTimeView.setViewWidth(w);
    }

    /** The bar of applied effects is drawn again when an effect is held and when it is let go. */
    public void setFilterOnItemTouchListener(final EffectItemListener listener) {
        if (adapter != null) {
            // The caller's listener runs first, so the bar is rebuilt after any part the caller
            // added or changed.
            adapter.setItemListener(new EffectItemListener() {
                public void itemLongClick(int pressPosition) {
                    listener.itemLongClick(pressPosition);
                    refreshParts();
                }

                public void itemUp(WBRes res) {
                    listener.itemUp(res);
                    refreshParts();
                }
            });
        }
    }

    /** The bar shows the project's effects as they are now. */
    private void refreshParts() {
        // Needs a project from bindPlayer; a long press or release before that has no project to
        // read.
        ShowPartTimeView.clearParts();
        partTimeView.getPartList().addAll(player.getFilterParts());
        partTimeView.invalidate();
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        layoutManager.setScrollEnabled(scrollEnabled);
    }

    public void setVipPro(boolean vipPro) {
        if (adapter != null) {
            adapter.refreshData(vipPro);
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setNowAddPart(TimedItem addedPart) {
        this.addedPart = addedPart;
    }

    public void bindPlayer(VideoProject player, long fromTime) {
        // A start within the last 500 of the project, or past it, falls back to 0, e.g. with
        // 10000: 9600 → 0, 9500 → 9500.
        startTime = fromTime > player.getDuration() - 500 ? 0 : fromTime;
        this.player = player;
        // The bar's time scale is set before the parts are drawn against it.
        partTimeView.setTotalTime(player.getDuration());
        refreshParts();
        player.setListener(new VideoProject.TimelineListener() {
            @Override
            public void onItemAdded(TimedItem o) {
            }

            @Override
            public void onItemRemoved(TimedItem o) {
            }
        });
    }

    public void release() {
        adapter.release();
    }

    public List<TimedItem> getEffectListNum(){
        return null;
    }
}
