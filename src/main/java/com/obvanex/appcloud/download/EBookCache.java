/*
 * Picks one directory for e-book files and downloads a book into it unless a file of that name is
 * already there. The constructor sets the static bookDir that downloadBook reads, using external
 * storage when DeviceInfo reports it and app-private storage otherwise. It must therefore run
 * before any download.
 */
package com.obvanex.appcloud.download;

import android.content.Context;
import android.os.Handler;

import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.StorageUtil;
import com.obvanex.appcloud.layoutstyle.CacheUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class EBookCache {

	private Context context;
	private static String bookDir = "";
	private static String bookDirName = "eBook";

	public EBookCache(Context context) {
		this.context = context;
		if (DeviceInfo.hasExternalStorage()) {
			File file = new File(StorageUtil.getDirPath(context, bookDirName));
			if (!file.exists()) {
				file.mkdirs();
			}
			bookDir = file.getPath();
			File dir = new File(context.getFilesDir() + File.separator
					+ bookDirName);
			// File.delete removes a directory only when it is empty, so a private eBook folder
			// that still holds files stays.
			dir.delete();
		} else {
			File file = new File(context.getFilesDir() + File.separator
					+ bookDirName);
			if (!file.exists()) {
				file.mkdirs();
			}
			bookDir = file.getPath();
		}

	}

	public static String getBookDir() {
		return bookDir;
	}

	/**
	 * Returns 1 when the file exists, 0 when it was saved and -1 on failure. The handler gets an
	 * empty message with what 1 in each case, so it learns that the call finished, not whether it
	 * succeeded.
	 */
	public static int downloadBook(String url, String fileName, Handler handler) {
		// 文件已存在时返回1
		int result = 1;
		InputStream stream = null;
		try {
			// 缓存到本地文件
			String bookDir = EBookCache.getBookDir();
			File file = new File(bookDir + File.separator + fileName);
			//存在文件
			if (file.exists()) {
				 handler.sendEmptyMessage(1);
			//不存在
			} else {
				//打开URL的输入流
				stream = openStream(url);
				//将内容写入本地文件
				String savedFile = CacheUtil.saveStream(bookDir, fileName, stream);
				if (savedFile != null) {
					handler.sendEmptyMessage(1);
					result = 0;
				} else {
					result = -1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		// 下载失败时也通知，读取不存在的文件会提示失败
		if (result == -1) {
			handler.sendEmptyMessage(1);
		}
		return result;
	}

	/**
	 * Returns null, after printing the error, when the URL is malformed or the connection fails.
	 */
	private static InputStream openStream(String localUrl) {
		InputStream inputStream = null;
		URL url;
		HttpURLConnection httpConn;
		try {
			// 打开URL
			url = new URL(localUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			// 获取流
			inputStream = httpConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

}
