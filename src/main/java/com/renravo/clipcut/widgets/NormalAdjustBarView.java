/*
 * Horizontal strip of vertical sliders for seven per-clip image adjustments (sharpen, exposure,
 * contrast, brightness, saturation, vignette, white balance), plus a recover item that puts them
 * all back to neutral. Construction inflates the bar and builds every item, and bindVideoPart
 * later attaches a project and clip and loads the clip's stored values into the sliders. Each drag
 * step writes the value into the bound filters object, and releasing rebuilds that clip's filters,
 * or first copies the values to every clip when applyToAll is set, then notifies
 * FilterChangeListener. Slider positions are inverted: a stored value v sits at seek progress 1000
 * - v, and 500 is neutral.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.utils.VerticalSeekBar;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class NormalAdjustBarView extends FrameLayout {
    /**
     * Scroll container that lets the items scroll sideways when the screen is narrower than
     * contentMinWidth.
     */
    private HorizontalScrollView filterScrollView;

    /**
     * Slider items in creation order; the recover item is not added here, so every loop over this
     * list skips it.
     */
    private List<View> itemViews;
    private LinearLayout contentLayout;
    /**
     * Pixel width of eight 54 dp slots, computed in initViews; onSizeChanged never makes the
     * content narrower than this.
     */
    private int contentMinWidth;

    /**
     * Lookup from adjustment type to its item view, used by setFilterProgress when loading stored
     * values.
     */
    private Map<GPUFilterType, View> filterViews;

    private VideoPart videoPart;
    /**
     * Filters of the bound clip; null until bindVideoPart runs, and slider callbacks write nothing
     * while it is null.
     */
    private VideoPartFilters filters;
    private VideoProject player;
    /**
     * Chooses between committing to the bound clip only and copying to every clip of player;
     * assigned in bindVideoPart.
     */
    private boolean applyToAll = false;

    private GPUFilterType selectedFilter = GPUFilterType.BRIGHTNESS;

    public NormalAdjustBarView(Context context, boolean applyToAll) {
        super(context);

        initViews();
    }

    /**
     * Defers the layout fixes in onSizeChanged so they run after the layout pass requested there.
     */
    private Handler handler = new Handler();

    /**
     * Sizes the coloured bar so it grows out from the vertical center of progress_bg: raw progress
     * below 500 extends it upward, 500 and above downward. Example with a 200 px background:
     * progress 250 gives h = 250/500*100 = 50 and topMargin 50, covering 50..100; progress 1000
     * gives h = 100 and topMargin 100, covering 100..200; progress 500 gives height 0.
     */
    private void setSeekProgressLocation(View filterItem) {
        VerticalSeekBar seekBar = (VerticalSeekBar) filterItem.findViewById(R.id.seek_bar);
        View progressView = filterItem.findViewById(R.id.progress_view);
        View progressBg = filterItem.findViewById(R.id.progress_bg);
        int progress = seekBar.getProgress();
        FrameLayout.LayoutParams layoutParams;
        if (progress < 500) {
            float h = (500 - progress) / 500.0f * progressBg.getHeight() / 2;
            layoutParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
            layoutParams.height = Math.round(h);
            layoutParams.topMargin = Math.round(progressBg.getHeight() / 2 - h);
        } else {
            float h = (progress - 500) / 500.0f * progressBg.getHeight() / 2;
            layoutParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
            layoutParams.height = Math.round(h);
            layoutParams.topMargin = Math.round(progressBg.getHeight() / 2);
        }

        progressView.setLayoutParams(layoutParams);
    }

    /**
     * Tags hold each item's normal icon resource id, so the boxed id passed by a listener selects
     * exactly the matching icon and clears all others.
     */
    private void setSelectItem(Integer tag) {
        for (View item : itemViews) {
            if (tag.equals(item.getTag())) {
                item.findViewById(R.id.item_icon).setSelected(true);
            } else {
                item.findViewById(R.id.item_icon).setSelected(false);
            }
        }
    }

    /**
     * Gives the content the full screen width, or contentMinWidth when the screen is narrower, so
     * narrow screens scroll instead of squeezing items. Example: 54 dp at density 3 is 162 px,
     * times 8 is 1296 px, which beats a 1080 px screen.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (DisplayUtil.getScreenWidth(getContext()) < contentMinWidth) {
            contentLayout.getLayoutParams().width = contentMinWidth;
            contentLayout.requestLayout();
        } else {
            contentLayout.getLayoutParams().width = DisplayUtil.getScreenWidth(getContext());
            contentLayout.requestLayout();
        }

        // Bar geometry depends on progress_bg's measured height, so the repositioning waits 100 ms
        // instead of running inside this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View item : itemViews) {
                    setSeekProgressLocation(item);
                }
            }
        }, 100);

        // On short bars, lift the seek area of every slider item 55 dp off the bottom.
        if (DisplayUtil.px2dip(getContext(), getHeight()) < 210) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (View item : itemViews) {
                        View seekLayout = item.findViewById(R.id.seek_bar_layout);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekLayout.getLayoutParams();
                        // 55 dp is converted to pixels for the current density; the change applies
                        // only when the bar is under 210 dp tall.
                        layoutParams.bottomMargin = DisplayUtil.dip2px(NormalAdjustBarView.this.getContext(), 55);
                        seekLayout.setLayoutParams(layoutParams);
                    }
                    contentLayout.requestLayout();
                }
            }, 100);
        }

    }


    public void setListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while null, commits and resets happen without notification.
     */
    private FilterChangeListener listener;

    /**
     * Copies the seven values into every clip of player, including the clip they came from, but
     * does not rebuild anything; both callers call buildFilters on each clip afterwards. Needs
     * player to be non-null.
     */
    private void copyFiltersToAll(VideoPartFilters filters) {
        for (VideoPart part : player.getVideoParts()) {
            VideoPartFilters filters1 = part.getVideoPartFilters();
            filters1.setBrightnessProgress(filters.getBrightnessProgress());
            filters1.setSharpenProgress(filters.getSharpenProgress());
            filters1.setContrastProgress(filters.getContrastProgress());
            filters1.setBalanceProgress(filters.getBalanceProgress());
            filters1.setSaturationProgress(filters.getSaturationProgress());
            filters1.setExposureProgress(filters.getExposureProgress());
            filters1.setVignetteProgress(filters.getVignetteProgress());
        }

    }

    /**
     * Returns every slider item to its unselected look: the normal icon read back from the tag,
     * the bar shown only when the slider is off center, the plain thumb and a grey label.
     */
    private void resetItemStyles() {
        for (View item : itemViews) {
            ((ImageView) item.findViewById(R.id.item_icon)).setImageResource((Integer) item.getTag());
            View progressView = item.findViewById(R.id.progress_view);
            SeekBar seekBar = (SeekBar) item.findViewById(R.id.seek_bar);
            if (seekBar.getProgress() != 500) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            seekBar.setThumb(getResources().getDrawable(R.drawable.shape_adjust_seek_thumb));
            ((TextView) item.findViewById(R.id.item_text)).setTextColor(Color.parseColor("#9F9F9F"));
        }
    }

    /**
     * Each item is appended to contentLayout as it is created, so this call order sets the
     * left-to-right order: recover, sharpen, exposure, contrast, brightness, saturation, vignette,
     * white balance.
     */
    private void addFilterItems() {
        //恢复功能
        addRecoverItem();
        {//锐化
            // Each listener reads the filters field when it is called, so after a rebind it writes
            // into the newly bound clip rather than the one bound when the item was created.
            filterViews.put(GPUFilterType.SHARPEN, createFilterItem(R.drawable.btn_adjust_sharpen_selector, R.mipmap.img_adjust_sharpen_pressed, R.string.sharpen, new FilterProgressListener() {

                @Override
                public void onProgressChanged2(int progressValue) {
                    setSelectItem(R.drawable.btn_adjust_sharpen_selector);
                    filters.setSharpenProgress(progressValue);
                }
            }));

            //曝光度
            filterViews.put(GPUFilterType.EXPOSURE, createFilterItem(R.drawable.btn_adjust_exposure_selector, R.mipmap.img_adjust_exposure_pressed, R.string.exposure, new FilterProgressListener() {

                @Override
                public void onProgressChanged2(int progressValue) {
                    setSelectItem(R.drawable.btn_adjust_exposure_selector);
                    filters.setExposureProgress(progressValue);
                }
            }));

            //对比度
            filterViews.put(GPUFilterType.CONTRAST, createFilterItem(R.drawable.btn_adjust_contrast_selector, R.mipmap.img_adjust_contrast_pressed, R.string.contrast, new FilterProgressListener() {

                @Override
                public void onProgressChanged2(int progressValue) {
                    setSelectItem(R.drawable.btn_adjust_contrast_selector);
                    filters.setContrastProgress(progressValue);
                }
            }));

            //亮度
            filterViews.put(GPUFilterType.BRIGHTNESS, createFilterItem(R.drawable.btn_adjust_lightness_selector, R.mipmap.img_adjust_lightness_pressed, R.string.lightness, new FilterProgressListener() {

                @Override
                public void onProgressChanged2(int progressValue) {
                    setSelectItem(R.drawable.btn_adjust_lightness_selector);
                    filters.setBrightnessProgress(progressValue);
                }
            }));

            //饱和度
            filterViews.put(GPUFilterType.SATURATION, createFilterItem(R.drawable.btn_adjust_saturation_selector, R.mipmap.img_adjust_saturation_pressed, R.string.saturation, new FilterProgressListener() {

                @Override
                public void onProgressChanged2(int progressValue) {
                    setSelectItem(R.drawable.btn_adjust_saturation_selector);
                    filters.setSaturationProgress(progressValue);
                }
            }));

            //暗角
            filterViews.put(GPUFilterType.VIGNETTE, createFilterItem(R.drawable.btn_adjust_vignette_selector, R.mipmap.img_adjust_vignette_pressed, R.string.vignette, new FilterProgressListener() {
                @Override
                public void onProgressChanged2(int progressValue) {

                    setSelectItem(R.drawable.btn_adjust_vignette_selector);
                    filters.setVignetteProgress(progressValue);
                }
            }));

            //白平衡
            filterViews.put(GPUFilterType.WHITE_BALANCE, createFilterItem(R.drawable.btn_adjust_whitebalance_selector, R.mipmap.img_adjust_whitebalance_pressed, R.string.balance, new FilterProgressListener() {

                @Override
                public void onProgressChanged2(int progressValue) {
                    setSelectItem(R.drawable.btn_adjust_whitebalance_selector);
                    filters.setBalanceProgress(progressValue);
                }
            }));
        }
    }

    /**
     * contentLayout, itemViews and filterViews must be assigned before addFilterItems, because
     * createFilterItem and addRecoverItem append to them.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_adjust_filter_bar, this, true);

        // Setting a click listener makes the bar clickable, so taps on its empty areas stop here
        // instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Eight slots: the recover item plus the seven sliders.
        contentMinWidth = DisplayUtil.dip2px(getContext(), 54) * 8;
        filterScrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        filterScrollView.setMinimumWidth(contentMinWidth);

        contentLayout = (LinearLayout) findViewById(R.id.content);
        contentLayout.setMinimumWidth(contentMinWidth);

        itemViews = new ArrayList<>();
        filterViews = new HashMap<>();

        addFilterItems();

    }

    /**
     * 对于显示筛选器，我们要分视频绑定和全视频绑定来进行
     *
     * @param player     播放器
     * @param videoPart  视频部件
     * @param applyToAll true为全视频绑定
     */
    public void bindVideoPart(VideoProject player, VideoPart videoPart, boolean applyToAll) {
        // With a null project or clip the call returns early, leaving the previous binding,
        // filters included, in effect.
        if (player == null || videoPart == null) {
            return;
        }
        this.player = player;
        this.videoPart = videoPart;
        this.applyToAll = applyToAll;
        // Slider moves write into the object returned here, so the clip's values change as the
        // user drags and not only on release.
        this.filters = videoPart.getVideoPartFilters();
        updateSeekBars(this.filters);
    }

    public NormalAdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Inflates one slider item, wires its click, drag and release handling, appends it to
     * contentLayout and itemViews, and returns it so addFilterItems can register it in
     * filterViews.
     */
    private View createFilterItem(final int filterThumbResId, final int filterThumbResIdPressed, int textRes, final FilterProgressListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_filter_adjust, null, false);


        // The normal icon id doubles as the tag: setSelectItem matches on it and resetItemStyles
        // restores the icon from it.
        view.setTag(filterThumbResId);

        final ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
        iconView.setImageResource(filterThumbResId);

        final TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setTypeface(ClippingApplication.TextFont);
        textView.setText(textRes);

        final VerticalSeekBar seekBar = (VerticalSeekBar) view.findViewById(R.id.seek_bar);

        final View progressView = view.findViewById(R.id.progress_view);

        // Tapping clears the highlight from all items, then highlights this one with the pressed
        // icon, visible bar, selected thumb and yellow label.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetItemStyles();
                iconView.setImageResource(filterThumbResIdPressed);
                progressView.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(R.drawable.shape_adjust_seek_thumb_select));
                textView.setTextColor(Color.parseColor("#FFCF18"));
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw seek progress runs opposite to the stored value, so raw 200 becomes value
                // 800.
                progress = 1000 - progress;
                // snap values close to the neutral midpoint to 500
                if (progress != 500 && (450 < progress && progress < 550)) {
                    seekBar.setProgress(500);
                    progress = 500;
                }
                // Before bindVideoPart there is nothing to write into, but the bar below is still
                // moved.
                if (filters != null) {
                    listener.onProgressChanged2(progress);
                }
                setSeekProgressLocation(view);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetItemStyles();
                iconView.setImageResource(filterThumbResIdPressed);
                progressView.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(R.drawable.shape_adjust_seek_thumb_select));
                textView.setTextColor(Color.parseColor("#FFCF18"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release commits the edit; with no binding nothing is rebuilt and nobody is
                // notified.
                if (player == null || videoPart == null) return;
                if (applyToAll) {
                    // Values are copied before rebuilding so every clip is rebuilt from the same
                    // settings as the edited one.
                    copyFiltersToAll(filters);
                    for (VideoPart part : player.getVideoParts()) {
                        part.getVideoPartFilters().buildFilters();
                    }
                } else {
                    videoPart.getVideoPartFilters().buildFilters();
                }
                // Qualified because the parameter named listener shadows the field; this reaches
                // the bar-level FilterChangeListener.
                if (NormalAdjustBarView.this.listener != null) {
                    NormalAdjustBarView.this.listener.onFiltersChanged();
                }
            }
        });

        contentLayout.addView(view);
        itemViews.add(view);

        // Full-screen devices get a 35 dp top margin on the icon and 10 dp vertical margins on the
        // seek area and its background.
        if (ClipSysConfig.isAllScreenDevice(getContext())) {
            RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) iconView.getLayoutParams());
            p.setMargins(0, DisplayUtil.dip2px(getContext(), 35), 0, 0);
            iconView.setLayoutParams(p);

            View seekLl = view.findViewById(R.id.seek_bar_layout);
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) seekLl.getLayoutParams();
            p2.setMargins(0, DisplayUtil.dip2px(getContext(), 10), 0, DisplayUtil.dip2px(getContext(), 10));
            seekLl.setLayoutParams(p2);

            View seekBg = view.findViewById(R.id.seek_bar_bg);
            FrameLayout.LayoutParams p3 = (FrameLayout.LayoutParams) seekBg.getLayoutParams();
            p3.setMargins(0, DisplayUtil.dip2px(getContext(), 10), 0, DisplayUtil.dip2px(getContext(), 10));
            seekBg.setLayoutParams(p3);
        }
        return view;
    }

    public NormalAdjustBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        initViews();
    }

    /**
     * Recover item: its seek area is hidden, a tap calls resetFilters, and it is kept out of
     * itemViews and filterViews so style resets and slider loops leave it alone.
     */
    private void addRecoverItem() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_filter_adjust, null, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });
        final View seekBarLayout = view.findViewById(R.id.seek_bar_layout);
        seekBarLayout.setVisibility(View.GONE);

        final ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
        iconView.setImageResource(R.drawable.btn_adjust_recover_selector);

        final TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setTypeface(ClippingApplication.TextFont);
        textView.setText(R.string.recover);
        textView.setTextColor(Color.WHITE);

        contentLayout.addView(view);

        if (ClipSysConfig.isAllScreenDevice(getContext())) {
            RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) iconView.getLayoutParams());
            p.setMargins(0, DisplayUtil.dip2px(getContext(), 35), 0, 0);
            iconView.setLayoutParams(p);
        }
    }

    /**
     * Puts all seven values back to the neutral 500 and commits them just as a slider release
     * does; does nothing until a clip is bound.
     */
    public void resetFilters() {
        if (videoPart == null) {
            return;
        }
        VideoPartFilters filters = videoPart.getVideoPartFilters();
        filters.setSharpenProgress(500);
        filters.setContrastProgress(500);
        filters.setBrightnessProgress(500);
        filters.setSaturationProgress(500);
        filters.setVignetteProgress(500);
        filters.setBalanceProgress(500);
        filters.setExposureProgress(500);

        // bindVideoPart sets player and videoPart together, so player is non-null whenever this
        // point is reached.
        if (applyToAll) {
            copyFiltersToAll(filters);
            for (VideoPart part : player.getVideoParts()) {
                part.getVideoPartFilters().buildFilters();
            }
        } else {
            filters.buildFilters();
        }
        if (listener != null) {
            listener.onFiltersChanged();
        }
        // Sliders are synced after the commit: stored 500 maps to raw 500, so every bar is hidden,
        // and the styles are then cleared.
        updateSeekBars(filters);
        resetItemStyles();
    }

    /**
     * Loads stored values into the sliders; each of the seven types must already be registered in
     * filterViews.
     */
    private void updateSeekBars(VideoPartFilters filters) {
        setFilterProgress(GPUFilterType.SHARPEN, filters.getSharpenProgress());
        setFilterProgress(GPUFilterType.CONTRAST, filters.getContrastProgress());
        setFilterProgress(GPUFilterType.BRIGHTNESS, filters.getBrightnessProgress());
        setFilterProgress(GPUFilterType.SATURATION, filters.getSaturationProgress());
        setFilterProgress(GPUFilterType.VIGNETTE, filters.getVignetteProgress());
        setFilterProgress(GPUFilterType.WHITE_BALANCE, filters.getBalanceProgress());
        setFilterProgress(GPUFilterType.EXPOSURE, filters.getExposureProgress());
    }

    /**
     * A stored value v is placed at raw 1000 - v, so stored 300 sits at raw 700; the bar stays
     * hidden at exactly 500. filter must be one of the seven types registered in addFilterItems.
     */
    private void setFilterProgress(GPUFilterType filter, int progress) {
        View itemView = filterViews.get(filter);
        VerticalSeekBar seekBar = (VerticalSeekBar) itemView.findViewById(R.id.seek_bar);
        seekBar.setProgress(1000 - progress);
        View progressView = itemView.findViewById(R.id.progress_view);
        if (seekBar.getProgress() != 500) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Called after filters have been rebuilt, on slider release and on reset.
     */
    public interface FilterChangeListener {
        void onFiltersChanged();
    }

    /**
     * Per-item callback that receives the value after inversion and snapping.
     */
    public interface FilterProgressListener {
        /**
         * 滚动条的值
         *
         * @param progressvalue 修改后的滚动条的值
         */
        void onProgressChanged2(int progressvalue);
    }
}
