/*
 * Shadow panel for an AnimTextSticker: a direction slider, a none button, a light button that
 * switches the shadow radius, and a color palette. initView inflates the layout, wires the buttons
 * and palette, and draws one dot under each slider step. setTextSticker binds a sticker, copies
 * its state into the controls and attaches the direction listener. Slider position p stands for
 * SHADOWALIGN.values()[p + 1], so the slider never picks the first constant, and turning the
 * shadow off uses NONE instead. updateSelection reads the sticker back into the buttons and
 * palette.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ColorItemShadowView extends FrameLayout {

    private SeekBar directionBar;
    private View noneShadowButton;
    private View lightShadowButton;
    private TextColorSelectView shadowColorSelectView;
    private LinearLayout dotContainer;

    public ColorItemShadowView(Context context) {
        super(context);
        initView();
    }

    public ColorItemShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setBaseTextEditListener(BaseTextEditView.TextEditListener textEditListener){
        this.editListener = textEditListener;
    }
    private AnimTextSticker textSticker;
    public void setTextSticker(AnimTextSticker textSticker){
        // The listener is removed first, so loading the sticker's direction does not fire
        // onProgressChanged, reapply the direction and notify the edit listener.
        directionBar.setOnSeekBarChangeListener(null);
        this.textSticker = textSticker;
        // Reads the sticker, so it must come after the assignment above.
        updateSelection();
        // With the shadow off, the slider keeps its earlier position, and that position becomes
        // the direction restored when the shadow is turned back on. Example: ordinal 3 loads as
        // progress 2.
        if(textSticker.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE){
            directionBar.setProgress(textSticker.getShadowAlign().ordinal() - 1);
        }

        // Selects the first palette entry whose color equals the shadow color; without a match,
        // the earlier selection stays.
        for (int i = 0; i < TextColorSelectView.colorStrings.length; i++) {
            if(textSticker.getShadowColor() == Color.parseColor(TextColorSelectView.colorStrings[i])){
                shadowColorSelectView.setSelectPos(i);
                break;
            }
        }

        directionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(textSticker != null) {
                    TextDrawer.SHADOWALIGN[] aligns = TextDrawer.SHADOWALIGN.values();
                    // Progress 2 picks values()[3]. Adding 1 keeps position 0 off the first
                    // constant.
                    TextDrawer.SHADOWALIGN shadowalign = aligns[seekBar.getProgress()+1];
                    textSticker.setPaintShadowLayer(shadowalign);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
                // Re-reads the sticker so the none and light buttons and the palette follow the
                // new direction.
                updateSelection();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_shadow, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps clicks from passing through to views below
            }
        });

        shadowColorSelectView = (TextColorSelectView)findViewById(R.id.view_color_select);
        directionBar = (SeekBar) findViewById(R.id.shadow_direction_bar);
        noneShadowButton = findViewById(R.id.btn_text_shadow_none);
        lightShadowButton = findViewById(R.id.btn_text_shadow_light);
        dotContainer = (LinearLayout) findViewById(R.id.shadow_dot_ll);
        TextView txt_shadow_direction = findViewById(R.id.txt_shadow_direction);


        txt_shadow_direction.setTypeface(ClippingApplication.TextFont);

        // Reads the sticker with no null check, so setTextSticker must have run before this button
        // is used; the light button and the palette handler below rely on the same order.
        noneShadowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the shadow back on restores the direction shown on the slider. Turning
                // it off sets NONE and leaves the slider where it is.
                if(textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.values()[directionBar.getProgress() + 1]);
                    noneShadowButton.setSelected(false);
                }else {
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                    noneShadowButton.setSelected(true);
                }
                shadowColorSelectView.setNoneSelect(noneShadowButton.isSelected());
                shadowColorSelectView.invalidate();
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        lightShadowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0.001f is the radius used for light off. Exact float equality holds because the
                // same literal is stored in the else branch; light on stores 2dp in pixels.
                if (textSticker.getRadiusShadow() == 0.001f) {
                    textSticker.setRadiusShadow(DisplayUtil.dip2px(getContext(), 2));
                    lightShadowButton.setSelected(true);
                } else {
                    textSticker.setRadiusShadow(0.001f);
                    lightShadowButton.setSelected(false);
                }
                if (editListener != null) {
                    editListener.onUpdateTextStyle();
                }
            }
        });


        // Index 9 stays preselected until a sticker with a matching shadow color is bound.
        shadowColorSelectView.setSelectPos(9);
        shadowColorSelectView.setListener(new TextColorSelectView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                if(textSticker != null) {
                    textSticker.setShadowColor(color);
                }
                // Choosing a color while the shadow is off also switches it on, using the slider's
                // current direction.
                if(textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.values()[directionBar.getProgress()+1]);
                }

                updateSelection();
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });
        addDots();
    }
    /**
     * The none button is selected exactly when the align is NONE, and the palette mirrors it.
     * Light is selected whenever the radius differs from 0.001f.
     */
    private void updateSelection() {
        if(textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE){
            noneShadowButton.setSelected(true);
        }else{
            noneShadowButton.setSelected(false);
        }
        shadowColorSelectView.setNoneSelect(noneShadowButton.isSelected());
        shadowColorSelectView.invalidate();

        if (textSticker.getRadiusShadow() == 0.001f) {
            lightShadowButton.setSelected(false);
        } else {
            lightShadowButton.setSelected(true);
        }
    }
    private BaseTextEditView.TextEditListener editListener;

    private void addDots(){
        // Runs up to getMax inclusive, so there is one dot per slider position: a max of 7 gives 8
        // dots.
        for (int i = 0; i <= directionBar.getMax(); i++) {
            FrameLayout dotFrame = new FrameLayout(getContext());
            ImageView dotImage = new ImageView(getContext());
            dotImage.setImageResource(R.drawable.shape_seekbar_font_size_dot);
            int dotWidth = DisplayUtil.dip2px(getContext(),4);
            FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(dotWidth,dotWidth);
            imageParam.gravity = Gravity.CENTER;
            dotFrame.addView(dotImage,imageParam);
            // -1 is MATCH_PARENT, and weight 1 gives each dot frame an equal share of the
            // container so the dots are spaced evenly.
            LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(-1,-1);
            dotParam.weight = 1;
            dotContainer.addView(dotFrame,dotParam);
        }
    }
}
