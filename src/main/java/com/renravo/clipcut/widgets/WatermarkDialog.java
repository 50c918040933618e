/*
 * Builds a two-button dialog whose texts both report to one outside listener, applies the shared
 * typeface and, when ClipSysConfig.isChina is set, swaps in an alternative cancel image. The
 * listener has to be stored before the dialog is first created, because onCreate binds it once.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

public class WatermarkDialog extends Dialog implements ClickableView{

    private View.OnClickListener clickListener;

    public WatermarkDialog(Context context, int themeId) {
        super(context, themeId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_watermark);
        // Both texts share one listener, so the receiver tells them apart by view id.
        findViewById(R.id.txt_cancel_agree).setOnClickListener(clickListener);
        findViewById(R.id.txt_cancel_break).setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.top_text)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_agree)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_break)).setTypeface(ClippingApplication.TextFont);

        if (ClipSysConfig.isChina) {
            ((ImageView) findViewById(R.id.image_watermark_cancel)).setImageResource(R.mipmap.img_watermark_cancel_zh);
        }
    }


    /**
     * Only stores the listener; views created earlier keep whatever listener onCreate gave them.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
