/*
 * Builds one shared, fixed catalogue of music entries (two placeholders, then two bundled tracks)
 * and serves it by position through WBManager. getInstance creates it on the first call and
 * returns the same object afterwards. Lookups by name are not supported.
 */
package com.mivimex.onlinemusic.resources;

import android.content.Context;

import com.mivimex.onlinemusic.utils.MusicSysConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {

    private Context context;
    private static MusicManager manager;
    private List<MusicRes> resList;

    private MusicManager(Context mContext) {
        context = mContext;
        resList = new ArrayList<MusicRes>();

        // Position 0 ("None") and position 1 ("More") have empty audio paths and a total of 0, so
        // bundled tracks start at position 2.
        resList.add(initItem("None", "", "", "music/icons/img_music_icon_none.png", 0));
        resList.add(initItem("More", "", "", "music/icons/img_music_more.png", 0));
        resList.add(initItem("Don't fret", "music/casey_dont_you_fret.mp3",
                MusicSysConfig.dir + "casey_dont_you_fret.mp3", "music/icons/img_casey_dont_you_fret.png", 37000));
        resList.add(initItem("Corporate", "music/corporate_mellow_groove.mp3",
                MusicSysConfig.dir + "corporate_mellow_groove.mp3", "music/icons/img_corporate_mellow_groove.png", 26000));
    }

    public static MusicManager getInstance(Context context) {
        if (manager == null) {
            manager = new MusicManager(context);
        }
        return manager;
    }

    /**
     * The title argument is stored as the icon file name, not the display name. Icons are always
     * read as LocationType.ASSERT.
     */
    private MusicRes initItem(String name, String assetsPath, String nativePath, String title, int total) {
        MusicRes res = new MusicRes();
        res.setContext(context);
        res.setMusicName(name);
        res.setMusicAssetsPath(assetsPath);
        res.setMusicNativePath(nativePath);
        res.setMusicTotalTime(total);
        res.setIconFileName(title);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }

    @Override
    public WBRes getRes(String name) {
        // TODO: not support method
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

    /**
     * Returns the live list, so a caller's changes show up in getRes and getCount.
     */
    public List<MusicRes> getResList() {
        return resList;
    }
}
