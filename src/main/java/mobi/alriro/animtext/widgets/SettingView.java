/*
 * Settings panel with two tabs, alignment and shadow, where header buttons show one content frame
 * and hide the other. On the alignment tab, left, center and right image buttons act as a
 * single-choice group and report a TEXTALIGN. On the shadow tab, a ShadowSeekBar reports a
 * position from 0 to 9 that is mapped to a SHADOWALIGN. iniSettingState runs both mappings in
 * reverse to show a sticker's current state.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.UITextFont;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class SettingView extends FrameLayout {

	private SettingListener listener;
	
	private View btnAlignment;
	private View btnShadow;
	private ShadowSeekBar bar;
	private FrameLayout fl_alignment;
	private FrameLayout fl_shadow;
	private ImageView imgLeft;
	private ImageView imgCenter;
	private ImageView imgRight;
	private TextView txt_setting_alignment;
	private TextView txt_setting_shadow;
	
	private Handler handler = new Handler();
	public interface SettingListener {
		void onTextAlign(TEXTALIGN textalign);
		
		void onShadowAlign(SHADOWALIGN shadowalign);
	}
	
	public SettingView(Context context) {
		super(context);
		iniView();
	}

	private void iniView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.view_text_setting, this, true);
		btnAlignment = findViewById(R.id.btn_setting_alignment);
		btnShadow = findViewById(R.id.btn_setting_shadow);
		bar=(ShadowSeekBar) findViewById(R.id.shadow_seek_bar);
		fl_alignment=(FrameLayout) findViewById(R.id.fl_alignment);
		fl_shadow=(FrameLayout) findViewById(R.id.fl_shadow);
		imgLeft=(ImageView) findViewById(R.id.alignment_left_img);
		imgCenter=(ImageView) findViewById(R.id.alignment_centre_img);
		imgRight=(ImageView) findViewById(R.id.alignment_right_img);
		txt_setting_alignment=(TextView) findViewById(R.id.txt_setting_alignment);
		txt_setting_shadow=(TextView) findViewById(R.id.txt_setting_shadow);
		
		// Both labels use the shared UI font. When the reported screen width is under 540, the
		// labels are hidden and only the buttons show.
		txt_setting_alignment.setTypeface(UITextFont.UIFont);
		txt_setting_shadow.setTypeface(UITextFont.UIFont);
		
		if(DisplayUtil.getScreenWidth(getContext())<540){
			txt_setting_alignment.setVisibility(View.GONE);
			txt_setting_shadow.setVisibility(View.GONE);
		}
		
		// Shadow tab: shows its frame, hides the alignment frame, and swaps the two label colors
		// so the active label takes the color the inactive one had.
		btnShadow.setOnClickListener(v -> {

			fl_shadow.setVisibility(VISIBLE);
			fl_alignment.setVisibility(GONE);
			btnAlignment.setSelected(false);
			btnShadow.setSelected(true);
			txt_setting_alignment.setTextColor(Color.parseColor("#FF9B9B9B"));
			txt_setting_shadow.setTextColor(Color.parseColor("#FF4A4A4A"));
		});
		
		btnAlignment.setOnClickListener(v -> {

			fl_shadow.setVisibility(GONE);
			fl_alignment.setVisibility(VISIBLE);
			btnAlignment.setSelected(true);
			btnShadow.setSelected(false);
			 txt_setting_alignment.setTextColor(Color.parseColor("#FF4A4A4A"));
			 txt_setting_shadow.setTextColor(Color.parseColor("#FF9B9B9B"));
		});
		
		
		
		// Each align button marks itself as the only selected one, then reports if a listener is
		// set.
		imgLeft.setOnClickListener(v -> {

			showTextAlignButton(imgLeft);
			if (listener != null)
				listener.onTextAlign(TEXTALIGN.LEFT);
		});
		
		imgRight.setOnClickListener(v -> {
			showTextAlignButton(imgRight);
			if (listener != null)
				listener.onTextAlign(TEXTALIGN.RIGHT);
		});
		imgCenter.setOnClickListener(v -> {
			showTextAlignButton(imgCenter);
			if (listener != null)
				listener.onTextAlign(TEXTALIGN.CENTER);
		});
		// Default state: alignment tab active with left selected, until iniSettingState overrides
		// it.
		btnAlignment.setSelected(true);
		imgLeft.setSelected(true);
		txt_setting_alignment.setTextColor(Color.parseColor("#FF4A4A4A"));
		// Position 0 is NONE, 1 is CENTER, and 2 to 9 run clockwise from TOP to LEFT_TOP; for
		// example 5 gives RIGHT_BOTTOM. This order must match iniSettingState. Positions outside 0
		// to 9 report nothing. The listener is called without a null check, so setListener must
		// come before the bar can move.
		bar.setListener(position -> {
				switch(position){
				case 0:listener.onShadowAlign(SHADOWALIGN.NONE);break;
				case 1:listener.onShadowAlign(SHADOWALIGN.CENTER);break;
				case 2:listener.onShadowAlign(SHADOWALIGN.TOP);break;
				case 3:listener.onShadowAlign(SHADOWALIGN.RIGHT_TOP);break;
				case 4:listener.onShadowAlign(SHADOWALIGN.RIGHT);break;
				case 5:listener.onShadowAlign(SHADOWALIGN.RIGHT_BOTTOM);break;
				case 6:listener.onShadowAlign(SHADOWALIGN.BOTTOM);break;
				case 7:listener.onShadowAlign(SHADOWALIGN.LEFT_BOTTOM);break;
				case 8:listener.onShadowAlign(SHADOWALIGN.LEFT);break;
				case 9:listener.onShadowAlign(SHADOWALIGN.LEFT_TOP);break;
				}
		});
	}

	/**
	 * Clearing all three first leaves exactly one align button selected.
	 */
	private void showTextAlignButton(View imageview) {
		imgLeft.setSelected(false);
		imgCenter.setSelected(false);
		imgRight.setSelected(false);
		imageview.setSelected(true);
		
	}


	public void setListener(SettingListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Alignment values other than LEFT, RIGHT and CENTER leave the button selection unchanged.
	 */
	public void iniSettingState(AnimTextSticker animTextSticker) {
		TEXTALIGN textalign = animTextSticker.getTextAlign();
		switch (textalign) {
		case LEFT:
			showTextAlignButton(imgLeft);
			break;
		case RIGHT:
			showTextAlignButton(imgRight);
			break;
		case CENTER:
			showTextAlignButton(imgCenter);
			break;
		default:
			break;
		}
		// Inverse of the bar mapping; for example RIGHT_BOTTOM gives 5. Unmatched values keep 0,
		// the NONE position.
		SHADOWALIGN shadowAlign = animTextSticker.getShadowAlign();
		int num = 0;
		switch (shadowAlign) {
		case NONE:
			num = 0;
			break;
		case CENTER:
			num = 1;
			break;
		case TOP:
			num = 2;
			break;
		case RIGHT_TOP:
			num = 3;
			break;
		case RIGHT:
			num = 4;
			break;
		case RIGHT_BOTTOM:
			num = 5;
			break;
		case BOTTOM:
			num = 6;
			break;
		case LEFT_BOTTOM:
			num = 7;
			break;
		case LEFT:
			num = 8;
			break;
		case LEFT_TOP:
			num = 9;
			break;

		default:
			break;
		}
		bar.setNowPosition(num);
	}

	/**
	 * AnimTextStyleView calls this right after construction, before the view is added.
	 */
	public void loadImage() {
		bar.loadImage();
	}

}
