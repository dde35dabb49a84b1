package com.obvanex.appcloud.multimedia;

import android.media.MediaPlayer;
import android.os.Handler;

import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.download.NetworkUtils;

/**
 * Holds the one MediaPlayer of the video player (VideoPlayerActivity) and starts each load
 * through the activity's handler.
 */
public final class PlayerManager {
	/** VideoPlayerActivity.MSG_PLAY_URL: load the current item. */
	private static final int MSG_PLAY_URL = 10;

	/**
	 * One player for the whole process. release() sets it to null so the next getPlayer creates a
	 * new one.
	 */
	private static MediaPlayer player;
	private static Handler handler;

	/** A new player after release(). */
	public static MediaPlayer getPlayer() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	/** Whether a network is there to play from. */
	public static boolean isAvailable() {
		return NetworkUtils.isNetworkAvailable(WacoApplication.getContext());
	}

	/** Returns the player to idle, so a new data source can be set, and has the handler load the item. */
	public static void preparePlayback() {
		// reset() comes first because a data source can only be set while idle. With no handler
		// set, nothing is loaded.
		getPlayer().reset();
		if (handler != null) {
			handler.sendEmptyMessage(MSG_PLAY_URL);
		}
	}

	public static void seekTo(int ms) {
		if (player != null) {
			player.seekTo(ms);
		}
	}

	public static void pause() {
		// The isPlaying check keeps pause from being called on a player that has not started.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void resume() {
		if (player != null) {
			player.start();
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
