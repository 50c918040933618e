/*
 * A FrameLayout that stacks a GL video surface (OESPlayView) under sticker, frame-drawing,
 * touch-animation, alignment-line and watermark views, and drives them all from one VideoPlayer
 * over a VideoProject. setVideoProject builds the player, filter-part handler and controller and
 * sizes the view. Loading waits until both the project is set and onSizeChanged has fired;
 * startLoadIfReady then waits for the GL texture before it prepares the player and resumes
 * playback. updateSize derives the play rectangle from the view size and the project's video
 * scale, and updateCropParams pushes that rectangle to the surface and to every overlay. Player
 * callbacks fan playback time out to the overlays and swap filters and transition textures as
 * parts change.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.widgets.AlignmentLineView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.ImageFrameSource;
import mobi.alriro.ffplayerlib.core.ImageOverlay;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.PlayerListener;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.player.FrameListener;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.PlayCallback;
import mobi.alriro.ffplayerlib.player.VideoController;
import mobi.alriro.ffplayerlib.player.VideoPlayer;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 视频编辑区
 */
public class VideoPlayView extends FrameLayout {

    /**
     * GL surface that shows decoded frames. initPlayer registers it as the player's only
     * FrameListener, and its renderer supplies the textures that the player decodes into.
     */
    private OESPlayView playView;
    private VideoProject videoProject;
    private TouchStickerView stickerView;
    private ImageView watermarkView;
    private  LinearLayout watermarkButton;
    private ImageView watermarkDelView;
    private ImageView watermarkMaskView;
    private  LinearLayout watermarkMaskButton;
    private DrawFrameView drawFrameView;
    /**
     * Created only in initPlayer, which setVideoProject calls, so it stays null until a project is
     * set. This is why most accessors check it for null first.
     */
    private VideoPlayer videoPlayer;
    private FilterPartHandler filterPartHandler;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the view.
     * Texture-creation callbacks are posted through it so that the player work runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private VideoController videoController;
    /**
     * Set to true when startLoadIfReady begins a load. Later calls then return early instead of
     * binding a second texture listener.
     */
    private boolean loadPending;
    /**
     * Becomes true at the first onSizeChanged. Before that, getWidth and getHeight would give
     * updateSize a zero-sized play rectangle.
     */
    private boolean sizeReady;
    private AlignmentLineView alignmentLineView;
    /**
     * Told about pause, play and release from the touch-animation listener set in initViews. Each
     * call is skipped while this is null.
     */
    private PlayStateListener playStateListener;
    private TouchAnimView touchAnimView;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public float getAutoScaleCrop() {
        return playView.getAutoScaleCrop();
    }

    public BackgroundRes getBackgroundRes() {
        return videoProject.getBackgroundRes();
    }

    public FilterPart getNowEffectPart() {
        if (filterPartHandler != null)
            return filterPartHandler.getNowFilterPart();
        else
            return null;
    }

    public VideoPart getNowPart() {
        return videoPlayer != null ? videoPlayer.getCurrentPart() : null;
    }

    /**
     * Returns 0 while no player exists, the same value a player might give at the start of a part.
     */
    public int getNowPartFrameNumber() {
        return videoPlayer != null ? videoPlayer.getFrame() : 0;
    }

    public OESPlayView getOesPlayView() {
        return playView;
    }

    public int getShowHeight() {
        return playView.getHeight();
    }

    public int getShowWidth() {
        return playView.getWidth();
    }

    /**
     * Falls back to the literal "0:00" until the player exists.
     */
    public String getVideoMcoms() {
        return videoPlayer != null ? videoPlayer.getCurrentTimeText() : "0:00";
    }

    @Override
    public void invalidate() {
        // Invalidates the frame, sticker and touch-animation overlays as well, so they redraw
        // together with this view.
        super.invalidate();
        drawFrameView.invalidate();
        stickerView.invalidate();
        touchAnimView.invalidate();
    }

    public boolean isPlaying() {
        return videoController != null ? videoController.isPlaying() : false;
    }

    public void pausePlayback() {
        if (videoPlayer != null) videoPlayer.pause();
    }

    public void resumePlayback() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    public void resetProgress() {
        setPlayProgress(0);
    }

    /**
     * The current part is reloaded first, so that refreshLayout reads the reloaded source's values
     * when it recomputes the layout. The position is reset to zero afterwards.
     */
    public void restartPlay() {
        if (videoPlayer != null) {
            videoPlayer.reloadCurrentPart();
        }
        refreshLayout();
        seekTo(0);
    }

    /**
     * Texture callback used when a texture is recreated: the existing player is rebound to the new
     * texture rather than prepared again, as startLoadIfReady does. The transition texture is then
     * rechecked against the project's parts.
     */
    public void initTextureListener() {
        playView.setTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int textureId, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayer != null) {
                            videoPlayer.bindVideoSource(textureId, surfaceTexture);
                            updateTransitionTexture();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size flag is set before the load attempt, so a project that was set earlier starts
        // loading as soon as the first real size arrives.
        sizeReady = true;
        startLoadIfReady();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Releases the player, clears the drawn frame overlay and then releases the GL view, in that
     * order.
     */
    public void stopPlayback() {
        if (videoPlayer != null) videoPlayer.release();
        drawFrameView.reset();
        playView.release();
    }

    /**
     * Both surface textures are released first. Then the hardware decoders of the image-backed
     * sources of the current part and of any pending part are released; their native grabbers
     * stay, as the project goes on reading them (export, resume).
     */
    public void releaseVideoResources() {
        // Returns without doing anything until both the player and the GL view exist.
        if (videoPlayer == null || playView == null) return;
        playView.mGPUImage.getRenderer().releaseSurfaceTexture();
        playView.mGPUImage.getRenderer().releaseFromSurfaceTexture();

        if (videoPlayer != null) {
            VideoSource videoSource = videoPlayer.getVideoSource();
            if (videoSource instanceof ImageVideoSource) {
                ((ImageVideoSource) videoSource).releaseDecoder();
            }
            VideoPart pendingPart = videoPlayer.getPendingPart();
            if (pendingPart != null) {
                VideoSource pendingVideoSource = pendingPart.getVideoSource();
                if (pendingVideoSource instanceof ImageVideoSource) {
                    ((ImageVideoSource) pendingVideoSource).releaseDecoder();
                }
            }
        }
    }

    /**
     * Drops the renderer's second ("from") surface texture and redraws. updateTransitionTexture
     * uses this when no part has a head transition any more.
     */
    public void refreshRender() {
        playView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
        playView.mGPUImage.requestRender();
    }

    public void showAlignmentLine() {
        // Fades the alignment guide in over 300 ms. setFillAfter keeps it at full alpha
        // afterwards, and clearAnimation cancels a fade-out that is still running.
        AlphaAnimation animation =  new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setFillAfter(true);
        alignmentLineView.clearAnimation();
        alignmentLineView.startAnimation(animation);
        alignmentLineView.setVisibility(VISIBLE);
    }

    public void setFilterPartHandlerType(GPUFilterType type) {
        if (filterPartHandler != null) filterPartHandler.setFilterType(type);
    }

    public void setLockLocationState(boolean state) {
        stickerView.setLockLocationState(state);
    }

    public void setPlayFrameNumber(int frameNumber) {
        if (videoPlayer != null)
            videoPlayer.setSeekFrame(frameNumber);
    }

    /**
     * The value is handed to seekByMs, so it is a time in milliseconds rather than a percentage.
     */
    public void setPlayProgress(int progress) {
        if (videoPlayer != null)
            videoPlayer.seekByMs(progress);
    }

    public void setPlayVideoTouchListener(OESPlayView.PlayTouchListener listener) {
        playView.setPlayVideoTouchListener(listener);
    }

    public void setPreviewAnimText(AnimTextSticker animText) {
        if (stickerView != null)
            stickerView.setPreviewAnimText(animText);
    }

    public void setPreviewFrameNumber(int frame) {
        if (videoPlayer != null) {
            videoPlayer.seekToFrame(frame);
        }
    }

    public void setPreviewProgress(int progress) {
        // Unlike the other seek helpers, this one calls the player without a null check, so it
        // must only be used after setVideoProject.
        videoPlayer.seekMs(progress);
    }

    public void setShowCropLine(boolean isShow) {
        // Crop-line mode 1 shows the lines and mode 0 hides them. Nothing changes while the GL
        // view has no show handler; otherwise a render is requested so the change appears at once.
        FilterPlayer filterPlayer = playView.getShowVideoHandler();
        if (filterPlayer != null) {
            if (isShow) {
                filterPlayer.setCropLineMode(1);
            } else {
                filterPlayer.setCropLineMode(0);
            }
            playView.requestRender();
        }
    }

    public void setStickerListener(TouchStickerView.StickerListener listener) {
        stickerView.setListener(listener);
    }

    public void setStickerListener(DrawStickerView.StickerListener listener) {}

    public void setStickerLockTouch(boolean isLock) {
        stickerView.setLockTouch(isLock);
    }

    public void setTouchAnim(Class touchAnim) {
        touchAnimView.setSelectAnimClass(touchAnim);
    }

    public void setVideoEffect(GPUImageFilter effect) {
        playView.setEffectFilter(effect);
    }

    public void setVideoFilter(GPUImageFilter filter) {
        playView.setVideoFilter(filter);
    }

    /**
     * Wraps the caller's callback so that every playTime tick also moves the sticker, filter-part,
     * frame and touch-animation overlays to the same time. All other events pass straight through.
     * Both videoPlayer and filterPartHandler are dereferenced, so call this after setVideoProject.
     */
    public void setVideoPlayListener(final PlayCallback playCallback) {
        videoPlayer.setPlayCallback(new PlayCallback() {
            @Override
            public void pause() {
                playCallback.pause();
            }

            @Override
            public void playProgress(int progress) {
                playCallback.playProgress(progress);
            }

            @Override
            public void playTime(long mcos, String timeText) {
                playCallback.playTime(mcos, timeText);
                stickerView.setPosition(mcos);
                filterPartHandler.playTime(mcos);
                drawFrameView.setTime(mcos);
                touchAnimView.setPlayNowTime(mcos);
            }

            @Override
            public void playTimeInPart(int time, double originSpeedTime) {
                playCallback.playTimeInPart(time, originSpeedTime);
            }

            @Override
            public void resumePlay() {
                playCallback.resumePlay();
            }

            @Override
            public void start() {
                playCallback.start();
            }

            @Override
            public void stop() {
                playCallback.stop();
            }

            @Override
            public void updatePartAnims(VideoPart videoPart) {
                playCallback.updatePartAnims(videoPart);
            }
        });
    }

    /**
     * Order matters here. The watermark overlay is attached first, and stickerView gets the
     * project before initPlayer creates videoPlayer. The filter handler follows, and the
     * controller is built last because it needs both playView and the new player. The view is then
     * sized: screen width by (screen height minus 300 dp in pixels) on all-screen devices,
     * otherwise a square of screen width, for example 1080 by 1080.
     */
    public void setVideoProject(VideoProject picture) {
        this.videoProject = picture;
        ImageOverlay watermarkPart = new ImageOverlay();
        // ClipSysConfig.isChina selects one of two watermark assets. useAlternateRatios changes
        // the ratios that updateCropParams later reads to place and size the watermark.
        watermarkPart.loadBitmap(getResources(),ClipSysConfig.isChina?"watermark/img_watermark02.png":"watermark/img_watermark01.png");
        if(ClipSysConfig.isChina) watermarkPart.useAlternateRatios();
        // The watermark overlay is stored on the project through setSoundtrack, and
        // updateCropParams and clearBackground read it back through getSoundtrack.
        picture.setSoundtrack(watermarkPart);
        watermarkView.setImageBitmap(watermarkPart.getBitmap());
        stickerView.setVideoProject(picture);
        initPlayer();
        drawFrameView.setVideoProject(picture);
        filterPartHandler = new FilterPartHandler(picture, getContext());
        // Each time the handler switches filter parts, the filter it reports becomes the GL view's
        // effect filter.
        filterPartHandler.setFilterHandlerListener(new FilterPartHandler.FilterHandlerListener() {
            public void onChangeFilter(GPUImageFilter filter) {
                setVideoEffect(filter);
            }
        });
        videoController = new VideoController(picture, playView, videoPlayer);

        int sideLength = DisplayUtil.getScreenWidth(getContext());
        Log.e("TAG", "setVideoProject: "+ClipSysConfig.isAllScreenDevice(getContext() ));
        if (ClipSysConfig.isAllScreenDevice(getContext())) {
            // getLayoutParams is written directly, so the view must already have layout params
            // from its parent before a project is set.
            getLayoutParams().width = sideLength;
            getLayoutParams().height = DisplayUtil.getScreenHeight(getContext()) -
                    DisplayUtil.dip2px(getContext(), 300);
        } else {
            getLayoutParams().width = sideLength;
            getLayoutParams().height = sideLength;
        }
        touchAnimView.setAnimParts(picture.getFrameParts());
        // If a size is already known, loading starts now; otherwise onSizeChanged starts it later.
        startLoadIfReady();
    }

    public void setVignetting(boolean isVignetting) {
        playView.setUseVignetteFilter(isVignetting);
    }

    public void setWatermarkClickListener(View.OnClickListener listener) {
        watermarkMaskButton.setOnClickListener(listener);
        watermarkDelView.setOnClickListener(listener);
    }

    public void stopPlay() {
        if (videoPlayer != null)
            videoPlayer.stop();
    }

    public void stopTouchAnim() {
        touchAnimView.stopFrameAnim();
    }

    /**
     * Copies the current part's crop and video transform into the GL view's show handler and then
     * requests a render. Returns early when there is no current part.
     */
    public void updateShowHandler() {
        VideoPart part = getNowPart();
        if (part == null || playView == null) {
            return;
        }
        // Locks on the part object so that the six crop values and four transform values are read
        // under one lock held on that part.
        synchronized (part) {
            FilterPlayer videoHandler = playView.getShowVideoHandler();
            if (videoHandler != null) {
                videoHandler.setCrop(part.getScaleCrop(),
                        part.getTranslateXCrop(), part.getTranslateYCrop(),
                        part.getRotateZCrop(),
                        part.getRotateXCrop(), part.getRotateYCrop());
                videoHandler.setVideoTransform(part.getTranslateXVideo(), part.getTranslateYVideo(),
                        part.getScaleVideo(), part.getRotateVideo());
                videoHandler.updateCrop();
                videoHandler.updateTransform();
                videoHandler.updateTransform();
            }
            playView.requestRender();
        }
    }

    public interface PlayStateListener {
        void onRelease();
        void onPause();
        void onPlay();
    }

    /**
     * Recomputes the play rectangle, resizes any frame parts to it, and pushes the layout to the
     * surface and overlays. This only happens while the player has both a source and a current
     * part; the render and show-handler update after the block always run.
     */
    public void refreshLayout() {
        if (videoPlayer != null && videoPlayer.getVideoSource() != null && videoPlayer.getCurrentPart() != null) {
            // Holds the player's lock so the size and crop values are computed under one lock on
            // the player.
            synchronized (videoPlayer) {
                updateSize();
                if (videoProject.getFrameCount() > 0) {
                    for (TimedItem timedItem: videoProject.getFrameParts()) {
                        if (timedItem instanceof FramePart) {
                            FramePart framePart = (FramePart) timedItem;
                            framePart.setFrameSize(playWidth, playHeight);
                        }
                    }
                }
                // The player's getTotalFrames and getFrameCount fill the first two layout
                // arguments, and the source rotation fills the third; they are then passed
                // unchanged to playView.setVideoLayout.
                updateCropParams(
                        videoPlayer.getTotalFrames(), videoPlayer.getFrameCount(),
                        videoPlayer.getVideoSource().getRotation(), videoPlayer.getCurrentPart().getRotate()
                );
                requestLayout();
            }
        }
        playView.requestRender();
        updateShowHandler();
    }

    public void setStickerPlayTime(long mcos) {
        stickerView.setPosition(mcos);
    }
    /**
     * Creates the renderer's second surface texture, with a null argument, only when the project
     * reports hardware size support. Otherwise nothing is created, and onPartSelected takes its
     * plain-render branch.
     */
    public void createTransTexture() {
        if (videoProject.isHardwareSizeSupported()) {
            playView.mGPUImage.getRenderer().createFromSurfaceTexture(null);
            playView.mGPUImage.requestRender();
        }
    }

    /**
     * Builds the player with playView as its only frame listener. The part listener manages
     * transitions: onPartSelected sets one up, onSeek advances it, and onPartUpdated tears it down
     * and restores the part filter.
     */
    public void initPlayer() {
        List<FrameListener> frameListeners = new ArrayList<>();
        frameListeners.add(playView);
        videoPlayer = new VideoPlayer(videoProject, frameListeners);
        videoPlayer.setPartListener(new PlayerListener() {
            @Override
            public void onPartSelected(VideoTransition videoTransition, VideoPart part) {
                // The show handler is cloned so that the incoming part can get its own filter
                // group while the outgoing part keeps rendering through the original.
                FilterPlayer transStartFilterPlayer = playView.getShowVideoHandler();
                GPUImageRenderer transRenderer = transStartFilterPlayer.getRenderer();
                FilterPlayer transPlayer = transStartFilterPlayer.clone();
                VideoPartFilters videoFilters = part.getVideoPartFilters();
                videoFilters.buildFilters();
                transPlayer.setVideoFilter(videoFilters.getVideoFilter());
                transPlayer.buildFilterGroup();
                GPUImageFilterGroup gpuImageFilterGroup = transPlayer.getFilterGroup();
                VideoSource videoSource = part.getVideoSource();
                transPlayer.resetTexture();
                // For frame sources decoded in software, the player's three YUV planes are filled
                // by the source and uploaded to the clone. ByteBuffer.wrap shares each array
                // rather than copying it.
                if (videoSource instanceof ImageFrameSource) {
                    ImageFrameSource imageFrameSource = (ImageFrameSource) videoSource;
                    byte[][] yuvPlanes = videoPlayer.getYuvPlanes();
                    imageFrameSource.feedVideoData(yuvPlanes);
                    transPlayer.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(yuvPlanes[0]), ByteBuffer.wrap(yuvPlanes[1]), ByteBuffer.wrap(yuvPlanes[2])},
                            imageFrameSource.getWidth(), imageFrameSource.getWidth(), imageFrameSource.getHeight());
                }
                // The renderer blends the current output into the incoming part's filter group
                // using the transition's filter.
                transRenderer.setTransition(videoTransition.getTransitionFilter(), gpuImageFilterGroup);
                // With hardware size support, the renderer swaps in its transition texture and the
                // player's decoder output is redirected to that surface. Otherwise two renders are
                // requested instead.
                if (videoProject.isHardwareSizeSupported()) {
                    transRenderer.swapTransTexture();
                    videoPlayer.setSurface(transRenderer.getSurfaceTextureID(), transRenderer.getmSurfaceTexture());
                } else {
                    playView.mGPUImage.requestRender();
                    playView.mGPUImage.requestRender();
                }
            }

            @Override
            public void onChange(VideoPart part, VideoPart nextPart) {
                // The next part's filters are built and applied every time, even when the part is
                // unchanged.
                VideoPartFilters videoFilters = nextPart.getVideoPartFilters();
                videoFilters.buildFilters();
                setVideoFilter(videoFilters.getVideoFilter());
                updateShowHandler();
                // Only a real part change queues refreshLayout. Posting it runs the layout on the
                // handler thread after this callback returns.
                if (part != nextPart) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout();
                        }
                    });
                }
            }

            @Override
            public void onPartUpdated(VideoTransition videoTransition) {
                FilterPlayer showVideoHandler = playView.getShowVideoHandler();
                GPUImageRenderer transRenderer = showVideoHandler.getRenderer();
                // After the transition is released, the current part's own video filter is set
                // again on the GL view.
                transRenderer.releaseTransition();
                playView.mGPUImage.requestRender();
                VideoPart videoPart = getNowPart();
                if (videoPart != null) {
                    setVideoFilter(videoPart.getVideoPartFilters().getVideoFilter());
                }
            }

            @Override
            public void onSeek(long mcos) {
                FilterPlayer showVideoHandler = playView.getShowVideoHandler();
                GPUImageRenderer transRenderer = showVideoHandler.getRenderer();
                GPUImageTransitionFilter transFilter = transRenderer.getTransitionFilter();
                if (transFilter != null) {
                    transFilter.setTime(mcos);
                }
            }
        });
        videoPlayer.setOutputEnabled(false);
    }
    public void startPlayerLoop() {
        if (videoController != null) {
            videoController.start();
        }
    }
    public void hideAlignmentLine() {
        // Mirror of showAlignmentLine: fades the guide from 1 to 0 over 300 ms and marks it GONE.
        AlphaAnimation animation =  new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        alignmentLineView.clearAnimation();
        alignmentLineView.startAnimation(animation);
        alignmentLineView.setVisibility(GONE);
    }

    /**
     * Play rectangle in pixels, computed by updateSize and read by updateCropParams, showPlayView
     * and the frame-part resizing.
     */
    private int playWidth;
    private int playHeight;
    /**
     * Starts from a square of the shorter side. A scale above 1 keeps the width and divides the
     * height: a 1080 by 1440 view at scale 2.0 gives 1080 by 540. A scale below 1 takes the height
     * as the view height or width divided by scale, whichever is smaller, and then derives the
     * width: at 0.5625, 1080/0.5625 is 1920, capped to 1440, and the width is 810. A missing
     * project leaves the square and skips the canvas update.
     */
    public void updateSize() {
        int minSize;
        if (getWidth() > getHeight())
            minSize = getHeight();
        else
            minSize = getWidth();
        playWidth = minSize;
        playHeight = minSize;
        if (videoProject == null)
            return;
        float videoScale = videoProject.getVideoScale();
        if (videoScale > 1.0f) {
            playHeight = Math.round(minSize / videoScale);
        } else if (videoScale < 1.0f) {
            playHeight = Math.min(getHeight(), Math.round(getWidth() / videoScale));
            playWidth = Math.round(playHeight * videoScale);
        }
        if (filterPartHandler != null) {
            // 画布高度自适应
            filterPartHandler.setCanvasHeight(playHeight);
        }
    }

    public boolean isPlaybackRunning() {
        if (videoPlayer != null) {
            return videoPlayer.isStarted();
        }
        return false;
    }

    /**
     * Convenience overload: the factory builds the filter for the given type and it is applied as
     * the effect.
     */
    public void setVideoEffect(GPUFilterType filterType) {
        GPUImageFilter effect = GPUFilterFactory.createFilterForType(getContext(), filterType);
        setVideoEffect(effect);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById can resolve them right away.
        inflater.inflate(R.layout.view_video_play, this, true);
        playView = (OESPlayView) findViewById(R.id.oes_play_view);
        alignmentLineView = (AlignmentLineView) findViewById(R.id.alignment_line_view);
        stickerView = (TouchStickerView) findViewById(R.id.draw_sticker_view);
        watermarkView = (ImageView) findViewById(R.id.img_watermark);
        watermarkMaskView = (ImageView) findViewById(R.id.img_watermark_mask);
        watermarkDelView = (ImageView) findViewById(R.id.img_watermark_del);
        watermarkButton = (LinearLayout) findViewById(R.id.btn_watermark);
        watermarkMaskButton = (LinearLayout) findViewById(R.id.btn_watermark_mask);
        drawFrameView = (DrawFrameView) findViewById(R.id.draw_frame_view);
        touchAnimView = (TouchAnimView) findViewById(R.id.touch_sticker_view);
        // The touch-animation view toggles playback. onStart returns true only when it resumed
        // playback; it returns false when it paused, or when there is no player yet.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public void onStop() {
                if (playStateListener != null) {
                    playStateListener.onPause();
                }
                pausePlayback();
            }

            @Override
            public void onTouchUp() {
                if (playStateListener != null) {
                    playStateListener.onRelease();
                }
            }

            @Override
            public boolean onStart() {
                if (videoPlayer == null) {
                    return false;
                }
                if (videoPlayer.isPlaying()) {
                    if (playStateListener != null) {
                        playStateListener.onPause();
                    }
                    pausePlayback();
                    return false;
                } else {
                    if (playStateListener != null) {
                        playStateListener.onPlay();
                    }
                    resumePlayback();
                    return true;
                }
            }
        });
    }

    public boolean hasTransitionTexture() {
        return (playView.mGPUImage.getRenderer().getTransSurfaceTexture() != null);
    }

    /**
     * Values last pushed by updateCropParams, used to skip repeated layouts. They start at zero
     * and false, so the first call with non-zero input always applies.
     */
    private int lastCropX;
    private int lastCropY;
    private int lastTranslateX;
    private int lastRotate;
    private int lastPlayWidth;
    private int lastPlayHeight;
    private boolean lastMirror;
    private boolean lastFlip;
    private boolean layoutPending;

    /**
     * Returns early when the crop, rotation, play size, mirror and flip values all match the last
     * ones pushed, unless layoutPending is set. getNowPart is dereferenced, so callers only reach
     * this after checking that a current part exists.
     */
    public void updateCropParams(int cropX, int cropY, int translateX, int rotate) {
        if (cropX == lastCropX && cropY == lastCropY
                && translateX == lastTranslateX && rotate == lastRotate
                && playWidth == lastPlayWidth && playHeight == lastPlayHeight
                && lastMirror == getNowPart().isMirror() && lastFlip == getNowPart().isFlip() && !layoutPending) {
            return;
        }
        lastCropX = cropX;
        lastCropY = cropY;
        lastTranslateX = translateX;
        lastRotate = rotate;
        lastPlayWidth = playWidth;
        lastPlayHeight = playHeight;
        lastMirror = getNowPart().isMirror();
        lastFlip = getNowPart().isFlip();
        playView.setValidWidthScale(getNowPart().getValidWidthScale());
        playView.setValidHeightScale(getNowPart().getValidHeightScale());
        VideoPart part = getNowPart();
        // The surface receives the crop inputs, the play size and the current part's mirror and
        // flip. The overlays below are then sized to the same play rectangle so that touches and
        // drawings line up with the video.
        playView.setVideoLayout(cropX, cropY, playWidth, playHeight, translateX, rotate, part.isMirror(), part.isFlip());
        // A single params instance is shared between touchAnimView and drawFrameView, so both
        // always get identical dimensions.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchAnimView.getLayoutParams();
        params.width = playWidth;
        params.height = playHeight;
        touchAnimView.setLayoutParams(params);
        drawFrameView.setLayoutParams(params);
        stickerView.layoutCanvas(playWidth, playHeight);
        RelativeLayout.LayoutParams alignmentMuParams = (RelativeLayout.LayoutParams) alignmentLineView.getLayoutParams();
        alignmentMuParams.width = playWidth;
        alignmentMuParams.height = playHeight;
        alignmentLineView.setLayoutParams(alignmentMuParams);
        ImageOverlay watermarkPart = videoProject.getSoundtrack();
        if (watermarkPart != null) {
            RelativeLayout.LayoutParams btnlayoutParams = (RelativeLayout.LayoutParams) watermarkButton.getLayoutParams();
            // The watermark's end margin is the horizontal letterbox plus a ratio of the play
            // width. For a 1080-wide view, a play width of 810 and a ratio of 0.05, that gives 135
            // + 41 = 176 px. The bottom margin is built the same way from the heights.
            btnlayoutParams.setMarginEnd((getWidth() - playWidth) / 2 + Math.round(playWidth * watermarkPart.getRatioMid()));
            btnlayoutParams.bottomMargin = (getHeight() - playHeight) / 2 + Math.round(playHeight * watermarkPart.getRatioHigh());
            watermarkButton.setLayoutParams(btnlayoutParams);
            watermarkMaskButton.setLayoutParams(btnlayoutParams);
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) watermarkView.getLayoutParams();
            // The watermark width is a ratio of the play width, and its height follows from the
            // overlay's aspect ratio. The mask image takes the same size so that it covers the
            // watermark exactly.
            imgParams.width = Math.round(playWidth * watermarkPart.getRatioLow());
            imgParams.height = Math.round(imgParams.width / watermarkPart.getAspectRatio());
            watermarkView.setLayoutParams(imgParams);
            watermarkMaskView.setLayoutParams(imgParams);
        }
    }

    /**
     * Creates the transition texture if any part has a head transition and it is still missing. It
     * drops the texture when no part has one, and leaves it alone in all other cases.
     */
    public void updateTransitionTexture() {
        boolean hasTransition = false;

        for (VideoPart part : videoProject.getVideoParts()) {
            if (part.getHeadTransition() != null) {
                hasTransition = true;
                break;
            }
        }
        if (hasTransition) {
            if (!hasTransitionTexture()) {
                createTransTexture();
            }
        } else {
            if (hasTransitionTexture()) {
                refreshRender();
            }
        }
    }

    /**
     * The checks are ordered so that a null project returns before videoPlayer is dereferenced. A
     * player only exists once setVideoProject has run initPlayer.
     */
    private void startLoadIfReady() {
        if (!sizeReady || loadPending || videoProject == null || videoPlayer.isPrepared())
            return;

        loadPending = true;

        // Once the GL texture exists, the player is prepared on the handler thread. Layout,
        // background and transition texture are set up next, and playback resumes 100 ms later.
        playView.bindTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int textureId, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.prepare(textureId, surfaceTexture);
                        refreshPlayer();
                        updateTransitionTexture();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resumePlayback();
                            }
                        }, 100);
                    }
                });
            }
        });
        // Posted so that the play view is sized and shown after the current message, with the size
        // already known.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPlayView();
            }
        });
    }
    /**
     * Applies either a blurred background or the resource's bitmap, then pushes the crop layout
     * when a source and current part exist, and finally renders and updates the show handler.
     */
    private void refreshPlayer() {
        if (videoPlayer == null)
            return;
        updateSize();

        if (videoProject.getBackgroundRes() instanceof BlurBackgroundRes) {
            playView.setUesBgBlur(true);
        } else {
            playView.setUesBgBlur(false);
            if (videoProject != null && videoProject.getBackgroundRes() != null) {
                playView.setBgImage(videoProject.getBackgroundRes().getLocalImageBitmap());
            }
        }

        if (videoPlayer != null && videoPlayer.getVideoSource() != null && videoPlayer.getCurrentPart() != null) {
            updateCropParams(
                    videoPlayer.getTotalFrames(), videoPlayer.getFrameCount(),
                    videoPlayer.getVideoSource().getRotation(), videoPlayer.getCurrentPart().getRotate()
            );
        }

        playView.requestRender();
        updateShowHandler();
        requestLayout();
    }
    /**
     * Gives the GL view exactly the play rectangle and makes it visible.
     */
    private void showPlayView() {
        updateSize();
        playView.getLayoutParams().width = playWidth;
        playView.getLayoutParams().height = playHeight;
        playView.requestLayout();
        playView.setVisibility(VISIBLE);
    }

    public void seekTo(long mcos) {
        if (videoPlayer != null) {
            videoPlayer.seekTime(mcos);
        }
    }

    public void removeSticker(VideoSticker sticker) {
        stickerView.removeSticker(sticker);
    }

    /**
     * Returns false when there is no controller; otherwise it returns whatever the controller's
     * selectPart returns for the part.
     */
    public boolean switchToPart(VideoPart part) {
        if (videoController != null) {
            return videoController.selectPart(part, null);
        }
        return false;
    }

    public void addSticker(VideoSticker sticker) {
        stickerView.addSticker(sticker);
    }

    public void updateStickerTime(long time) {
        if (stickerView != null) {
            stickerView.setPreviewTime(time);
        }
    }

    /**
     * The resource is stored on the project when one exists, and is then applied to the GL view. A
     * null resource is not a BlurBackgroundRes, so it reaches the else branch and is dereferenced;
     * pass a non-null value.
     */
    public void setBackground(BackgroundRes backgroundRes) {
        if (videoProject != null) {
            videoProject.setBackground(backgroundRes);
        }

        if (backgroundRes instanceof BlurBackgroundRes) {
            playView.setUesBgBlur(true);
        } else {
            playView.setUesBgBlur(false);
            playView.setBgImage(backgroundRes.getLocalImageBitmap());
        }
    }

    /**
     * Returns null until setVideoProject has created the handler.
     */
    public FilterPart createFilterPart(GPUFilterType type, long start, long end) {
        if (filterPartHandler != null) {
            return filterPartHandler.createFilterPart(type, start, end);
        }
        return null;
    }

    /**
     * Calls filterPartHandler with no null check, so this needs a project to be set first.
     */
    public void applyFilterPart(FilterPart part) {
        filterPartHandler.changeFilterPart(part);
    }

    /**
     * Removes the watermark: it clears the image, hides both watermark buttons, recycles the
     * overlay bitmap and nulls the project's soundtrack. With that gone, updateCropParams skips
     * watermark placement.
     */
    public void clearBackground() {
        watermarkView.setImageBitmap(null);
        watermarkButton.setVisibility(GONE);
        watermarkMaskButton.setVisibility(GONE);
        if (videoProject != null) {
            ImageOverlay watermarkPart = videoProject.getSoundtrack();
            if (watermarkPart != null) {
                watermarkPart.recycleBitmap();
            }
            videoProject.setSoundtrack((ImageOverlay) null);
        }
    }

    /**
     * Returns the animation part that touchAnimView starts for the given class.
     */
    public AbsTouchAnimPart startTouchAnim(Class touchAnim) {
        return touchAnimView.startFrameAnim(touchAnim);
    }

    /**
     * Frame parts are created by drawFrameView over the time range start to end.
     */
    public FramePart addFrame(FrameRes frameRes, long start, long end) {
        return drawFrameView.createFramePart(frameRes, start, end);
    }


}
