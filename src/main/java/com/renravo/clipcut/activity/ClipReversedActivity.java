/*
 * Shows a screen that loads one saved video item, builds a VideoProject from it on a background
 * thread, and previews it in a VideoPlayView with a chosen reverse order and audio mode. onCreate
 * reads the item from preferences as JSON and wires the buttons through iniView. The first
 * onResume sizes the layout and starts runLoad, which posts initPlayer and then showReverseModel
 * back to the main thread through the shared handler. The order buttons set the project's mode,
 * and showReverseModel syncs the selection and calls changeMusic, which picks the audio mode from
 * musicRes and OAButton. Export hands the project to ClipShareActivity through a static field, and
 * a rewarded-ad handler built once in onStart can remove the watermark.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.view.VideoPlayView;
import com.renravo.clipcut.widgets.ExportDialog;
import com.renravo.clipcut.widgets.WatermarkDialog;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.gson.Gson;
import com.mivimex.onlinemusic.FindOnlineMusicActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class ClipReversedActivity extends FragmentActivityTemplate {

    /**
     * Play/pause toggle: pause() and play() each replace its click listener, so the next tap
     * always does the opposite of the current state.
     */
    private ImageView playImage;

    private VideoPlayView playView;

    private VideoProject videoProject;

    /**
     * Together with ROButton and ORButton this is one of three order buttons; showReverseModel
     * selects exactly one of them to match the project's known modes.
     */
    private View RButton;//逆

    private View ROButton;//逆正

    private View ORButton;//正逆

    /**
     * True until the first onResume, which gates the one-time layout sizing and runLoad; later
     * resumes only re-attach the texture listener.
     */
    private boolean isCreate = true;

    /**
     * Its selected state decides the audio when no music is chosen: selected gives
     * AudioMode.REVERSE and unselected gives NONE in changeMusic.
     */
    private View OAButton;

    /**
     * Created with the activity, so runnables posted here from the loader thread run on the main
     * thread.
     */
    private Handler handler = new Handler();

    private View addMusicButton;

    private View exportButton;

    /**
     * Filled in onCreate with at most one item read from preferences.
     */
    private List<VideoItemInfo> selectPaths;

    /**
     * Acquired in each onResume and released in each onPause.
     */
    private PowerManager.WakeLock wakeLock;

    private boolean isPlay = true;

    /**
     * Track returned by the music picker; null means no added music, which sends changeMusic to
     * its original-audio branch.
     */
    private MusicRes musicRes;

    private TextView musicTxt;

    /**
     * Makes onStart build the ad handler only once per activity instance.
     */
    private boolean iscreateAD = true;

    /**
     * Set on the main thread once runLoad has a project with at least one video; export clicks do
     * nothing before that.
     */
    private boolean isLoaded = false;

    /**
     * Null until onStart runs loadAdmobRewardedAD; the watermark dialog clears the background
     * directly while it is null.
     */
    private ClipRewardedHandler rewardedHandler;



    /**
     * Must run after setContentView. playImage starts wired to pause() because playback is treated
     * as running from the start.
     */
    private void iniView() {
        //播放
        playView = findViewById(R.id.video_play_view);
        playImage = findViewById(R.id.btn_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        RButton = findViewById(R.id.btn_reversed);
        ROButton = findViewById(R.id.btn_reversed_original);
        ORButton = findViewById(R.id.btn_original_reversed);
        OAButton = findViewById(R.id.original_audio_ll);
        addMusicButton = findViewById(R.id.btn_add_music);
        exportButton = findViewById(R.id.btn_export);

        musicTxt = findViewById(R.id.reverse_txt);

        // Each order button only changes the project's mode, then showReverseModel refreshes the
        // selection and reapplies the audio mode.
        RButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseMode(VideoReverse.ReverseOrder.REVERSE);
                showReverseModel();
            }
        });

        ROButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseMode(VideoReverse.ReverseOrder.REVERSE_ORIGINAL);
                showReverseModel();
            }
        });
        ORButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseMode(VideoReverse.ReverseOrder.ORIGINAL_REVERSE);
                showReverseModel();
            }
        });


        //导出
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback is paused before the dialog opens so the preview does not keep running
                // behind it.
                if (isLoaded && videoProject != null) {

                    pause();
                    final ExportDialog exportDialog = new ExportDialog(ClipReversedActivity.this, videoProject, com.mivimex.giphy.R.style.dialog);
                    exportDialog.show();
                    //确认导出后进入分享页
                    exportDialog.setExportClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (videoProject != null) {

                                // The project goes to the share screen through a static field,
                                // with the extra 2 under "coding_type_key"; finish() then removes
                                // this screen from the back stack.
                                ClipShareActivity.videoProject = videoProject;
                                Intent shareActivityIntent = new Intent(ClipReversedActivity.this, ClipShareActivity.class);
                                shareActivityIntent.putExtra("coding_type_key", 2);
                                startActivity(shareActivityIntent);
                                if (exportDialog != null)
                                    exportDialog.dismiss();
                                finish();
                            }
                        }
                    });
                }
            }
        });


        OAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggling original audio also drops any added music: musicRes and the music parts
                // are cleared, so changeMusic takes its else branch and picks REVERSE or NONE from
                // the new OAButton state.
                addMusicButton.setSelected(false);
                if (OAButton.isSelected()) {
                    OAButton.setSelected(false);
                } else {
                    OAButton.setSelected(true);
                }
                musicTxt.setText("");
                videoProject.getMusicParts().clear();
                musicRes = null;
                changeMusic();
            }
        });

        //添加音乐
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The project duration goes to the picker as "video_time"; request code 1 is
                // matched in onActivityResult. The buttons are marked before any result arrives,
                // and if no data comes back, changeMusic is not called.
                Intent mainActivityIntent = new Intent(ClipReversedActivity.this, FindOnlineMusicActivity.class);
                mainActivityIntent.putExtra("video_time", videoProject.getDuration());
                startActivityForResult(mainActivityIntent, 1);
                addMusicButton.setSelected(true);
                OAButton.setSelected(false);
            }
        });


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Original audio starts selected, so the first changeMusic without music chooses
        // AudioMode.REVERSE.
        OAButton.setSelected(true);


    }

    /**
     * Called on the main thread from runLoad's posted runnable. It returns quietly for a null or
     * empty project and finishes the activity when playView is already gone.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        synchronized (videoProject) {
            //如果为空,退出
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

            //未设置比例时取第一段视频的比例
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoCount() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
            }
            BackgroundRes background = null;
            // Low-end devices get a plain black background instead of the blurred one.
            if (ClippingApplication.isLowPhone) {
                ColorBackgroundRes colorBackground = new ColorBackgroundRes();
                colorBackground.setColor(Color.BLACK);
                background = colorBackground;
            } else {
                background = new BlurBackgroundRes();
            }
            videoProject.setBackground(background);
            playView.setVideoProject(videoProject);

            playView.setVideoPlayListener(new VideoPlayListener() {

                @Override
                public void stop() {
                    if (playView != null) {
                        // When playback stops, the progress is reset so the next play starts from
                        // the beginning.
                        playView.resetProgress();
                    }
                }
            });

            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示Watermark 对话框
                    final WatermarkDialog dialog = new WatermarkDialog(ClipReversedActivity.this, com.mivimex.giphy.R.style.dialog);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Agreeing shows the rewarded ad when a handler exists, and the
                            // background is then cleared by its cancelWatermark callback; without
                            // a handler the background is cleared at once.
                            if (view.getId() == R.id.txt_cancel_agree) {
                                if (rewardedHandler != null) {
                                    rewardedHandler.showCancelWatermarkRewardedAd();
                                } else {
                                    playView.clearBackground();
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else if (view.getId() == R.id.txt_cancel_break) {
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
        }
    }


    /**
     * The handler's cancelWatermark callback shows a toast and clears the player background; the
     * purchase callbacks do nothing here.
     */
    private void loadAdmobRewardedAD() {
        // 创建激励广告处理器
        rewardedHandler = new ClipRewardedHandler(ClipReversedActivity.this, new ClipRewardedHandler.RewardedHandlerListener() {
            @Override
            public void cancelWatermark() {
                Toast.makeText(ClipReversedActivity.this, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
                if (playView != null) {
                    playView.clearBackground();
                }
            }

            @Override
            public void buy(BuyMaterial buyMaterial) {

            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {

            }

            @Override
            public void showBuyView(WBRes res) {

            }
        }, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", "YOUR_FACEBOOK_REWARDED_AD_UNIT_ID", "YOUR_ADMOB_REMOVE_WATERMARK_AD_UNIT_ID");
        // Class.forName either returns the class or throws. When the named class is present, the
        // handler loads into the root layout with loadTencentdAD; when the lookup throws, it falls
        // back to loadRewardedAD.
        try {
            Class<?> faultListenerClass = Class.forName("mobi.alriro.tencentad.advertisement.TencentTableScreenAD");
            if (faultListenerClass != null) {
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
     * Creates the project if needed, opens the file as an ImageVideoSource, and adds one part from
     * frame 0 to frameCount - 2; for example, 300 frames gives a part ending at frame 298.
     */
    private VideoPart loadVideo(VideoItemInfo videoItemInfo) {
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        ImageVideoSource imageVideoSource = new ImageVideoSource();
        // High-quality decoding is used only when the screen is at least 1080 px wide.
        imageVideoSource.setHighQuality(DisplayUtil.getScreenWidth(this) >= 1080);
        imageVideoSource.setDataSource(videoItemInfo.getPath());

        VideoPart videoPart = new VideoPart(imageVideoSource, 0, imageVideoSource.getFrameCount() - 2);

        // A local copy is read so that onDestroy nulling the field between the check and the call
        // cannot cause a null dereference.
        VideoProject project = videoProject;
        if (project != null) {
            project.addVideoPart(videoPart);
        }
        return videoPart;
    }

    /**
     * On a new thread, builds a fresh project with REVERSE as the default order, loads every
     * selected item, and updates the time format. It returns without posting to the main thread
     * when there are no paths or no loaded videos.
     */
    private void runLoad() {
        new Thread() {
            public void run() {
                videoProject = new VideoProject();
                videoProject.setReverseMode(VideoReverse.ReverseOrder.REVERSE);

                if (selectPaths == null) {
                    return;
                }
                for (VideoItemInfo path : selectPaths) {
                    loadVideo(path);
                }

                VideoProject project = videoProject;
                if (project == null) {
                    return;
                }
                project.updateTimeFormat();

                if (project.getVideoCount() == 0) {
                    return;
                }

                // Player setup runs on the main thread. The 70 ms delayed step then dismisses the
                // progress dialog and syncs the buttons and audio after initPlayer has attached
                // the project.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoaded = true;
                        //设置Projecy
                        initPlayer();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                showReverseModel();

                            }
                        }, 70);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chosen track is read from FindOnlineMusicActivity's static musicRes field, not from
        // the returned intent.
        if (requestCode == 1 && data != null) {
            musicRes = FindOnlineMusicActivity.musicRes;
            changeMusic();
        }
    }

    /**
     * With a project and a track, it sets ADD_MUSIC and builds an AudioPart cut to the track's
     * start and end times, placed by an AudioTrack from 0 to the project duration. Otherwise it
     * picks REVERSE or NONE from OAButton and removes all music parts.
     */
    public void changeMusic() {
        if (videoProject != null && musicRes != null) {
            videoProject.setReverseDirection(VideoReverse.AudioMode.ADD_MUSIC);
            //创建播放器
            AudioPlayer musicPlayer = new AudioPlayer();
            musicPlayer.load(musicRes.getMusicNativePath());
            AudioPart insMusicPart = new AudioPart(musicPlayer, musicRes.getStartTime(), musicRes.getEndTime());

            long projectDuration = videoProject.getDuration();

            //创建音乐片段
            AudioTrack musicClip = new AudioTrack(insMusicPart, 0, projectDuration);
            musicClip.setMusicRes(musicRes);
            // Clearing first keeps at most one music track on the project.
            videoProject.getMusicParts().clear();
            videoProject.addMusicClip(musicClip);
            musicTxt.setText(musicRes.getMusicName());

        } else {
            if (OAButton.isSelected()) {
                videoProject.setReverseDirection(VideoReverse.AudioMode.REVERSE);
            } else {
                videoProject.setReverseDirection(VideoReverse.AudioMode.NONE);
            }

            videoProject.getMusicParts().clear();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse);
        // Arabic layouts get mirrored copies of the next and back icons.
        if (ClipSysConfig.isArabic) {
            setBtnNext();
            setScaleBack();
        }
        selectPaths = new ArrayList<>();

        String videoInfo;

        Gson gson = new Gson();

        // The saved item is a JSON VideoItemInfo stored under "add_one_video_info_key"; the screen
        // closes at once when none is present.
        videoInfo = PreferenceUtil.getString(this, "Tag", "add_one_video_info_key");
        if (videoInfo != null) {
            selectPaths.add(gson.fromJson(videoInfo, VideoItemInfo.class));
        }

        if (selectPaths.size() == 0) {
            finish();
            return;
        }


        iniView();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while the preview is resumed.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");

    }


    @Override
    protected void onDestroy() {
        // The fields are nulled so the loader thread and initPlayer, which check for null, stop
        // touching the project after destruction.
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
        // Video resources are released on pause, so onResume's later branch must re-init the
        // texture listener.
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
        // The bottom bar takes 47% of the screen height, and the player gets the full width and
        // the rest minus 50 dp; for example, a 2000 px screen at density 3 gives a 940 px bar and
        // a 910 px player.
        if (isCreate) {
            View bottomBarRl = findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBarRl.getLayoutParams();
            layoutParams.height = Math.round(DisplayUtil.getScreenHeight(this) * 0.47f);
            bottomBarRl.setLayoutParams(layoutParams);

            playView.setVisibility(View.VISIBLE);
            playView.getLayoutParams().width = DisplayUtil.getScreenWidth(this);
            playView.getLayoutParams().height = DisplayUtil.getScreenHeight(this) - layoutParams.height - DisplayUtil.dip2px(this, 50);
            playView.setLayoutParams(playView.getLayoutParams());
            runLoad();
            isCreate = false;
        } else {
            playView.initTextureListener();
        }

        wakeLock.acquire();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iscreateAD) {
            iscreateAD = false;
            loadAdmobRewardedAD();
        }
    }

    /**
     * Clears isPlay, pauses the view if it exists, shows the play icon, and rewires the button to
     * call play().
     */
    public void pause() {
        isPlay = false;
        if (playView != null) {
            playView.pausePlayback();
        }

        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Mirror of pause(): resumes playback, shows the stop icon, and rewires the button back to
     * pause().
     */
    public void play() {
        isPlay = true;
        if (playView != null) {
            playView.resumePlayback();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Maps the project's order to its button, leaving the selection unchanged for any other mode,
     * then reapplies the audio mode through changeMusic.
     */
    public void showReverseModel(){
        if (videoProject == null){
            return;
        }
        VideoReverse.ReverseOrder projectReverseMode = videoProject.getReverseMode();
        if (projectReverseMode == VideoReverse.ReverseOrder.REVERSE){
            RButton.setSelected(true);
            ORButton.setSelected(false);
            ROButton.setSelected(false);
        }else if (projectReverseMode == VideoReverse.ReverseOrder.ORIGINAL_REVERSE){
            ORButton.setSelected(true);
            RButton.setSelected(false);
            ROButton.setSelected(false);
        }else if (projectReverseMode == VideoReverse.ReverseOrder.REVERSE_ORIGINAL){
            ROButton.setSelected(true);
            RButton.setSelected(false);
            ORButton.setSelected(false);
        }

        changeMusic();
    }

    private void setBtnNext() {
        ImageView imageView = (ImageView) findViewById(R.id.music_next);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_reversed_addmusic);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmap1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // A horizontal flip maps x to -x, and the translate by the width brings the result back
        // into the bitmap; with a width of 48, pixel x=10 goes to -10 and then to 38.
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        imageView.setImageBitmap(bitmap1);
    }

    /**
     * Same horizontal mirroring as setBtnNext, applied to the back icon.
     */
    private void setScaleBack() {
        ImageView imageView = (ImageView) findViewById(R.id.reversed_back);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmap1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        imageView.setImageBitmap(bitmap1);
    }
}
