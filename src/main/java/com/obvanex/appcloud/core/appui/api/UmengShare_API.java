/*
 * Implements the "uMengShare" script interface. setContent parses a share description from JSON
 * into text fields, per-platform id and secret maps, and Umeng image, music and video objects. It
 * then makes sure a share bitmap is available, either from BitmapCache or from an ImageLoadTask
 * that shows the loading bar and caches the result. Both paths end in dispatchShare, which posts
 * to shareHandler so ShareHelper.share runs in handleMessage, unless its share board is already
 * showing. mController is one static Umeng service shared by every instance.
 */
package com.obvanex.appcloud.core.appui.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.ShareHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengShare_API extends BaseApi {
	public static final String TAG = "ShareWX_API";

	/**
	 * Static, so it is created when the class loads and shared by all instances.
	 */
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	private String mShareMessage = "";
	private String mShareTitle = "";
	private String mContentUrl = "";
	private String mCallbackJsFun;
	Bitmap shareBitmap = null;
	public String mWX_appID = "";
	public String mImageUrl = "";
	private int shareType = 0;
	private String downloadUrl = "";

	/**
	 * These maps are never cleared, so a platform missing from a later JSON keeps the id and
	 * secret from an earlier call.
	 */
	private HashMap<String, String> wx_map = new HashMap<String, String>();
	private HashMap<String, String> qq_map = new HashMap<String, String>();
	private HashMap<String, String> sina_map = new HashMap<String, String>();
	private UMImage umImage;
	private UMusic uMusic;
	private UMVideo umVideo;
	private int mChoice = -1;

	public static final String DESCRIPTOR = "com.umeng.share";

	public static final int CHOICE_SHARE_WEIXIN = 0;

	public static final int CHOICE_SHARE_FRIENDS = 1;

	public static final int CHOICE_SHARE_QQZONE = 2;

	public static final int CHOICE_SHARE_SINAWEIBO = 3;
	public static final int CHOICE_SHARE_TXWEIBO = 4;
	public static final int CHOICE_SHARE_RENREN = 5;
	public static final int CHOICE_SHARE_MORE = 6;

	public SocializeConfig mConfig;

	public UmengShare_API(AppcloudActivity act) {
		super(act);
	}

	public static final String INTERFACE_NAME = "uMengShare";

	public WebInterface getInheritInterface(WebView node) {
		return null;
	}

	public WebInterface getNewInterface(WebView nodeWebview) {
		return null;
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	public void setContent(String json) {

		if (AppConfig.debug)
			Toast.makeText(mActivity, "share()", Toast.LENGTH_SHORT).show();
		// Null or empty input does nothing; a malformed string lands in the outer catch, and
		// nothing is shared.
		if (json != null && json.length() > 0) {

			Log.i("temp", "share json length = " + json.length());
			try {
				JSONObject content = new JSONObject(json);
				mShareMessage = JsonUtils.getString(content, "message", "");
				mShareTitle = JsonUtils.getString(content, "title", "");
				mContentUrl = JsonUtils.getString(content, "url", "");

				downloadUrl = JsonUtils.getString(content, "downloadurl", "");
				mImageUrl = JsonUtils.getString(content, "img_url", "");

				mCallbackJsFun = JsonUtils.getString(content, "callback_fun", "");
				// Defaults to 0 and is passed unchanged to ShareHelper as shareType.
				shareType = JsonUtils.getInt(content, "type", 0);
				
				// Each platform block has its own try, so a failure skips only that platform. If
				// only appSecret is missing, the id has already been stored.
				try {
					JSONObject json_wx = null;
					json_wx = JsonUtils.getObject(content, "wx_json");
					wx_map.put("id", json_wx.getString("id"));
					wx_map.put("appSecret", json_wx.getString("appSecret"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject json_qq = null;
					json_qq = JsonUtils.getObject(content, "qq_json");
					qq_map.put("id", json_qq.getString("id"));
					qq_map.put("appSecret", json_qq.getString("appSecret"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject json_sina = null;
					json_sina = JsonUtils.getObject(content, "sina_json");
					sina_map.put("id", json_sina.getString("id"));
					sina_map.put("appSecret", json_sina.getString("appSecret"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Built from mImageUrl even when that is an empty string.
				umImage = new UMImage(mActivity, mImageUrl);
				umImage.setThumb(mImageUrl);
				umImage.setTitle(mShareTitle);

				// Music and video are optional; a failure after construction leaves a partly set
				// object, and a failure at the start leaves none.
				uMusic = null;
				umVideo = null;
				try {
					JSONObject musicJson = null;
					musicJson = JsonUtils.getObject(content, "musiccontent");
					uMusic = new UMusic(musicJson.getString("play_url"));
					uMusic.setAuthor(musicJson.getString("author"));
					uMusic.setTitle(musicJson.getString("title"));
					uMusic.setThumb(mImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject videoJson = null;
					videoJson = JsonUtils.getObject(content, "videocontent");
					// The video URL comes from the top-level "url" field, not from videocontent.
					umVideo = new UMVideo(mContentUrl);
					umVideo.setTitle(videoJson.getString("title"));
					umVideo.setThumb(mImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cache lookup keyed by image URL; a hit shares right away without showing the
				// loading bar.
				shareBitmap = BitmapCache.getInstance(mActivity).get(mImageUrl);
				if (shareBitmap == null) {
					mActivity.uiManager.loadingManager.showLoadingBar();
					// The third argument is always true here, because shareBitmap was just found
					// null.
					new ImageLoadTask(mActivity, mImageUrl, shareBitmap == null, 315, 315, true, new HttpHelper.ResultListener() {
						public void onComplete(Object result, Object data) {
							mActivity.uiManager.loadingManager.hideLoadingBar();
							if (result == null) {
								// A failed download still shares, just without a cached bitmap,
								// because both branches call dispatchShare.
								shareBitmap = null;
								dispatchShare();
							} else {
								shareBitmap = (Bitmap) result;
								// Cached under the same URL, so the next share of this image skips
								// the download.
								BitmapCache.getInstance(mActivity).put(mImageUrl, shareBitmap);
								dispatchShare();
							}
						}
					}).execute(new String[] { mImageUrl });
				} else {
					dispatchShare();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread that constructs
	 * this object, so the share runs there.
	 */
	Handler shareHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	// While the share board is showing, the request is dropped, so repeated calls do not
        	// open a second board.
        	if (!ShareHelper.shareBoardShowing)
    			ShareHelper.share(mActivity, mShareMessage , mShareTitle , mImageUrl , mContentUrl , downloadUrl, umImage , uMusic , umVideo, shareType, mCallbackJsFun, mBrowserDiv, wx_map, qq_map);
        }  
          
    };
	
	final void dispatchShare() {
        // The message code is ignored by handleMessage; the message only moves the share onto the
        // handler's thread.
        shareHandler.sendEmptyMessage(0);
    }
	
	public void openUserCenter() {
		mController.openUserCenter(mActivity,16);
	}


}
