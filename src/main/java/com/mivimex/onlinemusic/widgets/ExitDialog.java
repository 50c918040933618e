/*
 * Shows a two-button confirmation dialog with a title and a reminder line, all in the shared
 * MusicSysConfig typeface. onCreate inflates dialog_video_exit and caches its views in fields. The
 * setters read those fields, so they work only after the dialog has been created, for example
 * after show(); before that the fields are null.
 */
package com.mivimex.onlinemusic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.utils.MusicSysConfig;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ExitDialog extends Dialog {
    private TextView exitReminderText; //退出提示

    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;


    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view lookups below must follow setContentView, or findViewById returns null.
        setContentView(R.layout.dialog_video_exit);
        exitReminderText = (TextView) findViewById(R.id.txt_exit_reminder);
        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);

        btn_exit_ok = (FrameLayout) findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);

        exitReminderText.setTypeface(MusicSysConfig.TextFont);
        txt_exit_title.setTypeface(MusicSysConfig.TextFont);
        txt_exit_cancel.setTypeface(MusicSysConfig.TextFont);
        txt_exit_ok.setTypeface(MusicSysConfig.TextFont);
        //这里主要，是为了适配 下中文
        if (MusicSysConfig.isChina) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 200), LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            txt_exit_title.setLayoutParams(layoutParams);
        }
    }

    /**
     * One listener serves both the OK and the cancel frame, so the caller tells them apart by view
     * id (btn_exit_ok or btn_exit_cancel).
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }


    /**
     * Sets the reminder line below the title, replacing the layout's text.
     */
    public void setReminderContext(String context) {
        exitReminderText.setText(context);
    }


    public void setTitleContext(String context) {
        txt_exit_title.setText(context);
    }


}
