/*
 * Lists either project drafts (mode 1) or finished videos (mode 2) as two-column cards, with a
 * single placeholder row when the active list is empty. getItemCount and getItemViewType read mode
 * and the active list, and onCreateViewHolder turns view types 4, 5 and 7 into draft, video and
 * placeholder holders. Binding sets the duration text, click handling for selection and for the
 * listener's edit, delete, share and play actions, and starts an asynchronous thumbnail load. When
 * the thumbnail arrives, the callback finds the holder that now shows the bound position through
 * the layout manager and the holders list. It sets the bitmap only where the same item object is
 * still displayed. Call setMode before setData or another notify so that the rows follow the new
 * mode.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.utils.AppConfigHelper;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import app.callback.BitmapCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.util.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class DraftVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProjectDraft> drafts;
    private List<VideoItemInfo> videoItems;

    /**
     * Every holder built in onCreateViewHolder is appended and none is removed. Thumbnail
     * callbacks scan this list to map a row view back to its holder, locking on it while they
     * scan.
     */
    private List<RecyclerView.ViewHolder> holders;

    /**
     * Both formats use GMT so that a duration in milliseconds prints as elapsed time rather than
     * local clock time. For example, 125000 ms prints as 02:05.
     */
    private SimpleDateFormat shortTimeFormat;
    private SimpleDateFormat longTimeFormat;

    private Context context;
    private RecyclerView.LayoutManager layoutManager;//缩略图加载后，用它去判断当前缩略图所处的位置
    
    /**
     * Adapter position of the toggled card, or -1 when nothing is selected. Only the click
     * handlers change it.
     */
    private int selectedPosition = -1;
    private ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public DraftVideoAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        videoItems = new ArrayList<>();
        shortTimeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        longTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        longTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        holders = new ArrayList<>();
        drafts = new ArrayList<>();
        videoItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder appears. A mode other than 1 or 2
        // gives no rows.
        if (mode == 1) {
            return drafts.size() == 0 ? 1 : drafts.size();
        } else if (mode == 2) {
            return videoItems.size() == 0 ? 1 : videoItems.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mode == 1) {
            // 7 is the placeholder, 4 a draft and 5 a video. These values must match the branches
            // in onCreateViewHolder.
            return drafts.size() == 0 ? 7 : 4;
        } else if (mode == 2) {
            return videoItems.size() == 0 ? 7 : 5;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
        final int position = p;
        if (holder instanceof DraftHolder) {
            final DraftHolder h = (DraftHolder) holder;
            final ProjectDraft draft = drafts.get(p);
            // A null entry returns before any text, listener or size is set on the holder.
            if (draft == null) {
                return;
            }
            long time = draft.getTime();
            // Durations over one hour (3,600,000 ms) use HH:mm:ss. For example, 3,725,000 ms
            // prints 01:02:05, while 59 minutes prints 59:00.
            if (time > 1000 * 60 * 60) {
                h.timeText.setText(longTimeFormat.format(time));
            } else {
                h.timeText.setText(shortTimeFormat.format(time));
            }
            h.itemView.setOnClickListener(v -> {
                // The position is read at click time because the bind-time position can be stale
                // after removals.
                int pos = h.getAdapterPosition();
                // Only an undamaged draft whose current memento is valid takes part in selection.
                // Damaged and invalid drafts are passed to the matching listener method instead.
                if (!draft.checkDamage()) {
                    if (draft.getNowMemento().checkValid()) {

                        // Tapping a different card notifies both the old and the new row so that
                        // both rebind. Tapping the selected card clears the selection back to -1.
                        if (selectedPosition != pos) {
                            int lastSelectedPosition = selectedPosition;
                            selectedPosition = pos;
                            notifyItemChanged(lastSelectedPosition);
                            notifyItemChanged(selectedPosition);
                        } else {
                            selectedPosition = -1;
                            notifyItemChanged(pos);
                        }

                    } else {
                        if (listener != null) {
                            listener.onClickInvalidDraft(DraftVideoAdapter.this, draft);
                        }
                    }

                } else {
                    if (listener!=null) {
                        listener.onClickDamageDraft(DraftVideoAdapter.this, draft);
                    }
                }
            });

            // Edit is shown again here because bindDraftPreview hides it for damaged or invalid
            // drafts, and holders are reused across rows.
            h.editButton.setVisibility(View.VISIBLE);
            h.deleteButton.setVisibility(View.VISIBLE);
            h.timeText.setVisibility(View.VISIBLE);

            h.editButton.setOnClickListener(v->{
                listener.onClickDraftEdit(draft);
            });

            h.deleteButton.setOnClickListener(v->{
                // The listener gets the row's adapter position at the time of the click, not the
                // position from binding.
                listener.onClickDraftDel(DraftVideoAdapter.this, draft, h.getAdapterPosition());
            });

            // Loads the thumbnail, or shows the missing-draft icon, and may hide the edit button.
            bindDraftPreview(draft, h, position);
        } else if (holder instanceof VideoHolder) {
            final VideoHolder h = (VideoHolder) holder;
            final VideoItemInfo item = videoItems.get(p);
            long time = item.getDuration();
            if (time > 1000 * 60 * 60) {
                h.timeText.setText(longTimeFormat.format(time));
            } else {
                h.timeText.setText(shortTimeFormat.format(time));
            }
            // The same selection toggle as for drafts, but videos have no damage or validity
            // check.
            h.itemView.setOnClickListener(v -> {
                int pos = h.getAdapterPosition();
                if (selectedPosition != pos) {
                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = pos;
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(selectedPosition);
                } else {
                    selectedPosition = -1;
                    notifyItemChanged(pos);
                }
            });


            // These views are reset on every bind because the holder may come from another row.
            h.timeText.setVisibility(View.VISIBLE);
            h.deleteButton.setVisibility(View.VISIBLE);
            h.shareButton.setVisibility(View.VISIBLE);
            h.playButton.setVisibility(View.VISIBLE);

            h.deleteButton.setOnClickListener(v->{
                listener.onClickVideoDel(this, item);
            });

            h.shareButton.setOnClickListener(v->{
                listener.onClickVideoShare(item, h.getAdapterPosition());
            });

            h.playButton.setOnClickListener(v->{
                listener.onClickPlayVideo(item);
            });

            // The callback can arrive after this holder has been reused for another row. It
            // therefore checks which holder really shows this item before it sets a bitmap.
            ThumbnailCache.getInstance().loadThumbnail(AppContextHolder.appContext, item.getPath(), new ThumbnailCache.ThumbnailCallback() {
                // Asks the layout manager for the view at the captured bind position, then finds
                // the VideoHolder in the holders list that owns that view. It returns null when
                // the position is out of range, no view is laid out there, or the lookup throws.
                private VideoHolder findVideoHolder(){
                    VideoHolder currentHolder = null;
                    if (layoutManager != null) {
                        if (position >= 0 && position < getItemCount()) {
                            synchronized (layoutManager) {
                                try {
                                    View view = layoutManager.findViewByPosition(position);
                                    synchronized (holders) {
                                        for (RecyclerView.ViewHolder temp : holders) {
                                            if (temp.itemView == view && temp instanceof VideoHolder) {
                                                currentHolder = (VideoHolder) temp;
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return currentHolder;
                }
                @Override
                public void onThumbnailLoaded(Bitmap bitmap, boolean iSpreSet) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // When iSpreSet is true, the bitmap goes straight to the holder captured
                        // at bind time, with no lookup.
                        if (iSpreSet) {
                            h.icon.setImageBitmap(bitmap);
                        } else {
                            // The holder now at the bind position is preferred if it still shows
                            // this same item object. Otherwise the original holder is used if it
                            // still shows it. If neither does, the bitmap is dropped so that a
                            // reused card never shows another video's thumbnail.
                            VideoHolder currentHolder = findVideoHolder();
                            if (currentHolder != null && showsVideo(currentHolder, item)) {
                                currentHolder.icon.setImageBitmap(bitmap);
                            } else if (showsVideo(h, item)) {
                                h.icon.setImageBitmap(bitmap);
                            }
                        }
                    }
                }
            });
        }

        if(holder instanceof DraftHolder || holder instanceof VideoHolder){
            // Two cards share the width left after 40dp. With a 1080 px screen at density 3, that
            // is (1080 - 120) / 2 = 480 px wide and round(0.84 * 480) = 403 px high, with 6dp side
            // margins and a 12dp top margin.
            int w = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 40)) / 2;
            int h= Math.round(0.84f*w) ;
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(w, h);
            int space = DisplayUtil.dip2px(context,6);
            int topSpace = DisplayUtil.dip2px(context,12);
            params.setMargins(space, topSpace, space, 0);
            holder.itemView.setLayoutParams(params);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 4) {
            View itemView = View.inflate(context, R.layout.item_activity_home_draft, null);
            DraftHolder h = new DraftHolder(itemView);
            viewHolder = h;
            // Each holder is recorded so the thumbnail callbacks can find it from a row view.
            holders.add(h);
        } else if (viewType == 5) {
            View itemView = View.inflate(context, R.layout.item_activity_home_draft, null);
            VideoHolder h = new VideoHolder(itemView);
            viewHolder = h;
            holders.add(h);
        } else if (viewType == 7) {
            View itemView = View.inflate(context, R.layout.item_activity_home_placeholder, null);
            PlaceholderHolder h = new PlaceholderHolder(itemView);
            viewHolder = h;
            holders.add(h);
        }

        return viewHolder;
    }

    /**
     * 1 selects drafts and 2 selects videos. Any other value yields zero rows.
     */
    private int mode = 1;

    /**
     * Does not notify the adapter. Rows change only after a later notify, such as the one in
     * setData.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * True only when the holder's current adapter position is inside the list and the entry there
     * is the same object. A holder with no position (-1) gives false.
     */
    private boolean showsVideo(RecyclerView.ViewHolder holder, VideoItemInfo item) {
        int pos = holder.getAdapterPosition();
        return pos >= 0 && pos < videoItems.size() && videoItems.get(pos) == item;
    }

    private boolean showsDraft(RecyclerView.ViewHolder holder, ProjectDraft draft) {
        int pos = holder.getAdapterPosition();
        return pos >= 0 && pos < drafts.size() && drafts.get(pos) == draft;
    }

    /**
     * A damaged draft, or one whose current memento is invalid, gets the missing-draft icon and
     * loses its edit button. A valid draft loads the thumbnail of its first video path. If that
     * path is null, nothing is loaded and the icon keeps its previous image.
     */
    private void bindDraftPreview(ProjectDraft draft, DraftHolder holder, final int myPos) {

        if(!draft.checkDamage()){

            ProjectMemento memento = draft.getNowMemento();

            if (memento.checkValid()) {
                String path = memento.firstVideoPath();
                if (path != null) {

                    ThumbnailCache.ThumbnailCallback callback = new ThumbnailCache.ThumbnailCallback() {
                        // Works like findVideoHolder, but matches DraftHolder instances at the
                        // bind position myPos.
                        private DraftHolder findDraftHolder(){
                            DraftHolder currentHolder = null;
                            if (layoutManager != null) {
                                if (myPos >= 0 && myPos < getItemCount()) {
                                    synchronized (layoutManager) {
                                        try {
                                            View view = layoutManager.findViewByPosition(myPos);
                                            synchronized (holders) {
                                                for (RecyclerView.ViewHolder temp : holders) {
                                                    if (temp.itemView == view && temp instanceof DraftHolder) {
                                                        currentHolder = (DraftHolder) temp;
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            return currentHolder;
                        }
                        @Override
                        public void onThumbnailLoaded(Bitmap bitmap, boolean iSpreSet) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                if (iSpreSet) {
                                    holder.icon.setImageBitmap(bitmap);
                                } else {
                                    DraftHolder currentHolder = findDraftHolder();
                                    if (currentHolder != null && showsDraft(currentHolder, draft)) {
                                        currentHolder.icon.setImageBitmap(bitmap);
                                    } else if (showsDraft(holder, draft)) {
                                        holder.icon.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    };

                    if (path.contains("file://")) {
                        AppConfigHelper.getInstance().loadBitmap(context, Uri.parse(path), new BitmapCallback() {
                            @Override
                            public void onBitmapChanged(Bitmap bitmap) {
                                onBitmapReady(bitmap);
                            }

                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                callback.onThumbnailLoaded(bitmap, false);
                            }
                        });
                    } else {
                        ThumbnailCache.getInstance().loadThumbnail(AppContextHolder.appContext, path, callback);
                    }
                }
            } else {
                holder.icon.setImageResource(R.mipmap.img_draft_miss_icon);
                holder.editButton.setVisibility(View.GONE);
            }

        }else{
            holder.icon.setImageResource(R.mipmap.img_draft_miss_icon);
            holder.editButton.setVisibility(View.GONE);
        }

    }



    /**
     * Removing the last draft keeps the item count at 1, since the placeholder takes its place, so
     * that row is marked changed and rebinds as type 7. In every other case the row is marked
     * removed. For example, with drafts A and B, removing B gives notifyItemRemoved(1).
     */
    public void removeDraft(ProjectDraft draft) {
        int i = drafts.indexOf(draft);
        if (i != -1) {
            drafts.remove(i);
            if (drafts.isEmpty()) {
                notifyItemChanged(i);
            } else {
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Same rule as removeDraft, applied to the video list.
     */
    public void removeVideo(VideoItemInfo info) {
        int i = videoItems.indexOf(info);
        if (i != -1) {
            videoItems.remove(i);
            if (videoItems.isEmpty()) {
                notifyItemChanged(i);
            } else {
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Stores the given lists themselves, so removeDraft and removeVideo change the caller's lists.
     * Then it rebinds every row.
     */
    public void setData(List<ProjectDraft> elements, List<VideoItemInfo> videos) {
        this.drafts = elements;
        this.videoItems = videos;
        notifyDataSetChanged();
    }

    /**
     * Uses the same layout as VideoHolder, but hides the save-operation layout and keeps the edit
     * and delete buttons.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {
        ImageView icon = (ImageView) findView(R.id.draft_icon);
        TextView timeText;

        View operateLayout = findView(R.id.operate_layout);
        View saveOperateLayout = findView(R.id.save_operate_layout);
        View editButton = findView(R.id.btn_draft_edit);
        View deleteButton = findView(R.id.btn_draft_del);

        private View findView(int id) {
            return itemView.findViewById(id);
        }

        public DraftHolder(View itemView) {
            super(itemView);
            timeText = (TextView) findView(R.id.draft_time_txt);
            timeText.setTypeface(ClippingApplication.TextFont);
            saveOperateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the separate delete button btn_draft_del_s and shows the play button. It hides the
     * operation layout and the edit button.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        View playButton;
        ImageView icon = (ImageView) findView(R.id.draft_icon);
        TextView timeText;

        View operateLayout = findView(R.id.operate_layout);
        View saveOperateLayout = findView(R.id.save_operate_layout);
        View deleteButton = findView(R.id.btn_draft_del_s);
        View shareButton = findView(R.id.btn_draft_share);

        private View findView(int id) {
            return itemView.findViewById(id);
        }

        public VideoHolder(View itemView) {
            super(itemView);

            playButton = findView(R.id.image_draft_play);
            playButton.setVisibility(View.VISIBLE);

            timeText = (TextView) findView(R.id.draft_time_txt);

            operateLayout.setVisibility(View.GONE);
            findView(R.id.btn_draft_edit).setVisibility(View.GONE);

            timeText.setTypeface(ClippingApplication.TextFont);
        }
    }

    private class PlaceholderHolder extends RecyclerView.ViewHolder {

        TextView noVideoText;

        private View findView(int id) {
            return itemView.findViewById(id);
        }

        public PlaceholderHolder(View itemView) {
            super(itemView);
            noVideoText = (TextView) findView(R.id.home_text_no_video);
            noVideoText.setTypeface(ClippingApplication.TextFont);
            // -1 is MATCH_PARENT, so the placeholder fills the width and is 170dp tall.
            RelativeLayout.LayoutParams phParams = new RelativeLayout.LayoutParams(-1, DisplayUtil.dip2px(context, 170));
            int px14 = DisplayUtil.dip2px(context, 14);
            int marginTop = DisplayUtil.dip2px(context, 15);
            phParams.setMarginStart(px14);
            phParams.setMarginEnd(px14);
            phParams.topMargin = marginTop;
            itemView.setLayoutParams(phParams);
            // mode is read when the holder is created. In any other mode, the text stays as the
            // layout defines it.
            if (mode == 1) {
                noVideoText.setText(R.string.no_drafts_has_been_created_yet);
            }
        }
    }

    public interface ItemActionListener {
        void onClickDraftEdit(ProjectDraft draft);
        void onClickDraftDel(DraftVideoAdapter adapter, ProjectDraft draft, int position);      //视频草稿的删除
        void onClickInvalidDraft(DraftVideoAdapter adapter, ProjectDraft draft);                //草稿无效时
        void onClickDamageDraft(DraftVideoAdapter adapter, ProjectDraft draft);                 //草稿文件已损坏

        void onClickVideoShare(VideoItemInfo videoItem, int position);
        void onClickVideoDel(DraftVideoAdapter adapter, VideoItemInfo videoItem);               //视频的删除
        void onClickPlayVideo(VideoItemInfo videoItem);
    }
}
