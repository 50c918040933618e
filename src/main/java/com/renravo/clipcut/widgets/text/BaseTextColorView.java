/*
 * Hosts five text-style panels (head, border, shadow, background, spacing) as tabbed pages of a
 * pager driven by a GalleryTabStrip. The panel views are created once in initView and kept for the
 * life of this view. So setTextSticker and setBaseTextEditListener simply forward to all five, and
 * values set on a panel survive page switches. The pager adapter re-adds those same instances
 * rather than building new ones, and the strip takes its tab labels from the adapter's titles.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.renravo.clipcut.application.ClippingApplication;
import com.mivimex.onlinemusic.view.MyViewPager;
import com.renravo.clipcut.widgets.GalleryTabStrip;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BaseTextColorView extends FrameLayout {
	private GalleryTabStrip tabStrip;
	private MyViewPager viewPager;

	private List<View> pages;
	private List<String> titles;
	private ColorPagerAdapter pagerAdapter;

	private ColorItemHeadView headView;
	private ColorItemBorderView borderView;
	private ColorItemShadowView shadowView;
	private ColorItemBgView bgView;
	private ColorItemSpacingView spacingView;

	public BaseTextColorView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The page set is fixed at construction, so one call reaches every panel that can ever be
	 * shown; the same applies to setTextSticker below.
	 */
	public void setBaseTextEditListener(BaseTextEditView.TextEditListener listener) {
		headView.setBaseTextEditListener(listener);
		borderView.setBaseTextEditListener(listener);
		bgView.setBaseTextEditListener(listener);
		shadowView.setBaseTextEditListener(listener);
		spacingView.setBaseTextEditListener(listener);
	}

	public void setTextSticker(AnimTextSticker textSticker) {
		headView.setTextSticker(textSticker);
		borderView.setTextSticker(textSticker);
		bgView.setTextSticker(textSticker);
		shadowView.setTextSticker(textSticker);
		spacingView.setTextSticker(textSticker);
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_base_text_color, this, true);
		// The empty click listener makes this view clickable, so taps on its blank areas are
		// consumed instead of passing to views behind it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		tabStrip =  findViewById(R.id.indicator);
		viewPager =  findViewById(R.id.pager);

		pages = new ArrayList<View>();
		headView = new ColorItemHeadView(getContext());
		borderView = new ColorItemBorderView(getContext());
		shadowView = new ColorItemShadowView(getContext());
		bgView = new ColorItemBgView(getContext());
		spacingView = new ColorItemSpacingView(getContext());

		// Titles must stay in the same order as pages, because getPageTitle(i) and
		// instantiateItem(i) index the two lists separately; a page added without a title makes
		// getPageTitle throw IndexOutOfBoundsException.
		titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.text_head));
		titles.add(getResources().getString(R.string.text_border));
		titles.add(getResources().getString(com.mivimex.giphy.R.string.text_shadow));
		titles.add(getResources().getString(R.string.text_bg));
		titles.add(getResources().getString(R.string.text_spacing));

		pages.add(headView);
		pages.add(borderView);
		pages.add(shadowView);
		pages.add(bgView);
		pages.add(spacingView);


		pagerAdapter = new ColorPagerAdapter();
        tabStrip.setSelectShowDot(true);

        tabStrip.setTabTypeface(ClippingApplication.TextFont, 0);
        tabStrip.setBigTextStyle(false);
		// The 15sp size is converted to pixels before it is handed to the strip.
		tabStrip.setTextSize(DisplayUtil.spToPx(getContext(), 15.0F));

		tabStrip.setTabTextSelectColor(Color.parseColor("#FFCF18"));
		tabStrip.setTextColor(Color.parseColor("#9F9F9F"));
		viewPager.setNoScroll(true);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
	}

	public BaseTextColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Serves the prebuilt views in pages. Each page view is also its own key object, which is why
	 * isViewFromObject compares by identity.
	 */
	class ColorPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			// Only detaches the view from the pager; the instance stays in pages so
			// instantiateItem can add it back later with its state intact.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored instance instead of inflating a new one. This works only because
			// destroyItem removed it earlier, since Android refuses to add a view that already has
			// a parent.
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}
}
