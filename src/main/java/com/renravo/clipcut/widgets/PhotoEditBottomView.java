/*
 * Lays out a photo edit toolbar inside a horizontal scroll and routes every toolbar button's
 * clicks to one listener. The bar width is derived from the screen width so that about 5.5 slots
 * show at a time. When the screen is wider than the bar, the bar fills the screen minus 50dp
 * instead. Compact mode uses six slots and hides the move and delete buttons.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PhotoEditBottomView extends FrameLayout {
	private HorizontalScrollView scrollView;
	private boolean compactMode;
	private int barWidth;
	private Handler handler = new Handler();
	
	public PhotoEditBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_photo_edit, this, true);

		// For example, a 1080px screen at density 3 gives (1080-180)/5.5 ≈ 163.6px; eight slots
		// make about 1309px, wider than the screen, so the bar keeps that width and scrolls.
		float perWidth = (DisplayUtil.getScreenWidth(getContext()) -
				DisplayUtil.dip2px(getContext(), 60)) / 5.5f;

		if(compactMode) {
			barWidth = (int)(perWidth*6);
		}
		else {
			barWidth = (int)(perWidth*8);
		}

		int width = DisplayUtil.getScreenWidth(getContext());
		View view = findViewById(R.id.edit_bar_layout);
		if(width > barWidth) {
			int newWidth = DisplayUtil.getScreenWidth(getContext())-DisplayUtil.dip2px(getContext(), 50);
			view.setLayoutParams(new FrameLayout
					.LayoutParams(newWidth, FrameLayout.LayoutParams.MATCH_PARENT));
			view.setMinimumWidth(newWidth);
		}
		else {
			view.setLayoutParams(new FrameLayout
					.LayoutParams(barWidth, FrameLayout.LayoutParams.MATCH_PARENT));
			view.setMinimumWidth(barWidth);
		}
		scrollView = (HorizontalScrollView) findViewById(R.id.edit_bar_scroll);
		if(compactMode) {
			findViewById(R.id.btn_move).setVisibility(View.GONE);
			findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}
		setTextFace(R.id.txt_edit_copy);
		setTextFace(R.id.txt_edit_anim);
		setTextFace(R.id.txt_edit_time);
		setTextFace(R.id.txt_edit_del);
		setTextFace(R.id.txt_edit_filter);
		setTextFace(R.id.txt_edit_move);
		setTextFace(R.id.txt_edit_rotate);
		setTextFace(R.id.txt_edit_adjust);

		// This empty listener is also installed on every button through the override below until a
		// caller replaces it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		findViewById(R.id.btn_hide).setOnClickListener(listener);
		findViewById(R.id.btn_anim).setOnClickListener(listener);
		findViewById(R.id.btn_time).setOnClickListener(listener);
		findViewById(R.id.btn_move).setOnClickListener(listener);
		findViewById(R.id.btn_copy).setOnClickListener(listener);
		findViewById(R.id.btn_delete).setOnClickListener(listener);
		findViewById(R.id.btn_filter).setOnClickListener(listener);
		findViewById(R.id.btn_rotate).setOnClickListener(listener);
		findViewById(R.id.btn_adjust).setOnClickListener(listener);
	}

	public void setTextFace(int id) {
		((TextView)findViewById(id)).setTypeface(ClippingApplication.TextFont);
	}
}
