/*
 * Binds a list of MusicRes items to rows in which at most one row, at playPos, is expanded with
 * player controls, a spinning icon and the delete and use buttons. Tapping a row asks the listener
 * to start or stop that track and rebinds the old and new rows. Playback time and length are
 * pushed in from outside through setNowPlayTime and setTotalTimeStr, which update every holder
 * ever created and are also stored so later binds show them. Controller drags are forwarded to
 * controllerListener, and seletedHolder lets setPlayImg and setPauseImg change the expanded row
 * without a rebind.
 */
package com.mivimex.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.resources.OnlineMusicManager;
import com.mivimex.onlinemusic.utils.MusicSysConfig;
import com.mivimex.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    private Context context;

    /**
     * Replaced wholesale by addMusicResList or deletMusicResList from OnlineMusicManager. A null
     * list yields zero items.
     */
    private List<MusicRes> musicResList;

    /**
     * -1 means no row is expanded or playing.
     */
    private int playPos = -1;
    private DownloadAdapterListener listener;
    /**
     * "mm:ss" in GMT turns a millisecond duration into minutes and seconds: 125000 gives "02:05".
     * Minutes wrap at an hour, so 3725000 also gives "02:05".
     */
    private SimpleDateFormat formatter;

    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;

    /**
     * Holds every holder this adapter created and is never pruned, so time updates reach all of
     * them, recycled or not.
     */
    private List<MusicHolder> musicHolderList;
    /**
     * The holder currently bound to playPos, or null. It is cleared when that holder is rebound to
     * another position.
     */
    private MusicHolder seletedHolder;
    public DownloadListAdapter(Context context, List<MusicRes> musicResList) {
        this.context = context;
        this.musicResList = musicResList;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // The time zone is fixed so that a duration of 0 formats as "00:00" on any device time
        // zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    //添加新的
    public void addMusicResList(){
        // Same effect as deletMusicResList: it re-reads the manager's list and redraws every row.
        musicResList = OnlineMusicManager.getInstance().getResList();
        notifyDataSetChanged();
    }
    //删除或者更新
    public void deletMusicResList(){
        musicResList = OnlineMusicManager.getInstance().getResList();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemjView = View.inflate(context, R.layout.item_download_music_list,null);
        MusicHolder musicHolder = new MusicHolder(itemjView);
        // Registering the holder here is what lets setTotalTimeStr and setNowPlayTime update it
        // later.
        musicHolderList.add(musicHolder);
        return musicHolder;
    }

    private long totalTime;
    private String totalTimeStr;
    /**
     * Stores the length for rows bound later and updates the controller and right label of every
     * created holder at once.
     */
    public void setTotalTimeStr(long totalTime) {
        this.totalTime = totalTime;
        totalTimeStr = formatter.format(totalTime);
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setTime(totalTime);
            musicHolder.timeRightText.setText(totalTimeStr);
        }
    }

    private long nowTime;
    private String nowTimeStr;
    public void setNowPlayTime(long nowTime) {
        this.nowTime = nowTime;
        nowTimeStr = formatter.format(nowTime);
        for (MusicHolder musicHolder : musicHolderList) {
            // The cast to int holds only up to Integer.MAX_VALUE milliseconds, about 24.8 days.
            musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);
            musicHolder.timeLeftText.setText(nowTimeStr);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MusicHolder musicHolder = (MusicHolder) holder;
        // The position is captured by the click listeners below and stays fixed until this holder
        // is rebound.
        final MusicRes musicRes = musicResList.get(position);

        musicHolder.nameText.setText(musicRes.getMusicName());
        musicHolder.tvMusicName.setText(musicRes.getMusicName());
        musicHolder.nameText.setSelected(false);
        musicHolder.iconImage.setImageResource(R.mipmap.img_music_headportrait);
        musicHolder.iconImage.setBackgroundResource(R.mipmap.img_music_headportraitbg);
        // Expanded branch: the rotate animation is restarted, the playing artwork is shown, and
        // the controls become visible. If the listener reports that nothing is playing, the spin
        // is cleared again and the stop image is shown.
        if(playPos == position){
            Animation anim = AnimationUtils.loadAnimation(context,R.anim.id_rotate);
            musicHolder.iconImage.clearAnimation();
            musicHolder.iconImage.startAnimation(anim);
            musicHolder.iconImage.setImageResource(R.mipmap.img_music_headportrait2);
            musicHolder.nameText.setSelected(true);
            seletedHolder = musicHolder;
            musicHolder.second_info.setVisibility(View.VISIBLE);
            musicHolder.playButton.setVisibility(View.VISIBLE);
            musicHolder.del.setVisibility(View.VISIBLE);
            musicHolder.use.setVisibility(View.VISIBLE);
            if (listener != null) {
                if(listener.isPlay()) {

                    musicHolder.playImage.setImageResource(R.mipmap.img_music_play_online);
                } else {
                    musicHolder.iconImage.clearAnimation();
                    musicHolder.playImage.setImageResource(R.mipmap.img_music_stop);
                }
            }
        } else {
            // A holder recycled to another position stops being the selected holder, so setPlayImg
            // and setPauseImg no longer touch it.
            if (seletedHolder == musicHolder) {
                seletedHolder = null;
            }
            musicHolder.nameText.setSelected(false);
            musicHolder.iconImage.clearAnimation();
            musicHolder.second_info.setVisibility(View.GONE);
            musicHolder.playButton.setVisibility(View.GONE);
            musicHolder.del.setVisibility(View.GONE);
            musicHolder.use.setVisibility(View.GONE);
            musicHolder.iconImage.clearAnimation();
            musicHolder.playImage.setImageResource(R.mipmap.img_music_stop);
        }
        // Every bind resets the left label to "0:00" until the next setNowPlayTime call, while the
        // controller gets the stored length and progress.
        musicHolder.timeRightText.setText(totalTimeStr);
        musicHolder.timeLeftText.setText("0:00");
        musicHolder.playMusicControllerView.setTime(totalTime);
        musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);
        // Toggles playback, and does nothing without a listener. Example: with playPos 2, tapping
        // row 5 rebinds row 2, starts track 5, zeroes nowTime, sets playPos to 5 and rebinds row
        // 5. Tapping row 5 again stops it and collapses it.
        musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (playPos == position) {
                        listener.stopPlayMusicRes(musicRes);
                        playPos = -1;

                        notifyItemChanged(position);
                    } else {
                        // The rebind runs in a later layout pass, after playPos has changed below,
                        // so the old row takes the collapsed branch.
                        notifyItemChanged(playPos);

                        listener.startPlayMusicRes(musicRes);
                        // Resetting nowTime means rows bound before the next progress update show
                        // zero progress.
                        nowTime = 0;
                        playPos = position;
                        notifyItemChanged(position);
                    }
                }
            }
        });

        musicHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Passes the adapter position captured at bind time, as copy does below.
                    listener.delete(position);
                }
            }
        });
        musicHolder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (listener != null) {
                        listener.use(musicRes);
                    }
                }
        });
        musicHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickPlayButton(v);
                }
            }
        });
        musicHolder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!= null){
                    listener.copy(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (musicResList != null) {
            return musicResList.size();
        }
        return 0;
    }



    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener listener) {
        this.controllerListener = listener;
    }

    public void setListener(DownloadAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the spin and shows the stop image on the expanded row only. No rebind happens, and
     * nothing is done if no row is selected.
     */
    public void setPlayImg(){
        if(seletedHolder!= null){
            seletedHolder.iconImage.clearAnimation();
            seletedHolder.playImage.setImageResource(R.mipmap.img_music_stop);
        }

    }
    /**
     * Restarts the spin and shows img_music_play_online, the same look onBindViewHolder gives a
     * row whose listener reports isPlay true.
     */
    public void setPauseImg(){
        if(seletedHolder!= null){
            Animation anim = AnimationUtils.loadAnimation(context,R.anim.id_rotate);
            seletedHolder.iconImage.clearAnimation();
            seletedHolder.iconImage.startAnimation(anim);
            seletedHolder.playImage.setImageResource(R.mipmap.img_music_play_online);
        }

    }


    /**
     * Collapses the expanded row without calling the listener. The old position is kept so that
     * row can be rebound after playPos is reset.
     */
    public void cancelPlay() {
        int tempPlayPos = playPos;
        playPos = -1;

        if (tempPlayPos != -1) {
            notifyItemChanged(tempPlayPos);
        }
    }


    /**
     * Callbacks for row actions. The int arguments are adapter positions captured when the row was
     * bound.
     */
    public interface DownloadAdapterListener {

        void copy(int ppos);
        void delete(int ppos);
        void use(MusicRes musicRes);
        void startPlayMusicRes(final MusicRes musicRes);
        void stopPlayMusicRes(final MusicRes musicRes);
        boolean isPlay();
        void clickPlayButton(View view);

    }

    /**
     * Being an inner class lets its controller callbacks read the adapter's controllerListener and
     * formatter.
     */
    public class MusicHolder extends
            RecyclerView.ViewHolder {
        View itemLayout; //Item的背景

        ImageView iconImage;
        TextView nameText;
        TextView tv_name;
        private TextView tvMusicName;
        View playLayout; //播放器的布局
        PlayMusicControllerNewView playMusicControllerView;//播放器View
        TextView timeLeftText; //左边数字
        TextView timeRightText;
        View playButton;
        ImageView playImage;//播放按钮
        private TextView use;
        private FrameLayout del;
        private final TextView copy;
        private View second_info;

        public MusicHolder(View v) {
            super(v);

            itemLayout = v.findViewById(R.id.item_layout);
            iconImage = (ImageView) v.findViewById(R.id.img_music_icon);
            nameText = (TextView) v.findViewById(R.id.txt_music_name);
            nameText.setTypeface(MusicSysConfig.TextFont);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_name.setTypeface(MusicSysConfig.TextFont);
            tvMusicName = (TextView) v.findViewById(R.id.tv_music_name_mark);
            tvMusicName.setTypeface(MusicSysConfig.TextFont);
            // Looked up only to apply the typeface and kept in no field.
            TextView tv_url = (TextView)v.findViewById(R.id.tv_url);
            tv_url.setTypeface(MusicSysConfig.TextFont);

            playLayout = v.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = (PlayMusicControllerNewView) v.findViewById(R.id.view_play_music_controller);

            timeLeftText = (TextView) v.findViewById(R.id.txt_play_left);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText = (TextView) v.findViewById(R.id.txt_play_right);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            // Applied after TextFont, so TimeFont wins on the time labels when isVlogu is set.
            if (MusicSysConfig.isVlogu) {
                timeLeftText.setTypeface(MusicSysConfig.TimeFont);
                timeRightText.setTypeface(MusicSysConfig.TimeFont);
            }
            playButton = v.findViewById(R.id.btn_music_play);
            playImage = (ImageView)v.findViewById(R.id.img_music_play);
            use = v.findViewById(R.id.music_use);
            use.setTypeface(MusicSysConfig.TextFont);
            copy = v.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);
            del = (FrameLayout)v.findViewById(R.id.download_music_del);
            second_info = (View) v.findViewById(R.id.second_info);

            // For German, fixed smaller sizes are set on the copy and use labels.
            // setTextSize(float) takes scaled-pixel units.
            if ("de".equals(Locale.getDefault().getLanguage())){
                copy.setTextSize(10);
                use.setTextSize(14);
            }

            // Forwards controller events to the adapter-level listener. The time labels change
            // only when that listener is set: a start time updates the left label and an end time
            // updates the right label.
            playMusicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
                @Override
                public void onStartTime(long startTime) {
                    if (controllerListener != null) {
                        controllerListener.onStartTime(startTime);
                        timeLeftText.setText(formatter.format(startTime));
                    }
                }

                @Override
                public void onEndTime(long endTime) {
                    if (controllerListener != null) {
                        controllerListener.onEndTime(endTime);
                        timeRightText.setText(formatter.format(endTime));
                    }
                }

                @Override
                public void onScrollChangePlayTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onScrollChangePlayTime(time);
                    }
                }

                @Override
                public void onScrollPlayBefore() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayBefore();
                    }
                }

                @Override
                public void onScrollPlayAfter() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayAfter();
                    }
                }
            });
        }
    }


}
