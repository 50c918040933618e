/*
 * Shows online music entries in a RecyclerView and lets the user preview, trim, download and pick
 * one track, all through one shared MediaPlayer. selectPos marks the single expanded row. Tapping
 * a row stops the current playback, rebinds the old and new rows, and starts preparing either the
 * downloaded mp3 or the remote URL. Once prepared, the player starts and the trim range resets to
 * the whole track; a 500 ms timer then pushes the playback position into every created holder and
 * loops back to startTime near endTime. Downloads go through xUtils HTTP into the onlineMusic
 * folder and are handed to OnlineMusicSwap and OnlineMusicManager on success, while rcycMusic
 * tears the timer and player down.
 */
package com.mivimex.onlinemusic.widgets.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.resources.OnlineJsonManage;
import com.mivimex.onlinemusic.resources.OnlineMusicManager;
import com.mivimex.onlinemusic.utils.MusicSysConfig;
import com.mivimex.onlinemusic.utils.Network;
import com.mivimex.onlinemusic.utils.OnlineMusicSwap;
import com.mivimex.onlinemusic.view.PlayMusicControllerNewView;
import com.mivimex.onlinemusic.widgets.ConnectWifiDialog;
import com.mivimex.onlinemusic.widgets.FlowTipsDialog;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.NetworkUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OnlineMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Download callbacks use this to find the view shown at a position now, because the holder
     * captured at click time may have been rebound to another row by then.
     */
    private RecyclerView.LayoutManager layoutManager;
    private Context mContext;
    /**
     * Trim range in milliseconds. The thumbs of the controller view set it, onPrepared resets it
     * to 0 and the duration, and the timer loop and useMusic read it.
     */
    private long startTime;
    private long endTime;
    /**
     * Formats millisecond values as minutes and seconds in GMT, so 75000 ms prints "01:15" without
     * any device time zone offset.
     */
    private SimpleDateFormat formatter;
    /**
     * -1 means no row is expanded. Only one row at a time can be selected and playing.
     */
    public int selectPos = -1;
    /**
     * Created on the thread that builds the adapter, so timer ticks posted here run on that
     * thread's looper rather than on the Timer thread.
     */
    private Handler handler = new Handler();
    private Handler handlerIcon = new Handler();
    private MediaPlayer mediaPlayer;
    private OnlineJsonManage manager;
    private Timer timer;
    /**
     * Becomes true only in onPrepared for the current selection. Bind reads it to choose between
     * showing the player times and showing the prepare spinner.
     */
    private boolean isFirstPlay = false;
    /**
     * Gates the timer ticks and picks the play or stop icon and the rotation when the selected row
     * is rebound.
     */
    private boolean isPlay = false;
    private onlineMusicListener listener;
    /**
     * Last position pushed by the timer, kept so that rebinding the selected row restores its time
     * text and controller progress.
     */
    private long nowTime;
    private String nowTimeStr = "0:00";
    private File file;
    /**
     * Set by the download click and read again in onSuccess to build the saved file path.
     */
    private String dir;
    private String fileName;
    /**
     * Every holder ever created is added here and none is removed. Progress updates go to all of
     * them, and download callbacks search it by item view.
     */
    private List<MyHolder> myHolderList;

    private ConnectWifiDialog connectWifiDialog;

    /**
     * layoutManager may be null. In that case the download callbacks find no holder and skip their
     * view updates.
     */
    public OnlineMusicAdapter(Context context, RecyclerView.LayoutManager layoutManager, OnlineJsonManage manager) {
        super();
        this.mContext = context;
        this.manager = manager;
        this.layoutManager = layoutManager;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        myHolderList = new ArrayList<MyHolder>();
        timer = new Timer();
        mediaPlayer = new MediaPlayer();
    }


    @Override
    public int getItemCount() {
        return manager.getCount();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // onCreateViewHolder only ever creates MyHolder, so this cast holds.
        MyHolder holder = (MyHolder) viewHolder;
        final MusicRes musicRes = (MusicRes) manager.getRes(position);
        // The downloading flag is cleared on every bind. onLoading sets it again while a download
        // keeps reporting progress.
        musicRes.setDownloadIng(false);
        // Holders are recycled, so every view state a previous item may have left is reset here
        // before this item's state is applied.
        holder.musicIcon.setImageResource(R.mipmap.img_music_headportrait);
        holder.musicIcon.setBackgroundResource(R.mipmap.img_music_headportraitbg);
        holder.musicName.setText(musicRes.getMusicName().trim());
        holder.musicNameInfo.setText(musicRes.getMusicName());
        holder.fl_download_progress.setTag(position);
        holder.progress.setProgress(0);
        holder.progress.setSecondaryProgress(0);
        holder.rightTime.setText("0:00");
        holder.leftTime.setText("0:00");
        holder.playIcon.setVisibility(View.GONE);
        holder.stopIcon.setVisibility(View.GONE);

        holder.download_done.setVisibility(View.GONE);
        //下载的音乐的路径
        String appFolder = AppContextHolder.cachePath;
        // Same folder and naming as btnDownloadClick, so the exists check finds a finished
        // download. A track named "Song" maps to <external
        // storage>/<cachePath>/onlineMusic/Song.mp3.
        String musicDir = Environment.getExternalStorageDirectory().getPath() + "/" + appFolder + "/onlineMusic";
        fileName = musicDir + "/" + musicRes.getMusicName() + ".mp3";
        final File file = new File(fileName);
        if (file.exists()) {
            //如果已经下载了
            holder.download_done.setVisibility(View.VISIBLE);
        }
        // The selected row expands. A downloaded track shows the use button and the trim
        // controller, and any other track shows the preview seek bar and the download button.
        if (selectPos == position) {
            if (file.exists()) {
                //表示  这个音乐 是已经下载好的mp3
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_music_use.setVisibility(View.VISIBLE);
                holder.secondInfo.setVisibility(View.VISIBLE);
                holder.musicIcon.setImageResource(R.mipmap.img_music_headportrait2);
                holder.playLayout.setVisibility(View.GONE);
            } else {
                if (musicRes.isDownloadIng()) {
                    holder.fl_music_download.setVisibility(View.GONE);
                    holder.fl_download_progress.setVisibility(View.VISIBLE);
                } else {
                    holder.fl_music_download.setVisibility(View.VISIBLE);
                    holder.fl_download_progress.setVisibility(View.GONE);
                }
                holder.fl_music_use.setVisibility(View.GONE);
                holder.playLayout.setVisibility(View.VISIBLE);
                holder.secondInfo.setVisibility(View.GONE);
                holder.musicIcon.setImageResource(R.mipmap.img_music_headportrait2);
            }
            // After onPrepared, the time labels and controller are rebuilt from the player's
            // duration and the last timer position. Before it, only the spinner shows.
            if (isFirstPlay && mediaPlayer != null) {
                holder.useLeftTime.setText(nowTimeStr);
                holder.useRightTime.setText(formatter.format(mediaPlayer.getDuration()));
                holder.rightTime.setText(formatter.format(mediaPlayer.getDuration()));
                holder.leftTime.setText(nowTimeStr);
                holder.musicControllerView.setTime(mediaPlayer.getDuration());
                holder.musicControllerView.setPlayProgress((int) nowTime);
                holder.prepare_progress.setVisibility(View.GONE);
                if (isPlay) {
                    Animation operatingAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.id_rotate);
                    holder.musicIcon.clearAnimation();
                    holder.musicIcon.startAnimation(operatingAnim1);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.stopIcon.setVisibility(View.GONE);
                } else {
                    holder.musicIcon.clearAnimation();
                    holder.playIcon.setVisibility(View.GONE);
                    holder.stopIcon.setVisibility(View.VISIBLE);
                    holder.musicIcon.setImageResource(R.mipmap.img_music_headportrait2);
                }
            } else {
                holder.prepare_progress.setVisibility(View.VISIBLE);
            }
        } else {

            // Unselected rows collapse, and the download button stays hidden; it only appears on
            // the expanded row.
            if (musicRes.isDownloadIng()) {
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_download_progress.setVisibility(View.VISIBLE);
            } else {
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_download_progress.setVisibility(View.GONE);
            }

            holder.prepare_progress.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.secondInfo.setVisibility(View.GONE);
            holder.fl_music_use.setVisibility(View.GONE);
            holder.musicName.setSelected(false);
        }
        // Row tap toggles selection. It first checks the network, then either stops the playing
        // row or switches playback to this one.
        holder.musicPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network and no local copy nothing can play, so the Wi-Fi prompt opens
                // instead.
                if (!NetworkUtil.isNetworkAvailable(mContext) && !file.exists()) {
                    showConnWifiDialog();
                    return;
                }
                // On mobile data with the warning flag set and no local copy, the flow dialog is
                // shown and this tap ends. Its OK button clears the flag so the next tap goes
                // ahead, and Cancel keeps it.
                if (Network.isMobileEnableFlow && !Network.isWiFiEnable(mContext)) {
                    if (!file.exists()) {//表示没有下载
                        final FlowTipsDialog exitDialog = new FlowTipsDialog(mContext);
                        exitDialog.show();
                        exitDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                if (id == R.id.btn_exit_cancel) {
                                    Network.isMobileEnableFlow = true;
                                    exitDialog.dismiss();
                                } else if (id == R.id.btn_exit_ok) {
                                    Network.isMobileEnableFlow = false;
                                    exitDialog.dismiss();

                                }
                            }
                        });
                        return;
                    }
                }
                holder.musicName.setSelected(true);
                // Tapping the row that is already selected collapses it and stops playback.
                if (selectPos == position) {

                    selectPos = -1;
                    isPlay = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    notifyItemChanged(position);

                } else {
                    if (mediaPlayer != null) {
                        // Listeners are detached before stopping so that callbacks from the old
                        // source cannot start or update the newly chosen row.
                        mediaPlayer.setOnPreparedListener(null);
                        mediaPlayer.setOnBufferingUpdateListener(null);
                        mediaPlayer.stop();
                    }
                    // The previously selected row is rebound to collapse before selectPos moves to
                    // this position; then this row is rebound to expand.
                    notifyItemChanged(selectPos);
                    selectPos = position;
                    isPlay = false;
                    isFirstPlay = false;
                    notifyItemChanged(position);
                    holder.prepare_progress.setVisibility(View.VISIBLE);
                    // The download_done mark was set in bind from the file check, so a local copy
                    // is played instead of streaming the URL.
                    if (holder.download_done.getVisibility() == View.VISIBLE) {
                        startMusic(file.getAbsolutePath(), holder, position);
                    } else {
                        startMusic(musicRes.getUrLPath(), holder, position);
                    }

                }
            }
        });

        /**
         * 使用  停止播放
         */
        holder.playIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While playing, the play icon is the visible one, and tapping it pauses and swaps
                // to the stop icon.
                pauseMusic(holder);
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }
        });


        /**
         * 使用   继续播放
         */
        holder.stopIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resumes from the paused position and swaps the icons back.
                rePlayMusic(holder);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
            }
        });

        /**
         * 使用
         */
        holder.fl_music_use.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preview is paused before the resource and the current trim range go to the
                // listener, and nothing happens when no listener is set.
                if (listener != null) {
                    if (mediaPlayer != null) {
                        pauseMusic(holder);
                    }
                    listener.useMusic(musicRes, startTime, endTime);
                }
            }
        });

        holder.progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
                rePlayMusic(holder);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseMusic(holder);
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        holder.musicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {

            @Override
            public void onStartTime(long time) {
                if (listener != null) {
                    listener.leftThumb();
                }
                startTime = time;
                holder.useLeftTime.setText(formatter.format(startTime));
            }

            @Override
            public void onScrollPlayBefore() {
                pauseMusic(holder);
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollPlayAfter() {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) startTime);
                }
                rePlayMusic(holder);
                if (listener != null) {
                    listener.scroll();
                }
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
            }

            @Override
            public void onScrollChangePlayTime(long time) {
            }

            @Override
            public void onEndTime(long time) {
                if (listener != null) {
                    listener.rightThumb();
                }
                endTime = time;
                holder.useRightTime.setText(formatter.format(endTime));
            }
        });


        /**
         * 复制
         * */

        holder.copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the track to the listener, and nothing happens when no listener is set.
                if (listener != null) {
                    listener.copy(musicRes);
                }
            }
        });

        /**
         * 下载
         */
        btnDownloadClick(position, holder, musicRes);
    }

    /**
     * Wires the download button. It creates the folder when missing and saves to <name>.mp3 with
     * xUtils auto-rename turned on. Progress and results are shown on whichever holder displays
     * the position when each callback arrives.
     */
    private void btnDownloadClick(final int position, final MyHolder holder, final MusicRes musicRes) {
        holder.fl_music_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_download_progress.setVisibility(View.VISIBLE);
                musicRes.setDownloadIng(true);
                String appFolder = AppContextHolder.cachePath;
                dir = Environment.getExternalStorageDirectory().getPath() + "/" + appFolder + "/onlineMusic";
                file = new File(dir);
                if (!file.exists()) {
                    file.mkdir();
                }
                RequestParams params = new RequestParams(musicRes.getUrLPath());
                params.setSaveFilePath(dir + "/" + musicRes.getMusicName() + ".mp3");
                //自动为文件命名
                params.setAutoRename(true);
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    // Finds the holder whose item view is the one the layout manager shows at this
                    // position. It returns null when the row is off screen or no layout manager is
                    // set, and callers then skip UI work.
                    private MyHolder findHolderByPosition() {
                        MyHolder findHolderByPosition = null;
                        if (layoutManager == null) {
                            return findHolderByPosition;
                        }
                        View findViewByPosition = layoutManager.findViewByPosition(position);
                        synchronized (myHolderList) {
                            for (OnlineMusicAdapter.MyHolder myHolder2 : myHolderList) {
                                if (myHolder2.itemView == findViewByPosition) {
                                    return myHolder2;
                                }
                            }
                        }
                        return findHolderByPosition;
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // On failure, the row is rebound only while it is visible. Because bind
                        // clears the downloading flag, the download button comes back.
                        MyHolder holder = findHolderByPosition();
                        if (holder != null) {
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after success or error and clears the flag either way.
                        musicRes.setDownloadIng(false);
                        Log.i("music", "Finished: ");
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // The flag is set on each tick so that a rebind during the download keeps
                        // the progress frame visible.
                        MyHolder holder1 = findHolderByPosition();
                        musicRes.setDownloadIng(true);
                        if (holder1 != null) {
                            {
                                holder1.fl_music_download.setVisibility(View.GONE);
                                holder1.fl_download_progress.setVisibility(View.VISIBLE);
                                holder1.downProgressWidget.setMax(100);
                                // The total > 0 check skips unknown sizes and avoids dividing by
                                // zero. For example, current 2500000 of total 10000000 gives 25,
                                // shown as "25%".
                                if (total > 0) {
                                    holder1.downProgressWidget.setProgress((int) (current * 100 / total));
                                    holder1.downloadProgress.setText(((int) (current * 100 / total)) + "%");
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(java.io.File file) {
                        // resList is cleared first, so after this callback it holds only this one
                        // new track before OnlineMusicManager is told to add it.
                        if (OnlineMusicSwap.resList != null)
                            OnlineMusicSwap.resList.clear();
                        musicRes.setMusicNativePath(dir + "/" + musicRes.getMusicName() + ".mp3");
                        musicRes.setDownloadIng(false);
                        MyHolder holder1 = findHolderByPosition();
                        if (holder1 != null) {
                            // The rebind lets the file check in bind show the download_done mark
                            // and the use controls.
                            notifyItemChanged(position);
                        }
                        MusicRes res = new MusicRes();
                        res.setMusicName(musicRes.getMusicName());
                        res.setMusicAuthor("unknown");
                        res.setMusicNativePath(dir + "/" + musicRes.getMusicName() + ".mp3");
                        res.setMusicTotalTime(endTime);
                        OnlineMusicSwap.resList.add(res);
                        OnlineMusicManager.getInstance().addListdata();
                    }
                });
            }
        });
    }

    /**
     * Clearing isPlay makes timer ticks stop updating positions, and the icon stops rotating.
     */
    private void pauseMusic(MyHolder holder) {
        isPlay = false;
        holder.musicIcon.clearAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Restarts the rotation and sets isPlay so timer ticks resume updating the position and
     * looping the trim range.
     */
    private void rePlayMusic(MyHolder holder) {
        Animation operatingAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.id_rotate);
        holder.musicIcon.clearAnimation();
        holder.musicIcon.startAnimation(operatingAnim1);
        isPlay = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Prepares url asynchronously and starts it in onPrepared only if pos is still selected then.
     * The player and timer are recreated here when rcycMusic has released them.
     */
    private void startMusic(String url, final MyHolder holder, final int pos) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            if (timer == null) {
                timer = new Timer();
            }

            // reset returns the shared player to its idle state, which setDataSource requires
            // after a previous track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Buffering shows as secondary progress scaled to the duration. For example,
                    // 40 percent of a 200000 ms track gives 80000.
                    for (MyHolder holder : myHolderList) {
                        holder.progress.setMax(mp.getDuration());
                        holder.progress.setSecondaryProgress((int) (percent / 100f * mediaPlayer.getDuration()));
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A prepare that finishes after the user picked another row is ignored, so
                    // only the selected row plays.
                    if (selectPos == pos) {
                        mp.start();
                        startTime = 0;
                        isPlay = true;
                        isFirstPlay = true;
                        notifyItemChanged(pos);
                        endTime = mp.getDuration();

                    }
                }
            });

            // Ticks every 500 ms on the Timer thread and hops to handler for the UI work. With
            // startTime 10000 and endTime 30000, a position of 29500 meets 29450 and seeks back to
            // 10000, which loops the trim range.
            timer.schedule(new TimerTask() {
                public void run() {
                    if (isPlay) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPlayer != null) {
                                    setNowPlayTime(mediaPlayer.getCurrentPosition());
                                    if (mediaPlayer.getCurrentPosition() >= endTime - 550) {
                                        mediaPlayer.seekTo((int) startTime);
                                    }
                                }

                            }
                        });
                    }
                }
            }, 500, 500);
        } catch (Exception e) {
            // Errors from setDataSource or preparing are only printed, so the row keeps its
            // prepare spinner.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder is registered so that timer, buffering and download updates can reach
        // it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_muisc_item, parent, false);
        MyHolder holder = new MyHolder(view);
        myHolderList.add(holder);
        return holder;
    }

    /**
     * Holds the row's views. It looks them up once and applies the shared fonts, and the time
     * labels use TimeFont when isVlogu is set.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView musicIcon;
        private ImageView download;
        private TextView use;
        private TextView musicName;
        private TextView musicTime;
        private TextView copy;
        private View musicPlay;
        private LinearLayout secondInfo;
        private View playLayout;
        private View playIcon;
        private View stopIcon;
        private TextView leftTime;
        private SeekBar progress;
        private TextView rightTime;
        private FrameLayout prepare_progress;
        private TextView musicNameInfo;
        private TextView useLeftTime;
        private TextView useRightTime;
        private PlayMusicControllerNewView musicControllerView;


        private FrameLayout fl_music_use;
        private final FrameLayout fl_music_download;
        private TextView downloadProgress;
        private final ImageView download_done;
        private FrameLayout fl_download_progress;
        private ProgressBar downProgressWidget;

        public MyHolder(View v) {
            super(v);
            musicIcon = (ImageView) v.findViewById(R.id.img_music_icon);
            musicName = (TextView) v.findViewById(R.id.tv_music_name);
            musicName.setTypeface(MusicSysConfig.TextFont);
            musicTime = (TextView) v.findViewById(R.id.tv_music_time);
            musicTime.setTypeface(MusicSysConfig.TextFont);
            musicPlay = v.findViewById(R.id.btn_item_download);
            playLayout = v.findViewById(R.id.view_play_music_controller_layout);
            download = (ImageView) v.findViewById(R.id.music_download);
            secondInfo = (LinearLayout) v.findViewById(R.id.second_info);
            musicNameInfo = (TextView) v.findViewById(R.id.tv_music_name_mark);
            musicNameInfo.setTypeface(MusicSysConfig.TextFont);
            copy = (TextView) v.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);
            downloadProgress = (TextView) v.findViewById(R.id.download_progress);
            use = (TextView) v.findViewById(R.id.music_use);
            use.setTypeface(MusicSysConfig.TextFont);
            playIcon = v.findViewById(R.id.btn_play);
            stopIcon = v.findViewById(R.id.btn_stop);
            leftTime = (TextView) v.findViewById(R.id.txt_play_left);
            leftTime.setTypeface(MusicSysConfig.TextFont);
            progress = (SeekBar) v.findViewById(R.id.view_play_music_controller);
            rightTime = (TextView) v.findViewById(R.id.txt_play_right);
            rightTime.setTypeface(MusicSysConfig.TextFont);
            if (MusicSysConfig.isVlogu) {
                rightTime.setTypeface(MusicSysConfig.TimeFont);
                leftTime.setTypeface(MusicSysConfig.TimeFont);

            }
            prepare_progress = (FrameLayout) v.findViewById(R.id.prepare_progress);
            useLeftTime = (TextView) v.findViewById(R.id.use_play_left);
            useLeftTime.setTypeface(MusicSysConfig.TextFont);
            useRightTime = (TextView) v.findViewById(R.id.use_play_right);
            useRightTime.setTypeface(MusicSysConfig.TextFont);
            musicControllerView = (PlayMusicControllerNewView) v.findViewById(R.id.view_use_play_music_controller);

            fl_music_use = (FrameLayout) v.findViewById(R.id.fl_music_use);
            fl_music_download = (FrameLayout) v.findViewById(R.id.fl_music_download);
            fl_download_progress = (FrameLayout) v.findViewById(R.id.fl_download_progress);
            downProgressWidget = (ProgressBar) v.findViewById(R.id.download_progress_widget);
            download_done = (ImageView) v.findViewById(R.id.img_download_done);

            // With a German locale, the copy and use labels get smaller text sizes.
            String lan = Locale.getDefault().getLanguage();
            if ("de".equals(lan)) {
                copy.setTextSize(10);
                use.setTextSize(14);
            }

        }
    }


    /**
     * Recycler
     */
    public void rcycMusic() {
        // The timer is cancelled and nulled, and the player is stopped, released and nulled.
        // startMusic builds new ones on the next play.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPlay = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The old index is kept so that its row can be rebound to collapse after selectPos is
        // cleared.
        int old = selectPos;
        selectPos = -1;
        notifyItemChanged(old);
    }

    /**
     * Callbacks to the host: the chosen track with its trim range, a copy request, thumb moves and
     * controller scrolls.
     */
    public interface onlineMusicListener {
        void useMusic(MusicRes res, long startTime, long endTime);

        void copy(MusicRes res);

        void leftThumb();

        void rightThumb();

        void scroll();
    }


    public void setListener(onlineMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Called from timer ticks, which check mediaPlayer first. Each created holder gets the
     * position, including ones not showing the playing row.
     */
    public void setNowPlayTime(long nowTime) {
        this.nowTime = nowTime;
        nowTimeStr = formatter.format(nowTime);
        for (MyHolder holder : myHolderList) {
            holder.progress.setMax(mediaPlayer.getDuration());
            holder.leftTime.setText(nowTimeStr);
            holder.progress.setProgress((int) nowTime);
            holder.musicControllerView.setPlayProgress((int) nowTime);
            holder.useLeftTime.setText(nowTimeStr);
        }
    }

    public void showConnWifiDialog() {
        // mContext must be an Activity for this cast. The dialog shows a bitmap loaded from the
        // app assets.
        Activity activity = (Activity) mContext;
        int style = R.style.dialog;
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(mContext.getResources(), "ad/img_no_internet_mymovie.png");
        connectWifiDialog = new ConnectWifiDialog(activity, style, bitmap);
        connectWifiDialog.show();

        connectWifiDialog.setConnWifiListener(new ConnectWifiDialog.ConnWifiInterface() {
            @Override
            public void onClickConnWifi() {
                // The dismiss listener is removed before dismissing, and the field is nulled here;
                // then the system Wi-Fi settings screen opens.
                connectWifiDialog.setOnDismissListener(null);
                connectWifiDialog.dismiss();
                connectWifiDialog = null;
                mContext.startActivity(new Intent().setAction(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onClickCancel() {
                // Cancel only dismisses, and the dismiss listener below then clears the field.
                if (connectWifiDialog != null) {
                    connectWifiDialog.dismiss();
                }
            }
        });

        connectWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                connectWifiDialog = null;
            }
        });
    }
}
