/*
 * Bridges a web page's "gallery" JavaScript interface to a lazily created GalleryManager. setStyle
 * builds the manager and parses a JSON style, either plain or Base64-encoded, before loading it on
 * the UI thread. Later calls read picture data, control preview playback, open a single picture,
 * or save the current picture to external storage. onGotNewStyle and onDestroy release the
 * manager, and the next setStyle creates a fresh one.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.GalleryManager;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册manager层的实现,gallery模块实现类
 */
public class Gallery_API extends BaseApi
{
	/** 日志tag */
	public static String TAG = "Gallery_API";

	/** 提供给Js使用的接口名称 */
	public static String INTERFACE_NAME = "gallery";
	
	/**
	 * Must be true for save() to do anything; this class only stores it through its setter and
	 * getter.
	 */
	private boolean viewSinglePicFlag = false;
	
	/**
	 * Both values start at -1 and are only stored and returned by the accessors below.
	 */
	private int viewPicIndex = -1;
	private int viewPicCid = -1;

	/** 相框容器命名空间 */
	public GalleryManager mGalleryManager = null;

	public Gallery_API(AppcloudActivity activity)
	{
		super(activity);
	}

	/**
	 * 调用接口js定义的“setStyle”时，直接分发调用下面的“setStyle”
	 * 接口实现的具体方法
	 * @param jsonObj(String)	setStyle接口对应页面上创建的对象
	 * @return void
	 */
	public void setStyle(String jsonObj)
	{

		// The manager is created on first use, and again after onGotNewStyle has cleared it.
		if (mGalleryManager == null)
		{
			mGalleryManager = new GalleryManager(mActivity);
		}

		// A style that is neither valid JSON nor Base64-encoded JSON is dropped silently.
		final JSONObject json = parseJsonObject(jsonObj);
		if (json == null)
		{
			return;
		}
		// loadStyle touches views, so it is posted to the UI thread instead of running on the
		// JavaScript bridge thread.
		mActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Gallery_API.this.mGalleryManager.loadStyle(json.toString());
			}

		});

	}

	/**
	 * 创建JsonObject对象，直接解析失败时按Base64解码后再解析
	 * @param style 模板
	 * @return JSONObject 创建好的对象	
	 */
	private static JSONObject parseJsonObject(String style)
	{
		// Tries the raw string as JSON first. If that gives null, it Base64-decodes the string and
		// parses the result. It returns null when both attempts fail, including when decoding
		// throws.
		JSONObject resultJsonObject = JsonUtils.parseObject(style);
		if (resultJsonObject == null)
		{
			try
			{
				byte[] result64 = Base64.decode(style, Base64.DEFAULT);
				resultJsonObject = JsonUtils.parseObject(new String(result64));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return resultJsonObject;
	}

	/**
	 * 获取相册数据列表
	 *
	 * @param params
	 */
	public String getPictures(String params)
	{
		// Returns null when params is not a JSON object.
		JSONObject paramsObj = null;
		try {
			paramsObj = new JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (paramsObj == null) {
			return null;
		}
		
		//success时的回调方法名称
	    String jsFunction = "";
		
		JSONObject obj = mGalleryManager.getPictureData();
		// When an onSuccess name is given, the picture data is wrapped in a javascript: URL. For
		// example, name "show" with data {"a":1} gives "javascript:show({"a":1})", which is opened
		// through the browser API with an empty target.
		if (!paramsObj.isNull("onSuccess")) {
					 jsFunction = "javascript:";
					 jsFunction += paramsObj.optString("onSuccess");
					 jsFunction += "(";
					 jsFunction += obj;
					 jsFunction += ")";
					 
					 JSONObject link = new JSONObject();
				        try {
				            link.put("href", jsFunction);
				            link.put("target", "");
				            mActivity.uiManager.browserApi.open(link.toString());
				        }
				        catch (Exception ignored) {
				        }
		}
		// The same picture data is also returned as a string; the result stays "" if toString
		// throws.
		String ret = "";
		try {
			ret = obj.toString();
		} catch (Exception ignored) {
		}
		
		return ret;

	}

	/**
	 * 预览照片
	 */
	public void preview()
	{
		mGalleryManager.preview();
	}
	
	/**
	 * 暂停预览
	 *
	 */
	public void pausePreview(){		
		// Does nothing when no preview view exists yet.
		if (mGalleryManager.previewView != null) {
			mGalleryManager.previewView.pausePreview();
		}
	}
	
	/**
	 * 判断是否在播放
	 *
	 * @return
	 */
	public boolean isPlaying(){
		// Reports false, rather than failing, while there is no manager or preview view.
		if (mGalleryManager == null || mGalleryManager.previewView == null) {
			return false;
		} else {
			return mGalleryManager.previewView.isPlaying();
		}
	}
	
	/**
	 * 获取js的接口名
	 * @return String
	 */
	@Override
	public String getInterfaceName()
	{
		return INTERFACE_NAME;
	}

	/**
	 * 用于扩展接口方法
	 * @return WebInterface
	 */
	public WebInterface getInheritInterface(WebView browser)
	{
		return null;
	}

	/**
	 * 用于扩展接口方法
	 * @return WebInterface
	 */
	public WebInterface getNewInterface(WebView browser)
	{
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public boolean isViewSinglePicFlag() {
		return viewSinglePicFlag;
	}
	public void setViewSinglePicFlag(boolean viewSinglePicFlag) {
		this.viewSinglePicFlag = viewSinglePicFlag;
	}
	public void setViewPicIndex(int viewPicIndex) {
		this.viewPicIndex = viewPicIndex;
	}
	public int getViewPicIndex() {
		return viewPicIndex;
	}
	public void setViewPicCid(int viewPicCid) {
		this.viewPicCid = viewPicCid;
	}
	public int getViewPicCid() {
		return viewPicCid;
	}
	

	/**
	 * 收到新样式时清除相册容器
	 */
	@Override
	public void onGotNewStyle()
	{
		// Clears the views and releases the manager, then drops the reference so the next setStyle
		// builds a new one.
		if(mGalleryManager!=null)
		{
			mGalleryManager.clearViews();
			mGalleryManager.release();
			mGalleryManager = null;
		}
	}
	
	
	public String getViewPicTitle() {
		String result = "";
				if (mGalleryManager != null) {
					// Any exception, such as a missing preview view, leaves the result as "".
					try {
						result = this.mGalleryManager.previewView.getViewPicTitle();
					} catch (Exception e) {
					}
				}

		return result;
	}	
	

	@Override
	public void onDestroy(AppcloudActivity activity) {
		
		super.onDestroy(activity);
		
		// The manager is destroyed only if one still exists; onGotNewStyle may already have set it
		// to null.
		if (mGalleryManager != null){
			mGalleryManager.destroy();
		}
	}
	
	
	/**
	 * Saves the picture currently shown in single-picture mode. It reports each outcome with a
	 * short toast: no url, image not yet loaded, storage not mounted, success, or an exception.
	 */
	public void save() {
		//如果相册容器为空，或者当前不是预览模式，则方法空转
		if (mGalleryManager != null && this.isViewSinglePicFlag()) {
			
			//结构容器
			JSONObject treeData = mGalleryManager.getCurrentPicture();
			
			String url = JsonUtils.getString(treeData, "url", null);
			//无法获取url时提示保存失败并返回
			if (url == null) {
				Toast.makeText(mActivity, "保存失败.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// loadImageSync blocks the calling thread until the image library returns a bitmap or
			// null.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);

			if (null == bitmap) {
				Toast.makeText(mActivity, "图片加载完毕才能保存.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				
				if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					
					PackageManager pm = this.mActivity.getPackageManager();
					ApplicationInfo ai = pm.getApplicationInfo(this.mActivity.getPackageName(), 0);
					String appname = (String) pm.getApplicationLabel(ai);
					
					String fileBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					
					// Target folder is <external storage>/DCIM/<application label>, created when
					// missing.
					File saveDir = new File(fileBaseDir + "/DCIM", appname);
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}
					
					// The file is named with the current time in milliseconds, for example
					// 1700000000000.jpg, so repeated saves do not overwrite each other.
					File outFile = new File(saveDir, System.currentTimeMillis() + ".jpg");
					OutputStream out = null;
					out = new FileOutputStream(outFile);
					
					// Encodes the image as JPEG at quality 50.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();
					
					Toast.makeText(mActivity, "已保存至相册.", Toast.LENGTH_SHORT).show();
				} else {
					//提示存储媒介未挂载
					Toast.makeText(mActivity, "存储设备已移除.", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "save exception: " + e.getMessage());
				Toast.makeText(mActivity, "保存失败.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void viewSinglePic(final int position){
		if(null != mGalleryManager){
			
			// Opening the picture changes views, so the call is posted to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    Gallery_API.this.mGalleryManager.viewSinglePic(position);
                }
            });
		}
	}
	
}
