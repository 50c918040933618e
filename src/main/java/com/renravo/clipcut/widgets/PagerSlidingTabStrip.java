/*
 * Builds a tab view per adapter page inside a horizontal LinearLayout, and keeps selection in step
 * with the pager in both directions. Tapping a tab sets the pager's current item, and the pager's
 * page listener calls select, which restyles the titles, clears that tab's dot and scrolls the tab
 * to the centre. dispatchDraw paints the selection marker and the red dots over the tabs.
 * setViewPager must run before notifyDataSetChanged, which reads the pager without a null check.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of tabs over a ViewPager: an icon tab when the adapter is an IconProvider with an icon
 * for the page, else the page title. The selected tab is marked, tapping a tab turns the pager
 * there, and tabs given a dot keep it until they are first selected.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconProvider {
        Bitmap getPageIcon(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Tab indices that carry a red dot; a set, so marking a tab twice has no extra effect.
     */
    private final Set<Integer> dotPositions = new HashSet<>();
    /**
     * Listener added to the current pager so that swiping the pager moves the selection here too.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };
    private ViewPager pager;
    /**
     * Kept apart from the pager so it can be set before any tabs exist; notifyDataSetChanged
     * applies it.
     */
    private int selectPosition = 0;
    private int textColor = Color.GRAY;
    private int textSelectColor = Color.WHITE;
    private float textSize;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    private boolean shouldExpand = false;
    /** Marks the selected tab with a dot under it instead of a line. */
    protected boolean selectShowDot = false;
    /** Shows the selected tab's title larger. */
    protected boolean bigTextStyle = false;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The default size is 14 sp, stored in pixels because updateTabStyles applies textSize
        // with COMPLEX_UNIT_PX; with density 3 this is 42 px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager, so its page changes stop moving this strip's selection.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A page gets an icon tab only if the adapter implements IconProvider and returns a
            // non-null bitmap; otherwise it falls back to its title.
            Bitmap icon = adapter instanceof IconProvider ? ((IconProvider) adapter).getPageIcon(i) : null;
            View tab;
            if (icon != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(icon);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tab = imageView;
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(adapter.getPageTitle(i));
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                tab = textView;
            }
            final int position = i;
            // This only sets the pager's current item; the marking happens when the pager's page
            // listener calls select.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            int pad = dp(12);
            tab.setPadding(pad, 0, pad, 0);
            // With expand each tab gets width 0 and weight 1, so all tabs split the strip equally;
            // otherwise each is as wide as its content.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Reapplies the stored selection to the fresh tabs, which also styles the titles and
        // clears any dot on that tab.
        select(selectPosition);
    }

    private void select(int position) {
        selectPosition = position;
        // Selecting a tab removes its dot for good; it comes back only through setDotsPosition.
        dotPositions.remove(position);
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: strip 400 px wide, tab at left 500 and 100 px wide gives scroll x
            // 500 - 150 = 350, putting the tab at 150..250 on screen. HorizontalScrollView clamps
            // this to its scroll range at either end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                TextView textView = (TextView) tab;
                boolean selected = i == selectPosition;
                textView.setTextColor(selected ? textSelectColor : textColor);
                // Only the selected title is enlarged and only with bigTextStyle: 42 px becomes
                // 50.4 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected && bigTextStyle ? textSize * 1.2f : textSize);
                // With no typeface set this passes null, and TextView then uses the default family
                // in the given style.
                textView.setTypeface(typeface, typefaceStyle);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the marker lies on top of the tabs; a selectPosition past
        // the last tab draws no marker.
        View selected = tabsContainer.getChildAt(selectPosition);
        if (selected != null) {
            paint.setColor(textSelectColor);
            float center = (selected.getLeft() + selected.getRight()) / 2f;
            if (selectShowDot) {
                // A dot of radius 2 dp whose centre is 5 dp above the strip's bottom edge.
                canvas.drawCircle(center, getHeight() - dp(5), dp(2), paint);
            } else {
                // A quarter of the width on each side of the centre, so the 2 dp line spans the
                // middle half of the tab: a 120 px tab gets a 60 px line.
                float half = selected.getWidth() / 4f;
                canvas.drawRect(center - half, getHeight() - dp(2), center + half, getHeight(), paint);
            }
        }
        paint.setColor(Color.RED);
        for (int position : dotPositions) {
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Each badge sits 8 dp in from the tab's right edge and 8 dp down, radius 3 dp;
                // positions with no tab are skipped.
                canvas.drawCircle(tab.getRight() - dp(8), dp(8), dp(3), paint);
            }
        }
    }

    public void setSelectPosition(int position) {
        // Only stores the index: it neither moves the pager nor redraws, and takes effect at the
        // next notifyDataSetChanged or page selection.
        selectPosition = position;
    }

    /**
     * Puts a dot on these tabs until each is selected.
     */
    public void setDotsPosition(int... positions) {
        for (int position : positions) {
            dotPositions.add(position);
        }
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabStyles();
        invalidate();
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    /**
     * With expand the tabs share the strip's width equally; applies to tabs built afterwards.
     */
    public void setShouldExpand(boolean shouldExpand) {
        // Existing tabs keep their layout params until notifyDataSetChanged builds them again.
        this.shouldExpand = shouldExpand;
    }

    /**
     * Lets go of the pager and the tab icons.
     */
    public void release() {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager = null;
        }
        // Removing the tab views drops the ImageViews that hold the icon bitmaps; after this,
        // notifyDataSetChanged needs a new setViewPager.
        tabsContainer.removeAllViews();
    }

    private int dp(float value) {
        // Rounds to whole pixels: 12 dp at density 2.75 is 33 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
