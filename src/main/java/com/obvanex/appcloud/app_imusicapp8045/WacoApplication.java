package com.obvanex.appcloud.app_imusicapp8045;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: counts the windows opened and sets up the image loader.
 */
public class WacoApplication extends Application {
	private static WacoApplication instance;
	private int activityCount = 0;

	public static WacoApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Throws if called before onCreate has set instance.
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, before anything can ask for getInstance.
		instance = this;
		// The image loader must be initialised before any window displays images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void incrementActivityCount() {
		activityCount++;
	}

	/** True while only the first (main) window has been opened. */
	public boolean isSingleActivity() {
		// The count only ever rises, so this turns false for good once a second window opens.
		return activityCount == 1;
	}
}
