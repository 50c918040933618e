package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioEffectPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.RecorderAudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.PicPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.ShareLogger;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 视频工程，包含视频块、图片块、滤镜块、音频块和贴图等
 * 记录保存路径等基本属性
 */
public class VideoProject implements ObjectOriginator {
    /**
     * 视频分辨率枚举
     */
    private DpiLevel outputResolution = DpiLevel.DPI_1080;

    /**
     * 帧时长
     */
    private double frameWaitTime;
    /**
     * 背景对象
     */
    private BackgroundRes backgroundRes;
    /**
     * 是否硬件二倍采样
     */
    private boolean hardwareSizeSupported;
    /**
     * Copied to and from ProjectMemento and read through isUseVignette.
     */
    private boolean useVignette;

    /**
     * 保存视频路径
     */
    protected String saveVideoPath = "";
    /**
     * Optional overlay set through setSoundtrack; it is not written to the memento, so a restore
     * leaves it as it was.
     */
    private ImageOverlay soundtrack;

    /**
     * 记录视频时间格式文本
     */
    private SimpleDateFormat timeFormat;

    /**
     * 视频各个块
     */
    private List<VideoPart> videoParts = new ArrayList<VideoPart>();

    /**
     * 图片块
     */
    private List<PicPart> picParts;

    /**
     * 特效触摸块列表
     */
    private List<TimedItem> touchAnimParts;

    /**
     * 画框块列表
     */
    private List<TimedItem> frameParts;

    /**
     * 贴图列表
     */
    private List<VideoSticker> stickers;

    /**
     * Audio direction for reversing; it defaults to REVERSE and, like reverseMode, is not saved in
     * the memento.
     */
    private VideoReverse.AudioMode reverseDirection = VideoReverse.AudioMode.REVERSE;

    public static ShareLogger activityRef;

    public ImageOverlay getSoundtrack() {
        return soundtrack;
    }

    public boolean isHardwareSizeSupported() {
        return hardwareSizeSupported;
    }

    /**
     * Saved and restored with the memento; a new project starts with true.
     */
    private boolean canvasScaleFollowVideo = true;

    /**
     * 构建文本时间格式
     */
    public VideoProject() {
        new ArrayList<>();
        // Picture parts use a copy-on-write list, so getDuration and getTotalFrameCount can
        // iterate without a lock while restorePicParts replaces the contents.
        picParts = new CopyOnWriteArrayList<>();
        filterParts = new ArrayList<>();
        touchAnimParts = new ArrayList<>();
        frameParts = new ArrayList<>();
        stickers = new ArrayList<>();
        // Starts with the hour form; updateTimeFormat later drops hours when the project lasts an
        // hour or less. GMT makes a millisecond count format as elapsed time rather than a local
        // clock time, so 65000 shows as 00:01:05.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Creation time in milliseconds, returned unchanged by getOriginatorMark; a restore does
        // not alter it.
        mOriginator = System.currentTimeMillis();
    }

    /**
     * 更新相邻视频块之间的过渡
     */
    private void updateTransitions() {
        // Settles each adjacent pair: when needsTransition accepts the pair, the previous part's
        // end transition mirrors the current part's head transition, otherwise both sides are
        // cleared. The first part never keeps a head transition because nothing precedes it.
        // hardwareSizeSupported, set by checkHardwareDecodeSize, is passed through to every
        // previous part.
        for (int i = 0; i < videoParts.size(); i++) {
            VideoPart cur = videoParts.get(i);
            if (i > 0) {
                VideoPart prev = videoParts.get(i - 1);
                // needsTransition looks the part up by index again, which works here because cur
                // is taken from videoParts itself.
                if (needsTransition(cur)) {
                    VideoTransition transition = cur.getHeadTransition();
                    if (transition != null) {
                        prev.setEndTransition(transition, hardwareSizeSupported);
                    } else {
                        prev.setEndTransition(null, hardwareSizeSupported);
                    }
                } else {
                    // Clearing both ends keeps a rejected pair from holding a one-sided
                    // transition.
                    prev.setEndTransition(null, hardwareSizeSupported);
                    cur.setHeadTransition(null);
                }
            } else {
                cur.setHeadTransition(null);
            }
        }
    }

    /**
     * 带有过渡效果的视频块若与前面的块共用同一个视频源，则为其复制一份视频源
     */
    private void cloneSharedSources() {
        // Sources seen so far, compared with equals through contains; each part's final source,
        // after any clone, is added so later parts compare against it.
        List<VideoSource> srcList = new ArrayList<>();
        for (VideoPart part : videoParts) {
            if (part.getHeadTransition() != null) {
                // Only a part with a head transition whose source an earlier part already uses
                // gets a copy, and only when that source is an ImageVideoSource; other source
                // types stay shared. Example: parts A and B cut from one file, with B carrying a
                // head transition, leave B on a clone while A keeps the original.
                if (srcList.contains(part.getVideoSource())) {
                    VideoSource vs = part.getVideoSource();
                    if (vs instanceof ImageVideoSource) {
                        part.replaceVideoSource(((ImageVideoSource)vs).clone());
                    }
                }
            }
            srcList.add(part.getVideoSource());
        }
    }

    public boolean isCanvasScaleFollowVideo() {
        return canvasScaleFollowVideo;
    }

    public boolean isUseVignette() {
        return useVignette;
    }

    /**
     * 更新时间格式
     */
    public void updateTimeFormat() {
        // Whole seconds from milliseconds; the hour form is kept only above 3600 s. Example:
        // 5400000 ms gives 5400 s and HH:mm:ss, while 125000 ms gives 125 s and mm:ss, after which
        // 65000 ms formats as 01:05. Exactly 3600 s still takes mm:ss.
        long duration = getDuration() / 1000;
        if (duration > 3600) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        } else {
            timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
    }

    /**
     * 格式化时间
     *
     * @param timeInMillis 时间
     * @return 时间文本
     */
    public String formatTime(double timeInMillis) {
        // The double is boxed and DateFormat formats a Number as epoch milliseconds, so whichever
        // pattern the constructor or updateTimeFormat set decides whether hours appear.
        return timeFormat.format(timeInMillis);
    }

    /**
     * 准备保存视频路径
     */
    public void prepareVideoFile() {
        // When external storage returns null nothing is prepared and saveVideoPath keeps its
        // previous value.
        File sdcard = Environment.getExternalStorageDirectory();
        // Names are stamped down to the second, so two calls within the same second produce the
        // same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        if (sdcard != null) {
            String pathName = "";
            // A non-empty AppContextHolder.filePath is used as the whole folder; otherwise
            // cachePath is appended to the external storage root.
            if(AppContextHolder.filePath==null || AppContextHolder.filePath.equals("")){
                pathName = sdcard.getAbsolutePath() + "/" + AppContextHolder.cachePath;
            }else {
                pathName = AppContextHolder.filePath;
            }
            String dir = "" + pathName;
            // The same field receives the audio path in prepareAudioFile, so whichever of the two
            // ran last decides what getSaveVideoPath returns.
            saveVideoPath = pathName + "/video_" + date + ".mp4";
            File f = new File(dir);
            // Missing parent folders are created before the empty file; a failing createNewFile
            // only prints its stack trace and saveVideoPath stays set.
            if (!f.exists()) {
                f.mkdirs();
            }
            f = new File(saveVideoPath);
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取视频索引
     *
     * @param part VideoPart
     * @return int
     */
    public int indexOfVideoPart(VideoPart part) {
        // Uses equals and returns -1 when absent; needsTransition treats -1 as having no
        // predecessor.
        return videoParts.indexOf(part);
    }

    /**
     * 移除画框对象
     *
     * @param item 画框对象
     */
    public void removeFramePart(TimedItem item) {
        // The item is released even if it was not in the list, and the listener hears of the
        // removal while the lock on frameParts is held.
        synchronized (frameParts) {
            frameParts.remove(item);
            // frameParts can hold both FramePart and AbsTouchAnimPart items, so each type is
            // released through its own cast.
            if (item instanceof FramePart) {
                ((FramePart) item).release();
            }
            if (item instanceof AbsTouchAnimPart) {
                ((AbsTouchAnimPart) item).release();
            }
            if (listener != null) {
                listener.onItemRemoved(item);
            }
        }
    }

    /**
     * 获取背景对象
     *
     * @return BackgroundRes
     */
    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    /**
     * 滤镜对象列表
     */
    private List<FilterPart> filterParts;

    /**
     * 获取滤镜块列表
     *
     * @return List
     */
    public List<FilterPart> getFilterParts() {
        return filterParts;
    }

    /**
     * 获取滤镜块个数
     *
     * @return int
     */
    public int getFilterCount() {
        return (filterParts != null) ? filterParts.size() : 0;
    }

    private long mOriginator;

    /**
     * 获取时间戳
     *
     * @return long
     */
    @Override
    public long getOriginatorMark() {
        return mOriginator;
    }

    /**
     * 获取画框块列表
     *
     * @return List
     */
    public List<TimedItem> getFrameParts() {
        return frameParts;
    }

    /**
     * 获取frame part的个数
     *
     * @return int
     */
    public int getFrameCount() {
        return (frameParts != null) ? frameParts.size() : 0;
    }

    /**
     * 获取帧等待时间
     *
     * @return double
     */
    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    /**
     * 获取帧的总数
     *
     * @return int
     */
    public int getTotalFrameCount() {
        // Counts picture-part frames in slideshow mode and video-part frames otherwise; unlike
        // getDuration, reverse modes do not double the count.
        int total = 0;

        if (slideshow) {
            for (PicPart part : picParts) {
                total += part.getFrameLength();
            }
        } else {
            for (VideoPart part : videoParts) {
                total += part.getFrameLength();
            }
        }

        return total;
    }

    /**
     * 获取总长度
     *
     * @return long
     */
    public long getDuration() {
        long ms = 0;
        // Slideshow mode sums picture-part lengths; otherwise video-part lengths are summed.
        if (slideshow) {
            for (PicPart part : picParts) {
                ms += part.getLengthInTime();
            }
        } else {
            if (reverseMode == VideoReverse.ReverseOrder.NONE) {
                for (VideoPart part : videoParts) {
                    ms += part.getLengthInTime();
                }
            } else {
                for (VideoPart part : videoParts) {
                    ms += part.getLengthInTime();
                }
                // The two orders that play forward and backward count the summed length twice.
                // Example: parts of 3000 and 2000 ms give 5000 ms, or 10000 ms with
                // ORIGINAL_REVERSE. Any other non-NONE mode keeps the single sum.
                if (reverseMode == VideoReverse.ReverseOrder.ORIGINAL_REVERSE ||
                        reverseMode == VideoReverse.ReverseOrder.REVERSE_ORIGINAL) {
                    ms = ms * 2;
                }
            }
        }
        return ms;
    }

    /**
     * Set through setFrameRate and read through getFrameRate; it is not written to the memento.
     */
    private int frameRate = 6;

    /**
     * Still decides whether durations, frame counts and frame-time conversions use picParts and
     * frameWaitTime instead of video parts; in this class it is set only from a memento.
     */
    @Deprecated
    private boolean slideshow = false;

    /**
     * 获取帧率
     *
     * @return int
     */
    public int getFrameRate() {
        return frameRate;
    }

    /**
     * 音乐块列表
     * 不再使用该成员变量
     */
    @Deprecated
    private List<AudioTrack> musicParts = new ArrayList<AudioTrack>();

    /**
     * 音频块列表
     */
    private List<AudioPart> audioParts = new ArrayList<>();
    /**
     * 获取音乐块列表
     *
     * @return List
     */
    @Deprecated
    public List<AudioTrack> getMusicParts() {
        return musicParts;
    }

    /**
     * 获取音乐块个数
     * 不再使用
     *
     * @return int
     */
    @Deprecated
    public int getMusicCount() {
        return (musicParts != null) ? musicParts.size() : 0;
    }

    /**
     * 获取音频块个数
     *
     * @return int
     */
    public int getAudioCount() {
        return (audioParts != null) ? audioParts.size() : 0;
    }

    /**
     * 输出视频尺寸
     */
    private int outputSize;
    /**
     * 是否让其他块跟随视频块
     */
    private boolean autoFollow = true;

    /**
     * 获取输出视频尺寸
     *
     * @return int
     */
    public int getOutputSize() {
        return outputSize;
    }

    /**
     * 获取分辨率
     *
     * @return DpiLevel
     */
    public DpiLevel getResolution() {
        return outputResolution;
    }

    /**
     * Saved and restored with the memento; it holds -1 until setVideoScale or a restore supplies a
     * value.
     */
    private float videoScale = -1;

    /**
     * Carried only through the memento.
     */
    private boolean bgMirrorFlag = false;

    /**
     * When true, createMemento skips touch animations, restoreFromMemento does not rebuild them,
     * and removeTouchAnim empties the whole list.
     */
    private boolean singleTouchAnim = false;

    private Rotation2 rotation = Rotation2.ROTATE_0;

    /**
     * Only getDuration reads it, doubling the length for ORIGINAL_REVERSE and REVERSE_ORIGINAL; it
     * is not written to the memento.
     */
    private VideoReverse.ReverseOrder reverseMode = VideoReverse.ReverseOrder.NONE;

    /**
     * Gates onTouchAnimAdded; it starts false, so by default touch-animation additions do not
     * reach the listener.
     */
    private boolean notifyTouchAnim = false;

    /**
     * 获取转换模式
     *
     * @return ReverseOrder
     */
    public VideoReverse.ReverseOrder getReverseMode() {
        return reverseMode;
    }

    /**
     * Bits per second, returned by getAudioBitRate; onPositionChanged stores any value it is given
     * without a range check.
     */
    private int audioBitRate = 128000;

    /**
     * The MP3 screen's quality: the audio bitrate (128000, 192000 or 320000) that the coding of
     * this project writes, read by getAudioBitRate
     *
     * @param position bit/s
     */
    public void onPositionChanged(int position) {
        audioBitRate = position;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    /**
     * 接口
     */
    public interface TimelineListener {
        /**
         * 添加事件
         *
         * @param item TimedItem
         */
        void onItemAdded(TimedItem item);

        /**
         * 删除事件
         *
         * @param item TimedItem
         */
        void onItemRemoved(TimedItem item);
    }

    //timeline 时序接口的引用
    private TimelineListener listener;

    /**
     * 设置视频缩放开关
     *
     * @param canvasScaleFollowVideo boolean
     */
    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        this.canvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    /**
     * 数据恢复
     *
     * @param memento
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // A memento of any other type is ignored and the project stays as it was.
        if (memento instanceof ProjectMemento) {
            ProjectMemento pm = (ProjectMemento) memento;
            // Scalar settings are copied first since none of them depends on the part lists.
            bgMirrorFlag = pm.isBgMirrorFlag();
            canvasScaleFollowVideo = pm.isCanvasScaleFollowVideo();
            pm.getMusicVolume();
            pm.getVideoVolume();

            useVignette = pm.isUseVignette();
            videoScale = pm.getVideoScale();
            saveVideoPath = pm.getSaveVideoPath();
            slideshow = pm.isSlideshow();
            frameWaitTime = pm.getFrameWaitTime();

            // A background memento builds a new BackgroundRes that replaces the current one;
            // without one the existing background is kept.
            if (pm.getBackgroundMemento() != null) {
                BackgroundMemento memento1 = pm.getBackgroundMemento();
                backgroundRes = memento1.createBackgroundRes();
                backgroundRes.setContext(AppContextHolder.appContext);
                backgroundRes.restoreFromMemento(memento1);

            }

            // Video parts come first because restoreVideoParts recalculates their start and end
            // times, and the later restores attach their items as followers by testing those
            // times.
            restoreVideoParts(pm);
            restorePicParts(pm);
            restoreFilterParts(pm);
            restoreAudioParts(pm);
            // After the audio parts, which keep only the parts of their own mementos.
            restoreAddMusicParts(pm);
            restoreStickers(pm);
            // Single mode skips this step, matching createMemento, which writes no touch
            // animations in that mode.
            if (!singleTouchAnim) {
                restoreTouchAnimParts(pm);
            }
            restoreFrameParts(pm);

            // Runs last, after restoreVideoParts has re-paired head transitions through
            // recalcTimesFrom, because only parts with a head transition receive their own source
            // copy.
            cloneSharedSources();
        }
    }

    /**
     * 获取特效触摸块
     *
     * @return List
     */
    public List<TimedItem> getTouchAnimParts() {
        return touchAnimParts;
    }

    /**
     * 获取特效触摸块个数
     *
     * @return int
     */
    public int getTouchAnimCount() {
        return (touchAnimParts != null) ? touchAnimParts.size() : 0;
    }

    /**
     * 获取视频保存路径
     * @return
     */
    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    /**
     * 获取视频块列表
     * @return List
     */
    public synchronized List<VideoPart> getVideoParts() {
        // Returns the live list while holding the project's monitor; the mutating methods lock on
        // the list object instead, so holding this monitor does not keep them out.
        return videoParts;
    }

    /**
     * 获取视频块个数
     * @return int
     */
    public int getVideoCount() {
        return (videoParts != null) ? videoParts.size() : 0;
    }

    /**
     * 获取视频缩放比例
     * @return float
     */
    public float getVideoScale() {
        return videoScale;
    }

    /**
     * 获取贴图列表
     * @return List
     */
    public List<VideoSticker> getStickers() {
        return stickers;
    }

    /**
     * 获取贴图个数
     * @return int
     */
    public int getStickerCount() {
        return (stickers != null) ? stickers.size() : 0;
    }

    /**
     * 将数据恢复到图片块列表上
     * @param project 对象
     */
    private void restorePicParts(ProjectMemento project) {
        // Old picture parts are all released and replaced, never reused as video and audio parts
        // are; a null memento list leaves the list empty.
        synchronized (picParts) {
            List<PicPartMemento> memento = project.getPicPartMementos();
            //先做清理
            if (picParts.size() > 0) {
                for (PicPart part : picParts) {
                    part.release();
                }
            }
            picParts.clear();

            if (memento != null) {
                for (PicPartMemento m : memento) {
                    PicPart part = new PicPart(0);
                    part.restoreFromMemento(m);
                    picParts.add(part);
                }
            }
        }
    }

    /**
     * 将数据恢复到贴图列表上
     * @param project 对象
     */
    private void restoreStickers(ProjectMemento project) {
        // Live stickers that a memento matches are reused so their objects survive the restore;
        // unmatched old ones are released afterwards.
        List<VideoStickerMemento> stickerMementos = project.getVideoStickerMementos();
        synchronized (stickers) {
            if (stickers.size() > 0) {
                List<VideoSticker> tmp = new ArrayList<>();
                // 查询原始贴图列表中有无相同贴图对象
                for (VideoStickerMemento memento : stickerMementos) {
                    VideoSticker found = null;
                    // The search does not stop at the first hit, so if several stickers match one
                    // memento the last one is kept.
                    for (VideoSticker sticker : stickers) {
                        if (memento.contains(sticker)) {
                            found = sticker;
                        }
                    }
                    if (found == null) {
                        found = memento.createVideoSticker();
                    }
                    // createVideoSticker may return null, in which case that memento is dropped.
                    if (found != null) {
                        found.restoreFromMemento(memento);
                        tmp.add(found);
                    }
                }

                // Stickers missing from the new list are released only after the list has been
                // swapped, so the list never holds a released sticker.
                List<VideoSticker> toDel = new ArrayList<>();
                for (VideoSticker sticker : stickers) {
                    if (!tmp.contains(sticker)) {
                        toDel.add(sticker);
                    }
                }

                stickers.clear();
                stickers.addAll(tmp);

                for (VideoSticker sticker : toDel) {
                    sticker.release();
                }
            } else {
                // With no current stickers each memento builds a fresh one; null mementos and null
                // results are skipped.
                for (VideoStickerMemento memento : stickerMementos) {
                    if (memento != null) {
                        VideoSticker sticker = memento.createVideoSticker();
                        if (sticker != null) {
                            sticker.restoreFromMemento(memento);
                            stickers.add(sticker);
                        }
                    }
                }
            }

            // Each restored sticker follows the video part that contains its start time, which
            // needs the video parts restored first.
            for (TimedItem item : stickers) {
                this.attachFollower(item);
            }
        }
    }

    /**
     * 设置分辨率
     * @param resolution DpiLevel
     * @return VideoProject
     */
    public VideoProject setResolution(DpiLevel resolution) {
        outputResolution = resolution;
        return this;
    }

    /**
     * 获取视频块
     * @param position 位置
     * @return VideoPart
     */
    public VideoPart getVideoPart(int position) {
        // Positions out of range, negatives included, return null instead of throwing.
        if (videoParts != null && videoParts.size() > position && position >= 0) {
            return videoParts.get(position);
        } else
            return null;
    }

    /**
     * 存储操作
     * @return ProjectMemento
     */
    @Override
    public ProjectMemento createMemento() {
        // Captures the scalar settings, the current duration including any reverse doubling, and
        // every part list, each read under its own list lock.
        ProjectMemento mememto = new ProjectMemento();
        mememto.setBgMirrorFlag(bgMirrorFlag);
        mememto.setCanvasScaleFollowVideo(canvasScaleFollowVideo);
        mememto.setUseVignette(useVignette);
        mememto.setVideoScale(videoScale);
        mememto.setDuration(getDuration());
        mememto.setSaveVideoPath(saveVideoPath);
        mememto.setFrameWaitTime(frameWaitTime);

        if (backgroundRes != null) {
            mememto.setBackgroundMemento((BackgroundMemento) backgroundRes.createMemento());
        }

        synchronized (videoParts) {
            for (VideoPart part : videoParts) {
                mememto.addVideoPartMemento(part.createMemento());
            }
        }
        synchronized (picParts) {
            for (PicPart part : picParts) {
                mememto.addPicPartMemento(part.createMemento());
            }
        }
        synchronized (filterParts) {
            for (FilterPart part : filterParts) {
                mememto.addFilterPartMemento(part.createMemento());
            }
        }
        synchronized (musicParts) {
            for (AudioTrack track : musicParts) {
                mememto.addMusicPartMemento(track.createMemento());
            }
        }
        synchronized (audioParts) {
            for (AudioPart part : audioParts) {
                // Each cast calls the subclass's createMemento, so restoreAudioParts can later
                // recognise recorder and effect parts by their memento classes.
                if (part instanceof RecorderAudioPart) {
                    mememto.addAudioPartMemento(((RecorderAudioPart) part).createMemento());
                } else if (part instanceof AudioEffectPart) {
                    mememto.addAudioPartMemento(((AudioEffectPart) part).createMemento());
                } else {
                    mememto.addAudioPartMemento(part.createMemento());
                }
            }
        }
        synchronized (stickers) {
            for (VideoSticker sticker : stickers) {
                if (sticker != null) {
                    mememto.addVideoStickerMemento(sticker.createMemento());
                }
            }
        }
        // Single mode writes no touch animations, and only AbsTouchAnimPart items are written
        // otherwise.
        if (!singleTouchAnim) {
            synchronized (touchAnimParts) {
                for (TimedItem item : touchAnimParts) {
                    if (item instanceof AbsTouchAnimPart) {
                        mememto.addTouchAnimPartMementos(((AbsTouchAnimPart) item).createMemento());
                    }
                }
            }
        }

        // Frame items split into two memento lists by type; restoreFrameParts rebuilds every
        // FramePart before any touch animation, so an interleaved order comes back grouped by
        // type.
        synchronized (frameParts) {
            for (TimedItem item : frameParts) {
                if (item instanceof FramePart) {
                    mememto.addFramePartMemento(((FramePart) item).createMemento());
                } else if (item instanceof AbsTouchAnimPart) {
                    mememto.addFrameTouchAnimPartMementos(((AbsTouchAnimPart) item).createMemento());
                }
            }
        }
        return mememto;
    }

    /**
     * 设置帧率
     * @param frameRate int
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 恢复特效触摸块
     *
     * @param projectMemento 数据对象
     */
    private void restoreTouchAnimParts(ProjectMemento projectMemento) {
        // A null memento list leaves current touch animations untouched; otherwise old ones are
        // released and every one is rebuilt from its type.
        List<TouchAnimPartMemento> touchAnimPartMementos = projectMemento.getTouchAnimPartMementos();
        if (touchAnimPartMementos != null) {
            synchronized (touchAnimParts) {
                //先做清理
                if (touchAnimParts.size() > 0) {
                    for (TimedItem item : touchAnimParts) {
                        if (item instanceof AbsTouchAnimPart) {
                            ((AbsTouchAnimPart) item).release();
                        }
                    }
                }
                touchAnimParts.clear();
                for (TouchAnimPartMemento memento : touchAnimPartMementos) {
                    // A type the factory does not know yields null and is dropped.
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(AppContextHolder.appContext, memento.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(memento);
                        touchAnimParts.add(part);
                    }
                }
            }
            // Each rebuilt animation is re-attached to the video part covering its start time.
            for (TimedItem item : touchAnimParts) {
                this.attachFollower(item);
            }
        }
    }

    /**
     * 准备音频文件
     *
     * @param path string
     */
    public void prepareAudioFile(String path) {
        // Unlike prepareVideoFile, this always uses external storage plus cachePath and ignores
        // AppContextHolder.filePath; the argument is the base name, so voice gives voice.AAC.
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            String dir = sdcard.getAbsolutePath() + "/" + AppContextHolder.cachePath;
            String fName = "" + dir;
            // Overwrites saveVideoPath, the same field that holds the video output path.
            saveVideoPath = dir + "/" + path + ".AAC";
            File f = new File(fName);
            if (!f.exists()) {
                f.mkdirs();
            }
            f = new File(saveVideoPath);
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置输出size
     * @param size int
     */
    public void setOutputSize(int size) {
        outputSize = size;
    }

    /**
     * 获取正向或反向模式
     * @return VideoReverse.AudioMode
     */
    public VideoReverse.AudioMode getReverseDirection() {
        return reverseDirection;
    }

    /**
     * 恢复视频块
     * @param projectMemento 对象
     */
    private void restoreVideoParts(ProjectMemento projectMemento) {
        // With parts present, live parts and sources are matched and reused; with none, everything
        // is built from the mementos. Both paths finish with a full time recalculation.
        synchronized (videoParts) {
            if (videoParts.size() > 0) {
                // Distinct sources in use before the restore; any no longer referenced afterwards
                // is released.
                List<VideoSource> sources = new ArrayList<>();
                List<VideoPart> parts = new ArrayList<>();
                for (VideoPart part : videoParts) {
                    if (!sources.contains(part.getVideoSource())) {
                        sources.add(part.getVideoSource());
                    }
                }

                List<VideoPartMemento> memento_list = projectMemento.getVideoPartMementos();

                // memento.contains decides whether a live part stands for this memento; a match is
                // restored in place and keeps its source.
                for (VideoPartMemento memento : memento_list) {

                    VideoPart partExisting = null;
                    for (VideoPart part : videoParts) {
                        if (memento.contains(part)) {
                            partExisting = part;
                            break;
                        }
                    }
                    if (partExisting != null) {
                        parts.add(partExisting);
                        partExisting.restoreFromMemento(memento);
                    } else {
                        String path = memento.getVideoSourcePath();
                        // Mementos whose file no longer exists are left out of the new timeline.
                        if (!isExistingPath(path)) {

                            continue;
                        }
                        VideoSource srcExisting = null;
                        // Parts cut from one file share a single source, found by comparing data
                        // source paths.
                        for (VideoSource source : sources) {
                            if (source.getDataSource().equals(path)) {
                                srcExisting = source;
                                break;
                            }
                        }
                        if (srcExisting == null) {
                            // Image mementos get an ImageFrameSource kept only when getCachePath
                            // returns a path; otherwise srcExisting stays null and the memento is
                            // dropped.
                            if (memento instanceof ImageVideoPartMemento) {
                                ImageFrameSource source = new ImageFrameSource();
                                source.setUri(path);
                                String result = source.getCachePath();
                                if (result != null) {
                                    srcExisting = source;
                                    sources.add(srcExisting);
                                }
                            } else {
                                ImageVideoSource source = new ImageVideoSource();
                                // Screens at least 1080 px wide decode in high quality; narrower
                                // screens do not.
                                if (DisplayUtil.getScreenWidth(AppContextHolder.appContext) >= 1080) {
                                    source.setHighQuality(true);
                                } else {
                                    source.setHighQuality(false);
                                }
                                source.setDataSource(path);
                                srcExisting = source;
                                sources.add(srcExisting);
                            }
                        }
                        if (srcExisting != null) {
                            VideoPart part;
                            if (memento instanceof ImageVideoPartMemento) {
                                part = new ImageVideoPart((ImageFrameSource) srcExisting);
                            } else {
                                part = new VideoPart(srcExisting);
                            }

                            part.restoreFromMemento(memento);
                            parts.add(part);
                        }
                    }
                }
                // The list is replaced in memento order, so reused parts also take the order the
                // memento records.
                videoParts.clear();
                videoParts.addAll(parts);

                // Example: parts P1 and P2 share source S and the memento keeps only P1; S is
                // still used and is not released. If neither survives, S is released.
                List<VideoSource> usedSources = new ArrayList<>();
                for (VideoPart part : videoParts) {
                    if (usedSources.indexOf(part.getVideoSource()) < 0) {
                        usedSources.add(part.getVideoSource());
                    }
                }
                List<VideoSource> toDel = new ArrayList<>();
                for (VideoSource source : sources) {
                    if (!usedSources.contains(source)) {
                        toDel.add(source);
                    }
                }

                //做引用计数清理
                for (VideoSource s : toDel) {
                    s.release();
                }

            } else {
                // Same construction as above without reuse; the local sources list still lets
                // mementos with one path share a source.
                List<VideoPartMemento> memento_list = projectMemento.getVideoPartMementos();
                List<VideoSource> sources = new ArrayList<>();

                if (memento_list.size() > 0) {
                    for (VideoPartMemento memento : memento_list) {
                        String path = memento.getVideoSourcePath();
                        if (!isExistingPath(path)) {

                            continue;
                        }
                        VideoSource srcExisting = null;
                        for (VideoSource source : sources) {
                            if (path.equals(source.getDataSource())) {
                                srcExisting = source;
                                break;
                            }
                        }
                        if (srcExisting == null) {
                            if (memento instanceof ImageVideoPartMemento) {
                                ImageFrameSource source = new ImageFrameSource();
                                source.setUri(path);
                                String result = source.getCachePath();
                                if (result != null) {
                                    srcExisting = source;
                                    sources.add(srcExisting);
                                }
                            } else {
                                ImageVideoSource source = new ImageVideoSource();
                                if (DisplayUtil.getScreenWidth(AppContextHolder.appContext) >= 1080) {
                                    source.setHighQuality(true);
                                } else {
                                    source.setHighQuality(false);
                                }
                                source.setDataSource(path);
                                srcExisting = source;
                                sources.add(srcExisting);
                            }
                        }
                        if (srcExisting != null) {
                            VideoPart part;
                            if (memento instanceof ImageVideoPartMemento) {
                                part = new ImageVideoPart((ImageFrameSource) srcExisting);
                            } else {
                                part = new VideoPart(srcExisting);
                            }

                            part.restoreFromMemento(memento);
                            videoParts.add(part);
                        }
                    }
                }
            }
            //恢复结束，更新视频时间线
            recalcTimesFrom(0);
        }
    }

    /**
     * 移除跟随
     * @param onTop TimedItem
     */
    public void removeFollowers(TimedItem onTop) {
        // Only non-media items are detached, from every video part, and only while autoFollow is
        // on.
        if (autoFollow && onTop != null && !(onTop instanceof MediaPart)) {
            for (VideoPart part : videoParts) {
                part.delFollowPart(onTop);
            }
        }
    }

    /**
     * 恢复滤镜块
     *
     * @param pm 对象
     */
    private void restoreFilterParts(ProjectMemento pm) {
        // A null memento list leaves filters unchanged; otherwise the list is rebuilt in memento
        // order with the class chosen by the memento's type.
        synchronized (filterParts) {
            List<FilterPartMemento> memento_list = pm.getFilterPartMementos();
            if (memento_list != null) {
                List<FilterPart> parts = new ArrayList<FilterPart>();
                for (FilterPartMemento memento : memento_list) {
                    if (memento instanceof SpotlightFilterPartMemento) {
                        // Only the spotlight filter is given a reference to this project.
                        SpotlightFilterPart part = new SpotlightFilterPart(GPUFilterType.NOFILTER, 0, 0, this);
                        part.restoreFromMemento(memento);
                        parts.add(part);
                    } else if (memento instanceof MultipleFilterPartMemento) {
                        MultipleFilter part = new MultipleFilter();
                        part.restoreFromMemento(memento);
                        parts.add(part);
                    } else {
                        FilterPart part = new FilterPart();
                        part.restoreFromMemento(memento);
                        parts.add(part);
                    }
                }

                filterParts.clear();
                filterParts.addAll(parts);
                // Each new filter follows the video part that contains its start time.
                for (TimedItem item : filterParts) {
                    this.attachFollower(item);
                }
            }
        }
    }


    /**
     * 刷新源视频的时间
     *
     * @param part VideoPart
     * @see #recalcTimesFrom(int)
     */
    public void refreshTimesFrom(VideoPart part) {
        // A null part recalculates from the start; a part not in the list gives -1, which
        // recalcTimesFrom also turns into 0.
        int startIndex = 0;
        if (part != null) {
            startIndex = videoParts.indexOf(part);
        }
        recalcTimesFrom(startIndex);
    }

    /**
     * 是否有转换效果
     *
     * @param cur VideoPart
     * @return boolean
     */
    public boolean needsTransition(VideoPart cur) {
        // A part at index 0 or absent from the list never needs a transition.
        int curIndex = indexOfVideoPart(cur);
        if (curIndex > 0) {
            VideoPart prev = getVideoPart(curIndex - 1);
            // Two cases qualify: both sides carry their transitions and each lasts at least 1100
            // ms, or both last at least 2200 ms whether or not transitions are set. Example: 1500
            // ms with an end transition then 1200 ms with a head transition qualifies; 2000 ms
            // then 3000 ms without transitions does not.
            if (prev.getEndTransition() != null && prev.getLengthInTime() >= 1100 &&
                    cur.getHeadTransition() != null && cur.getLengthInTime() >= 1100) {
                return true;
            } else if (prev.getLengthInTime() >= 2200 && cur.getLengthInTime() >= 2200) {
                return true;
            }
        }

        return false;
    }

    /**
     * 重新修正后面的时间戳
     *
     * @param startIndex int
     * @see #updateTransitions()
     */
    public void recalcTimesFrom(int startIndex) {
        // Transitions across all parts are re-paired before any time changes, and outside the lock
        // on videoParts.
        updateTransitions();
        synchronized (videoParts) {
            // An invalid start, such as -1 for a missing part or the size after the last part was
            // removed, recalculates everything.
            if (startIndex < 0 || startIndex >= videoParts.size()) {
                startIndex = 0;
            }

            long playingTime = 0;
            if (startIndex == 0) {
                playingTime = 0;
            } else {
                // Times continue from the previous part's end. Example: lengths 3000, 2000 and
                // 4000 recalculated from index 1 give 3000 to 5000 and 5000 to 9000.
                playingTime = videoParts.get(startIndex - 1).getEndTime();
            }

            for (int i = startIndex; i < videoParts.size(); i++) {
                VideoPart part = videoParts.get(i);
                part.setStartTime(playingTime);
                playingTime += part.getLengthInTime();
                part.setEndTime(playingTime);
            }
        }
    }

    /**
     * 设置并保存背景
     * @param bgRes BackgroundRes
     * @return VideoProject
     */
    public VideoProject setBackground(BackgroundRes bgRes) {
        backgroundRes = bgRes;
        return this;
    }

    /**
     * 添加视频块
     * @param part VideoPart
     */
    public void addVideoPart(VideoPart part) {
        // The new part is last, so recalculation starts at it: after parts of 3000 and 2000 ms, a
        // 4000 ms part runs from 5000 to 9000.
        synchronized (videoParts) {
            videoParts.add(part);
        }
        // The refresh runs after the lock is released.
        refreshTimesFrom(part);
    }

    /**
     * 添加画框块
     *
     * @param framePart 画框块
     */
    public void addFramePart(TimedItem framePart) {
        synchronized (frameParts) {
            // The new item is not attached as a follower here, and the listener is told while the
            // lock is held.
            frameParts.add(framePart);

            if (listener != null) {
                listener.onItemAdded(framePart);
            }
        }
    }

    /**
     * 添加滤镜块
     *
     * @param part 滤镜块
     */
    public void addFilterPart(FilterPart part) {
        synchronized (filterParts) {
            filterParts.add(part);

            if (listener != null) {
                listener.onItemAdded(part);
            }

        }
    }

    /**
     * 移除视频块
     * @param videoPart VideoPart
     */
    public void removeVideoPart(VideoPart videoPart) {
        synchronized (videoParts) {
            // The index is taken before removal, so recalculation starts at the part that moves
            // into the freed slot.
            int i = videoParts.indexOf(videoPart);
            videoParts.remove(videoPart);
            recalcTimesFrom(i);
        }
    }

    /**
     * 恢复画框块
     * @param project
     */
    private void restoreFrameParts(ProjectMemento project) {
        // A null frame memento list keeps the current frame items; the touch-animation list read
        // with it is iterated directly and is expected non-null whenever frame mementos exist.
        List<FramePartMemento> memento_list = project.getFramePartMementos();
        if (memento_list != null) {
            List<TouchAnimPartMemento> touchAnimPartMementos = project.getFrameTouchAnimPartMementos();
            synchronized (frameParts) {
                //先做清理
                if (frameParts.size() > 0) {
                    for (TimedItem part : frameParts) {
                        if (part instanceof FramePart) {
                            ((FramePart) part).release();
                        }
                        if (part instanceof AbsTouchAnimPart) {
                            ((AbsTouchAnimPart) part).release();
                        }
                    }
                }
                frameParts.clear();

                // FramePart items are rebuilt before touch animations, and types the factories do
                // not know are dropped.
                for (FramePartMemento memento : memento_list) {
                    FramePart part = FramePart.CreateFramePartFromType(memento.getFramePartType());
                    if (part != null) {
                        part.restoreFromMemento(memento);
                        frameParts.add(part);
                    }
                }
                for (TouchAnimPartMemento memento : touchAnimPartMementos) {
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(AppContextHolder.appContext, memento.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(memento);
                        frameParts.add(part);
                    }
                }

                // Every rebuilt frame item follows the video part that contains its start time.
                for (TimedItem item : frameParts) {
                    this.attachFollower(item);
                }
            }
        }
    }

    /**
     * 在某个位置上插入视频块
     * @param position int
     * @param part VideoPart
     */
    public void insertVideoPart(int position, VideoPart part) {
        // A null part or invalid position adds nothing, yet times are still refreshed; a part not
        // in the list makes refreshTimesFrom start from 0.
        if (part != null && position >= 0 && position <= videoParts.size()) {
            videoParts.add(position, part);
        }

        refreshTimesFrom(part);
    }

    /**
     * 创建音频源
     * @param path
     * @return AudioPlayer
     */
    private AudioPlayer createAudioSource(String path) {

        AudioPlayer source = new AudioPlayer();
        source.load(path);
        // 以文件名（不含扩展名）作为标签
        int from = path.lastIndexOf("/") + 1;
        // Example: /music/song.mp3 gives from 7 and to 11, so the label is song; /a/b.c/track has
        // its last dot before its last slash and a name without a dot gives -1, so neither gets a
        // label.
        int to = path.lastIndexOf(".");
        if (from < to && from < path.length() && to < path.length()) {
            source.setLabel(path.substring(from, to));
        }
        return source;
    }

    /**
     * 删除滤镜块
     * @param filterPart FilterPart
     */
    public void removeFilterPart(FilterPart filterPart) {
        synchronized (filterParts) {
            filterParts.remove(filterPart);

            if (listener != null) {
                listener.onItemRemoved(filterPart);
            }
        }
    }

    /**
     * 添加音乐
     * 不再使用
     * @param clip 音乐位点
     */
    @Deprecated
    public void addMusicClip(AudioTrack clip) {
        synchronized (musicParts) {
            musicParts.add(clip);
        }
    }

    /**
     * 添加音频块
     * @param clip AudioPart
     */
    public void addAudioPart(AudioPart clip) {
        synchronized (audioParts) {
            // Audio parts are neither attached as followers nor reported to the listener.
            audioParts.add(clip);
        }
    }

    /**
     * 获取滤镜块
     *
     * @param position 位置
     * @return FilterPart
     */
    public FilterPart getFilterPart(int position) {
        if (filterParts != null && filterParts.size() > position && position >= 0) {
            return filterParts.get(position);
        } else
            return null;
    }

    /**
     * 获取音频块
     *
     * @param position 位置
     * @return AudioPart
     */
    public AudioPart getAudioPart(int position) {
        if (audioParts != null && audioParts.size() > position && position >= 0) {
            return audioParts.get(position);
        } else
            return null;
    }

    /**
     * 移除音乐
     * 不再使用
     * @param clip AudioTrack
     */
    @Deprecated
    public void removeMusicClip(AudioTrack clip) {
        synchronized (musicParts) {
            musicParts.remove(clip);
        }
    }

    /**
     * 通知监听器添加了触摸动画块
     * @param part AbsTouchAnimPart
     */
    public void onTouchAnimAdded(AbsTouchAnimPart part) {
        // Only additions are forwarded, and only while notifyTouchAnim is set; the touch list
        // itself is not changed here.
        if (listener != null && notifyTouchAnim) {
            listener.onItemAdded(part);
        }
    }

    /**
     * 移除音频块
     * @param part AudioPart
     */
    public void removeAudioPart(AudioPart part) {
        synchronized (audioParts) {
            audioParts.remove(part);
        }
    }

    /**
     * 获取某个时间戳之前的frame索引，便于操作
     *
     * @param timeInMillis 时间戳
     * @return int
     */
    public int frameIndexAtTime(long timeInMillis) {
        int index = 0;
        // In slideshow mode every frame lasts frameWaitTime, so 1000 ms at 200 ms per frame is
        // frame 5, with fractions truncated.
        if (slideshow) {
            index = (int) (timeInMillis / getFrameWaitTime());
            return index;
        }

        long endTime = 0;
        int indexInPart = 0;

        // Part lengths are summed until the part holding the time, whose local offset is divided
        // by that part's frame wait time and rounded. Example: part A of 2000 ms with 60 frames,
        // then part B at about 33.3 ms per frame; 2500 ms passes A for 60 and adds round(500 /
        // 33.3) = 15, giving 75. A time at or past the end returns the total frame count.
        for (VideoPart part : getVideoParts()) {
            endTime += part.getLengthInTime();
            if (endTime > timeInMillis) {
                //我们找到了
                indexInPart = (int) Math.round((timeInMillis - (endTime - part.getLengthInTime())) / part.getFrameWaitTime());
                index += indexInPart;
                break;
            } else {
                index += part.getFrameLength();
            }
        }
        return index;
    }

    /**
     * 移除触摸对象
     * @param animPart AbsTouchAnimPart
     */
    public void removeTouchAnim(AbsTouchAnimPart animPart) {
        synchronized (touchAnimParts) {
            // In single mode any non-null part empties the whole list, and only the passed part is
            // released.
            if (singleTouchAnim) {
                if (animPart != null) {
                    touchAnimParts.clear();
                    animPart.release();
                }
            } else {
                int ix = 0;
                int remove = -1;
                for (TimedItem item : touchAnimParts) {
                    // Matching is by identity, so only the passed part is removed.
                    if (item == animPart) {
                        remove = ix;
                    }
                    ix++;
                }
                // remove ends as the last matching index; -1 means the part was not listed and
                // nothing is released.
                if (remove != -1) {
                    TimedItem timedItem = touchAnimParts.remove(remove);
                    if (timedItem instanceof AbsTouchAnimPart) {
                        ((AbsTouchAnimPart) timedItem).release();
                    }
                }
            }
        }
    }

    /**
     * 设置视频缩放
     * @param videoScale float
     */
    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    /**
     * 检查硬件解码尺寸
     */
    public void checkHardwareDecodeSize() {
        int width = 0;
        int height = 0;

        // Width and height are maxima taken separately, possibly from different parts: 1920x1080
        // and 1080x1920 parts lead to a query for 3840x1920.
        for (VideoPart part : videoParts) {
            if (part.getVideoWidth() > width) {
                width = part.getVideoWidth();
            }

            if (part.getVideoHeight() > height) {
                height = part.getVideoHeight();
            }
        }

        try {
            // Asks the platform AVC decoder whether double the width at the same height is
            // supported; below API 21 the answer is false, and an IOException leaves the previous
            // value.
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            if (Build.VERSION.SDK_INT >= 21) {
                MediaCodecInfo info = codec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType("video/avc");
                MediaCodecInfo.VideoCapabilities cap2 = cap.getVideoCapabilities();
                // The flag reaches setEndTransition through updateTransitions, so it takes effect
                // at the next recalculation.
                hardwareSizeSupported = cap2.isSizeSupported(width * 2, height);
            } else {
                hardwareSizeSupported = false;
            }
            codec.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取某个帧之前的时间戳，便于操作
     *
     * @param frameIndex long
     * @return long
     */
    public long timeAtFrame(long frameIndex) {
        long time = 0;

        // Slideshow frames all last frameWaitTime: frame 5 at 200 ms is 1000 ms.
        if (slideshow) {
            time = (long) (frameIndex * getFrameWaitTime());
            return time;
        }

        long frameLength = 0;

        // Inverse of frameIndexAtTime: whole parts add their lengths until the part holding the
        // frame, which adds its local frame offset times its wait time. With the same parts, frame
        // 75 gives 2000 plus 15 times 33.3, about 2500 ms.
        for (VideoPart part : getVideoParts()) {
            frameLength += part.getFrameLength();
            if (frameLength > frameIndex) {
                //找到目标part
                time += (frameIndex - (frameLength - part.getFrameLength())) * part.getFrameWaitTime();
                break;
            } else {
                time += part.getLengthInTime();
            }
        }
        return time;
    }

    /**
     * 判断路径是否存在
     *
     * @param path string
     * @return boolean
     */
    private boolean isExistingPath(String path) {
        // Null and empty paths count as missing.
        if (path != null && !"".equals(path)) {
            if (path.contains("file://")) {
                String pathNew = path.substring(7, path.length());
                File file = new File(pathNew);
                if (file.exists()) {
                    return true;
                }
            } else if (path.startsWith("content://")) {
                // A gallery pick; its source reads it and is dropped when it can't.
                return true;
            } else {
                // Plain paths must exist on disk.
                File file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置音频视频
     * @param soundtrack ImageOverlay
     */
    public void setSoundtrack(ImageOverlay soundtrack) {
        this.soundtrack = soundtrack;
    }

    /**
     * 设置转换模式
     * @param mod VideoReverse.ReverseOrder
     */
    public void setReverseMode(VideoReverse.ReverseOrder mod) {
        reverseMode = mod;
    }

    /**
     * 设置音频模式
     * @param mod VideoReverse.AudioMode
     */
    public void setReverseDirection(VideoReverse.AudioMode mod) {
        reverseDirection = mod;
    }

    /**
     * 恢复音频块
     *
     * @param pManager 对象
     */
    private void restoreAudioParts(ProjectMemento pManager) {
        List<AudioPartMemento> audioPartMementos = pManager.getAudioPartMementos();

        // A null list keeps every current audio part; otherwise the same reuse, rebuild and
        // release steps as restoreVideoParts apply, with players matched by path.
        if (audioPartMementos == null)
            return;
        synchronized (audioParts) {
            if (audioParts.size() > 0) {
                List<AudioPlayer> sources = new ArrayList<>();
                List<AudioPart> parts = new ArrayList<AudioPart>();
                for (AudioPart part : audioParts) {
                    if (!sources.contains(part.getAudioSource())) {
                        sources.add(part.getAudioSource());
                    }
                }

                AudioPart partExisting;
                AudioPlayer srcExisting;
                for (AudioPartMemento mem : audioPartMementos) {
                    partExisting = null;
                    for (AudioPart part : audioParts) {
                        if (mem.contains(part)) {
                            partExisting = part;
                            break;
                        }
                    }
                    if (partExisting != null) {
                        parts.add(partExisting);
                        partExisting.restoreFromMemento(mem);
                    } else {
                        // Mementos whose audio file no longer exists are skipped.
                        String path = mem.getAuidoPath();
                        File audioFile = new File(path);
                        if (!audioFile.exists()) {

                            continue;
                        }
                        srcExisting = null;
                        for (AudioPlayer source : sources) {
                            // Parts from one file share a single AudioPlayer.
                            if (source.path.equals(path)) {
                                srcExisting = source;
                                break;
                            }
                        }
                        if (srcExisting == null) {
                            srcExisting = createAudioSource(path);
                        }
                        AudioPart part;
                        // The part class follows the memento class, matching the casts in
                        // createMemento.
                        if (mem instanceof RecorderAudioPartMemento) {
                            part = new RecorderAudioPart(srcExisting);
                        } else if (mem instanceof AudioEffectPartMemento) {
                            part = new AudioEffectPart(srcExisting);
                        } else {
                            part = new AudioPart(srcExisting);
                        }
                        part.restoreFromMemento(mem);
                        parts.add(part);
                    }
                }

                // The monitor is already held, and re-entering it is allowed, so this block adds
                // no waiting.
                synchronized (audioParts) {
                    audioParts.clear();
                    audioParts.addAll(parts);

                    List<AudioPlayer> usedSources = new ArrayList<>();
                    for (AudioPart part : audioParts) {
                        if (!usedSources.contains(part.getAudioSource())) {
                            usedSources.add(part.getAudioSource());
                        }
                    }
                    List<AudioPlayer> tobedel = new ArrayList<>();
                    for (AudioPlayer source : sources) {
                        if (!usedSources.contains(source)) {
                            tobedel.add(source);
                        }
                    }

                    // Players used only by parts that did not survive are released after the list
                    // swap.
                    for (AudioPlayer player : tobedel) {
                        player.release();
                    }
                }
            } else {
                List<AudioPlayer> sources = new ArrayList<>();
                synchronized (audioParts) {
                    // With no current parts each surviving memento gets a new part, sharing
                    // players by path within this call.
                    if (audioPartMementos.size() > 0) {
                        for (AudioPartMemento audioPartMemento : audioPartMementos) {
                            AudioPlayer srcExisting;
                            String path = audioPartMemento.getAuidoPath();
                            File audioFile = new File(path);
                            if (!audioFile.exists()) {
                                continue;
                            }
                            srcExisting = null;
                            for (AudioPlayer source : sources) {
                                if (path.equals(source.path)) {
                                    srcExisting = source;
                                    break;
                                }
                            }
                            if (srcExisting == null) {
                                srcExisting = createAudioSource(path);
                            }
                            AudioPart part;
                            if (audioPartMemento instanceof RecorderAudioPartMemento) {
                                part = new RecorderAudioPart(srcExisting);
                            } else if (audioPartMemento instanceof AudioEffectPartMemento) {
                                part = new AudioEffectPart(srcExisting);
                            } else {
                                part = new AudioPart(srcExisting);
                            }
                            part.restoreFromMemento(audioPartMemento);

                            audioParts.add(part);
                        }
                    }
                }
            }
        }
    }

    /**
     * 跟随的item, 去跟随video的一些变化
     * @param item TimedItem
     */
    public void attachFollower(TimedItem item) {
        // The item first leaves every video part, then follows each part whose contains accepts
        // its start time, so re-attaching after a move never leaves it on its old part. Media
        // parts, or autoFollow switched off, leave it untouched.
        if (autoFollow && item != null && !(item instanceof MediaPart)) {
            for (VideoPart part : videoParts) {
                part.delFollowPart(item);
                long time = item.getStartTime();
                if (part.contains(time)) {
                    part.addFollowPart(item);
                }
            }
        }
    }

    /**
     * 恢复添加的audio part
     *
     * @param pManager
     */
    @Deprecated
    private void restoreAddMusicParts(ProjectMemento pManager) {
        // Turns legacy music entries into AudioParts appended after those built by
        // restoreAudioParts; players are shared by path only within this call.
        List<AddMusicPartMemento> memento_list = pManager.getAddMusicPartMementos();

        List<AudioPlayer> sourceList = new ArrayList<>();

        synchronized (audioParts) {
            if (memento_list.size() > 0) {
                for (AddMusicPartMemento memento : memento_list) {
                    String path = memento.getAudioPartMemento().getAuidoPath();
                    File audioFile = new File(path);
                    if (!audioFile.exists()) {

                        continue;
                    }
                    AudioPlayer source = null;
                    for (AudioPlayer player : sourceList) {
                        if (path.equals(player.path)) {
                            source = player;
                            break;
                        }
                    }
                    if (source == null) {
                        source = new AudioPlayer();
                        source.load(path);
                        sourceList.add(source);
                    }
                    AudioPart part = new AudioPart(source);
                    AudioTrack clip = new AudioTrack(part);
                    // The AudioTrack only carries the memento's times; its own part is never added
                    // to the list.
                    clip.restoreFromMemento(memento);
                    //创建音频块
                    long startTime = clip.getStartTime();
                    long endTime = clip.getEndTime();
                    long sourceTime = clip.getDuration();

                    // A source shorter than the clip is tiled from its start. Example: a 4000 ms
                    // source and a clip from 1000 to 11000 with duration 10000 give count 3 and
                    // pieces 1000 to 5000, 5000 to 9000, and 9000 to 11000 after clamping.
                    long time = source.getDuration();
                    if (time > 0 && time < sourceTime) {//1.如果原音频的实际长度小于音频块的实际长度，需要将原音频拼接起来, 这种情况下要分割音频
                        // count is one more than the whole repeats, so an exact multiple yields a
                        // final piece whose end is clamped to endTime. A zero-length source takes
                        // the single-piece branch below.
                        long count = sourceTime / time + 1;
                        for (int i = 0; i < count; i++) {
                            long end = startTime + (i + 1) * time;
                            if (end > endTime) {
                                end = endTime;
                            }
                            AudioPart item = new AudioPart(source, startTime + i * time, end);
                            // Each piece plays its source from time 0 for the piece's own length.
                            item.setStartSourceTime(0);
                            item.setEndSourceTime((long) item.getLengthInTime());
                            audioParts.add(item);
                        }
                    } else {//创建新的音频块
                        // A source at least as long as the clip yields a single part covering the
                        // clip's whole span.
                        AudioPart item = new AudioPart(source, startTime, endTime);
                        item.setStartSourceTime(0);
                        item.setEndSourceTime((long) item.getLengthInTime());
                        audioParts.add(item);
                    }
                }
            }
        }
    }

    /**
     * 设置时间线监听
     * @param listener TimelineListener
     */
    public void setListener(TimelineListener listener) {
        // Only one listener is kept; a new one replaces the previous, and null stops all
        // notifications.
        this.listener = listener;
    }

    /**
     * 设置是否只保留单个触摸动画
     * @param singleTouchAnim boolean
     */
    public void setSingleTouchAnim(boolean singleTouchAnim) {
        // Affects later saves, restores and removals; the current touch animations are not
        // trimmed.
        this.singleTouchAnim = singleTouchAnim;
    }

}
