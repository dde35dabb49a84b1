/*
 * Routes a link string to the right handler for the owning activity. handleHref strips a target
 * prefix from the link and calls dispatch with the matching target; a link with no prefix gets the
 * browser target. dispatch then checks the link's own scheme prefixes (native, search, intent,
 * call, sms/tel/mail) before it looks at the target. When grouping is on and the page is not a
 * video content page, dispatch first scans the group's tabs for the same url and records a hit in
 * hasCachedPage and cachedPageIndex. New pages are started as activities for result with a slide
 * transition.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.VideoContentActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.widget.ToastHelper;
import com.obvanex.appcloud.core.appui.clazz.AppUiManager;
import com.obvanex.appcloud.core.event.ActionManager;

import java.util.List;

/**
 * 协议处理类
 * 
 * 处理手机提供的调用协议:短信、电话、邮件等
 * 处理链接提供的额外协议前缀及target:新页面、本页面、浏览器、数据、应用
 * 
 */
public final class SchemaProcessor {

	public SchemaProcessor(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * The activity whose loaders, controllers and managers every routing call reaches into; it is
	 * also the source of every started activity.
	 */
	AppcloudActivity activity;

	/**
	 * 按target及协议处理URL
	 * 
	 * @param href
	 * @param target
	 */
	public final void dispatch(String href, String target) {
		// A null or blank href is a no-op. Only the trimmed copy is tested here; the trimmed value
		// is assigned below, so the second empty check cannot fire for input that passed this one.
		if (href == null || href.trim().length() == 0) {
			return;
		}

		// Used only by the elapsed-time log at the end; every early return skips that log.
		long startTime = System.currentTimeMillis();
		// 如果指定了target，则按target执行
		Log.i("SchemaProcesser", "target:" + target + "  href:" + href);
		href = href.trim();
		if (href.length() == 0) {
			return;
		}

		// 非视频内容页时，检查链接是否已缓存
		hasCachedPage = false;
		// The cache scan runs only when grouping is enabled and the page type is known; a null
		// pageType leaves videoContentActive unchanged.
		if (AppConfig.groupEnabled) {
			String urlType = activity.dataLoader.pageType;
			if (urlType != null) {
				if (urlType.equalsIgnoreCase("videocontent")) {
					AppConfig.videoContentActive = true;
				} else {
					AppConfig.videoContentActive = false;
					if (activity.groupManager != null) {
						// Example: with tab urls a, b, a, an href "A" sets cachedPageIndex to 2.
						int cacheCount = activity.groupManager.tabs.size();
						for (int i = 0; i < cacheCount; i++) {

							// The match is case-insensitive and the last matching index wins. The
							// cached flag is cleared at the start of every dispatch, so a hit never
							// carries over to a later href.
							if (href.equalsIgnoreCase(activity.groupManager.tabs
									.get(i).url)) {
								hasCachedPage = true;
								cachedPageIndex = i;
								// A cached hit changes the target to "self", which routes it to
								// openUrl below, so the browser branch that reads hasCachedPage
								// does not see it.
								target = "self";
							}
						}
					}
				}
			}
		}
		// 需要进一步根据协议做处理，由于都是小写，此处把大小写也一起处理掉。
		if (href.startsWith(AppConfig.PREFIX_NATIVE) || href.startsWith(AppConfig.PREFIX_NATIVE.toUpperCase())) { // native
			activity.layoutController.openNative(href);
		} else if (href.startsWith(AppConfig.PREFIX_SEARCH) || href.startsWith(AppConfig.PREFIX_SEARCH.toUpperCase())) { // search
			// 打开搜索页
			activity.uiManager.openPage(href
					.substring(AppConfig.PREFIX_SEARCH.length()));
		} else if (href.startsWith(AppConfig.PREFIX_INTENT) || href.startsWith(AppConfig.PREFIX_INTENT.toUpperCase())) { // 调用intent
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The intent prefix is cut off and the rest is parsed as the URI to view.
			intent.setData(Uri.parse(href.substring(AppConfig.PREFIX_INTENT
					.length())));
			// Resolution is checked before launching, so a toast replaces the launch when no
			// activity can view the URI; the sms/tel/mail branch instead catches
			// ActivityNotFoundException.
			List<ResolveInfo> infos = activity.getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (infos.size() == 0) {// 没有能处理此uri的activity时显示提示信息
				new ToastHelper(activity).show(
						"您的手机无法处理:" + href,
						2000);
				return;
			}
			this.startWithTransition(activity, intent);
		} else if (href.startsWith(AppConfig.PREFIX_CALL) || href.startsWith(AppConfig.PREFIX_CALL.toUpperCase())) { // 使用应用内打开的方式
		    String realHref = href.substring(AppConfig.PREFIX_CALL
					.length());
			this.openLocalPage(realHref);
		} else if (href.startsWith(AppConfig.PREFIX_SMS)
				|| href.startsWith(AppConfig.PREFIX_SMS.toUpperCase()) 
				|| href.startsWith(AppConfig.PREFIX_TEL)
				|| href.startsWith(AppConfig.PREFIX_TEL.toUpperCase()) 
				|| href.startsWith(AppConfig.PREFIX_MAIL) 
				|| href.startsWith(AppConfig.PREFIX_MAIL.toUpperCase())) { //sms tel mail
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			// Here the whole href, prefix included, is passed as the URI.
			intent.setData(Uri.parse(href));
			try {
			this.startWithTransition(activity, intent);
			} catch (ActivityNotFoundException e) {// 没有能处理此uri的activity时显示提示信息
				new ToastHelper(activity).show(
						"您的手机无法处理:" + href,
						2000);
			}
		} else if (target != null
				&& target.equalsIgnoreCase(AppConfig.TARGET_NEW_PAGE)) {
			this.openLocalPage(href);
		} else if (target != null
				&& target.equalsIgnoreCase(AppConfig.TARGET_SELF)) {
			activity.layoutController.openUrl(href);
		} else if (target != null
				&& target.equalsIgnoreCase(AppConfig.TARGET_BROWSER)) {
			if (href.startsWith("sohuvideo://")) {// 搜狐视频播放协议
				return;
			}
			if (hasCachedPage) {
				Log.v("Mark", "----------------------------->>>has cache web"
						+ cachedPageIndex);
				// A cached hit asks the group's select handler to switch to the cached tab instead
				// of loading the url, then resets the hit state.
				Message.obtain(activity.groupManager.selectHandler,
						activity.groupManager.selectTabMsg, cachedPageIndex, 0).sendToTarget();
				cachedPageIndex=0;
				hasCachedPage=false;
			}else{
			activity.layoutController.loadUrl(href);}
		} else if (target != null
				&& target.equalsIgnoreCase(AppConfig.TARGET_DATA)) {
			activity.dataLoader.load(href, null);
		} else if (target != null
				&& target.equalsIgnoreCase(AppConfig.TARGET_APP)) {
			AppUiManager uiManager = activity.uiManager;
			// -1 means not found. The section columns are searched only when the content columns
			// had no match.
			int idx = -1;
            if (uiManager.contentColumns.hasContentInited()) {
				idx = uiManager.contentColumns.hasColumn(href);
			}
			if (idx == -1 && uiManager.sectionColumns.hasContentInited()) {
				idx = uiManager.sectionColumns.hasColumn(href);
			}
			
			if (idx != -1) {
				// 在原页面打开
				activity.appLauncher.dispatch(href, AppConfig.TARGET_SELF);
				activity.layoutController.actionManager.enqueue(new ActionManager.ActionCallback() {
					// 设置动作，动作
					@Override
					public void execute() {
						activity.layoutController.reload();
					}
				});
			} else {
				// 新窗口打开
				activity.appLauncher.dispatch(href, AppConfig.TARGET_NEW_PAGE);
			}
		} else {
			// With no recognised target, including null, the href is loaded in the current view.
			activity.layoutController.loadUrl(href);
		}
		Log.i("SchemaProcesser", "use time : " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * 按协议前缀确定target后处理链接
     *
     * @param href
	 * @return href为空时返回false
	 */
	public final boolean handleHref(String href) {
		// Null, blank or the literal text "null" in any case returns false without routing; every
		// other input returns true, whatever happens during routing.
		if (href == null || href.trim().length() == 0
				|| href.trim().equalsIgnoreCase("null")) {
			return false;
		}
		Log.i("SchemaProcesser", "href:" + href);
		// Target prefixes are tested in the order new page, self, browser, app, data. Only the
		// first match is stripped.
		href = href.trim();
		// 需要进一步根据协议做处理，由于都是小写，此处把大小写也一起处理掉。
		if (href.startsWith(AppConfig.PREFIX_NEW_PAGE) || href.startsWith(AppConfig.PREFIX_NEW_PAGE.toUpperCase())) { // new page
			// 新窗口打开
			dispatch(href.substring(AppConfig.PREFIX_NEW_PAGE.length()),
					AppConfig.TARGET_NEW_PAGE);
		} else if (href.startsWith(AppConfig.PREFIX_SELF) || href.startsWith(AppConfig.PREFIX_SELF.toUpperCase())) { // self
			dispatch(href.substring(AppConfig.PREFIX_SELF.length()),
					AppConfig.TARGET_SELF);
		} else if (href.startsWith(AppConfig.PREFIX_BROWSER)
				|| href.startsWith(AppConfig.PREFIX_BROWSER.toUpperCase())) { // browser
			dispatch(href.substring(AppConfig.PREFIX_BROWSER.length()),
					AppConfig.TARGET_BROWSER);
		} else if (href.startsWith(AppConfig.PREFIX_APP)
				|| href.startsWith(AppConfig.PREFIX_APP.toUpperCase())) { // app
			dispatch(href.substring(AppConfig.PREFIX_APP.length()), AppConfig.TARGET_APP);
		} else if (href.startsWith(AppConfig.PREFIX_DATA)
				|| href.startsWith(AppConfig.PREFIX_DATA.toUpperCase())) { // data
			dispatch(href.substring(AppConfig.PREFIX_DATA.length()), AppConfig.TARGET_DATA);
		} else {
			// 直接打开网页
			dispatch(href, AppConfig.TARGET_BROWSER);
		}
		return true;
	}

	/**
	 * 新窗口打开链接，param为该窗口返回时回调的js函数
	 */
	public final void handleSchemaWithParam(String href, String param) {
		// The param becomes the callback name used when the new window returns.
		openInNewActivity(href, param);
	}

	public final void openInNewActivity(String url, String callback){
		String modifyPage = url;
		// The page's href may carry the new-page prefix ("newpage:"); it is compared against the
		// lowercased url, so the constant must be lowercase to match.
		if (modifyPage.toLowerCase().startsWith(AppConfig.PREFIX_NEW_PAGE)) {
			modifyPage = modifyPage.substring(AppConfig.PREFIX_NEW_PAGE.length());
		}
		Intent i = new Intent();
		i.setClass(activity, AppcloudActivity.class);
		i.putExtra(AppConfig.EXTRA_URL, modifyPage);
		// The source activity and callback are stored in the shared CallbackHolder before
		// starting; a later call overwrites both. Request code 1 sets these launches apart from
		// those of startWithTransition, which use 0.
		com.obvanex.appcloud.core.control.CallbackHolder.getInstance().activity = activity;
		com.obvanex.appcloud.core.control.CallbackHolder.getInstance().callback = callback;
		activity.startActivityForResult(i, 1);
	}

	/**
	 * 打开页面
	 * 
	 * @param page
	 */
	private void openLocalPage(String page) {
		String modifyPage = page;
		if (modifyPage.toLowerCase().startsWith(AppConfig.PREFIX_NEW_PAGE)) {
			modifyPage = modifyPage.substring(AppConfig.PREFIX_NEW_PAGE.length());
		}
		// setCurrentUrl sets the pageType of the new url.
		activity.dataLoader.setCurrentUrl(modifyPage);
		String urlType = activity.dataLoader.pageType;
		Intent i = new Intent();
		i.setClass(activity, AppcloudActivity.class);
		// A videocontent page type switches the target class to VideoContentActivity and pauses a
		// playing preview; every other type keeps AppcloudActivity.
		if (urlType.equalsIgnoreCase("videocontent")) {
			i.setClass(activity, VideoContentActivity.class);
			AppConfig.videoContentActive = true;
			if(activity.uiManager.picViewer.isPlaying()){
				activity.uiManager.picViewer.pausePreview();
			}
		} 

		i.putExtra(AppConfig.EXTRA_URL, modifyPage);
		this.startWithTransition(activity, i);
	}

	private void startWithTransition(AppcloudActivity sourceActivity,
			Intent intent) {
		// The transition is set right after the start call so that it applies to this launch.
		sourceActivity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Set by the tab scan in dispatch and consumed only by its browser branch, which resets both
	 * fields after using a hit.
	 */
	private boolean hasCachedPage;
	private int cachedPageIndex;
}
