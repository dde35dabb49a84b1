/*
 * Lets a web page pick or photograph an image, crop it, upload it, and get the uploaded path back
 * through a JavaScript callback. getInfo stores the callback name and upload URL, then shows a
 * picker popup. The popup starts either the system image picker (request 7) or the camera with a
 * temporary output file (request 8). onActivityResult hands either image's Uri to mHandler, which
 * starts CropPictureActivity (request 9). The request-9 result is finally passed to the stored
 * callback.
 */
package com.obvanex.appcloud.core.appui.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.CropPictureActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.layout.PhotoPickerPopup;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadPic_API extends BaseApi{
	public static String TAG = "HeadPic_API";
	/** 提供给Js使用的接口名称 */
	public static String INTERFACE_NAME = "headpic";
	/**
	 * Both fields are set by getInfo. mCallback is read when the request-9 result arrives, and
	 * mRequestUrl is read in startPhotoZoom.
	 */
	private String mCallback;
	private String mRequestUrl;
	
	// 照片缓存目录
	public String tempFilePath = StorageUtil.getDirPath(mActivity,StorageUtil.DIR_TEMP);
	// 相机生成图片名称
	public String localTempImageFile = "";
	
	public HeadPic_API(AppcloudActivity activity) {
		super(activity);
	}

	public WebInterface getInheritInterface(WebView browser) {
		return null;
	}

	public WebInterface getNewInterface(WebView browser) {
		return null;
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	/**
	 * 上传图片
	 * @param info {"callback":"callback","upload_path":"upload_path"}
	 * callback 回调js函数
	 * upload_path 图片上传路径
	 */
	public void getInfo(String info){
		// Invalid JSON only prints the stack trace; no popup is shown.
		try {
			JSONObject jo = new JSONObject(info);
			mCallback = JsonUtils.getString(jo, "callback", "");
			mRequestUrl = JsonUtils.getString(jo, "upload_path", "");
			
			// onTakePhoto launches the image picker, and onPickPhoto launches the camera.
			PhotoPickerPopup photoPicker = new PhotoPickerPopup(mActivity) {
				@Override
				public void onTakePhoto() {
					this.dismiss();
					
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					mActivity.startActivityForResult(intent, 7);
				}
				
				@Override
				public void onPickPhoto() {
					this.dismiss();
					// The file name is kept in localTempImageFile so that request 8 can rebuild
					// the same path when the camera returns.
					localTempImageFile = System.currentTimeMillis()+".jpg";
					File tempFile = new File(tempFilePath,localTempImageFile);
					// The camera is started only when the timestamp-named file does not already
					// exist.
					if (!tempFile.exists())
					{
						try
						{
							mActivity.getApplicationContext().getFilesDir().mkdirs();
							tempFile.createNewFile();
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra("output", Uri.fromFile(tempFile));
							mActivity.startActivityForResult(intent, 8);
							
							return;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(mActivity, "Can't not write SDCard.",2000).show();
							
							return;
						}
					}
				}
			};
			// The popup is anchored at the bottom centre of mLayout.
			photoPicker.showAtLocation(mLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选取图片或拍照返回后，启动裁剪
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj must be a Uri; both request 7 and request 8 put one there.
			startPhotoZoom((Uri) msg.obj);
		}
	};
	
	/**
	 * 从mActivity获取返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK)
		{
			Message msg = new Message();
			switch (requestCode)
			{
			case 9:
				String result = data.getStringExtra("result");
				// A missing or empty crop result shows an upload-failure toast and does not call
				// the callback.
				if ((result == null) || (result.equals("")))
				{
					Toast.makeText(mActivity, "上传失败", 5000).show();
					return;
				}
				String path = result;
				// If the result is a JSON object, its "path" field is used. Otherwise the raw
				// string is passed through unchanged.
				try {
					JSONObject jo = new JSONObject(result);
					path = jo.getString("path");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The path is JSON-quoted before being placed in the call, for example
				// callback("a/b.jpg").
				mBrowserDiv.loadUrl(AppConfig.jsPrefix + mCallback + "(" + JSONObject.quote(path) + ")");
				break;
			case 7:
				
				msg.obj = data.getData();
				mHandler.sendMessage(msg);
				break;
			case 8:
				// The camera wrote to the file created in onPickPhoto, so its Uri is rebuilt from
				// the same directory and name.
				msg.obj = Uri.fromFile(new File(tempFilePath,localTempImageFile));
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	public void startPhotoZoom(Uri uri)
	{
		// Passes the image Uri and the upload URL to CropPictureActivity; its result returns
		// through onActivityResult as request 9.
		Intent intent = new Intent(this.mActivity, CropPictureActivity.class);
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("requesturl", this.mRequestUrl);
		// 裁剪上传的结果以requestCode 9返回
		this.mActivity.startActivityForResult(intent, 9);
	}
}
