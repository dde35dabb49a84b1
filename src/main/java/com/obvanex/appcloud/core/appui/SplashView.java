/*
 * Shows a full-screen splash image with a progress bar along its bottom in the layout's top
 * overlay. show must run first; before it, setProgress and addProgress do nothing because the bar
 * is still null. Callers advance the bar while loading, and hide fills it to 100 and removes the
 * overlay.
 */
package com.obvanex.appcloud.core.appui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.AppUiBase;

public final class SplashView extends AppUiBase {
	public static String SPLASH_NAME = "splash";
	View splashView;
	ProgressBar progressBar;
	private RelativeLayout container;

	public SplashView(AppcloudActivity activity) {
		super(activity);
	}

	public final void show() {

		container = new RelativeLayout(appActivity);

		splashView = new View(appActivity);
		splashView.setBackgroundResource(R.drawable.splash);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(splashView, p);
		LinearLayout seekbarContainer = (LinearLayout) LayoutInflater.from(
				appActivity).inflate(R.layout.seekbar_layout, null);
		progressBar = (ProgressBar) seekbarContainer
				.findViewById(R.id.progress_bar);
		progressBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so it goes on to the bar's own
				// handling.
				return false;
			}
		});
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(seekbarContainer, p2);

		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		appLayout.overlayTop.addView(container, p3);

	}
	
	public final void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Adds to the bar's current value and caps it at 100: 40 plus 20 gives 60, while 90 plus 20
	 * gives 100.
	 */
	public final void addProgress(int progress) {
		if (progressBar != null) {
			int maxPro = progressBar.getProgress();
			if (maxPro + progress > 100) {
				progressBar.setProgress(100);
			} else {
				progressBar.setProgress(maxPro + progress);
			}
		}
	}

	public final void hide() {
		// progressBar is kept after removal, so later setProgress or addProgress calls still
		// update the detached bar.
		setProgress(100);
		appLayout.overlayTop.removeView(container);
		container = null;
	}

}
