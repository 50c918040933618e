/*
 * Main text style panel: a size slider, an opacity slider, a text color palette, and a border
 * on/off button with its own palette, all editing one AnimTextSticker. initView inflates the
 * layout, applies the app font, and wires the border button and the text palette. setTextSticker
 * copies the sticker's values into the controls and only then attaches the slider and border
 * palette listeners. Each handler changes the sticker and then calls the edit listener's
 * onUpdateTextStyle, and updateLabels turns slider progress into the numbers shown beside each
 * bar.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ColorItemHeadView extends FrameLayout {
    public ColorItemHeadView(Context context) {
        super(context);
        initView();
    }

    public ColorItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setBaseTextEditListener(BaseTextEditView.TextEditListener textEditListener){
        this.editListener = textEditListener;
    }
    private TextView sizeNumberText;
    private TextView alphaNumberText;
    private SeekBar textSizeBar;
    private SeekBar textAlphaBar;
    private TextColorSelectView textColorSelectView;
    private View noneBorderButton;
    private TextColorSelectView borderColorSelectView;

    private AnimTextSticker textSticker;
    /**
     * Pixel size of 10sp, set in initView. The size slider measures text size above this floor, in
     * tenths of an sp.
     */
    private int baseTextSize;
    public void setTextSticker(final AnimTextSticker textSticker){
        this.textSticker = textSticker;
        // Listeners are detached while progress is loaded from the sticker. Otherwise setProgress
        // would fire onProgressChanged, write the value straight back and notify the edit
        // listener. New listeners are attached further down.
        textSizeBar.setOnSeekBarChangeListener(null);
        textAlphaBar.setOnSeekBarChangeListener(null);

        // Example: a 16sp text gives pxToSp(size - 10sp) = 6, so progress is 60, and updateLabels
        // then shows (60 + 100) / 10 = 16.
        textSizeBar.setProgress(DisplayUtil.pxToSp(getContext(),textSticker.getTextSize() - baseTextSize)*10);

        textAlphaBar.setProgress(textSticker.getTextAlpha());

        updateLabels();

        // Selects the first palette entry equal to the text color. Without a match, the earlier
        // selection stays, which is index 0 from initView on the first bind.
        for (int i = 0; i < TextColorSelectView.colorStrings.length; i++) {
            if(textSticker.getTextColor() == Color.parseColor(TextColorSelectView.colorStrings[i])){
                textColorSelectView.setSelectPos(i);
                break;
            }
        }

        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(textSticker != null){
                    // Reverses the load step: progress 65 sets 10sp + 6.5sp in pixels, and the
                    // label shows 165 / 10 = 16 after integer division.
                    textSticker.setTextSize(baseTextSize+ DisplayUtil.spToPx(getContext(),seekBar.getProgress()/10f));
                    textSticker.updateTextStyle();
                    updateLabels();
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textAlphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is passed through unchanged as the sticker's text alpha; updateLabels
                // shows it as a percentage.
                textSticker.setTextAlpha(seekBar.getProgress());
                updateLabels();
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same first-match lookup as for the text color, but against the border color and the
        // border palette.
        for (int i = 0; i < TextColorSelectView.colorStrings.length; i++) {
            if(textSticker.getBorderColor() == Color.parseColor(TextColorSelectView.colorStrings[i])){
                borderColorSelectView.setSelectPos(i);
                break;
            }
        }

        // The none button is selected while the border is off, and the border palette mirrors that
        // flag.
        noneBorderButton.setSelected(!textSticker.isUseBorder());
        borderColorSelectView.setNoneSelect(!textSticker.isUseBorder());
        borderColorSelectView.invalidate();

        borderColorSelectView.setListener(new TextColorSelectView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                if(textSticker != null){
                    // Picking a border color enables the border before storing the color, which
                    // clears the none state.
                    textSticker.setUseBorder(true);
                    noneBorderButton.setSelected(!textSticker.isUseBorder());
                    borderColorSelectView.setNoneSelect(!textSticker.isUseBorder());
                    borderColorSelectView.invalidate();
                    textSticker.setBorderColor(color);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });
    }
    private BaseTextEditView.TextEditListener editListener;
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_head, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps clicks from passing through to views below
            }
        });
        textColorSelectView = (TextColorSelectView)findViewById(R.id.view_color_select);
        textColorSelectView.setSelectPos(0);

        borderColorSelectView = (TextColorSelectView)findViewById(R.id.view_border_select);

        TextView txtFontSize = findViewById(R.id.txt_font_size);
        TextView txtAlphaSize = findViewById(R.id.txt_alpha_size);

        txtFontSize.setTypeface(ClippingApplication.TextFont);
        txtAlphaSize.setTypeface(ClippingApplication.TextFont);

        textSizeBar = (SeekBar) findViewById(R.id.text_size_bar);
        textAlphaBar = (SeekBar)findViewById(R.id.text_alpha_bar);
        sizeNumberText = (TextView)findViewById(R.id.txt_font_size_number);
        alphaNumberText = (TextView)findViewById(R.id.txt_alpha_size_number);

        noneBorderButton = findViewById(R.id.btn_text_border_none);
        noneBorderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSticker != null){
                    // Toggles the border flag, then reads the button and palette state back from
                    // the sticker.
                    textSticker.setUseBorder(!textSticker.isUseBorder());
                    noneBorderButton.setSelected(!textSticker.isUseBorder());
                    borderColorSelectView.setNoneSelect(!textSticker.isUseBorder());
                    borderColorSelectView.invalidate();
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });


        sizeNumberText.setTypeface(ClippingApplication.TextFont);
        alphaNumberText.setTypeface(ClippingApplication.TextFont);


        // Computed once after inflation, before any sticker is bound. Both the load step in
        // setTextSticker and the size listener rely on it.
        baseTextSize = DisplayUtil.spToPx(getContext(),10);

        textColorSelectView.setListener(new TextColorSelectView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                if (textSticker != null) {
                    textSticker.setTextColor(color);
                }
                if (editListener != null) {
                    editListener.onUpdateTextStyle();
                }

            }
        });
    }

    private void updateLabels() {
        if(textSizeBar == null || textAlphaBar == null){
            return ;
        }
        // Adds the 10sp floor back in tenths and drops the fraction: progress 37 gives 137 / 10 =
        // 13.
        sizeNumberText.setText((textSizeBar.getProgress() + 100) / 10 + "");
        // Shows alpha as a rounded share of 255: progress 128 gives 50.2, shown as 50%.
        alphaNumberText.setText(Math.round((textAlphaBar.getProgress() / 255.0f) * 100) + "%");
    }

}
