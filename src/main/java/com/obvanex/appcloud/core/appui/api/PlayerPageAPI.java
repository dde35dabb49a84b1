/*
 * Bridges the "playerpage" script interface to a PlayerView that is created lazily. showPlayerPage
 * builds the view once, and every other call forwards to it only while it exists, so calls made
 * before showPlayerPage or after onDestroy do nothing. setPlayItem updates the current item and
 * cover, then starts a lyric download. The downloaded text is written to lyric.lrc in the cache
 * directory and passed back through onGetLyricFile. lyricSong remembers the last requested song,
 * so repeating setPlayItem with an equal song skips the download.
 */
package com.obvanex.appcloud.core.appui.api;

import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.PlayerView;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.HttpTask;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

import java.io.File;

public class PlayerPageAPI extends BaseApi{
	public static final String TAG = "PlayerPageAPI";
	public static final String INTERFACE_NAME = "playerpage";
	
	public PlayerPageAPI(AppcloudActivity act) {
		super(act);
	}
	
    public WebInterface getInheritInterface(WebView node) {
		return null;
	}

	public WebInterface getNewInterface(WebView nodeWebview) {
		return null;
	}
	
	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}
	
	/**
	 * Null until showPlayerPage and again after onDestroy; each forwarding method checks it, and
	 * isShowing reads it as the shown flag.
	 */
	private PlayerView mPlayerPage;
	
	public void showPlayerPage() {
		if (this.mPlayerPage == null) {
			this.mPlayerPage = new PlayerView(mActivity);
		}
	}
	
	/**
	 * Reports only whether the view object exists, not whether it is currently visible on screen.
	 */
	public boolean isShowing(){
		return mPlayerPage != null;
	}
	
	public void onGetLyricFile(File lyricfile,SongItem song) {
		if (mPlayerPage != null) {
			mPlayerPage.onLyricDownloaded(lyricfile, song);
		}
	}

	/**
	 * Lyric loading comes last, so the cover and item are already updated when the asynchronous
	 * download starts.
	 */
	public void setPlayItem(SongItem item) {
		if (mPlayerPage != null) {
			mPlayerPage.setCurrentItem(item);
			mPlayerPage.updateCover(item);
			loadLyric(item);
		}
	}

	/**
	 * Compared with equals, so an equal SongItem counts as the same song; cleared after a failed
	 * fetch so the next setPlayItem retries.
	 */
	private SongItem lyricSong;

	/**
	 * Fetches the song's lyric file from its lyricUrl, once per song (again after a failed fetch), and hands it to the player page.
	 */
	private void loadLyric(final SongItem song) {
		if (song == null || song.equals(lyricSong)) {
			return;
		}
		// Recorded before the lyricUrl check, so a song without a lyric URL is also remembered and
		// not checked again.
		lyricSong = song;
		if (song.lyricUrl == null) {
			return;
		}
		// All songs share the file name lyric.lrc in this directory.
		final String dir = StorageUtil.getDirPath(mActivity, StorageUtil.DIR_CACHE);
		new HttpTask(mActivity, song, new HttpHelper.ResultListener() {
			public void onComplete(Object result, Object tag) {
				if (result != null) {
					CacheUtil.writeFile(dir, "lyric.lrc", (String) result);
					// The success branch does not compare against lyricSong, so a late result for
					// an earlier song is still delivered with that song.
					onGetLyricFile(new File(dir, "lyric.lrc"), song);
				} else if (song.equals(lyricSong)) {
					// Cleared only if no newer song was requested meanwhile; a stale failure
					// therefore cannot force a second download of the current song.
					lyricSong = null;
				}
			}
		}).execute(song.lyricUrl);
	}
	
	/**
	 * Unlike the page switches below, this runs on the caller's thread.
	 */
	public void setStatus(int state) {
		if (mPlayerPage != null) {
			mPlayerPage.onPlayStateChanged(state);
		}
	}
	
    @Override
    public void onDestroy(AppcloudActivity act) {
    	super.onDestroy(act);
    	if (mPlayerPage != null) {
    		mPlayerPage.release();
    		// Nulling the field makes later calls no-ops and lets showPlayerPage build a fresh
    		// view.
    		mPlayerPage = null;
    	}
    }

    public void switchToPos(final int position) {
    	if (mPlayerPage != null) {
    		// setPage and togglePage touch views, so they are posted to the UI thread; position is
    		// passed through unchanged.
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				mPlayerPage.setPage(position);
    			}
    		});
    	}
    }
    
    public void showOrHidePlaylist() {
    	if (mPlayerPage != null) {
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				mPlayerPage.togglePage();
    			}
    		});
    	}
    }
}
