/*
 * Spacing and alignment panel for an AnimTextSticker: sliders for letter spacing and line spacing,
 * four buttons that step the text block's gravity, and three text alignment buttons. initView
 * finds the controls, applies the app font and wires the buttons. setTextSticker loads the
 * sticker's offsets into the sliders, refreshes the labels and alignment state, and then attaches
 * the slider listeners. The letter slider works in tenths of a dp and the line slider in whole dp.
 * Every handler ends by calling the edit listener's onUpdateTextStyle.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ColorItemSpacingView extends FrameLayout{
    public ColorItemSpacingView(Context context) {
        super(context);
        initView();
    }

    public ColorItemSpacingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setBaseTextEditListener(BaseTextEditView.TextEditListener textEditListener){
        this.editListener = textEditListener;
    }
    private SeekBar lineSpaceBar;
    private SeekBar wordSpaceBar;

    private View bgAlignLeftButton;
    private View bgAlignRightButton;
    private View bgAlignTopButton;
    private View bgAlignBottomButton;
    private View textAlignLeftButton;
    private View textAlignCenterButton;
    private View textAlignRightButton;

    private TextView lineSpaceText;
    private TextView wordSpaceText;

    private AnimTextSticker textSticker;
    public void setTextSticker(AnimTextSticker textSticker){
        this.textSticker = textSticker;
        // Both listeners are detached so the setProgress calls below do not write the loaded
        // values back to the sticker or notify the edit listener.
        wordSpaceBar.setOnSeekBarChangeListener(null);
        lineSpaceBar.setOnSeekBarChangeListener(null);

        // The offset is scaled by 10 before conversion, so the slider holds tenths of a dp: an
        // offset of 2.5dp in pixels loads as progress 25.
        wordSpaceBar.setProgress(DisplayUtil.px2dip(getContext(),textSticker.getTextSpaceOffset()*10));

        // The line offset converts to whole dp with no scaling: 12dp in pixels loads as progress
        // 12.
        lineSpaceBar.setProgress(DisplayUtil.px2dip(getContext(),textSticker.getLineSpaceOffset()));

        updateLabels();
        // Selects the text alignment button that matches the newly bound sticker.
        updateAlignState();

        wordSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Reverses the load: progress 25 stores dip2px(2.5) pixels, then updateTextStyle
                // is called before the label refresh.
                textSticker.setTextSpaceOffset(DisplayUtil.dip2px(getContext(),seekBar.getProgress()/10f));
                textSticker.updateTextStyle();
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

        lineSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 12 stores 12dp in pixels; the same updateTextStyle and label refresh
                // follow.
                textSticker.setLineSpaceOffset(DisplayUtil.dip2px(getContext(),seekBar.getProgress()));
                textSticker.updateTextStyle();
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

    }

    private BaseTextEditView.TextEditListener editListener;
    /**
     * The button handlers below read the bound sticker directly, so setTextSticker must run before
     * any of them are used.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_spacing, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps clicks from passing through to views below
            }
        });

        wordSpaceBar = (SeekBar) findViewById(R.id.shadow_word_padding_seek_bar);
        lineSpaceBar = (SeekBar)findViewById(R.id.shadow_line_padding_seek_bar);
        TextView txt_spacing_word = findViewById(R.id.txt_spacing_word);
        TextView txt_spacing_line = findViewById(R.id.txt_spacing_line);

        txt_spacing_word.setTypeface(ClippingApplication.TextFont);
        txt_spacing_line.setTypeface(ClippingApplication.TextFont);

        lineSpaceText = (TextView)findViewById(R.id.txt_spacing_line_number);
        wordSpaceText = (TextView)findViewById(R.id.txt_spacing_word_number);

        lineSpaceText.setTypeface(ClippingApplication.TextFont);
        wordSpaceText.setTypeface(ClippingApplication.TextFont);

        bgAlignLeftButton = findViewById(R.id.btn_bg_align_left);
        bgAlignLeftButton.setRotation(-90);
        bgAlignLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press moves horizontal gravity one step left: RIGHT goes to
                // CENTER_HORIZONTAL, and CENTER_HORIZONTAL goes to LEFT. At LEFT, or any other
                // gravity, nothing changes, but the listener is still notified.
                if(textSticker.getHorTextGravity() == Gravity.RIGHT){
                    textSticker.setHorTextGravity(Gravity.CENTER_HORIZONTAL);
                }else if(textSticker.getHorTextGravity() == Gravity.CENTER_HORIZONTAL){
                    textSticker.setHorTextGravity(Gravity.LEFT);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        bgAlignRightButton = findViewById(R.id.btn_bg_align_right);
        bgAlignRightButton.setRotation(90);
        bgAlignRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left button: LEFT goes to CENTER_HORIZONTAL, and CENTER_HORIZONTAL
                // goes to RIGHT. RIGHT and other values stay as they are.
                if(textSticker.getHorTextGravity() == Gravity.LEFT){
                    textSticker.setHorTextGravity(Gravity.CENTER_HORIZONTAL);
                }else if(textSticker.getHorTextGravity() == Gravity.CENTER_HORIZONTAL){
                    textSticker.setHorTextGravity(Gravity.RIGHT);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        bgAlignTopButton = findViewById(R.id.btn_bg_align_top);
        bgAlignTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves vertical gravity one step up: BOTTOM goes to CENTER_VERTICAL, and
                // CENTER_VERTICAL goes to TOP. TOP and other values are left unchanged.
                if(textSticker.getVerTextGravity() == Gravity.BOTTOM){
                    textSticker.setVerTextGravity(Gravity.CENTER_VERTICAL);
                }else if(textSticker.getVerTextGravity() == Gravity.CENTER_VERTICAL){
                    textSticker.setVerTextGravity(Gravity.TOP);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        bgAlignBottomButton = findViewById(R.id.btn_bg_align_bottom);
        bgAlignBottomButton.setRotation(180);
        bgAlignBottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves vertical gravity one step down: TOP goes to CENTER_VERTICAL, and
                // CENTER_VERTICAL goes to BOTTOM. BOTTOM is left unchanged.
                if(textSticker.getVerTextGravity() == Gravity.TOP){
                    textSticker.setVerTextGravity(Gravity.CENTER_VERTICAL);
                }else if(textSticker.getVerTextGravity() == Gravity.CENTER_VERTICAL){
                    textSticker.setVerTextGravity(Gravity.BOTTOM);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        textAlignLeftButton = findViewById(R.id.btn_text_align_left);
        textAlignLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets and applies the alignment, then refreshes the three buttons so only the
                // pressed one shows as selected.
                textSticker.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
                textSticker.updateTextStyle();
                updateAlignState();
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        textAlignCenterButton = findViewById(R.id.btn_text_align_center);
        textAlignCenterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, for centered text.
                textSticker.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
                textSticker.updateTextStyle();
                updateAlignState();
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        textAlignRightButton = findViewById(R.id.btn_text_align_right);
        textAlignRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, for right-aligned text.
                textSticker.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
                textSticker.updateTextStyle();
                updateAlignState();
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

    }

    private void updateLabels(){
        // The line label is the progress itself, in dp.
        lineSpaceText.setText(""+lineSpaceBar.getProgress());
        // Integer division drops the tenths, so progress 25 shows 2.
        wordSpaceText.setText(""+wordSpaceBar.getProgress()/10);
    }

    private void updateAlignState(){
        // Selects exactly one button for LEFT, RIGHT or CENTER. Any other alignment leaves all
        // three buttons as they were.
        if(textSticker.getTextAlign() == TextDrawer.TEXTALIGN.LEFT){
            textAlignLeftButton.setSelected(true);
            textAlignRightButton.setSelected(false);
            textAlignCenterButton.setSelected(false);
        }else if(textSticker.getTextAlign() == TextDrawer.TEXTALIGN.RIGHT){
            textAlignLeftButton.setSelected(false);
            textAlignRightButton.setSelected(true);
            textAlignCenterButton.setSelected(false);
        }else if(textSticker.getTextAlign() == TextDrawer.TEXTALIGN.CENTER){
            textAlignLeftButton.setSelected(false);
            textAlignRightButton.setSelected(false);
            textAlignCenterButton.setSelected(true);
        }
    }
}
