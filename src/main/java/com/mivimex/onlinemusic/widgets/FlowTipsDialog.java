/*
 * Shows a two-button tips dialog from dialog_flow_tlip. Callers can replace the title and both
 * button labels. As in the exit dialog, onCreate caches the views, so every setter must run after
 * the dialog has been created, for example after show().
 */
package com.mivimex.onlinemusic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.utils.MusicSysConfig;

public class FlowTipsDialog extends Dialog {

    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;


    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    public FlowTipsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be looked up after setContentView. Until then, the setters below would
        // dereference null fields.
        setContentView(R.layout.dialog_flow_tlip);
        txt_exit_title = (TextView)findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView)findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView)findViewById(R.id.txt_exit_ok);

        btn_exit_ok =(FrameLayout) findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout)findViewById(R.id.btn_exit_cancel);

        txt_exit_title.setTypeface(MusicSysConfig.TextFont);
        txt_exit_cancel.setTypeface(MusicSysConfig.TextFont);
        txt_exit_ok.setTypeface(MusicSysConfig.TextFont);
    }

    /**
     * Both buttons share one listener, so the caller branches on the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }


    public void setTitleContext(String context){
        txt_exit_title.setText(context);
    }


    /**
     * Replaces only the cancel label text. The click target is the surrounding btn_exit_cancel
     * frame.
     */
    public void setCancel(String context){
        txt_exit_cancel.setText(context);
    }

    public void setOk(String context){
        txt_exit_ok.setText(context);
    }



}
