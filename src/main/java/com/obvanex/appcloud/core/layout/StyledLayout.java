/*
 * Base for layouts that draw into the activity's page sections. It holds the activity, its section
 * controller, the app settings and a PopupConfig of style values, and leaves loadData to
 * subclasses. applyStyle merges a JSON style object into that PopupConfig, keeping the current
 * value for every key that is absent. It then paints the subclass's container with the background
 * color, a cached or asynchronously loaded background image, and the visibility. A subclass has to
 * assign container before calling applyStyle with a background image, because that path
 * dereferences it.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.config.PopupConfig;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.SchemaProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有布局类的基类。封装了公共的样式操作方法和声明了扩展接口
 * 
 */
public abstract class StyledLayout {
	
	protected AppcloudActivity activity;
	protected SectionLayout controller;
	protected SchemaProcessor settings;

	protected PopupConfig style;	/*对于Container布局的style属性*/
	protected int index = -1;	// Section接口中指定的布局的序号
	protected boolean loaded = false;

	protected LinearLayout middleContainer;
	protected LinearLayout topContainer;
	protected LinearLayout bottomContainer;
		 		
	public ViewGroup container;

	private boolean styled = false;
	
	protected final int DOUBLE_SPAN = 2;
	protected final int SINGLE_SPAN = 1;

	/** 分页标签栏的默认页数、每页列数和布局方式 */
	protected static final int defaultMinPages = 1, defaultColumnsPerPage = 5, defaultLayoutMode = 0;
	
	/**
	 * 构造方法        
	 * @param activity  
	 */
	public StyledLayout(Context activity ) {
		// The context must be an AppcloudActivity; any other Context fails this cast with a
		// ClassCastException.
		this.activity = (AppcloudActivity)activity;
		this.controller = this.activity.layout;
		this.settings = this.activity.appLauncher;	
		// Each layout owns its own PopupConfig, so values set by one applyStyle call remain the
		// defaults for the next call.
		this.style = new PopupConfig(activity);
		// The page (middle), top and bottom sections; the subclasses change the middle one's rules
		// relative to layout_top and layout_bottom
		middleContainer = this.activity.layout.middleContainer;
		topContainer = this.activity.layout.topContainer;
		bottomContainer = this.activity.layout.bottomContainer;
	}

	/**
	 * 应用Container布局的style属性
	 * <p />
	 * 执行所有style属性的设定（不含header）。
	 *  
	 */
	public void applyStyle(JSONObject style) {
		if (style == null) {
			return;
		}
		
		// 解析style属性
		PopupConfig od = this.style;
		// Each getter is given the current field as its fallback, so a style of only
		// {"visible":false} changes visibility and nothing else.
		od.singleton = JsonUtils.getInt(style, "singleton", od.singleton);
		od.identifier = JsonUtils.getInt(style, "identifier", od.identifier);
		od.type = JsonUtils.getInt(style, "type",od.type);
		// bgColor is parsed only when the key exists, so an earlier color survives a style that
		// omits it.
		if(style.has("bgColor")){
			od.bgColor = AppConfig.parseColor(JsonUtils.getString(style, "bgColor", (String) null));
		}
		od.bgImg = JsonUtils.getString(style, "bgImg", od.bgImg);
		// Only a given "height" is converted; without it the converted height stays.
		if(style.has("height")){
			od.height = DisplayUtils.dpToPx( JsonUtils.getInt(style, "height", od.height) );
		}
		od.visible = JsonUtils.getBoolean(style, "visible", od.visible);
		od.row = JsonUtils.getInt(style, "row", od.row);
		od.column = JsonUtils.getInt(style, "column", od.column);
		od.layout = JsonUtils.getInt(style, "layout", od.layout);
		od.align = JsonUtils.getInt(style, "align", od.align);
		
		// enable 属性处理
		od.enable = JsonUtils.getBoolean(style, "enable", od.enable);		
		this.styled = true;
		
		// -2 表示未指定背景色
		if(  -2 != this.style.bgColor ){
			DisplayUtils.setBackgroundColor(this.container, this.style.bgColor);
		}
        if(this.style.bgImg != null && this.style.bgImg.length() > 0 ){
	        String backgroundImageUrl = this.style.bgImg;
	        if(backgroundImageUrl != null && backgroundImageUrl.trim().length() != 0){
	            
	            // 从缓存获取图片请求地址backgroundImageUrl
	            BitmapCache bitmapCache = BitmapCache.getInstance(activity);
	            Bitmap backgroundBitmap = bitmapCache.get(backgroundImageUrl);
	            
	            // 用缓存中获取的bitmap进行图片背景设置
	        	this.container.setBackgroundDrawable( new BitmapDrawable( activity.getResources(),  DisplayUtils.scaleBitmap( backgroundBitmap, 0, this.style.height)   ) ) ;
		        
		        // 如果bitmapCache中没有bitmap则异步加载图片来进行背景设置
		        if(backgroundBitmap == null){	        	
		        	// The image loads asynchronously. The listener rescales the result to the
		        	// style height, and sets it only when both the view it receives and the bitmap
		        	// are non-null.
		        	ImageLoadTask loadTask = new ImageLoadTask(activity, this.container, backgroundBitmap == null, 
		        			0, 0, false, new HttpHelper.ResultListener() {
		        		@Override
		        		public void onComplete(Object originBitmap, Object container_) {
		        			View view = (View) container_;
		        			Bitmap bitmap = (Bitmap) originBitmap;
		        			// 设置图片背景
		        			if (view != null && bitmap != null) {		        				
		        				view.setBackgroundDrawable( new BitmapDrawable( StyledLayout.this.activity.getResources(),  DisplayUtils.scaleBitmap( bitmap, 0, StyledLayout.this.style.height)  ) ) ;		        				
		        			}
		        			
		        		}
		        	});	        	
		        	loadTask.execute(new String[]{backgroundImageUrl});
		        }
	        }
		}
        
        // Visibility is applied after the backgrounds, and DisplayUtils.update is then called once
        // for the whole style.
        DisplayUtils.setVisible(this.container, this.style.visible);		
		DisplayUtils.update();
		Log.i("setStyleToolbar", "setStyleToolbar----- mStyle.mVisible : " + this.style.visible);
	}
	
	/**
	 * 各个继承类的渲染方法
	 * @param dataset
	 */
	public abstract void loadData(JSONArray dataset);

	public interface ResultCallback {
		public abstract void onResult(String newData, String provider);
	}
}
