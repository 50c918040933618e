/*
 * Stand-in for xUtils3's HTTP manager: a GET over HttpURLConnection on a worker thread that saves
 * the body to the request's file, with its callbacks on the main thread.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    private static final int TIMEOUT_MS = 15000;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This returns nothing, where xUtils3's get returns a Callback.Cancelable; since the request
     * cannot be cancelled, onCancelled is never called.
     */
    public void get(final RequestParams params, final Callback.CommonCallback<File> callback) {
        final Callback.ProgressCallback<File> progress =
                callback instanceof Callback.ProgressCallback ? (Callback.ProgressCallback<File>) callback : null;
        if (progress != null) {
            progress.onWaiting();
        }
        executor.execute(() -> {
            try {
                File file = download(params, progress);
                mainHandler.post(() -> callback.onSuccess(file));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onError(e, false));
            }
            mainHandler.post(callback::onFinished);
        });
    }

    private File download(RequestParams params, final Callback.ProgressCallback<File> progress) throws IOException {
        if (params.getSaveFilePath() == null) {
            throw new IOException("no file to save " + params.getUri() + " to");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + params.getUri());
            }
            if (progress != null) {
                mainHandler.post(progress::onStarted);
            }
            File target = new File(params.getSaveFilePath());
            if (params.isAutoRename()) {
                target = freeName(target);
                params.setSaveFilePath(target.getPath());
            }
            final long total = connection.getContentLengthLong();
            File temp = new File(target.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    if (progress != null) {
                        final long loaded = current;
                        mainHandler.post(() -> progress.onLoading(total > 0 ? total : loaded, loaded, true));
                    }
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + target);
            }
            return target;
        } finally {
            connection.disconnect();
        }
    }

    /** The file itself if free, else name(1).ext, name(2).ext ... */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File candidate = file;
        for (int i = 1; candidate.exists(); i++) {
            candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
        }
        return candidate;
    }
}
