/*
 * Stand-in for the operator SDK com.imusic.imuapp.sdk (its media flux accounting service can't be
 * had): only the member the app calls. Ending the accounting is logged for the app's package.
 */
package com.imusic.imuapp.sdk;

import android.content.Context;
import android.util.Log;

public final class UserApi {
	private UserApi() {
	}

	/** Ends the media flux accounting of the app (called when the main window closes). */
	public static void endComputeMediaFlux(Context context) {
		Log.i("UserApi", "media flux accounting ended: " + context.getPackageName());
	}
}
