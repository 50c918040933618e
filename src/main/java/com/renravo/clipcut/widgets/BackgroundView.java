/*
 * A background picker that combines a five-column grid of style and image items
 * (BackgroundStyleAdapter) with a ColorSelectView strip of preset colors. A pick in either one is
 * forwarded to the external OnBackgroundSelectListener and clears the other's highlight by setting
 * it to -1, so at most one of them shows a selection after a user pick. selectBackground works the
 * other way: it maps a project's current BackgroundRes back to a highlighted item. release passes
 * through to the adapter, and setViewPager calls setNoScroll(true) on the pager it is given.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.resources.BgColorImageRes;
import com.renravo.clipcut.resources.BgImageManager;
import com.mivimex.onlinemusic.view.MyViewPager;
import com.renravo.clipcut.widgets.adapters.BackgroundStyleAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BackgroundView extends FrameLayout {
    private RecyclerView styleRecycler;
    private ColorSelectView colorSelectView;
    private OnBackgroundSelectListener selectListener;
    private BackgroundStyleAdapter adapter;
    private MyViewPager viewPager;

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    public BackgroundView(Context context) {
        super(context);
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public interface OnBackgroundSelectListener {
        void onColorSelected(int color);

        void onResSelected(WBRes res);
    }


    /**
     * The listener may stay null; both pick paths check it before forwarding and still update the
     * highlights.
     */
    public void setSelectListener(OnBackgroundSelectListener onBackgroundSelectListener) {
        this.selectListener = onBackgroundSelectListener;
    }

    public void setViewPager(MyViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setNoScroll(true);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_bg, this, true);
        styleRecycler = findViewById(R.id.recycler_style);
        // Five columns and vertical orientation; the grid's fixed height is set from the adapter
        // at the end of initView.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false);
        styleRecycler.setLayoutManager(linearLayoutManager);
        adapter = new BackgroundStyleAdapter(getContext());
        // The adapter's color callback is ignored here; colors come only from colorSelectView
        // below.
        adapter.setListener(new OnBackgroundSelectListener() {
            @Override
            public void onColorSelected(int color) {
            }

            @Override
            public void onResSelected(WBRes res) {
                if (selectListener != null) {
                    selectListener.onResSelected(res);
                }
                // colorSelectView is assigned a few lines later. This relies on the adapter
                // calling back only after initView has finished.
                colorSelectView.setSelectPos(-1);
            }
        });
        styleRecycler.setAdapter(adapter);
        // With nested scrolling off, the grid does not take part in nested scrolling with its
        // parent; together with the fixed full height it is laid out as one block.
        styleRecycler.setNestedScrollingEnabled(false);
        colorSelectView = findViewById(R.id.view_color_select);
        colorSelectView.setListener(color -> {
            if(selectListener!=null){
                selectListener.onColorSelected(color);
            }
            adapter.setSelectPos(-1);
        });

        // A width of -1 is MATCH_PARENT. The height comes from the adapter's total height, so
        // every row is laid out at once rather than scrolled inside the grid.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1,adapter.getTotalHeight());
        layoutParams1.leftMargin = layoutParams1.rightMargin = DisplayUtil.dip2px(getContext(), 5);
        styleRecycler.setLayoutParams(layoutParams1);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // Highlights the color or image item matching the project's background, falling back to the first item
    public void selectBackground(VideoProject videoProject) {
        // A blur background highlights grid item 0 directly and skips the color and image
        // searches.
        BackgroundRes backgroundRes = videoProject.getBackgroundRes();
        boolean selected = backgroundRes instanceof BlurBackgroundRes;
        if (!selected) {
            if (backgroundRes instanceof BgColorImageRes) {
                for (int i = 0; i < ColorSelectView.PRESET_COLORS.length; i++) {
                    // Colors are compared by int value against each parsed preset. For example, a
                    // color res of 0xFF585858 highlights preset index 1.
                    if (((BgColorImageRes) backgroundRes).getColor() == Color.parseColor(ColorSelectView.PRESET_COLORS[i])) {
                        colorSelectView.setSelectPos(i);
                        selected = true;
                        break;
                    }
                }
            }

        }else{
            adapter.setSelectPos(0);
        }
        // This search also runs for a color res whose color matched no preset.
        if (!selected) {
            BgImageManager instance = BgImageManager.getInstance(getContext());
            for (int i = 0; i < instance.getCount(); i++) {
                // This is a reference comparison: only the exact instance held by BgImageManager
                // matches, not an equal copy.
                if (backgroundRes == instance.getRes(i)) {
                    adapter.setSelectPos(i);
                    selected = true;
                    break;
                }
            }
        }
        // Anything still unmatched falls back to grid item 0, the same item used for blur.
        if (!selected)
            adapter.setSelectPos(0);

    }

    public void release() {
        // adapter is always created in initView, so the null check only matters if release runs
        // before construction has finished.
        if(adapter!=null)
            adapter.release();
    }
}
