/*
 * Bottom tab bar that inflates its layout and shows a selection marker under one of four tabs
 * (anim, color, typeface, setting), starting with the anim tab. Overriding setOnClickListener
 * spreads the one listener to every inner button. The four tab buttons also move the marker, while
 * the key and back buttons only forward the click.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.animtext.R;

public class AnimTextBottomView extends FrameLayout {

	private View imageAnim, imageColor, imageSetting, imageTypeface;

	public AnimTextBottomView(Context context) {
		super(context);
		iniView();
	}

	public AnimTextBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	private void iniView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.view_anim_text_bottom, this, true);

		imageAnim = findViewById(R.id.image_anim_select);
		imageColor = findViewById(R.id.image_color_select);
		imageSetting = findViewById(R.id.image_setting_select);
		imageTypeface = findViewById(R.id.image_typeface_select);

		// All markers are hidden first, so the anim marker is the only one visible at start.
		hideButtonSelects();

		imageAnim.setVisibility(VISIBLE);
	}

	/**
	 * Every tab handler calls this before showing its own marker, so only one marker stays
	 * visible.
	 */
	private void hideButtonSelects() {
		imageAnim.setVisibility(GONE);
		imageColor.setVisibility(GONE);
		imageTypeface.setVisibility(GONE);
		imageSetting.setVisibility(GONE);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The listener is kept on the bar itself too. Each inner button then gets a lambda that
		// passes that button to l, so callers tell tabs apart by view id. l must not be null,
		// since the lambdas call it without a check.
		super.setOnClickListener(l);
		findViewById(R.id.bottom_key).setOnClickListener( v -> l.onClick(v));
		
		findViewById(R.id.bottom_anim).setOnClickListener( v -> {
			// The outer listener runs before the marker moves.
			l.onClick(v);
			hideButtonSelects();
			imageAnim.setVisibility(VISIBLE);

		});
		
		findViewById(R.id.bottom_color).setOnClickListener(v -> {
			l.onClick(v);
			hideButtonSelects();
			imageColor.setVisibility(VISIBLE);

		});
		
		findViewById(R.id.bottom_typeface).setOnClickListener( v -> {
			l.onClick(v);
			hideButtonSelects();
			imageTypeface.setVisibility(VISIBLE);

		});
		
		findViewById(R.id.bottom_setting).setOnClickListener( v -> {
			l.onClick(v);
			hideButtonSelects();
			imageSetting.setVisibility(VISIBLE);

		});
		
		findViewById(R.id.bottom_back).setOnClickListener( v -> l.onClick(v));
	}



}
