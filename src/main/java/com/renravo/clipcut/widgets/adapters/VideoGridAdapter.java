/*
 * Feeds a RecyclerView grid of videos with a search row on top and two spacer rows after the last
 * video. Binding a video cell wraps its work in a Runnable kept in pendingTasks; it runs at once
 * unless a selected position is set, in which case it waits for runPendingTasks. Each run clears
 * the thumbnail, asks ThumbnailCache for one, sets the duration label and wires the click
 * listener. Because a thumbnail can arrive after its cell is reused, the callback finds the holder
 * now showing the position through the layout manager and videoHolders.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.widgets.CircleImageView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.util.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private VideoClickListener clickListener;
    /**
     * Entries that are not VideoItemInfo still get a video cell, but it is left unbound.
     */
    private List<Object> items;
    /**
     * Every video holder created so far; findViewHolder scans it and enqueueTask uses its size as
     * the queue cap.
     */
    private List<VideoViewHolder> videoHolders;
    private SearchListener searchListener;
    private SimpleDateFormat durationFormat;
    private RecyclerView.LayoutManager layoutManager;
    private int itemWidth;
    /**
     * New tasks go on the head; trimming and running both take from the tail, so the oldest go
     * first.
     */
    private Deque<Runnable> pendingTasks;
    /**
     * -1 lets tasks run as soon as a cell is bound; any other value holds them for
     * runPendingTasks.
     */
    private int selectedPosition = -1;

    public VideoGridAdapter(Context context, List<Object> item, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        if (item != null) {
            this.items = item;
        } else {
            this.items = new ArrayList<>();
        }
        this.videoHolders = new ArrayList<>();

        new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        durationFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // In GMT a millisecond count prints as minutes and seconds: 125000 gives 02:05. Hours are
        // not shown, so 3725000 also gives 02:05.
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Three cells per row with 20 dp taken off: 1080 px at density 3 gives (1080 - 60) / 3 =
        // 340 px.
        itemWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 20.0F)) / 3;

        pendingTasks = new LinkedList<>();
    }

    @Override
    public int getItemCount() {
        // One search row plus two spacers, so 5 items give 8 rows.
        return items.size() + 3;
    }

    // Position 0 is the search bar, positions after the items are spacers.
    @Override
    public int getItemViewType(int position) {
        // With 5 items, positions 1 to 5 are videos mapping to items 0 to 4, and 6 and 7 are
        // spacers.
        if (position >= items.size() + 1) {
            return 2;
        } else if (position == 0) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            if (items.get(position - 1) instanceof VideoItemInfo) {
                // Cleared here so a reused cell shows nothing while its task waits in the queue.
                viewHolder.thumbnail.setImageBitmap(null);
                bindVideoItem(position, viewHolder, (VideoItemInfo) items.get(position - 1));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Registering the holder also raises the cap enqueueTask applies.
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.gallery_ad_list_item, null);

            VideoViewHolder holder = new VideoViewHolder(view);

            videoHolders.add(holder);

            return holder;
        } else if (viewType == 3) {
            View view = View.inflate(context, R.layout.gallery_video_search_item, null);
            return new SearchViewHolder(view);
        } else {
            View view = new View(context);
            return new SpacerViewHolder(view);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mediaLayout;
        public CircleImageView thumbnail;
        public TextView durationText;
        public ImageView maskView;

        public VideoViewHolder(View view) {
            super(view);

            view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemWidth));

            mediaLayout = view.findViewById(R.id.studio_media_layout);
            durationText = view.findViewById(R.id.video_time_text);
            thumbnail = view.findViewById(R.id.img_studio_icon);
            maskView = view.findViewById(R.id.img_studio_mask);
            thumbnail.setClipOutLines(true);
            thumbnail.setClipRadius(DisplayUtil.dip2px(view.getContext(), 2));
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View view) {
            super(view);
            // The variable named height holds the spacer's width, a third of the screen; its
            // height is 90 dp.
            int height = DisplayUtil.getScreenWidth(context) / 3;

            view.setLayoutParams(new RecyclerView.LayoutParams(height, DisplayUtil.dip2px(context, 90.0F)));
        }
    }


    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View view) {
            super(view);

            // -1 is MATCH_PARENT, so the search row spans the full width at 45 dp tall.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, DisplayUtil.dip2px(context, 45.0F)));

            view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until setSearchListener supplies a listener.
                    if (searchListener != null) {
                        searchListener.onSearchVideo();
                    }
                }
            });
        }
    }

    public interface SearchListener {
        void onSearchVideo();
    }

    /**
     * Clearing holders drops enqueueTask's cap to zero: each task enqueued afterwards is removed
     * right after being pushed, until onCreateViewHolder adds holders again.
     */
    public void release() {
        if (videoHolders != null) {
            videoHolders.clear();
        }
    }

    private void bindVideoItem(final int position, final VideoViewHolder holder, final VideoItemInfo item) {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                if (item != null) {

                    holder.thumbnail.setImageBitmap(null);

                    if (item.isVideo()) {
                        final ThumbnailCache.ThumbnailCallback callback = new ThumbnailCache.ThumbnailCallback() {
                            @Override
                            public void onThumbnailLoaded(Bitmap thumbnail, boolean fromCache) {
                                if (thumbnail != null && !thumbnail.isRecycled()) {
                                    // A cached bitmap goes straight to the captured holder; only a
                                    // fresh load rechecks which holder shows the position.
                                    if (fromCache) {
                                        holder.thumbnail.setImageBitmap(thumbnail);
                                    } else {
                                        // The holder may have been recycled meanwhile; look up the one now showing this position.
                                        VideoViewHolder vh = findViewHolder();
                                        if (vh != null) {
                                            vh.thumbnail.setImageBitmap(thumbnail);
                                        } else if (holder.getAdapterPosition() == position) {
                                            // Falls back to the captured holder only while it is
                                            // still bound to this position.
                                            holder.thumbnail.setImageBitmap(thumbnail);
                                        }
                                    }
                                }
                            }

                            // Matches the view the layout manager shows at this position against
                            // the created holders by identity; returns null with no layout
                            // manager, when the position is off screen, or when no holder matches.
                            private VideoViewHolder findViewHolder() {
                                if (layoutManager != null) {
                                    View itemView = layoutManager.findViewByPosition(position);
                                    VideoViewHolder vh = null;
                                    synchronized (videoHolders) {
                                        for (VideoViewHolder holder : videoHolders) {
                                            if (holder.itemView == itemView) {
                                                vh = holder;
                                                break;
                                            }
                                        }
                                    }
                                    return vh;
                                }
                                return null;
                            }
                        };

                        ThumbnailCache.getInstance().loadThumbnail(AppContextHolder.appContext, item.getPath(), callback);
                    }

                    holder.durationText.setText(durationFormat.format(item.getDuration()));

                    // The listener is replaced on every run, so a tap reports the item bound last.
                    holder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            clickListener.onVideoSelected(item);
                        }
                    });
                }
            }
        });

        // With a selected position set, the task stays queued until runPendingTasks is called.
        if (selectedPosition == -1) {
            runPendingTasks();
        }
    }

    /**
     * Any value other than -1 defers bind work; set -1 again or call runPendingTasks to apply it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Runs every queued task, oldest first, while holding the queue lock.
     */
    public void runPendingTasks() {
        synchronized (pendingTasks) {
            while (pendingTasks.size() > 0) {
                pendingTasks.pollLast().run();
            }
        }
    }

    public void setClickListener(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Keeps at most one pending task per created holder, dropping the oldest.
    private void enqueueTask(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.push(runnable);
            // With 3 holders and 3 queued tasks, a fourth push makes 4 > 3 and the oldest task is
            // discarded unrun.
            if (pendingTasks.size() > videoHolders.size()) {
                pendingTasks.pollLast();
            }
        }
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void onAdViewShown(View view) {

    }
}
