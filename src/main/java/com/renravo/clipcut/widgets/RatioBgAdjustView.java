/*
 * Panel with three tabs (ratio, background, adjust) above a ViewPager that holds one page per tab.
 * Tab clicks and page swipes both call selectTab, so the indicator under the active tab follows
 * the visible page. Events from all three pages go to the one RatioListener given at construction:
 * ratio picks through RatioView, background picks through BackgroundView, adjustment changes
 * through NormalAdjustBarView, plus the back button. A stored preference value of 3 records that
 * the background tab has been opened and keeps its red dot hidden.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.application.ClippingApplication;
import com.mivimex.onlinemusic.view.MyViewPager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class RatioBgAdjustView extends FrameLayout implements View.OnClickListener {
    private VideoProject timeline;
    private VideoPart videoPart;
    private RatioListener listener;
    private View ratioTab;
    private View bgTab;
    private View adjustTab;
    private TextView ratioText;
    private TextView bgText;
    private TextView adjustText;
    private View ratioIndicator;
    private View bgIndicator;
    private View adjustIndicator;
    private MyViewPager viewPager;
    private List<View> pageViews;
    private RatioView ratioView;
    private BackgroundView backgroundView;
    private NormalAdjustBarView adjustBarView;

    /**
     * The fields are set before initViews because the ensure methods it calls read timeline,
     * videoPart and listener.
     */
    public RatioBgAdjustView(Context context, VideoProject timeline, VideoPart part, RatioListener listener) {
        super(context);
        this.timeline = timeline;
        this.videoPart = part;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_ratio_bg_adjust_bar, this, true);
        // Makes the panel clickable, so taps on empty areas are consumed here and not passed to
        // views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        pageViews = new ArrayList<View>();
        ratioTab = findViewById(R.id.layout_ratio);
        ratioTab.setOnClickListener(this);
        bgTab = findViewById(R.id.layout_bg);
        bgTab.setOnClickListener(this);
        adjustTab = findViewById(R.id.layout_adjust);
        adjustTab.setOnClickListener(this);
        ratioText = (TextView) findViewById(R.id.text_ratio);
        bgText = (TextView) findViewById(R.id.text_bg);
        adjustText = (TextView) findViewById(R.id.text_adjust);
        ratioIndicator = findViewById(R.id.select_ratio);
        bgIndicator = findViewById(R.id.select_bg);
        adjustIndicator = findViewById(R.id.select_adjust);
        ratioText.setTypeface(ClippingApplication.TextFont);
        bgText.setTypeface(ClippingApplication.TextFont);
        adjustText.setTypeface(ClippingApplication.TextFont);
        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onBack();
            }
        });

        // The pages are built before being added to pageViews. Their order (ratio, background,
        // adjust) has to match the indices 0, 1 and 2 used by selectTab, onClick and the pager.
        ensureRatioView();
        ensureBackgroundView();
        ensureAdjustBar();
        // selectTab only touches the indicator views, so it can run before the pager is set up.
        selectTab(0);
        pageViews.add(ratioView);
        pageViews.add(backgroundView);
        pageViews.add(adjustBarView);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ContentPagerAdapter());
        backgroundView.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swiping to a page moves the indicator to the matching tab.
                selectTab(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The red dot on the background tab is hidden once the tab has been opened
        int tag = PreferenceUtil.getInt(getContext(),
                "Tag", "new_bg_material");
        // 3 is the value onClick writes the first time the background tab is opened.
        if (tag == 3) {
            View bgDot = findViewById(R.id.bg_red_dot);
            bgDot.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the ratio page only once and passes it this panel's listener, so ratio taps go
     * straight to the caller.
     */
    public void ensureRatioView() {
        if (ratioView == null) {
            ratioView = new RatioView(getContext(), timeline);
            ratioView.setListener(listener);
        }
    }

    /**
     * Does nothing if the background page was never created.
     */
    public void releaseBackground(){
        if(backgroundView!=null){
            backgroundView.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to a page index. setCurrentItem also fires onPageSelected when the page
        // changes, so selectTab can run twice for one click with the same index.
        switch (v.getId()) {
            case R.id.layout_adjust:
                selectTab(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.layout_bg:
                selectTab(1);
                viewPager.setCurrentItem(1);

                int tag = PreferenceUtil.getInt(getContext(),
                        "Tag", "new_bg_material");
                // The value is written only once, which keeps the dot hidden when later panels are
                // created.
                if (tag != 3) {
                    PreferenceUtil.putInt(getContext(), "Tag", "new_bg_material", 3);
                    View bgDot = findViewById(R.id.bg_red_dot);
                    bgDot.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_ratio:
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
        }


    }

    /**
     * Created once, using the project's vignette setting, and bound to the project and part. Its
     * change callback is passed on as onFilterAdjustChange.
     */
    public void ensureAdjustBar(){
        if(adjustBarView==null) {
            adjustBarView = new NormalAdjustBarView(getContext(),timeline.isUseVignette());
            adjustBarView.bindVideoPart(timeline, videoPart, true);
            adjustBarView.setBackgroundColor(getResources().getColor(com.mivimex.giphy.R.color.bg_main_color));
            adjustBarView.setListener(()->{
                listener.onFilterAdjustChange();
            });
        }
    }

    /**
     * Shows only the indicator at index and hides the other two. An index outside 0 to 2 hides all
     * three.
     */
    private void selectTab(int index) {
        View[] indicators = {ratioIndicator, bgIndicator, adjustIndicator};
        for (int i = 0; i < 3; i++) {
            if (index == i) {
                indicators[i].setVisibility(View.VISIBLE);
            } else {
                indicators[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callbacks through which the ratio, background and adjust pages and the back button report to
     * the owner.
     */
    public interface RatioListener {
        void onRatioSelect(double ratio);
        void onBgSelect(WBRes bgRes);
        void onBgColor(int color);
        void onFilterAdjustChange();

        void onBack();
    }

    /**
     * The page views themselves act as the pager's keys. isViewFromObject compares by identity,
     * which works because instantiateItem returns the same view it adds.
     */
    class ContentPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Created once. It first marks the project's current background, then forwards resource and
     * color picks to the listener when one is set.
     */
    public void ensureBackgroundView() {
        if (null == backgroundView) {
            backgroundView = new BackgroundView(getContext());
            backgroundView.selectBackground(timeline);
            backgroundView.setSelectListener(new BackgroundView.OnBackgroundSelectListener() {
                @Override
                public void onResSelected(WBRes bgRes) {
                    if (listener != null) {
                        listener.onBgSelect(bgRes);
                    }
                }

                @Override
                public void onColorSelected(int color) {
                    if (listener != null) {
                        listener.onBgColor(color);
                    }
                }
            });
        }
    }

}
