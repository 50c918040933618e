/*
 * Builds a playable project from one saved video and lets the user pick one of three values before
 * sending the project to the share screen for audio output. onCreate restores the video's info
 * from JSON in preferences and closes the screen if nothing is stored. The first onResume sizes
 * the bottom bar and starts runLoad, which builds the VideoProject on a worker thread, then sets
 * isLoaded and binds the player on the main thread. The quality and export buttons do nothing
 * until isLoaded is true. A wake lock is held from each onResume to the next onPause.
 */
package com.renravo.clipcut.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.view.VideoPlayView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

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
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class ClipVideoToMP3Activity extends FragmentActivityTemplate {
    private View exportButton;
    private View highButton;
    /**
     * Makes onResume run the layout sizing and loading only on the first resume.
     */
    private boolean isCreate=true;
    private boolean isPlay=true;
    private View lowButton;
    private View mediumButton;
    private ImageView playImage;
    private VideoPlayView playView;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created on the main thread, so runnables posted from the loader thread run there.
     */
    private Handler handler = new Handler();
    private List<VideoItemInfo> selectPaths;
    private VideoProject videoProject;
    /**
     * Set only on the main thread after loading finishes; it gates the quality and export buttons.
     */
    private boolean isLoaded = false;

    private void iniView() {
        this.playView = (VideoPlayView) findViewById(R.id.video_play_view);
        this.playImage = (ImageView) findViewById(R.id.btn_play);
        this.playImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pause();
            }
        });
        this.lowButton = findViewById(R.id.btn_low);
        this.mediumButton = findViewById(R.id.btn_medium);
        this.highButton = findViewById(R.id.btn_high);
        // The low, medium and high buttons pass 128000, 192000 and 320000 to onPositionChanged.
        // 192000 is also applied at load time, matching the medium button that iniView selects by
        // default.
        this.lowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isLoaded) {
                    return;
                }
                videoProject.onPositionChanged(128000);
                showButton(lowButton);
            }
        });
        this.mediumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isLoaded) {
                    return;
                }
                videoProject.onPositionChanged(192000);
                showButton(mediumButton);
            }
        });
        this.highButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isLoaded) {
                    return;
                }
                videoProject.onPositionChanged(320000);
                showButton(highButton);
            }
        });
        this.exportButton = findViewById(R.id.btn_export);
        // Hands the project over through a static field on ClipShareActivity, then prepares the
        // audio file named after the source without its extension: "clip.mp4" becomes "clip",
        // "a.b.mp4" becomes "a.b", and a name with no dot is used as it is.
        this.exportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isLoaded && videoProject != null) {
                    ClipShareActivity.videoProject = videoProject;
                    String name = ((VideoItemInfo) selectPaths.get(0)).getName();
                    int dotIndex = name.lastIndexOf(".");
                    String substring = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
                    videoProject.prepareAudioFile(substring);
                    Intent intent = new Intent(ClipVideoToMP3Activity.this, ClipShareActivity.class);
                    intent.putExtra("coding_type_key", 3);
                    startActivity(intent);
                    finish();
                }
            }
        });
        ((TextView) findViewById(R.id.txt_low)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_medium)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_high)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_export)).setTypeface(ClippingApplication.TextFont);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        showButton(mediumButton);
    }

    /**
     * Runs on the main thread after loading. It synchronizes on the project captured at entry and
     * returns early, without binding the player, when the project has no parts.
     */
    private void initPlayer() {
        VideoProject project = videoProject;
        if (project != null) {
            synchronized (project) {
                if (videoProject == null) {
                    finish();
                } else if (playView == null) {
                    finish();
                } else {
                    if (videoProject.getVideoCount() == 0) {
                        return;
                    }
                    // A scale of 0 or below is replaced by the aspect ratio of the first part's
                    // source.
                    if (videoProject.getVideoScale() <= 0.0f && videoProject.getVideoCount() > 0) {
                        videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
                    }
                    Object obj = null;
                    // Low-end phones get a plain color background instead of a blurred one.
                    if (ClippingApplication.isLowPhone) {
                        obj = new ColorBackgroundRes();
                        ((ColorBackgroundRes) obj).setColor(-16777216);
                    } else {
                        obj = new BlurBackgroundRes();
                    }
                    videoProject.setBackground((BackgroundRes) obj);
                    playView.setVideoProject(this.videoProject);
                    // When playback stops, the progress display is reset.
                    playView.setVideoPlayListener(new VideoPlayListener() {
                        public void stop() {
                            if (playView != null) {
                                playView.resetProgress();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates the project if needed, wraps the file in an ImageVideoSource and adds a part
     * covering frames 0 to frameCount - 2, e.g. 0 to 298 for 300 frames. High quality is requested
     * when the screen is at least 1080 wide.
     */
    private VideoPart loadVideo(VideoItemInfo videoItemInfo) {
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        ImageVideoSource imageVideoSource = new ImageVideoSource();
        imageVideoSource.setHighQuality(DisplayUtil.getScreenWidth(this) >= 1080);
        imageVideoSource.setDataSource(videoItemInfo.getPath());
        VideoPart audioPart = new VideoPart(imageVideoSource, 0, imageVideoSource.getFrameCount() - 2);
        if (videoProject != null) {
            videoProject.addVideoPart(audioPart);
        }
        return audioPart;
    }

    /**
     * Replaces videoProject with a fresh one set to reverse order, on a new thread, and loads
     * every selected item into it. When the list is null or no part was added, it returns without
     * posting, so isLoaded stays false and the dialog is not dismissed here.
     */
    private void runLoad() {
        new Thread() {
            public void run() {
                videoProject = new VideoProject();
                videoProject.setReverseMode(VideoReverse.ReverseOrder.REVERSE);
                if (selectPaths == null) {
                } else {
                    for (VideoItemInfo loadVideo : selectPaths) {
                        loadVideo(loadVideo);
                    }
                    videoProject.updateTimeFormat();
                    if (videoProject == null) {
                        return;
                    }
                    if (videoProject.getVideoCount() == 0) {
                        return;
                    }
                    videoProject.onPositionChanged(192000);
                    handler.post(new Runnable() {
                        public void run() {
                            isLoaded = true;
                            initPlayer();
                            // The progress dialog is dismissed 70 ms after the player is bound.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    dismissProcessDialog();
                                }
                            }, 70);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Clears all three buttons before selecting one, so exactly one quality button shows as
     * selected.
     */
    private void showButton(View view) {
        this.lowButton.setSelected(false);
        this.mediumButton.setSelected(false);
        this.highButton.setSelected(false);
        view.setSelected(true);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_videomp3);
        selectPaths = new ArrayList();
        Gson gson = new Gson();
        // At most one item is restored, from the JSON stored under this key; a missing value
        // leaves the list empty.
        String tempString = PreferenceUtil.getString(this, "Tag", "add_one_video_info_key");
        if(tempString !=null)
        {
            selectPaths.add(gson.fromJson(tempString, VideoItemInfo.class));
        }
        // Finishing here returns before iniView and the wake lock are set up.
        if (selectPaths.size() == 0) {
            finish();
            return;
        }
        iniView();
        // The wake lock is acquired in each onResume and released in onPause.
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(26, "Screen Lock");
    }

    protected void onPause() {
        super.onPause();
        pause();
        // Releases the player's resources whenever the screen leaves the foreground.
        this.playView.releaseVideoResources();
        this.wakeLock.release();
    }

    protected void onResume() {
        super.onResume();
        if (this.isCreate) {
            View findViewById = findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById.getLayoutParams();
            // The bottom bar takes 29% of the screen height, e.g. 580 px on a 2000 px screen.
            layoutParams.height = Math.round(((float) DisplayUtil.getScreenHeight(this)) * 0.29f);
            findViewById.setLayoutParams(layoutParams);
            this.playView.setVisibility(View.VISIBLE);
            runLoad();
            this.isCreate = false;
        }
        this.wakeLock.acquire();
    }

    /**
     * Stops playback, shows the play icon and rebinds the button so the next tap calls play.
     */
    public void pause() {
        this.isPlay = false;
        if (this.playView != null) {
            this.playView.pausePlayback();
        }
        this.playImage.setImageResource(R.mipmap.img_play);
        this.playImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                play();
            }
        });
    }

    /**
     * The mirror of pause: resumes playback, shows the stop icon and rebinds the button so the
     * next tap calls pause.
     */
    public void play() {
        this.isPlay = true;
        if (this.playView != null) {
            this.playView.resumePlayback();
        }
        if (this.playImage != null) {
            this.playImage.setImageResource(R.mipmap.img_stop);
            this.playImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    pause();
                }
            });
        }
    }
}
