/*
 * Shows Giphy search results in a grid with a loading footer as the last item, and lets each
 * result be downloaded into a local .giphy folder and then used as a sticker. Binding a result
 * loads its small still preview and checks whether the gif for that id and position is already on
 * disk to choose between the Download and Use buttons. A download runs through the xUtils HTTP
 * client; its callbacks find the holder now showing the position, update its CustomProgress, and
 * on success build a GifStickerRes, place it in GifSwap.resList and call
 * GiphyAssetsManager.addRes. updateList appends pages and sets hasMore for the footer, and release
 * recycles the preview bitmaps.
 */
package com.mivimex.giphy.widgets.adpter;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.giphy.R;
import com.mivimex.giphy.bean.JsonData;
import com.mivimex.giphy.resources.GiphyAssetsManager;
import com.mivimex.giphy.utils.GifSwap;
import com.mivimex.giphy.utils.GiphyUtils;
import mobi.alriro.animtext.UITextFont;
import com.mivimex.giphy.widgets.CustomProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SearchGiphyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Path checked by the most recent bind; it is overwritten for every item, so it holds meaning
     * only during that bind.
     */
    private String fileName;
    /**
     * Download folder and its File, set afresh each time a download starts.
     */
    private File file;
    private String dir;
    /**
     * Results use normalType and only the last position uses footType.
     */
    private int normalType = 0;
    private int footType = 1;
    /**
     * Whether more pages may follow; set by the constructor and updateList and read when the
     * footer binds.
     */
    private boolean hasMore = true;
    /**
     * Set true when the footer binds while hasMore is false, and reported through isFadeTips.
     */
    private boolean fadeTips = false;
    private List<JsonData.DataBean> dataBeans;
    /**
     * Every result holder created; download callbacks search it and release recycles it.
     */
    private List<MyHolder> holderList;
    private Context context;
    /**
     * Used by download callbacks to find the view at a position; it is the manager passed to the
     * constructor, not the one read in onAttachedToRecyclerView.
     */
    private RecyclerView.LayoutManager layoutManager;
    private UseGifListener useGifListener;

    public SearchGiphyAdapter(List<JsonData.DataBean> dataBeans, RecyclerView.LayoutManager layoutManager, Context context, boolean hasMore) {
        this.dataBeans = dataBeans;
        this.context = context;
        this.hasMore = hasMore;
        this.layoutManager = layoutManager;
        holderList = new ArrayList<MyHolder>();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always one past the data; e.g. with 12 results positions 0 to 11 are
        // results and 12 is the footer.
        int dataItemCount = getItemCount() - 1;
        if (position == dataItemCount) {
            return footType;
        }
        return normalType;
    }

    /**
     * Does not notify the RecyclerView; later updateList calls append to this new list and then
     * notify.
     */
    public void resetDatas() {
        dataBeans = new ArrayList<JsonData.DataBean>();
    }

    @Override
    public int getItemCount() {
        return dataBeans.size() + 1;
    }

    /**
     * Number of results, which is also the footer's position.
     */
    public int getRealLastPosition() {
        return dataBeans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == normalType) {
            View view = LayoutInflater.from(context).inflate(R.layout.giphy_search_result_item, viewGroup, false);
            MyHolder myHolder = new MyHolder(view);
            holderList.add(myHolder);
            return myHolder;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_foot_loading, viewGroup, false);
        return new FootHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == footType ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {

            MyHolder holder = (MyHolder) viewHolder;
            holder.btn_download.setTag(position);
            holder.progress_bar.setTag(position);
            holder.btn_use.setTag(position);
            // Reset to the Download state first, because a reused holder may still show the
            // progress of another item's download.
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.progress_bar.setVisibility(View.GONE);
            btnClick(position, holder);

            // The old bitmap is recycled before xUtils binds the new preview, and the radius
            // option rounds its corners.
            AssetBitmapLoader.recycle(holder.img_giphy);
            ImageOptions options = new ImageOptions.Builder().setRadius(2).build();
            x.image().bind(holder.img_giphy, dataBeans.get(position).getImages().getFixed_width_small_still().getUrl(), options);

            // Same folder and file name pattern the download saves to, so a finished download for
            // this id and position shows Use instead of Download.
            String appName = AppContextHolder.cachePath;
            String destPath = Environment.getExternalStorageDirectory().getPath() + "/" + appName + "/.giphy";
            fileName = destPath + "/" + dataBeans.get(position).getId() + "_" + position + ".gif";
            if (new File(fileName).exists()) {
                holder.btn_download.setVisibility(View.GONE);
                holder.btn_use.setVisibility(View.VISIBLE);
            } else {
                holder.btn_download.setVisibility(View.VISIBLE);
                holder.btn_use.setVisibility(View.GONE);
            }

            if (position % 3 == 0) {
                GiphyUtils.setViewMargin(holder.itemView, false, DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 15));
            } else {
                GiphyUtils.setViewMargin(holder.itemView, false, DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 15));
            }

        } else {
            // Tips are made visible on every bind; when no more pages exist the spinner is hidden
            // and the tips centred.
            FootHolder holder = (FootHolder) viewHolder;
            holder.tips.setVisibility(View.VISIBLE);
            if (hasMore == true) {
                fadeTips = false;
                if (dataBeans.size() == 0) {
                }
            } else {
                // With hasMore false this hides the spinner, sets fadeTips and resets hasMore to
                // true, so the next footer bind shows loading again unless updateList sets it
                // false once more.
                if (dataBeans.size() == dataBeans.size()) {
                    holder.tips.setGravity(Gravity.CENTER);
                    holder.tips.setVisibility(View.VISIBLE);
                    holder.pb_loading.setVisibility(View.GONE);
                    fadeTips = true;
                    hasMore = true;
                }
            }
            // With nine or fewer results the whole footer is hidden; e.g. 9 results hide it and 10
            // show it.
            if (dataBeans.size() <= 9) {
                holder.ll_foot.setVisibility(View.GONE);
            } else {
                holder.ll_foot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires both buttons of one row; position and holder are captured, so the callbacks refer to
     * the item bound at this moment.
     */
    private void btnClick(final int position, final MyHolder holder) {
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sticker display width is a sixth of the screen width, rounded; e.g. 1080 px
                // gives 180.
                final int width = Math.round(DisplayUtil.getScreenWidth(context) / 6f);

                final List resList = new ArrayList();

                // The button is swapped for the progress bar at once so the row shows activity
                // before the first progress callback.
                holder.btn_download.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.VISIBLE);

                String appName = AppContextHolder.cachePath;
                dir = Environment.getExternalStorageDirectory().getPath() + "/" + appName + "/.giphy";
                file = new File(dir);
                // mkdir creates only the last level, so the parent cache folder has to exist
                // already.
                if (!file.exists()) {
                    file.mkdir();
                }

                // Downloads the downsized medium rendition, not the small still shown as the
                // preview.
                RequestParams params = new RequestParams(dataBeans.get(position).getImages().getDownsized_medium().getUrl());
                params.setSaveFilePath(dir + "/" + dataBeans.get(position).getId() + "_" + position + ".gif");
                params.setAutoRename(true);

                x.http().get(params, new Callback.ProgressCallback<File>() {

                    // Set only by onSuccess, so error and cancellation leave it false.
                    private boolean succeeded = false;

                    // The holder may have been recycled for another item, so look up the one currently showing this position
                    private MyHolder findHolderByPosition() {
                        // findViewByPosition returns null when the position is off screen; no
                        // holder then matches and the caller gets null and skips the UI update.
                        if (layoutManager != null) {
                            int pos = position;
                            RecyclerView.ViewHolder findHolder = null;
                            View itemView = layoutManager.findViewByPosition(pos);
                            synchronized (holderList) {
                                for (MyHolder h : holderList) {
                                    if (h.itemView == itemView) {
                                        findHolder = h;
                                        break;
                                    }
                                }
                                return (MyHolder) findHolder;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        MyHolder myHolder = findHolderByPosition();
                        if (myHolder != null) {
                            myHolder.btn_download.setVisibility(View.GONE);
                            myHolder.progress_bar.setVisibility(View.VISIBLE);
                            // Integer percent; e.g. 512000 of 1024000 bytes gives 50. Skipped
                            // when total is unknown.
                            if (total > 0) {
                                int progress = (int) (current * 100 / total);
                                myHolder.progress_bar.setmProgress(progress);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(File result) {
                        succeeded = true;

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    // onFinished runs after success, error and cancellation alike; the sticker
                    // is registered and the Use button shown only when the download succeeded.
                    @Override
                    public void onFinished() {
                        // Looked up again because the row may have scrolled since the last
                        // progress update.
                        MyHolder myHolder = findHolderByPosition();
                        if (!succeeded) {
                            if (myHolder != null) {
                                myHolder.progress_bar.setVisibility(View.GONE);
                                myHolder.btn_download.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        if (myHolder != null) {
                            myHolder.btn_download.setVisibility(View.GONE);
                            myHolder.progress_bar.setVisibility(View.GONE);
                            myHolder.btn_use.setVisibility(View.VISIBLE);
                        }
                        // The sticker is named from its position, and its gif, image and icon
                        // paths all point at the saved file, marked with the CACHE location type.
                        GifStickerRes gifStickerRes = new GifStickerRes();
                        gifStickerRes.setContext(context);
                        gifStickerRes.setName(position + ".gif");
                        gifStickerRes.setGroupName("giphy");
                        gifStickerRes.setGifPath(params.getSaveFilePath());
                        gifStickerRes.setIconType(WBRes.LocationType.CACHE);
                        gifStickerRes.setImageType(WBRes.LocationType.CACHE);
                        gifStickerRes.setImageFileName(params.getSaveFilePath());
                        gifStickerRes.setIconFileName(params.getSaveFilePath());
                        gifStickerRes.setShowWidth(width);
                        // resList holds only this sticker, and GifSwap.resList receives a new list
                        // copied from it.
                        resList.clear();
                        resList.add(gifStickerRes);
                        GifSwap.resList = new ArrayList(resList);

                        GiphyAssetsManager.getInstance(context).addRes();

                    }

                });

            }
        });


        // Forwards the view, the position and this holder; the listener is checked at click time.
        holder.btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useGifListener != null) {
                    useGifListener.onclick(v, position, holder);
                }
            }
        });
    }

    /**
     * Appends to the current list so earlier pages stay; null data only updates hasMore. The full
     * refresh also rebinds the footer, which reads hasMore.
     */
    public void updateList(List<JsonData.DataBean> dataBeans, boolean hasMore) {
        if (dataBeans != null) {
            this.dataBeans.addAll(dataBeans);
        }
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void setUseGifListener(UseGifListener useGifListener) {
        this.useGifListener = useGifListener;
    }

    public interface UseGifListener {
        void onclick(View v, int position, MyHolder holder);
    }

    public boolean isFadeTips() {
        return fadeTips;
    }

    /**
     * Recycles the preview bitmap of each holder created and empties the list, so download
     * callbacks that finish afterwards find no holder to update.
     */
    public void release() {
        for (MyHolder holder : holderList) {
            AssetBitmapLoader.recycle(holder.img_giphy);
        }
        holderList.clear();

    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_master;
        public Button btn_download;
        public ImageView img_giphy;
        public Button btn_use;
        public CustomProgress progress_bar;

        public MyHolder(View itemView) {
            super(itemView);
            rl_master = (RelativeLayout) itemView.findViewById(R.id.rl_master);
            btn_download = (Button) itemView.findViewById(R.id.btn_download);
            img_giphy = (ImageView) itemView.findViewById(R.id.img_giphy);
            btn_use = (Button) itemView.findViewById(R.id.btn_use);
            progress_bar = (CustomProgress) itemView.findViewById(R.id.progress_bar);
            // Cells are a third of the screen wide; e.g. 1080 px gives 360, so the card is 360 px
            // minus 20 dp wide and 450 px minus 24 dp tall.
            int cellWidth = DisplayUtil.getScreenWidth(context) / 3;
            int width = cellWidth - DisplayUtil.dip2px(context, 20);
            int height = (int) (cellWidth * 1.25);
            height = height - DisplayUtil.dip2px(context, 24);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
            rl_master.setLayoutParams(p);
            btn_use.setTypeface(UITextFont.UIFont);
            btn_download.setTypeface(UITextFont.UIFont);
        }
    }

    public class FootHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_foot;
        public TextView tips;
        public ProgressBar pb_loading;

        public FootHolder(View itemView) {
            super(itemView);
            tips = (TextView) itemView.findViewById(R.id.tips);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            ll_foot = (LinearLayout) itemView.findViewById(R.id.ll_foot);
        }
    }

}
