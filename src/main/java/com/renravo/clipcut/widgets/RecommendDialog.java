/*
 * Promotional dialog styled entirely in code: a background colour, two logos, a store-style button
 * background and a message are set after inflation. Its open button passes a package name and an
 * activity class name to MarketUtil.openApp and then dismisses; the cancel button only dismisses.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivimex.giphy.R;

import app.store.MarketUtil;

public class RecommendDialog extends Dialog {

    public RecommendDialog(Context context) {
        super(context, R.style.dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briveno.clipcut.videomaker.videopro.clipping.R.layout.dialog_recommend);

        Button yesButton = (Button) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_open);
        Button noButton = (Button) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_cancel);
        // Dropping the cancel button's background leaves it as plain text, drawn in the grey set
        // below.
        noButton.setBackground(null);

        // This id comes from the com.mivimex.giphy R class, unlike the ids around it.
        TextView textView = findViewById(R.id.text);
        ImageView logo1 = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.logo_1);
        ImageView logo2 = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.logo_2);
        View view = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.root_layout);
        // setBackgroundColor replaces whatever background the layout gave the root view.
        view.setBackgroundColor(Color.parseColor("#349AFF"));
        logo1.setImageResource(com.briveno.clipcut.videomaker.videopro.clipping.R.mipmap.img_uniad_04);
        logo2.setImageResource(com.briveno.clipcut.videomaker.videopro.clipping.R.mipmap.img_google_icon);
        yesButton.setBackgroundResource(com.briveno.clipcut.videomaker.videopro.clipping.R.drawable.btn_mycollage_google_play);
        noButton.setTextColor(Color.parseColor("#C4C4C4"));
        textView.setText(com.briveno.clipcut.videomaker.videopro.clipping.R.string.recommend_mago);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the package name and the full activity class name go to MarketUtil.openApp,
                // and the dialog is dismissed as soon as that call returns.
                MarketUtil.openApp(getContext(), "videoeditor.videoeffects.slideshow.musicvideomaker", "videoeditor.videoeffects.slideshow.musicvideomaker.movieeffects.activity.HomeActivity");
                RecommendDialog.this.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendDialog.this.dismiss();
            }
        });

    }
}
