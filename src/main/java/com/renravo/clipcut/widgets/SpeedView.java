/*
 * Lets the user pick a playback speed for one video part with a seek bar whose midpoint, progress
 * 200, means 1x. bind stores the project and the part, then moves the bar to the part's current
 * speed. Each progress change recomputes the multiple and its label. Releasing the bar snaps
 * near-1x values to 200, writes the multiple to the part, has the project refresh its times and
 * reports the bar progress to SpeedChangeListener. The part's getMaxSpeedMultiple picks the scale:
 * above 2, each 100 steps add one to the multiple or its divisor; otherwise each 200 steps do.
 * bind and setListener must come before any drag, as the handlers use videoPart, player and
 * listener without null checks.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class SpeedView extends FrameLayout {
    private SeekBar seekBar;
    private TextView playRateText;
    private VideoProject player;
    /**
     * Holds the current multiple. Below 1x it holds the reciprocal of the divisor shown in the
     * label, so a label of 1/2.00X leaves 0.5 here.
     */
    private float speed = 1.0f;
    private VideoPart videoPart;
    private SpeedChangeListener listener;

    public void setListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private SimpleDateFormat timeFormat;

    public SpeedView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_speed, this, true);
        // Registering any click listener makes the view clickable, so taps on its empty area are
        // consumed here rather than reaching views behind it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        seekBar = this.findViewById(R.id.seek_bar);
        playRateText = this.findViewById(R.id.play_rate_txt);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private DecimalFormat df = new DecimalFormat("#.00");
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Below 200 the label shows a divisor, and speed is inverted afterwards. On the
                // wide scale, progress 100 gives 100 + 100 = 200, the label 1/2.00X and speed 0.5.
                // On the narrow scale it gives 100/200 + 1 = 1.5, the label 1/1.50X and speed
                // about 0.667.
                float process = seekBar.getProgress();
                if (process < 200) {
                    if (videoPart.getMaxSpeedMultiple() > 2) {
                        int currentProcess = 100;
                        currentProcess += (200 - (process));
                        speed = (currentProcess / 100f);
                        playRateText.setText("1/" + String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                        speed = 1 / speed;
                    } else {
                        speed = ((200 - process) / 200f) + 1;
                        playRateText.setText("1/" + String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                        speed = 1 / speed;
                    }

                } else {
                    // On the wide scale above 1x, progress 350 gives (100 + 150) / 100 = 2.5X. The
                    // narrow scale gives 150/200 + 1 = 1.75X at the same point.
                    if (videoPart.getMaxSpeedMultiple() > 2) {
                        progress = 100;
                        progress += (process - 200);
                        speed = (progress / 100f);
                        playRateText.setText(String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                    } else {
                        speed = ((process - 200) / 200f + 1);
                        playRateText.setText(String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progress = seekBar.getProgress();

                // A release within 19 steps of the midpoint (181 to 219) snaps the bar to exactly
                // 1x, so the part never gets a near-1x multiple such as 1.05.
                if (Math.abs(progress - 200) < 20) {
                    seekBar.setProgress(200);
                    progress = 200;
                }

                if (progress < 200) {
                    if (videoPart.getMaxSpeedMultiple() > 2) {
                        int currentProcess = 100;
                        currentProcess += (200 - (progress));
                        speed = (currentProcess / 100f);
                        playRateText.setText("1/" + String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                        speed = 1 / speed;
                    } else {
                        speed = ((200 - progress) / 200f) + 1;
                        playRateText.setText("1/" + String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                        speed = 1 / speed;
                    }

                } else {
                    if (videoPart.getMaxSpeedMultiple() > 2) {
                        int currentProcess = 100;
                        currentProcess += (progress - (200));
                        speed = (currentProcess / 100f);
                        playRateText.setText(String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                    } else {
                        speed = ((progress - 200) / 200f + 1);
                        playRateText.setText(String.format(Locale.US, "%.2f", roundToTwoDecimals(speed)) + "X");
                    }

                }
                // Only the release path writes the speed to the part and the project; progress
                // changes during a drag update the label alone.
                videoPart.setPlaySpeedMultiple(speed);
                player.refreshTimesFrom(videoPart);
                // The listener receives the seek bar progress, not the speed multiple.
                listener.onSpeedChanged(seekBar.getProgress());
            }
        });
        // Formats millisecond counts as mm:ss.SS; GMT keeps the local zone offset out of the
        // minutes.
        timeFormat = new SimpleDateFormat("mm:ss.SS", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

    }

    /**
     * Rounds away from zero to two places before the label's %.2f format. At progress 1 on the
     * narrow scale the divisor is 1.995, and the label shows 1/2.00X however the float happens to
     * round.
     */
    private float roundToTwoDecimals(float speed) {
        BigDecimal bg = new BigDecimal(speed); // 小数点后两位，远离零方向进位
        return bg.setScale(2, BigDecimal.ROUND_UP).floatValue();
    }

    /**
     * Puts the seek bar where the part's current speed belongs. Exactly 1x puts the bar at 200.
     * currentProgress is not used.
     */
    public void bind(VideoProject player, VideoPart videoPart, int currentProgress) {
        this.player = player;
        // videoPart must be set before setProgress, because a changed progress invokes
        // onProgressChanged, which reads the part's maximum.
        this.videoPart = videoPart;
        speed = videoPart.getPlaySpeedMultiple();
        if (speed > 1) {
            if (videoPart.getMaxSpeedMultiple() > 2) {
                // Inverse of (100 + (p - 200)) / 100: speed 3 gives 200 * 1 + 200 = 400, and speed
                // 1.5 gives 250.
                float value = (speed - 1) / 2;
                seekBar.setProgress(Math.round(200 * value + 200));
            } else {
                // Inverse of (p - 200) / 200 + 1: speed 1.5 gives 300.
                seekBar.setProgress(Math.round(200 * (speed - 1) + 200));
            }
        } else if (speed < 1) {
            if (videoPart.getMaxSpeedMultiple() > 2) {
                // Inverse of the wide-scale reciprocal formula: speed 0.5 gives 200 - 200 + 100 =
                // 100.
                seekBar.setProgress(Math.round(200 - 100 / speed + 100));
            } else {
                // Speed 0.75 gives 400 - 200/0.75 = 133. This is the inverse of the
                // 1/(1 + d/200) formula in the listener.
                seekBar.setProgress(Math.round(400 - 200 / speed));
            }
        } else {
            seekBar.setProgress(200);
        }
    }

    public void setProgress(double progress) {
    }

    public interface SpeedChangeListener {

        /**
         * Receives the seek bar progress after a release, where 200 means 1x.
         */
        void onSpeedChanged(int newSpeed);
    }
}
