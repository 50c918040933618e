/*
 * Serializable description of a music track. It records where the track lives (assets, local path
 * or download URL), its download progress and state, its total length, the chosen start and end
 * times, and how wide it shows on a progress bar. getIconBitmap loads the cover icon the same way
 * the other resource types do. clone builds a partial copy, and getMusicTime gives the length of
 * the chosen span.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.io.Serializable;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.resource.WBRes;

public class MusicRes extends WBRes implements Serializable{
    private int downloadProgress;//下载进度
    private boolean isDownloadIng;//下载状态 true：下载中   false ：直接使用或者已下载
    private String musicAssetsPath;//资源中音乐的路径
    private String musicName;//音乐名字
    private String musicAuthor;//音乐作者
    private String musicNativePath;//音乐本地路径
    /**
     * This is the whole track; startTime and endTime mark the selected part that getMusicTime
     * measures.
     */
    private long musicTotalTime;//原音乐总时间
    private float musicWidth;//显示在屏幕上进度条上的宽度比例
    private String musicId;//音乐唯一标示
    private long startTime;//起始时间
    private long endTime;//结束时间
    private boolean isFinsh;//是否下载文件成功
    private String urLPath;//网络音乐下载地址/图片下载地址
    private float mValidWidthScale;//选择音频后实际使用长度在View里的长度
    private String ImgURL;


    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * isDownloadIng and isFinsh are separate flags; this class sets each one on its own and never
     * links them.
     */
    public boolean isDownloadIng() {
        return isDownloadIng;
    }

    public void setDownloadIng(boolean downloadIng) {
        isDownloadIng = downloadIng;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isFinsh() {
        return isFinsh;
    }

    public void setFinsh(boolean finsh) {
        isFinsh = finsh;
    }

    public String getUrLPath() {
        return urLPath;
    }

    public void setUrLPath(String urLPath) {
        this.urLPath = urLPath;
    }

    public float getmValidWidthScale() {
        return mValidWidthScale;
    }

    public void setmValidWidthScale(float mValidWidthScale) {
        this.mValidWidthScale = mValidWidthScale;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Returns null when there is no icon name and iconID is -1. RES loads by iconID. ASSERT
        // loads by iconFileName, with an extra argument 2 on low phones. Any other iconType gives
        // null.
        if(iconFileName==null&&iconID==-1){
            return null;
        }
        if(iconType==LocationType.RES){
            return AssetBitmapLoader.loadBitmap(getResources(),iconID);
        }
        else if(iconType==LocationType.ASSERT){
            if(AppContextHolder.isLowPhone) {
                return AssetBitmapLoader.loadBitmap(getResources(), iconFileName, 2);
            }else {
                return AssetBitmapLoader.loadBitmap(getResources(), iconFileName);
            }
        }
        return null;
    }

    /**
     * Separate from urLPath, and clone does not copy it.
     */
    public String getImgURL() {
        return ImgURL;
    }

    public void setImgURL(String imgURL) {
        ImgURL = imgURL;
    }

    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        // Builds a new object instead of calling super.clone. Only name, author, total time, local
        // path, start and end times and assets path are copied; download state, ID, URLs, width
        // ratios and inherited WBRes fields keep their defaults. The declared checked exception is
        // never thrown here.
        MusicRes musicRes = new MusicRes();
        musicRes.musicName = musicName;
        musicRes.musicAuthor = musicAuthor;
        musicRes.musicTotalTime = musicTotalTime;
        musicRes.musicNativePath = musicNativePath;
        musicRes.startTime = startTime;
        musicRes.endTime = endTime;
        musicRes.musicAssetsPath = musicAssetsPath;
        return musicRes;
    }

    public long getMusicTime(){
        // Length of the selected span: start 2000 and end 15000 give 13000. If endTime is below
        // startTime the result is negative.
        return endTime-startTime;
    }
}
