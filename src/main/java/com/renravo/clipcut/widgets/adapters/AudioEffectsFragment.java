/*
 * Hosts the audio effect grid in four columns and plays a preview of any tapped effect. setData
 * must run before onCreateView, because the adapter is built from the manager and listener stored
 * there. A background thread prepares each effect with its own short-lived player only to read its
 * duration, stores that in the MusicRes, and posts a row refresh through the main handler. The
 * preview player is created on the first tap, reused afterwards, and freed in release, which also
 * frees the adapter's bitmaps.
 */
package com.renravo.clipcut.widgets.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.audio2.AudioPreviewPlayer;
import com.renravo.clipcut.resources.AudioEffectManager;
import com.renravo.clipcut.widgets.AudioEffectsView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class AudioEffectsFragment extends Fragment {

    private AudioEffectManager effectManager;
    private RecyclerView recyclerView;
    private AudioEffectsAdapter adapter;
    private AudioEffectsView.EffectSelectListener addListener;
    private AudioPreviewPlayer audioPlayer;

    private Handler handler;

    public void setData(AudioEffectManager effectManager, AudioEffectsView.EffectSelectListener addListener) {
        this.effectManager = effectManager;
        this.addListener = addListener;
    }

    /**
     * Frees the icon bitmaps first, then detaches the adapter so the RecyclerView cannot ask the
     * cleared adapter for new rows.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_grid_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(com.mivimex.giphy.R.id.recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AudioEffectsAdapter(getContext(), effectManager, addListener);

        recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener((parent, itemView, position, id) -> {
            // One preview player serves every tap; a preview that is still running is stopped
            // before the next one starts.
            if (audioPlayer == null) {
                audioPlayer = new AudioPreviewPlayer(getContext());
            } else if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}
            // When a preview ends, the selection is cleared so the row stops showing its play
            // animation.
            audioPlayer.setCompletionListener((player) -> {
            	if (null != adapter) {
                    adapter.setSelectedPos(-1);
                    adapter.notifyDataSetChanged();
				}
			});
			// Playback starts 100 ms later through the handler; the null check covers a release
			// that happens during that delay.
			handler.postDelayed(() -> {
				if (null != audioPlayer) {
					audioPlayer.setAssetPath(((MusicRes) effectManager.getRes(position)).getMusicAssetsPath());
					audioPlayer.prepareAndPlay();
				}
			}, 100);
		});

        // The handler must exist before the loader thread starts and before any tap, since both
        // post through it.
        handler = new Handler();

        // Load each effect once in the background to read its duration
        new Thread(() -> {
            if (effectManager == null) return;
            AudioPreviewPlayer audioPlayer = null;
            for (int i=0;i< effectManager.getCount();i++) {
                final int index = i;
                if (audioPlayer == null) {
                    audioPlayer = new AudioPreviewPlayer(getContext());
                } else if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.setAssetPath(((MusicRes) effectManager.getRes(i)).getMusicAssetsPath());
                audioPlayer.prepare();
                ((MusicRes) effectManager.getRes(i)).setMusicTotalTime(audioPlayer.getDuration());
                // The adapter is touched only on the main thread; the null check skips refreshes
                // once clearBitmapMemory has dropped it.
                handler.post(() -> {
                    if (null != adapter) {
                        adapter.notifyItemChanged(index);
                    }
                });
            }
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }).start();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    public void release() {
        if (audioPlayer != null) {
			synchronized (audioPlayer) {
				audioPlayer.stop();
				audioPlayer.release();
				audioPlayer = null;
			}
		}
        clearBitmapMemory();
    }

    /**
     * Stops any preview and clears the highlighted row, rebinding only if a row was selected.
     */
    public void resetSelection() {
    	if (null != audioPlayer) {
			synchronized (audioPlayer) {
				audioPlayer.stop();
			}
		}
    	if (null != adapter && adapter.getSelectedPos() != -1) {
			adapter.setSelectedPos(-1);
			adapter.notifyDataSetChanged();
		}
	}

}
