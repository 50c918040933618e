/*
 * Single-method callback that receives a Bitmap through onBitmapChanged.
 */
package app.callback;

import android.graphics.Bitmap;

/**
 * 位图监听器接口
 */
public interface BitmapListener {
    void onBitmapChanged(Bitmap bitmap);
}
