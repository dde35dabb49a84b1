/*
 * Routes page events of an AppcloudActivity's web view into the app's shared flags and its UI. A
 * tapped link first sets music-mode flags in AppConfig and then goes to the activity's schema
 * processor, which decides whether the web view loads it. When a page starts, its URL is recorded
 * on the layout controller. When a page finishes, the loading bar is hidden, the current fragment
 * is shown or hidden, the matching browser view is reset and the pull-to-refresh indicator is
 * stopped. Load errors also hide the loading bar.
 */
package com.obvanex.appcloud.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvanex.appcloud.core.appui.clazz.AppcloudWebview;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.core.layout.PullToRefreshWebView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.SchemaProcessor;
import com.obvanex.appcloud.layoutstyle.StringUtils;

/**
 * 针对AppcloudActivity类型的webview，配置专用的WebClient。
 * 基类WebClient做的是针对Webview的共有操作。
 * 
 */
public final class ActWebClient extends AppWebClient {
	/** 此web对应的 schema 处理类 */
	private SchemaProcessor schemaProcessor;
	private WebSettings webSettings;
    private final PullToRefreshWebView refreshWebView;
	public ActWebClient(final AppcloudActivity activity, final WebSettings settings, final PullToRefreshWebView refreshWebView) {
		super(activity);
		// The processor is read from the activity's appLauncher once, here, so a later change to
		// that field is not seen by this client.
		this.schemaProcessor = activity.appLauncher;
		this.webSettings = settings;
		this.refreshWebView = refreshWebView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// for debug
		Log.i("ActWebClient", "shouldOverrideUrlLoading:" + url);

		 // Flags change only while music mode is on. A URL that holds both markers takes only the
		 // keyboard branch, because it is tested first.
		 if(url.contains("clienttype=keyboard")){//点击键盘开发的专辑
		     if(AppConfig.musicEnabled){
		         AppConfig.keyboardClient=true;
		     }
		 }else if(url.contains("musicdetails")){//单击专辑小页面中的某一项
		     if(AppConfig.musicEnabled){
                 AppConfig.musicDetails=true;
                 AppConfig.indexPageMode=false;
		     }
		 }
		 
		// The processor's answer is returned as is: true tells the WebView the URL was handled and
		// must not be loaded, and false lets it load.
		return this.schemaProcessor.handleHref(url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {//开始加载
		super.onPageStarted(view, url, favicon);

		Log.i("ActWebClient", "onPageStarted:" + url);


		//记录加载的url，以供回退等操作使用。
		if((url != null) && (url.length() > 0) && this.mActivity.layoutController != null){
			this.mActivity.layoutController.setUrl(url);
		}

		// 记录音乐详情页地址
		if(url.contains("musicdetails") && AppConfig.musicEnabled){
		    Log.v("Mark","-----------------------------music content node:"+url);
			mActivity.uiManager.groupManager.mData.url=url;
		}
	}

	@Override
	public void onPageFinished(final WebView view, final String pageUrl) {
		super.onPageFinished(view, pageUrl);

		// for debug
		Log.i("ActWebClient", "onPageFinished:" + pageUrl);

		// 如果是主页面，那么页面加载完即是，关闭View弹出框
		if (StringUtils.isHomeUrl(pageUrl)) {
			// The loading bar is hidden only for home URLs, and only when a layout controller
			// exists.
			if(this.mActivity.layoutController != null){
				this.mActivity.uiManager.loadingManager.hideLoadingBar();
			}
		}
		
		//音乐版，首页首次加载时显示
		if(pageUrl.contains("index?appid") && AppConfig.musicEnabled){
		    // The fragment is shown on index loads only while indexLoaded is false; once that flag
		    // is set, later index loads skip this.
		    if(!AppConfig.indexLoaded){
		        mActivity.uiManager.groupManager.curFragment.onShow();
		    }
        }
		if(pageUrl.contains("focus")){//判断是否为焦点图专用页面
		    // Outside focus mode the fragment and the web view are shown. In focus mode the
		    // fragment is hidden, the page is reloaded through the data loader when the group
		    // data's count and state are both zero, and the view asks for focus if it lacks it.
		    if(!AppConfig.focusMode){//不是焦点图模式--把视图显示出来
		        mActivity.uiManager.groupManager.curFragment.onShow();
		        view.setVisibility(android.view.View.VISIBLE);
            }else{//是焦点图模式--把视图隐藏
                mActivity.uiManager.groupManager.curFragment.onHide();
                if(mActivity.uiManager.groupManager.mData.count==0&&mActivity.uiManager.groupManager.mData.state==0){//重新加载页面
                    mActivity.dataLoader.load(pageUrl, null);
                }
                
                if(!view.hasFocus()){//判断该View是否已经获取了焦点.
                    view.requestFocus();//主动获取焦点
                }
            }
		}
		
		//搜索页、专辑列表页、首页加载完后，重置当前的浏览视图
        if(((pageUrl.contains("discover?appid") || pageUrl.contains("datalist?appid") )|| pageUrl.contains("preindex?appid"))  && this.mActivity.uiManager.groupManager.curFragment!= null){
            final BrowserView browserView = this.mActivity.uiManager.groupManager.curFragment.webLayout;
            // Only the browser view whose web view is the one that just finished is reset, so a
            // load in another web view leaves the current fragment alone.
            if ((browserView.refreshWebView != null) && (browserView.refreshWebView.getWebView() != null) &&((AppcloudWebview) browserView.refreshWebView.getWebView()).equals(view)) {
                browserView.reset();
            }
        }
        
        if(AppConfig.miniVideoPending){//打开小视频标志
            mActivity.layoutController.loadUrl("javascript:OpenMiniVideo()");
            // The flag is cleared right after the JavaScript call, so OpenMiniVideo runs on a
            // single page finish.
            AppConfig.miniVideoPending=false;
        }
        
        //system version >=4.4
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            AppConfig.lastPageUrl=pageUrl;
        }
        // This runs for every finished page, so the refresh indicator stops whichever branches
        // above were taken.
        this.refreshWebView.onRefreshComplete();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// The loading bar is hidden before the base handler runs, so a failed load does not leave
		// it on screen.
		mActivity.uiManager.loadingManager.hideLoadingBar();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
