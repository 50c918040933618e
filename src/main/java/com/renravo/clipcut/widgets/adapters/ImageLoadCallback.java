/*
 * Hands a queued load's bitmap to its grid cell if the cell still shows that URI; otherwise it
 * reloads whatever URI the cell now holds.
 */
package com.renravo.clipcut.widgets.adapters;

import android.graphics.Bitmap;

import app.callback.BitmapCallback;

class ImageLoadCallback implements BitmapCallback {
    final ImageLoadTask task;

    ImageLoadCallback(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapChanged(Bitmap thumbnail) {
        onBitmapReady(thumbnail);
    }

    @Override
    public void onBitmapReady(Bitmap thumbnail) {
        // A null or recycled bitmap triggers a reload too; a cell whose URI has been set to null
        // is left alone.
        if (task.holder.loadedUri != null && task.holder.loadedUri.equals(task.uri)) {
            if (thumbnail == null || thumbnail.isRecycled()) {
                task.adapter.loadThumbnail(task.context, task.holder);
            } else {
                task.holder.thumbnail.setImageBitmap(thumbnail);
            }
        } else if (task.holder.loadedUri != null) {
            task.adapter.loadThumbnail(task.context, task.holder);
        }
    }

}
