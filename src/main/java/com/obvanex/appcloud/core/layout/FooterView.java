/*
 * Builds a paged footer tab bar: a vertical container holds a horizontal scroll view around a
 * table of TabButtons, with a radio-group page indicator below it. loadData(JSONArray) rebuilds
 * the buttons from a style array, splitting them into rows that span whole screen widths, and
 * clicks tab 0 while no tab has been chosen yet. Touches on the scroll view go to a
 * GestureDetector whose callbacks drag the table and flip pages on a fling; on ACTION_UP the view
 * snaps to a page when no fling happened. Tab clicks go through tabListener, which marks the
 * matching button active, switches the group manager for ids 1000 to 1002 and opens the tab's
 * link. Results reported by the browser view can also select a tab through each button's filter.
 */
package com.obvanex.appcloud.core.layout;

import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.config.ItemData;
import com.obvanex.appcloud.core.event.ClickDispatcher;
import com.obvanex.appcloud.core.event.ClickListener;
import com.obvanex.appcloud.core.layout.webcache.WebviewCacheNotifier;
import com.obvanex.appcloud.group.UIService;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部View
 */
public final class FooterView extends StyledLayout implements GestureDetector.OnGestureListener {
	
	/**
	 * Static, so the chosen tab is shared by every FooterView; -1 means none chosen yet, which
	 * makes loadData click tab 0.
	 */
	public static int lastSelected = -1;
	
	/**
	 * Indicator radio buttons get ids 100, 101 and so on, so page i maps to id i + 100.
	 */
	private final int indicatorIdBase = 100;
	private int columnsPerPage;
	private int minPages;
	
	private int layoutMode = 0;
	
	private TableLayout table;

	private RadioGroup indicator;
	private HorizontalScrollView scrollView;
	private LinearLayout container2;
	
	/**
	 * Buttons in the order they were added across all rows; cleared and refilled by each loadData.
	 */
	private List<TabButton> items = new ArrayList<TabButton>();
	
	private GestureDetector gestureDetector;
	/**
	 * Index of the page scrolled into view; goToPage keeps it within 0 to pageCount - 1.
	 */
	private int currentPage;
	private int pageCount;		//页面总数
    public FooterView(AppcloudActivity activity) {
    	super(activity);
    	container2 = new  LinearLayout(activity);
    	container2.setId(R.id.bottom);
    	container2.setOrientation(LinearLayout.VERTICAL);
    	container2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	scrollView = new HorizontalScrollView(activity);
    	scrollView.setId(R.id.footer_container);
    	scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	
    	FrameLayout.LayoutParams   tableParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);    	
    	 	
    	table = new TableLayout(activity);
    	table.setId(R.id.footer_main);
    	
    	indicator = new RadioGroup(activity);
    	indicator.setId(R.id.indicator);
    	indicator.setOrientation(LinearLayout.HORIZONTAL);
    	indicator.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
    	
    	scrollView.addView(table, tableParam);
    	container2.addView(scrollView);
    	container2.addView(indicator);
        // container2 becomes the container view used by StyledLayout.
        this.container = container2;
        table.setStretchAllColumns(true);
        this.columnsPerPage = 5;
        this.minPages = 1;
        
        gestureDetector = new GestureDetector(this);
        currentPage = 0;
        pageCount = 0;
        
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cleared before the detector runs, so onFling, called from gestureDetector on
				// this same event, can set it before the ACTION_UP check below.
				scrollLocked = false;  
				
				gestureDetector.onTouchEvent(event);
				if (event != null) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							if (!scrollLocked) {
								int scrollx = scrollView.getScrollX();
								// With a screen width of 1080 on page 0, a scroll of 540 or more
								// goes to page 1 and less snaps back to page 0; goToPage ignores
								// pages out of range.
								if (scrollx >= DisplayUtils.screenWidth * currentPage + DisplayUtils.screenWidth / 2) {
									goToPage(currentPage + 1);
								} else if (scrollx < DisplayUtils.screenWidth * currentPage - DisplayUtils.screenWidth / 2) {
									goToPage(currentPage - 1);
								} else {
									goToPage(currentPage);
								}
							}
							break;
							
						default:
							break;
					}
				}
				
				// Returning true consumes every touch, so the scroll view does no scrolling of its
				// own and onScroll moves it instead.
				return true;
			}
		});
        scrollLocked = false;
        
        tabListener = new ClickListener() {
			
			@Override
			public void onClick(int tabId) {
				// A click on the tab that is already selected does nothing.
				if(lastSelected < 0 || lastSelected != tabId) {
					// activeId takes the clicked tab's id and its URL is opened after the switch
					// below; the first build's click (tab 0, before any tab is chosen) opens nothing.
					activeId = lastSelected < 0 && tabId == 0 ? -1 : tabId;
					// Every active button is deactivated, then each button whose viewId equals
					// tabId is activated and recorded in lastSelected.
					for (TabButton item : items) {
						if (item.isActive()) {
							item.setActive(false);
						}
						
						if (!item.isActive() && tabId == item.style.viewId) {
							lastSelected = tabId;
							item.setActive(true);
						}
					}
					
					// Ids 1000 to 1002 switch the group manager style; 1001 and 1002 point
					// layoutController at browserView, so the link opened below loads there.
					if(tabId == 1000) {
						activity.uiManager.groupManager.setStyle(0);
						if(activity.uiManager.groupManager.curFragment != null){
							activity.uiManager.groupManager.curFragment.markNeedsReload();
							activity.uiManager.groupManager.curFragment.setUserVisibleHint(true);
						}
						// Any exception here is swallowed, and layoutController keeps its earlier
						// value.
						try{
							if(AppConfig.reuseFragment){
								activity.layoutController = activity.uiManager.groupManager.curFragment.webLayout;
							}
						}catch (Exception e) {
						}
						activity.uiManager.groupManager.showFragment();
						AppConfig.tabsVisible = true;
					}else if(tabId == 1001) {
						activity.layoutController = activity.layout.browserView;
						activity.uiManager.groupManager.setStyle(1);
						AppConfig.tabsVisible=false;
						activity.uiManager.groupManager.setTabHttp(1);
					}else if(tabId == 1002) {
						activity.layoutController = activity.layout.browserView;
						activity.uiManager.groupManager.setStyle(2);
						AppConfig.tabsVisible=false;
						activity.uiManager.groupManager.setTabHttp(2);
					}
					for (TabButton item : items) {
						if(activeId == item.style.viewId){
							String aurl = item.style.href;
							// A tab with a target, or a link that is no page, is opened by its button's own dispatch.
							if(aurl != null && aurl.startsWith("http") && (item.style.target == null || item.style.target.length() == 0)){
								activity.layoutController.openUrl(aurl);
							}
						}
					}
				}
			}
		};
		
		// Parses the result text into parameters and takes the value for resultName. It then
		// clicks the first button whose filter gives the same key a case-insensitively equal
		// value; onMatched runs even when that button is already active.
		ResultCallback mSubmitResultCallback = new ResultCallback()
        {
            @Override
            public void onResult(String text, String resultName)
            {
                Map< String, String > map = StringUtils.parseParams( text );
				String value = null;
				if( map.containsKey( resultName ) )
				{
					value = map.get( resultName );
				}
				if( value != null )
				{
					if( tabListener != null )
					{
						List<TabButton> items = FooterView.this.items;
						TabButton target = null;
						for( int i = 0; i < items.size(); i++ )
						{
							TabButton item = items.get( i );
							ItemData d = item.style;
							String filter = d.filter;
							if( filter != null && filter.length() > 0 )
							{
								Map< String, String > filterMap = StringUtils.parseParams( filter );
								if( filterMap.containsKey( resultName ) )
								{
									String filterValue = filterMap.get( resultName );
									if( filterValue.equalsIgnoreCase( value ) )
									{
										target = item;
										break;
									}
								}
							}
						}
						if( target != null )
						{
							target.onMatched();
							if( ! target.isActive() )
							{
								tabListener.onClick( target.style.viewId );
							}
						}
					}
				}
            }
        };
        // The browser view calls this callback with its results.
        activity.layout.browserView.register( mSubmitResultCallback );
        uiService = UIService.getInstance(activity);
    }
    
    
	private boolean scrollLocked;
	
	public ClickListener tabListener;

	/**
	 * Static; the id of the tab whose link onClick opens, with -1 opening none.
	 */
	public static int activeId = -1;
	
	public UIService uiService;
	
	@Override
	public void loadData(JSONArray style) {
		// Null or empty input keeps the current buttons and pages.
		if(style == null || style.length() == 0){
			return;
		}
		currentPage = 0;
		pageCount = 0;
		
		table.removeAllViews();
		items.clear();
		
		// 最终页数
		int targetPageCount = minPages;
		
		// 按默认的列数，计算总页数
		int colCount = columnsPerPage > style.length() ? style.length() : columnsPerPage;
		// With 7 items and 5 columns: colCount 5, pageCountByDefault 1, targetPageCount 1,
		// itemCountPerRow 1, pageCount (7 + 4) / 5 = 2. The result is one row of 5 + 2 = 7 buttons
		// spanning two screen widths, with two indicator dots.
		int pageCountByDefault = style.length() / colCount;
		
		if (pageCountByDefault < minPages)
			targetPageCount = minPages;
		else 
			targetPageCount = pageCountByDefault;
		
		// targetPageCount is the number of rows built; pageCount is the item count divided by
		// targetPageCount * colCount, rounded up, and sets the table's width in screens.
		int itemCountPerRow = style.length() / (targetPageCount * colCount);
		
		pageCount = (style.length() + targetPageCount * colCount - 1) / (targetPageCount * colCount);
		
		// 创建指示器
		int pages = pageCount;
		indicator.removeAllViews();
		indicator.clearCheck();
		// A single page gets no indicator dots.
		if (pages >= 2) {
			for (int i = 0; i < pages; i ++){
				RadioButton radioButton = new RadioButton(activity);
				radioButton.setId(i + indicatorIdBase);
				
				radioButton.setButtonDrawable(R.drawable.indicator);
				
				indicator.addView(radioButton, new RadioGroup.LayoutParams(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10)));
			}
			indicator.check(indicatorIdBase);
		}
		// The remainder is handed out colCount at a time to the earliest rows. With 12 items:
		// targetPageCount 2, itemCountPerRow 1, flag 2, so the rows hold 5 + 2 = 7 and 5 buttons.
		int flag = style.length() % (targetPageCount * colCount);
		int index = 0;
		for (int i = 0; i < targetPageCount; i ++) {
			int currentRowItemCount =   itemCountPerRow * colCount;
			if(flag-colCount>=0)
				currentRowItemCount += colCount;
			else if(flag-colCount<0){
				currentRowItemCount += flag;
				
			}
			flag =flag-colCount;
			if(flag<0)
				flag = 0;
			addRow(style, index, currentRowItemCount);
			index += currentRowItemCount;
		}
		
		// Clicking 0 selects a viewId-0 button without opening its link; when autoSelectFirstTab
		// is on, tab 1000 is then clicked and its link opened.
		if(lastSelected == -1) {
			tabListener.onClick(0);
			if(AppConfig.autoSelectFirstTab){
				tabListener.onClick(1000);
				activeId = 1000;
			}
		}
		// Hands the rebuilt button list to the cache notifier.
		WebviewCacheNotifier.getInstance().init(WacoApplication.getContext(), items);
		
	}
	
	/**
	 * Adds one TableRow holding itemCount buttons taken from style starting at startIndex. It
	 * stops early, without adding the row to the table, when an entry is not a JSON object.
	 */
	private void addRow(JSONArray style, int startIndex, int itemCount) {
		if (style != null) {
			TableRow row = new TableRow(activity);
			for (int i = 0; i < itemCount; i ++) {
				// startIndex advances with each button, so the row takes consecutive entries.
				int index = startIndex++;
				JSONObject itemStyle = style.optJSONObject(index);
				if(itemStyle == null) {
					return;
				} 
				final TabButton button = new TabButton(activity);
				button.parseStyle(itemStyle);
				button.applyStyle();
				button.setClickListener(tabListener);
				// 记下此页在服务端的时间, 之后的更新再标记
				button.clickDispatcher.setCallback(new ClickDispatcher.ClickCallback() {
					@Override
					public void onClick() {
						WebviewCacheNotifier.getInstance().needsReload(button.style.href);
					}
				});

				// Buttons with viewId 1001 or 1002 store their href in the group manager's mHttp
				// or rHttp, which the tabListener's switch relies on for those ids.
				String itemViewId = JsonUtils.getString(itemStyle,
						"viewId", "");
				if (itemViewId.equalsIgnoreCase("1001")) {
					activity.uiManager.groupManager.mHttp = JsonUtils.getString(itemStyle,
							"href", "");
				}
				else if (itemViewId.equalsIgnoreCase("1002")) {
					activity.uiManager.groupManager.rHttp = JsonUtils.getString(itemStyle,
							"href", "");
				}
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.topMargin = 0;
				params.bottomMargin = 0;
				params.weight = 1.0f;
				row.addView(button, i, params);
				items.add(button);
			}
			
			// Each row is pageCount screen widths wide, so the stretched columns spread the
			// buttons across all pages.
			TableLayout.LayoutParams tableParam = new TableLayout.LayoutParams(
					pageCount * DisplayUtils.screenWidth,
					TableLayout.LayoutParams.WRAP_CONTENT);
			tableParam.width = pageCount * DisplayUtils.screenWidth;
			tableParam.gravity = Gravity.CENTER_VERTICAL;
			table.addView(row, tableParam);
		}
	}

	@Override
	public void applyStyle(JSONObject style) {
		super.applyStyle(style);
		if(style != null){
			if (style != null) {
				
				if(!style.isNull("layout")){
					layoutMode = JsonUtils.getInt(style, "layout", layoutMode);
				}

				// The change to the layout rules is posted to run later on the UI thread; layout
				// modes other than 1 and 2 leave the params alone.
				if( layoutMode == 2 ){
					container2.post(new FooterAlignBottomRunnable(this));
					
				}else if( layoutMode == 1 ){
					container2.post(new FooterAboveBottomRunnable(this));
				}
				
			}
			// These run after layoutMode was read above, so the values from the style only affect
			// the posted runnable. The defaults then take their place for the next
			// loadData(JSONArray).
			minPages = StyledLayout.defaultMinPages;
			columnsPerPage = StyledLayout.defaultColumnsPerPage;
			layoutMode = StyledLayout.defaultLayoutMode;
		}
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.v("footer",  "xxx-: fling:"+distanceX);
		// Only logs; the fling is handled either way.
		if(e1 == null) {
			Log.v("footer",  "xxx-: touch event1 is null:"+distanceX);
		}
		// GestureDetector passes the horizontal fling velocity here, in pixels per second. Above
		// 300 the page flips, and a negative value (finger moving left) goes to the next page.
		if (Math.abs(distanceX) > 300) {
			if (distanceX < 0)
				goToPage(currentPage + 1);
			else 
				goToPage(currentPage - 1);
		} else {
			goToPage(currentPage);
		}
		// Stops the ACTION_UP snap in onTouch from overriding the page chosen by the fling.
		scrollLocked = true;
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.v("footer",  "xxx-: scroll,distanceX="+distanceX+"--xoffset:"+scrollView.getScrollX());
		// GestureDetector gives a positive distance when the finger moves left, which raises
		// scrollX so the table follows the finger.
		scrollView.scrollBy((int)distanceX, 0);
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private void goToPage(int pageIndex) {
		// An index out of range does nothing, and the scroll position stays where it was dragged.
		if (pageIndex >= 0 && pageIndex < pageCount) {
			scrollView.scrollTo(DisplayUtils.screenWidth * pageIndex, 0);
			currentPage = pageIndex;
			// Checks the indicator dot for this page; with fewer than two pages no dots exist.
			indicator.check(currentPage + indicatorIdBase);
		}
	}

	/**
	 * Returns the viewId of the first button whose non-empty filter StringUtils.matches the key,
	 * or -1 when none does.
	 */
	public int findTabIdByKey( String key )
	{
		List< TabButton > items = this.items;
		int tabId = -1;
		for( int i = 0; i < items.size(); i++ )
		{
			TabButton item = items.get( i );
			ItemData d = item.style;
			String filter = d.filter;
			if( filter != null && filter.length() > 0 )
			{
				if( StringUtils.matches( key, filter ) )
				{
					tabId = d.viewId;
					break;
				}
			}
		}
		return tabId;
	}
}
