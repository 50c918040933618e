/*
 * Shows one category's online tracks in a RecyclerView, built from the OnlineJsonManage that
 * getInstance puts in the fragment's arguments. The adapter reports back through its listener.
 * Using a track stores a trimmed clone in FindOnlineMusicActivity.musicRes and finishes the
 * activity with the AUDIO result. Copy puts the track's name on the clipboard, and dragging either
 * range thumb locks list scrolling until scroll() unlocks it. The adapter's preview is released
 * when the tab stops being visible and when the fragment pauses.
 */
package com.mivimex.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.resources.MyLinearLayoutManager;
import com.mivimex.onlinemusic.resources.OnlineJsonManage;
import com.mivimex.onlinemusic.widgets.adapter.OnlineMusicAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * One category tab of the online music: its tracks, with preview, download and use.
 */
public class OnlineMusicItemFragment extends Fragment {
    /**
     * Bundle key under which getInstance stores the OnlineJsonManage and onCreateView reads it
     * back; the object travels as a Serializable.
     */
    private static final String MANAGE = "manage";
    private OnlineMusicAdapter adapter;
    private MyLinearLayoutManager layoutManager;

    /**
     * The manage object goes into the arguments rather than a constructor, so it is still there
     * when the system recreates the fragment with its saved arguments.
     */
    public static OnlineMusicItemFragment getInstance(OnlineJsonManage manage) {
        OnlineMusicItemFragment fragment = new OnlineMusicItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(MANAGE, manage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Kept in a field because the listener callbacks below switch its scrolling on and off.
        layoutManager = new MyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // getArguments() holds the manage object only for instances built through getInstance.
        OnlineJsonManage manage = (OnlineJsonManage) getArguments().getSerializable(MANAGE);
        // The adapter shows its dialogs on the Activity, not on a plain Context.
        adapter = new OnlineMusicAdapter(getActivity(), layoutManager, manage);
        adapter.setListener(new OnlineMusicAdapter.onlineMusicListener() {
            @Override
            public void useMusic(MusicRes res, long startTime, long endTime) {
                // Like DownloadMusicFragment: the caller reads the pick from
                // FindOnlineMusicActivity.musicRes once it gets the AUDIO result.
                res.setStartTime(startTime);
                res.setEndTime(endTime);
                try {
                    // A clone is stored, so later changes the adapter makes to res do not reach
                    // the pick the caller reads; a clone failure is only logged.
                    FindOnlineMusicActivity.musicRes = res.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // The callback can arrive after the fragment is detached; then nothing is released
                // and no result is set.
                if (getActivity() != null) {
                    // Stops the running preview before the screen closes.
                    adapter.rcycMusic();
                    // An empty Intent is enough: the result code alone tells the caller to read
                    // the static musicRes.
                    getActivity().setResult(DownloadMusicFragment.AUDIO, new Intent());
                    getActivity().finish();
                }
            }

            @Override
            public void copy(MusicRes res) {
                // The clipboard is reached through the activity, so this needs the fragment to be
                // attached.
                ClipboardManager c = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText("online",
                        "Music:" + res.getMusicName() + "\nURL:https://icons8.com/music/"));
            }

            @Override
            public void leftThumb() {
                // The list stays still while a range handle is dragged.
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void rightThumb() {
                // Either range handle freezes the list in the same way.
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void scroll() {
                // Turns scrolling back on after a thumb drag switched it off.
                layoutManager.setScrollEnabled(true);
            }
        });
        // The adapter is set last, after its listener, so its first bound rows already report to
        // it.
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * A preview ends when its tab is swiped away or the screen is left.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before onCreateView has run, which is why the adapter is checked
        // for null here.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && adapter != null) {
            adapter.rcycMusic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview when the screen is left, even while the tab is still the visible one.
        adapter.rcycMusic();
    }
}
