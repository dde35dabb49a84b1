/*
 * Keeps the app's song and video download queues in static lists shared by every instance,
 * restores them from the data directory on creation, and restarts each stored item whose status is
 * not 0 as a DownloadTask. Each task posts progress to messageHandler, which finds the item's
 * index, refreshes that item's notification and forwards the index to the handler a bound client
 * sets through setHandler. Completion callbacks move items from the active to the finished lists
 * and send a change message. Clients bind, get the instance through DownloadBinder and call
 * addDownload or deleteDownload, while onDestroy cancels the tasks and writes both full lists
 * back; type 1 selects songs and type 2 videos throughout.
 */
package com.obvanex.appcloud.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obvanex.appcloud.download.DownloadTask;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.StorageUtil;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadMgrService extends Service{
	
	/**
	 * songs and videos hold every item of their kind, finished or not; indexes sent to the client
	 * and to updateNotification are positions in these lists, and only these two are saved and
	 * restored.
	 */
	private static List<SongItem> songs = new ArrayList(); //所有的下载列表
	private static List<PlayListItem> videos = new ArrayList(); //所有的下载列表
	private static List<SongItem> finishedSongs = new ArrayList(); //已经下载完毕的列表
	private static List<PlayListItem> finishedVideos = new ArrayList(); //已经下载完毕的列表
	/**
	 * One entry per started task; findTask matches entries by item equality, and both cancelTask
	 * and the completion callback remove them.
	 */
	private static List<DownloadTask> tasks = new ArrayList();
	/**
	 * Items with a started task, added without duplicates in startTask; a failed item stays here
	 * after its task ends.
	 */
	private static List<DownloadItem> activeSongs = new ArrayList();//正在下载列表
	private static List<DownloadItem> activeVideos = new ArrayList();//正在下载列表
	
	/**
	 * Set only in onDestroy; while true, progress messages are dropped.
	 */
	private boolean paused = false;
	private NotificationManager notificationManager = null;
	private Context context = this;
	
	/**
	 * Set by a bound client; it receives what 0 when the lists change and what 1 with arg1 set to
	 * the item's index in its full list.
	 */
	private Handler callbackHandler = null;
	
	// Receives progress updates from running download tasks
	private Handler messageHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// What 0 is a task's progress report: arg1 carries the type and obj the item, whose
			// position is found by equals.
			switch(msg.what){
			case 0:
				if(!isPaused()){
					int index = -1;
					int type = msg.arg1;
					if(type == 1){
						SongItem item = (SongItem) msg.obj;
						index =songs.indexOf(item);
					}else if(type == 2){
						PlayListItem item = (PlayListItem) msg.obj;
						index =videos.indexOf(item);
					}
					// An item no longer in its list, such as one deleted while its task still
					// reports, yields -1 and is ignored, so updateNotification never gets that
					// index.
					if(index >= 0){
						updateNotification(DownloadMgrService.this, index, type);
						if(callbackHandler != null){
							Message myMessage = callbackHandler.obtainMessage(1, index, 0);
							callbackHandler.sendMessage(myMessage);
						}
					}
				}
				break;
			}
		}
		
	};
	
	/**
	 * Builds one notification per item and posts it with the item's hash as its id, so every item
	 * keeps its own notification however the lists shift.
	 */
	static void updateNotification(DownloadMgrService dms, int index, int type){
		DownloadItem downloadItem = null;
		if(type == 1){
			if(songs.isEmpty()){
				return;
			}
			downloadItem = songs.get(index);
		}else if(type == 2){
			if(videos.isEmpty()){
				return;
			}
			downloadItem = videos.get(index);
		}
		Notification notification = new Notification();
		RemoteViews views = new RemoteViews(dms.context.getPackageName(),R.layout.download_notification_layout);
		views.setTextViewText(R.id.download_notification_item_name, downloadItem.getName()+ "-" + downloadItem.getArtist());
		// Example: 2500 of 10000 bytes gives 250000 / 10000 = 25%; a total of 0 shows 0% instead
		// of dividing by zero.
		if(downloadItem.getTotalSize() != 0){
			views.setTextViewText(R.id.download_notification_item_tv, (downloadItem.getDownloadedSize()*100)/downloadItem.getTotalSize()+"%");
		}else{
			views.setTextViewText(R.id.download_notification_item_tv, "0%");
		}
		views.setProgressBar(R.id.download_notification_progressBar1, (int)downloadItem.getTotalSize(), (int)downloadItem.getDownloadedSize(), false);
		// Status codes as used across this class: 0 finished, 1 paused, 2 downloading, 3 failed;
		// the labels read download complete, paused, downloading and download failed, and any
		// other value leaves the layout's own text.
		switch(downloadItem.getStatus()){
			case 0:
				views.setTextViewText(R.id.download_notification_btn_control, "下载完成");
				break;
			case 1:
				views.setTextViewText(R.id.download_notification_btn_control, "暂停中");
				break;
			case 2:
				views.setTextViewText(R.id.download_notification_btn_control, "下载中");
				break;
			case 3:
				views.setTextViewText(R.id.download_notification_btn_control, "下载失败");
				break;
		}
		Intent intent = new Intent();	
		// The class name is built from the package name plus AppMain's simple name, so tapping
		// opens AppMain at the download manager page built from the root_path config and the app
		// id.
		intent.setComponent(new ComponentName(dms.context.getPackageName(), dms.context.getPackageName() + "." + AppMain.class.getSimpleName() ));

        // CLEAR_TOP with SINGLE_TOP reuses a running AppMain instead of stacking another; NEW_TASK
        // is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("target", AppConfig.TARGET_DOWNLOAD_MGR);
        AppInfo appInfo = AppInfo.getInstance(dms.context);
    
        String val = appInfo.getConfig().get("root_path")+"downloadmgr?appid="+appInfo.getAppId();
        intent.putExtra(AppConfig.EXTRA_URL,  val);

		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent whose extras are replaced on each update; the extras are the same for
		// every item.
		PendingIntent pendingIntent = PendingIntent.getActivity(dms.context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.contentView = views;
		notification.icon = R.drawable.icon;
		notification.when = 0;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		dms.notificationManager.notify(downloadItem.hashCode(), notification);
	}
	
	@Override
	public void onCreate() {
		Log.i("DownloadMgrService", "onCreate");
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the lists cleanUp saved; when nothing is cached, the current static list is kept.
		List songList = (List) CacheUtil.readObject(StorageUtil.getDirPath(context, StorageUtil.DIR_DATA), "download_song_list");
		if(songList != null){
			songs = songList;	
		}
		List videoList = (List) CacheUtil.readObject(StorageUtil.getDirPath(context, StorageUtil.DIR_DATA), "download_video_list");
		if(videoList != null){
			videos = videoList;	
		}
		Log.i("DownloadMgrService", "items:" + songs.size() + " video: " + videos.size());
		// Each restored item is initialised with the context; any item not finished (paused,
		// failed or downloading when saved) is restarted, so downloads resume when the service
		// starts, and finished items go to the finished list.
		for(SongItem songItem : songs){
			songItem.init(context);
			if(songItem.getStatus() != 0){
			
				startTask(songItem, 1);
			}else{
				
				finishedSongs.add(songItem);
			}
		}
		for(PlayListItem videoItem : videos){
			videoItem.init(context);
			if(videoItem.getStatus() != 0){
				Log.i("DownloadMgrService", "video url : " + videoItem.getUrl());
				startTask(videoItem, 2);
			}else{
				
				finishedVideos.add(videoItem);
			}
		}
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("DownloadMgrService", "onBind");
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("DownloadMgrService", "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("DownloadMgrService", "onStart");
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloadMgrService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.i("DownloadMgrService", "onDestroy");
		paused = true; // the cancelled tasks' last messages find the lists gone
		cleanUp();
		super.onDestroy();
	}

	/**
	 * Cancels every running task and empties the derived lists, then saves the full song and video
	 * lists so onCreate can restore them; an emptied list is written too, so deleted items stay deleted.
	 */
	public static void cleanUp(){
		for(int i=0;i<tasks.size();i++){
			if(tasks.get(i) != null){
				tasks.get(i).cancel(true);
			}
		}
		tasks.clear();
		activeSongs.clear();
		activeVideos.clear();
		finishedSongs.clear();
		finishedVideos.clear();
		if(songs != null){
			CacheUtil.writeObject(songs, StorageUtil.getDirPath(AppConfig.appContext, StorageUtil.DIR_DATA), "download_song_list");
			songs = null;
		}
		if(videos != null){
			CacheUtil.writeObject(videos, StorageUtil.getDirPath(AppConfig.appContext, StorageUtil.DIR_DATA), "download_video_list");
			videos = null;
		}
		Log.i("DownloadMgrService", "cleanUp");
	}

	public final boolean isPaused() {
		return this.paused;
	}
	
	
	/**
	 * A finished duplicate only shows a toast; a duplicate with status 2 and a live task returns
	 * at once; any other stored duplicate is restarted in place; a new item is started and
	 * inserted at index 0. clearList only silences the toasts.
	 */
	public final void addDownload(DownloadItem item, boolean clearList, int type){
		if(item != null){
			Log.i("DownloadMgrService","all download song : "+ songs.toString());
			Log.i("DownloadMgrService","download song : "+ item.toString());
	
			// Lookup by equals, so a fresh object describing the same download matches the stored
			// one, which carries the real status and sizes.
			DownloadItem existItem = findItem(item, type);
			if(existItem != null){
				if(existItem.getStatus() == 0){
					Toast.makeText(context, R.string.already_loaded, Toast.LENGTH_SHORT).show();
					return;
				}
				else if(findTask(existItem) != null){
					if(existItem.getStatus()==2){
						if(!clearList)
							Toast.makeText(context , R.string.in_downloading_list, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			
			if(existItem == null){
				// New items go to the front, so index 0 in progress messages is always the newest
				// download.
				startTask(item,type);
				if(type == 1){
					songs.add(0, (SongItem) item);
				}else if(type == 2){
					videos.add(0, (PlayListItem) item);
				}
				notifyChanged();
			}else{
				
				startTask(existItem,type);
				
			}
			if(!clearList)
				Toast.makeText(context, R.string.add_downloading_list, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the first task whose item equals the given one, or null when none is running.
	 */
	public static DownloadTask findTask(DownloadItem item){

		
		for(int i=0;i<tasks.size();i++){
			if(tasks.get(i).getItem().equals(item)){
				return tasks.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Status 1 marks the item paused, so addDownload or the next onCreate restarts it; the item
	 * stays in its active list.
	 */
	public static void cancelTask(DownloadTask task){
		
		if(task != null){
			task.cancel(true);
			tasks.remove(task);
			task.getItem().setStatus(1);
			Log.i("DownloadMgrService", "cancel Task: " + task.getItem().getFileName());
		}
	}
	
	
	/**
	 * The task gets messageHandler for progress and a callback for completion; it is registered in
	 * tasks and the active list before execute, so findTask sees it at once.
	 */
	private void startTask(DownloadItem item, final int type){
		DownloadTask task = new DownloadTask(item, context, messageHandler,type, new DownloadTask.TaskCallback() {
			
			@Override
			public void onComplete(DownloadTask task) {
				tasks.remove(task);
				// Status 3 means failure: the item stays in the active list for a retry, while any
				// other end status moves it to the finished list.
				if(task.getItem().getStatus() != 3){
					if(type == 1){
						activeSongs.remove(task.getItem());
						finishedSongs.add((SongItem) task.getItem());
						
					}else if(type == 2){
						activeVideos.remove(task.getItem());
						finishedVideos.add((PlayListItem) task.getItem());
					}
				}else {
					
					Log.e("DD", "失败的情况下不清空");
				}
				notifyChanged();
				Log.i("DownloadMgrService", "OnCompleteCallback remove:" + task.getItem().getFileName());
				
			}
		});
			
		tasks.add(task);
		if(type == 1){
			if(!activeSongs.contains(item)){
				activeSongs.add(item);
			}
		}else if(type == 2){
			if(!activeVideos.contains(item)){
				activeVideos.add(item);
			}
		}
		task.execute(new Void[0]);
	
	}
	
	/**
	 * Deletes the file first, then cancels any running task, then removes the stored item from the
	 * full, finished and active lists of its type.
	 */
	public final synchronized void deleteDownload(DownloadItem item,int type){
		DownloadItem existItem = findItem(item, type);
		if(existItem != null){
			existItem.deleteFile(context);
			DownloadTask task = findTask(existItem);
			if(task != null)
				cancelTask(task);
			
			boolean removed = false;
			if(type == 1){
				removed = songs.remove(existItem);
				finishedSongs.remove(existItem);
				activeSongs.remove(existItem);
			}else if(type == 2){
				removed = videos.remove(existItem);
				finishedVideos.remove(existItem);
				activeVideos.remove(existItem);
			}
			
			notifyChanged();
			
			Log.i("DownloadMgrService", "delete, remove item: " + removed);

			
		}

	}
	
	/**
	 * Returns the stored instance rather than the argument, so callers act on the object the lists
	 * and tasks hold; a type other than 1 or 2 gives null.
	 */
	private static DownloadItem findItem(DownloadItem item, int type){
		
		
		if(type == 1){
			List<SongItem> itemList = songs;
			for(int i=0;i<itemList.size();i++){
				if(itemList.get(i).equals(item)){
					return itemList.get(i);
				}
			}
		}else if(type == 2){
			List<PlayListItem> itemList = videos;
			for(int i=0;i<itemList.size();i++){
				if(itemList.get(i).equals(item)){
					return itemList.get(i);
				}
			}
		}

		
		return null;
	}
	
	/**
	 * What 0 carries no index; it tells the client to reload the lists.
	 */
	public final void notifyChanged(){
		if(callbackHandler != null){
			Message message = callbackHandler.obtainMessage(0, null);
			callbackHandler.sendMessage(message);
		}
	}
	
	/**
	 * Passing null stops both change and progress messages to the client.
	 */
	public final void setHandler(Handler handler){
		callbackHandler = handler;
	}

	/**
	 * These getters return the live static lists, not copies, so callers see every later change.
	 */
	public static List<DownloadItem> getActiveSongs() {
		return activeSongs;
	}

	public static List<DownloadItem> getActiveVideos() {
		return activeVideos;
	}

	public static List<SongItem> getFinishedSongs() {
		return finishedSongs;
	}

	public static List<PlayListItem> getFinishedVideos() {
		return finishedVideos;
	}

	/**
	 * onBind returns an instance of this binder; a client in the same process casts it and calls
	 * getService for direct access to the service.
	 */
	public final class DownloadBinder extends Binder{
		
		public final DownloadMgrService getService(){
			return DownloadMgrService.this;
		}
	}
	
	private IBinder binder = new DownloadBinder();
}
