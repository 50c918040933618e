/*
 * Shows one previously picked video in a player and lets the user change its playback speed before
 * export. onCreate reads the clip as JSON from preferences and closes the screen when none is
 * stored. The first onResume starts runLoad, which builds a VideoProject on a worker thread and
 * then posts back to the main thread to set isLoaded and run initPlayer. The seek bar turns its
 * progress into a speed that is applied to videoPart only when the finger lifts. Export does
 * nothing until isLoaded is set, then hands videoProject to ClipShareActivity through a static
 * field, while a full wake lock is held between onResume and onPause.
 */
package com.renravo.clipcut.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.view.VideoPlayView;
import com.renravo.clipcut.widgets.VideoControlView;
import com.renravo.clipcut.widgets.ExportDialog;
import com.renravo.clipcut.widgets.WatermarkDialog;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class ClipSpeedActivity extends FragmentActivityTemplate {
    /**
     * Built on the worker thread in runLoad and read on the main thread after the posted callback;
     * onDestroy sets it to null.
     */
    private VideoProject videoProject;
    /**
     * The part most recently created by loadVideo; with the single stored clip it is that clip,
     * and the seek bar applies its speed to it.
     */
    private VideoPart videoPart;
    private VideoPlayView playView;
    private TextView playRateText;
    private VideoControlView videoControlView;
    private SeekBar seekBar;
    private ImageView playImage;
    private SimpleDateFormat formatter;
    /**
     * True until the first onResume, so the project is loaded once and later resumes only
     * re-attach the texture listener.
     */
    private boolean isCreate = true;
    private List<VideoItemInfo> selectPaths;
    private Handler handler = new Handler();
    /**
     * Multiplier derived from the seek bar; 1.0 is normal speed, values below 1 slow playback
     * down.
     */
    private float speed = 1.0f;
    private PowerManager.WakeLock wakeLock;
    private View exportButton;
    private ClipRewardedHandler rewardedHandler;
    /**
     * Guards onStart so the rewarded-ad handler is created on the first start only, not on every
     * return to the screen.
     */
    private boolean iscreateAD = true;
    /**
     * Set on the main thread once the project has loaded; export clicks before that return at
     * once.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        if (ClipSysConfig.isArabic){
            setScaleBack();
        }
        selectPaths = new ArrayList<>();
        Gson gson = new Gson();
        // The stored value is a JSON VideoItemInfo; a null read leaves the list empty, and the
        // activity finishes below.
        String strVideoOne = PreferenceUtil.getString(this, "Tag", "add_one_video_info_key");
        if (strVideoOne != null) {
            VideoItemInfo videoOne = gson.fromJson(strVideoOne, VideoItemInfo.class);
            selectPaths.add(videoOne);
        }
        // Returning right after finish() keeps iniView and the wake lock from being set up when
        // there is nothing to play.
        if (selectPaths.size() == 0) {
            finish();
            return;
        }
        iniView();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is acquired in onResume and released in onPause, so each acquire is paired with
        // one release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }
    /**
     * Mirrors the back arrow for right-to-left layouts by drawing the original image through a
     * flip matrix into an empty bitmap of the same size and config.
     */
    private void setScaleBack(){
        ImageView imageView = findViewById(R.id.speed_back);
        Bitmap oriImg = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        //先创建一张空的Bitmap
        Bitmap reverseImg = Bitmap.createBitmap(
                oriImg.getWidth(),oriImg.getHeight(),oriImg.getConfig());
        Canvas canvas = new Canvas(reverseImg);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);//关键，实现水平镜像效果
        //对称平移至原图像大小
        matrix.postTranslate(oriImg.getWidth(), 0);
        //绘制原图像的镜像
        canvas.drawBitmap(oriImg, matrix, paint);
        imageView.setImageBitmap(reverseImg);
    }

    private void iniView() {
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        playImage = (ImageView) findViewById(R.id.btn_play);
        // pause() and play() both swap this button's icon and replace this listener, so each tap
        // toggles between the two states.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoaded) {
                    return;
                }
                pause();
                final ExportDialog dialog = new ExportDialog(ClipSpeedActivity.this, videoProject, com.mivimex.giphy.R.style.dialog);
                dialog.show();
                dialog.setExportClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoProject != null) {
                            // The project travels through a static field rather than the intent;
                            // the share screen is told coding type 4.
                            ClipShareActivity.videoProject = videoProject;
                            Intent intent = new Intent(ClipSpeedActivity.this, ClipShareActivity.class);
                            intent.putExtra("coding_type_key", 4);
                            startActivity(intent);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Finishing here makes the share screen the next one shown; onDestroy
                            // then stops playback.
                            finish();
                        }
                    }
                });
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoControlView = (VideoControlView) findViewById(R.id.video_control_view);
        playRateText = (TextView) findViewById(R.id.play_rate_txt);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Below 20 the progress gives a slow-down shown as a fraction, from 20 up a
                // speed-up: progress 0 gives divisor (20-0+10)/10 = 3.0, speed 1/3 and text
                // "1/3.0X"; progress 15 gives 1.5 and speed about 0.667; progress 20 gives "1.0X"
                // and 40 gives "3.0X".
                float nowProgress = seekBar.getProgress();
                if (nowProgress < 20) {
                    float progress_float_ = (20.0f - nowProgress + 10.0f) / 10.0f;
                    speed = 1.0f / progress_float_;
                    String speedString = "1/" + progress_float_ + "X";
                    playRateText.setText(speedString);
                } else {
                    speed = (nowProgress - 20.0f + 10.0f) / 10.0f;
                    String speedString = speed + "X";
                    playRateText.setText(speedString);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Speed is applied only on release, so dragging changes just the label; before
                // loading finishes videoPart is null and nothing happens.
                if (videoPart == null) {
                    return;
                }
                pause();
                videoPart.setPlaySpeedMultiple(speed);
                // The frame is read after pausing so the time label and preview frame agree; the
                // total time is read again after the new speed is set, so the label follows it.
                int currentFrame = playView.getNowPartFrameNumber();
                videoControlView.setTotalTime(videoProject.formatTime(videoPart.getLengthInTime()));
                videoControlView.setNowTime(formatTime(currentFrame));
                playView.setPreviewFrameNumber(currentFrame);
            }
        });

        // UTC keeps the millisecond value shown as an elapsed clock instead of being shifted by
        // the device time zone.
        formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    private String formatTime(int frame) {
        // Maps a frame to a time as its fraction of the part's frames; e.g. frame 50 of 100 in a
        // 4000 length gives 2000, which the mm:ss.SSS formatter shows as a clock value.
        double time = frame / (videoPart.getFrameLength() * 1.0f) * videoPart.getLengthInTime();
        return formatter.format(time);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iscreateAD) {
            iscreateAD = false;
            loadAdmobRewardedAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardedHandler != null) {
            rewardedHandler.onDestroy();
        }
        if (playView != null) {
            playView.stopPlay();
        }
        playView = null;
        videoProject = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardedHandler != null) {
            rewardedHandler.onPause();
        }
        // Playback is paused and video resources are released while hidden; the next onResume
        // re-attaches the texture listener.
        pause();
        playView.releaseVideoResources();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rewardedHandler != null) {
            rewardedHandler.onResume();
        }
        // The first resume shows the view and loads the project; later resumes only re-attach the
        // texture listener because the project already exists.
        if (isCreate) {
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        } else {
            playView.initTextureListener();
        }
        wakeLock.acquire();
    }

    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        // The checks inside the lock end the activity when onDestroy has already cleared the
        // project or the view.
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }

            if (videoProject.getVideoCount() == 0) {
                return;
            }
            // A scale of zero or less means none was set, so the first part's aspect ratio is
            // used.
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoCount() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
            }
            BackgroundRes backRes;

            // Low-end devices get a plain black background instead of a blurred one.
            if (ClippingApplication.isLowPhone) {
                backRes = new ColorBackgroundRes();
                ((ColorBackgroundRes) backRes).setColor(Color.BLACK);
            } else {
                backRes = new BlurBackgroundRes();
            }

            videoProject.setBackground(backRes);
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playTime(long playTime, String showTime) {
                    videoControlView.setNowTime(showTime);
                }

                @Override
                public void stop() {
                    if (playView != null) {
                        playView.resetProgress();
                    }
                }
            });
            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WatermarkDialog dialog = new WatermarkDialog(ClipSpeedActivity.this, com.mivimex.giphy.R.style.dialog);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With an ad handler, watermark removal waits for the rewarded ad and
                            // its cancelWatermark callback; without one, the watermark is cleared
                            // at once. Either button closes the dialog.
                            if (v.getId() == R.id.txt_cancel_agree) {
                                if (rewardedHandler != null) {
                                    rewardedHandler.showCancelWatermarkRewardedAd();
                                } else {
                                    playView.clearBackground();
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else if (v.getId() == R.id.txt_cancel_break) {
                                dialog.dismiss();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            videoControlView.setTotalTime(playView.getVideoMcoms());
        }
    }
    /**
     * Creates the rewarded handler whose cancelWatermark callback shows a toast and clears the
     * watermark; the buy callbacks do nothing on this screen.
     */
    private void loadAdmobRewardedAD() {
        rewardedHandler = new ClipRewardedHandler(this, new ClipRewardedHandler.RewardedHandlerListener() {
            @Override
            public void cancelWatermark() {
                Toast.makeText(ClipSpeedActivity.this, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
                if (playView != null) {
                    playView.clearBackground();
                }
            }

            @Override
            public void buy(BuyMaterial buyObject) {

            }

            @Override
            public void cancelBuy(BuyMaterial buyObject) {

            }

            @Override
            public void showBuyView(WBRes buyObject) {

            }
        }, "YOUR_ADMOB_REWARDED_UNIT_ID_1", "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_REWARDED_UNIT_ID_2");
        // If the Tencent ad class is on the classpath its ad is loaded into the root layout; when
        // the lookup throws ClassNotFoundException the standard rewarded ad is loaded instead.
        try {
            Class video = Class.forName("mobi.alriro.tencentad.advertisement.TencentTableScreenAD");
            if (video != null) {
                rewardedHandler.loadTencentdAD(findViewById(R.id.root_layout));
            } else {
                rewardedHandler.loadRewardedAD();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            rewardedHandler.loadRewardedAD();
        }
    }


    /**
     * Decoding runs off the main thread; the UI work is posted through handler, which was created
     * on the main thread.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                videoProject = new VideoProject();
                videoProject.setReverseMode(VideoReverse.ReverseOrder.REVERSE);
                if (selectPaths == null) {
                    return;
                }

                for (VideoItemInfo path : selectPaths) {
                    loadVideo(path);
                }
                // Copied to a local because onDestroy can clear the field while this thread runs;
                // a null or empty project stops here, leaving isLoaded false so export stays
                // inactive.
                VideoProject project = videoProject;
                if (project == null) {
                    return;
                }
                if (project.getVideoCount() == 0) {
                    return;
                }
                project.updateTimeFormat();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoaded = true;
                        initPlayer();
                    }
                });

            }
        }.start();
    }

    /**
     * Pauses and switches the button to the play icon with play() as its click action.
     */
    public void pause() {
        if (playView != null) {
            playView.pausePlayback();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
    }

    /**
     * Resumes and switches the button to the stop icon with pause() as its click action.
     */
    public void play() {
        if (playView != null) {
            playView.resumePlayback();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pause();
                }
            });
        }
    }

    /**
     * Wraps the clip's path in an ImageVideoSource, adds a part for it to the project (creating
     * the project if absent) and keeps that part in videoPart.
     */
    private VideoPart loadVideo(final VideoItemInfo info) {
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        // High quality is used only on screens at least 1080 pixels wide.
        boolean isSupportFFmpeg = DisplayUtil.getScreenWidth(this) >= 1080 ? true : false;
        ImageVideoSource videoSource = new ImageVideoSource();
        videoSource.setHighQuality(isSupportFFmpeg);
        videoSource.setDataSource(info.getPath());
        // The part spans frame 0 to frameCount - 2; a 300-frame source gives frames 0 through 298.
        videoPart = new VideoPart(videoSource, 0, videoSource.getFrameCount() - 2);
        VideoProject project = videoProject;
        if (project != null) {
            project.addVideoPart(videoPart);
        }
        return videoPart;
    }
}
