/*
 * Exposes a "popwindow" script interface that forwards each call to a single PopupController built
 * in the constructor. show, showHtml, close and setReturn post their work to the UI thread of the
 * activity returned by getCtx(). setData instead calls the controller directly on the caller's
 * thread. onDestroy destroys the controller but keeps the reference.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.dialog.PopupController;
import com.obvanex.appcloud.core.layout.BrowserView;

/**
 *  弹出窗
 */
public class PopupWindow_API extends BaseApi {

	public static String TAG = PopupWindow_API.class.getSimpleName();
	public static String INTERFACE_NAME = "popwindow";
	public String MODULE = "popwindow";
	/**
	 * The field initializer runs before the constructor body, so the constructor's null check
	 * always passes and every instance builds its own controller.
	 */
	PopupController popupController = null;
	BrowserView layoutHost;

	public PopupWindow_API(AppcloudActivity act) {
		super(act);
		if (popupController == null)
			popupController = new PopupController(act);
		// Captured once at construction, so it holds the browser view present at that moment.
		layoutHost = act.layout.browserView;
	}

	
	/**
	 * 显示窗口
	 * @param content
	 */
	public void show(final String content) {
		Log.i("js", "popupWindow,show:" + getCtx());
		if (popupController != null) {

			// The controller builds and changes views, so the call is posted to the UI thread;
			// content is final so the Runnable can capture it.
			getCtx().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popupController.show(content);
				}

			});
		}
	}
	
	/**
	 * 显示窗口
	 * @param html  代码段
	 */
	public void showHtml(final String html) {
		if (popupController != null) {

			getCtx().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popupController.showHtml(html);
				}

			});
		}
	}

	
	/**
	 * 关闭窗口
	 */
	public void close(){
		if(popupController!=null){
			getCtx().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popupController.close();
				}

			});
		}
	}
	
	/**
	 * 弹从窗口打开窗口
	 * @param value
	 */
	public void setReturn(final String value){
		if(popupController!=null){
			getCtx().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popupController.setReturn(value);
				}

			});
		}
	}

	/**
	 * 给弹出窗监听数据返回
	 * @param data
	 */
	public void setData(String data){
		if(popupController!=null){
			// Not posted to the UI thread, unlike the other controller calls, so it runs on
			// whatever thread calls it.
			popupController.setData(data);
		}
	}
	
	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	public WebInterface getInheritInterface(WebView node) {
		return null;
	}

	public WebInterface getNewInterface(WebView node) {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy(AppcloudActivity act) {
		super.onDestroy(act);
		// The reference is kept after destroy, so the null checks in the other methods still pass
		// afterwards.
		if (popupController != null)
			popupController.destroy();
	}
}
