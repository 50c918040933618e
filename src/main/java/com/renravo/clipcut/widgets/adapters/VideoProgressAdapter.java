/*
 * Shows one horizontal item per part, as wide as part.getPartWidth(), holding as many equal
 * thumbnail slots as fit in that width. Each slot asks ThumbnailCache for the thumbnail nearest
 * its point in the source. The cache callback copies the bitmap, hands it back to the cache and
 * posts the copy to the main thread. Tags on the image views keep late results from landing on
 * rebound views.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.widgets.PartShowHandler;

import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.ThumbnailCache;

/**
 * The clip strip of VideoProgressView: one item a part, getPartWidth wide, holding its thumbnails
 * (index of them, scale wide) taken from the part's source by ThumbnailCache. While autoPlay is
 * set, a tap on an item is reported to the click listener.
 */
public class VideoProgressAdapter extends StubAutoPlayAdapter {
    private final Context context;
    private final List<PartShowHandler> parts;
    private final int thumbWidth;
    /**
     * Thumbnail callbacks post here so that image views are only touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PartClickListener clickListener;

    public interface PartClickListener {
        void onPartClick(int index);
    }

    public VideoProgressAdapter(Context context, List<PartShowHandler> parts, int thumbWidth) {
        this.context = context;
        this.parts = parts;
        this.thumbWidth = thumbWidth;
    }

    public void setClickListener(PartClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return parts.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return new RecyclerView.ViewHolder(layout) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PartShowHandler part = parts.get(position);
        LinearLayout layout = (LinearLayout) holder.itemView;
        layout.setLayoutParams(new RecyclerView.LayoutParams(part.getPartWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        // The 6 dp of the part's width is the gap before the next part.
        layout.setPadding(0, 0, DisplayUtil.dip2px(context, 6), 0);
        layout.removeAllViews();
        VideoPart videoPart = part.getVideoPart();
        // Width left after the 6 dp gap, divided by the thumbnail width: 306 px with a gap of 18
        // px and thumbWidth 96 gives 3. A part narrower than one thumbnail still gets 1.
        int count = Math.max(1, (part.getPartWidth() - DisplayUtil.dip2px(context, 6)) / thumbWidth);
        for (int i = 0; i < count; i++) {
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBackgroundColor(Color.DKGRAY);
            // Zero width with weight 1 lets the slots share the whole width, absorbing the
            // remainder of the division above.
            layout.addView(thumb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // The cache keeps a thumbnail every 5 s of the source.
            double ms = videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs()
                    + i * videoPart.getLengthInTime() * videoPart.getPlaySpeedMultiple() / count;
            // Source start time plus the i-th share of the part's length scaled by speed, in ms,
            // then rounded to a 5 s index. A start of 10000 ms, length 30000, speed 1 and 3 slots
            // gives slot 1 the time 20000 ms and index 4.
            loadThumb(thumb, videoPart, (int) Math.round(ms / 5000));
        }
        layout.setOnClickListener(v -> {
            // The position is read at click time so it matches the current item order; NO_POSITION
            // covers a holder that no longer has a position.
            if (autoPlay && clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onPartClick(holder.getAdapterPosition());
            }
        });
    }

    /** The cache's bitmaps are pooled and reused, so the view gets a copy. */
    private void loadThumb(final ImageView thumb, VideoPart videoPart, int position) {
        // Source and index identify the request, so a tag check can tell whether the view still
        // wants this thumbnail.
        final Object key = videoPart.getVideoSource().getDataSource() + "#" + position;
        thumb.setTag(key);
        final ThumbnailCache cache = ThumbnailCache.getInstance();
        cache.requestThumbnail(videoPart, position, entry -> {
            Bitmap bitmap = entry.loadBitmap();
            if (bitmap == null) {
                return;
            }
            final Bitmap copy;
            // Locking the bitmap and checking isRecycled before copying avoids reading a bitmap
            // the cache has recycled. RGB_565 drops alpha and uses half the memory of ARGB_8888.
            synchronized (bitmap) {
                copy = bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.RGB_565, false);
            }
            // The cache's bitmap goes back to it whether or not a copy was made; only the copy is
            // shown.
            cache.releaseBitmap(bitmap);
            handler.post(() -> {
                if (key.equals(thumb.getTag())) {
                    // A null copy, from a recycled bitmap, clears the image.
                    thumb.setImageBitmap(copy);
                }
            });
        });
    }
}
