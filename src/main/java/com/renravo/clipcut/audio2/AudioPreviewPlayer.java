/*
 * Wraps one MediaPlayer for previewing audio from an APK asset or from a plain path, and a
 * non-empty assetPath takes priority. prepare and prepareAndPlay both reset the player and prepare
 * it synchronously. prepareAndPlay then registers a prepared listener that starts playback and a
 * completion listener that stops the player and forwards to completionListener. stop only stops
 * while playing, and release ends the player's use.
 */
package com.renravo.clipcut.audio2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

public class AudioPreviewPlayer
{
	private String path =null;
	private String assetPath = null;
	private MediaPlayer player= null;
	/**
	 * 完成播放的监听器
	 */
	private MediaPlayer.OnCompletionListener completionListener = null;
	/**
	 * assets资源
	 */
	private AssetManager assets =null;
	public boolean isPlaying()
	{
		return player.isPlaying();
	}
	public AudioPreviewPlayer(Context context)
	{
		super();
		player = new MediaPlayer();
		assets = context.getAssets();
	}
	public void prepare()
	{
		player.reset();
		try
		{
			if(!TextUtils.isEmpty(assetPath))
			{
				// Assets are stored inside the APK, so the descriptor's offset and length select
				// just this file within it.
				AssetFileDescriptor fd = assets.openFd(assetPath);
				player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
			}
			else {
				player.setDataSource(path);
			}
			player.prepare();
		} catch (Exception e) {

			// Failures are only printed; the player may then be left unprepared, and isPlaying
			// reports false.
			e.printStackTrace();
		}
	}
	public void prepareAndPlay()
	{
		player.reset();
		try
		{
			if(!TextUtils.isEmpty(assetPath))
			{
				AssetFileDescriptor fd = assets.openFd(assetPath);
				player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
			}
			else {
				player.setDataSource(path);
			}
			player.prepare();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					if(completionListener !=null)
					{
						completionListener.onCompletion(mp);
					}
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	public void stop()
	{
		// Skips stop when nothing is playing, for example after a failed prepare.
		if(player.isPlaying())
		{
			player.stop();
		}
	}

	/**
	 * Frees the MediaPlayer; this preview player cannot be used afterwards.
	 */
	public void release()
	{
		player.release();
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	/**
	 * Duration in milliseconds as reported by MediaPlayer for the prepared source.
	 */
	public int getDuration()
	{
		return player.getDuration();
	}
	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

}
