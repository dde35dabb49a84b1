package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvanex.appcloud.resolver.PlayUrlResolver;

/**
 * Turns the URL of a network video item into the one to play: on a network that needs it, the
 * carrier's rewrite (PlayUrlResolver, as group.VideoPlayer does), else the URL itself.
 * The listener gets it on the UI thread, null on failure.
 */
public final class UrlParseTask extends AsyncTask<String, Void, String> {
	private final UrlParseListener listener;

	public interface UrlParseListener {
		void onParsed(String playUrl);
	}

	public UrlParseTask(Context context, UrlParseListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read, so execute needs at least one URL.
		String url = params[0];
		try {
			if (NetworkUtil.useProxy()) {
				PlayUrlResolver resolver = PlayUrlResolver.getInstance();
				resolver.prepare();
				// index 1 of the group is the URL to play
				url = resolver.resolve(url)[1];
			}
			return url;
		} catch (Exception e) {
			Log.e("UrlParseTask", "resolve " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String playUrl) {
		listener.onParsed(playUrl);
	}
}
