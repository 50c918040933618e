/*
 * Background editor for a text sticker, made of a color row, a none toggle, an alpha bar, a
 * corner-radius bar and a fill-mode icon. setTextSticker loads the sticker's values into the
 * controls and then attaches seek bar listeners that write back to that sticker. The none, fill
 * and color handlers set in initView read the textSticker field, so they act on whichever sticker
 * was bound last. Every edit notifies the listener through onUpdateTextStyle. A background color
 * of 0 is treated throughout as no background.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ColorItemBgView extends FrameLayout {
	private TextColorSelectView colorSelectView;
	private SeekBar alphaSeekBar;
	private SeekBar roundSeekBar;
	private View noneButton;
	private ImageView fillingIcon;

	private TextView roundValueText;
	private TextView alphaValueText;
	/**
	 * 当前编辑的贴纸
	 */
	private AnimTextSticker textSticker;
	private BaseTextEditView.TextEditListener listener;

	public ColorItemBgView(Context context) {
		super(context);
		initView();
	}

	public void setBaseTextEditListener(BaseTextEditView.TextEditListener listener) {
		this.listener = listener;
	}


	public void setTextSticker(AnimTextSticker textSticker) {
		this.textSticker = textSticker;
		// Selects the first palette entry whose parsed color equals the sticker's background. With
		// no match the previous selection stays, which on the first bind is position 9 from
		// initView.
		for (int i = 0; i < TextColorSelectView.colorStrings.length; i++) {
			if (textSticker.getBgColor() == Color.parseColor(TextColorSelectView.colorStrings[i])) {
				colorSelectView.setSelectPos(i);
				break;
			}
		}
		updateNoneSelection();
		// The old listeners are detached first so setting the progress here does not reach the
		// previous sticker; the new listeners are attached after this.
		alphaSeekBar.setOnSeekBarChangeListener(null);
		roundSeekBar.setOnSeekBarChangeListener(null);
		alphaSeekBar.setProgress(textSticker.getBgAlpha());
		// The round bar holds the value px2dip returns for the sticker's radius, and its listener
		// writes back through dip2px, so the conversion happens on both read and write.
		roundSeekBar.setProgress(DisplayUtil.px2dip(getContext(), textSticker.getBgRound()));
		updateValueLabels();
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The raw progress goes to the sticker as its background alpha; only the label is
				// scaled to a percentage.
				textSticker.setBgAlpha(seekBar.getProgress());
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
				updateValueLabels();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		roundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textSticker.setBgRound(DisplayUtil.dip2px(getContext(), seekBar.getProgress()));
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
				updateValueLabels();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// The fill flag is copied from the sticker, so the icon toggle in initView flips from the
		// bound sticker's real state.
		textBgFilling=textSticker.isTextBackgroundFilling();
		if(textBgFilling){
			fillingIcon.setImageResource(R.mipmap.img_text_lebel_filling);
		}else{
			fillingIcon.setImageResource(R.mipmap.img_text_lebel_side);
		}
	}

	private void updateNoneSelection() {
		// A color of 0 means no background. Both the none button and the color row reflect that,
		// and invalidate redraws the row.
		if (textSticker.getBgColor() == 0) {
			noneButton.setSelected(true);
		} else {
			noneButton.setSelected(false);
		}
		colorSelectView.setNoneSelect(noneButton.isSelected());
		colorSelectView.invalidate();
	}

	private void updateValueLabels() {
		if (alphaSeekBar != null && roundSeekBar != null) {
			roundValueText.setText(roundSeekBar.getProgress() + "");
			// Alpha is shown as a percentage of 255: progress 128 gives 128 / 255 * 100 = 50.2,
			// which rounds to 50%. The radius label shows the bar's progress unchanged.
			alphaValueText.setText(Math.round(alphaSeekBar.getProgress() / 255f * 100f) + "%");
		}
	}

	/**
	 * Local copy of the sticker's fill flag, synced in setTextSticker and flipped by the fill
	 * icon.
	 */
	private boolean textBgFilling=false;
	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_color_item_bg, this, true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		alphaSeekBar =  findViewById(R.id.text_bg_alpha_bar);
		roundSeekBar =  findViewById(R.id.text_bg_round_bar);
		((TextView) findViewById(R.id.txt_bg_alpha_size)).setTypeface(ClippingApplication.TextFont);
		((TextView) findViewById(R.id.txt_bg_round_size)).setTypeface(ClippingApplication.TextFont);
		roundValueText =  findViewById(R.id.txt_bg_round_number);
		alphaValueText =  findViewById(R.id.txt_bg_alpha_number);
		roundValueText.setTypeface(ClippingApplication.TextFont);
		alphaValueText.setTypeface(ClippingApplication.TextFont);

		colorSelectView = findViewById(R.id.view_color_select);
		// Palette position 9 is preselected until a bound sticker's color matches an entry.
		colorSelectView.setSelectPos(9);
		noneButton = findViewById(R.id.btn_text_bg_none);

		noneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the background: from none it restores the palette's current color,
				// otherwise it clears the color to 0. The listener is still notified when no
				// sticker is bound.
				if (textSticker != null) {
					if (textSticker.getBgColor() == 0) {
						textSticker.setBgColor(colorSelectView.getNowColor());
					} else {
						textSticker.setBgColor(0);
					}
					updateNoneSelection();
				}
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}
		});

		fillingIcon=findViewById(R.id.btn_filling);
		fillingIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local flag is flipped and the icon updated even without a sticker; the
				// sticker itself is written only when one is bound.
				textBgFilling=!textBgFilling;
				if(textBgFilling){
					fillingIcon.setImageResource(R.mipmap.img_text_lebel_filling);
				}else{
					fillingIcon.setImageResource(R.mipmap.img_text_lebel_side);
				}
				if (textSticker != null) {
					textSticker.setTextBackgroundFilling(textBgFilling);
				}
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}
		});

		colorSelectView.setListener(new TextColorSelectView.ColorSelectListener() {
			@Override
			public void onColorSelected(int color) {
				if (textSticker != null) {
					textSticker.setBgColor(color);
				}
				// updateNoneSelection reads the color just set, so picking a nonzero color while
				// none is active clears the none state.
				updateNoneSelection();
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}
		});
	}


	public ColorItemBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
}
