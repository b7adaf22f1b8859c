/*
 * Plays one remote audio clip at a time through a single MediaPlayer. playMicUrl first releases
 * any previous player, then prepares a new one in the background and starts it from the prepared
 * callback. stopPlayer stops and releases the player and clears the field, so the next call begins
 * fresh. On a bad source it logs the error, shows a toast and releases the player.
 */
package com.melvatia.lbanma.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

/**
 * 语音播放
 */
public class MusicPlayer {

	private Context context;
	private MediaPlayer mediaPlayer;

	public MusicPlayer(Context context) {
		this.context = context;
	}

	/**
	 * 播放网络语音，先停止上一段
	 */
	public void playMicUrl(String url) {
		stopPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			// Returns at once; playback begins in onPrepared, not here.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("MusicPlayer", "播放失败: " + url, e);
			Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
			stopPlayer();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 未准备好时不能stop
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
