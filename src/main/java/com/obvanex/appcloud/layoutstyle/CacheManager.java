/*
 * Singleton cache of AppDataBean objects. getData checks a memory map, then a serialized file in
 * the nodes directory, and keeps what it loads; saveData writes to both. Every method locks the
 * instance, so calls from several threads run one at a time.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;

import com.obvanex.appcloud.core.appui.beans.AppDataBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 节点数据缓存: 内存 + nodes目录下的文件, 以AppConfig.getUrlKey(url)为键
 */
public final class CacheManager {

	private static CacheManager instance;
	private final Map<String, AppDataBean> memory = new HashMap<String, AppDataBean>();
	private final String dir;

	private CacheManager(Context context) {
		dir = StorageUtil.getDirPath(context, StorageUtil.NODES);
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	/** 链接对应的缓存数据, 没有时返回null */
	public synchronized AppDataBean getData(String url) {
		String key = AppConfig.getUrlKey(url);
		AppDataBean bean = memory.get(key);
		if (bean == null) {
			bean = (AppDataBean) CacheUtil.readObject(dir, key);
			if (bean != null) {
				memory.put(key, bean);
			}
		}
		return bean;
	}

	public synchronized void saveData(AppDataBean bean) {
		memory.put(bean.getKey(), bean);
		CacheUtil.writeObject(bean, dir, bean.getKey());
	}

	/** 释放内存缓存 */
	public synchronized void release() {
		// Only memory is cleared; the files stay and getData reloads from them.
		memory.clear();
	}
}
