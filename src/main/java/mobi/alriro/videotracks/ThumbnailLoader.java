/*
 * Keeps a deduplicated list of thumbnail requests, each a source path and a five-second slot, and
 * fills them in on a two-thread pool. Callers add requests, look them up by path and millisecond
 * time, and pass a request with its cache entry to loadThumbnail. Its workers read the bitmap and
 * then notify the completion listener. removeRequestsNotIn drops requests that are no longer
 * needed and returns their bitmaps to the ThumbnailCache pool.
 */
package mobi.alriro.videotracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail loader that loads thumbnails asynchronously with worker threads.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance = null;
    private List<ThumbnailRequest> requests;
    private ExecutorService executor;
    private CompletionListener completionListener;

    private ThumbnailLoader() {
        requests = Collections.synchronizedList(new ArrayList<>());
        int threads = 2;
        executor = Executors.newFixedThreadPool(threads);
    }

    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * Returns true only when no request with the same path and position was already present; a
     * duplicate is not added.
     */
    public synchronized boolean addRequest(ThumbnailRequest request) {
        boolean exist = false;
        Iterator<ThumbnailRequest> iterator = requests.iterator();
        while (iterator.hasNext()) {
            ThumbnailRequest r = iterator.next();
            if (r.position == request.position && r.path.equals(request.path)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            requests.add(request);
            return true;
        }
        return false;
    }

    /**
     * The size is read once, and each index is fetched under the list lock and bounds-checked, so
     * a list that shrinks meanwhile yields null instead of an exception.
     */
    public synchronized ThumbnailRequest findRequest(String videoPath, long position) {
        final int size = requests.size();
        ThumbnailRequest request;
        for (int ii = 0; ii < size; ii++) {
            synchronized (requests) {
                request = ii < requests.size() ? requests.get(ii) : null;
            }
            if (request == null) continue;
            if (request.matches(videoPath, position)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the requests for this path, ordered by ascending slot.
     */
    public synchronized List<ThumbnailRequest> getRequestsForPath(String path) {
        List<ThumbnailRequest> requestsForPath = new ArrayList<>();

        for (ThumbnailRequest request : requests) {
            if (request.path.equals(path)) {
                requestsForPath.add(request);
            }
        }
        Collections.sort(requestsForPath, (o1, o2) -> {
            int position = o1.position;
            int position1 = o2.position;
            if (position < position1) {
                return -1;
            } else if (position > position1) {
                return 1;
            } else {
                return 0;
            }
        });
        return requestsForPath;
    }

    /**
     * The load and the listener call both run on a worker thread. After release the pool rejects
     * the task, the exception is printed, and the request keeps no bitmap.
     */
    public synchronized void loadThumbnail(final ThumbnailRequest request, final ThumbnailCache.ThumbnailEntry entry) {
        try {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.setBitmap(entry.loadBitmap());
                        if (completionListener != null) {
                            completionListener.onFinished();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Membership uses ThumbnailRequest.equals, so a request counts as active when any active
     * request has the same path and slot. Removed requests give their bitmaps back to the cache
     * pool.
     */
    public synchronized void removeRequestsNotIn(List<ThumbnailRequest> activeRequests) {
        List<ThumbnailRequest> removeRequests = new ArrayList<>();
        for (ThumbnailRequest request : requests) {
            if (!activeRequests.contains(request)) {
                removeRequests.add(request);
            }
        }
        for (ThumbnailRequest request : removeRequests) {
            requests.remove(request);
            request.recycle();
        }
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Tasks already queued still run after shutdown; clearing the instance makes the next
     * getInstance build a new loader.
     */
    public synchronized void release() {
        executor.shutdown();
        requests.clear();
        instance = null;
    }

    public interface CompletionListener {
        void onFinished();
    }

    public static class ThumbnailRequest {
        public String path;
        public int position;
        public Bitmap bitmap;

        public ThumbnailRequest(String path, int position) {
            this.path = path;
            this.position = position;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ThumbnailRequest) {
                ThumbnailRequest request = (ThumbnailRequest) obj;
                return (this.path.equals(request.path) && this.position == request.position);
            }
            return false;
        }

        @Override
        public String toString() {
            return " videoPath:" + path + " position:" + position;
        }

        /**
         * Hands the bitmap back to the cache's free pool rather than recycling it.
         */
        public void recycle() {
            if (bitmap != null) {
                ThumbnailCache.getInstance().releaseBitmap(bitmap);
            }
            bitmap = null;
        }

        /**
         * Converts a millisecond time to a slot: it is divided by 1000 in whole numbers, then
         * divided by 5 and rounded. So 12999 ms gives 12 / 5 = 2.4, which is slot 2, and 14000 ms
         * gives 2.8, which is slot 3.
         */
        public boolean matches(String path, long position) {
            return this.path.equals(path) && this.position == Math.round(position / 1000 / 5f);
        }
    }
}
