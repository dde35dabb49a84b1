/*
 * Holds pull-to-refresh settings for a page and fills them from a JSON string. The constructor
 * sets the defaults. parse reads each key through JsonUtils getters, passing the field's current
 * value as the default argument, so earlier values act as fallbacks. It then returns the same
 * instance. A string that yields no JSON object changes only visible.
 */
package com.obvanex.appcloud.core.config;

import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

/**下拉刷新配置*/
public final class PullRefreshConfig {
	
	
	/**可见性*/
	public boolean visible;
	
	/**上下拉刷新开关*/
	public boolean pullToRefreshEnabled;
	
	/**刷新模式*/
	public int pullToRefreshMode;
	
	/**下拉刷新回调函数*/
	public String pullDownCallbackJS;

	/**上拉刷新回调函数*/
	public String pullUpCallbackJS;

	/**上拉刷新提示文字*/
	public String pullUpText;

	/**正在上拉刷新提示文字*/
	public String pullUpRefreshingText;

	/**释放上拉刷新提示文字*/
	public String releaseUpText;

	/**背景色*/
	public int bgColor;
	
	/**是否开启硬件加速*/
	public boolean hardwareAccelerated;
	
	/**是否开启滚动关闭功能*/
	public boolean enableScrollToFinish ;
	
	/**是否开启放大*/
	public boolean enlarge ;

	

	/**
	 * Defaults: visible and enabled, mode 1, no JavaScript callbacks, bgColor 0, hardware
	 * acceleration, scroll-to-finish and enlarge off.
	 */
	public PullRefreshConfig() {
		visible = true;
		pullToRefreshEnabled = true;
		pullToRefreshMode = 1;
		pullDownCallbackJS = null;
		pullUpCallbackJS = null;
		// The default prompt texts are Chinese; the JSON keys pullUpText, pullUpRefreshingText and
		// releaseUpText can replace them.
		pullUpText = "上拉刷新";
		pullUpRefreshingText = "正在加载";
		releaseUpText = "松开刷新";
		bgColor = 0;

		hardwareAccelerated = false;
		
		enableScrollToFinish = false;
		
		enlarge = false;
		
	}
	
	public final PullRefreshConfig parse(String jsonString) {
		JSONObject appCloud = JsonUtils.parseObject(jsonString);
		
		// When JsonUtils.parseObject yields null, only visible is reset to true. Every other field keeps
		// its value.
		if (appCloud == null) {
			visible = true;
			return this;
		}
		
		// The keys are read independently, so a JSON object with only some keys updates only those
		// fields.
		visible  = JsonUtils.getBoolean(appCloud, "visible", visible);
		enableScrollToFinish =  JsonUtils.getBoolean(appCloud, "enableScrollToFinish", enableScrollToFinish);
		pullToRefreshEnabled = JsonUtils.getBoolean(appCloud, "pullToRefreshEnabled", pullToRefreshEnabled);
		// bgColor is parsed only when the key is present, so a missing one keeps its value.
		if (appCloud.has("bgColor")) bgColor = AppConfig.parseColor(JsonUtils.getString(appCloud, "bgColor", ""));
		
		pullToRefreshMode = JsonUtils.getInt(appCloud, "pullToRefreshMode", pullToRefreshMode);
		pullDownCallbackJS = JsonUtils.getString(appCloud, "pullDownCallbackJS", pullDownCallbackJS);
		pullUpCallbackJS = JsonUtils.getString(appCloud, "pullUpCallbackJS", pullUpCallbackJS);
		
		pullUpText = JsonUtils.getString(appCloud, "pullUpText", pullUpText);
		
		pullUpRefreshingText = JsonUtils.getString(appCloud, "pullUpRefreshingText", pullUpRefreshingText);
		
		hardwareAccelerated = JsonUtils.getBoolean(appCloud, "hardwareAccelerated", hardwareAccelerated);
		
		releaseUpText = JsonUtils.getString(appCloud, "releaseUpText", releaseUpText);
		
		enlarge = JsonUtils.getBoolean(appCloud, "enlarge", enlarge);
		
		// Returning this allows new PullRefreshConfig().parse(json) in a single expression.
		return this;
	}
}
