/*
 * Static file helpers for the caches: serialized objects, UTF-8 text, copying a stream to a file,
 * recursive delete, free external space and a SharedPreferences record of paths. Read methods
 * return null on failure instead of throwing. Write methods create the directory first, then print
 * and drop their errors.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件缓存工具: 对象、文本、流的保存与读取
 */
public final class CacheUtil {

	private CacheUtil() {
	}

	/** 读取序列化对象, 不存在或失败时返回null */
	public static Object readObject(String dir, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(new File(dir, name)));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static void writeObject(Object object, String dir, String name) {
		ObjectOutputStream out = null;
		try {
			new File(dir).mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 读取文本文件, 不存在时返回null */
	public static String readFile(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so the loop repeats until the array is full
			// or the stream ends. A file shorter than its reported length yields only the bytes
			// read.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			in.close();
			return new String(data, 0, off, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeFile(String dir, String name, String content) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 保存流到文件, 返回文件路径, 失败返回null */
	public static String saveStream(String dir, String name, InputStream in) {
		File file = new File(dir, name);
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Removes the partly written file so a failed copy does not leave data under this
			// name.
			file.delete();
			return null;
		} finally {
			// The input stream is closed here in every case, so callers must not reuse it.
			close(in);
		}
	}

	/** 递归删除文件或目录 */
	public static void deleteDir(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, so files skip the loop. Directories are emptied
		// first because delete fails on a non-empty one.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 外部存储可用空间(MB) */
	public static long getSdAvailableSize() {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		// Bytes are divided down to whole megabytes; 1.5 MB of space reports 1.
		return dir.getUsableSpace() / (1024 * 1024);
	}

	/** 记录key对应的路径 */
	public static void savePath(Context context, String key, String path) {
		context.getSharedPreferences("paths", Context.MODE_PRIVATE).edit().putString(key, path).commit();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (Exception e) {
		}
	}
}
