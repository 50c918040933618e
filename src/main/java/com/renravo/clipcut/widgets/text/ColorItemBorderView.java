/*
 * Panel that edits the outline of an AnimTextSticker: a none button switches the border on and
 * off, and a color palette picks its color. initView inflates the layout and wires both controls
 * once. setTextSticker then binds a sticker and copies its border state into the controls. Both
 * handlers change the bound sticker and then call the edit listener's onUpdateTextStyle so the
 * owner can react. With no sticker bound, the handlers skip the sticker change but still notify
 * the listener.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;

public class ColorItemBorderView extends FrameLayout {
    public ColorItemBorderView(Context context) {
        super(context);
        initView();
    }

    public ColorItemBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setBaseTextEditListener(BaseTextEditView.TextEditListener textEditListener){
        this.editListener = textEditListener;
    }
    private View noneButton;
    private TextColorSelectView colorSelectView;
    private AnimTextSticker textSticker;
    /**
     * Selects the first palette entry whose parsed color equals the sticker's border color. If no
     * entry matches, the palette keeps its earlier position, which is index 9 from initView on the
     * first bind. The none button is selected while the border is off, and the palette gets the
     * same flag so it can show its none state.
     */
    public void setTextSticker(AnimTextSticker textSticker){
        this.textSticker = textSticker;
        for (int i = 0; i < TextColorSelectView.colorStrings.length; i++) {
            if(textSticker.getBorderColor() == Color.parseColor(TextColorSelectView.colorStrings[i])){
                colorSelectView.setSelectPos(i);
                break;
            }
        }

        noneButton.setSelected(!textSticker.isUseBorder());
        colorSelectView.setNoneSelect(!textSticker.isUseBorder());
        colorSelectView.invalidate();

    }
    private BaseTextEditView.TextEditListener editListener;
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_border, this, true);

        noneButton = findViewById(R.id.btn_text_border_none);
        noneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSticker != null){
                    // Flips the stored flag, then reads the button and palette state back from the
                    // sticker so they match it.
                    textSticker.setUseBorder(!textSticker.isUseBorder());
                    noneButton.setSelected(!textSticker.isUseBorder());
                    colorSelectView.setNoneSelect(!textSticker.isUseBorder());
                    colorSelectView.invalidate();
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

        colorSelectView = (TextColorSelectView)findViewById(R.id.view_color_select);
        // Index 9 stays preselected until a sticker is bound and matched.
        colorSelectView.setSelectPos(9);
        colorSelectView.setListener(new TextColorSelectView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                if(textSticker != null){
                    // Picking any color turns the border on, even if the none button had switched
                    // it off, and only then stores the color.
                    textSticker.setUseBorder(true);
                    noneButton.setSelected(!textSticker.isUseBorder());
                    colorSelectView.setNoneSelect(!textSticker.isUseBorder());
                    colorSelectView.invalidate();
                    textSticker.setBorderColor(color);
                }
                if(editListener != null){
                    editListener.onUpdateTextStyle();
                }
            }
        });

    }



}
