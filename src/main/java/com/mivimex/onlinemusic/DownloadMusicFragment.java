/*
 * Shows the downloaded tracks from OnlineMusicManager's list in a RecyclerView and lets the user
 * preview one, trim it to a start/end range, delete its file, copy its name, or hand it back to
 * FindOnlineMusicActivity. The adapter reports user actions through two listeners; those callbacks
 * and a half-second Timer share the range fields and the isPlay/isStart/isfirst flags. A
 * MusicPlayService is created lazily when a track is selected in startPlayMusicRes and holds that
 * track's path. The timer starts in onStart and is cancelled in onStop, and onStop also stops any
 * preview.
 */
package com.mivimex.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.resources.OnlineMusicManager;
import com.mivimex.onlinemusic.service.MusicPlayService;
import com.renravo.clipcut.widgets.adapters.LockLinearLayoutManager;
import com.mivimex.onlinemusic.utils.MusicSysConfig;
import com.mivimex.onlinemusic.view.PlayMusicControllerNewView;
import com.mivimex.onlinemusic.widgets.ExitDialog;
import com.mivimex.onlinemusic.widgets.adapter.DownloadListAdapter;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadMusicFragment extends Fragment {
    private TextView tv_no_music;
    private RecyclerView recyclerView;
    private RelativeLayout noMusicLayout;
    private List<MusicRes> musicResList;
    private DownloadListAdapter adapter;
    private MusicPlayService playService;
    public static final int AUDIO = 1;
    /**
     * startTime and endTime bound the selected range, in the units of getMusicTotalTime and the
     * controller callbacks; pauseTime is the position play() seeks to.
     */
    private long startTime;
    private long endTime;
    private long pauseTime;
    /**
     * Read by the adapter through isPlay() and by the timer, which only moves progress and loops
     * while it is true.
     */
    private boolean isPlay;
    /**
     * Set once playService.start() has run, so stop() only stops a service that was started.
     */
    private boolean isStart;
    /**
     * True until the current track's first start; startPlayMusicRes sets it back to true for each
     * newly selected track.
     */
    private boolean isfirst = true;
    private Timer timer;
    private Handler handler;
    private Context mcontext;
    /**
     * Its scrolling is turned off while a range handle is dragged and turned back on in
     * onScrollPlayAfter.
     */
    private LockLinearLayoutManager layoutManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mcontext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        tv_no_music = view.findViewById(R.id.tv_no_music);
        recyclerView = view.findViewById(R.id.recycler_view);
        noMusicLayout = view.findViewById(R.id.no_music);

        layoutManager = new LockLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Created on the thread running onCreateView, so the timer posts and the delayed starts
        // run there, where views may be touched.
        handler = new Handler();

        inidata();

        return view;
    }

    private void inidata() {

        // The adapter below is built over this same list reference, so positions in the callbacks
        // index into it.
        musicResList = OnlineMusicManager.getInstance().getResList();

        // 设置字体样式
        tv_no_music.setTypeface(MusicSysConfig.TextFont);

        getData();
    }

    private void getData() {

        adapter = new DownloadListAdapter(getContext(), musicResList);
        recyclerView.setAdapter(adapter);

        // Shows the empty-list layout when the adapter has no items.
        onMusicTips();

        adapter.setListener(new DownloadListAdapter.DownloadAdapterListener() {
            @Override
            public void clickPlayButton(View view) {
                // Does nothing until startPlayMusicRes has given the service a path.
                if (playService.getCurrentMusicPath() != null) {
                    if (playService.isPlaying()) {
                        pause();
                    } else if (isfirst) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playService.start();
                                isStart = true;
                                isfirst = false;
                                pauseTime = 0;
                                play();
                            }
                        }, 200);
                    } else {
                        // Later presses resume from the pauseTime saved by pause().
                        play();
                        isfirst = false;
                    }
                }
            }

            @Override
            public void delete(final int pos) {

                // Pauses the preview before the confirmation dialog opens.
                if (playService != null) pause();

                if (getActivity() == null) return;
                final ExitDialog draftDelDialog = new ExitDialog(getActivity());
                draftDelDialog.show();
                draftDelDialog.setTitleContext(getString(R.string.delete_music_tips));
                draftDelDialog.setReminderContext(getString(R.string.delete_music));
                draftDelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.btn_exit_cancel) {
                            draftDelDialog.dismiss();
                        } else if (id == R.id.btn_exit_ok) {
                            // Ignores the confirmation if the position is now past the end of the
                            // list.
                            if (pos >= musicResList.size()) return;
                            File file = new File(musicResList.get(pos).getMusicNativePath());
                            // The entry is removed from the manager and from disk only when its
                            // file exists; otherwise the dialog stays open.
                            if (file.exists()) {
                                OnlineMusicManager.getInstance().deletListdata(pos);
                                file.delete();
                                adapter.deletMusicResList();
                                draftDelDialog.dismiss();
                                onMusicTips();
                            }
                        }
                    }
                });
            }

            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                // The first selection creates the service; later selections stop the previous
                // track before switching paths.
                if (playService == null) {
                    playService = new MusicPlayService(getContext());
                } else {
                    playService.stop();
                }

                // The default range is the whole track, from 0 to its total time.
                startTime = 0;
                endTime = musicRes.getMusicTotalTime();
                adapter.setTotalTimeStr(musicRes.getMusicTotalTime());
                playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                // A new track starts out not playing, so the next play press takes the delayed
                // first-start path.
                isPlay = false;
                isfirst = true;
            }

            @Override
            public void copy(int pos) {
                // On SDK_INT above 11, the content ClipboardManager with ClipData is used;
                // otherwise the older text ClipboardManager is used.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager c = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the track name followed by a fixed link line.
                    ClipData clipData = ClipData.newPlainText("online", "Music:" + musicResList.get(pos).getMusicName() + "\nURL:https://icons8.com/music/");
                    c.setPrimaryClip(clipData);
                } else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText("Music:" + musicResList.get(pos).getMusicName() + "\nURL:https://icons8.com/music/");
                }
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                playService.stop();
            }

            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void use(MusicRes musicRes) {

                // Halts the preview and resets the adapter's play state before the range is read.
                stop();

                // A clone is handed to FindOnlineMusicActivity and the trimmed range is written
                // into the clone, so the list item and the handed-over copy stay independent.
                try {
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                    FindOnlineMusicActivity.musicRes.setStartTime(startTime);
                    FindOnlineMusicActivity.musicRes.setEndTime(endTime);
                    // The total time is set to the range end, not the range length; a 10000–40000
                    // selection gives a total of 40000.
                    FindOnlineMusicActivity.musicRes.setMusicTotalTime(endTime);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (getActivity() != null) {
                    Intent intent = new Intent();
                    stop();
                    // Returns result code AUDIO (1) with an empty intent; the chosen item travels
                    // in the static FindOnlineMusicActivity.musicRes field.
                    getActivity().setResult(AUDIO, intent);
                    getActivity().finish();
                }
            }
        });

        adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
            @Override
            public void onStartTime(long currentTime) {
                // Moving the start handle also makes it the resume point, so the next play begins
                // at the new start.
                startTime = currentTime;
                pauseTime = startTime;
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void onEndTime(long currentTime) {
                endTime = currentTime;
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void onScrollChangePlayTime(long currentTime) {
            }

            @Override
            public void onScrollPlayBefore() {
                // Playback is paused while a handle is being dragged.
                pause();
            }

            @Override
            public void onScrollPlayAfter() {

                // After the drag, playback restarts at startTime. For example, with a start of
                // 30000, play() seeks to 30000.
                layoutManager.setScrollEnabled(true);
                pauseTime = startTime;
                if (isfirst) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playService.start();
                            isStart = true;
                            isfirst = false;
                            play();
                        }
                    }, 200);
                } else {
                    play();
                    isfirst = false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed starts and timer posts, so none of them runs after the fragment is
        // destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void play() {
        // Resumes first and then seeks to pauseTime, so playback continues from the saved or
        // range-start position.
        playService.keepOn();
        playService.seekTo(pauseTime);
        if (adapter != null) adapter.setPauseImg();
        isPlay = true;
    }

    public void pause() {
        playService.pause();
        // Records the position where playback stopped, so the next play() resumes there.
        pauseTime = playService.getPlayTime();
        if (adapter != null) adapter.setPlayImg();
        isPlay = false;
    }

    public void stop() {
        // The service is only stopped if start() ran, but the play flag and adapter state are
        // reset either way.
        if (isStart) {
            if (playService != null) {
                playService.stop();
            }
            isStart = false;
        }
        isPlay = false;
        if (adapter != null)
            adapter.cancelPlay();
    }


    public void upData() {
        if (adapter != null) {
            // Refreshes the list after new downloads and updates the empty-list layout.
            adapter.addMusicResList();
            onMusicTips();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        timer = new Timer();
        // First runs after 500 ms and then every 500 ms on the Timer's own thread, which is why
        // each run posts to the handler.
        timer.schedule(new MyTimerTask(), 500, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled java.util.Timer cannot be reused, so onStart builds a new one each time.
        timer.cancel();

        stop();
    }

    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) return;
                    if (isPlay) {
                        if (playService != null) {
                            adapter.setNowPlayTime(playService.getPlayTime());
                            // loop back to the selected start shortly before the end
                            if (playService.getPlayTime() >= endTime - 550) {
                                // With endTime 60000, any tick that reads a time of 59450 or more
                                // seeks back to startTime. The 550 margin exceeds the 500 ms tick,
                                // so the loop happens before the end is reached.
                                playService.seekTo(startTime);
                            }
                        }
                    }
                }
            });
        }
    }

    private void onMusicTips() {
        // Shows the empty-list layout only when the adapter reports zero items.
        if (adapter.getItemCount() > 0) {
            noMusicLayout.setVisibility(View.GONE);
        } else {
            noMusicLayout.setVisibility(View.VISIBLE);
        }
    }
}
