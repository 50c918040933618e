/*
 * Downloads a bitmap over HTTP on a two-thread pool and hands the result or the exception back
 * through a Handler. loadBitmapAsync queues downloadBitmap and returns null, so callers receive
 * the image only through BitmapLoadListener. downloadBitmap can also be called directly: it blocks
 * the calling thread and rethrows any failure unchecked through sneakyThrow.
 */
package mobi.alriro.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmap 异步加载类
 */
public class AsyncImageLoader {
    /**
     * Two worker threads per loader instance, so each object that creates its own loader also gets
     * its own pool.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this loader, and both listener callbacks run on that thread.
     */
    private final Handler handler = new Handler();

    public AsyncImageLoader() {
    }


    /**
     * context is not read; the returned value is always null.
     */
    public Bitmap loadBitmapAsync(final Context context, final String url, final BitmapLoadListener listener) {
        Log.w("AsyncImageLoader","loadImageBitmap");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = downloadBitmap(url);
                    // Success and failure are both posted to the handler thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onBitmapLoaded(bitmap);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onLoadFailed(e);
                            }
                        }
                    });
                }
            }
        });

        return null;
    }

    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream is = null;


        try {

            URL imgurl = new URL(url);
            HttpURLConnection conn= (HttpURLConnection) imgurl.openConnection();
            // The connect step and each read are limited to 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            // Any status other than exactly 200, such as 204 or 304, is treated as a failure with
            // the status code as the exception message.
            if(conn.getResponseCode() != 200)
            {
                Log.w("AsyncImageLoader","failed");
                throw new RuntimeException(String.valueOf(conn.getResponseCode()));
            }
            else{
                Log.w("AsyncImageLoader","success "+url);
            }

            is = conn.getInputStream();
            // decodeStream returns null when the bytes cannot be decoded, so onBitmapLoaded can
            // receive null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Throwable e) {
            // Checked exceptions such as IOException from the connection leave this method
            // unwrapped, even though it declares no throws clause.
            throw sneakyThrow(e);
        }

        return bitmap;
    }

    // Rethrows the original throwable unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Both methods are called on the handler's thread, never on a pool thread.
     */
    public interface BitmapLoadListener{
        public void onBitmapLoaded(Bitmap bitmap);
        public void onLoadFailed(Exception e);
    }
}
