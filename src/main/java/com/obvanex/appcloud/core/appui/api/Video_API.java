/*
 * Bridges web page requests under the interface name "video" to a PlayListManager made by the
 * constructor, for adding, removing, playing and downloading items. Mini-video playback stores the
 * first element of a JSON array in firstData, which addPlaylist also overwrites. getMiniVideoUrl
 * then reads that element's "url" and "videotype" and sets the activity's pending URL, either
 * directly or, for videotype "2", after a VideoUrlParseTask resolves it asynchronously. Only one
 * resolve task is kept, and a new request cancels the previous one.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvanex.appcloud.download.VideoUrlParseTask;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.LayoutStyle;
import com.obvanex.appcloud.core.widget.ToastHelper;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.layout.PlayListManager;
import com.obvanex.appcloud.group.UIServiceConnector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放接口
 *
 */
public class Video_API extends BaseApi {

	public PlayListManager mVideoManager = null;

	/**
	 * The running URL resolve task, cancelled before a new one starts so only the latest request
	 * sets the pending URL.
	 */
	private VideoUrlParseTask mResolveVideoUrl;

	public static String TAG = Video_API.class.getSimpleName();

	public static String INTERFACE_NAME = "video";

	public String videoType;
	public UIServiceConnector dataSender;// 传递数据
	/**
	 * Raw JSON text of the first array element from the last PlayMiniVideo or addPlaylist call;
	 * getMiniVideoUrl reads it.
	 */
	private String firstData;
	private JSONObject firstObj;
	private String firstUrl;

	public Video_API(AppcloudActivity activity) {
		super(activity);
		if (null == mVideoManager) {
			mVideoManager = new PlayListManager(activity);
		}
		
			dataSender = UIServiceConnector.getInstance(WacoApplication.getContext());// 传递数据
		
		
	}

	
	/**
	 * Returns the raw "url" field at once; for videotype "2" the resolved address reaches the
	 * activity later through the callback, not through this return value.
	 */
	public String getMiniVideoUrl() {
		try {
			firstObj = new JSONObject(firstData);
			firstUrl = JsonUtils.getString(firstObj, "url", "");
			videoType = JsonUtils.getString(firstObj, "videotype", "");
			// Videotype "2" needs its page URL resolved first; downloadVideo treats the same type
			// as third-party video.
			if (null != videoType && videoType.equals("2")) {
				if (mVideoManager.activity.uiManager.groupManager != null) {
					if (firstUrl != null) {
						// URLs shorter than 4 characters after trimming are rejected with a toast
						// instead of being resolved.
						if(firstUrl != null && firstUrl.trim().length() >= 4){
							if (mResolveVideoUrl != null) {
								mResolveVideoUrl.cancel(true);
								mResolveVideoUrl = null;
							}
							mResolveVideoUrl = new VideoUrlParseTask(mActivity, new VideoUrlParseTask.ParseCallback() {

								@Override
								public void onResult(String result) {
									try {
										Log.v("Mark", "xxxplay url:" + result);
										if (null != result && !result.equals("")) {
											// Empty or null results are ignored, so the pending
											// URL keeps its previous value.
											mActivity.setPendingUrl(result);
										}
									} catch (Exception e) {
										e.printStackTrace();
										new ToastHelper(mActivity).show("视频地址有问题...", 2000);
									}
								}
							});
							mResolveVideoUrl.execute(firstUrl, "normal");
						}else{
							new ToastHelper(mActivity).show("视频地址有问题，请返回后台检查", 2000);
						}
					}
				}
			} else {
				// Any other videotype, including a missing one, uses the URL as given.
				mActivity.setPendingUrl(firstUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstUrl;
	}

	/**
	 * HTML5请求播放迷你视频
	 * 
	 * @param msg
	 */
	public void PlayMiniVideo(String msg) {
		// msg must be a JSON array; its first element is kept as a JSON string for
		// getMiniVideoUrl.
		try {
			JSONArray array = new JSONArray(msg);
			firstData = array.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (firstData != null) {
			getMiniVideoUrl();
		}
	}

	
	/**
	 * 添加视频播放列表
	 */
	public void addPlaylist(String msg) {

		Log.i(TAG, "video msg : = " + msg);
		try {
			JSONObject dataItem = new JSONObject();
			JSONArray array = new JSONArray(msg);
			if (array.length() > 0) {
				firstData = array.getString(0);
				// The whole array, not just its first element, is wrapped under
				// LayoutStyle.attributesKey for the playlist manager.
				dataItem.put(LayoutStyle.attributesKey, array);
				mVideoManager.addToPlayList(dataItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void play(String data) {
		try {
			JSONObject data_item = new JSONObject(data);
			mVideoManager.playMovie(data_item);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 调用native下载接口
	 */
	public void downloadVideo(String data) {
		final JSONObject json = JsonUtils.parseObject(data);
		// A null or unparsable payload gives a null type, so it skips the third-party check and is
		// stopped later by the json null check.
		String videoType = json == null ? null : json.optString("videotype");
		if (null != videoType && videoType.equals("2")) {
			Toast.makeText(mActivity, "第三方视频无法下载", Toast.LENGTH_LONG).show();
		} else {
			Log.i(TAG, "FileUtils.getSDavailSize(mActivity) =" + CacheUtil.getSdAvailableSize());
			// Below this free-space threshold the download is refused with a toast.
			if (CacheUtil.getSdAvailableSize() < 100) {
				Toast.makeText(mActivity, "空间不足", 1200).show();
			} else {
				if (null != json && mVideoManager != null) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The download itself starts on the UI thread.
							mVideoManager.downloadMovie(json);
						}
					});
				}
			}
		}
	}

	public void removePlaylist(String data) {
		try {
			// Uses the same attributesKey wrapping as addPlaylist so the manager sees the same
			// item shape for removal.
			JSONObject dataItem = new JSONObject();
			JSONArray array = new JSONArray(data);
			if (array.length() > 0) {
				dataItem.put(LayoutStyle.attributesKey, array);
				mVideoManager.removeFromPlayList(dataItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 继承
	 */
	public WebInterface getInheritInterface(WebView webView) {
		return null;
	}

	public WebInterface getNewInterface(WebView webView) {
		return null;
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

}
