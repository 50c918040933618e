/*
 * Builds a dialog with five clickable regions that all report to one outside listener, applies the
 * app's shared typeface to its texts and shows a price text. The listener has to be stored through
 * setOnClickListener before the dialog is first created, because onCreate copies the field into
 * the views once. When ClipSysConfig.isChina is set, the cancel image is replaced by an
 * alternative mipmap resource.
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

public class CancelBillingWatermarkDialog extends Dialog implements ClickableView {

    private View.OnClickListener clickListener;
    /**
     * The constructor always overwrites this default, so the value passed in is what onCreate puts
     * into txt_water_price.
     */
    private String price = "$.99";

    public CancelBillingWatermarkDialog(Context context, int themeId, String price) {
        super(context, themeId);
        this.price = price;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_billing_watermark);
        // All five views share one listener, so the receiver has to tell them apart by view id. If
        // no listener was set yet, null is bound and the views do nothing when tapped.
        findViewById(R.id.txt_cancel_agree).setOnClickListener(clickListener);
        findViewById(R.id.txt_cancel_break).setOnClickListener(clickListener);
        findViewById(R.id.get_water_pro_rl).setOnClickListener(clickListener);
        findViewById(R.id.get_water_free_rl).setOnClickListener(clickListener);
        findViewById(R.id.img_watermark_cancel).setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.top_text)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_agree)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_break)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_water_pro)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_water_tips)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_water_price)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.free_remove)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_free_remove)).setTypeface(ClippingApplication.TextFont);

        ((TextView) findViewById(R.id.txt_water_price)).setText(price);
        // Only the image resource changes here; the texts and price are the same in both cases.
        if (ClipSysConfig.isChina) {
            ((ImageView) findViewById(R.id.image_watermark_cancel)).setImageResource(R.mipmap.img_watermark_cancel_zh);
        }
    }


    /**
     * Only stores the listener; it reaches the views when onCreate runs, so setting it after the
     * dialog was created does not rebind them.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
