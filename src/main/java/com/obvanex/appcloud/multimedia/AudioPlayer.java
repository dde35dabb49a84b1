/*
 * Plays the PlayListManager playlist through one lazily created MediaPlayer, held by the single
 * instance that getInstance shares with the binder and onDestroy. Playback moves through the
 * STATE_* values in the static playState, and each change is broadcast as BROADCAST_PLAYSTATE,
 * limited to this package. playAt resets the player and prepares it asynchronously. onPrepared
 * starts only if nothing paused it in between, and onCompletion picks the next song by play mode.
 */
package com.obvanex.appcloud.multimedia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;

import java.util.List;
import java.util.Random;

/**
 * 音乐播放服务: 用MediaPlayer播放PlayListManager的播放列表, 一首结束时按播放模式接着播放.
 * 界面在startService后即以getInstance取得同一个播放器, 状态通过BROADCAST_PLAYSTATE广播发给AudioControlReceiver
 */
public class AudioPlayer extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "AudioPlayer";

	public static final int STATE_STOPPED = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_SEEKING = 4;
	public static final int STATE_COMPLETED = 5;
	public static final int STATUS_PLAYING = STATE_PLAYING;
	/** 因视频、来电、语音而暂停, 它们结束后恢复播放 */
	public static final int STATUS_PAUSED_BY_FOREGROUND = 6;

	public static final String BROADCAST_PLAYSTATE = "com.obvanex.appcloud.audio.STATE";
	public static final String ACTION_AUDIO_STATE = BROADCAST_PLAYSTATE;
	/** 0 状态, 1 时长, 2 歌曲信息(songinfo_key), 3 展开, 4 收起, 5 播放, 6 恢复面板; 数值在"status"中 */
	public static final String EXTRA_PLAYSTATE_INDEX = "playstate_index";

	/** 播放模式: 列表循环, 单曲循环, 随机播放 */
	public enum PlayMode {
		LIST_LOOP, SINGLE_LOOP, SHUFFLE;

		public int getValue() {
			return ordinal();
		}
	}

	public static PlayMode playMode = PlayMode.LIST_LOOP;
	/** 播放状态 STATE_* */
	public static int playState = STATE_STOPPED;
	/** 同playState, 前台暂停后为STATUS_PAUSED_BY_FOREGROUND */
	public static int currentStatus = STATE_STOPPED;
	/** 下一首准备好后开始的位置(毫秒) */
	public static int startPosition = 0;

	private static AudioPlayer instance;
	private Context context;
	private MediaPlayer mediaPlayer;
	/**
	 * True only between onPrepared and the next reset, error or release; calls on mediaPlayer that
	 * need a prepared player check this first.
	 */
	private boolean prepared;
	private SongItem currentSong;
	/**
	 * The state to return to when a seek ends, saved by startSeek.
	 */
	private int stateBeforeSeek;
	private boolean globalPlay = true;
	private final Random random = new Random();

	/** 服务还没创建时也返回可用的播放器 */
	public static synchronized AudioPlayer getInstance(Context context) {
		// The first caller's application context is kept for broadcasts and is not replaced later.
		if (instance == null) {
			instance = new AudioPlayer();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public class LocalBinder extends Binder {
		public AudioPlayer getService() {
			return getInstance(AudioPlayer.this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		getInstance(this).release();
		super.onDestroy();
	}

	/** index: 0 状态, 1 时长, 2 当前歌曲, 3 展开, 4 收起, 5 播放, 6 恢复面板 */
	public void notifyEvent(int index, int value) {
		Intent intent = new Intent(BROADCAST_PLAYSTATE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_PLAYSTATE_INDEX, index);
		intent.putExtra("status", value);
		if (index == 2) {
			intent.putExtra("songinfo_key", currentSong);
		}
		context.sendBroadcast(intent);
	}

	private void setState(int state) {
		// playState and currentStatus move together here; only stop() sets currentStatus apart
		// from playState.
		playState = currentStatus = state;
		notifyEvent(0, state);
	}

	/** 播放列表中第index首 */
	public void playAt(int index) {
		List<SongItem> list = PlayListManager.getPlaylist();
		// An out-of-range index, which is any index on an empty list, is ignored without any state
		// change.
		if (index < 0 || index >= list.size()) {
			return;
		}
		currentSong = list.get(index);
		notifyEvent(2, index);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		// prepared is cleared before reset so that getProgress, getDuration and pause stop using
		// the old stream.
		prepared = false;
		mediaPlayer.reset();
		// PREPARING tells onPrepared to start; a pause() during preparation changes it to PAUSED,
		// so the prepared stream waits.
		setState(STATE_PREPARING);
		try {
			mediaPlayer.setDataSource(currentSong.getUrl());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "play " + currentSong.getUrl(), e);
			// A data source that cannot be set ends in STOPPED here; failures during async
			// preparation arrive through onError.
			setState(STATE_STOPPED);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		notifyEvent(1, mp.getDuration());
		if (startPosition > 0) {
			mp.seekTo(startPosition);
			startPosition = 0;
		}
		// Only PREPARING starts playback; a pause during preparation leaves it PAUSED until play()
		// starts it.
		if (playState == STATE_PREPARING) {
			mp.start();
			setState(STATE_PLAYING);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// COMPLETED is broadcast first, then replaced by PREPARING from the next playAt when the
		// playlist is not empty.
		setState(STATE_COMPLETED);
		if (playMode == PlayMode.SINGLE_LOOP) {
			skip(0);
		} else {
			next();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "error " + what + "/" + extra);
		prepared = false;
		setState(STATE_STOPPED);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	/** 继续或开始播放; 正在播放或准备时不变, 准备中暂停过的准备好后开始 */
	public void play() {
		if (playState == STATE_PAUSED && prepared) {
			mediaPlayer.start();
			setState(STATE_PLAYING);
		} else if (playState == STATE_PAUSED) {
			// Paused during preparation: going back to PREPARING lets onPrepared start it.
			setState(STATE_PREPARING);
		} else if (playState == STATE_STOPPED || playState == STATE_COMPLETED) {
			start();
		}
	}

	/** 从头播放当前歌曲, 没有时播放第一首 */
	public void start() {
		// With no current song, or one that has left the playlist, index -1 becomes 0.
		playAt(Math.max(getCurrentIndex(), 0));
	}

	/** 正在准备时, 准备好后不开始 */
	public void pause() {
		if (playState == STATE_PLAYING || playState == STATE_PREPARING) {
			if (prepared) {
				mediaPlayer.pause();
			}
			setState(STATE_PAUSED);
		}
	}

	/** 前台暂停(视频、来电、语音): 正在播放或准备时暂停并记为STATUS_PAUSED_BY_FOREGROUND, play()恢复 */
	public void stop() {
		if (playState == STATE_PLAYING || playState == STATE_PREPARING) {
			// pause() sets both fields to PAUSED; currentStatus is then overwritten so a
			// foreground pause can be told apart from a user pause.
			pause();
			currentStatus = STATUS_PAUSED_BY_FOREGROUND;
		}
	}

	/** 下一首, 随机模式下随机一首 */
	public void next() {
		skip(1);
	}

	public void previous() {
		skip(-1);
	}

	/** 在列表中循环前后移动offset首, 0为重新播放当前歌曲; 随机模式下的下一首(1)为随机一首 */
	public void skip(int offset) {
		int size = PlayListManager.getPlaylist().size();
		if (offset == 1 && playMode == PlayMode.SHUFFLE && size > 1) {
			// Drawing the current index again moves one further, so shuffle does not repeat the
			// current song: size 5, current 4, draw 4 gives (4+1)%5 = 0.
			int index = random.nextInt(size);
			playAt(index == getCurrentIndex() ? (index + 1) % size : index);
		} else if (size > 0) {
			// The double modulo keeps negative results in range: size 5, current 0, offset -1
			// gives ((0-1)%5+5)%5 = 4.
			playAt(((Math.max(getCurrentIndex(), 0) + offset) % size + size) % size);
		}
	}

	/** 选中歌曲而不播放(恢复上次位置) */
	public void setCurrentIndex(int index) {
		List<SongItem> list = PlayListManager.getPlaylist();
		// Nothing is broadcast; a later play() from STOPPED calls start(), which plays from this
		// song.
		currentSong = index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/** 播放列表中这首歌; 已是当前歌曲时继续播放 */
	public void setCurrentSong(String songId, String url) {
		List<SongItem> list = PlayListManager.getPlaylist();
		for (int i = 0; i < list.size(); i++) {
			SongItem song = list.get(i);
			if (TextUtils.equals(songId, song.getSongId()) && TextUtils.equals(url, song.getUrl())) {
				// The same song is still loaded and not stopped or finished, so it resumes instead
				// of restarting.
				if (song.equals(currentSong) && playState != STATE_STOPPED && playState != STATE_COMPLETED) {
					play();
				} else {
					playAt(i);
				}
				return;
			}
		}
	}

	/** 拖动进度条开始 */
	public void startSeek() {
		if (prepared && playState != STATE_SEEKING) {
			stateBeforeSeek = playState;
			playState = currentStatus = STATE_SEEKING;
		}
	}

	/** 拖动结束, 跳到ms; 尚未准备好时准备好后从ms开始 */
	public void finishSeek(int ms) {
		if (playState != STATE_SEEKING) {
			// With no seek in progress (for example, not yet prepared), the position waits in
			// startPosition for the next onPrepared, and the current state is broadcast again.
			startPosition = ms;
			notifyEvent(0, playState);
			return;
		}
		mediaPlayer.seekTo(ms);
		setState(stateBeforeSeek);
	}

	public void switchPlayMode() {
		playMode = PlayMode.values()[(playMode.ordinal() + 1) % PlayMode.values().length];
	}

	public void setGlobalPlay(boolean globalPlay) {
		this.globalPlay = globalPlay;
	}

	public SongItem getCurrentSong() {
		return currentSong;
	}

	/** 当前歌曲在播放列表中的位置, 没有时为-1 */
	public int getCurrentIndex() {
		// indexOf relies on SongItem equality, so -1 also means the song is no longer in the
		// playlist.
		return currentSong == null ? -1 : PlayListManager.getPlaylist().indexOf(currentSong);
	}

	public int getState() {
		return playState;
	}

	public boolean isPlaying() {
		return playState == STATE_PLAYING;
	}

	/** 播放位置(毫秒) */
	public int getProgress() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** 时长(毫秒) */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	private void release() {
		// Called from onDestroy; the static state is reset to STOPPED without a broadcast.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		playState = currentStatus = STATE_STOPPED;
	}
}
