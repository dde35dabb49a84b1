/*
 * Exposes the "playlist" interface and owns a single PlaylistView. The view is created lazily by
 * getPlaylistView. updateDisplay and updateMusicIcon do nothing until that view exists.
 */
package com.obvanex.appcloud.core.appui.api;

import android.view.View;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.PlaylistView;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;

public class PlayListAPI extends BaseApi {
	public static final String INTERFACE_NAME = "playlist";
	public static final String TAG = "PlayListAPI";

	private PlaylistView mPlayListPanel;

	public PlayListAPI(AppcloudActivity activity) {
		super(activity);
	}

	public WebInterface getInheritInterface(WebView browser) {
		return null;
	}

	public WebInterface getNewInterface(WebView browser) {
		return null;
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	public View getPlaylistView() {
		if (mPlayListPanel == null) {
			mPlayListPanel = new PlaylistView(mActivity);
		}
		// createPlaylistView is called on every request, but the same PlaylistView instance is
		// reused.
		return mPlayListPanel.createPlaylistView();
	}

	public void updateDisplay() {
		if (mPlayListPanel != null) {
			// The refresh is posted to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPlayListPanel.refresh();
				}
			});
		}
	}
	
    public void updateMusicIcon()
    {
        if (mPlayListPanel != null)
        {
          try
          {
            // Waits 200 ms on the calling thread before starting the animation. The animation is
            // not posted to the UI thread, so it runs on the caller's thread.
            Thread.sleep(200L);
          }
          catch (Exception ignored)
          {
          }
          mPlayListPanel.startPlayAnimation();
        }
    }
}
