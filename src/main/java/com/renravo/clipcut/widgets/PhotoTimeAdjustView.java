/*
 * Shows a seek bar for choosing how long a still-image part plays, from 0.5 to 15 seconds, plus a
 * toggle to apply that length to every image part in the project. bindVideo must run first: it
 * stores the project and part, sets the starting position and registers the seek bar listener. The
 * seek bar and the toggle update durationMs, applyToAll and changed. The caller can read isChanged
 * and isApplyToAll, and applyFrameRange turns durationMs into a frame range on one part or on all
 * image parts.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class PhotoTimeAdjustView extends FrameLayout{
    /**
     * Bounds of the seek bar range in seconds; bindVideo also shows them as the end labels.
     */
    private static float minSeconds=0.5f;
    private float minValue=minSeconds;
    private static float maxSeconds=15.0f;
    private float maxValue=maxSeconds;
    /**
     * Length currently chosen, in milliseconds; bindVideo replaces it with the part's length and
     * each seek bar move overwrites it.
     */
    private long durationMs=2000;
    private boolean applyToAll=false;
    /**
     * Set by a toggle click or any seek bar move and never cleared here, so it stays true for the
     * rest of this view's life.
     */
    private boolean changed=false;
    private SeekBar durationSeekBar;
    private TextView durationText;
    private TextView titleText;

    private VideoProject timeline;
    private ImageVideoPart imagePart;
    private View toggleView;
    private SimpleDateFormat timeFormat;

    public PhotoTimeAdjustView(Context context) {
        super(context);
       initViews();

    }

    /**
     * Looks up a TextView by id and gives it the app-wide font.
     */
    private void setTextface(int id){
        TextView textView=findViewById(id);
        textView.setTypeface(ClippingApplication.TextFont);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time_seek_bar, this, true);
        // A click listener makes this view clickable, so taps on empty areas are consumed here and
        // do not reach views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        durationSeekBar=(SeekBar)findViewById(R.id.pic_duration_seek_bar);
        durationText=(TextView) findViewById(R.id.pic_dur_time_txt);
        titleText=(TextView) findViewById(R.id.seek_title_txt);
        setTextface(R.id.txt_01s);
        setTextface(R.id.txt_10s);
        durationText.setTypeface(ClippingApplication.TextFont);
        titleText.setTypeface(ClippingApplication.TextFont);
        toggleView=findViewById(R.id.txt_ll);

        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the apply-to-all choice and mirrors it in the toggle's selected state.
                applyToAll=!applyToAll;
                if(applyToAll){
                    toggleView.setSelected(true);
                }else{
                    toggleView.setSelected(false);
                }
                changed=true;
            }
        });
        // Formats a millisecond count as seconds: 2000 gives "02.000" with a GMT zone. Seconds wrap
        // at 60, which the 15 s maximum never reaches.
        timeFormat=new SimpleDateFormat("ss.SSS");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }
    /**
     * The frame count is durationMs divided by each part's own frame wait time and truncated to an
     * int. For example, 2000 ms with a wait time of 40 gives 50. With applyToAll set, every
     * ImageVideoPart in the project gets this count and other part types are skipped; otherwise
     * only the bound part is changed.
     */
    public void applyFrameRange(){
        if(applyToAll){
            for(int i=0;i<timeline.getVideoCount();i++){
                VideoPart part=timeline.getVideoPart(i);
                if(part instanceof ImageVideoPart){
                    part.setFrameRange(0,(int)(durationMs/part.getFrameWaitTime()));
                }
            }
        }else{
            imagePart.setFrameRange(0, (int) (durationMs / imagePart.getFrameWaitTime()));
        }
    }

    public boolean isChanged(){
        return changed;
    }

    public void bindVideo(VideoProject timeline, ImageVideoPart imagePart){
        this.timeline=timeline;
        this.imagePart=imagePart;
        TextView sec1View=(TextView) findViewById(R.id.txt_01s);
        TextView sec10View=(TextView)findViewById(R.id.txt_10s);
        sec1View.setText(minValue+"s");
        sec10View.setText(maxValue+"s");
        // The cast drops any fractional milliseconds from the part's length.
        durationMs=(long)imagePart.getLengthInTime();
        String time = formatTime(durationMs) + "s";
        durationText.setText(time);
        float duration=(float)durationMs/1000f;
        // Seek bar progress runs from 0 to 1000 across the min..max duration range
        int precent= Math.round((duration - minValue) / ((float) maxValue - (float) minValue) * 1000);
        // A 2000 ms part gives (2.0 − 0.5) / 14.5 × 1000 ≈ 103.
        durationSeekBar.setProgress(precent);
        // Registered after the initial setProgress, so on the first bind that setProgress does not
        // reach this code and changed stays false.
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float dur;
                if(progress==0) {
                    dur = minValue;
                }else{
                    // Inverse of the mapping above: progress 500 gives 500 × 0.001 × 14.5 + 0.5 =
                    // 7.75 s, stored as 7750 ms.
                    dur = progress * 0.001f * (maxValue - minValue) + minValue;
                }
                // Truncates to whole milliseconds before the value is shown and later used by
                // applyFrameRange.
                durationMs=(long)(dur*1000);
                String time = formatTime(durationMs) + "s";
                durationText.setText(time);

                changed=true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    /**
     * The double is boxed and passed to DateFormat.format(Object), which treats a Number as
     * milliseconds since the epoch.
     */
    public String formatTime(double duration){
        return timeFormat.format(duration);
    }

}
