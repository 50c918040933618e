/*
 * Shows a two-button confirmation dialog whose title and button handler are set from outside. The
 * views are looked up in onCreate, so setTitle and setButtonListener work only after the dialog
 * has been created, for example after show(); before that the view fields are still null. Both
 * buttons share one listener.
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

public class ConfirmDialog extends Dialog {

    private TextView titleText;
    private TextView cancelText;
    private TextView okText;
    private FrameLayout okButton;
    private FrameLayout cancelButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * A String argument selects this overload rather than Dialog's setTitle(CharSequence), and it
     * writes into txt_exit_title, which exists only once onCreate has run.
     */
    public void setTitle(String title){
        titleText.setText(title);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briveno.clipcut.videomaker.videopro.clipping.R.layout.dialog_draft_bad);

        titleText = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_title);
        cancelText = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_cancel);
        okText = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_ok);
        okButton = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_exit_ok);
        cancelButton = findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.btn_exit_cancel);

        // The font is applied to the three texts only; the button frames hold no text of their
        // own.
        titleText.setTypeface(ClippingApplication.TextFont);
        cancelText.setTypeface(ClippingApplication.TextFont);
        okText.setTypeface(ClippingApplication.TextFont);
    }

    /**
     * One listener for both buttons, so the handler must compare the view id (btn_exit_ok or
     * btn_exit_cancel) to know which was tapped.
     */
    public void setButtonListener(View.OnClickListener clickListener){
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }
}
