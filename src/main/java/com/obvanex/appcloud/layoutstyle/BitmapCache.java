/*
 * Two-level bitmap store shared as a lazily created singleton. put adds to an in-memory LRU sized
 * to an eighth of the heap limit and writes a PNG file named by the key's hash. get checks memory
 * first, then decodes the file and puts it back in memory. cacheKey builds the key for a sized
 * copy.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.obvanex.appcloud.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图缓存: 内存LRU + images目录下的文件(文件名为键的摘要)
 */
public final class BitmapCache {

	private static BitmapCache instance;
	/**
	 * Static and set by the constructor, so getInstance must have run before getCacheFile is
	 * called statically.
	 */
	private static File dir;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes to match the byte limit above; a 100x100 ARGB_8888 bitmap
			// counts 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private BitmapCache(Context context) {
		dir = new File(StorageUtil.getDirPath(context, StorageUtil.IMAGES));
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache(context);
		}
		return instance;
	}

	/** 缩放副本的键 */
	public static String cacheKey(String url, int width, int height) {
		return url + "_" + width + "x" + height;
	}

	/** 键对应的缓存文件 */
	public static File getCacheFile(String key) {
		return new File(dir, HashUtil.hash(key));
	}

	/** 先查内存再查文件, 没有时返回null */
	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = memory.get(key);
		if (bitmap == null) {
			File file = getCacheFile(key);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					memory.put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		memory.put(key, bitmap);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(getCacheFile(key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
