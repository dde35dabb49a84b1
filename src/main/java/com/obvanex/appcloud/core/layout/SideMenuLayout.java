package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.SideMenuAdapter;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.CacheManager;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 侧边导航布局
 */
public final class SideMenuLayout  extends FrameLayout {

	/** 侧边导航标示名称 */
	public static String TYPE_NAME = "sidemenu";
	
	int columns = 1;	// 滚动显示时，每行显示的列数
	public int buttonWidth = 0;	// 按钮的宽度
	public String bgImage = "";	// 背景图片
	private GridView gridView = null;
	private MineHorizontalScrollView scrollView = null;
	private SideMenuAdapter adapter;
	
	
	private AppcloudActivity activity;
	
	public CacheManager dataCache;	// 数据缓存
	
	/***
	 * 构造方法
	 * @param context
	 */
	public SideMenuLayout(Context context) {
		super(context);
		activity = (AppcloudActivity)context;
		this.dataCache = CacheManager.getInstance(activity);
		// 设置背景透明色，解除系统提供蒙版
		this.setBackgroundDrawable(null);
	}
	
	
	/**
	 * 运行布局
	 * @param layout 节点定义
	 * @param data 数据定义
	 */
	public void loadLayout(JSONObject layout, JSONArray data) {
		// 初始化bodyTop侧边导航按钮
		JSONObject sampleStyle = null;
		try {
			// Only the first item is used as the style sample; an empty array throws here and
			// leaves columns, buttonWidth and bgImage at their previous values.
			sampleStyle = data.getJSONObject(0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (sampleStyle != null) {
			// 创建一个测量计算用的按钮,用以创建大小.该按钮不会被加入布局列表,不会被显示,仅仅用于计算X,Y等属性
			TabButton button = new TabButton(activity);
			// 设置按钮属性,这样可以获得大小
			button.parseStyle(sampleStyle);
			// 获取显示的列数
			columns = JsonUtils.getInt(layout, "column", columns);
			// columns*buttonWidth is later passed to scrollView.setPages; the width is taken from
			// the first data item.
			buttonWidth = button.computeWidth();	// 此处应该获取的是按钮宽度，而非高度
			// 获取背景图片地址
			bgImage = JsonUtils.getString(layout, "bgImg", bgImage);
		}

		// 初始化滚动Grid视图的adapter
		adapter = new SideMenuAdapter(activity);
		// The array is sorted in place, so the caller's JSONArray is reordered too.
		data = sortByViewId(data);
		adapter.setData(data);

		// 视图只在首次调用时创建并加入布局
		if (gridView == null) {
			// 初始化gridView
			gridView = (GridView) LayoutInflater.from(activity).inflate(R.layout.sidemenu_gridview, null);
			// 设置横向项间隔,由于横向宽度在数据变化时会变化,不能手工赋值,只能设置这里
			gridView.setHorizontalSpacing(0);
			// 设置纵向项间隔
			gridView.setVerticalSpacing(0);
			// 设置背景透明
			gridView.setBackgroundDrawable(null);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			// 去掉纵向滚动条
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setHorizontalScrollBarEnabled(false);
			//设置列数
			gridView.setNumColumns(columns);
			// 给gridView设置adpater
			gridView.setAdapter(adapter);
		
			// 如果没有scrollview,初始化
			if (scrollView == null) {
				// 创建横向滚动Viewcontainer
				scrollView = new MineHorizontalScrollView(activity);
				// 将滚动显示视图(左侧)和内容视图(右侧)移入MineHorizontalScrollView中
				gridView.setBackgroundColor(Color.TRANSPARENT);
				// The content view is removed from its parent before setPages so it can be
				// re-parented inside the scroll view next to the grid.
				View[] views = new View[]{gridView, activity.layout.parentLayout};
				activity.layout.removeView(activity.layout.parentLayout);
				// Passes columns times the button width, e.g. 2 columns of 120px give 240px for
				// the side menu.
				scrollView.setPages(views, gridView, columns*buttonWidth);
				//获取背景图片地址，并设置背景
				String backgroundImageUrl = this.bgImage;
				if(backgroundImageUrl != null && backgroundImageUrl.trim().length() != 0){
			        BitmapCache bitmapCache = BitmapCache.getInstance(activity);
			        Bitmap backgroundBitmap = bitmapCache.get(backgroundImageUrl);
			        // 缓存命中则立即进行设置
			        if (backgroundBitmap != null) {	        
						BitmapDrawable bgDrawable = new BitmapDrawable( backgroundBitmap );
						bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
						bgDrawable.setDither( true );	//防抖动
						this.setBackgroundDrawable(bgDrawable);
			        }
			        // 缓存未命中则异步线程加载图片并设置
			        if(backgroundBitmap == null){
			        	// On a cache miss the image is fetched off the UI thread and the callback
			        	// sets it on this layout, not on the grid passed as
			        	// container.
			        	ImageLoadTask loadTask = new ImageLoadTask(activity, gridView, backgroundBitmap == null, 0, 0, false, new HttpHelper.ResultListener() {
			        		@Override
			        		public void onComplete(Object originBitmap, Object container_) {
			        			Bitmap newBitmap = (Bitmap) originBitmap;
			        			// 设置图片背景
			        			if (newBitmap != null) {
			        				BitmapDrawable bgDrawable = new BitmapDrawable( newBitmap );
			        				bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
									bgDrawable.setDither( true );	//防抖动
									SideMenuLayout.this.setBackgroundDrawable(bgDrawable);
			        			}		        			
			        		}
			        	});	        	
			        	loadTask.execute(new String[]{backgroundImageUrl});
			        }
				}
			}
			// Inside the gridView == null check, so later calls only replace the adapter and never
			// add a second scroll view.
			this.addView(scrollView);
		} else {
			// 再次调用时只更换gridView的adapter
			gridView.setAdapter(adapter);
		}
	}
	
	
	/***
	 * 排序算法,依据viewId,如果相等则保持不变
	 * @param menuItems 
	 * @return JSONArray
	 */
	private static JSONArray sortByViewId(JSONArray menuItems) {
		try {	
			for(int i=0; i<menuItems.length(); i++) {
				JSONObject j1 = menuItems.getJSONObject(i);
				// Every item must carry a numeric viewId; a missing or non-numeric one throws, the
				// catch swallows it and the array is returned partly sorted.
				int value1 = Integer.parseInt(j1.get("viewId").toString());
				for(int k=i+1; k<menuItems.length(); k++) {
					JSONObject j2 = menuItems.getJSONObject(k);
					int value2 = Integer.parseInt(j2.get("viewId").toString());
					if(value1>value2) {
						JSONObject temp = menuItems.getJSONObject(k);				
						menuItems.put(k, menuItems.getJSONObject(i));
						menuItems.put(i, temp);
						// After a swap, position i holds the smaller item, so comparisons continue
						// against its value.
						value1 = value2;
					}
				}
			}
		} catch(Exception e) {
			
		}
		return menuItems;
	}
	
	/**
	 * 停止滚动
	 */
	public void stopScrolling(){
		if(this.scrollView != null){
			// 如果没有回退到主线程,无效
			this.activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					scrollView.stop();
				}				
			});
		}
	}
	
	/**
	 * 判断滚动状态.
	 * true表示还没停止,false表示已经停止
	 */
	public boolean isScrolling() {
		if(this.scrollView == null) {
			return false;
		}
		return this.scrollView.isScrolling();
	}
	
	
	/**
	 * Returns the viewId of the first menu button whose viewName matches value, or -1 when none
	 * does; buttons with an empty viewName are skipped.
	 */
	public static int getViewIdByName(String value) {
		List<TabButton> listSides = SideMenuAdapter.menuButtons;
		for(int i=0; i<listSides.size(); i++) {
			String viewname = listSides.get(i).style.viewName;
			if(viewname !=null && viewname.length() > 0) {
				if(StringUtils.matches(value, viewname)) {
					return listSides.get(i).style.viewId;
				}
			}
		}
		return -1;
	}
}
