/*
 * Runs the editor around one VideoProject, which is built on a worker thread at the first resume.
 * The preview view, the clip strip, the timeline and the single edit panel open in panelLayout all
 * share that project. Panel callbacks change the project and then call saveDraft, which records it
 * in ProjectDraftHolder; leaving through the exit dialog records it once more before finishing.
 * nowTime, the play position set by the player, the strip and the timeline, decides which clip,
 * time or place most edits use. A locked premium pick goes through offerIfLocked, which keeps the
 * action in unlockedPick until the reward listener's buy runs it.
 */
package com.renravo.clipcut.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivimex.giphy.GiphySearchActivity;
import com.mivimex.onlinemusic.DownloadMusicFragment;
import com.mivimex.onlinemusic.FindOnlineMusicActivity;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.resources.EffectItemMananger;
import com.renravo.clipcut.resources.FilterItemMananger;
import com.renravo.clipcut.tracks.EditMultipleTracksView;
import com.renravo.clipcut.utils.AssetAudioCopier;
import com.renravo.clipcut.utils.PermissionsHelper;
import com.renravo.clipcut.view.WatchAdDialog;
import com.renravo.clipcut.view.VideoPlayView;
import com.renravo.clipcut.view.TouchStickerView;
import com.renravo.clipcut.widgets.AddAudioView;
import com.renravo.clipcut.widgets.AudioPartEditView;
import com.renravo.clipcut.widgets.CancelBillingWatermarkDialog;
import com.renravo.clipcut.widgets.EditStickerView;
import com.renravo.clipcut.widgets.EditTracksPartView;
import com.renravo.clipcut.widgets.EditorTouchStickerView;
import com.renravo.clipcut.widgets.EffectItemListener;
import com.renravo.clipcut.widgets.EffectView;
import com.renravo.clipcut.widgets.ExportDialog;
import com.renravo.clipcut.widgets.FilterBar;
import com.renravo.clipcut.widgets.MusicTimeControllerTabStrip;
import com.renravo.clipcut.widgets.PartOperateView;
import com.renravo.clipcut.widgets.RatioBgAdjustView;
import com.renravo.clipcut.widgets.ReverseDialog;
import com.renravo.clipcut.widgets.StickerMenuWidgets;
import com.renravo.clipcut.widgets.StickerSelectView;
import com.renravo.clipcut.widgets.TextMenuView;
import com.renravo.clipcut.widgets.TransitionsView;
import com.renravo.clipcut.widgets.VideoBottomView;
import com.renravo.clipcut.widgets.VideoControlView;
import com.renravo.clipcut.widgets.VideoExitDialog;
import com.renravo.clipcut.widgets.VideoPartEditView;
import com.renravo.clipcut.widgets.VideoProgressView;
import com.renravo.clipcut.widgets.text.BaseTextEditView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.SubtitleTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.ImageFrameSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.TouchAnimRes;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.MultipleTracksView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The main editor. It builds a VideoProject from the picked media (a new draft) or from the
 * draft in ProjectDraftHolder, previews it, hosts the edit panels above the bottom bar, exports
 * through ClipShareActivity and keeps every change in the draft.
 */
public class ClipVideoActivity extends FragmentActivityTemplate implements PermissionsHelper.Callback {
    /**
     * The opener passes one of the PROJECT_TYPE values, and a missing extra counts as
     * PROJECT_TYPE_NEW; the value is only handed on to ClipShareActivity on export.
     */
    public static final String PROJECT_TYPE_KEY = "project_type_key";
    /** Gson JSON array of MediaItemInfo (path, and type PHOTO or VIDEO) for a new project. */
    public static final String MEDIA_INFO_KEY = "media_info_key";
    public static final int PROJECT_TYPE_NEW = 1;
    public static final int PROJECT_TYPE_DRAFT = 4;
    /** A photo is shown this long when it is added. */
    private static final long PHOTO_DURATION = 2000;
    /**
     * Request codes for startActivityForResult; they must differ, because onActivityResult tells
     * the answers apart by them alone.
     */
    private static final int REQUEST_MUSIC = 1;
    private static final int REQUEST_ONLINE_MUSIC = 2;
    private static final int REQUEST_DIY_PICTURE = 3;
    private static final int REQUEST_DIY_STICKER = 4;
    private static final int REQUEST_GIPHY = 5;
    /** A new text or sticker shows this long from the current time. */
    private static final long STICKER_DURATION = 3000;

    /**
     * Created in onCreate over the export_shimmer view.
     */
    ShimmerLight shimmerLight;
    /**
     * Null until the background build of runLoad is posted back, so handlers that can fire before
     * that check it.
     */
    private VideoProject videoProject;
    private VideoPlayView playView;
    private VideoControlView videoControlView;
    private VideoBottomView bottomView;
    private FrameLayout panelLayout;
    private ImageView playButton;
    private View panel;
    private StickerSelectView stickerSelectView;
    /** The timeline of the project's items, shown with the text, sticker, effect and audio panels. */
    private EditMultipleTracksView tracksView;
    /** The selected audio part's panel over the audio panel, and the strip of audio segments over it. */
    private AudioPartEditView audioPartEdit;
    private MusicTimeControllerTabStrip audioStrip;
    private PartOperateView.PartOperateListener audioOperateListener;
    /**
     * Used by the audio panel's recorder to ask for the microphone permission.
     */
    private PermissionsHelper permissionsHelper;
    /** The effect being recorded while its item is held down. */
    private FilterPart effectPart;
    /**
     * Read from the intent and only passed on with the export.
     */
    private int projectType;
    private ClipRewardedHandler rewardedHandler;
    /**
     * The same listener object that rewardedHandler holds, kept so offerIfLocked can open the
     * offer dialog directly.
     */
    private ClipRewardedHandler.RewardedHandlerListener buyListener;
    /** Applies the locked material being offered, once a granted reward unlocks it. */
    private Runnable unlockedPick;
    /**
     * The play position; the strip, the timeline and the player's playTime callback all write it,
     * and adding, splitting, moving and nowPart read it.
     */
    private long nowTime;
    private VideoProgressView videoProgressView;
    /** The clip that Move took, which goes to the place of the next clip tapped in the strip. */
    private VideoPart movePart;
    /**
     * True until the first onResume starts the load, so the project is built only once per
     * activity instance.
     */
    private boolean isCreate = true;
    /**
     * Created with the activity, on the main thread, so work posted here may touch views;
     * onDestroy clears its queue.
     */
    private Handler handler = new Handler();

    /**
     * A bar of light that sweeps once across the export button.
     */
    static class ShimmerLight {
        private final View light;

        ShimmerLight(View light) {
            this.light = light;
        }

        /**
         * The parent must already be laid out, or its width is 0 and the light does not move.
         */
        void sweep() {
            View parent = (View) light.getParent();
            // Moves the light sideways from its laid-out place by one parent width, across the
            // button in 800 ms.
            TranslateAnimation sweep = new TranslateAnimation(0, parent.getWidth(), 0, 0);
            sweep.setDuration(800);
            sweep.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // The light shows only while the sweep runs; INVISIBLE keeps its layout space
                    // between sweeps.
                    light.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animation animation) {
                    light.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            light.startAnimation(sweep);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Without the extra the project counts as new.
        projectType = getIntent().getIntExtra(PROJECT_TYPE_KEY, PROJECT_TYPE_NEW);
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        videoControlView = (VideoControlView) findViewById(R.id.video_control_view);
        // The play icon sits inside the control view; setPlayIcon swaps its image.
        playButton = (ImageView) videoControlView.findViewById(R.id.btn_play_back);
        // A tap anywhere on the control view toggles playback.
        videoControlView.setOnClickListener(v -> {
            if (playView.isPlaying()) {
                pause();
            } else {
                play();
            }
        });
        videoProgressView = (VideoProgressView) findViewById(R.id.video_progress_view);
        videoProgressView.setActivity(this);
        // Scrolling the strip reports a frame number; the preview jumps to that frame.
        videoProgressView.setListener(number -> {
            playView.setPreviewFrameNumber(number);
            // Known at once, whether or not the player is running to report it.
            nowTime = videoProject.timeAtFrame(number);
        });
        // The strip's clip taps go to onPartClick, which acts only after Move was chosen.
        videoProgressView.setPartClickListener(this::onPartClick);
        findViewById(R.id.btn_undo).setOnClickListener(v -> undo(true));
        findViewById(R.id.btn_reundo).setOnClickListener(v -> undo(false));
        panelLayout = (FrameLayout) findViewById(R.id.panel_layout);
        bottomView = (VideoBottomView) findViewById(R.id.video_bottom_view);
        // onBottomClick picks the panel by the id of the view passed to this listener.
        bottomView.setOnClickListener(v -> onBottomClick(v.getId()));
        shimmerLight = new ShimmerLight(findViewById(R.id.export_shimmer));
        // The timeline is wired before anything can open a panel, because showPanel, hidePanel and
        // saveDraft all use tracksView.
        initTracksView();
        permissionsHelper = PermissionsHelper.create(this);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_export).setOnClickListener(v -> showExportDialog());
        // The listener is also stored in buyListener so offerIfLocked can call its showBuyView.
        rewardedHandler = new ClipRewardedHandler(this, buyListener = new ClipRewardedHandler.RewardedHandlerListener() {
            public void cancelWatermark() {
                playView.clearBackground();
            }

            public void buy(BuyMaterial buyMaterial) {
                // Clears the material's lock flag, so isLocked returns false for it from now on.
                buyMaterial.setLook(false);
                // The pending action runs once and is cleared, so a later reward does not apply it
                // again.
                if (unlockedPick != null) {
                    unlockedPick.run();
                    unlockedPick = null;
                }
            }

            public void cancelBuy(BuyMaterial buyMaterial) {
                // A declined offer drops the pending action.
                unlockedPick = null;
            }

            /** The locked material and those sold with it: a rewarded ad may unlock them. */
            public void showBuyView(WBRes res) {
                // Playback stops while the offer dialog is shown.
                pause();
                final WatchAdDialog dialog = new WatchAdDialog(ClipVideoActivity.this, com.mivimex.giphy.R.style.dialog, res);
                dialog.setListener(new WatchAdDialog.WatchAdListener() {
                    public void onClickWatchAd() {
                        // The dialog closes as the ad starts; the unlock itself arrives later
                        // through buy.
                        rewardedHandler.showRewardedAd();
                        dialog.dismiss();
                    }

                    public void onClickCancelAd() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }, "YOUR_ADMOB_REWARDED_UNIT_ID_1", "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_REWARDED_UNIT_ID_2");
        // Ads are requested at once so one is ready when the offer or the watermark dialog asks to
        // show it.
        rewardedHandler.loadRewardedAD();
    }

    /**
     * A premium material still locked for a non-Pro user is offered instead of applied; apply
     * runs if a reward unlocks it.
     */
    private boolean offerIfLocked(WBRes res, Runnable apply) {
        // When this returns false the caller applies the material itself.
        if (!isLocked(res)) {
            return false;
        }
        // Replaces any earlier pending pick, so only the latest offer can be unlocked.
        unlockedPick = apply;
        buyListener.showBuyView(res);
        return true;
    }

    private boolean isLocked(WBRes res) {
        BuyMaterial buyMaterial = res.getBuyMaterial();
        // Locked means the material has a BuyMaterial, its flag is still set and the user is not
        // Pro; a Pro user or a material without BuyMaterial is never locked.
        return buyMaterial != null && buyMaterial.isLook() && !BillingManger.getInstance(this).isVIPUser();
    }

    /** The watermark goes by buying Pro, or for free after a rewarded ad. */
    private void showWatermarkDialog() {
        // Playback stops while the dialog is shown.
        pause();
        final CancelBillingWatermarkDialog dialog =
                new CancelBillingWatermarkDialog(this, com.mivimex.giphy.R.style.dialog, "$.99");
        dialog.setOnClickListener(v -> {
            int id = v.getId();
            // The Pro row opens the billing screen, the free row and the agree text show the
            // watermark rewarded ad, and any tap closes the dialog.
            if (id == R.id.get_water_pro_rl) {
                startActivity(new Intent(this, ClipBillingActivity.class));
            } else if (id == R.id.get_water_free_rl || id == R.id.txt_cancel_agree) {
                rewardedHandler.showCancelWatermarkRewardedAd();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewardedHandler.onResume();
        // The project is built once; later resumes only give the player its texture back.
        if (isCreate) {
            isCreate = false;
            runLoad();
        } else if (videoProject != null) {
            // On later resumes the project already exists, and only the preview's texture listener
            // is set again.
            playView.initTextureListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedHandler.onPause();
        // While the activity is hidden, playback stops and the player frees its video resources;
        // the project stays for the next onResume.
        if (videoProject != null) {
            pause();
            playView.releaseVideoResources();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts, such as the load result and the undo refresh, so none of them runs
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        rewardedHandler.onDestroy();
        if (playView != null) {
            // playView is checked because onCreate may not have reached it.
            playView.stopPlay();
        }
    }

    public VideoPlayView getPlayView() {
        return playView;
    }

    /**
     * Builds the project off the main thread: from the picked media when the intent carries them
     * (and starts a new draft for it), else from the latest memento of the held draft.
     */
    private void runLoad() {
        // Read on the main thread before the worker starts; a null extra means the draft in the
        // holder is reopened.
        final String mediaJson = getIntent().getStringExtra(MEDIA_INFO_KEY);
        showProcessDialog();
        new Thread() {
            @Override
            public void run() {
                // Decoding the sources happens here, off the main thread.
                final VideoProject project = mediaJson != null ? loadMedia(mediaJson) : loadDraft();
                // Back on the main thread before any view or field is touched.
                handler.post(() -> {
                    dismissProcessDialog();
                    // With nothing playable the editor closes instead of showing an empty project.
                    if (project == null || project.getVideoCount() == 0) {
                        finish();
                        return;
                    }
                    videoProject = project;
                    initPlayer();
                });
            }
        }.start();
    }

    private VideoProject loadMedia(String mediaJson) {
        // The JSON must be an array, as ClipMixGalleryActivity writes it.
        MediaItemInfo[] infos = new Gson().fromJson(mediaJson, MediaItemInfo[].class);
        VideoProject project = new VideoProject();
        // Screens at least 1080 pixels wide decode video in high quality.
        boolean highQuality = DisplayUtil.getScreenWidth(this) >= 1080;
        for (MediaItemInfo info : infos) {
            if (info.getType() == MediaItemInfo.PHOTO) {
                ImageFrameSource source = new ImageFrameSource();
                source.setUri(info.getPath());
                // A photo whose cache file could not be made is skipped.
                if (source.getCachePath() == null) {
                    continue;
                }
                VideoPart part = new ImageVideoPart(source);
                // Frame count is PHOTO_DURATION divided by the frame wait time; for example, a
                // wait time of 40 gives 2000 / 40 = 50 frames.
                part.setFrameRange(0, (int) (PHOTO_DURATION / part.getFrameWaitTime()));
                project.addVideoPart(part);
            } else {
                ImageVideoSource source = new ImageVideoSource();
                source.setHighQuality(highQuality);
                source.setDataSource(info.getPath());
                // The range below stops two frames short of the end, so a video needs more than
                // two frames; for example, 100 frames give the range (0, 98).
                if (source.getFrameCount() <= 2) {
                    continue;
                }
                project.addVideoPart(new VideoPart(source, 0, source.getFrameCount() - 2));
            }
        }
        // Every item was skipped, and runLoad will finish the activity.
        if (project.getVideoCount() == 0) {
            return null;
        }
        project.updateTimeFormat();
        // A new draft replaces whatever the holder held, and the first record of the project is
        // saved into it.
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        return project;
    }

    /**
     * Returns null when there is no draft or the draft has no current memento; runLoad then
     * finishes.
     */
    private VideoProject loadDraft() {
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        if (draft == null) {
            return null;
        }
        ProjectMemento memento = draft.getNowMemento();
        if (memento == null) {
            return null;
        }
        VideoProject project = new VideoProject();
        project.restoreFromMemento(memento);
        project.updateTimeFormat();
        return project;
    }

    private void initPlayer() {
        // A project without a valid scale takes the scale of its first clip.
        if (videoProject.getVideoScale() <= 0) {
            videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
        }
        if (videoProject.getBackgroundRes() == null) {
            BackgroundRes backRes;
            // Low-end phones get a plain black background and the others a blurred one; a restored
            // draft keeps its own background.
            if (ClippingApplication.isLowPhone) {
                backRes = new ColorBackgroundRes();
                ((ColorBackgroundRes) backRes).setColor(Color.BLACK);
            } else {
                backRes = new BlurBackgroundRes();
            }
            videoProject.setBackground(backRes);
        }
        // The preview must have the project before the listeners below can report on it.
        playView.setVideoProject(videoProject);
        playView.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void playTime(long time, String timeText) {
                // This may run off the UI thread, so nowTime is set here and the views are updated
                // through runOnUiThread.
                nowTime = time;
                runOnUiThread(() -> {
                    videoControlView.setNowTime(timeText);
                    // The audio panel and the visible timeline follow the play position.
                    if (panel instanceof AddAudioView) {
                        ((AddAudioView) panel).setProgress(time);
                    }
                    if (tracksView.getVisibility() == View.VISIBLE) {
                        tracksView.setProgress(time);
                    }
                });
            }

            @Override
            public void start() {
                // A seek also starts the player's thread, playing or not.
                runOnUiThread(() -> setPlayIcon(playView.isPlaying()));
            }

            @Override
            public void resumePlay() {
                runOnUiThread(() -> setPlayIcon(true));
            }

            @Override
            public void pause() {
                runOnUiThread(() -> setPlayIcon(false));
            }

            @Override
            public void stop() {
                runOnUiThread(() -> {
                    setPlayIcon(false);
                    // On stop, the progress is reset as well as the icon.
                    playView.resetProgress();
                });
            }
        });
        // A tap on the watermark opens the Pro or rewarded-ad choice.
        playView.setWatermarkClickListener(v -> showWatermarkDialog());
        playView.setStickerListener(new TouchStickerView.StickerListener() {
            public void onPlay() {
                play();
            }

            public void onPause() {
                pause();
            }

            /** Ends every touch on the preview: a selected sticker's move or recorded path is kept. */
            public void stopRecord() {
                // Only the sticker and text panels leave a change worth saving after a touch.
                if (panel instanceof EditTracksPartView || panel instanceof BaseTextEditView) {
                    saveDraft();
                }
            }

            public void selectSticker(VideoSticker sticker) {
                ClipVideoActivity.this.selectSticker(sticker);
            }

            public void onClickEdit(AnimTextSticker sticker) {
                editText(sticker);
            }
        });
        // The total time and strip are set once the project is in the player.
        updateTotalTime();
        updateProgressView();
        // Strip clips become tappable only now that a project exists.
        videoProgressView.setClickItem(true);
        // Posted to handler with a one-second delay, so onDestroy's clear removes it if the
        // activity dies first.
        handler.postDelayed(new ShimmerSweepRunnable(this), 1000);
    }

    private void updateTotalTime() {
        // The total is formatted by the project itself, so it matches the current-time text.
        videoControlView.setTotalTime(videoProject.formatTime(videoProject.getDuration()));
    }

    private void setPlayIcon(boolean playing) {
        playButton.setImageResource(playing ? R.mipmap.img_stop : R.mipmap.img_play);
    }

    public void play() {
        // The icon is set at once, not left waiting for the player's resumePlay callback.
        playView.resumePlayback();
        setPlayIcon(true);
    }

    public void pause() {
        playView.pausePlayback();
        setPlayIcon(false);
    }

    private void saveDraft() {
        // The null callback means nothing waits for the save to end.
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
        // The timeline is rebuilt only while shown; showPanel refreshes it when it next appears.
        if (tracksView.getVisibility() == View.VISIBLE) {
            tracksView.refreshTracks();
        }
    }

    private void showExportDialog() {
        // Export before the load finishes does nothing.
        if (videoProject == null) {
            return;
        }
        pause();
        final ExportDialog dialog = new ExportDialog(this, videoProject, com.mivimex.giphy.R.style.dialog);
        dialog.show();
        dialog.setExportClickListener(v -> {
            // The project is handed over in a static field, not through the intent.
            ClipShareActivity.videoProject = videoProject;
            Intent intent = new Intent(this, ClipShareActivity.class);
            intent.putExtra(ClipShareActivity.CODING_TYPE_KEY, ClipShareActivity.CODING_TYPE_EDIT_VIDEO);
            intent.putExtra(PROJECT_TYPE_KEY, projectType);
            startActivity(intent);
            dialog.dismiss();
            // The editor closes once the export screen is started.
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes in steps: first the audio panel's own sub-panel, then any other panel, then
        // the exit dialog.
        if (panel instanceof AddAudioView) {
            // The audio panel closes its own sub-panel first and asks for onBack after that.
            ((AddAudioView) panel).onBackPressed();
            return;
        }
        if (panel != null) {
            hidePanel();
            return;
        }
        // Back while still loading leaves without asking.
        if (videoProject == null) {
            finish();
            return;
        }
        pause();
        final VideoExitDialog dialog = new VideoExitDialog(this);
        dialog.show();
        dialog.setButtonClickListener(v -> {
            dialog.dismiss();
            // Only the OK button saves and leaves; any other button just closes the dialog.
            if (v.getId() == R.id.btn_exit_ok) {
                // The activity closes once the state is written to the draft.
                ProjectDraftHolder.SaveMementosToDraft(videoProject, () -> handler.post(this::finish));
            }
        });
    }

    /**
     * One panel at a time: the earlier panel is hidden and released before the new one is added,
     * and playback pauses.
     */
    private void showPanel(View view) {
        hidePanel();
        pause();
        panel = view;
        panelLayout.addView(view);
        panelLayout.setVisibility(View.VISIBLE);
        // The bottom bar stays INVISIBLE, keeping its space, until hidePanel shows it again.
        bottomView.setVisibility(View.INVISIBLE);
        // The timeline gets the project and the position each time, since clips and items may have
        // changed since it was last shown.
        if (view instanceof TextMenuView || view instanceof StickerSelectView || view instanceof EffectView
                || view instanceof AddAudioView) {
            tracksView.setVideoProject(videoProject);
            tracksView.refreshTracks();
            tracksView.setProgress(nowTime);
            tracksView.setVisibility(View.VISIBLE);
        }
    }

    private void hidePanel() {
        if (panel == null) {
            return;
        }
        // Each panel type has its own teardown before it is removed: filter, effect and transition
        // panels release theirs, the sticker panel resets the sticker and the text panel hides its
        // border.
        if (panel instanceof FilterBar) {
            ((FilterBar) panel).release();
        } else if (panel instanceof EffectView) {
            ((EffectView) panel).release();
        } else if (panel instanceof TransitionsView) {
            ((TransitionsView) panel).release();
        } else if (panel instanceof EditTracksPartView) {
            ((EditTracksPartView) panel).resetStickerState();
        } else if (panel instanceof BaseTextEditView) {
            ((BaseTextEditView) panel).hideBorder();
        }
        panelLayout.removeAllViews();
        panelLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        tracksView.setVisibility(View.GONE);
        // Cleared last; a null panel is what back and the instanceof checks treat as no panel
        // open.
        panel = null;
    }

    /**
     * The timeline scrolls the preview; an item selected on it and trimmed or moved keeps its new
     * times in the project (the track changed them) and in the draft.
     */
    private void initTracksView() {
        tracksView = (EditMultipleTracksView) findViewById(R.id.multiple_tracks_view);
        tracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            public void onPausePlay() {
                pause();
            }

            // Moves only the timeline marker and the audio panel's time; moveToTime also moves the
            // preview and saves.
            public void changePartTime(long time) {
                nowTime = time;
                tracksView.setProgress(time);
                if (panel instanceof AddAudioView) {
                    ((AddAudioView) panel).setPlayNowTime(time);
                }
            }

            // Clip and transition taps on the timeline are cancelled, because clips are edited
            // from the bottom bar.
            public void onClickTransition(VideoPart part) {
                tracksView.cancelSelectPart();
            }

            public void onClickVideoPart(VideoPart part) {
                tracksView.cancelSelectPart();
            }

            // Called after an item on the timeline is trimmed or dragged, so the new times are
            // saved here.
            public void moveToTime(long time) {
                changePartTime(time);
                moveFrameNumber(videoProject.frameIndexAtTime(time));
                saveDraft();
            }

            public void changeCutEnable(boolean enableCut) {
            }

            public void onCancelSelect() {
                // Deselecting on the timeline clears the audio part panel.
                if (audioPartEdit != null) {
                    audioPartEdit.reset();
                }
            }

            public void onAddVideoClick() {
                tracksView.cancelSelectPart();
            }

            public void onClickPart(TimedItem part) {
                // Only an audio part tapped while the audio panel is open gets its own panel.
                if (panel instanceof AddAudioView && part instanceof AudioPart) {
                    showAudioPartEdit((AudioPart) part);
                }
            }

            public void moveFrameNumber(int frameNumber) {
                playView.setPreviewFrameNumber(frameNumber);
            }
        });
    }

    /** The clip at the play position, which playback and the strip both move. */
    private VideoPart nowPart() {
        // For example, clips of 50 and 80 frames at frame 60: 60 is not below 50, so 10 remains,
        // and 10 is below 80, which picks the second clip.
        int frame = videoProject.frameIndexAtTime(nowTime);
        for (VideoPart part : videoProject.getVideoParts()) {
            if (frame < part.getFrameLength()) {
                return part;
            }
            frame -= part.getFrameLength();
        }
        // A frame past the last clip falls to the last clip.
        return videoProject.getVideoPart(videoProject.getVideoCount() - 1);
    }

    /** The strip shows the project's clips, at the play position. */
    private void updateProgressView() {
        videoProgressView.setVideoProject(videoProject);
        // The strip is scrolled back to the play position after it is rebuilt.
        videoProgressView.scrollToFrame(videoProject.frameIndexAtTime(nowTime));
    }

    /** A tap on a clip of the strip after Move: the clip being moved takes its place. */
    private void onPartClick(int index) {
        // movePart is cleared first, so a single tap ends Move whether or not anything moves.
        VideoPart part = movePart;
        movePart = null;
        // Nothing happens if the moved clip is no longer in the project.
        if (part != null && videoProject.indexOfVideoPart(part) >= 0) {
            videoProject.removeVideoPart(part);
            // The index is the tapped strip position, applied after the removal; for example,
            // moving A in A, B, C to index 2 gives B, C, A.
            videoProject.insertVideoPart(index, part);
            // Start times are recomputed from the first clip, since the order changed.
            videoProject.recalcTimesFrom(0);
            partChanged();
        }
    }

    /** Undo (back) and redo step through the draft's mementos and restore the project. */
    private void undo(boolean back) {
        if (videoProject == null) {
            return;
        }
        // Panels and Move are closed first, because the clip or item they point to may not exist
        // after the restore.
        hidePanel();
        pause();
        movePart = null;
        // The refresh is posted to the main-thread handler, since it updates views once the holder
        // has restored the project.
        ProjectDraftHolder.DraftOperateListener restored = () -> handler.post(() -> {
            updateTotalTime();
            playView.restartPlay();
            playView.invalidate();
            updateProgressView();
        });
        if (back) {
            ProjectDraftHolder.UndoOperation(videoProject, restored);
        } else {
            ProjectDraftHolder.ReUndoOperation(videoProject, restored);
        }
    }

    private void onBottomClick(int id) {
        // The bottom bar does nothing until the project has loaded.
        if (videoProject == null) {
            return;
        }
        if (id == R.id.btn_edit) {
            // The clip panel opens on the clip at the play position.
            showPartEdit(nowPart());
        } else if (id == R.id.btn_filter) {
            showFilterBar();
        } else if (id == R.id.btn_adjust) {
            showRatioBgAdjust();
        } else if (id == R.id.btn_music) {
            showAddAudio();
        } else if (id == R.id.btn_effect) {
            showEffects();
        } else if (id == R.id.btn_text) {
            showTextMenu();
        } else if (id == R.id.btn_sticker) {
            showStickers();
        } else if (id == R.id.btn_transitions) {
            showTransitions();
        }
    }

    /**
     * The clip panel: the player's current clip is edited; the part operations (copy, split,
     * delete) change the clip list.
     */
    private void showPartEdit(VideoPart part) {
        VideoPartEditView view = new VideoPartEditView(this);
        showPanel(view);
        view.bindPart(videoProject, part, playView);
        view.setListener(new VideoPartEditView.PartEditListener() {
            public void onUpdateMultipleTracks() {
                // Clip times are recomputed from the first clip after a trim or speed change in
                // the panel.
                videoProject.recalcTimesFrom(0);
                updateTotalTime();
            }

            public void onClickRotate() {
                VideoPart nowPart = nowPart();
                // Each tap turns the current clip a further 90 degrees.
                nowPart.setRotate(nowPart.getRotate() + 90);
                playView.refreshLayout();
                saveDraft();
            }

            public void onClickReverse(VideoPart part) {
                reverse(part);
            }

            public void onSaveMementosToDraft() {
                saveDraft();
            }

            public void updateVideoProgress() {
                updateTotalTime();
            }

            public void onPlay() {
                play();
            }

            public void onPause() {
                pause();
            }

            public void onAlignmentXScroll() {
                updateProgressView();
            }
        });
        view.setPartOperateListener(new PartOperateView.PartOperateListener() {
            public void onCopy(TimedItem item) {
                VideoPart source = (VideoPart) item;
                // The copy is placed right after its source.
                videoProject.insertVideoPart(videoProject.indexOfVideoPart(source) + 1, source.clone());
                partChanged();
            }

            public void onDelete(TimedItem item) {
                // The last clip cannot be deleted, so a project keeps at least one.
                if (videoProject.getVideoCount() > 1) {
                    videoProject.removeVideoPart((VideoPart) item);
                    partChanged();
                }
            }

            public void onMove(TimedItem item) {
                // Move only remembers the clip; the next strip tap moves it through onPartClick.
                movePart = (VideoPart) item;
                hidePanel();
                Toast.makeText(ClipVideoActivity.this, R.string.tap_where_the_clip_goes, Toast.LENGTH_SHORT).show();
            }

            public void onSplit(TimedItem item) {
                VideoPart part = (VideoPart) item;
                // The split time is relative to the clip's start; for example, nowTime 5000 in a
                // clip starting at 3000 splits 2000 into it; a null result adds nothing.
                TimedItem right = part.splitByTime(nowTime - part.getStartTime());
                if (right != null) {
                    videoProject.insertVideoPart(videoProject.indexOfVideoPart(part) + 1, (VideoPart) right);
                    partChanged();
                }
            }

            public void onBack() {
                hidePanel();
            }
        });
    }

    /**
     * After a change to the clip list: the panel closes, the total, the strip and playback
     * restart, and the draft is saved.
     */
    private void partChanged() {
        hidePanel();
        updateTotalTime();
        updateProgressView();
        playView.restartPlay();
        saveDraft();
    }

    /** The filter bar of the bottom bar sets one filter on every clip. */
    private void showFilterBar() {
        final FilterBar filterBar = new FilterBar(this, false);
        filterBar.init();
        showPanel(filterBar);
        final FilterItemMananger itemManager = FilterItemMananger.getInstance(this);
        filterBar.setBackOnClickListener(v -> hidePanel());
        filterBar.setFilterOnItemClickListener((view, position) -> {
            GPUFilterType type = ((FilterRes) itemManager.getRes(position)).getGpuFilterType();
            for (VideoPart part : videoProject.getVideoParts()) {
                // Each clip gets the same filter type, has its filters rebuilt, and has its
                // alone-filter flag cleared.
                part.getVideoPartFilters().setFilterType(type);
                part.getVideoPartFilters().buildFilters();
                part.setAloneFilter(false);
            }
            // The preview takes the current clip's rebuilt filter at once.
            playView.setVideoFilter(nowPart().getVideoPartFilters().getVideoFilter());
            saveDraft();
        });
    }

    /**
     * The transition into the current clip (into the second while the first plays); the panel
     * sets it on the clip's head and the previous clip's end.
     */
    private void showTransitions() {
        // The index is at least 1, because the first clip has nothing before it; while clip 0
        // plays, clip 1 is used; the null check covers a missing part.
        VideoPart part = videoProject.getVideoPart(Math.max(videoProject.indexOfVideoPart(nowPart()), 1));
        if (part == null) {
            return;
        }
        TransitionsView view = new TransitionsView(this, part, videoProject);
        showPanel(view);
        view.setListener(res -> {
            // A locked transition is offered instead; a reward later selects it through
            // selectProTransition.
            if (offerIfLocked(res, () -> view.selectProTransition(res))) {
                return;
            }
            // Clip times are recomputed after each pick, and playback restarts from them.
            videoProject.recalcTimesFrom(0);
            updateTotalTime();
            playView.restartPlay();
            saveDraft();
        });
        view.setOnDoneListener(v -> {
            // "All" is applied to the other clips just before this.
            videoProject.recalcTimesFrom(0);
            partChanged();
        });
    }

    /** Canvas ratio, background and the adjust bar. */
    private void showRatioBgAdjust() {
        showPanel(new RatioBgAdjustView(this, videoProject, nowPart(), new RatioBgAdjustView.RatioListener() {
            public void onRatioSelect(double ratio) {
                // -1 is the clip's own ratio.
                if (ratio < 0) {
                    // Following the video takes the first clip's aspect ratio as the canvas scale.
                    videoProject.setCanvasScaleFollowVideo(true);
                    videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
                } else {
                    videoProject.setCanvasScaleFollowVideo(false);
                    // A fixed ratio stops the canvas from following the video.
                    videoProject.setVideoScale((float) ratio);
                }
                // The preview is laid out again for the new canvas scale.
                playView.refreshLayout();
                saveDraft();
            }

            public void onBgSelect(WBRes bgRes) {
                if (bgRes instanceof BackgroundRes) {
                    playView.setBackground((BackgroundRes) bgRes);
                    saveDraft();
                }
            }

            public void onBgColor(int color) {
                // A chosen colour becomes a new colour background.
                ColorBackgroundRes res = new ColorBackgroundRes();
                res.setColor(color);
                playView.setBackground(res);
                saveDraft();
            }

            public void onFilterAdjustChange() {
                playView.setVideoFilter(nowPart().getVideoPartFilters().getVideoFilter());
                saveDraft();
            }

            public void onBack() {
                hidePanel();
            }
        }));
    }

    /** Music from ClipFindMusicActivity, sound effects and voice-over. */
    private void showAddAudio() {
        final AddAudioView view = new AddAudioView(this);
        showPanel(view);
        view.bindProject(videoProject, nowTime);
        view.setPlayNowTime(nowTime);
        // A new audio panel starts without a part panel over it.
        audioPartEdit = null;
        // Kept in audioOperateListener, so showAudioPartEdit can give the part panel the same
        // operations.
        view.setPartOperateListener(audioOperateListener = new PartOperateView.PartOperateListener() {
            /** The copy follows the part. */
            public void onCopy(TimedItem part) {
                AudioPart copy = ((AudioPart) part).clone();
                // Shifted by its own length; for example, a copy of a 2000 to 5000 part starts at
                // 5000.
                copy.move(part.getEndTime() - part.getStartTime());
                videoProject.addAudioPart(copy);
                audioPartChanged();
            }

            public void onDelete(TimedItem part) {
                videoProject.removeAudioPart((AudioPart) part);
                audioPartChanged();
            }

            /** The part moves to start at the current time. */
            public void onMove(TimedItem part) {
                // For example, a part starting at 4000 with nowTime 1000 is moved by -3000.
                part.move(nowTime - part.getStartTime());
                audioPartChanged();
            }

            public void onSplit(TimedItem part) {
                // Audio splits at the absolute nowTime, whereas a clip splits at a time relative
                // to its own start.
                TimedItem right = part.splitByTime(nowTime);
                if (right != null) {
                    videoProject.addAudioPart((AudioPart) right);
                    audioPartChanged();
                }
            }

            /** Done closes the part's panel (its strip's times are kept), else the audio panel. */
            public void onBack() {
                if (audioPartEdit != null) {
                    audioPartChanged();
                } else {
                    hidePanel();
                }
            }
        });
        view.setOnAddAudioListener(new AddAudioView.AddAudioListener() {
            public void onStartOnline() {
                startActivityForResult(new Intent(ClipVideoActivity.this, FindOnlineMusicActivity.class), REQUEST_ONLINE_MUSIC);
            }

            public void onStartLocal() {
                startActivityForResult(new Intent(ClipVideoActivity.this, ClipFindMusicActivity.class), REQUEST_MUSIC);
            }

            public void onAddAudioEffect(MusicRes music) {
                // The effect is copied out of the assets to a file the player can load; its part
                // lasts the sound's full length from now.
                String path = AssetAudioCopier.copyAssetFile(ClipVideoActivity.this, music.getMusicAssetsPath(), false);
                AudioPlayer player = new AudioPlayer();
                player.load(path);
                videoProject.addAudioPart(new AudioEffectPart(player, nowTime, nowTime + player.getDuration()));
                saveDraft();
            }

            public void onRecorderComplete(RecorderAudioPart part, String recordPath, String compressPath) {
                // No part when the recorder panel was closed before the recording was merged.
                if (part == null) {
                    return;
                }
                // The uncompressed recording is what the part plays.
                part.getAudioSource().load(recordPath);
                videoProject.addAudioPart(part);
                saveDraft();
            }

            public void moveFrameNumber(int framenumber) {
                playView.setPreviewFrameNumber(framenumber);
            }

            public void noPermissions() {
                // The recorder asks for the microphone; both permission callbacks below do
                // nothing.
                permissionsHelper.request("android.permission.RECORD_AUDIO");
            }

            public void onStartPlay() {
                play();
            }

            public void onPausePlay() {
                pause();
            }

            /** Play is locked (false) while a recording runs and unlocked (true) after it. */
            public void onLockPlay(boolean lock) {
                videoControlView.setEnabled(lock);
            }

            public void onGoneMultipleTracksView(boolean gone) {
                // The recorder shows its own strip; the timeline comes back with the new part.
                tracksView.setVisibility(gone ? View.GONE : View.VISIBLE);
                if (!gone) {
                    tracksView.refreshTracks();
                }
            }
        });
    }

    /**
     * The selected audio part's panel: volume and the part operations; the strip above it holds
     * the project's music and voice parts, whose thumbs change a part's start and end.
     */
    private void showAudioPartEdit(AudioPart part) {
        // Any earlier part panel and strip are removed first, so only one pair sits on
        // panelLayout.
        closeAudioPartEdit();
        audioPartEdit = new AudioPartEditView(this);
        audioPartEdit.setBackgroundResource(R.color.bg_bar_color);
        audioStrip = new MusicTimeControllerTabStrip(this);
        // The strip spans the project's duration across the full screen width.
        audioStrip.setVideoTime(videoProject.getDuration());
        audioStrip.setTotalWidth(DisplayUtil.getScreenWidth(this));
        List<AudioPart> parts = new ArrayList<>();
        for (int i = 0; i < videoProject.getAudioCount(); i++) {
            // Sound effects are left out of the strip; only music and voice parts appear.
            if (!(videoProject.getAudioPart(i) instanceof AudioEffectPart)) {
                parts.add(videoProject.getAudioPart(i));
            }
        }
        // Sorted by start time, so the strip's order follows time.
        Collections.sort(parts, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        for (AudioPart audioPart : parts) {
            audioStrip.addPart(stripTrack(audioPart), audioPart.getMusicName());
        }
        audioStrip.setAddChangeListener(new MusicTimeControllerTabStrip.AddChangeListener() {
            public void onSelectionChanged(int selected) {
                // A negative index means no segment is selected, and the panel is left as it is.
                if (selected >= 0) {
                    audioPartEdit.bindPart(videoProject, audioStrip.getPartList().get(selected).getAudioPart(), audioStrip);
                }
            }

            public void onEndPositionChanged(float x) {
            }
        });
        panelLayout.addView(audioPartEdit);
        // The strip is pinned to the top, 60 dp tall, over the part panel added before it.
        panelLayout.addView(audioStrip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(this, 60), Gravity.TOP));
        audioPartEdit.setPartOperateListener(audioOperateListener);
        // The part panel opens on the part tapped in the timeline.
        audioPartEdit.bindPart(videoProject, part, audioStrip);
    }

    /** A segment of the strip stands for the part: its range is the part's, trimmed as the timeline trims it. */
    private static AudioTrack stripTrack(final AudioPart part) {
        return new AudioTrack(part) {
            public long getStartTime() {
                return part.getStartTime();
            }

            public long getEndTime() {
                return part.getEndTime();
            }

            public void setTimeRange(long startTime, long endTime) {
                // The source start shifts with the new start and is kept at 0 or more; for
                // example, start 2000 with source 500 moved to 3000 gives source 1500.
                part.setStartSourceTime(Math.max(0, part.getStartSourceTime() + startTime - part.getStartTime()));
                part.setStartTime(startTime);
                part.setEndTime(endTime);
                // The source end is the new source start plus the part's length in time.
                part.setEndSourceTime((long) (part.getStartSourceTime() + part.getLengthInTime()));
            }
        };
    }

    private void closeAudioPartEdit() {
        if (audioPartEdit != null) {
            panelLayout.removeView(audioPartEdit);
            panelLayout.removeView(audioStrip);
            audioPartEdit = null;
            // Cleared so the checks in onBack and onCancelSelect see no part panel.
            audioStrip = null;
        }
    }

    private void audioPartChanged() {
        // The part panel closes and the timeline's selection clears before saving.
        closeAudioPartEdit();
        tracksView.cancelSelectPart();
        saveDraft();
    }

    public void onPermissionsSatisfied() {
    }

    public void onPermissionsFailed(String[] permissions) {
    }

    /**
     * The picked music (the music screens' static musicRes, trimmed to its start and end) plays
     * from the current time as one of the project's audio parts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked picture goes to the cutout screen, whose result comes back under
        // REQUEST_DIY_STICKER.
        if (requestCode == REQUEST_DIY_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, ClipCutoutActivity.class);
            intent.putExtra("uri", data.getData().toString());
            startActivityForResult(intent, REQUEST_DIY_STICKER);
        } else if (requestCode == REQUEST_DIY_STICKER && resultCode == ClipCutoutActivity.DIY_STICKER_RESULT
                && panel instanceof StickerSelectView) {
            // The new sticker (in StickerHolder) goes first in the DIY list.
            ((StickerSelectView) panel).reset();
        } else if (requestCode == REQUEST_GIPHY && stickerSelectView != null) {
            // The Giphy page shows what was downloaded in the search.
            stickerSelectView.refresh();
        }
        MusicRes musicRes = null;
        // Each music screen leaves its pick in its own static field and signals it only through
        // the result code.
        if (requestCode == REQUEST_MUSIC && resultCode == ClipFindMusicActivity.AUDIO) {
            musicRes = ClipFindMusicActivity.musicRes;
        } else if (requestCode == REQUEST_ONLINE_MUSIC && resultCode == DownloadMusicFragment.AUDIO) {
            musicRes = FindOnlineMusicActivity.musicRes;
        }
        // A pick that arrives before the project has loaded is dropped.
        if (musicRes != null && videoProject != null) {
            AudioPlayer player = new AudioPlayer();
            player.load(musicRes.getMusicNativePath());
            player.setLabel(musicRes.getMusicName());
            // The part runs for the pick's length from now, but ends at the video's end; for
            // example, now 8000, pick 3000 to 9000, video 10000 gives 8000 to 10000.
            AudioPart part = new AudioPart(player, nowTime, Math.min(videoProject.getDuration(),
                    nowTime + musicRes.getEndTime() - musicRes.getStartTime()));
            // The source range starts at the pick's start and lasts the part's length, so trimming
            // at the video's end also shortens the source range.
            part.setStartSourceTime(musicRes.getStartTime());
            part.setEndSourceTime((long) (musicRes.getStartTime() + part.getLengthInTime()));
            videoProject.addAudioPart(part);
            saveDraft();
        }
    }

    /**
     * Effects: holding a filter effect plays the video and applies the effect from where the
     * press began to where it ends; a frame is laid over the rest of the video from now; a touch
     * animation is drawn where the preview is touched.
     */
    private void showEffects() {
        final EffectView view = new EffectView(this);
        showPanel(view);
        // The effect panel is bound at the current time.
        view.bindPlayer(videoProject, nowTime);
        final EffectItemMananger manager = EffectItemMananger.getInstance(this);
        view.setListener(() -> hidePanel());
        view.setFilterOnItemTouchListener(new EffectItemListener() {
            public void itemLongClick(int pressPosition) {
                WBRes res = manager.getRes(pressPosition);
                // Holding records only unlocked filter effects; locked ones are offered in itemUp
                // on release.
                if (res instanceof FilterRes && !isLocked(res)) {
                    // The recorded part runs from now to the video's end until the release sets
                    // its end.
                    effectPart = playView.createFilterPart(((FilterRes) res).getGpuFilterType(),
                            nowTime, videoProject.getDuration());
                    // The video plays while the effect is held.
                    play();
                }
            }

            public void itemUp(WBRes res) {
                if (effectPart != null) {
                    pause();
                    // The end is at least 100 after the start, so a quick tap still leaves a short
                    // effect; for example, start 4000 released at 4030 ends at 4100.
                    effectPart.setEndTime(Math.max(nowTime, effectPart.getStartTime() + 100));
                    playView.applyFilterPart(effectPart);
                    effectPart = null;
                } else if (offerIfLocked(res, () -> itemUp(res))) {
                    return;
                } else if (res instanceof FrameRes) {
                    // A frame is laid from now to the video's end and added to the project.
                    videoProject.addFramePart(playView.addFrame((FrameRes) res, nowTime, videoProject.getDuration()));
                } else if (res instanceof TouchAnimRes) {
                    // Touch animations change only the preview's touch mode, and are not saved
                    // here.
                    playView.setTouchAnim(((TouchAnimRes) res).getaClass());
                    return;
                } else {
                    return;
                }
                saveDraft();
            }
        });
    }

    /** Puts a text or sticker on the video from the current time. */
    private void addSticker(VideoSticker sticker) {
        // Starts at the play position.
        sticker.setStartTime(nowTime);
        // Ends STICKER_DURATION later, but not past the video; for example, now 9000 in a 10000
        // video ends at 10000.
        sticker.setEndTime(Math.min(nowTime + STICKER_DURATION, videoProject.getDuration()));
        playView.addSticker(sticker);
        playView.invalidate();
        saveDraft();
    }

    /** Text and subtitles: the words are typed in EditTextDialog. */
    private void showTextMenu() {
        TextMenuView view = new TextMenuView(this);
        showPanel(view);
        view.setListener(new TextMenuView.TextMenuListener() {
            public void addText() {
                editText(new AnimTextSticker(ClipVideoActivity.this));
            }

            public void addSubtitle() {
                editText(new SubtitleTextSticker(ClipVideoActivity.this));
            }

            public void onBack() {
                hidePanel();
            }
        });
    }

    private void editText(final AnimTextSticker sticker) {
        final EditTextDialog dialog = new EditTextDialog(this, com.mivimex.giphy.R.style.dialog);
        dialog.show();
        dialog.setOnClickListener(v -> {
            CharSequence text = dialog.getText();
            dialog.dismiss();
            // Cancel, or empty or blank text, adds and changes nothing.
            if (v.getId() == R.id.btn_done && text != null && text.toString().trim().length() > 0) {
                // A sticker already in the project is being re-edited rather than added.
                if (videoProject.getStickers().contains(sticker)) {
                    // New words for a placed text keep its font.
                    Typeface typeface = sticker.getTypeface();
                    sticker.setTextContext(text, null);
                    sticker.setTypeface(typeface);
                    sticker.updateTextStyle();
                    playView.invalidate();
                    saveDraft();
                    return;
                }
                sticker.setTextContext(text, null);
                addSticker(sticker);
                // The panel closes after a new text is placed.
                hidePanel();
            }
        });
        // Only a placed text opens with its current words.
        if (videoProject.getStickers().contains(sticker)) {
            dialog.setText(sticker.getCharSequence());
        }
    }

    /** Copy, split and delete of the sticker or text a panel is opened on; move opens its times. */
    private PartOperateView.PartOperateListener stickerOperations(final Runnable onMove) {
        return new PartOperateView.PartOperateListener() {
            public void onCopy(TimedItem item) {
                // clone may return null; then nothing is added.
                VideoSticker copy = (VideoSticker) ((VideoSticker) item).clone();
                if (copy != null) {
                    playView.addSticker(copy);
                    saveDraft();
                    selectSticker(copy);
                }
            }

            public void onDelete(TimedItem item) {
                // The panel closes first, because it is bound to the sticker being removed.
                hidePanel();
                playView.removeSticker((VideoSticker) item);
                saveDraft();
            }

            public void onMove(TimedItem item) {
                onMove.run();
            }

            public void onSplit(TimedItem item) {
                // Stickers split at the absolute nowTime, and the right half becomes the selected
                // sticker.
                TimedItem right = item.splitByTime(nowTime);
                if (right != null) {
                    playView.addSticker((VideoSticker) right);
                    saveDraft();
                    selectSticker((VideoSticker) right);
                }
            }

            public void onBack() {
                hidePanel();
            }
        };
    }

    private void selectSticker(VideoSticker sticker) {
        // A touch on the sticker the panel is open on moves it and leaves the panel as it is.
        if (panel instanceof EditTracksPartView && ((EditTracksPartView) panel).getPart() == sticker
                || panel instanceof BaseTextEditView && ((BaseTextEditView) panel).getTextSticker() == sticker) {
            // The panel stays as it is.
            return;
        }
        // Texts open the text panel and every other sticker opens the sticker part panel.
        if (sticker instanceof AnimTextSticker) {
            showTextEdit((AnimTextSticker) sticker);
        } else {
            showStickerPart(sticker);
        }
    }

    /** A tapped text: its words, colours, shadow, background, spacing, font and animation. */
    private void showTextEdit(final AnimTextSticker sticker) {
        final BaseTextEditView view = new BaseTextEditView(this);
        showPanel(view);
        view.setVideoProject(videoProject);
        view.setBaseTextEditListener(new BaseTextEditView.TextEditListener() {
            public void onStartPreviewAnim(AnimTextSticker textSticker, boolean isFontChange, AnimTextRes res) {
                // Saved before the preview plays.
                saveDraft();
                // The preview starts at the text's start, so its animation is seen from the
                // beginning.
                playView.seekTo(textSticker.getStartTime());
                play();
            }

            public void onUpdateTextStyle() {
                playView.invalidate();
                saveDraft();
            }

            public void onClickAnimt(String animt) {
            }
        });
        // The input button reopens the word dialog for this text.
        view.setOnInputListener(() -> editText(sticker));
        view.setPartOperateListener(stickerOperations(() -> showStickerTime(sticker)));
        // True for the second argument of bindSticker.
        view.bindSticker(sticker, true);
    }

    /** A tapped sticker: copy, split, delete, and move to its time range and keyframes. */
    private void showStickerPart(final VideoSticker sticker) {
        EditTracksPartView view = new EditTracksPartView(this);
        showPanel(view);
        view.setPart(sticker);
        view.setPartOperateListener(stickerOperations(() -> showStickerTime(sticker)));
        playView.invalidate();
    }

    /** The time range of a text (EditorTouchStickerView) or of a sticker with its keyframes (EditStickerView). */
    private void showStickerTime(final VideoSticker sticker) {
        // Texts edit only their time range, while other stickers also get keyframes at the current
        // time.
        if (sticker instanceof AnimTextSticker) {
            EditorTouchStickerView view = new EditorTouchStickerView(this);
            view.setTouchSticker(videoProject, (AnimTextSticker) sticker);
            showPanel(view);
            view.setListener(new EditorTouchStickerView.TouchStickerListener() {
                public void onStickerBack(VideoSticker sticker) {
                    showTextEdit((AnimTextSticker) sticker);
                }

                public void onStickerOk(VideoSticker sticker) {
                    saveDraft();
                    showTextEdit((AnimTextSticker) sticker);
                }

                public void onEditText(AnimTextSticker sticker) {
                    showTextEdit(sticker);
                }
            });
        } else {
            EditStickerView view = new EditStickerView(this);
            showPanel(view);
            view.setSticker(videoProject, sticker, nowTime);
            view.setListener(new EditStickerView.StickerEditListener() {
                public void onStickerBack(VideoSticker sticker) {
                    showStickerPart(sticker);
                }

                public void onStickerOk() {
                    saveDraft();
                    showStickerPart(sticker);
                }

                public void onSeekChanged() {
                }
            });
        }
        // The border marks the sticker being edited in the preview.
        sticker.setShowBorder(true);
        playView.invalidate();
    }

    /**
     * Stickers from the sticker menu: pictures (bundled or DIY), GIFs (bundled or Giphy) and
     * WebPs; the DIY page's add cell makes a sticker from a picked picture in ClipCutoutActivity.
     */
    private void showStickers() {
        // One panel for the editor: its pages are fragments of the activity, which a second
        // panel would not get back.
        if (stickerSelectView != null) {
            // The existing panel is shown again, keeping its pages.
            showPanel(stickerSelectView);
            return;
        }
        final StickerSelectView view = new StickerSelectView(this);
        // Stored before showPanel, so REQUEST_GIPHY results can reach it.
        stickerSelectView = view;
        showPanel(view);
        view.setHideClickListener(v -> hidePanel());
        view.setStickerOnClickListener(new StickerMenuWidgets.StickerEventListener() {
            public void onTemplateIconItemClick(WBRes res) {
                TouchVideoSticker sticker = null;
                if (res instanceof GifStickerRes) {
                    String path = ((GifStickerRes) res).getGifPath();
                    try {
                        sticker = new TouchGifVideoSticker(ClipVideoActivity.this,
                                ((GifStickerRes) res).getImageType() == WBRes.LocationType.CACHE
                                        ? new GifDrawable(path) : new GifDrawable(getAssets(), path));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A GIF that cannot be read adds nothing.
                        return;
                    }
                    sticker.setSrcFilePath(path);
                } else if (res instanceof WebpStickerRes) {
                    sticker = new TouchWebpVideoSticker(ClipVideoActivity.this, ((WebpStickerRes) res).getWebpPath());
                    sticker.setSrcFilePath(((WebpStickerRes) res).getWebpPath());
                } else if (res instanceof ImgStickerRes) {
                    sticker = new TouchVideoSticker(ClipVideoActivity.this);
                    sticker.setSrcFilePath(((ImgStickerRes) res).getImageFileName());
                    sticker.setStickerBmp(((ImgStickerRes) res).getLocalImageBitmap());
                }
                if (sticker != null) {
                    // The draft rebuilds the sticker from its file or asset by this type.
                    sticker.setImageType(((VideoStickerRes) res).getImageType());
                    addSticker(sticker);
                    hidePanel();
                }
            }

            public void onItemAddClick() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picked picture comes back in onActivityResult under REQUEST_DIY_PICTURE.
                startActivityForResult(intent, REQUEST_DIY_PICTURE);
            }

            public void onItemDelBtnClick(int position) {
                // Deletes the DIY or Giphy sticker at the adapter position of the page shown.
                view.updateItem(position);
            }

            public void onGiphySearchClick() {
                startActivityForResult(new Intent(ClipVideoActivity.this, GiphySearchActivity.class), REQUEST_GIPHY);
            }
        });
    }

    /** The clip is encoded backwards into a new file, which then takes the clip's place. */
    private void reverse(final VideoPart part) {
        // Playback stops before the reverse dialog starts encoding.
        pause();
        final ReverseDialog dialog = new ReverseDialog(this, com.mivimex.giphy.R.style.dialog);
        dialog.prepare(videoProject, part, new ReverseDialog.ReverseCallback() {
            public void cancel() {
            }

            public void finish(String path) {
                // The result arrives on another thread, so the swap runs on the UI thread.
                runOnUiThread(() -> {
                    ImageVideoSource source = new ImageVideoSource();
                    source.setHighQuality(DisplayUtil.getScreenWidth(ClipVideoActivity.this) >= 1080);
                    source.setDataSource(path);
                    // A reversed file with two frames or fewer is ignored, and the clip stays.
                    if (source.getFrameCount() <= 2) {
                        return;
                    }
                    // The index is taken before the removal, so the new clip goes into the same
                    // place.
                    int index = videoProject.indexOfVideoPart(part);
                    videoProject.removeVideoPart(part);
                    // The new clip takes frames 0 to count - 2 of the new source, the same range a
                    // freshly added video gets.
                    videoProject.insertVideoPart(index, new VideoPart(source, 0, source.getFrameCount() - 2));
                    partChanged();
                });
            }
        });
        dialog.show();
    }
}
