/*
 * Reverses one video part inside a non-cancellable dialog with a progress bar. prepare must come
 * before the buttons are used, because it stores the project and part and switches the project to
 * reverse video and audio. The start button launches a recorder chosen by API level, and its
 * CodingListener shows progress and records the output path in a static list. On stop, that
 * listener passes the path to the callback. Both stop and cancel dismiss the dialog, set reverse
 * mode back to NONE and recycle the background bitmap.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.Renderable;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.ReverseVideoRecorder;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.tools.VideoReverseRecorder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ReverseDialog extends Dialog {

    private View progressBar;
    private View progressBarBg;
    private Button cancelButton;
    private Button startButton;
    private TextView progressText;
    private TextView remindText;
    private VideoProject player;
    private VideoPart part;
    private Renderable reverseTask;
    private ReverseCallback callback;

    private ImageView startBackground;
    private FrameLayout adContainer;

    /**
     * Static, so output paths from all dialog instances collect here for deleteTempFiles.
     */
    private static List<String> tempFiles = new ArrayList<>();

    public ReverseDialog(Context context, int themeResId) {
        super(context, themeResId);
        DecimalFormat df = new DecimalFormat("#0.0");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reverse);

        progressBar = findViewById(R.id.reverse_progress);
        progressBarBg = findViewById(R.id.reverse_progress_bg);
        cancelButton = findViewById(R.id.btn_cancel);
        startButton = findViewById(R.id.btn_start);
        progressText = findViewById(R.id.progress_txt);
        remindText = findViewById(R.id.remind_txt);
        startBackground = findViewById(R.id.reverse_start_bg);

        progressText.setTypeface(ClippingApplication.TextFont);
        remindText.setTypeface(ClippingApplication.TextFont);

        adContainer = (FrameLayout) findViewById(R.id.reverse_dialog_ad);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReverse();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling undoes prepare: reverse mode goes back to NONE, any running task is
                // stopped, and the callback hears cancel.
                ReverseDialog.this.dismiss();
                player.setReverseMode(VideoReverse.ReverseOrder.NONE);
                releaseStartBackground();
                if (reverseTask != null) {
                    reverseTask.stop();
                }
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        // Back presses and outside taps can't close the dialog. Within this class it closes only
        // through cancel or a finished task, and both reset reverse mode.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        loadStartBackground();
    }

    /**
     * Deletes each recorded file that still exists and skips null paths. The paths stay in the
     * list, so a later call just finds those files gone.
     */
    public static void deleteTempFiles() {
        if (tempFiles != null) {
            for (String filepath : tempFiles) {
                if (filepath != null) {
                    File file = new File(filepath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    private void loadStartBackground() {
        String reverseBgImg = "home/img_reverse_ad_bg.png";

        // The background is loaded from the app assets on each creation and recycled on stop or
        // cancel through releaseStartBackground.
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(getContext().getResources(), reverseBgImg);
        startBackground.setImageBitmap(bitmap);
    }

    private void releaseStartBackground() {
        AssetBitmapLoader.recycle(startBackground);
    }

    private void startReverse() {
        // API 18 and up start with ReverseVideoRecorder; older versions go straight to
        // VideoReverseRecorder, which is also the error fallback.
        if (Build.VERSION.SDK_INT >= 18) {
            reverseTask = new ReverseVideoRecorder(player, part, null);
        } else {
            reverseTask = new VideoReverseRecorder(player, part, null);
        }

        // mkdir creates only the last directory level and leaves an existing directory alone.
        File file = new File("/sdcard/ClipOut");
        if (!file.exists()) {
            file.mkdir();
        }
        reverseTask.start(new CodingListener() {
            @Override
            public void codingProgress(final int progress) {
                updateProgress(progress);
                // Progress runs on a 0 to 1000 scale: 456 gives 0.456, then about 45.6, which is
                // rounded up at two decimals to 45.60 and shown as 45.60%.
                float fv = progress / 1000f;
                BigDecimal bd = new BigDecimal(fv * 100);
                bd = bd.setScale(2, BigDecimal.ROUND_UP);
                float dfv = bd.floatValue();
                progressText.setText(String.format(Locale.US, "%.2f", dfv) + "%");
            }

            @Override
            public void start() {
                String outputPath = player.getSaveVideoPath();
                // The path is recorded at start, so a cancelled or unfinished output can still be
                // removed later by deleteTempFiles.
                tempFiles.add(outputPath);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
            }

            // As the share screen does with VideoEncoder, a failed ReverseVideoRecorder hands the
            // clip to the native FFmpeg reverser; a failure of that one is told to the user.
            @Override
            public void onError() {
                if (reverseTask instanceof ReverseVideoRecorder) {
                    reverseTask = new VideoReverseRecorder(player, part, null);
                    // Reusing this listener sends the fallback's progress and stop through the
                    // same handlers; a second error finds a VideoReverseRecorder and falls through
                    // to the toast.
                    reverseTask.start(this);
                    return;
                }
                Toast.makeText(getContext(), R.string.reverse_failed, Toast.LENGTH_LONG).show();
                // Simulating the cancel click reuses its cleanup: dismiss, reset reverse mode,
                // stop the task and notify cancel.
                cancelButton.performClick();
            }

            @Override
            public void stop() {
                if (callback != null) {
                    // The callback gets the path read again from getSaveVideoPath, as at start.
                    callback.finish(player.getSaveVideoPath());
                }
                ReverseDialog.this.dismiss();
                player.setReverseMode(VideoReverse.ReverseOrder.NONE);
                releaseStartBackground();
                reverseTask = null;
            }
        });
    }

    public void prepare(VideoProject wbPlayer, VideoPart wbTrackPart, ReverseCallback cb) {
        player = wbPlayer;
        part = wbTrackPart;
        player.setReverseMode(VideoReverse.ReverseOrder.REVERSE);
        player.setReverseDirection(VideoReverse.AudioMode.REVERSE);
        callback = cb;
    }


    private void updateProgress(int progress) {
        // Bar width is the background width scaled by progress/1000, never below 8 dp so the bar
        // stays visible. A 600 px background at 250 gives 150 px, while 5 gives 3 px and is raised
        // to the 8 dp minimum.
        int width = progressBarBg.getWidth();
        int minWidth = DisplayUtil.dip2px(getContext(), 8);
        int value = Math.round((progress / 1000f) * width);
        if (minWidth > value) {
            value = minWidth;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        lp.width = value;


        progressBar.setLayoutParams(lp);
    }

    public interface ReverseCallback {
        void cancel();

        void finish(String path);
    }
}
