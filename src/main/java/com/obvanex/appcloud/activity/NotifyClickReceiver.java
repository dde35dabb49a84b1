/*
 * Handles a tapped notification by reporting the "msgID" extra to PushService, then starting the
 * intent carried in the "realIntent" extra.
 */
package com.obvanex.appcloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanex.appcloud.app_imusicapp8045.R;

public class NotifyClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, final Intent intent) {
		String msgID = intent.getStringExtra("msgID");
		PushService.postMessage(context, msgID, R.string.msgRefernum);
		Intent realIntent = intent.getParcelableExtra("realIntent");
		context.startActivity(realIntent);

	}
}
