package com.obvanex.appcloud.core.appui;

import android.view.View;

/** The Install button of the "new version already downloaded" dialog. */
final class UpdateInstallListener implements View.OnClickListener {
	final UpdateChecker checker;

	UpdateInstallListener(UpdateChecker updateChecker) {
		this.checker = updateChecker;
	}

	@Override
	public void onClick(View v) {
		// installFilePath is read at click time, not when the dialog was built.
		checker.installApk(checker.installFilePath);
	}
}
