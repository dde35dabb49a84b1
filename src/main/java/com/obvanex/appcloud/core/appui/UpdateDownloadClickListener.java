/*
 * Click handler for the update button of the new-version dialog. It reads update_url from the app
 * config; in upgrade mode 1 it opens the DownloadDialog activity with the URL, file name and size
 * as extras. Otherwise it starts an ApkDownloadTask and reports a stat tagged with down_ plus the
 * file name. The dialog is dismissed in both cases.
 */
package com.obvanex.appcloud.core.appui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.obvanex.appcloud.download.ApkDownloadTask;
import com.obvanex.appcloud.activity.DownloadDialog;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.StatsReporter;

final class UpdateDownloadClickListener implements View.OnClickListener {
	final UpdateChecker checker;
	final AlertDialog dialog;

	UpdateDownloadClickListener(UpdateChecker updateChecker, AlertDialog d) {
		this.checker= updateChecker;
		dialog= d;
	}

	@Override
	public void onClick(View v) {
		String updateURL   = AppInfo.getInstance(checker.activity).getConfig().get("update_url");
		if (checker.upgradeMode == 1){
			Intent intent = new Intent(checker.activity, DownloadDialog.class);
			intent.putExtra("url", updateURL);
			intent.putExtra("fileName", checker.appFileName);
			intent.putExtra("fileSize", checker.appSize);
			checker.activity.startActivity(intent);
			dialog.dismiss();
		}else{
			ApkDownloadTask downloadTask = new ApkDownloadTask(checker.activity, checker.appFileName);
			downloadTask.execute(new String[] { updateURL });
			StatsReporter.report(checker.activity, null,2, "down_"+checker.appFileName);
			dialog.dismiss();
		}
	}
}
