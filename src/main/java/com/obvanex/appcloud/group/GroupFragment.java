/*
 * Discover tab fragment that shows an auto-rotating image gallery header above a pull-to-refresh
 * web page. Nearly all view work goes through one handler: lifecycle callbacks, visibility
 * changes, page listeners and pull events post message codes to it. The handler then moves the
 * gallery, rebuilds it from the group manager's JSON, attaches or reloads the footer web view, and
 * expands or collapses the group view. The handler and web view are created only by the activity
 * constructor, and `onCreate` reads the "url_arg" and "scroller" arguments that the later steps
 * use.
 */
package com.obvanex.appcloud.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.ZoomImageView;
import com.obvanex.appcloud.core.appui.clazz.pulltorefreshbase.PullToRefreshBase;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.core.layout.PullToRefreshWebView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现tab
 */
public final class GroupFragment extends BaseTabFragment implements
		ViewSwitcher.ViewFactory {
	public Context context;
	protected View rootView;
	private String urlArg;

	public LinearLayout galleryContainer;
	public ImageView factoryImage;
	public LinearLayout coverView;
	public GroupView groupView;
	public LinearLayout headLayout;
	public RelativeLayout footLayout;
	public PullToRefreshWebView refreshView;
	FrameLayout.LayoutParams fullParams;
	LinearLayout.LayoutParams headParams;
	FrameLayout.LayoutParams containerParams;

	public ZoomPagerAdapter adapter;
	/**
	 * Becomes true once msgLoadPage has attached the web page; `onResume` refreshes the node only
	 * after that.
	 */
	public boolean pageReady;
	// 轮播方向：true 时向前翻页
	public boolean reverse;

	/**
	 * 消息
	 */
	protected final int msgAutoScroll = 1;
	protected final int msgStopScroll = 2;
	protected final int msgResumeScroll = 3;
	protected final int msgSetIndex = 4;
	protected final int msgLoadPage = 6;
	protected final int msgReloadGallery = 7;
	protected final int msgInit = 89;

	/**
	 * Delay in milliseconds before each automatic page change, including after a resume or when a
	 * drag ends.
	 */
	protected final long scrollDelayMs = 5000;

	private AppcloudActivity activity;

	/**
	 * Matches `galleryUrls` by index: entry i is the link opened when gallery page i is clicked,
	 * and it stays null if that JSON entry failed to parse.
	 */
	public String[] galleryHrefs;
	/**
	 * Gallery page the auto scroll last moved to; message 525 also uses it to choose the
	 * background bitmap.
	 */
	private int currentIndex = 0;



	// 构造函数
	public GroupFragment() {
	}

	public GroupFragment(AppcloudActivity a) {
		super((byte) 0);
		this.context = a;
		// One handler serves every message code below, so gallery, footer and pull updates run in
		// the order they were posted.
		handler = new ActivityHandler(activity) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Moves back and forth instead of wrapping: with 3 pages the sequence is 0, 1, 2
				// (reverse set because 2 >= 3-1), 1, 0 (reverse cleared), 1, and so on.
				case msgAutoScroll:
					if (reverse) {
						currentIndex = viewPager.getCurrentItem() - 1;
						if (currentIndex < 0) {
							currentIndex = 0;
						}
						if (currentIndex == 0) {
							reverse = false;
						}
					} else {
						currentIndex = viewPager.getCurrentItem() + 1;
						if (currentIndex >= viewPager.getAdapter().getCount() - 1) {
							reverse = true;
						}
					}
					viewPager.setCurrentItem(currentIndex);

					// `scheduleAutoScroll` and the idle listener can queue extra msgAutoScroll
					// messages, so pending ones are dropped here and only one stays queued.
					if(handler.hasMessages(msgAutoScroll)){
						handler.removeMessages(msgAutoScroll);
					}
					handler.sendEmptyMessageDelayed(msgAutoScroll, scrollDelayMs);
					break;
				case msgStopScroll:
					if (handler.hasMessages(msgAutoScroll)) {
						handler.removeMessages(msgAutoScroll);
					}
					break;
				case msgResumeScroll:
					handler.sendEmptyMessageDelayed(msgAutoScroll, scrollDelayMs);
					break;
				case msgSetIndex:
					currentIndex = msg.arg1;
					break;
				case msgLoadPage:
					// The footer reuses the web view's pull-to-refresh view and attaches the web
					// view only into an empty footer, so it is never added twice.
					refreshView = webLayout.refreshWebView;
					webLayout.pageUrl = urlArg;
					if (footLayout != null && footLayout.getChildCount() == 0) {
						footLayout.addView(webLayout);
					}

					// 设置下拉拖动监听
					refreshView
							.setOnPullListener(new PullToRefreshBase.OnPullListener() {
								@Override
								public void onPull(float offset) {
									Message mg = new Message();
									mg.arg1 = (int) offset;
									mg.what = 5;
									handler.sendMessage(mg);
								}
							});

					pageReady = true;

					groupView.expand();

					// 取得浏览器焦点
					if (webLayout.requestFocus()) {
						Log.v("Orin", "------------------------------获得焦点");
						activity.layoutController = webLayout;
					}
					// Clears the loading flag that msgInit set.
					AppConfig.groupPageLoading = false;
					break;
				case msgReloadGallery:
					// The clickable pager is created lazily and replaces whatever the head layout
					// held.
					if (viewPager == null) {
						headLayout.removeAllViews();
						viewPager = new ClickViewPager(context);
						headLayout.addView(viewPager);
					}
					
					JSONArray objGalleryArray = activity.uiManager.groupManager.objGalleryArray;
					galleryUrls = new String[objGalleryArray.length()]; 
					galleryHrefs  = new String[objGalleryArray.length()]; 
					for (int i = 0; i < objGalleryArray.length(); i++) {
						try {
							JSONObject entry = objGalleryArray.getJSONObject(i);
							galleryUrls[i] = entry.getString("url");
							// "attachment" holds a JSON object as a string, so it is parsed again
							// to reach "href".
							entry = new JSONObject(entry.getString("attachment"));
							galleryHrefs[i] = entry.getString("href");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					imageHolder.loadImages(galleryUrls);
					break;
				case msgInit:
					// Acts only when the footer is empty: it reloads the existing web view if it
					// has a refresh view, and otherwise builds and loads a new one.
					if(footLayout!= null && footLayout.getChildCount()== 0){
						if(webLayout != null && webLayout.refreshWebView != null ){
							webLayout.reload();
						}else{
							webLayout = new BrowserView(context);
							webLayout.loadUrl(urlArg);
						}
						footLayout.removeAllViews();
						footLayout.addView(webLayout);
						AppConfig.groupPageLoading = true;
						AppConfig.groupPageStarted = true;
					}
					break;
				// Posted by `requestGalleryRefresh`: restarts auto scrolling and sets the switcher
				// background to the Left, Middle or Right bitmap for index 0, 1 or any higher
				// index.
				case 525:
					scheduleAutoScroll();
					if (currentIndex == 0) {
						imageSwitcher.setBackground(new BitmapDrawable(
								imageHolder.bitmaps.get(TabImageHolder.ImagePosition.Left)));
					} else if (currentIndex == 1) {
						imageSwitcher.setBackground(new BitmapDrawable(
								imageHolder.bitmaps.get(TabImageHolder.ImagePosition.Middle)));
					} else {
						imageSwitcher.setBackground(new BitmapDrawable(
								imageHolder.bitmaps.get(TabImageHolder.ImagePosition.Right)));
					}
					break;
				// Pull events: a positive offset while `dragOffset` is 0 expands and sets cover
				// alpha 80; a negative offset at `maxOffset` collapses and sets alpha 100.
				case 5:
					if(groupView.dragOffset == 0 && msg.arg1 >0){
						groupView.expand();
						coverView.getBackground().setAlpha(80);
					}else if(groupView.dragOffset == groupView.maxOffset && msg.arg1 < 0){
						groupView.collapse();
						coverView.getBackground().setAlpha(100);
					}
					break;
				}
			}
		};
		this.activity = a;
		tabUrl = "first";
		imageHolder = new TabImageHolder(this);
		webLayout = new BrowserView(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// `getArguments` must have been set, as `TabFragment` does, or these reads have no bundle.
		urlArg = bundle.getString("url_arg");
		tabTitle = bundle.getString("scroller");
		// Routes connector messages to this fragment's handler.
		if (connector != null) {
			connector.handler = handler;
		}
		Log.v("Orin", "------------------------first on create");
		
		// Passes the scroller URL to the group manager together with the flag false.
		if (tabTitle != null && activity.uiManager.groupManager != null) {
			activity.uiManager.groupManager.setNodeString(tabTitle, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("Orin", "---------------------------------creat first frag view:");
		// The root view is inflated once and reused each time the view is recreated;
		// `onDestroyView` detaches it so it can be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.group_fragment, container,
					false);
			// 图片切换器
			galleryContainer = (LinearLayout) rootView
					.findViewById(R.id.gallery_height);
			imageSwitcher = (ImageSwitcher) rootView
					.findViewById(R.id.gallery_background);
			imageSwitcher.setFactory(this);
			coverView = (LinearLayout)rootView.findViewById(R.id.gallery_cover);
			coverView.setBackgroundColor(Color.BLACK);
			// Alpha 70 of 255 makes the black cover a light dim over the gallery; pull events
			// later change it to 80 or 100.
			coverView.getBackground().setAlpha(70);
			Log.v("Orin", "----------------------------->>>>>"+ coverView.isShown());
			
			groupView = (GroupView) rootView.findViewById(R.id.vertu);

			fullParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			headParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			Log.v("Orin", "-------------------------------UI style:"+AppConfig.uiStyle);
			// Styles above 30 use an 85dp top margin and styles below 10 use 100dp, and each sets
			// the head height for three of its styles. Other styles keep margin 0 and a
			// `WRAP_CONTENT` head.
			if (AppConfig.uiStyle > 30) {
				fullParams.topMargin = DisplayUtils.dpToPx(85);
				if (AppConfig.uiStyle == 32 || AppConfig.uiStyle == 31) {
					headParams.height = DisplayUtils.dpToPx(130);
				} else if (AppConfig.uiStyle == 33) {
					headParams.height = DisplayUtils.dpToPx(145);
				}
			} else if (AppConfig.uiStyle < 10) {
				fullParams.topMargin = DisplayUtils.dpToPx(100);
				if (AppConfig.uiStyle == 4) {
					headParams.height = DisplayUtils.dpToPx(145);
				} else if (AppConfig.uiStyle == 3 || AppConfig.uiStyle == 2) {
					headParams.height = DisplayUtils.dpToPx(130);
				}
			}
			// The gallery and cover span margin plus head height, for example 85dp + 145dp = 230dp
			// for style 33. Both share this one params object.
			containerParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, fullParams.topMargin
							+ headParams.height);

			groupView.setLayoutParams(fullParams);
			coverView.setLayoutParams(containerParams);
			galleryContainer.setLayoutParams(containerParams);

			headLayout = (LinearLayout) rootView.findViewById(R.id.vertu_head);
			footLayout = (RelativeLayout) rootView
					.findViewById(R.id.vertu_foot);
			headLayout.setLayoutParams(headParams);

			// webView内容
			webLayout.loadUrl(urlArg);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		if (visible) {
			AppConfig.discoverTabShown = true;
			AppConfig.groupNavShown = true;
			AppConfig.otherTabShown = false;
			// Marks this tab's URL as the connector's current name; `onResume` compares against
			// it.
			connector.name = urlArg;
			activity.uiManager.groupManager.setCurFragment(this);
			
			if (urlArg != null) {
				// Loads the page if the web view has no view for the URL yet; otherwise it reuses
				// that view, makes it the controller and asks the data loader to load the URL
				// again.
				if(webLayout.findView(urlArg) == null){
					webLayout.loadUrl(urlArg);
				}else{
					activity.layoutController = webLayout;
					if (footLayout.getChildCount() == 0) {
						// msgInit re-attaches the web view only if the footer was emptied.
						handler.sendEmptyMessage(msgInit);
					}
					activity.dataLoader.load(urlArg, null);
				}
			}
			// Auto scroll starts only when the gallery has at least two images.
			if(imageHolder.views.size() > 1){
				scheduleAutoScroll();
			}
			// Status bar dark mode is off while this tab is visible and turned back on when it is
			// hidden.
			AppcloudActivity.setStatusBarDarkMode(activity, false);
		} else {
			AppcloudActivity.setStatusBarDarkMode(activity, true);
			handler.sendEmptyMessage(msgStopScroll);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The names are compared with `==`, so this passes only when `connector.name` holds the
		// same String object as `urlArg`.
		if (urlArg != null && pageReady && connector.name == urlArg) {
			AppConfig.discoverTabShown = true;
			AppConfig.groupNavShown = true;
			AppConfig.otherTabShown = false;
			activity.uiManager.groupManager.refreshNode();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("Orin", "________________fragment out");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Orin", "________________fragment Des");
		// The cached root view still has the old container as its parent, so it is removed here
		// before `onCreateView` returns it again.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops all pending messages so no auto scroll or page load runs after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		Log.v("Orin", "________________fragment all Des");

	}

	/**
	 * 自动轮播
	 */
	public void scheduleAutoScroll() {
		// The first page change happens 5 seconds later.
		handler.sendEmptyMessageDelayed(msgAutoScroll,scrollDelayMs);
	}

	@Override
	public View makeView() {
		// Called by the image switcher for each child view it needs; `factoryImage` keeps only the
		// latest one created.
		factoryImage = new ImageView(context);
		factoryImage.setScaleType(ImageView.ScaleType.CENTER);
		factoryImage.setBackgroundColor(Color.LTGRAY);
		return factoryImage;
	}

	/**
	 * Static, so every instance shares the same URL array, and each gallery reload replaces it.
	 */
	public static String[] galleryUrls;
	
	
	/**
	 * Links the gallery pager to the background switcher: dragging stops auto scroll, idle
	 * schedules the next step, and selecting a page swaps the background bitmap.
	 */
	public final class GalleryPageListener implements ViewPager.OnPageChangeListener {
		private int page = 0;
		private ImageSwitcher switcher;
		private TabImageHolder gallery;

		public GalleryPageListener(ImageSwitcher switcher, TabImageHolder gallery) {
			this.switcher = switcher;
			this.gallery = gallery;
			page = viewPager.getCurrentItem();
		}

		boolean scrolling = false;

		/**
		 * State changed listener
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			// Each idle state queues another msgAutoScroll; the handler removes duplicates when
			// one fires.
			switch(state){
			case ViewPager.SCROLL_STATE_IDLE:
				handler.sendEmptyMessageDelayed(msgAutoScroll, scrollDelayMs);
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				handler.sendEmptyMessage(msgStopScroll);
				break;
			}
		}

		/**
		 * Page scrolled listener
		 */
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		/**
		 * page selected listener
		 */
		@Override
		public void onPageSelected(int position) {
			// Only pages 0, 1 and 2 have bitmaps, so selecting any higher page leaves the
			// background as it was.
			page = position;
			if (page == 0) {
				switcher.setBackground(toDrawable(gallery.bitmaps.get(TabImageHolder.ImagePosition.Left)));
			} else if (page == 1) {
				switcher.setBackground(toDrawable(gallery.bitmaps
						.get(TabImageHolder.ImagePosition.Middle)));
			} else if (page == 2) {
				switcher.setBackground(toDrawable(gallery.bitmaps
						.get(TabImageHolder.ImagePosition.Right)));
			}
			
		}

		private Drawable toDrawable(Bitmap bitmap) {
			return new BitmapDrawable(bitmap);
		}

	}
	

	public void setGalleryImages(List<ZoomImageView> views) {
		if (viewPager != null) {
			// The adapter is set once; later calls keep it and ignore the new view list.
			if (viewPager.getAdapter() == null ) {
				adapter = new ZoomPagerAdapter(views);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(currentIndex, true);
			} else {
				views.size();
			}
			// Both listeners are set again on every call, replacing the earlier ones.
			viewPager.setOnPageChangeListener(new GalleryPageListener(imageSwitcher, imageHolder));
			viewPager.setOnPageClickListener(new ClickViewPager.OnPageClickListener() {
				@Override
				public void onPageClick(int position) {
					// Opens the clicked page's link in "window" mode, and ignores clicks without a
					// parsed href.
					if (galleryHrefs != null && galleryHrefs[position] != null) {
						activity.appLauncher.dispatch(galleryHrefs[position],"window");
					}
				}
			});
		}	
	}
	
	@Override
	public boolean markNeedsReload() {
		// Asks for a reload only once the gallery holder has at least one view.
		if (imageHolder.views.size() == 0) {
			return false;
		}
		Log.v("Orin", "------------------------force refresh:");
		return true;
	}
	
	public void requestGalleryRefresh(){
		Message m = new Message();
		m.what = 525;
		// Zero delay still queues the message, so the refresh runs after the messages already in
		// the queue.
		handler.sendMessageDelayed(m, 0);
	}

	/**
	 * Posts msgLoadPage so the footer page is attached, the pull listener set and the group view
	 * expanded on the handler.
	 */
	@Override
	public void onHidden() {
		// 更新页面
		handler.sendEmptyMessage(msgLoadPage);
	}

	@Override
	public void loadContent() {
		// Posts msgInit, which attaches or reloads the web view only if the footer is empty.
		handler.sendEmptyMessage(msgInit);
		
	}

}
