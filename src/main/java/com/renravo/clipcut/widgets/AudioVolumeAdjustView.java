/*
 * A FrameLayout panel that binds a SeekBar to a VolumeControl's audio volume, shown as a 0–100
 * percent value. setPart seeds the bar from the control and then attaches a listener. Each later
 * progress change writes the value back, refreshes the percent label and marks the panel changed.
 * Releasing the thumb fires the done listener, if one is set. An "all" button toggles a flag that
 * only swaps its indicator background; callers read it through isAllSelected, and
 * setOnDoneListener also makes that button visible.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VolumeControl;

public class AudioVolumeAdjustView extends FrameLayout {
    private SeekBar seekBar;
    private TextView volumeNumberText;
    private View.OnClickListener doneListener;
    private boolean changed;

    public AudioVolumeAdjustView(Context context) {
        super(context);
        initView();
    }

    /**
     * The guard checks only seekBar, but volumeNumberText is assigned in the same initView call,
     * so in practice both are set together.
     */
    private void updateVolumeText(){
        if(seekBar!=null){
            volumeNumberText.setText(seekBar.getProgress()+"%");
        }
    }
    public void setOnDoneListener(View.OnClickListener onClickListener){
        this.doneListener = onClickListener;
        // Until a done listener is registered, the "all" button keeps the visibility given by the
        // inflated layout.
        findViewById(R.id.btn_all_volume).setVisibility(View.VISIBLE);
    }
    public void setPart(VolumeControl volumeControl){
        // Example: a volume of 0.756 becomes round(75.6) = 76. On the first call no listener is
        // attached yet, so this seeding neither writes back to the control nor sets changed.
        seekBar.setProgress(Math.round(volumeControl.getAudioVolume()*100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is converted back to a fraction, so 50 becomes 0.5f; the control is
                // updated on every step of a drag, not only on release.
                volumeControl.setAudioVolume(seekBar.getProgress()/100f);
                updateVolumeText();
                changed=true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This runs on every release of the thumb and passes the SeekBar as the clicked
                // view.
                if(doneListener!=null){
                    doneListener.onClick(seekBar);
                }
            }
        });
        // The label is refreshed explicitly because setProgress fires no listener on the first
        // call, or when the value is unchanged.
        updateVolumeText();
    }

    private void initView(){
       LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
       inflater.inflate(R.layout.view_audio_volume_adjust,this,true);
       // Consume clicks so they do not reach views underneath
       setOnClickListener(v -> {

       });
       seekBar = findViewById(R.id.seek_bar);
       ((TextView) findViewById(R.id.volume_all_text)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_volume_number)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_volume_0)).setTypeface(ClippingApplication.TextFont);
        volumeNumberText =  findViewById(R.id.txt_volume_number);
        findViewById(R.id.btn_all_volume).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag. Only the indicator's background reflects it; nothing
                // here applies the volume to other parts.
                allSelected = !allSelected;
                if(allSelected)
                 findViewById(R.id.view_all_volume_select).setBackgroundResource(R.drawable.shape_trans_all_bg_select);
                else
                    findViewById(R.id.view_all_volume_select).setBackgroundResource(R.drawable.shape_trans_all_bg);
            }
        });
    }

    public AudioVolumeAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Starts false and changes only through the "all" button.
     */
    private boolean allSelected;

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Becomes true after the first progress change seen by the listener and is never reset by this
     * class.
     */
    public boolean isChanged() {
        return changed;
    }
}
