/*
 * Reacts to broadcasts for the main audio player. In an AppMain context, video opening, whisper
 * playback and outgoing calls pause audio, while video close and whisper stop resume it if it was
 * playing or foreground-paused. Play, pause, next and previous actions drive the AudioPlayer
 * singleton. Playstate broadcasts from the player carry an index extra that picks which update to
 * apply to the audio panel and the player page.
 */
package com.obvanex.appcloud.multimedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.PlayerPageAPI;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/**
 * 音频广播监听器
 */

public class AudioControlReceiver extends BroadcastReceiver {

	AppcloudActivity activity;

	private Audio_API audioApi;
	private PlayerPageAPI playerPageApi;

	AudioControlReceiver selfRef = this;

	public AudioControlReceiver(AppcloudActivity activity) {
		super();
		this.activity = activity;
		// The APIs are read once here, so the receiver keeps these instances even if the ui
		// manager later replaces them.
		this.audioApi = this.activity.uiManager.audioApi;
		this.playerPageApi = this.activity.uiManager.playerPageApi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Every action except the player's playstate broadcast is acted on only when the context
		// is AppMain.
		if (context instanceof AppMain && action.equals(AppConfig.ACTION_VIDEO_PLAYER_OPEN)) {
			Log.i("AudioControlReceiver", "receive ACTION_VEDIO_CREATE");
			audioApi.forePause();
			return;
		}
		if (context instanceof AppMain && action.equals(AppConfig.ACTION_VIDEO_PLAYER_CLOSE)) {
			Log.i("AudioControlReceiver", "receive ACTION_VEDIO_BACK");
			// Resumes only from playing or foreground-paused status; any other status is left
			// alone.
			if (AudioPlayer.currentStatus == AudioPlayer.STATUS_PLAYING || AudioPlayer.currentStatus == AudioPlayer.STATUS_PAUSED_BY_FOREGROUND) {
				audioApi.play();
			}
			return;
		}
		if (context instanceof AppMain && action.equals(AppConfig.ACTION_WHISPER_PLAY)) {
			Log.i("AudioControlReceiver", "receive ACTION_WHISPER_PLAY");
			audioApi.forePause();
			return;
		}
		if (context instanceof AppMain && action.equals(AppConfig.ACTION_WHISPER_STOP)) {
			if (AudioPlayer.currentStatus == AudioPlayer.STATUS_PLAYING || AudioPlayer.currentStatus == AudioPlayer.STATUS_PAUSED_BY_FOREGROUND) {
				Log.i("AudioControlReceiver", "receive ACTION_WHISPER_STOP");
				audioApi.play();
			}
			return;
		}

		if (context instanceof AppMain && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			Log.i("AudioControlReceiver", "receive ACTION_NEW_OUTGOING_CALL");
			audioApi.forePause();

			return;
		}

		// 外部播放控制
		AudioPlayer player = AudioPlayer.getInstance(context);
		if (context instanceof AppMain && action.equals(AppConfig.AUDIO_ACTION_PLAY)) {
			player.play();
		} else if (context instanceof AppMain && action.equals(AppConfig.AUDIO_ACTION_PAUSE)) {
			player.pause();
		} else if (context instanceof AppMain && action.equals(AppConfig.AUDIO_ACTION_NEXT)) {
			player.next();
		} else if (context instanceof AppMain && action.equals(AppConfig.AUDIO_ACTION_PREV)) {
			player.previous();
		}

		// 播放器发来的广播
		if (action.equals(AudioPlayer.BROADCAST_PLAYSTATE)) {
			// A missing index defaults to 0 and is handled as a play status update.
			int index = intent.getIntExtra(AudioPlayer.EXTRA_PLAYSTATE_INDEX, 0);

			Log.i("AudioControlReceiver", "receive BROADCAST_PLAYSTATE");

			switch (index) {
			// 时长
			case 1:

				// The duration arrives under the same "status" key as the play status.
				int duration = intent.getIntExtra("status", 0);
				audioApi.setDuration(duration);
				break;

			// 播放状态
			case 0:
				int status = intent.getIntExtra("status", 0);

				audioApi.setStatus(status);
				playerPageApi.setStatus(status);

				// 播放状态发生改变 正播页面刷新
				if (!AppConfig.mainActivity.uiManager.audioApi.mAudioPanel.isCollapsed()) {
					AppConfig.mainActivity.uiManager.groupManager.refreshNode();
				}

				// Starting playback stops any whisper audio.
				if (status == AudioPlayer.STATUS_PLAYING) {
					audioApi.stopWhisper();
				}

				break;

			// 歌曲信息
			case 2:

				SongItem item = (SongItem) intent.getSerializableExtra("songinfo_key");

				audioApi.setSongInfo(item.getSinger(), item.getTitle(), item.getPageUrl(), item.target, item.getImageUrl());

				playerPageApi.setPlayItem(item);

				break;

			case 3:
				// 展开
				audioApi.expand();
				break;
			case 4:
				// 收起
				audioApi.pucker();
				break;
			case 5:
				// Index 5 resumes only from an AppMain context, and unknown indexes are ignored.
				if (context instanceof AppMain) {
					audioApi.play();
				}
				break;
			case 6:
				// 恢复面板
				audioApi.reDisplay();
				break;
			default:
				break;
			}
		}
	}
}
