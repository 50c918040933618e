/*
 * Shows sticker pages in a ViewPager driven by a StickerPagerAdapter, with a PagerSlidingTabStrip
 * as its tabs. Construction inflates the layout, marks tab dots on first use, loads the Giphy
 * asset list and builds the adapter. A sticker listener set later is forwarded to the adapter;
 * release detaches it and clears the adapter's bitmaps. The hosting context must be a
 * FragmentActivityTemplate, since the adapter is built on its support fragment manager.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.giphy.GiphySelectGridFragment;
import com.renravo.clipcut.widgets.adapters.StickerPagerAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.mivimex.giphy.resources.GiphyAssetsManager;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class StickerSelectView extends FrameLayout {
    Context context;
    StickerPagerAdapter adapter;
    ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private View hideButton;
    private StickerMenuWidgets.StickerEventListener stickerListener;

    public StickerSelectView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_selector_sticker, this, true);
        viewPager = this.findViewById(R.id.pager);
        tabStrip = this.findViewById(R.id.indicator);
        // Dots are placed only while the stored value differs from 17; 17 is written afterwards,
        // so later instances skip this step. ClipSysConfig.isChina decides which dot positions are
        // used.
        if(PreferenceUtil.getInt(getContext(),"Tag","sticker_select_view_key") != 17){
            if (ClipSysConfig.isChina) {
                tabStrip.setDotsPosition(3, 4, 5, 6, 7);
            } else {
                tabStrip.setDotsPosition(4, 5, 6, 7, 8);
            }
            PreferenceUtil.putInt(getContext(),"Tag","sticker_select_view_key",17);
        }
        hideButton = this.findViewById(R.id.btn_sticker_hide);
        this.context = context;

        GiphyAssetsManager.getInstance(this.context).initListFromNative();
        setupPager();
    }

    private void setupPager() {
        // Clears the old adapter's bitmaps before the adapter is replaced.
        if (this.adapter != null) {
            this.adapter.clearBitmaps();
            this.adapter = null;
        }
        adapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(),
                ClippingApplication.context);
        // stickerListener is still null during construction, so setStickerOnClickListener forwards
        // it again once it is set.
        adapter.setTemplateClickListener(stickerListener);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // The pager opens on page 1 when isChina is set and on page 2 otherwise.
        if (ClipSysConfig.isChina) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * The cast throws ClassCastException if the view was created with any other context type.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    /**
     * refresh and reset use the adapter without a check, so they must not be called after release,
     * which sets it to null.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void release() {
        tabStrip.release();
        if (adapter != null) {
            adapter.setTemplateClickListener(null);
            adapter.clearBitmaps();
            this.adapter = null;
        }
    }

    public void setHideClickListener(OnClickListener listener) {
        this.hideButton.setOnClickListener(listener);
    }

    public void setStickerOnClickListener(StickerMenuWidgets.StickerEventListener listener) {
        this.stickerListener = listener;
        if (adapter != null) {
            adapter.setTemplateClickListener(stickerListener);
        }
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void reset() {
        adapter.resetSelection();
    }

    /**
     * The index's meaning depends on the page on top. A DIY sticker page selects that item, a
     * Giphy page removes that sticker, and any other page leaves the adapter unchanged.
     */
    public void updateItem(int selectedImageIndex) {

        if (adapter != null) {
            if (adapter.getPrimaryFragment() instanceof DiyStickerFragment) {
                adapter.selectItem(selectedImageIndex);
                adapter.notifyDataSetChanged();
            } else if (adapter.getPrimaryFragment() instanceof GiphySelectGridFragment) {
                adapter.removeGiphySticker(selectedImageIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
