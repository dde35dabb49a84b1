package com.obvanex.appcloud.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.download.ApkDownloadTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/**
 * The download button of an app message (push redirect type 4): reports the click, closes the
 * message and downloads the app package, which ApkDownloadTask then offers to the installer.
 */
public class DownloadAppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra(AppConfig.EXTRA_URL);
		// A blank or missing url ends here: nothing is reported, the message stays and nothing
		// downloads.
		if (url == null || url.trim().length() == 0) {
			return;
		}
		// Reports the click first, then closes the message whose id came in "id" (0 when absent).
		PushService.postMessage(context, intent.getStringExtra("notify_id"), R.string.msgRefernum);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("id", 0));
		// The file name comes from the url
		new ApkDownloadTask(context.getApplicationContext(), Uri.parse(url).getLastPathSegment()).execute(url);
	}
}
