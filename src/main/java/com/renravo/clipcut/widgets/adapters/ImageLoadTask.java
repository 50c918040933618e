/*
 * Wraps one deferred thumbnail load for a grid cell so MediaCursorAdapter can queue it and run it
 * later.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.net.Uri;

class ImageLoadTask implements Runnable {
    final Context context;
    final Uri uri;
    final MediaCursorAdapter.ThumbViewHolder holder;
    final MediaCursorAdapter adapter;

    ImageLoadTask(MediaCursorAdapter adapter, final Context context, Uri uri, MediaCursorAdapter.ThumbViewHolder holder) {
        this.adapter = adapter;
        this.context = context;
        this.uri = uri;
        this.holder = holder;
    }

    @Override
    public void run() {
        // A true result from the loader makes the adapter redraw its whole list; the callback
        // reads this task's fields.
        if (adapter.imageLoader.loadBitmap(context, uri, new ImageLoadCallback(this))) {
            adapter.notifyDataSetChanged();
        }
    }
}
