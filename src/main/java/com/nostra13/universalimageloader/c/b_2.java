package com.nostra13.universalimageloader.c;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides I/O operations
 */
public final class b_2 {
    /** Listener of copying progress; returning false asks to stop copying. */
    public interface a_2 {
        boolean a(int current, int total);
    }

    final static int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
    final static int DEFAULT_IMAGE_TOTAL_SIZE = 500 * 1024; // 500 Kb

    /**
     * Copies stream, fires progress events by listener
     *
     * @param is
     *            Input stream
     * @param os
     *            Output stream
     * @param listener
     *            null-ok; Listener of copying progress and controller of copying interrupting
     * @param bufferSize
     *            Buffer size for copying, also represents a step for firing progress listener
     * @return <b>true</b> - if stream copied successfully; <b>false</b> - if copying was interrupted by listener
     * @throws IOException
     */
    public static boolean a(InputStream is, OutputStream os, a_2 listener, int bufferSize) throws IOException {
            int current = 0;
            // available() is only an estimate and may be 0. In that case 500 Kb is assumed, so
            // total is never 0 in the percentage check.
            int total = is.available();
            if (total <= 0) {
                total = DEFAULT_IMAGE_TOTAL_SIZE;
            }
    
            final byte[] bytes = new byte[bufferSize];
            int count;

            // The listener is asked once before any byte is read, so it can stop the copy before
            // it starts.
            if (a(listener, current, total)) {
                return false;
            }

            while ((count = is.read(bytes, 0, bufferSize)) != -1) {
                os.write(bytes, 0, count);
                // When total was only an estimate, current can exceed it. The listener may then
                // see current above total.
                current += count;
                if (a(listener, current, total)) {
                    return false;
                }
            }
            // The output is flushed only after a full copy. Neither stream is closed here; the
            // caller keeps ownership.
            os.flush();
            return true;
    }

    private static boolean a(a_2 listener, int current, int total) {
        if (listener == null) {
            return false;
        }
        boolean result = !listener.a(current, total);
        if (result) {
            // A stop request is honoured only before 75% of total. With the 500 Kb default,
            // requests from 384000 bytes on are ignored.
            if (current * 100 / total < 75) { // Do not stop loading image near the end
                return true;
            }
        }
        return false;
    }

    /**
     * Reads all data from stream and close it silently
     *
     * @param is
     *            Input stream
     */
    public static void a(InputStream is) {
        // Drains the stream and ignores read errors. The stream is closed in every case.
        final byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
        try {
            while (is.read(bytes, 0, DEFAULT_BUFFER_SIZE) != -1);
        } catch (IOException e) {
        } finally {
            a((Closeable) is);
        }
    }

    /**
     * Closes object and ignores possible errors
     *
     * @param closeable
     *            Object to close
     */
    public static void a(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}
