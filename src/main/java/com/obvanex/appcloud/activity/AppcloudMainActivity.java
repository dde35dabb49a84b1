/*
 * Main launch window. It replaces handleIntent so that launch shows the splash screen and starts
 * update checks instead of opening a URL. On message 1, its uiHandler loads the app's data and
 * then opens any URL carried by the launch intent. handleLaunchIntent is shared with onNewIntent;
 * apart from schema targets, it waits on a worker thread for the content columns before
 * dispatching. onDestroy tears down services and caches and ends the process.
 */
package com.obvanex.appcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.imusic.imuapp.sdk.UserApi;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.download.NetworkUtils;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.CacheManager;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.StatsReporter;
import com.obvanex.appcloud.layoutstyle.UpdateChecker;
import com.obvanex.appcloud.multimedia.AudioPlayer;

public class AppcloudMainActivity extends AppcloudActivity {
	
	protected AppcloudMainActivity mainActivity = this;
	private volatile boolean initialized = false;
	private volatile boolean contentReady = false;
	/**
	 * Handed to the update checks; only message 1 is handled and other values are ignored.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				contentReady = true;
				if (contentReady) {
					// With no network available, the page loader runs before the data loader.
					if(!NetworkUtils.isNetworkAvailable(self)){
						layoutController.pageLoader.load();
					}
					uiManager.splashView.setProgress(85);
					dataLoader.load();
					PushService.refreshAlarm(self);
				}

				// Intents relaunched from the recent-apps history are not dispatched again.
				if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
					Log.i("AppcloudAndroidActivity", "app start not from history");
					handleLaunchIntent();
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which calls the handleIntent below.
		DeviceInfo.init(this);
		AppConfig.mainActivity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void handleIntent() {
		StatsReporter.init(this);
		StatsReporter.report(this, "launch", 0, null);
		uiManager.splashView.show();
		uiManager.splashView.setProgress(5);
		UpdateChecker updater = new UpdateChecker();
		// One update check runs now and a second, through versionChecker, after 5 seconds.
		updater.checkUpdate(self, uiHandler);
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				uiManager.versionChecker.checkUpdate(uiHandler);
			}
		}, 5000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		handleLaunchIntent();
	}
	private void handleLaunchIntent() {
		final String launchUrl = getIntent().getStringExtra(AppConfig.EXTRA_URL);
		final String notifyID=getIntent().getStringExtra("notify_id");
		
		// A whitespace-only URL with a notification id only posts the notification message; the
		// next check then returns.
		if(launchUrl!=null && launchUrl.trim().equals("")&&notifyID!=null&&!notifyID.equals("")){
			PushService.postMessage(self, notifyID, R.string.msgRefernum);
		}
		if (launchUrl == null || launchUrl.trim().length() <= 0) {
			return;
		}
		
		if(notifyID!=null&&!notifyID.equals("")){
			PushService.postMessage(self, notifyID, R.string.msgRefernum);
		}
		final String target = getIntent().getStringExtra("target");

		// Schema targets dispatch at once; other URLs wait on a worker thread, polling once a
		// second for up to 30 seconds, until either column set has content.
		if (target != null && target.equals(AppConfig.TARGET_SCHEMA)) {
			appLauncher.dispatch(launchUrl, target);
		} else {
			// 等待内容初始化完成（最多30秒）后再打开链接
			new Thread(new Runnable() {

				@Override
				public void run() {
					final long time = System.currentTimeMillis();
					while (System.currentTimeMillis() - time < 30000) {
						if (!uiManager.contentColumns.hasContentInited() && !uiManager.sectionColumns.hasContentInited()) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}
					// Gives up on timeout. The URL is read again from the current intent, so a
					// newer intent set by onNewIntent in the meantime is the one dispatched.
					if (System.currentTimeMillis() - time > 30000) {
						return;
					}
					final String url = getIntent().getStringExtra(AppConfig.EXTRA_URL);
					self.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							appLauncher.dispatch(url, AppConfig.DEFAULT_HREF);
						}
					});
				}
			}).start();
		}

	}

	@Override
	public void onDestroy() {
		StatsReporter.report(this, "exit", 0, null);
		try {
			UserApi.endComputeMediaFlux(AppcloudMainActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().clearMemoryCache();
		if (dataLoader != null) {
			// Clears the loader's listener before the base teardown runs.
			dataLoader.listener = null;
		}
		dataLoader = null;
		appLauncher = null;
		super.onDestroy();
		
		Intent intent = new Intent(mainActivity, AudioPlayer.class);
		mainActivity.stopService(intent);
		
		AppConfig.currentActivity = null;
		DownloadMgrService.cleanUp(); // saves the download lists: the service's onDestroy won't run before the exit
		CacheManager.getInstance(this).release();
		// Ends the whole process once cleanup is done, so nothing keeps running after the main
		// window closes.
		System.exit(-1);
	}

}
