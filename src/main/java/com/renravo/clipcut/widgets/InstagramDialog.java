/*
 * Two-choice dialog whose title and button texts, typefaces and click handlers all come from the
 * caller as string resource ids, typefaces and listeners. The three text views are found in
 * onCreate, so the setters need the dialog created first; called earlier, they hit null fields.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivimex.giphy.R;

public class InstagramDialog extends Dialog {

    private TextView titleView;
    private TextView cancelTextView;
    private TextView okTextView;

    public InstagramDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setTitleText(int resourceId, Typeface typeface) {
        titleView.setText(resourceId);
        titleView.setTypeface(typeface);
    }

    /**
     * The listener goes on the text view itself, so only taps on the text register, and nothing in
     * this class dismisses the dialog on its own.
     */
    public void setOkButton(int okRes, Typeface typeface, View.OnClickListener listener) {
        okTextView.setText(okRes);
        okTextView.setTypeface(typeface);
        okTextView.setOnClickListener(listener);
    }

    public void setCancelButton(int cancelRes, Typeface typeface, View.OnClickListener listener) {
        cancelTextView.setText(cancelRes);
        cancelTextView.setTypeface(typeface);
        cancelTextView.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briveno.clipcut.videomaker.videopro.clipping.R.layout.dialog_instagram);
        titleView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_title);
        cancelTextView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_cancel);
        okTextView = (TextView) findViewById(com.briveno.clipcut.videomaker.videopro.clipping.R.id.txt_exit_ok);
    }

}
