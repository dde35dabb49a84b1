package com.obvanex.appcloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/** Base of the app's windows: a log tag, the application context and a short toast. */
public class BaseActivity extends FragmentActivity {
	/**
	 * getClass() gives the subclass, so each window logs under its own class name.
	 */
	protected final String logTag = getClass().getSimpleName();
	protected Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null until onCreate runs; the application context lives as long as the process, not the
		// window.
		appContext = getApplicationContext();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
