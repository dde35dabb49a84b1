/*
 * Bridges audio calls onto an AudioPanel and onto the shared AudioPlayer and PlayListManager. Most
 * calls are posted to the UI thread with runOnUiThread, so they return before the panel changes;
 * play(String) and MiniMusic act on the calling thread instead. The constructor builds the panel
 * and registers a call-state listener that stops playback on ringing or an active call and resumes
 * when the line goes idle. onDestroy unregisters that listener and drops the panel, after which
 * the null-checking getters return default values.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.appui.AudioPanel;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.control.exit.ExitCallback;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlayListManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class Audio_API extends BaseApi {

	public static String TAG = "Audio_API";
	public static String INTERFACE_NAME = "audio";

	public AudioPanel mAudioPanel;

	public Audio_API(AppcloudActivity activity) {
		super(activity);
		// The panel lives until onDestroy sets the field to null.
		mAudioPanel = new AudioPanel(activity);
		
		telephonyManager = (TelephonyManager) WacoApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);  
		// The listener is kept in a field so that onDestroy can unregister this same instance.
		telephonyManager.listen(phoneCallListener = new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);		
		// The exit callback only logs.
		activity.appController.exitNotifier.addCallback(new ExitCallback() {					
			@Override
			public void onExit(AppcloudActivity activity) {
				Log.d(TAG, "exit system stop muisc 1");
			}
		});
	}

	public WebInterface getInheritInterface(WebView webView) {
		return null;
	}

	public WebInterface getNewInterface(WebView webView) {
		return null;
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result clears the panel's click lock.
		if (mAudioPanel != null)
			mAudioPanel.clearClickLock();
	}

	public void setDuration(final int duration) {
		// These panel setters drop the call silently while the panel is not ready; nothing is
		// queued for later.
		if (mAudioPanel.isPanelReady()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.setProgressMax(duration);
				}
			});
		}
	}

	public void expand() {
		if (mAudioPanel.isPanelReady()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.expand();
				}
			});
		}
	}

	public void pucker() {
		if (mAudioPanel.isPanelReady()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.collapse();
				}
			});
		}
	}

	public void setStatus(final int status) {
		if (mAudioPanel.isPanelReady()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.onPlayerState(status);
				}
			});
		}
	}

	public void MiniMusic() {
		Log.i(TAG, "request node : open music -------------------");
		// Runs on the calling thread, unlike most methods here.
		mAudioPanel.playCurrent();
	}

	public void setSongInfo(final String title, final String artist, final String album, final String img, final String lyric) {
		if (mAudioPanel.isPanelReady()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.setSongInfo(title, artist, album, img, lyric);
				}
			});
		}
	}

	public void setStyle(final JSONObject jStyle) {
		if (jStyle != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.parseConfig(jStyle);
				}
			});
		}
	}
	public void setStyle(String strStyle) {
		// Parses the string, then defers to the JSONObject overload, which ignores a null style.
		setStyle(JsonUtils.parseObject(strStyle));
	}

	public void removePlaylist(String playlist) {
		JSONArray  playListArray = JsonUtils.parseArray(playlist);
		if (playListArray != null) {
			// Removal, saving and list refresh happen together on the UI thread inside
			// RemovePlaylistTask.
			mActivity.runOnUiThread(new RemovePlaylistTask(this, playListArray));
		}
	}
	
	public void addPlaylist(String playlist) {
		
		Log.i("temp", "add playlist ="+playlist.toString());
		
		final JSONArray playListArray = JsonUtils.parseArray(playlist);
		if (playListArray != null && mAudioPanel != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.addSongsAndPlay(playListArray, true);
				}
			});
		}
	}

	public void playPos(final int position) {
		if (mAudioPanel != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.playAt(position);
				}
			});
		}
	}

	public void play(String playlist) {
		JSONArray playListArray = JsonUtils.parseArray(playlist);
		if (playListArray != null && mAudioPanel != null) {
			// Same panel call as addPlaylist, but made directly on the calling thread without a
			// UI-thread post.
			mAudioPanel.addSongsAndPlay(playListArray, true);
		}
	}

	public void download(String playlist) {
		Log.i("temp", "download music = "+playlist);
		final JSONArray songs = JsonUtils.parseArray(playlist);
		Log.i("temp", "FileUtils.getSDavailSize(mActivity) ="+CacheUtil.getSdAvailableSize());
		// When CacheUtil reports less than 10 available, only a toast is shown and no download
		// starts.
		if(CacheUtil.getSdAvailableSize() < 10L){
			Toast.makeText(mActivity, "空间不足", 1200).show();;
		}else{
			if (songs != null && mAudioPanel != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mAudioPanel.downloadSongs(songs);
					}
				});
			}
		}
	}

	public void downloadMusic() {		
		Log.i("temp", "FileUtils.getSDavailSize(mActivity) ="+CacheUtil.getSdAvailableSize());
		if(CacheUtil.getSdAvailableSize() < 10L){
			Toast.makeText(mActivity, "空间不足", 1200).show();;
		}else{
			// The current song is read before posting, so the download uses the song current at
			// call time; a null song skips the download.
			final SongItem song = AudioPlayer.getInstance(mActivity).getCurrentSong();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (song != null)
						mActivity.uiManager.downloadManager.download(song, false, 1);
				}
			});
		}
	}
	
	/**
	 * setPlaylistAuto passes false and setPlaylist passes true as the autoPlay flag to addSongs,
	 * in both the array and the string overloads.
	 */
	public void setPlaylistAuto(final JSONArray songs) {
		applyPlaylist(songs, false);
	}
	public void setPlaylist(final JSONArray songs) {
		applyPlaylist(songs, true);
	}
	
	private void applyPlaylist(final JSONArray songs, final boolean autoPlay) {
		if (songs != null && mAudioPanel != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAudioPanel.addSongs(songs, autoPlay);
				}
			});
		}
	}				
	
	public void setPlaylistAuto(String playlist) {
		applyPlaylistJson(playlist, false);
	}
	
	public void setPlaylist(String playlist) {
		applyPlaylistJson(playlist, true);
	}

	private void applyPlaylistJson(String playlist, final boolean autoPlay) {
		final JSONArray songs = JsonUtils.parseArray(playlist);
		// When parsing yields null, nothing is applied.
		if(songs != null){
			applyPlaylist(songs, autoPlay);
		}
	}

	
	public void clearPlaylist() {
		// The panel check only gates the call; the list itself is cleared through PlayListManager.
		if (mAudioPanel != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					PlayListManager.getInstance().clearList(true);
				}
			});
		}
	}

	public void play() {
		if (mAudioPanel != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					AudioPlayer.getInstance(mActivity).play();
				}
			});
		}
	}

	public void forePause() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Checked when the runnable runs rather than when it is posted, so a panel cleared
				// in between is skipped.
				if (mAudioPanel != null) {
					mAudioPanel.stopPlayback();
				}
			}
		});
	}
	
	public void pause() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Toggles playback, so a second call reverses the first.
				mAudioPanel.togglePlay();
			}
		});
	}
	
	public void stop() {
		if (mAudioPanel != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {					
					// stop delegates to the panel's pause, while forePause calls stopPlayback.
					mAudioPanel.pause();
				}
			});
		}
	}
	
	public void restart() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mAudioPanel.playFirst();
			}
		});
	}
	
	public void next() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mAudioPanel.playNext();
			}
		});
	}
	
	
	public boolean isAttributeSetOnce() {
		if (mAudioPanel == null) {
			return false;
		}
		return mAudioPanel.isPanelReady();
	}

	public boolean isShowing() {
		if (mAudioPanel == null) {
			return false;
		}
		return mAudioPanel.isShowing();
	}

	public int getPlaylistSize() {
		// Reads the shared playlist directly, so it does not depend on the panel.
		return PlayListManager.getInstance().getPlaylist().size();
	}

	@Override
	public void onDestroy(AppcloudActivity activity) {
		super.onDestroy(activity);
		// Stops call-state callbacks to the listener registered in the constructor.
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		if (mAudioPanel != null)
			mAudioPanel.onActivityExit(activity);
		mAudioPanel = null;
	}

	public boolean isPlaying() {
		if (mAudioPanel == null) {
			return false;
		}
		return mAudioPanel.isPlaying();
	}

	public int getPlayPosition() {
		// -1 means no panel.
		return (mAudioPanel == null ? -1 : mAudioPanel.getPosition());
	}

	public SongItem getCurrentItem() {
		return (mAudioPanel == null ? null : mAudioPanel.getCurrentSong());
	}

	public int getCurrentId() {
		return (mAudioPanel == null ? -1 : mAudioPanel.getCurrentIndex());
	}

	public int getPlayState() {
		// Without a panel the state reads as stopped.
		return (mAudioPanel == null ? AudioPlayer.STATE_STOPPED : mAudioPanel.getPlayState());
	}
	
	public void playWhisper(String url, String text){
		Log.i("whisper", "call playWhisper:"+url);
		// Whisper audio goes through the activity's whisperPlayer, separately from the panel.
		mActivity.uiManager.whisperPlayer.play(url, text);
	}
	public void stopWhisper(){
		Log.i("whisper", "call stopWhisper:");
		mActivity.uiManager.whisperPlayer.pause();
	}
	
	public void onViewPagerSwitchPos(final int position) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mAudioPanel.clearPlaylistSelection();
			}
		});
	}
	
	public void reDisplay() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mAudioPanel.onRedisplay();
			}
		});
	}
	
	
	 
	TelephonyManager telephonyManager;  
	PhoneCallListener phoneCallListener;
	  
	   
	 

	final class PhoneCallListener extends PhoneStateListener{  
	   
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {  
	        switch(state){  
	        case TelephonyManager.CALL_STATE_IDLE:
	        	Log.i(TAG, "CALL_STATE_IDLE");
	        	// Resumes only if playback was playing or paused by foreground; any other status
	        	// is left as it is.
	        	if(AudioPlayer.currentStatus == AudioPlayer.STATUS_PLAYING|| AudioPlayer.currentStatus == AudioPlayer.STATUS_PAUSED_BY_FOREGROUND){
	        		play();
	        	}
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:  
	        	Log.i(TAG, "CALL_STATE_RINGING");
	        	
	        	// Ringing and off-hook both stop playback through forePause.
	        	forePause();
	        	
	            break;
	            
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	Log.i(TAG, "CALL_STATE_OFFHOOK");
	        	forePause();
	            break;  
	        }  
	   
	        super.onCallStateChanged(state, incomingNumber);
	    }
	}

	/**
	 * 从播放列表删除JSON中列出的歌曲(songId+category), 保存列表并刷新列表页
	 */
	static final class RemovePlaylistTask implements Runnable {
		/**
		 * Kept to reach the activity's UI manager; because the class is static, it holds no other
		 * implicit reference to the API object.
		 */
		private final Audio_API api;
		private final JSONArray songs;

		RemovePlaylistTask(Audio_API api, JSONArray songs) {
			this.api = api;
			this.songs = songs;
		}

		/**
		 * Runs on the UI thread when posted by removePlaylist; the save writes the list as it
		 * stands after the removal.
		 */
		public void run() {
			PlayListManager.removeSongs(songs, true);
			PlayListManager.savePlaylist(PlayListManager.getPlaylist());
			api.mActivity.uiManager.playlistApi.updateDisplay();
		}
	}
}
