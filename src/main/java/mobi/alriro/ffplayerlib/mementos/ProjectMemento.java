/*
 * Captures an editing project as one value object: project-wide settings (background, canvas-ratio
 * mode, mirroring, scale, output path, frame wait time, volumes, audio, slideshow and vignette
 * flags) and ordered lists of part mementos for video clips, filters, audio, stickers, touch
 * animations, frames and pictures. Callers fill it through the add methods and setters, then read
 * it back through getters that hand out the live lists. checkValid decides whether the project
 * still has usable media by calling firstVideoPath and, only when that finds nothing,
 * firstPicUriPath. Both of those probe the file system or the content resolver, so validation does
 * real I/O.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class ProjectMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    //背景
    private BackgroundMemento backgroundMemento;
    //画面长宽比 还是屏幕长宽比
    private boolean isCanvasScaleFollowVideo;
    private long duration;
    //背景是否翻转
    private boolean bgMirrorFlag = false;
    private float videoScale;
    private String saveVideoPath;
    private double frameWaitTime;
    /**
     * Both volumes start at 1.0f rather than the float default of 0. Neither setter clamps, so any
     * float passed in is kept as is.
     */
    private float videoVolume = 1.0f;
    private float musicVolume = 1.0f;

    /**
     * 是否添加了合成背景音乐的（false-没加。true-加了）
     */
    private boolean isOpenAudio;

    private boolean isSlideshow = false;

    /**
     * Every part list starts empty and has no setter, so for an object built through the
     * constructor the list getters never return null. The add methods append in call order with no
     * null check, which is why the lookup methods below skip null entries.
     */
    private List<VideoPartMemento> videoPartMementos=new ArrayList<>();

    private List<FilterPartMemento> filterPartMementos=new ArrayList<>();
    /**
     * Kept separate from audioPartMementos; nothing in this class moves entries between the two
     * lists.
     */
    @Deprecated
    private List<AddMusicPartMemento> addMusicPartMementos=new ArrayList<>();
    private List<AudioPartMemento> audioPartMementos=new ArrayList<>();
    private List<VideoStickerMemento> videoStickerMementos=new ArrayList<>();
    private List<TouchAnimPartMemento> touchAnimPartMementos=new ArrayList<>();
    private List<FramePartMemento> framePartMementos=new ArrayList<>();
    /**
     * Same element type as touchAnimPartMementos but a separate list.
     * addFrameTouchAnimPartMementos writes only here, and addTouchAnimPartMementos writes only to
     * the other list.
     */
    private List<TouchAnimPartMemento> frameTouchAnimPartMementos=new ArrayList<>();
    private List<PicPartMemento> picPartMementos=new ArrayList<>();



    /**
     * 是否使用暗角
     */
    private boolean isUseVignette;

    public ProjectMemento() {
    }

    /**
     * Appends without a null or duplicate check, like every add method here, so the same memento
     * added twice appears twice.
     */
    public void addAudioPartMemento(AudioPartMemento audioPartMemento) {
        audioPartMementos.add(audioPartMemento);
    }

    public void addFilterPartMemento(FilterPartMemento filterPartMemento) {
        filterPartMementos.add(filterPartMemento);
    }
    public void addFramePartMemento(FramePartMemento framePartMemento){
            framePartMementos.add(framePartMemento);
    }

    public void addFrameTouchAnimPartMementos(TouchAnimPartMemento touchAnimPartMemento) {
        frameTouchAnimPartMementos.add(touchAnimPartMemento);
    }
    @Deprecated
    public void addMusicPartMemento(AddMusicPartMemento addMusicPartMemento) {
        addMusicPartMementos.add(addMusicPartMemento);
    }

    public void addPicPartMemento(PicPartMemento picPartMemento) {
        picPartMementos.add(picPartMemento);
    }

    public void addTouchAnimPartMementos(TouchAnimPartMemento touchAnimPartMemento) {
        touchAnimPartMementos.add(touchAnimPartMemento);
    }

    public void addVideoPartMemento(VideoPartMemento videoPartMemento){
            videoPartMementos.add(videoPartMemento);
    }

    public void addVideoStickerMemento(VideoStickerMemento videoStickerMemento) {
        videoStickerMementos.add(videoStickerMemento);
    }





    /**
     * Returns false only when no video part points at an existing file and no picture URI can be
     * opened; an empty project therefore returns false. The && short-circuits, so picture URIs are
     * probed only when firstVideoPath returns null.
     */
    public boolean checkValid(){
        if(firstVideoPath()==null && firstPicUriPath()==null){
            return false;
        }
        return true;
    }

    /**
     * Walks picture parts in list order and returns the first URI that the content resolver can
     * open. The stream is opened only as a reachability probe and is closed at once. Returns null
     * when nothing opens.
     */
    public String firstPicUriPath(){
        List<PicPartMemento> picPartMementos = getPicPartMementos();
        if(picPartMementos!=null && picPartMementos.size()>0){
            for (PicPartMemento picPartMemento : picPartMementos) {

                if(picPartMemento==null){continue;}
                String uri = picPartMemento.getUri();
                if(uri==null){continue;}
                // Checked inside the loop, so when there is no context every entry is skipped and
                // the method returns null.
                if(AppContextHolder.appContext==null){continue;}
                Uri parse = Uri.parse(uri);
                try {
                    InputStream inputStream = AppContextHolder.appContext.getContentResolver().openInputStream(parse);
                    if(inputStream!=null){
                        inputStream.close();
                        return uri;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    public String firstVideoPath(){
        List<VideoPartMemento> videoPartMementos = getVideoPartMementos();
        if(videoPartMementos!=null && videoPartMementos.size()>0){
            for (VideoPartMemento videoPartMemento : videoPartMementos) {
                if(videoPartMemento==null){continue;}
                String videoSourcePath = videoPartMemento.getVideoSourcePath();
                if(videoSourcePath==null || "".equals(videoSourcePath)){continue;}
                if(videoSourcePath.contains("file://")){
                    String substring = videoSourcePath.substring(7, videoSourcePath.length());
                    File file = new File(substring);
                    if(file!=null && file.exists()){
                        return videoSourcePath;
                    }else {
                        continue;
                    }
                }
                // Plain paths are checked as given; a path with no file falls through to the next
                // part.
                File file = new File(videoSourcePath);
                if(file!=null && file.exists()){
                    return videoSourcePath;
                }


            }
        }
        return null;
    }


    @Deprecated
    public List<AddMusicPartMemento> getAddMusicPartMementos() {
        return addMusicPartMementos;
    }

    /**
     * This getter and the other list getters return the lists themselves, not copies, so changes a
     * caller makes to them go straight into this memento.
     */
    public List<AudioPartMemento> getAudioPartMementos() {
        return audioPartMementos;
    }

    public BackgroundMemento getBackgroundMemento() {
        return backgroundMemento;
    }

    public long getDuration() {
        return duration;
    }

    public List<FilterPartMemento> getFilterPartMementos() {
        return filterPartMementos;
    }

    public List<FramePartMemento> getFramePartMementos() {
        return framePartMementos;
    }

    public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() {
        return frameTouchAnimPartMementos;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public List<PicPartMemento> getPicPartMementos() {
        return picPartMementos;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public List<TouchAnimPartMemento> getTouchAnimPartMementos() {
        return touchAnimPartMementos;
    }

    public List<VideoPartMemento> getVideoPartMementos() {
        return videoPartMementos;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public List<VideoStickerMemento> getVideoStickerMementos() {
        return videoStickerMementos;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public boolean isCanvasScaleFollowVideo() {
        return isCanvasScaleFollowVideo;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public boolean isSlideshow() {
        return isSlideshow;
    }

    public boolean isUseVignette() {
        return isUseVignette;
    }




    public void setBackgroundMemento(BackgroundMemento backgroundMemento) {
        this.backgroundMemento = backgroundMemento;
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        isCanvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setOpenAudio(boolean openAudio) {
        isOpenAudio = openAudio;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setSlideshow(boolean slideshow) {
        isSlideshow = slideshow;
    }

    public void setUseVignette(boolean useVignette) {
        isUseVignette = useVignette;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }


}
