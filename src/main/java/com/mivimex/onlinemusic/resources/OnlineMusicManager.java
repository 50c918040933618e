/*
 * Lists audio files already saved in the app's onlineMusic folder on external storage and serves
 * them by position through WBManager. The singleton scans the folder once, in its constructor,
 * reading duration and artist with MediaMetadataRetriever. After that, the list changes only
 * through addListdata and deletListdata, and getResList hands out that same list.
 */
package com.mivimex.onlinemusic.resources;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.mivimex.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class OnlineMusicManager implements WBManager {
    private List<MusicRes> resList;
    private static OnlineMusicManager manager;

    /**
     * The list stays empty when the folder is missing, is not a directory, or cannot be listed.
     */
    private OnlineMusicManager() {
        resList = new ArrayList<>();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        String appDir =  AppContextHolder.cachePath;
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + appDir +
                "/onlineMusic";
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for(int i = 0; i < files.length; i++){
                File temp = files[i];
                /***如果下载不完全的音乐就删除*****/
                if (temp.length() == 0 && temp != null) {
                    // A zero-length file is removed from disk and never listed.
                    temp.delete();
                    continue;
                }
                if (temp == null || !temp.exists()) {
                    continue;
                }
                String musicName = temp.getAbsolutePath();
                // The title is the file name after the last "/", extension included, e.g.
                // ".../onlineMusic/Song.mp3" gives "Song.mp3".
                String musicTitle = musicName.substring(musicName.lastIndexOf("/") + 1);
                try {
                    // Files that setDataSource cannot open are skipped, as are files with no
                    // duration metadata.
                    mediaMetadataRetriever.setDataSource(musicName);
                } catch (RuntimeException e) {
                    continue;
                }
                String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time == null) {
                    continue;
                }
                String musicAuthor = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (musicAuthor != null) {
                    // The duration is the METADATA_KEY_DURATION value in milliseconds, parsed as a
                    // long. A missing artist becomes "unknown".
                    resList.add(initItem(musicTitle, musicAuthor, musicName, Long.parseLong(time)));
                } else {
                    resList.add(initItem(musicTitle, "unknown", musicName, Long.parseLong(time)));
                }
            }
        }
    }

    /**
     * Later calls reuse the first scan, so files saved afterwards appear only through addListdata.
     */
    public static OnlineMusicManager getInstance() {
        if (manager == null) {
            manager = new OnlineMusicManager();
        }
        return manager;
    }
    /**
     * Appends only the first entry of OnlineMusicSwap.resList, and only when that list is
     * non-empty and the entry non-null. Calling twice adds it twice.
     */
    public void addListdata() {
        if(OnlineMusicSwap.resList != null && OnlineMusicSwap.resList.size() >0){
            MusicRes musicRes = OnlineMusicSwap.resList.get(0);
            if (musicRes !=null)
            resList.add(musicRes);

        }
    }
    public void deletListdata(int postion){
        // Positions at or past the end are ignored. After a removal, later entries shift down by
        // one.
        if (postion < (resList.size())){
            resList.remove(postion);
        }
    }

    private MusicRes initItem(String title, String author, String path, long time) {
        MusicRes res = new MusicRes();

        res.setMusicName(title);
        res.setMusicAuthor(author);
        res.setMusicNativePath(path);
        res.setMusicTotalTime(time);

        return res;
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public WBRes getRes(int position) {
        return resList.get(position);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    public List<MusicRes> getResList() {
        return resList;
    }

}
