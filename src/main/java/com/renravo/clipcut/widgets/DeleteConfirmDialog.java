/*
 * Shows a confirmation dialog with a reminder, a title and ok/cancel buttons, all in the
 * application's shared typeface. The views are looked up in onCreate. setTitleText, setReminder
 * and setButtonClickListener therefore work only once the dialog has been created, by showing it
 * or calling create(). Before that, their fields are still null.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.mivimex.giphy.R;

public class DeleteConfirmDialog extends Dialog {

    private TextView reminderView;
    private TextView titleView;
    private TextView cancelTextView;
    private TextView okTextView;
    private FrameLayout cancelButton;
    private FrameLayout okButton;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * One listener serves both buttons, so it must tell ok from cancel by the clicked view, for
     * example by its id.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briveno.clipcut.videomaker.videopro.clipping.R.layout.dialog_draft_del);
        reminderView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_reminder);
        titleView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_title);
        cancelTextView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_cancel);
        okTextView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_ok);
        okButton = (FrameLayout) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_exit_ok);
        cancelButton = (FrameLayout) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_exit_cancel);

        // Every text view gets ClippingApplication.TextFont here, on each creation, so callers
        // never set the font themselves.
        reminderView.setTypeface(ClippingApplication.TextFont);
        titleView.setTypeface(ClippingApplication.TextFont);
        cancelTextView.setTypeface(ClippingApplication.TextFont);
        okTextView.setTypeface(ClippingApplication.TextFont);
    }

    public void setReminder(String reminder){
        reminderView.setText(reminder);
    }
}
