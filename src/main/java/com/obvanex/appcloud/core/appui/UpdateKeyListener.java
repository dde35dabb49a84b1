/*
 * Handles the back key on the new-version dialog: the first press-down dismisses it, and in
 * upgrade mode 1 also exits the app; that key is consumed, while other keys pass through.
 */
package com.obvanex.appcloud.core.appui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UpdateKeyListener implements DialogInterface.OnKeyListener {
	final UpdateChecker checker;

	UpdateKeyListener(UpdateChecker updateChecker) {
		this.checker= updateChecker;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.dismiss();
			if (checker.upgradeMode == 1)
				checker.activity.uiManager.exitManager.exitApp();
		} else
			return false;
		return true;
	}
}
