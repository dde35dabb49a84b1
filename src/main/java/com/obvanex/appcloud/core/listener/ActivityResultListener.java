package com.obvanex.appcloud.core.listener;

import android.content.Intent;

/** Gets the data of a result that an activity started for it returns. */
public interface ActivityResultListener {
	void onResult(Intent data);
}
