/*
 * Tracks which tab pages have newer content on the server and flags those tabs with a badge. init
 * keeps the watched tabs keyed by their href and posts handler message 0, which runs check after 3
 * seconds; startPolling repeats that post on a Timer. check fetches a JSON object of timestamps
 * from the app's datalist endpoint, and the HttpTask callback parses it and calls notifyChanged.
 * notifyChanged compares each server value with the one stored under the same normalized key in
 * the "webcache_timestamp" preferences. Pages call needsReload to decide whether to reload, and it
 * records the server value locally. The singleton, the static timer and check_number are shared by
 * every caller, and release or stopPolling end polling.
 */
package com.obvanex.appcloud.core.layout.webcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.download.HttpResulter;
import com.obvanex.appcloud.download.HttpTask;
import com.obvanex.appcloud.download.NetworkUtils;
import com.obvanex.appcloud.group.UIServiceConnector;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * webview资源变更通知
 */
public final class WebviewCacheNotifier {

	/**
	 * Single shared instance; needsReload also locks on it.
	 */
	private static WebviewCacheNotifier instance;

	private WebviewCacheNotifier() {

	}

	/**
	 * 获取单例
	 */
	public static WebviewCacheNotifier getInstance() {
		// The object is created on the first call, so later callers share the same watched tabs
		// and timestamps.
		if (instance == null)
			instance = new WebviewCacheNotifier();
		return instance;
	}

	/**
	 * Set only by init when the tab list is non-empty; check, getTimestamp and saveTimestamp all
	 * read it.
	 */
	private Context context;
	
	/**
	 * Non-null while a request is in flight, so check starts no second request; the result
	 * callback and release clear it.
	 */
	HttpTask checkTask;

	/**
	 * Message 0 runs check on this handler's thread, including when the Timer thread posts it
	 * through scheduleCheck.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					// Nothing is checked until init has filled pageItems.
					if (pageItems != null)
						check();
					break;
				default :
					break;
			}
		}
	};
	/**
	 * Keyed by the raw tab href; viewId 1000 tabs never enter this map, so they are never checked or
	 * refreshed.
	 */
	HashMap<String, TabButton>  pageItems;
	/**
	 * Last parsed server response, mapping normalized page keys to timestamp strings; a null
	 * response keeps the previous one.
	 */
	JSONObject timestamps;
	public UIServiceConnector groupManager;
	
	
    /**
     * Counts started checks for the life of the process; only the first request gets the empty
     * If-Modified-Since header, and release does not reset the count.
     */
    private static int check_number = 0;
	/**
	 * Static, so one polling timer exists across callers; startPolling replaces it, and release
	 * and stopPolling cancel it and set it to null.
	 */
	private static Timer timer;
	
	/**
	 * 开始检测各url对应文件是否更改
	 */
	private void check() {
		// Needs watched pages and no outstanding request, so overlapping polls collapse into one
		// request.
		if (pageItems != null && pageItems.size() > 0 && checkTask == null) {
			checkTask = new HttpTask(context, null, new HttpResulter() {
				@Override
				public void httpResult(HttpTask action, String message) {
					// Clearing checkTask last lets the next scheduled check start only after this
					// result has been applied.
					parseTimestamps(message);
					notifyChanged();
					checkTask = null;
				}
			});
			AppInfo appInfo = AppInfo.getInstance(context);
			// The URL is the configured root_path followed by "datalist?appid=" and the app id.
			String url = appInfo.getConfig().get("root_path") + "datalist?appid="
					+ appInfo.getAppId();
			if(check_number==0){
				checkTask.setHeader("If-Modified-Since", "");
			}
			check_number++;
			checkTask.execute(new String[]{url});
			Log.i("WebviewCacheNotify", "check start url="+url);
		} else
			Log.i("WebviewCacheNotify", "checking return.");
	}

	/**
	 * 解析服务端返回的时间戳
	 * @param json
	 */
	private void parseTimestamps(String json) {
		if (json != null) {
			timestamps = JsonUtils.parseObject(json);
		}
	}

	/**
	 * 通知服务端时间戳比本地新的页面（跳过more页面）
	 */
	private void notifyChanged() {
		if (timestamps == null)
			return;
		for (Map.Entry<String, TabButton> entry : pageItems.entrySet()) {
			// Map keys are raw hrefs; they are normalized so they match the server's JSON keys and
			// the stored preference keys.
			String key = normalizeKey(entry.getKey());
			if (!key.startsWith("more")) {
				TabButton tabButton = entry.getValue();
				String time = getTimestamp(key);
				String current_time = timestamps.optString(key, "");
				// A badge appears only once a local value has been stored (needsReload or
				// updateTimestamp does that) and the server string sorts after it,
				// case-insensitively and character by character, e.g. local "0105" and server
				// "0106".
				if (time.length() > 0 && current_time != null && time.compareToIgnoreCase(current_time) < 0)
					tabButton.showBadge();
			}
		}
	}

	private void scheduleCheck() {
		// Removing the pending message first means calls within 3 seconds of each other produce
		// one check.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * With an empty list, nothing is assigned and no check is scheduled.
	 */
	public final void init(Context context,List<TabButton> tabButtons) {
        if( tabButtons.size()>0 ){
        	this.context = context;
        	if (tabButtons != null) {
        		// Each init replaces the map, so tabs from an earlier init are no longer watched.
        		pageItems = new HashMap<String, TabButton>();
	    		this.groupManager = UIServiceConnector.getInstance(this.context);//取得组件管理器
	    		for(int i=0;i<tabButtons.size();i++) {
	    			String url = tabButtons.get(i).getStyle().href;
	    			// viewId 1000 is the tabbar entry: it sets the shared tabbar height and resets
	    			// the tabs instead of being watched for cache changes.
	    			if( tabButtons.get(i).getStyle().viewId==1000 ){
	    				UIServiceConnector connector = this.groupManager;
	    				//控制tabbar布局的高度
	    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	
	    					// The (int) cast applies to baseHeight before the offset is added;
	    					// with a base of 48 the height is 49 or 58 on KitKat and later
	    					// (fullscreen or not), and 78 or 68 on older versions.
	    					if( AppConfig.fullscreen ){
	    						AppConfig.tabbarHeight = (int) DisplayUtils.baseHeight+1;
	    					}else{
	    						AppConfig.tabbarHeight = (int) DisplayUtils.baseHeight+10;
	    					}
		    			}else{
		    				if( AppConfig.fullscreen ){
		    					AppConfig.tabbarHeight = (int) DisplayUtils.baseHeight+30;
		    				}else{
		    					AppConfig.tabbarHeight = (int) DisplayUtils.baseHeight+20;
		    				}
		    			}
	    				// Tabs are re-applied through the service only once the connector holds
	    				// them, so the new height takes effect.
	    				if( connector.tabs!=null ){
	    					connector.service.updateTabs(connector.tabs);
	    				}
	    			}else{
	    				//需要检测缓存变量的页面
	    				pageItems.put(url, tabButtons.get(i));
	    			}
	    		}
        	}
			// 首次直接检查
			scheduleCheck();
        }
	}
	
	/**
	 * 该页面是否需要重新加载
	 * 
	 * @param url
	 *            页面url
	 */
	public final boolean needsReload(String url) {
		// Starts as true. It becomes false when offline, when a watched page has no server entry,
		// or when the local value is not older than the server's. A first load with no local value
		// also returns false but stores the server value as the baseline. A URL not found in
		// pageItems, which is checked by its raw form, keeps true.
		boolean changed = true;
		boolean modified = false;
		String key = normalizeKey(url);
		if (key != null) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				changed = false;
			} else {
				synchronized (instance) {
					if (pageItems != null && pageItems.size() != 0 && pageItems.containsKey(url)) {
						if (timestamps != null && timestamps.has(key)) {
							String time = getTimestamp(key);
							String current_time = timestamps.optString(key, "");
							if (time.length() <= 0){ //空载入
								changed = false;
								modified = true;
							} else if (time.compareToIgnoreCase(current_time) >= 0) {
								changed = false;
							}
						} else {
							changed = false;
						}
					}
					// Storing the server value here means the next call for the same page returns
					// false until the server value moves on again.
					if ((modified || changed) && timestamps != null)
						saveTimestamp(key, timestamps.optString(key, ""));
				}
			}
		}
		return changed;
	}

	/**
	 * 更新时间戳
	 * @param url
	 * @param time
	 */
	public final void updateTimestamp(String url, String time){
		url = normalizeKey(url);
		// Only keys present in the latest server response are stored, so calls before the first
		// successful check do nothing.
		if (timestamps != null && timestamps.has(url)) {
			saveTimestamp(url, time);
			Log.i("WebviewCacheNotify", "reload key : " + url + "  time : " + time);
		}
	}
	/**
	 * 获取url时间戳
	 * 
	 * @param url
	 */
	final String getTimestamp(String url) {
		SharedPreferences sp = context.getSharedPreferences("webcache_timestamp", Context.MODE_PRIVATE);
		// A page with no stored value yields "", which notifyChanged and needsReload treat as
		// never loaded.
		return sp.getString(url, "");
	}

	/**
	 * 存储页面时间戳
	 * 
	 * @param url
	 * @param time
	 */
	private void saveTimestamp(String url, String time) {
		SharedPreferences.Editor ed = context.getSharedPreferences("webcache_timestamp", Context.MODE_PRIVATE).edit();
		ed.putString(url, time);
		// commit writes synchronously, so a following getTimestamp sees the new value.
		ed.commit();
	}

	/**
	 * 格式化url
	 * 
	 * @param url
	 */
	static String normalizeKey(String url) {
		// Joins the last segment of the trimmed, lower-cased root path with the rest of the URL in
		// its original case. Example: if the root path is "x/Site/" and the URL is
		// "x/Site/page.html", the split gives ["x","site"], the root is "site" and the key is
		// "sitepage.html".
		if (url == null || url.length() == 0)
			return "";
		String rootPath = StringUtils.getRootPath(url);
		String file = url.substring(rootPath.length(), url.length());
		String root = null;
		if (rootPath != null) {
			String path = rootPath.trim().toLowerCase();
			String[] arr = path.split("/");
			if (path.length() > 0 && arr.length > 0 && arr[0] != null)
				root = arr[arr.length - 1];
		}
		StringBuffer key = new StringBuffer();
		if (root != null)
			key.append(root);
		if(file!=null)
		  key.append(file);
		return key.toString();
	}

	/**
	 * 释放，ui主线程调用
	 */
	public final void release() {
		// Stops the request, the timer and any pending check, but keeps pageItems and timestamps,
		// so polling can be started again with them.
		if (checkTask != null) {
			checkTask.abort(true);
			checkTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(0);
	}
	/**
	 * 开启轮询定时任务
	 * @param delay 刷新间隔
	 */
	public final void startPolling(int delay) {
		if (timer != null) {
			timer.cancel();
		}
		Log.i("WebviewCacheNotify", "定时任务 ： startListener");
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				Log.i("WebviewCacheNotify", "定时任务");
				scheduleCheck();
			}};
		// delay is in seconds; 60 gives a first run after 60000 ms and then one every 60000 ms,
		// and Timer rejects a period of 0 or less with IllegalArgumentException.
		timer.schedule(task, delay * 1000, delay * 1000); // delay秒后开始第一次执行， 之后delay秒执行
	}

	/**
	 * Unlike release, this leaves an in-flight request and an already posted check in place.
	 */
	public static void stopPolling() {
		if (timer != null) {
			timer.cancel();
		}
		timer=null;
		Log.i("WebviewCacheNotify", "定时任务 ：stopListener");
	}
}
