/*
 * Inflates a text menu with add-text, add-subtitle and back buttons, forwards each click to the
 * TextMenuListener and applies the app's TextFont to two labels. setListener must be called before
 * any button is tapped, because the click handlers call the listener without a null check.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

public class TextMenuView extends FrameLayout{
    private TextMenuListener listener;
    private View textButton;
    private View subtitleButton;
    public void setListener(TextMenuListener listener) {
        this.listener = listener;
    }

    public TextMenuView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_text_menu, this, true);
        this.textButton = findViewById(R.id.btn_text);
        this.subtitleButton = findViewById(R.id.btn_subtitle);
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addText();
            }
        });
        subtitleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addSubtitle();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        ((TextView)findViewById(R.id.txt_add_text)).setTypeface(ClippingApplication.TextFont);
        ((TextView)findViewById(R.id.txt_title)).setTypeface(ClippingApplication.TextFont);
    }

    /**
     * Receives the menu's three actions: addText from the text button, addSubtitle from the
     * subtitle button and onBack from the back image.
     */
    public interface TextMenuListener {
        void addText();
        void addSubtitle();
        void onBack();
    }
}
