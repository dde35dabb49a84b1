/*
 * Closes the dialog passed in at construction when its Cancel button is clicked; nothing else
 * changes.
 */
package com.obvanex.appcloud.core.appui;

import android.app.AlertDialog;
import android.view.View;

/** The Cancel button of the update dialog. */
final class UpdateCancelListener implements View.OnClickListener {
	final AlertDialog dialog;

	UpdateCancelListener(UpdateChecker updateChecker, AlertDialog d) {
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
