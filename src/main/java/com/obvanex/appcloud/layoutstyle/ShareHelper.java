/*
 * Configures a shared social-sharing service with content for each platform and opens its share
 * board. share reads the weixin and qq app ids and secrets from the manifest meta-data. Config
 * maps that are not empty can override them. It then registers a handler and a content object for
 * each platform and picks the media by resourceType: 1 is video, 2 is music, 3 and 4 are image.
 * Static fields carry state across the asynchronous board: the callback name and view that notify
 * the page on success, the service whose listeners are cleaned after completion, and a flag that
 * tracks whether the board is showing.
 */
package com.obvanex.appcloud.layoutstyle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import com.obvanex.appcloud.core.layout.BrowserView;

import java.io.File;
import java.util.HashMap;

/**
 * 分享功能代理类
 * 
 */
public final class ShareHelper {

    public static String callbackName; // 分享成功后的回调函数
    public static BrowserView webView; // 分享成功后执行回调的页面
    public static boolean shareBoardShowing = false;
    public static void share(final Context context, final String title,
    		final String content,final String thumUrl, final String pageUrl, final String extraContent,
    		final UMImage umImage,final UMusic uMusic, final UMVideo uMvideo, 
    		final int resourceType, String callback, BrowserView wv, final HashMap<String, String> wxConfig,final HashMap<String, String> qqConfig) {
    	Log.LOG = true;
    	android.util.Log.i("umeng version : ", "4.1.0140902");
    	ApplicationInfo appInfo = null;
    	try {
			// The ids come from meta-data, so if the package lookup fails a toast is shown and
			// nothing is shared.
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			 Toast.makeText(context, "启动分享失败 ", 1000).show();
			return;
		}
    	String wxID = appInfo.metaData.getString("weixinappid");
    	String wxSecret = appInfo.metaData.getString("weixinsecret");
    	// An override applies only when the map is not empty and its id is not empty; then id and
    	// appSecret replace both manifest values together.
    	if(!wxConfig.isEmpty()){
    		if(!wxConfig.get("id").equals("")){
    			wxID = wxConfig.get("id");
    			wxSecret =wxConfig.get("appSecret");
    		}
    	}
    	String qqID = appInfo.metaData.getString("qqappid");
    	String qqKey = appInfo.metaData.getString("qqappkey");
    	// qq follows the same rule: a non-empty id replaces both the id and the key.
    	if(!qqConfig.isEmpty()){
    		if(!qqConfig.isEmpty()){
    			if(!qqConfig.get("id").equals("")){
	    			qqID = qqConfig.get("id");
	    			qqKey =qqConfig.get("appSecret");
    			}
    		}
    	}
    	
        // The service is also kept in the static shareService so that the post listener can clean
        // its listeners after completion.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        shareService = mController;
        
        // A null or empty callback keeps the previous callbackName, while webView is always
        // replaced.
        if(callback!=null&&!callback.equals("")){
        	ShareHelper.callbackName = callback;
        }
        webView = wv;
        // The general share text is the title, two spaces, then extraContent.
        mController.setShareContent(title + "  " + extraContent); //默认sharecontent
        mController.setShareMedia(null);
        mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
        mController.setAppWebSite(SHARE_MEDIA.RENREN, pageUrl);
        
        {
        	// Both weixin platforms need a non-empty id and secret; if either is missing, WEIXIN
        	// and WEIXIN_CIRCLE are removed from the board instead of registered.
        	if (null != wxID && !"".equals(wxID) && null != wxSecret && !"".equals(wxSecret)) {
        		// 添加微信平台
        		UMWXHandler wxHandler = new UMWXHandler(context, wxID, wxSecret);
        		wxHandler.addToSocialSDK();
        		WeiXinShareContent weixinContent = new WeiXinShareContent();
        		// For weixin, title fills the body and content fills the title; the circle content
        		// below uses title for both.
        		weixinContent.setShareContent(title);
        		weixinContent.setTitle(content);
        		weixinContent.setTargetUrl(pageUrl);

        		// resourceType 1 attaches the video, 2 the music, and 3 or 4 the image; any other
        		// value shares only text and link. The same mapping repeats for each platform.
        		switch (resourceType) {
        		case 1:
        			weixinContent.setShareMedia(uMvideo);
        			break;
        		case 2:
        			weixinContent.setShareMedia(uMusic);
        			break;
        		case 3:
        		case 4:
        			weixinContent.setShareImage(umImage);
        			break;
        		}

        		mController.setShareMedia(weixinContent);


        		// 添加微信朋友圈
        		UMWXHandler wxCircleHandler = new UMWXHandler(context,wxID, wxSecret);
        		wxCircleHandler.setToCircle(true);
        		wxCircleHandler.addToSocialSDK();
        		CircleShareContent circleMedia = new CircleShareContent();
        		circleMedia.setShareContent(title);
        		circleMedia.setTitle(title);
        		circleMedia.setTargetUrl(pageUrl);

        		switch (resourceType) {
        		case 1:
        			circleMedia.setShareMedia(uMvideo);
        			break;
        		case 2:
        			circleMedia.setShareMedia(uMusic);
        			break;
        		case 3:
        		case 4:
        			circleMedia.setShareImage(umImage);
        			break;
        		}

        		mController.setShareMedia(circleMedia);

        	} else {
   	    		// 删除微信平台
   	    		mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN);
   	    		// 删除微信朋友圈
   	    		mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        	}
        }

		// 添加QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
				qqID, qqKey);//UMQQSsoHandler
		// The qq handler and the qzone handler below take their Activity from the context, so
		// share needs an Activity context.
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqMedia = new QQShareContent();
		qqMedia.setTargetUrl(pageUrl);
		qqMedia.setTitle(content);
		qqMedia.setShareContent(title);

		switch (resourceType) {
		case 1:
			qqMedia.setShareMedia(uMvideo);
			break;
		case 2:
			qqMedia.setShareMedia(uMusic);
			break;
		case 3:
		case 4:
			qqMedia.setShareImage(umImage);
			break;
		}
		mController.setShareMedia(qqMedia);
		//添加 qzone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, qqID, qqKey);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTargetUrl(pageUrl);
		qzone.setTitle(content);
		qzone.setShareContent(title);

		switch (resourceType) {
		case 1:
			qzone.setShareMedia(uMvideo);
			break;
		case 2:
			qzone.setShareMedia(uMusic);
			break;
		case 3:
		case 4:
			// 使用缓存的缩略图文件作为分享图片
			BitmapCache.getInstance(context);
			final File file = BitmapCache.getCacheFile(thumUrl);
			
			UMImage image = new UMImage(context,file);
			qzone.setShareImage(image);
			break;
		}
		mController.setShareMedia(qzone);
		// The qzone handler is added after its content is set, while the qq handler was added
		// before its content.
		qZoneSsoHandler.addToSocialSDK();
		
        SmsHandler smsHandler = new  SmsHandler();
        smsHandler.addToSocialSDK();
        
        TencentWBSsoHandler tencentWBSsoHandler = new TencentWBSsoHandler();
        TencentWbShareContent tqqContent = new TencentWbShareContent();
        tqqContent.setShareContent(title);
        switch (resourceType) {
		case 1:
			tqqContent.setShareMedia(uMvideo);
			break;
		case 2:
			// For music and image types, TENCENT text puts pageUrl right after the title, with no
			// separator; SINA below puts three spaces between them.
			tqqContent.setShareContent(title+pageUrl);
			tqqContent.setShareMedia(uMusic);
			break;
		case 3:
		case 4:
			tqqContent.setShareImage(umImage);
			tqqContent.setShareContent(title+pageUrl);
			break;
		}
        tqqContent.setTargetUrl(pageUrl);
        tqqContent.setTitle(content);
        mController.setShareMedia(tqqContent);
        tencentWBSsoHandler.addToSocialSDK();
        
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(title);
        switch (resourceType) {
		case 1:
			sinaContent.setShareMedia(uMvideo);
			break;
		case 2:
			sinaContent.setShareContent(title+"   "+pageUrl);
			sinaContent.setShareMedia(uMusic);
			break;
		case 3:
		case 4:
			sinaContent.setShareImage(umImage);
			sinaContent.setShareContent(title+"   "+pageUrl);
			
			break;
		}
        sinaContent.setTargetUrl(pageUrl);
        sinaContent.setTitle(content);
        mController.setShareMedia(sinaContent);
        sinaSsoHandler.addToSocialSDK();
		
		// DOUBAN is removed again here, together with EMAIL, after all the other platforms are
		// registered.
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL);
        
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
        
        mController.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {
			@Override
			public void onShow() {
				shareBoardShowing = true;
				android.util.Log.i("temp"," show.....");
			}
			
			@Override
			public void onDismiss() {
				shareBoardShowing = false;
				android.util.Log.i("temp"," close.....");
			}
		});

		SocializeConfig config = SocializeConfig.getSocializeConfig();
		// The global config drops the SINA SSO handler, which was added just above, and is then
		// set on the service.
		config.removeSsoHandler(SHARE_MEDIA.SINA);
		
		mController.setConfig(config); 

        //弹出分享的面板
        try {
        	// The callbacks below run after the board closes, so they read the static fields, not
        	// the arguments.
        	mController.openShare((Activity) context,new SocializeListeners.SnsPostListener() {
        		@Override
        		public void onStart() {
        			android.util.Log.i("友盟分享", "友盟分享开始");
        		}

        		@Override
        		public void onComplete(SHARE_MEDIA platform, int stCode,
        				SocializeEntity entity) {
        			// SMS results are ignored. For any other platform, code 200 runs the page
        			// callback on the UI thread and toasts success (except for TENCENT and SINA),
        			// code 40000 shows nothing, and any other code toasts failure.
        			if (platform.compareTo(SHARE_MEDIA.SMS) != 0) { // 短信除外
        				if (stCode == 200) {
        					android.util.Log.i("友盟分享", "友盟分享成功");
        					Activity activity = (Activity) context;
        					activity.runOnUiThread(new Runnable() {
        						@Override
        						public void run() {


        							// Calls the stored function with one empty-string argument;
        							// for example, a callbackName of onShared gives
        							// "javascript:onShared('')".
        							webView.loadUrl("javascript:" + callbackName
        									+ "(''" + ")");


        						}
        					});
        					// Both platforms must differ, so the toast is skipped for these two.
        					if((platform.compareTo(SHARE_MEDIA.TENCENT)!= 0) && (platform.compareTo(SHARE_MEDIA.SINA) != 0)){

    		        			Toast.makeText(context, "分享成功 ", 1000).show();
        		        			
        		        		}
        				} else if(stCode != 40000){
        					Toast.makeText(context, "分享失败 ", 1000).show();
        				}
        			}
        			// Listeners are cleaned after every completion, SMS included, through the
        			// service stored by the latest share.
        			shareService.getConfig().cleanListeners();
        		}
        	});
        }catch (Exception e) {
        	android.util.Log.e("temp", "openshare : e===" + e.getMessage());
        	// If the board fails to open, the listeners are cleaned so that none stay registered.
        	mController.getConfig().cleanListeners();
			e.printStackTrace();
		}
    }
    
	public static UMSocialService shareService;  	//友盟
}
