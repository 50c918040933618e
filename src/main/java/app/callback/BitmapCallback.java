/*
 * Listener that also receives a ready bitmap besides bitmap changes.
 */
package app.callback;

import android.graphics.Bitmap;

/**
 * 位图回调接口
 */
public interface BitmapCallback extends BitmapListener {
    void onBitmapReady(Bitmap bitmap);
}
