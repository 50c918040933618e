/*
 * Shows a row of operation buttons and one adjustment panel at a time (crop, volume, adjust,
 * filter, speed, photo time, photo animation) for a single part of a video project. bindPart must
 * run first: it stores the project, the part and the play view, adds buttons that depend on the
 * part's type and the part count, and may install a canvas touch listener that moves, scales and
 * rotates the part. Every show method first calls hideCurrentView, which closes all panels
 * (committing their changes and notifying the listener) and reports whether the tapped panel was
 * already open, so a second tap closes it. The panel fields stay null while closed, and
 * currentView tracks the panel last opened.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.FilterItemMananger;
import com.renravo.clipcut.view.VideoPlayView;
import com.renravo.clipcut.widgets.adapters.FilterAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 编辑Part的控件
 */

public class VideoPartEditView extends FrameLayout {
    /**
     * Holds at most one panel; every hide method empties it with removeAllViews rather than
     * removing only its own panel.
     */
    private FrameLayout contentLayout;
    /**
     * Button row; tapping the background of this view or calling resetOperate triggers its
     * clickDone.
     */
    private PartOperateView partOperateView;

    private NormalAdjustBarView normalAdjustBar;
    private VideoFrameAdjustView frameAdjustView;//视频裁切及翻转等
    private SpeedView speedView;
    private FilterBar filterBar;
    private PhotoTimeAdjustView timeAdjustView;
    private PhotoAnimsView animsView;
    private AudioVolumeAdjustView volumeAdjustView;
    /**
     * Null when no panel is open; show methods read it before hiding to decide whether to play the
     * show animation, and hideCurrentView compares it to decide on toggling.
     */
    private View currentView;//当前显示的View

    private PartEditListener listener;
    private VideoPlayView playView;//VideoPlayView的引用，用于获取NowPart和设置过滤器和crop时会用到

    /**
     * The part passed to bindPart; the crop and adjust panels act on playView.getNowPart()
     * instead, while the volume and time panels use this field.
     */
    private VideoPart selectedPart;
    private VideoProject timeline;//Part所属的动态MV

    /**
     * Used to run refreshLayout after the current callback returns, and for the 100 ms and 1000 ms
     * delayed calls below.
     */
    private Handler handler = new Handler();

    private void showCropPanel() {
        // Read before hideCurrentView, because that call can clear currentView.
        boolean isFirstShow = currentView == null;
        if (hideCurrentView(frameAdjustView)) return;

        // Replaces any canvas listener set by bindPart, so drags and pinches now change the crop
        // of the part under the play head. hideFrameAdjust sets the listener to null on close and
        // does not restore the bindPart one.
        playView.setPlayVideoTouchListener(new OESPlayView.PlayTouchListener() {
            @Override
            public void onTouchEnd() {

            }

            @Override
            public void onMove(float xOffset, float yOffset) {
                VideoPart nowPart = playView.getNowPart();
                nowPart.postTranslateXCrop(xOffset);
                nowPart.postTranslateYCrop(yOffset);
                playView.updateShowHandler();
            }


            @Override
            public void onScale2(float scale) {
                VideoPart nowPart = playView.getNowPart();
                nowPart.postScaleCrop(scale);
                playView.updateShowHandler();
            }

            @Override
            public void onTouchStart() {

            }

            @Override
            public void onRotate(float rotation) {

            }
        });
        playView.setShowCropLine(true);

        if (frameAdjustView == null) {
            frameAdjustView = new VideoFrameAdjustView(getContext(), playView.getNowPart());
            currentView = frameAdjustView;
            if (isFirstShow) {
                setShowAnimToView(currentView);
            }
            frameAdjustView.setOnFrameAdjustListener(new VideoFrameAdjustView.FrameAdjustListener() {
                @Override
                public void onRotateXChanged(int progress) {
                    // Maps slider progress to degrees: 0 gives -30, 500 gives round(30) - 30 = 0,
                    // and 1000 gives 30.
                    float r = Math.round(progress / 1000.0f * 60) - 30;
                    playView.getNowPart().setRotateXCrop(r);
                    playView.updateShowHandler();
                }

                @Override
                public void onRotateYChanged(int progress) {
                    float r = Math.round(progress / 1000.0f * 60) - 30;
                    playView.getNowPart().setRotateYCrop(r);
                    playView.updateShowHandler();
                }

                @Override
                public void onScaleChanged(int progress) {
                    // Progress 0 gives scale 1, 500 gives 1.5 and 1000 gives 2.
                    float s = progress / 1000.0f + 1;
                    playView.getNowPart().setScaleCrop(s);
                    playView.updateShowHandler();
                }

                @Override
                public void onRotateZChanged(int progress) {
                    float r = Math.round(progress / 1000.0f * 60) - 30;
                    playView.getNowPart().setRotateZCrop(r);
                    playView.updateShowHandler();
                }

                // Resets every crop transform plus mirror and flip to their neutral values; the
                // posted refreshLayout redraws after the callback finishes.
                @Override
                public void onRecover() {
                    VideoPart nowPart = playView.getNowPart();
                    if (nowPart != null) {
                        nowPart.setScaleCrop(1);
                        nowPart.setRotateXCrop(0);
                        nowPart.setRotateYCrop(0);
                        nowPart.setRotateZCrop(0);
                        nowPart.setTranslateXCrop(0);
                        nowPart.setTranslateYCrop(0);
                        nowPart.setMirror(false);
                        nowPart.setFlip(false);
                        handler.post(() -> {
                            playView.refreshLayout();
                        });
                    }
                }

                @Override
                public void onFlip() {
                    // Flip and mirror save the draft at once; slider and gesture crop changes are
                    // saved only when hideFrameAdjust runs.
                    playView.getNowPart().setFlip(!playView.getNowPart().isFlip());
                    handler.post(() -> {
                        playView.refreshLayout();
                    });
                    if (listener != null) {
                        listener.onSaveMementosToDraft();
                    }
                }

                @Override
                public void onMirror() {
                    playView.getNowPart().setMirror(!playView.getNowPart().isMirror());
                    handler.post(() -> {
                        playView.refreshLayout();
                    });
                    if (listener != null) {
                        listener.onSaveMementosToDraft();
                    }
                }
            });
            contentLayout.addView(frameAdjustView);
        }
    }

    /**
     * Copies the selected part's volume to every other part, but only while the panel exists and
     * its apply-to-all option is on; otherwise it does nothing.
     */
    private void applyVolumeToAll() {
        if (volumeAdjustView != null) {
            if (volumeAdjustView.isAllSelected()) {//对所有的音量都起作用
                for (VideoPart part : timeline.getVideoParts()) {
                    if (selectedPart != part) {
                        part.setAudioVolume(selectedPart.getAudioVolume());
                    }
                }
            }
        }
    }

    private void showVolumePanel() {
        boolean isFirstShow = currentView == null;
        // Runs before hideCurrentView because hideVolumePanel drops volumeAdjustView, after which
        // the apply-to-all choice can no longer be read.
        applyVolumeToAll();
        if (hideCurrentView(volumeAdjustView)) return;

        if (volumeAdjustView == null) {
            volumeAdjustView = new AudioVolumeAdjustView(getContext());
            currentView = volumeAdjustView;
            if (isFirstShow) {
                setShowAnimToView(currentView);
            }
            volumeAdjustView.setPart(selectedPart);
            volumeAdjustView.setOnDoneListener(v -> {
                applyVolumeToAll();
            });
            contentLayout.addView(volumeAdjustView);
        }
    }

    public interface PartEditListener {
        //由于每一个Part的Duration发生了改变，会理新调用重新计算所有Part的时间
        void onUpdateMultipleTracks();
        //对Part进行旋转
        void onClickRotate();
        //反转
        void onClickReverse(VideoPart part);
        //保存Memento到草稿箱
        void onSaveMementosToDraft();

        /**
         * Posted 100 ms after the speed panel closes, once the preview frame has been moved.
         */
        void updateVideoProgress();

        void onPlay();

        void onPause();

        /**
         * Called when the photo time panel closes with changes.
         */
        void onAlignmentXScroll();
    }


    /**
     * Clears the whole content frame, relying on it holding only the current panel.
     */
    private void hideNormalAdjustBar() {
        if (normalAdjustBar != null) {
            contentLayout.removeAllViews();
        }
        normalAdjustBar = null;
    }

    /**
     * Also releases the filter bar before dropping it; the bar's back button calls this directly.
     */
    private void hideFilterBar() {
        if (filterBar != null) {
            contentLayout.removeAllViews();
            filterBar.release();
        }
        filterBar = null;
    }

    /**
     * Turns off crop gestures and crop lines. The draft is saved on every call, even when the crop
     * panel was not open, and hideCurrentView calls this on every panel switch.
     */
    private void hideFrameAdjust() {
        if (frameAdjustView != null) {
            contentLayout.removeAllViews();
            playView.setPlayVideoTouchListener(null);
            frameAdjustView = null;
            playView.setShowCropLine(false);
        }
        if (listener != null) {
            listener.onSaveMementosToDraft();
        }
    }

    /**
     * After a speed change, part lengths may differ, so track times are recomputed and the preview
     * moves to the first frame of the part under the play head.
     */
    private void hideSpeedView() {
        if (speedView != null) {
            contentLayout.removeAllViews();
            if (listener != null) {
                listener.onUpdateMultipleTracks();//因为可能改变了Duration，需要重新计算
            }
            // Sums the frame lengths of the parts before the now part; with parts of 90 and 60
            // frames and the now part third, the preview goes to frame 150.
            int previewIndex = 0;//重新定位预览的位置
            for (VideoPart part : timeline.getVideoParts()) {
                if (part == playView.getNowPart()) break;
                else previewIndex += part.getFrameLength();
            }
            playView.setPreviewFrameNumber(previewIndex);

            // Delayed 100 ms so the progress update follows the preview repositioning.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.updateVideoProgress();
                    }
                }
            }, 100);
        }
        speedView = null;
    }

    private void hideVolumePanel() {
        if (volumeAdjustView != null) {
            // Saves the draft only when the panel reports a change.
            if (volumeAdjustView.isChanged()) {
                if (listener != null) {
                    listener.onSaveMementosToDraft();
                }
            }
            contentLayout.removeAllViews();
        }
        volumeAdjustView = null;
    }

    public void resetOperate(){
        // Same effect as tapping the background of this view, which initViews wires to clickDone.
        partOperateView.clickDone();
    }
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view; the layout must provide content_fl and part_operate.
        layoutInflater.inflate(R.layout.view_base_part_edit, this, true);
        contentLayout = (FrameLayout) findViewById(R.id.content_fl);
        partOperateView = (PartOperateView) findViewById(R.id.part_operate);

        setOnClickListener(v -> partOperateView.clickDone());
    }

    private void setHideAnimToView(View currentView) {
        // The hide animation is attached only when ClippingApplication.isHighPhone is true; the
        // view is then removed by the hide methods.
        if (currentView != null && ClippingApplication.isHighPhone) {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
            currentView.clearAnimation();
            currentView.setAnimation(a);
        }
    }

    private void setShowAnimToView(View currentView) {
        if (currentView != null) {
            // Show animations are likewise limited to high phones, and callers attach them only
            // when no panel was open before.
            if (ClippingApplication.isHighPhone) {
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
                currentView.clearAnimation();
                currentView.setAnimation(a);
            }
        }
    }


    public VideoPart getVideoPart() {
        return selectedPart;
    }

    public void setCutEnable(boolean isEnable){
        partOperateView.setCutEnable(isEnable);
    }

    public VideoPartEditView(Context context) {
        super(context);
        initViews();
    }

    public VideoPartEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setListener(PartEditListener listener) {
        this.listener = listener;
    }

    public void setPartOperateListener(PartOperateView.PartOperateListener listener) {
        partOperateView.setPartOperateListener(listener);
    }
    private void showAdjustBar() {
        // Binds the bar to the part under the play head, not selectedPart; the vignette option
        // follows the project setting.
        boolean isFirstShow = currentView == null;
        if (hideCurrentView(normalAdjustBar)) return;

        if (normalAdjustBar == null) {
            normalAdjustBar = new NormalAdjustBarView(getContext(), timeline.isUseVignette());
            currentView = normalAdjustBar;
            if (isFirstShow) {
                setShowAnimToView(currentView);
            }
            normalAdjustBar.setListener(new NormalAdjustBarView.FilterChangeListener() {
                @Override
                public void onFiltersChanged() {
                    if (playView != null) {
                        // Pushes the now part's combined filter to the player so changes show
                        // immediately.
                        playView.setVideoFilter(playView.getNowPart().getVideoPartFilters().getVideoFilter());
                    }
                }
            });
            normalAdjustBar.bindVideoPart(timeline, playView.getNowPart(), false);
            normalAdjustBar.setBackgroundColor(getResources().getColor(com.mivimex.giphy.R.color.bg_bar_color));
            contentLayout.addView(normalAdjustBar);
        }
    }

    //		隐藏所有面板并返回当前的View是否是showingView
    private boolean hideCurrentView(View showingView) {
        // Example: with crop open, tapping crop again matches currentView, plays the hide
        // animation, clears currentView and returns true, so the caller stops after the panel is
        // removed. Tapping volume instead leaves isCurrent false and currentView unchanged until
        // the volume view replaces it.
        boolean isCurrent = false;
        if (currentView != null && currentView == showingView) {
            setHideAnimToView(currentView);
            currentView = null;
            isCurrent = true;
        }

        // Each hide method is called whether or not its panel is open; apart from hideFrameAdjust,
        // each does nothing but null its field when its panel is closed.
        hideSpeedView();
        hideNormalAdjustBar();
        hideFilterBar();
        hideFrameAdjust();
        hideAnimPanel();
        hideTimePanel();
        hideVolumePanel();

        return isCurrent;
    }

    public boolean isAnimShowing() {
        // True from the moment the animation panel is created until hideAnimPanel drops it.
        return animsView != null;
    }

    /**
     * Must run before any panel is opened, since all of them read timeline and playView. Photo
     * parts get animation, time, adjust, filter and rotate buttons; video parts get speed, volume,
     * crop, adjust, filter, reverse and rotate.
     */
    public void bindPart(VideoProject timeline, final VideoPart part, final VideoPlayView playView) {
        this.timeline = timeline;
        selectedPart = part;
        this.playView = playView;

        partOperateView.setPart(part);
        if (timeline.getVideoCount() == 1) {
            //只有一个视频的时候就不能删除和排序了
            partOperateView.removeDeleteButton();
            partOperateView.removeMoveButton();
        }

        if (part instanceof ImageVideoPart) {
            partOperateView.removeSplitButton();

            partOperateView.addCustomButton(R.drawable.btn_photo_edit_anim_selector, R.string.animation, new OnClickListener() {//动画
                @Override
                public void onClick(View v) {
                    showAnimPanel(part);
                }
            });
            partOperateView.addCustomButton(R.drawable.btn_photo_edit_time_selector, R.string.time, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePanel((ImageVideoPart) part);
                }
            });

            partOperateView.addCustomButton(R.drawable.btn_single_adjust_selector, R.string.adjust, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdjustBar();
                }
            });
            partOperateView.addCustomButton(R.drawable.btn_video_edit_filter_selector, R.string.filter, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPanel(part);
                }
            });
            partOperateView.addButton(R.drawable.btn_edit_rotate_selector, R.string.rotate, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickRotate();
                    }
                }
            });
        } else {
            partOperateView.addCustomButton(R.drawable.btn_edit_speed_selector, R.string.speed, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedPanel(part);
                }
            });

            View volume = partOperateView.addCustomButton(R.drawable.btn_part_volume_selector, R.string.volume, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVolumePanel();
                }
            });

            partOperateView.addCustomButton(R.mipmap.img_bar_crop, R.string.crop, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCropPanel();
                }
            });

            partOperateView.addCustomButton(R.drawable.btn_single_adjust_selector, R.string.adjust, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdjustBar();
                }
            });

            partOperateView.addCustomButton(R.drawable.btn_video_edit_filter_selector, R.string.filter, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPanel(part);
                }
            });
            ImageView imageView = volume.findViewById(R.id.image_view);
            // Converts 0.5 dp to pixels for a small inset around the volume icon.
            int p = DisplayUtil.dip2px(getContext(), 0.5f);
            imageView.setPadding(p, p, p, p);

            partOperateView.addButton(R.drawable.btn_edit_reversed_selector, R.string.reverse, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickReverse(part);
                    }
                }
            });
            partOperateView.addButton(R.drawable.btn_edit_rotate_selector, R.string.rotate, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickRotate();
                    }
                }
            });
        }

        // Canvas gestures are enabled unless the canvas follows the video scale and the project
        // has exactly one video; they transform the bound part, not the now part.
        if (!timeline.isCanvasScaleFollowVideo() || timeline.getVideoCount() != 1) {
            playView.setPlayVideoTouchListener(new OESPlayView.PlayTouchListener() {
                @Override
                public void onTouchEnd() {
                    playView.hideAlignmentLine();
                }

                @Override
                public void onRotate(float deltaRotation) {
                    // The alignment line is shown from touch start until touch end.
                    part.postRotateVideo(deltaRotation);
                playView.updateShowHandler();
                }

                @Override
                public void onMove(float xOffset, float yOffset) {
                    part.postTranslateXVideo(xOffset);
                    part.postTranslateYVideo(yOffset);
                    playView.updateShowHandler();
                }

                @Override
                public void onScale2(float scale) {
                    part.postScaleVideo(scale);
                    playView.updateShowHandler();
                }

                @Override
                public void onTouchStart() {
                    playView.showAlignmentLine();
                }
            });

            // Shows the alignment line briefly after binding and hides it 1000 ms later, if a play
            // view is still set.
            playView.showAlignmentLine();
            handler.postDelayed(() -> {
                if (playView != null) {
                    playView.hideAlignmentLine();
                }
            }, 1000);
        }
        // Called after all buttons are added so the row can size itself to them.
        partOperateView.updateLayoutWidth();
    }

    /**
     * With a null part, a chosen filter goes to every part and clears their alone flag; with a
     * part, only that part changes and it is marked alone. The buttons in bindPart always pass the
     * bound part.
     */
    private void showFilterPanel(VideoPart part) {
        boolean isFirstShow = currentView == null;
        if (hideCurrentView(filterBar)) return;
        if (filterBar == null) {
            filterBar = new FilterBar(getContext(), timeline.isUseVignette());
            filterBar.init();
            filterBar.setBackgroundColor(getResources().getColor(com.mivimex.giphy.R.color.bg_bar_color));
            currentView = filterBar;
            if (isFirstShow) {
                setShowAnimToView(currentView);
            }
            FilterItemMananger itemManager = FilterItemMananger.getInstance(getContext());
            filterBar.setBackOnClickListener(v -> hideFilterBar());

            if (part != null && part.getVideoPartFilters() != null) {
                // Preselects the list entry whose GPU filter type equals the part's type; if none
                // matches, position stays 0. The selection is set through a static method on
                // FilterAdapter.
                int position = 0;
                GPUFilterType gpuFilterTye = part.getVideoPartFilters().getFilterType();
                for (int i = 0; i < itemManager.getCount(); i++) {
                    FilterRes filterRes = (FilterRes) itemManager.getRes(i);
                    GPUFilterType type = filterRes.getGpuFilterType();
                    if (gpuFilterTye == type) {
                        position = i;
                        break;
                    }
                }
                FilterAdapter.setSelectedPosition(position);
            }

            filterBar.setFilterOnItemClickListener(new FilterAdapter.OnFilterItemClickListener() {
                @Override
                public void itemClick(View view, int position) {
                    FilterRes filterRes = (FilterRes) itemManager.getRes(position);
                    GPUFilterType gpuFilterType = filterRes.getGpuFilterType();
                    if (part == null) {
                        for (VideoPart p : timeline.getVideoParts()) {
                            p.getVideoPartFilters().setFilterType(gpuFilterType);
                            p.getVideoPartFilters().buildFilters();
                            p.setAloneFilter(false);
                        }
                    } else {
                        part.getVideoPartFilters().setFilterType(gpuFilterType);
                        part.getVideoPartFilters().buildFilters();
                        part.setAloneFilter(true);
                    }

                    // The player shows the now part's filter, which can differ from the edited
                    // part when another part is under the play head.
                    VideoPart nowPart = playView.getNowPart();
                    if (nowPart != null) {
                        playView.setVideoFilter(nowPart.getVideoPartFilters().getVideoFilter());
                    }
                    if (listener != null) {
                        listener.onSaveMementosToDraft();
                    }
                }

            });
            contentLayout.addView(filterBar);
        }
    }

    private void showSpeedPanel(final VideoPart part) {//变速
        boolean isFirstShow = currentView == null;
        // A null part returns before hideCurrentView, so any open panel stays open.
        if (part == null) return;
        if (hideCurrentView(speedView)) return;


        if (speedView == null) {
            speedView = new SpeedView(getContext());
            currentView = speedView;

            if (isFirstShow) {
                setShowAnimToView(currentView);
            }
            contentLayout.addView(speedView);

            speedView.setListener(new SpeedView.SpeedChangeListener() {
                @Override
                public void onSpeedChanged(int changedFrameCount) {
                    listener.onPause();
                    // Adds the frame offset inside the now part to the frame lengths of the parts
                    // before the bound part; all times are then recomputed from the first part.
                    int previewIndex = playView.getNowPartFrameNumber();
                    for (VideoPart p : timeline.getVideoParts()) {
                        if (p == part) break;
                        else previewIndex += p.getFrameLength();
                    }
                    timeline.recalcTimesFrom(0);
                    playView.setPreviewFrameNumber(previewIndex);
                    listener.onSaveMementosToDraft();
                }
            });
            int startFrameIndex = 0;
            // When the bound part is under the play head, the speed view starts at the current
            // frame inside it; otherwise it starts at 0.
            if (part == playView.getNowPart()) {
                startFrameIndex = playView.getNowPartFrameNumber();
            }
            speedView.bind(timeline, part, startFrameIndex);

            if (part != playView.getNowPart()) {//MV的预览位置，定位在所在Part的第一帧
                // Example: parts of 90 and 60 frames before the bound part give a preview frame of
                // 151, one past their sum.
                int frameIndex = 0;
                for (VideoPart p : timeline.getVideoParts()) {
                    if (p == part) break;
                    else frameIndex += p.getFrameLength();
                }
                playView.setPreviewFrameNumber(frameIndex + 1);
            }
        }
    }

    public void showTimePanel(ImageVideoPart part) {
        boolean isFirstShow = currentView == null;
        if (hideCurrentView(timeAdjustView)) return;

        // Pauses playback before the time panel opens; its edits are committed in hideTimePanel.
        if (listener != null) {
            listener.onPause();
        }

        if (timeAdjustView == null) {
            timeAdjustView = new PhotoTimeAdjustView(getContext());
            currentView = timeAdjustView;

            if (isFirstShow) {
                setShowAnimToView(currentView);
            }

            timeAdjustView.bindVideo(timeline, part);
            contentLayout.addView(timeAdjustView);
        }
    }

    public void hideTimePanel() {
        if (timeAdjustView != null) {
            // On change, applies the new frame range and rebuilds animations for every photo part
            // that has a builder, or only for the selected part when apply-to-all is off. It then
            // recomputes all times and saves the draft. The listener is used without a null check
            // in this branch.
            if (timeAdjustView.isChanged()) {
                timeAdjustView.applyFrameRange();
                listener.onUpdateMultipleTracks();
                listener.onAlignmentXScroll();
                if (timeAdjustView.isApplyToAll()) {
                    for (VideoPart part : timeline.getVideoParts()) {
                        if (part instanceof ImageVideoPart) {
                            if (part.getVideoAnimBuilder() != null) {
                                part.getVideoAnimBuilder().builder(part);
                            }
                        }
                    }
                } else {
                    // Requires the bound part to be a photo part; bindPart offers the time button
                    // only for those.
                    ImageVideoPart imageVideoPart = (ImageVideoPart) selectedPart;
                    if (imageVideoPart.isUseAnimators()) {
                        imageVideoPart.getVideoAnimBuilder().builder(imageVideoPart);
                    }
                }
                timeline.recalcTimesFrom(0);
                if (listener != null) {
                    listener.onSaveMementosToDraft();
                }
            }
            contentLayout.removeAllViews();
            timeAdjustView = null;
            // Tracks are recomputed on every close, so after a change this listener method runs
            // twice.
            if (listener != null) {
                listener.onUpdateMultipleTracks();
            }
        }
    }

    public void showAnimPanel(VideoPart part) {
        boolean isFirstShow = currentView == null;
        if (hideCurrentView(animsView)) return;

        // Pauses before the panel opens; playback restarts only when an animation is picked.
        if (listener != null) {
            listener.onPause();
        }

        if (animsView == null) {
            animsView = new PhotoAnimsView(getContext(), part, timeline);
            currentView = animsView;

            if (isFirstShow) {
                setShowAnimToView(currentView);
            }

            contentLayout.addView(animsView);

            animsView.setListener(new com.renravo.clipcut.widgets.adapters.TransitionAdapter.OnTransitionSelectedListener() {
                @Override
                public void onTransitionSelected(VideoAnimRes animRes) {
                    // Only resources with an animation class trigger a preview. Parts longer than
                    // 3000 time units are sped up to last 3000; a length of 6000 gives a multiple
                    // of 2.0.
                    if (animRes.getAnimClass() != null) {
                        if (part.getLengthInTime() > 3000.0) {
                            part.setPlaySpeedMultiple((float) (part.getLengthInTime() / 3000.0));//变速到3秒钟
                        }
                        VideoPart videoPart = animsView.getVideoPart();
                        int index = timeline.indexOfVideoPart(videoPart);

                        int han = 0;
                        // Sums the frame lengths of the parts before the panel's part; playback
                        // jumps one frame past that sum and starts 100 ms later.
                        for (int i = 0; i < index; i++) {
                            VideoPart p = timeline.getVideoPart(i);
                            han += p.getFrameLength();
                        }
                        playView.setPlayFrameNumber(han + 1);
                        handler.postDelayed(() -> {
                            if (listener != null) {
                                listener.onPlay();
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    public void hideAnimPanel() {
        if (animsView != null) {
            // Commits the chosen animation and resets the speed multiple to 1, undoing the preview
            // speed-up before saving the draft.
            animsView.applyAnim(animsView.getAnimRes());
            animsView.getVideoPart().setPlaySpeedMultiple(1);
            if (listener != null) {
                listener.onSaveMementosToDraft();
            }
            contentLayout.removeAllViews();
            // The pause runs 100 ms later, after any play posted by an animation pick.
            handler.postDelayed(() -> {
                if (listener != null) {
                    listener.onPause();
                }
            }, 100);
        }
        animsView = null;
    }

}
