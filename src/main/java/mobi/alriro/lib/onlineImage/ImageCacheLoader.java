package mobi.alriro.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads images by URL, keeping a copy of each one in the app's cache folder. A cached image comes
 * back at once; otherwise it is downloaded in the background, stored, and handed to the listener.
 */
public class ImageCacheLoader {
    private final AsyncImageLoader downloader = new AsyncImageLoader();

    public interface CacheLoadListener {
        void onBitmapLoaded(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    /** The cached bitmap, or null while it is being downloaded for the listener. */
    public Bitmap load(Context context, String url, final CacheLoadListener listener) {
        final File file = cacheFile(context, url);
        // A file that fails to decode falls through to a new download, which overwrites it.
        if (file.isFile()) {
            Bitmap cached = BitmapFactory.decodeFile(file.getPath());
            if (cached != null) {
                return cached;
            }
        }
        downloader.loadBitmapAsync(context, url, new AsyncImageLoader.BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    // A download that is not an image becomes a failure, so the listener is told
                    // onLoadFailed.
                    onLoadFailed(new IOException("Not an image"));
                    return;
                }
                // The bitmap is written before the listener is told. A failed write is only
                // logged, and the bitmap is still delivered.
                store(file, bitmap);
                if (listener != null) {
                    listener.onBitmapLoaded(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                if (listener != null) {
                    listener.onLoadFailed(e);
                }
            }
        });
        return null;
    }

    private static File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "online_images");
        dir.mkdirs();
        // The name is the URL's hash in hex plus its length, so the same URL always maps to the
        // same file. A null URL throws here.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
    }

    private static void store(File file, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
