/*
 * Binds media cursor rows to square thumbnail cells, showing an image at once when the loader has
 * it cached and otherwise queueing an ImageLoadTask. Each ThumbViewHolder records its bound URI in
 * loadedUri, and the load callbacks compare against it so a reused cell does not show an image
 * meant for an earlier row. Queued loads wait in pendingLoads, newest first, until runPendingLoads
 * runs a screen's worth. Holders are tracked so recycleAll can release their bitmaps when caching
 * is off.
 */
package com.renravo.clipcut.widgets.adapters;

import androidx.cursoradapter.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renravo.clipcut.utils.AppConfigHelper;
import com.renravo.clipcut.widgets.CircleImageView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import app.callback.BitmapCallback;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.widget.PickerImageView;

public class MediaCursorAdapter extends CursorAdapter implements AbsListView.RecyclerListener {

    private int filterMode = 0;
    private int pickType;
    private int columnCount = 0;
    private List<PickerImageView> visibleImages = new ArrayList<>();
    AppConfigHelper imageLoader;
    private MediaOptions options;
    private AbsListView.LayoutParams itemParams;
    /**
     * Every holder built by newView, so recycleAll can reach each thumbnail.
     */
    private List<ThumbViewHolder> holders;
    /**
     * Guarded by synchronizing on itself; queueLoad adds at the front, so runPendingLoads starts
     * with the most recently bound cells.
     */
    private Deque<Runnable> pendingLoads;
    private int preloadLimit = 20;

    public MediaCursorAdapter(Context context, Cursor cursor, int flags, int pickType, int columnCount, MediaOptions options) {
        this(context, cursor, flags, null, pickType, columnCount, options);
    }

    public MediaCursorAdapter(Context context, Cursor c, int flags, List<MediaItem> items, int pickType, int columnCount, MediaOptions options) {
        super(context, c, flags);
        new Handler();
        this.pickType = pickType;
        this.options = options;
        // Cells are always three per row: a 1080 px screen at density 3 gives (1080 - 30) / 3 =
        // 350 px square cells.
        int width = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 10.0F)) / 3;
        this.columnCount = columnCount;
        itemParams = new AbsListView.LayoutParams(width, width);
        imageLoader = AppConfigHelper.getInstance();
        holders = new ArrayList<>();
        pendingLoads = new LinkedList<>();

        // Integer division: on a 1080 x 2340 px screen size is 360, 2340 / 360 gives 6, so
        // preloadLimit becomes 6 * 3 + 3 = 21.
        int size = DisplayUtil.getScreenWidth(context) / 3;

        // Visible rows times three columns, plus one spare row.
        preloadLimit = DisplayUtil.getScreenHeight(context) / size * 3 + 3;
    }

    public class ThumbViewHolder {
        CircleImageView thumbnail;
        TextView selectedCount;
        View maskView;
        FrameLayout selectedLayout;
        /**
         * Load callbacks compare against this to drop results meant for an earlier binding of the
         * same cell.
         */
        Uri loadedUri;

        public ThumbViewHolder() {
        }
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }

    /**
     * With caching off the holders' thumbnails are recycled; with it on they are only forgotten,
     * and newView registers fresh holders afterwards.
     */
    public void recycleAll() {
        visibleImages.clear();
        if (!imageLoader.isCacheEnabled()) {
            for (ThumbViewHolder holder : holders) {
                AssetBitmapLoader.recycle(holder.thumbnail);
            }
        }
        holders.clear();
    }

    // Runs at most preloadLimit + 1 queued loads and discards the rest.
    public void runPendingLoads() {
        // Tasks run while the lock is held, so queueLoad on another thread waits until the whole
        // batch finishes.
        synchronized (pendingLoads) {
            int count = 0;
            while (!pendingLoads.isEmpty() && count++ <= preloadLimit) {
                pendingLoads.removeFirst().run();
            }
            pendingLoads.clear();
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        ImageView thImg = (ImageView) view.findViewById(R.id.thumbnail);
        visibleImages.remove(thImg);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        // Each cell gets 2.5 dp padding, a 2 dp clip radius and the shared itemParams; the holder
        // is stored as the view tag for bindView.
        ThumbViewHolder holder = new ThumbViewHolder();
        View view = View.inflate(context, R.layout.item_gallery_media, null);
        int padding = DisplayUtil.dip2px(context, 2.5f);
        view.setPadding(padding, padding, padding, padding);
        holder.thumbnail = (CircleImageView) view.findViewById(R.id.thumbnail);
        holder.thumbnail.setClipOutLines(true);
        holder.thumbnail.setClipRadius(DisplayUtil.dip2px(context, 2));
        holder.maskView = view.findViewById(R.id.img_studio_mask);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.maskView.setLayoutParams(params);
        holder.selectedLayout = (FrameLayout) view.findViewById(R.id.layout_selected);
        holder.selectedCount = (TextView) view.findViewById(R.id.num_selected);

        view.setLayoutParams(itemParams);
        view.setTag(holder);
        holders.add(holder);
        return view;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void bindView(View _v, Context context, Cursor cursor) {
        // Which of the two cursor readers is used depends only on pickType being 1.
        ThumbViewHolder holder = (ThumbViewHolder) _v.getTag();
        Uri uri = null;
        if (pickType == 1) {
            uri = vn.tungdx.mediapicker.e.a_2.a(cursor);
        } else {
            uri = vn.tungdx.mediapicker.e.a_2.b(cursor);
        }


        // With caching off, the cell's previous bitmap is recycled on every bind before anything
        // else.
        if (!imageLoader.isCacheEnabled()) {
            AssetBitmapLoader.recycle(holder.thumbnail);
        }

        // The new URI is stored before loading so the queued task and callbacks capture it; an
        // uncached image clears the cell and waits in the queue.
        if (!uri.equals(holder.loadedUri)) {
            holder.loadedUri = uri;
            if (imageLoader.isCached(uri)) {
                loadThumbnail(context, holder);
            } else {
                holder.thumbnail.setImageBitmap(null);
                queueLoad(context, holder);
            }
        } else {
            // Same URI as before: the image is reapplied only when cached, and nothing is queued.
            holder.loadedUri = uri;
            if (imageLoader.isCached(uri)) {
                loadThumbnail(context, holder);
            }
        }
    }


    /**
     * Captures holder.loadedUri now; the callback skips null, recycled or stale bitmaps.
     * ImageLoadCallback also calls this to retry a load.
     */
    final void loadThumbnail(final Context context, final ThumbViewHolder holder) {
        final Uri uri = holder.loadedUri;
        BitmapCallback callback = new BitmapCallback() {

            @Override
            public void onBitmapChanged(Bitmap thumbnail) {
                onBitmapReady(thumbnail);
            }

            @Override
            public void onBitmapReady(Bitmap thumbnail) {
                // The holder may have been rebound to another URI while this one loaded.
                if (thumbnail != null && !thumbnail.isRecycled() && uri.equals(holder.loadedUri)) {
                    holder.thumbnail.setImageBitmap(thumbnail);
                }
            }
        };
        imageLoader.loadBitmap(context, uri, callback);
    }

    public void setPickType(int pickType) {
        this.pickType = pickType;
    }

    /**
     * Called only from bindView; entries pile up until runPendingLoads runs its batch and clears
     * the remainder.
     */
    private void queueLoad(Context context, ThumbViewHolder holder) {
        Uri uri = holder.loadedUri;
        synchronized (pendingLoads) {
            pendingLoads.addFirst(new ImageLoadTask(this, context, uri, holder));
        }
    }

    /**
     * The list argument is not read; the cursor rows are simply rebound.
     */
    public void onMediaListChanged(List<MediaItem> allMedias) {
        notifyDataSetChanged();
    }

    public void setFilterMode(int filterMode) {
        // Setting the current mode again skips the redraw.
        if (filterMode == this.filterMode) {
            return;
        }
        this.filterMode = filterMode;

        notifyDataSetChanged();
    }

}
