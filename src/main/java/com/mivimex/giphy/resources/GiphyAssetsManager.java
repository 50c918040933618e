/*
 * Keeps an in-memory list with one GifStickerRes per non-empty .gif in a hidden .giphy folder on
 * external storage, and serves it through WBManager's count, position and name lookups.
 * getInstance builds one shared copy on the application context, which scans the folder at
 * creation. initListFromNative rescans, addRes prepends the sticker left in GifSwap.resList, and
 * removeRes deletes a file together with its entry.
 */
package com.mivimex.giphy.resources;

import android.content.Context;
import android.os.Environment;

import com.mivimex.giphy.mementos.GiphyType;
import com.mivimex.giphy.utils.GifSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * The GIPHY stickers the user has downloaded, read from <external storage>/<appName>/.giphy,
 * newest first.
 */
public class GiphyAssetsManager implements WBManager {

    /**
     * Created lazily by getInstance; the public constructor can still make separate instances,
     * each with its own list.
     */
    private static GiphyAssetsManager instance;

    private final Context context;
    private final List<GifStickerRes> resList = new ArrayList<>();

    public GiphyAssetsManager(Context context, GiphyType type) {
        this.context = context;
        // Only the GIPHY type scans the folder; any other type would start with an empty list.
        if (type == GiphyType.GIPHY) {
            initListFromNative();
        }
    }

    public static synchronized GiphyAssetsManager getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so that the long-lived instance holds on to no
            // activity.
            instance = new GiphyAssetsManager(context.getApplicationContext(), GiphyType.GIPHY);
        }
        return instance;
    }

    /**
     * Reads the download folder again, replacing the list.
     */
    public void initListFromNative() {
        resList.clear();
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.cachePath + "/.giphy");
        // The suffix check is case-sensitive, so a file named X.GIF is skipped. listFiles returns
        // null when the folder is missing or unreadable, which leaves the list empty.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".gif"));
        if (files == null) {
            return;
        }
        // Comparing b before a sorts by descending modification time; files stamped 200 and 100
        // come out as 200, then 100. The 1/6 width below gives 180 on a screen 1080 pixels wide.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Sticker display width is one sixth of the screen, as for a fresh download.
        int width = Math.round(DisplayUtil.getScreenWidth(context) / 6f);
        for (File file : files) {
            // An empty file is deleted from disk and skipped, so it never shows as a sticker.
            if (file.length() == 0) {
                file.delete();
                continue;
            }
            String path = file.getAbsolutePath();
            GifStickerRes res = new GifStickerRes();
            res.setContext(context);
            res.setName(file.getName());
            res.setGroupName("giphy");
            res.setGifPath(path);
            res.setIconType(WBRes.LocationType.CACHE);
            res.setImageType(WBRes.LocationType.CACHE);
            // The GIF's own path serves as both image and icon, and removeRes reads this image
            // path to delete the file.
            res.setImageFileName(path);
            res.setIconFileName(path);
            res.setShowWidth(width);
            resList.add(res);
        }
    }

    /**
     * Puts the sticker just downloaded (handed over in GifSwap.resList) first.
     */
    public void addRes() {
        if (GifSwap.resList != null && !GifSwap.resList.isEmpty() && GifSwap.resList.get(0) != null) {
            // Only the first element is taken, and duplicates are not checked: calling this twice
            // with the same hand-over adds the sticker twice.
            resList.add(0, GifSwap.resList.get(0));
        }
    }

    /**
     * Deletes the sticker's file and drops it; positions past the end are ignored.
     */
    public void removeRes(int position) {
        // Negative positions are ignored as well.
        if (position >= 0 && position < resList.size()) {
            new File(resList.get(position).getImageFileName()).delete();
            resList.remove(position);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int position) {
        // Unlike removeRes, this throws for a position outside the list.
        return resList.get(position);
    }

    @Override
    public WBRes getRes(String name) {
        for (GifStickerRes res : resList) {
            // Returns the first entry whose file name matches; within one folder, names are
            // unique.
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
