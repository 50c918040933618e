/*
 * Wraps at most one MediaPlayer for a local file whose path is set beforehand with
 * setCurrentMusicPath. start first tears down any earlier player, then builds, prepares and starts
 * a new one on the calling thread. A null player field is the idle state that every other method
 * checks: before the first start, after stop and after a failed start. keepOn and pause act only
 * when the playing state differs. seekTo and getPlayTime are in milliseconds.
 */
package com.mivimex.onlinemusic.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays one downloaded music file: start opens it, pause and keepOn halt and resume, stop closes
 * it. Times are in milliseconds.
 */
public class MusicPlayService {
    /**
     * Used only to resolve the file Uri when a player is opened.
     */
    private final Context context;
    /**
     * Null whenever nothing is loaded, so each method first checks it.
     */
    private MediaPlayer player;
    private String currentMusicPath;

    public MusicPlayService(Context context) {
        this.context = context;
    }

    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    /**
     * Takes effect on the next start; the file that is already playing is not changed.
     */
    public void setCurrentMusicPath(String currentMusicPath) {
        this.currentMusicPath = currentMusicPath;
    }

    /**
     * Opens the current file and plays it from the start, after closing any earlier one.
     */
    public void start() {
        // The old player is released even when the path is null, so start with no path simply
        // stops playback.
        stop();
        if (currentMusicPath == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            // Uri.fromFile makes a file Uri from the path, which must name a readable local file.
            player.setDataSource(context, Uri.fromFile(new File(currentMusicPath)));
            // prepare() blocks the calling thread until the player is ready to start.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e("MusicPlayService", "can't play " + currentMusicPath, e);
            // The half-built player is released and cleared, so the other methods treat the
            // service as idle.
            player.release();
            player = null;
        }
    }

    public void keepOn() {
        // Resumes from the paused position; after stop the player is null, so this does nothing.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            // A stopped and released player cannot be reused, so the next start creates a new one.
            player.stop();
            player.release();
            player = null;
        }
    }

    public void seekTo(long time) {
        if (player != null) {
            // MediaPlayer takes its seek position as an int number of milliseconds.
            player.seekTo((int) time);
        }
    }

    public long getPlayTime() {
        // Reports 0 when idle, the same value as at the start of a track.
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
