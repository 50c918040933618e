/*
 * Loads thumbnails for Uris on a pool of five threads and delivers them through the Handler made
 * at first use, keeping them in a map keyed by the Uri string when caching is on. The screen
 * width, read once in the constructor, fixes the thumbnail edge, the entry limit and whether
 * caching runs at all. clearCache recycles every bitmap it holds, so bitmaps handed to callbacks
 * earlier become unusable after it.
 */
package com.renravo.clipcut.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.renravo.clipcut.application.ClippingApplication;

import app.callback.BitmapCallback;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.util.BitmapLoader;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class AppConfigHelper {
    private static AppConfigHelper instance;
    private int maxCacheSize = 128;
    private boolean cacheEnabled = true;
    /**
     * Keyed by Uri.toString(); pool threads and clearCache lock on this map itself, not on the
     * helper.
     */
    private final LinkedHashMap<String, Bitmap> memoryCache = new LinkedHashMap<>();
    private final LinkedHashMap<String, Bitmap> recycleCache = new LinkedHashMap<>();
    private Handler handler;
    private int thumbnailSize;
    private ExecutorService executor;

    private AppConfigHelper(){
        handler = new Handler();
        thumbnailSize = computeThumbnailSize();
        int width = DisplayUtil.getScreenWidth(ClippingApplication.context);
        // For example, a width of 720 keeps the limit at 128 with 120-pixel thumbnails, 1080 or
        // more raises it to 256, and 540 or less turns caching off.
        if (width>=1080){
            maxCacheSize = 256;
        }else if (width<=540){
            cacheEnabled = false;
        }
        executor = Executors.newFixedThreadPool(5);

    }
    /**
     * The Handler is made on the thread of the first call, which needs a Looper; every callback is
     * posted back to that thread.
     */
    public static AppConfigHelper getInstance(){
        if (instance == null){
            instance = new AppConfigHelper();
        }
        return instance;
    }
    public synchronized boolean isCached(Uri uri){
        if (cacheEnabled){
            return memoryCache.containsKey(uri.toString());
        }else return false;
    }

    // Thumbnail edge: one sixth of the screen width, capped at 1080.
    private int computeThumbnailSize(){
        int width = DisplayUtil.getScreenWidth(ClippingApplication.context);
        if (width>1080){
            width = 1080;
        }
        // For example, 1440 is capped to 1080, giving 180, and 540 gives 90.
        return width/6;
    }

    // Returns true when the cache was full and has been cleared instead of loading.
    public synchronized boolean loadBitmap(Context context, final Uri uri, final BitmapCallback callback) {
        if (cacheEnabled){
            int cacheSize = memoryCache.size();
            // The check is strict, so with a limit of 128 the map is cleared only once it holds
            // 129 entries; the callback is not invoked then, and the caller has to ask again.
            if (cacheSize>maxCacheSize){
                clearCache();
                return true;
            }
            Bitmap cache = memoryCache.get(uri.toString());
            // A recycled cached bitmap counts as a miss and is loaded again.
            if (cache != null && !cache.isRecycled()) {
                callback.onBitmapReady(cache);
            }else {
                if (executor!=null){
                    executor.execute(() -> {
                        Bitmap bitmap = BitmapLoader.loadBitmap(context, uri, thumbnailSize);
                        synchronized (memoryCache) {
                            memoryCache.put(uri.toString(), bitmap);
                        }
                        handler.post(() -> callback.onBitmapReady(bitmap));
                    });
                }
            }
        }else {
            if (executor!=null){
                executor.execute(() -> {
                    Bitmap bitmap = BitmapLoader.loadBitmap(context, uri, thumbnailSize);
                    handler.post(() -> callback.onBitmapReady(bitmap));
                });
            }
        }
        return false;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void clearCache(){
        synchronized (memoryCache) {
            for (Bitmap b : memoryCache.values()) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            memoryCache.clear();
        }
        synchronized (recycleCache) {
            for (Bitmap b : recycleCache.values()) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            recycleCache.clear();
        }
    }
}
