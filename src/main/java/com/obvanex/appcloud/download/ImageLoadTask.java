/*
 * Downloads an image through HttpHelper on AsyncTask's background thread and decodes it. It can
 * store the full-size bitmap in BitmapCache under the URL and can scale it. The result and the
 * creator's tag go to the listener on the main thread. A non-200 status, undecodable data or any
 * exception yields null.
 */
package com.obvanex.appcloud.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

import org.apache.http.client.methods.HttpGet;

/**
 * 异步加载网络图片, 在主线程把位图(失败时为null)和创建时传入的tag交给回调
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	private final Context context;
	private final Object tag;
	private final boolean cache;
	private final int width;
	private final int height;
	private final boolean scale;
	private final HttpHelper.ResultListener listener;

	/**
	 * @param cache 原图存入BitmapCache(以地址为键)
	 * @param scale 回调前缩放到width*height(为0的一边按比例)
	 */
	public ImageLoadTask(Context context, Object tag, boolean cache, int width, int height, boolean scale,
			HttpHelper.ResultListener listener) {
		this.context = context;
		this.tag = tag;
		this.cache = cache;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		try {
			byte[] data = HttpHelper.execute(new HttpGet(url));
			// decodeByteArray returns null for data it cannot decode, which falls into the same
			// null check as a failed request.
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			// The bitmap is cached before scaling, so a later cache lookup by URL gets the
			// original size.
			if (cache) {
				BitmapCache.getInstance(context).put(url, bitmap);
			}
			return scale ? DisplayUtils.scaleBitmap(bitmap, width, height) : bitmap;
		} catch (Exception e) {
			Log.w("ImageLoadTask", "load failed: " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (listener != null) {
			listener.onComplete(result, tag);
		}
	}
}
