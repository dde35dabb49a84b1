package com.obvanex.appcloud.layoutstyle;

import android.os.AsyncTask;

import com.obvanex.appcloud.core.appui.beans.AppDataBean;

import java.util.Map;

/**
 * Builds node styles off the UI thread and hands them (a Map<Integer, LayoutItem>) to the callback
 * on the UI thread. Type 0: the global styles merged with the layout data; type 1: a copy of the
 * current node styles.
 */
public final class LayoutTask extends AsyncTask<Void, Void, Object> {
	public interface Callback {
		void onResult(Object result);
	}

	private final int type;
	private final LayoutStyle owner;
	private final Callback callback;
	private AppDataBean layoutData;

	public LayoutTask(int type, LayoutStyle owner, Callback callback) {
		this.type = type;
		this.owner = owner;
		this.callback = callback;
	}

	public void setLayoutData(AppDataBean layoutData) {
		this.layoutData = layoutData;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Any type other than 0 returns the node styles. Type 0 merges layoutData here on the
		// worker thread, so setLayoutData must be called before execute.
		if (type == 0) {
			Map<Integer, LayoutItem> styles = owner.getGlobalStyles();
			owner.mergeAttributes(styles, layoutData);
			return styles;
		}
		return owner.getNodeStyles();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread. The callback must not be null.
		callback.onResult(result);
	}
}
