/*
 * Downloads one file over HTTP in the background and reports it through a single status-bar
 * notification. onPreExecute posts a 0% notice, doInBackground runs download, whose
 * publishProgress calls reach onProgressUpdate and updateProgress on the UI thread, and
 * onPostExecute passes the 0 or -1 result to showResult. The constructor fixes useExternalStorage
 * and cacheDir, and download may fill in fileName from the URL. showResult later rebuilds the file
 * path from those three fields and opens it as an Android package.
 */
package com.obvanex.appcloud.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obvanex.appcloud.app_imusicapp8045.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.obvanex.appcloud.layoutstyle.StorageUtil;
import com.obvanex.appcloud.layoutstyle.NetworkUtil;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.util.ProxyHelper;
import com.obvanex.appcloud.core.widget.ToastHelper;

/**
 * The parameters are the URL and an optional User-Agent, and progress values are whole
 * percentages. The result is 0 for a saved file and -1 for any failure.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {
	private Context context;
	private String fileName;
	private String cacheDir = "";
	private boolean useExternalStorage = true;
	private NotificationManager notificationManager;
	/**
	 * One id serves the progress, done and cancel calls, so each new notice replaces the previous
	 * one instead of stacking.
	 */
	private int notificationId;

	public ApkDownloadTask(Context context,String filename) {
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationId = 1;
		this.context = context;
		this.fileName=filename;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // external storage not mounted
			useExternalStorage = false;
		}

		// cacheDir is resolved even without external storage, but download and showResult read it
		// only when useExternalStorage is true.
		cacheDir = StorageUtil.getDirPath(context, "download");

	}

	@Override
	protected Integer doInBackground(String... params) {
		return download(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		this.showResult(result);
	}
	

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// A cancelled task clears the notice instead of advancing it.
		if(isCancelled()){
			this.cancelNotification(this.notificationId);
		}else{
			updateProgress(notificationId, values[0]);
		}
		

	}

	private Integer download(String... params) {
		if (params == null)
			// 如果没有设置下载URL，直接结束
			return -1;
		String url = params[0];
		String userAgent = null;
		if (params.length >= 2) {
			userAgent = params[1];
		}

		if (url == null)
			return -1;

		// 如果使用外部存储，则创建相应的目录
		if (this.useExternalStorage) {
			File file = new File(this.cacheDir);
			if (!file.exists() || !file.isDirectory()) {
				// mkdir creates only the last path segment, so the parent of cacheDir must already
				// exist or the download ends with -1.
				if (!file.mkdir()) {
					return -1;
				}
			}
		}

		// 检查本地文件名
		if (this.fileName == null || this.fileName.trim().length() == 0) {
			// 获取URL中的文件名部分为文件名
			String tempName = url.substring(url.lastIndexOf("/") + 1);
			// Example: a URL ending in /files/app.apk?v=2 gives the tail app.apk?v=2, and the
			// replacements below turn it into app.apk v=2. A URL ending in a slash gives an empty
			// tail and falls back to AppConfig.getUrlKey.
			if (tempName != null && tempName.trim().length() > 0) {
				// 做一些基本的过滤，可以根据实际情况添加修改。
				tempName = tempName.replace('\\', ' ');
				tempName = tempName.replace('/', ' ');
				tempName = tempName.replace(':', ' ');
				tempName = tempName.replace('*', ' ');
				tempName = tempName.replace('?', ' ');
				tempName = tempName.replace('<', ' ');
				tempName = tempName.replace('>', ' ');
				tempName = tempName.replace('|', ' ');
			} else {
				tempName = AppConfig.getUrlKey(url);
			}
			this.fileName = tempName;
		}

		DefaultHttpClient client = new DefaultHttpClient();// 创建客户端连接的实例
		HttpParams httpParams = client.getParams();// 连接客户端参数
		HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);// 设置客户端连接超时为15秒钟
		HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);// 设置客户端读取数据超时为15秒钟

		// proxy
		String defaultProxy = NetworkUtils.getProxyHost();
		if (defaultProxy != null) {
			HttpHost proxy = new HttpHost(defaultProxy,
					NetworkUtils.getProxyPort());
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		client.setParams(httpParams);
		HttpGet request = new HttpGet(url);// 创建对应的请求对象
		if (userAgent != null) {
			request.setHeader("User-Agent", userAgent);
		}
		
		// When NetworkUtil.useProxy() is true, a fixed port-80 proxy overwrites any proxy set
		// above on the same params object, and ProxyHelper adds its headers to this request.
		if(NetworkUtil.useProxy()){
			String hostName = "203.0.113.46";
			int port = 80;
			HttpHost proxy = new HttpHost(hostName, port);
             client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			ProxyHelper.addProxyHeaders(request);
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {// 判断是否成功的响应

				is = response.getEntity().getContent();
				long totalLength = response.getEntity().getContentLength();
				byte[] buffer = new byte[3072];// 设置数据缓冲
				long readedLength = 0; // 已经读出的数据长度
				int readedOnce = 0; // 每次读的数据长度
				// On external storage the body goes to fileName.tmp first, so a partial file never
				// carries the final name that showResult opens. Private storage is written under
				// the final name in world-readable mode, which lets the viewer started in
				// showResult read it.
				if (this.useExternalStorage) {
					fos = new FileOutputStream(this.cacheDir + "/" + fileName
							+ ".tmp"); // 输出流
				} else {
					fos = context.openFileOutput(fileName,
							Context.MODE_WORLD_READABLE); // 输出流
				}
				// Each chunk of up to 3072 bytes advances the percentage. For example, 614,400 of
				// 2,048,000 bytes gives 614400*100/2048000 = 30.
				while ((readedOnce = is.read(buffer)) > 0) { // 写文件
					fos.write(buffer, 0, readedOnce);
					readedLength += readedOnce;
					// 更新下载进度
					publishProgress((int) ((readedLength * 100.0f) / totalLength));
				}
				is.close();
				fos.close();
				request.abort(); // 中断请求
				// 如果是下载到外部存储，即完成下载之后修改文件名，去掉临时后缀
				if (this.useExternalStorage) {
					File f = new File(this.cacheDir + "/" + fileName + ".tmp");
					f.renameTo(new File(this.cacheDir + "/" + fileName));
				}
			} else if (response.getStatusLine().getStatusCode() == 302) // 判断是否重定向
			{
				// Any status other than 200, including a 302 that reaches this point, counts as
				// failure, and aborting releases the connection.
				Log.i("DownloadTask", "SC_MOVED_TEMPORARILY");
				request.abort();
				return -1;
			} else { // 其他响应也没有下载到文件
				request.abort();
				return -1;
			}
		} catch (Exception exc) {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close. Close errors are ignored and the result is -1.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ef) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ef) {
			}
			request.abort();
			return -1;
		}
		return 0;
	}

	/**
	 * On -1 the progress notice is removed and a two-second toast is shown. Otherwise the same id
	 * gets a done notice that opens the file, and the package viewer is also started at once.
	 */
	protected void showResult(Integer result) {

		super.onPostExecute(result);

		if (-1 == result) {
			this.cancelNotification(notificationId);

			new ToastHelper(context).show(context.getString(R.string.download_fail),
					2000);

		} else {

			Intent intent = null;
			Notification notification = new Notification(
					android.R.drawable.stat_sys_download_done, null,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			String message = fileName + "下载完成";
			intent = new Intent(Intent.ACTION_VIEW);

			// The path is rebuilt from useExternalStorage, cacheDir and fileName exactly as
			// download wrote it, so these fields must not change between the two calls.
			intent.setDataAndType(
					this.useExternalStorage ? Uri.fromFile(new File(
							this.cacheDir, fileName)) : Uri.fromFile(new File(
							context.getFilesDir(), fileName)),
					"application/vnd.android.package-archive");
			PendingIntent dIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(
					context.getApplicationContext(), null, message, dIntent);
			notificationManager.notify(notificationId, notification);

			Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
			// startActivity from a context that is not an Activity, such as an application
			// context, needs this flag.
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent
					.setDataAndType(
							this.useExternalStorage ? Uri.fromFile(new File(
									this.cacheDir, fileName)) : Uri
									.fromFile(new File(context.getFilesDir(),
											fileName)),
							"application/vnd.android.package-archive");
			context.startActivity(dialogIntent);
			if (context instanceof Activity) // 从通知栏下载时没有Activity
				((Activity) context).overridePendingTransition(
						android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

	}

	/**
	 * This posts the 0% notice before the background work starts. fileName here is still the
	 * constructor value, because download fills in an empty name only later.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Intent intent = null;
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, null,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		try {
			intent = new Intent();
			String message = fileName + "下载进度:" + 0 +"%";
			PendingIntent dIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(
					context.getApplicationContext(), null, message,	dIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		notificationManager.notify(notificationId, notification);

	}

	/**
	 * A fresh notice is posted only when progress is a multiple of 5, so 35 updates the text while
	 * 37 is dropped. Repeated calls with the same multiple re-post the same text.
	 */
	public void updateProgress(int notificationId, int progress) {
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, null,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL ;

		if(progress%5==0){
		Intent intent = null;
		intent = new Intent();
		String message = fileName + "下载进度:" + progress +"%";
		PendingIntent dIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context.getApplicationContext(), null, message,dIntent);
		notificationManager.notify(notificationId, notification);
		}

	}
	
	private void cancelNotification(int notificationId) {

		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}
}
