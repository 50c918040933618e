/*
 * A singleton that makes square video thumbnails on a pool of five threads and keeps them in
 * memory, keyed by file path. loadThumbnail either posts a cached bitmap back at once or queues a
 * worker that builds the thumbnail with VideoThumbnailUtil, stores it and posts it back. Every
 * callback goes through a Handler made in the constructor, so results arrive on the thread that
 * first called getInstance. The map has its own lock because workers write to it while callers
 * read it.
 */
package mobi.alriro.ffplayerlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ThumbnailCache {

    /**
     * The constructor sets this to 256. The map can reach maxSize + 1 entries, 257, before the
     * next call empties it.
     */
    private int maxSize = 128;

    private boolean cacheEnabled = true;

    /**
     * Keyed by file path. Values are null when thumbnail creation failed; such entries count
     * toward the size limit but are treated as misses.
     */
    private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();

    private static ThumbnailCache instance;

    private Handler handler;

    private ThumbnailCache() {
        // Handler() binds to the calling thread's looper, so the first getInstance call must come
        // from a thread that has one.
        handler = new Handler();
        computeMaxSize();
        maxSize = 256;
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Takes the screen width capped at 1080 pixels and divides it by six: a 1440-wide screen gives
     * 1080 / 6 = 180, a 720-wide screen gives 120.
     */
    private int computeMaxSize() {
        int sw = DisplayUtil.getScreenWidth(AppContextHolder.appContext);
        if(sw > 1080){
            sw = 1080;
        }
        return sw / 6;
    }

    /**
     * Lazy creation without locking.
     */
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }

        return instance;
    }
    private ExecutorService executor;

    /**
     * Returns true only when this call emptied the cache.
     */
    public synchronized boolean loadThumbnail(final Context context, final String path, final ThumbnailCallback callback) {
        boolean evicted = false;
        if (cacheEnabled) {
            // Once over maxSize the whole cache is emptied (bitmaps are not recycled, as they may
            // still be displayed) and true is returned; this path is still loaded.
            final Bitmap cache;
            synchronized (bitmaps) {
                if(bitmaps.size() > maxSize){
                    bitmaps.clear();
                    evicted = true;
                }
                cache = bitmaps.get(path);
            }
            // A hit is posted rather than delivered directly, so the callback always runs later on
            // the handler thread, with cache set to true.
            if (cache != null && !cache.isRecycled()) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThumbnailLoaded(cache, true);
                    }
                });

            } else if (executor !=null ){

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Thumbnails are 180 px square on screens wider than 540 px and 100 px
                        // otherwise; a 720-wide screen gets 180.
                        boolean isBigScreen = DisplayUtil.getScreenWidth(context) > 540;
                        int size = 100;
                        if(isBigScreen){
                            size = 180;
                        }
                        final Bitmap bitmap = VideoThumbnailUtil.createThumbnail(path, size, size);
                        synchronized (bitmaps){
                            // A null result is stored too, so a failed path is tried again on its
                            // next request.
                            bitmaps.put(path, bitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onThumbnailLoaded(bitmap, false);
                            }
                        });
                    }
                });
            }
        } else if(executor !=null) {
            // With caching off, the same build runs but nothing is stored or reused.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isBigScreen = DisplayUtil.getScreenWidth(context) > 540;
                    int size = 100;
                    if(isBigScreen){
                        size = 180;
                    }
                    final Bitmap bitmap = VideoThumbnailUtil.createThumbnail(path, size, size);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onThumbnailLoaded(bitmap, false);
                        }
                    });
                }
            });
        }
        return evicted;
    }

    /**
     * Each stored bitmap is recycled, so any view still showing one must let it go first.
     */
    public void clear(){
        synchronized (bitmaps) {
            for(Bitmap bitmap:bitmaps.values()){
                if(bitmap!=null &&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap bitmap, boolean cache);
    }
}
