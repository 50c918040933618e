/*
 * RecyclerView adapter for a song list in which the song at the current play index expands into a
 * player row with a spinning icon, play button, use button and progress control. In the NATIVE
 * list a scan header sits at adapter position 0, so each song's adapter position is its list index
 * plus one. playPos keeps the list index, and every notify call adds the offset back. Playback
 * times arrive through setNowPlayTime and setTotalTimeStr, are formatted once, and are copied into
 * every holder created so far. Clicks and controller events go out through two listener interfaces
 * that the owner sets.
 */
package com.mivimex.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.MusicListFragment;
import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.utils.MusicSysConfig;
import com.mivimex.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class MusicListNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating rows, loading animations and resolving resources.
     */
    private Context context;

    /**
     * Kept as given rather than copied, so the caller's changes show after a notify; a null list
     * gives an item count of 0.
     */
    private List<MusicRes> musicResList;

    private MusicAdapterListener listener;

    /**
     * Formats millisecond durations as mm:ss for the time labels.
     */
    private SimpleDateFormat formatter;

    /**
     * Latest playback position in milliseconds. This field and the three that follow are kept so
     * rows bound later show the same values as rows already on screen.
     */
    private long nowTime;

    private long totalTime;

    private String nowTimeStr;

    private String totalTimeStr;

    /**
     * Every MusicHolder created, in creation order. Entries are never removed, so time updates
     * also reach holders that are recycled or off screen.
     */
    private List<MusicHolder> musicHolderList;

    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;

    private MusicListFragment.MusicType musicType;

    /**
     * Holder currently bound to playPos, or null; setPauseImg and setPlayImg change only this
     * holder.
     */
    private MusicHolder seletedHolder;

    public MusicListNewAdapter(Context context, List<MusicRes> musicResList, MusicListFragment.MusicType musicType) {
        this.context = context;
        this.musicResList = musicResList;
        this.musicType = musicType;
        // For example, 125000 ms formats as 02:05. Hours are not shown, so 3725000 ms also gives
        // 02:05. Without the GMT zone, a device at GMT+05:30 would show 0 ms as 30:00.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // 按 UTC 格式化时长，避免时区偏移
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    /**
     * Callbacks to the owner. Row clicks start or stop a song, isPlay picks the icon the expanded
     * row shows during binding, the header asks for a scan through onSearchMusic, and the use
     * button hands over the song.
     */
    public interface MusicAdapterListener{
        void clickPlayButton(View v);
        void startPlayMusicRes(MusicRes musicRes);
        void stopPlayMusicRes(MusicRes musicRes);
        boolean isPlay();
        void onSearchMusic();

        void use(MusicRes musicRes);
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * List index of the expanded song, or -1 when none. It is never an adapter position, even in
     * the NATIVE list.
     */
    private int playPos = -1;

    /**
     * Takes a list index and redraws only that song's row; for example, index 2 in the NATIVE list
     * refreshes adapter position 3.
     */
    public void setPlayPos(int position){
        playPos = position;

        if(musicType == MusicListFragment.MusicType.NATIVE)
            notifyItemChanged(position+1);
        else
            notifyItemChanged(position);
    }

    /**
     * playPos is cleared first so the rebound row finds no match and collapses. Nothing is
     * refreshed when no song was playing.
     */
    public void cancelPlay(){
        int oldPlayPos = playPos;
        playPos = -1;
        if(oldPlayPos!= -1){
            if(musicType == MusicListFragment.MusicType.NATIVE)
                notifyItemChanged(oldPlayPos + 1);
            else
                notifyItemChanged(oldPlayPos);
        }

    }


    @Override
    public int getItemCount() {
        // The NATIVE list adds one row for the scan header, so 5 songs give 6 items.
        if(musicResList!=null){
            if(musicType == MusicListFragment.MusicType.NATIVE)
                return musicResList.size()+1;
            else
                return musicResList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a song row and type 1 is the scan header; an ASSETS list never has a
        // header.
        if(musicType == MusicListFragment.MusicType.ASSETS){

           return 0;
        } else {
            if(position == 0){
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds the scan header and keeps no view references, because the whole item is the click
     * target.
     */
    class HeadHolder extends RecyclerView.ViewHolder{

        public HeadHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int preposition) {
        // Every view is reset on each bind because holders are recycled; otherwise a holder last
        // used for the playing song would stay expanded.
        if(holder instanceof MusicHolder){

            // 本地音乐列表第一项为扫描头部
            final int position = musicType == MusicListFragment.MusicType.NATIVE ? preposition - 1 : preposition;

            final MusicHolder musicHolder = (MusicHolder)holder;
            final MusicRes musicRes = musicResList.get(position);
            musicHolder.iconImage.setImageResource(R.mipmap.img_music_headportrait);
            musicHolder.iconImage.setBackgroundResource(R.mipmap.img_music_headportraitbg);
            musicHolder.use_info.setVisibility(View.GONE);
            musicHolder.rl_copy.setVisibility(View.GONE);
            musicHolder.nameText.setSelected(false);
            musicHolder.nameText.setText(musicRes.getMusicName());
            musicHolder.del.setVisibility(View.GONE);

            // Expanded branch: the icon spins, and seletedHolder is updated so later pause and
            // play calls reach this view.
            if(playPos == position){

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
                musicHolder.iconImage.clearAnimation();
                musicHolder.iconImage.startAnimation(animation);

                musicHolder.iconImage.setImageResource(R.mipmap.img_music_headportrait2);
                musicHolder.nameText.setSelected(true);
                seletedHolder = musicHolder;

                musicHolder.use.setVisibility(View.VISIBLE);
                musicHolder.second_info.setVisibility(View.VISIBLE);
                musicHolder.playButton.setVisibility(View.VISIBLE);
                if(listener!=null){
                    // The play image and the spin follow the owner's isPlay state; while paused,
                    // the spin is cleared right after being started.
                    if(listener.isPlay()){
                        musicHolder.playImage.setImageResource(R.mipmap.img_music_play_online);
                    } else {
                        musicHolder.iconImage.clearAnimation();
                        musicHolder.playImage.setImageResource(R.mipmap.img_music_stop);
                    }
                }
            } else {
                // A recycled holder that was the selected one is released, so setPauseImg does not
                // animate a row that now shows another song.
                if(seletedHolder == musicHolder){
                    seletedHolder = null;
                }
                musicHolder.iconImage.clearAnimation();
                musicHolder.use.setVisibility(View.GONE);
                musicHolder.second_info.setVisibility(View.GONE);
                musicHolder.playButton.setVisibility(View.GONE);
                musicHolder.iconImage.clearAnimation();
                musicHolder.playImage.setImageResource(R.mipmap.img_music_stop);
            }

            // The shared time values are written to every row, expanded or not, so a row that
            // expands later already shows the current progress.
            musicHolder.timeRightText.setText(totalTimeStr);
            musicHolder.timeLeftText.setText(nowTimeStr);
            musicHolder.playMusicControllerView.setTime(totalTime);
            musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);

            // position and musicRes are captured at bind time; each rebind after a notify replaces
            // this listener with one holding fresh values.
            musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // Stopping resets playPos before the refresh so the row rebinds collapsed.
                        if(playPos == position){
                            //第二次点击停止播放
                            listener.stopPlayMusicRes(musicRes);
                            playPos = -1;
                            if(musicType == MusicListFragment.MusicType.NATIVE)
                                notifyItemChanged(position+1);
                            else
                                notifyItemChanged(position);
                        } else {
                            listener.startPlayMusicRes(musicRes);
                            // Both the old and the new row are refreshed; for example, switching
                            // from song 1 to song 4 in the NATIVE list refreshes adapter positions
                            // 2 and 5.
                            if (playPos != -1){
                                if(musicType == MusicListFragment.MusicType.NATIVE){
                                    notifyItemChanged(playPos + 1);
                                } else {
                                    notifyItemChanged(playPos);
                                }
                            }
                            playPos = position;
                            if(musicType == MusicListFragment.MusicType.NATIVE){
                                notifyItemChanged(position + 1);
                            } else {
                                notifyItemChanged(position);
                            }
                        }
                    }
                }
            });

            musicHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.clickPlayButton(v);
                    }
                }
            });

            musicHolder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.use(musicRes);
                }
            });

        } else if(holder instanceof HeadHolder){

            // A click on the header asks the owner to scan for music, when a listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onSearchMusic();
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 0 rows are recorded in musicHolderList for time updates; header rows are not.
        if(type == 0){
            View view = View.inflate(context, R.layout.item_download_music_list, null);
            MusicHolder holder = new MusicHolder(view);
            musicHolderList.add(holder);
            return holder;
        } else{
            View view=LayoutInflater.from(context).inflate(R.layout.layout_item_scan ,null,true);
            // The header is full width with its height fixed at 74dp, converted to pixels by
            // DisplayUtil.
            RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 74.0F));
            view.setLayoutParams(p);
            return new HeadHolder(view);
        }

    }

    /**
     * Caches a song row's views and forwards its progress control's events to the adapter's
     * controllerListener.
     */
    public class MusicHolder extends RecyclerView.ViewHolder{
        // item 的总控件
        View itemLayout;
        // 在线音乐头像
        ImageView iconImage;
        // 在线音乐文件名称
        TextView nameText;
        // 可隐藏的子布局
        View playLayout;
        // 播放自定义 view
        PlayMusicControllerNewView playMusicControllerView;
        // 展示当前播放时间
        TextView timeLeftText;
        // 展示总时间
        TextView timeRightText;
        // 展示暂停按钮
        View playButton;
        // 展示当前播放操作状态的图片
        ImageView playImage;

        private TextView use_info;
        private RelativeLayout rl_copy;

        private TextView use;
        private FrameLayout del;

        private View second_info;

        public MusicHolder(View itemView) {
            super(itemView);
            use_info = (TextView) itemView.findViewById(R.id.use_info);
            rl_copy = (RelativeLayout) itemView.findViewById(R.id.rl_copy);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = (ImageView) itemView.findViewById(R.id.img_music_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_music_name);

            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);

            playMusicControllerView = (PlayMusicControllerNewView) itemView.findViewById(R.id.view_play_music_controller);

            timeLeftText = (TextView) itemView.findViewById(R.id.txt_play_left);
            timeRightText = (TextView) itemView.findViewById(R.id.txt_play_right);

            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = (ImageView) itemView.findViewById(R.id.img_music_play);

            use = (TextView) itemView.findViewById(R.id.music_use);
            del = (FrameLayout) itemView.findViewById(R.id.download_music_del);

            nameText.setTypeface(MusicSysConfig.TextFont);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            second_info = itemView.findViewById(R.id.second_info);
            // For a German locale the use button's text is set to 14 scaled pixels.
            if("de".equals(Locale.getDefault().getLanguage())){
                use.setTextSize(14);
            }

            // Each event is forwarded only when the adapter's controllerListener is set. The start
            // and end events also rewrite this row's time labels as mm:ss.
            playMusicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
                @Override
                public void onStartTime(long time) {
                    if(controllerListener!=null){
                        controllerListener.onStartTime(time);
                        timeLeftText.setText(formatter.format(time));
                    }
                }

                @Override
                public void onEndTime(long time) {
                    if(controllerListener!=null){
                        controllerListener.onEndTime(time);
                        timeRightText.setText(formatter.format(time));
                    }
                }

                @Override
                public void onScrollChangePlayTime(long time) {
                    if(controllerListener!=null){
                        controllerListener.onScrollChangePlayTime(time);
                    }
                }

                @Override
                public void onScrollPlayBefore() {
                    if(controllerListener!=null){
                        controllerListener.onScrollPlayBefore();
                    }
                }

                @Override
                public void onScrollPlayAfter() {
                    if(controllerListener!=null){
                        controllerListener.onScrollPlayAfter();
                    }
                }
            });
        }
    }

    /**
     * Stores the position for later binds, then writes it straight into every created holder
     * without a notify; for example, 65000 ms shows 01:05 on each row.
     */
    public void setNowPlayTime(long nowTime){
        this.nowTime = nowTime;
        nowTimeStr = formatter.format(nowTime);
        for(MusicHolder holder : musicHolderList){
            holder.playMusicControllerView.setPlayProgress((int)nowTime);
            holder.timeLeftText.setText(nowTimeStr);
        }
    }

    /**
     * Same pattern for the track length: stored for later binds and copied to each holder's
     * progress control and right-hand label.
     */
    public void setTotalTimeStr(long totalTime){
        this.totalTime = totalTime;
        totalTimeStr = formatter.format(totalTime);
        for(MusicHolder holder : musicHolderList){
            holder.playMusicControllerView.setTime(totalTime);
            holder.timeRightText.setText(totalTimeStr);
        }
    }

    /**
     * Until this is set, controller events are dropped and do not update the time labels.
     */
    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * Restarts the spin and shows the online-play image on the selected row. Does nothing when no
     * row is bound as expanded.
     */
    public void setPauseImg() {
        if(seletedHolder!=null){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
            seletedHolder.iconImage.clearAnimation();
            seletedHolder.iconImage.startAnimation(animation);
            seletedHolder.playImage.setImageResource(R.mipmap.img_music_play_online);
        }
    }

    /**
     * Stops the spin and shows the stop image, the same look that binding gives while paused.
     */
    public void setPlayImg() {
        if(seletedHolder!=null){
            seletedHolder.iconImage.clearAnimation();
            seletedHolder.playImage.setImageResource(R.mipmap.img_music_stop);
        }
    }
}
