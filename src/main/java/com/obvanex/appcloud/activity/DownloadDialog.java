package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.download.ApkDownloadTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/**
 * The forced upgrade: downloads the package (extras url, fileName, fileSize) with its progress in
 * view, then ApkDownloadTask offers it to the installer and the dialog closes. It stays in force: a
 * touch outside does nothing and BACK ends the app.
 */
public class DownloadDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekbar_layout);
		// A touch outside must not close the forced upgrade.
		setFinishOnTouchOutside(false);
		final String fileName = getIntent().getStringExtra("fileName");
		// Name and size show as given; a missing extra shows as "null".
		setTitle(fileName + "  " + getIntent().getStringExtra("fileSize"));
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		new ApkDownloadTask(this, fileName) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressBar.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Closes whatever the result, after ApkDownloadTask's own handling in super.
				finish();
			}
		}.execute(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// BACK cannot skip the upgrade: it closes this dialog and ends the app through the current
		// window's exit manager.
		finish();
		AppConfig.currentActivity.uiManager.exitManager.exitApp();
	}
}
