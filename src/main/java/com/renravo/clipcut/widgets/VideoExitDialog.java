/*
 * Exit confirmation dialog with a reminder, a title and ok/cancel buttons in the application
 * typeface, plus a layout change when ClipSysConfig.isChina is set. The views are found in
 * onCreate, so setButtonClickListener works only once the dialog is created. Its texts come from
 * the layout, since no setter here changes them.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.mivimex.giphy.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoExitDialog extends Dialog {

    private TextView reminderView;
    private TextView titleView;
    private TextView cancelTextView;
    private TextView okTextView;
    private FrameLayout cancelButton;
    private FrameLayout okButton;

    public VideoExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * The same listener receives taps on both buttons and must tell them apart by the clicked
     * view.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briveno.clipcut.videomaker.videopro.clipping.R.layout.dialog_video_exit);
        reminderView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_reminder);
        titleView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_title);
        cancelTextView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_cancel);
        okTextView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_ok);
        okButton = (FrameLayout) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_exit_ok);
        cancelButton = (FrameLayout) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_exit_cancel);

        // All four texts share ClippingApplication.TextFont, applied on each creation.
        reminderView.setTypeface(ClippingApplication.TextFont);
        titleView.setTypeface(ClippingApplication.TextFont);
        cancelTextView.setTypeface(ClippingApplication.TextFont);
        okTextView.setTypeface(ClippingApplication.TextFont);

        // When the flag is set, the title gets new LinearLayout params with a fixed 200 dp width,
        // wrap-content height and centred gravity. These params replace the width and gravity the
        // layout declared.
        if(ClipSysConfig.isChina){

            LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(),200),ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLP.gravity = Gravity.CENTER;
            titleView.setLayoutParams(titleLP);

        }
    }

}
