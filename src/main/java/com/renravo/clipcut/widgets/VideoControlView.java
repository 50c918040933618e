/*
 * Playback bar that inflates its layout and shows the current and total time as strings given by
 * the caller. It keeps the last current-time string for getNowTime.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

public class VideoControlView extends FrameLayout {
    private TextView nowTimeText;
    private TextView totalTimeText;
    private String nowTime;

    public VideoControlView(Context context) {
        super(context);
        initViews();
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_control, this, true);
        nowTimeText = (TextView) findViewById(R.id.txt_now_time);
        totalTimeText = (TextView) findViewById(R.id.txt_total_time);
    }

    public String getNowTime() {
        return nowTime;
    }

    /**
     * Caches the string before showing it, so getNowTime returns exactly what was last passed
     * here.
     */
    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
        nowTimeText.setText(nowTime);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Does not call super, so the listener reaches only the btn_play_back view and never the
        // container itself.
        findViewById(R.id.btn_play_back).setOnClickListener(l);
    }

    public void setTotalTime(String totalTime) {
        totalTimeText.setText(totalTime);
    }
}
