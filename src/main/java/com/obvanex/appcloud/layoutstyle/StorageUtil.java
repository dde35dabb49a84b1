/*
 * Resolves app directories under the external files directory when storage is mounted, and under
 * internal files otherwise. The constants are subfolder names to pass as dir.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用存储目录: 有外部存储时在外部存储, 否则在内部存储
 */
public final class StorageUtil {

	public static final String DIR_DATA = "data";
	public static final String DIR_CACHE = "cache";
	public static final String DIR_TEMP = "temp";
	public static final String IMAGES = "images";
	public static final String PLAYER = "player";
	public static final String NODES = "nodes";
	public static final String DOWNLOAD = "download";

	private StorageUtil() {
	}

	/** 返回子目录dir的绝对路径(不存在则创建), dir为""时返回根目录 */
	public static String getDirPath(Context context, String dir) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			// getExternalFilesDir can return null even when storage is mounted, so internal
			// storage is the fallback in both cases.
			root = context.getFilesDir();
		}
		File file = dir == null || dir.length() == 0 ? root : new File(root, dir);
		// The mkdirs result is ignored; the path is returned whether the folder already existed or
		// could not be made.
		file.mkdirs();
		return file.getAbsolutePath();
	}
}
