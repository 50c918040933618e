/*
 * Lists music tracks and previews them through one MusicPlayService. The list comes from
 * MusicManager's bundled tracks or from a MusicInfoProvider scan of the device, chosen by
 * musicType, which must be set before onCreateView. Adapter callbacks start, toggle and stop
 * playback, while controller callbacks set startTime and endTime. A timer running from onStart to
 * onStop polls the player every 500 ms, moves the shown position and seeks back to startTime near
 * endTime.
 */
package com.mivimex.onlinemusic;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.resources.MyLinearLayoutManager;
import com.mivimex.onlinemusic.service.MusicPlayService;
import com.mivimex.onlinemusic.view.PlayMusicControllerNewView;
import com.mivimex.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.mivimex.onlinemusic.widgets.adapter.MusicListNewAdapter;
import com.renravo.clipcut.resources.MusicManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * One page of the music picker: the music bundled in assets, or the music on the device. Tapping a
 * row previews it, the controller trims it, and "use" hands it to the StartPlayListener.
 */
public class MusicListFragment extends Fragment {

    /**
     * Read only in onCreateView to choose the list's source; it is also passed to the adapter.
     */
    public enum MusicType {
        NATIVE, ASSETS
    }

    public interface StartPlayListener {
        /**
         * A preview started in this list.
         */
        void onStartPlay(MusicListFragment fragment);

        /**
         * The range of the track being previewed, in milliseconds.
         */
        void onMusicTime(long startTime, long endTime);

        void onSelectMusicRes(MusicRes musicRes);
    }

    /**
     * Defaults to ASSETS when setMusicType is never called; changing it after the view exists does
     * not reload the list.
     */
    private MusicType musicType = MusicType.ASSETS;
    private StartPlayListener startPlayListener;
    private List<MusicRes> musicResList;
    private MusicListNewAdapter adapter;
    private MusicPlayService playService;
    private MyLinearLayoutManager layoutManager;
    /**
     * Together with endTime, holds the previewed range in milliseconds. Each new preview resets it
     * to the whole track, and the range handles then narrow it.
     */
    private long startTime;
    private long endTime;
    /**
     * Tracks whether the preview is running; the timer tick does nothing while this is false.
     */
    private boolean isPlay;
    private Timer timer;
    /**
     * Created on the main thread; it moves the Timer's ticks, which run on the Timer's own thread,
     * back there so they can touch the adapter.
     */
    private Handler handler = new Handler();

    public void setMusicType(MusicType musicType) {
        this.musicType = musicType;
    }

    public void setStartPlayListener(StartPlayListener startPlayListener) {
        this.startPlayListener = startPlayListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new MyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A new player is created each time the view is built, and every track in this list shares
        // it.
        playService = new MusicPlayService(getContext());

        if (musicType == MusicType.ASSETS) {
            musicResList = MusicManager.getInstance().getResList();
        } else {
            musicResList = new ArrayList<>();
            // NATIVE starts with an empty list that the scan fills, so onSearchMusic can clear and
            // refill this same instance.
            loadNativeMusic();
        }
        adapter = new MusicListNewAdapter(getContext(), musicResList, musicType);
        adapter.setListener(new MusicListNewAdapter.MusicAdapterListener() {
            @Override
            public void clickPlayButton(View v) {
                // The play button toggles according to isPlay.
                if (isPlay) {
                    pause();
                } else {
                    play();
                }
            }

            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                // A bundled track is played, and later used, from its copy at the native path.
                copyAssetsMusic(musicRes);
                // Both bundled and device tracks play from the native path; for a bundled track it
                // is the copy made just above.
                playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                playService.start();
                isPlay = true;
                // The range starts as the whole track; a 180000 ms track gives 0 to 180000 until a
                // handle moves.
                startTime = 0;
                endTime = musicRes.getMusicTotalTime();
                adapter.setTotalTimeStr(endTime);
                adapter.setNowPlayTime(0);
                if (startPlayListener != null) {
                    // For every new preview, onStartPlay fires before onMusicTime.
                    startPlayListener.onStartPlay(MusicListFragment.this);
                    startPlayListener.onMusicTime(startTime, endTime);
                }
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                playService.stop();
                isPlay = false;
            }

            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void onSearchMusic() {
                // The header scans the device again.
                stop();
                // Refilling the same list object the adapter holds means notifyDataSetChanged is
                // enough to show the new scan.
                musicResList.clear();
                loadNativeMusic();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void use(MusicRes musicRes) {
                if (startPlayListener != null) {
                    startPlayListener.onSelectMusicRes(musicRes);
                }
            }
        });

        adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
            @Override
            public void onStartTime(long time) {
                startTime = time;
                // The list stays still while a range handle is dragged.
                layoutManager.setScrollEnabled(false);
                if (startPlayListener != null) {
                    startPlayListener.onMusicTime(startTime, endTime);
                }
            }

            @Override
            public void onEndTime(long time) {
                endTime = time;
                // Like the start handle, dragging the end handle freezes list scrolling until
                // onScrollPlayAfter.
                layoutManager.setScrollEnabled(false);
                if (startPlayListener != null) {
                    startPlayListener.onMusicTime(startTime, endTime);
                }
            }

            @Override
            public void onScrollPlayBefore() {
                // Playback pauses while the range is being scrubbed.
                pause();
            }

            @Override
            public void onScrollChangePlayTime(long time) {
            }

            @Override
            public void onScrollPlayAfter() {
                // Scrolling comes back after the drag, and playback restarts at the range start so
                // the new start point is heard.
                layoutManager.setScrollEnabled(true);
                playService.seekTo(startTime);
                play();
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void loadNativeMusic() {
        // A null scan result leaves the list empty.
        List<MusicRes> list = new MusicInfoProvider(getContext()).getList();
        if (list != null) {
            musicResList.addAll(list);
        }
    }

    /**
     * Copies a bundled track to its native path unless it is there already; a failed copy leaves
     * no file behind.
     */
    private void copyAssetsMusic(MusicRes musicRes) {
        String assetsPath = musicRes.getMusicAssetsPath();
        File file = new File(musicRes.getMusicNativePath());
        // A track with no assets path is a device file and needs no copy. An existing file is
        // reused as it is, without comparing it to the asset.
        if (assetsPath == null || file.exists()) {
            return;
        }
        // The mkdirs result is not checked; if the folder can't be made, FileOutputStream throws
        // and the catch below handles it.
        file.getParentFile().mkdirs();
        try (InputStream in = getContext().getAssets().open(assetsPath);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("MusicListFragment", "can't copy " + assetsPath, e);
            // Deleting the partial file stops the exists() check above from reusing a truncated
            // copy on the next tap.
            file.delete();
        }
    }

    public void play() {
        // Without an earlier startPlayMusicRes, no path is set and play does nothing.
        if (playService == null || playService.getCurrentMusicPath() == null) {
            return;
        }
        playService.keepOn();
        isPlay = true;
        // While playing, the button shows the pause image.
        adapter.setPauseImg();
    }

    public void pause() {
        if (playService == null) {
            return;
        }
        playService.pause();
        isPlay = false;
        adapter.setPlayImg();
    }

    /**
     * Ends the preview and collapses the playing row. Safe before the list is shown.
     */
    public void stop() {
        if (playService != null) {
            playService.stop();
        }
        isPlay = false;
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Timer is made on every start, because a cancelled Timer cannot schedule again.
        timer = new Timer();
        // The first tick comes after 500 ms, then one every 500 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay && adapter != null) {
                            // For example, with endTime 30000 a tick reading 29450 or more seeks
                            // back to startTime. The 550 ms window is wider than the 500 ms tick
                            // interval, so with steady playback a tick lands in it before the end
                            // is reached.
                            long time = playService.getPlayTime();
                            adapter.setNowPlayTime(time);
                            // Loops the preview inside the chosen range.
                            if (time >= endTime - 550) {
                                playService.seekTo(startTime);
                            }
                        }
                    }
                });
            }
        }, 500, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel() stops future ticks. A tick already posted still runs afterwards, but by then
        // stop() has set isPlay to false, so it does nothing.
        timer.cancel();
        stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any posted tick still queued, so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
