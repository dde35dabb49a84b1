/*
 * Decides at startup whether cached content must be rebuilt, by comparing the app's version code
 * with the one saved in a version file. If the app is newer, a background thread deletes the cache
 * and temp directories, writes the new version file and saved paths, and a timer advances the
 * splash progress meanwhile. Otherwise the splash gets 50 progress at once. Either way the handler
 * passed to checkUpdate gets message 1 at the end. The context must be an AppcloudActivity.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.os.Handler;

import com.obvanex.appcloud.activity.AppcloudActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于检查应用是否更新
 * 
 */
public final class UpdateChecker {

	Timer timer;
	TimerTask timerTask;
	int elapsedSeconds = 0;
	private Handler handler;
	/**
	 * Set when an update starts; nothing in this class resets it.
	 */
	public static volatile boolean updating = false;

	/**
	 * 检查更新
	 * @param context
	 * @param handler
	 */
	public final void checkUpdate(final Context context, Handler handler) {
		this.handler = handler;
		
		int currentV = readVersionCode(context);
		// A missing or unparsable version file leaves lastV at 0, so any positive version code
		// triggers the update.
		int lastV = 0;
		String savedVersion = CacheUtil.readFile(StorageUtil.getDirPath(context, ""), "version");
		if (savedVersion != null) {
			JSONObject json = JsonUtils.parseObject(savedVersion);
			if (json != null) {
				lastV = JsonUtils.getInt(json, "versionCode", 0);
			}
		}
		if (currentV > lastV){ // 需要更新
			updating = true;
			new Thread(new Runnable() {
				
				public void run() {
					
					timer = new Timer();
					timerTask = new TimerTask() {
						
						public void run() {
							// Each one-second tick adds 5 during the first ten ticks, so the total
							// is at most 50, the same amount the no-update path adds.
							elapsedSeconds+=1;
							if(elapsedSeconds<=10){
								((AppcloudActivity)context).uiManager.splashView.addProgress(5);
							}
						}
					};
					timer.schedule(timerTask,0,1000);
					{
						String dstPath = StorageUtil.getDirPath(context,
								StorageUtil.DIR_CACHE);
						CacheUtil.deleteDir(dstPath); // 删除原cache目录
						CacheUtil.savePath(context, StorageUtil.DIR_CACHE,
								StorageUtil.getDirPath(context, StorageUtil.DIR_CACHE));
						// 生成信息
						JSONObject versionInfo = new JSONObject();
						try {
							versionInfo.put("versionCode", readVersionCode(context));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CacheUtil.writeFile(
								StorageUtil.getDirPath(context, ""),
								"version", versionInfo.toString());
						CacheUtil.savePath(
								context,
								"resList",
								StorageUtil.getDirPath(context, "")
										+ File.separator + "resList");
					}

					// 删除临时文件
					CacheUtil.deleteDir(
							StorageUtil.getDirPath(context, StorageUtil.DIR_TEMP));

					// The timer stops once cleanup ends, even before ten ticks, and before the
					// message is sent.
					timer.cancel();
					timerTask.cancel();
					timer=null;
					timerTask=null;
					
					sendUpdateMessage();

				}
			}).start();

			// Set on the calling thread right after the worker starts, before the cleanup has
			// finished.
			AppConfig.updateNeeded = true;
		} else {
			((AppcloudActivity) context).uiManager.splashView.addProgress(50);
			sendUpdateMessage();
		}
	}

	final void sendUpdateMessage() {
		handler.sendEmptyMessage(1);
	}

	static int readVersionCode(Context context) {
		return ((AppcloudActivity) context).uiManager.appInfo.getVersionCode();
	}
}
