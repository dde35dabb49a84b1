/*
 * Controls the tabbed "main" fragment and its GroupHeaderLayout header, and loads the node data
 * that feeds the gallery. It reads and writes several AppConfig flags: keepFinder, finderShown,
 * musicPageOpen and needRefresh. setStyle, refreshNode, onResume and onStop work together through
 * these flags and through the step count stored in the shared UIServiceConnector. setNodeString
 * fetches data at a host address, falling back to the cache, and posts message 7 to the
 * connector's handler when a gallery array is found. setMusicPanel shows a share/download popup
 * for the current song.
 */
package com.obvanex.appcloud.core.appui.api;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.appui.beans.AppDataBean;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.layout.PhotoPickerPopup;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.download.DataLoadTask;
import com.obvanex.appcloud.group.BaseTabFragment;
import com.obvanex.appcloud.group.GroupHeaderLayout;
import com.obvanex.appcloud.group.TabContent;
import com.obvanex.appcloud.group.TabFragment;
import com.obvanex.appcloud.group.UIServiceConnector;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.CacheManager;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_API extends BaseApi {

	// 提供给JS的接口名字
	private static final String INTERFACE_NAME = "page_api";
	// 中间部分的fragment
	public TabFragment mMainPanel;
	public String cHttp;
	public String mHttp;
	public String rHttp;
	public GroupHeaderLayout mFinder;
	public BaseTabFragment curFragment;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	public boolean scrollerType;
	public UIServiceConnector mData;
	AppcloudActivity activity;
	public String node = "&node=focus";
	public String nodeFromUrl;
	public DataLoadTask mNodeDataLoad = null;
	/**
	 * Volatile because it is written from the load task's callback; it is set only when neither a
	 * good response nor cached data is available.
	 */
	public volatile boolean mNodeLoadFailed = false;
	public ArrayList<TabContent> tabs;
	ArrayList<String> tabTitles;
	public int tabHttp = 0;
	public boolean mTabs = false;
	public int step;
	/**
	 * Filled from the "content" array of the node's "gallery_ad" object.
	 */
	public JSONArray objGalleryArray;

	public Page_API(AppcloudActivity activity) {
		super(activity);
		this.activity = activity;
		
		mData = UIServiceConnector.getInstance(WacoApplication.getContext());
		// step starts at 0. setStyle and setTabHttp later update it and the connector fields.
		this.step = 0;// 0为正常启动状态，1为分类界面，2为排行界面
	}

	/**
	 * Stores step in the connector's count, which refreshNode reads later. Step 0 fades in the
	 * header. Step 2 keeps the finder and restores the tab bar. Any other value clears keepFinder
	 * and restores the tab bar.
	 */
	public void setStyle(final int step) {
		this.step = step;
		mData.count = this.step;
		if (step == 0) {
			AppConfig.keepFinder = true;
			if (this.mFinder != null) {
				AlphaAnimation fa = new AlphaAnimation(0.0f, 1.0f);
				fa.setDuration(500);
				mFinder.startAnimation(fa);
				this.mFinder.setVisibility(View.VISIBLE);
			}
		} else if (step == 2) {
			AppConfig.keepFinder = true;
			restoreTabBar();
		} else {
			AppConfig.keepFinder = false;
			mData.count = this.step;
			restoreTabBar();
		}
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
	 * 设置当前的Fragment
	 * @param fragment
	 */
	public void setCurFragment(BaseTabFragment fragment) {
		this.curFragment = fragment;
	}

	// 绑定Tabs
	public void bindTabs(GroupHeaderLayout finder) {
		Log.e("DD", "bindtabs");
		// The fragment manager is captured here. addFindFragment, showFragment and delFindFragment
		// all depend on bindTabs having run first.
		fragmentManager = activity.getSupportFragmentManager();
		
		// Only the first call creates the TabFragment and registers it as the activity's group
		// manager. Later calls only switch to tab 0.
		if (mMainPanel == null) {
			mMainPanel = new TabFragment(finder);
			activity.groupManager = mMainPanel;
			addFindFragment();
		}
		mMainPanel.showTabs(0);
	}

	/**
	 * 添加中间部分的fragment
	 */
	public void addFindFragment() {
		if (activity.groupManager != null) {
			// The fragment is added under the tag "main" only if it is not already present;
			// otherwise the existing one is shown.
			if (fragmentManager.findFragmentByTag("main") == null) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(activity.groupManager, "main");
				// commitAllowingStateLoss lets the add go through even after the activity has
				// saved its state.
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				showFragment();
			}
		}
	}

	/**
	 * 显示当前的fragment
	 */
	public void showFragment() {
		if (fragmentManager != null) {

			// Shows the "main" fragment only when it is added and currently hidden.
			if (fragmentManager.findFragmentByTag("main").isAdded()) {
				if (fragmentManager.findFragmentByTag("main").isHidden()) {
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.show(fragmentManager.findFragmentByTag("main"));
					fragmentTransaction.commit();
				}
			}
		}
	}

	/**
	 * 当前的fragment进入后台
	 */
	public void delFindFragment() {
		if (fragmentManager.findFragmentByTag("main").isAdded()) {
			if (fragmentManager != null) {
				// Hides the "main" fragment only when it is currently visible.
				if (!fragmentManager.findFragmentByTag("main").isHidden()) {
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.hide(fragmentManager.findFragmentByTag("main"));
					fragmentTransaction.commit();
				}
			}
		}
	}

	public ArrayList<String> getTabList() {
		tabTitles = new ArrayList<String>();
		// Keeps the text before the first underscore of each tab title, for example "Pop_12"
		// becomes "Pop".
		for (TabContent content : tabs) {
			tabTitles.add(content.getTitle().split("_")[0]);
		}
		return tabTitles;
	}

	/**
	 * 绑定TabView和数据
	 */
	public boolean findToPager() {
		// Creates a new header with the pager id and binds the tabs to it.
		mFinder = new GroupHeaderLayout(activity);
		mFinder.setId(R.id.pager);
		bindTabs(mFinder);
		return true;
	}

	/**
	 * 刷新数据
	 */
	public void refreshNode() {
		// Does nothing unless refreshing is enabled.
		if (AppConfig.refreshEnabled) {
			// With no "main" fragment, the current page URL is reloaded. If a finder or music page
			// was flagged and the current URL is neither a music detail nor a music player page,
			// both flags are cleared first.
			if (AppConfig.mainActivity.getSupportFragmentManager().findFragmentByTag("main") == null) {
				if (!AppConfig.keepFinder && !AppConfig.musicPageOpen) {
				    //实现了刷新操作
					AppConfig.mainActivity.dataLoader.load(
							AppConfig.mainActivity.layoutController.pageUrl, null);
				} else {
					if (AppConfig.mainActivity.url != null) {
						if (!AppConfig.mainActivity.url
								.contains("musicdetails?appid=")
								&& !AppConfig.mainActivity.url
										.contains("musicplayer?appid=")) {
							AppConfig.musicPageOpen = false;
							AppConfig.keepFinder = false;
						}
					}
					AppConfig.mainActivity.dataLoader.load(
							AppConfig.mainActivity.layoutController.pageUrl, null);
				}
			} else {

				// With "main" visible, the finder flags are set, the fragment is shown, and
				// mData.name is loaded.
				if (!AppConfig.mainActivity.getSupportFragmentManager().findFragmentByTag("main").isHidden()) {

						Log.v("Mark",
									"--------------------------------->>>>>>>>>>>findpager info: "
											+ mData.count);
					
						AppConfig.keepFinder = true;
						AppConfig.finderShown = true;
						showFragment();
						activity.dataLoader.load(mData.name, null);
					
				}else{
					Log.v("Mark",
					"--------------------------------->>>>>>>>>>>findpager:"
							+ AppConfig.mainActivity.getSupportFragmentManager().findFragmentByTag("main")
									.isHidden());
					// With "main" hidden, count 2 keeps the finder and count 1 clears it, both
					// marking it not shown; any count then loads mData.tag.
					if (mData.count == 2) {
						AppConfig.keepFinder = true;
						AppConfig.finderShown = false;
					} else if (mData.count == 1) {
						AppConfig.keepFinder = false;
						AppConfig.finderShown = false;
					}activity.dataLoader.load(mData.tag, null);
				}
			}
		}
	}

	/**
	 * 將Tabs 放在最上位置
	 */
	public void makeViewToFront() {
		if (this.mFinder != null) {
			// The header is detached from any current parent first, because a view can have only
			// one parent. It is then re-added full-width to the middle section.
			ViewGroup parent = (ViewGroup) mFinder.getParent();
			if (parent != null) {
				parent.removeView(mFinder);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mActivity.layout.addViewWithParams(SectionLayout.middleTag,
					mFinder, params);
			mFinder.bringToFront();
			AppConfig.finderShown = true;
		}
	}

	/**
	 * 关闭Tabs
	 */
	public void closeFindPager() {
		// Expects mFinder to be set; clearTabs checks for this before calling.
		mFinder.setVisibility(View.GONE);
		AppConfig.finderShown = false;
		delFindFragment();
	}

	/**
	 * 删除Pager
	 */
	public void clearTabs() {
		if (mFinder != null) {
			closeFindPager();
			mActivity.layoutController.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the tabs, then fades the layout controller in over 500 ms.
	 */
	private void restoreTabBar() {
		clearTabs();

		AlphaAnimation fa = new AlphaAnimation(0.0f, 1.0f);
		fa.setDuration(500);
		mActivity.layoutController.startAnimation(fa);
		mActivity.layoutController.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取图片地址
	 * @param host			地址
	 * @param isBackgroud	是否是背景地址
	 */
	public void setNodeString(final String host, final boolean isBackgroud) {
		// The cached copy is read before loading starts; it is used when the response is not 200.
		final AppDataBean dataBean = CacheManager.getInstance(mActivity).getData(host);

		// Any load still running is cancelled, so only the latest host can fill objGalleryArray.
		if (mNodeDataLoad != null) {
			mNodeDataLoad.cancel(true);
			mNodeDataLoad = null;
		}
		mNodeDataLoad = new DataLoadTask(mActivity,
				new DataLoadTask.LoadCallback() {

					@Override
					public void onDataLoaded(AppDataBean data, int statusCode) {

						// Clears the reference first, so a later setNodeString does not cancel a
						// task that has already finished.
						mNodeDataLoad = null;

						if (mActivity.destroyed) {
							return;
						}

						// A 200 response is parsed directly. If isBackgroud is true, the data is
						// stored but not parsed.
						if (statusCode == 200) {

							nodeFromUrl = data.getData();
							JSONObject jsonObject = null;
							if (!isBackgroud) {
								try {
									jsonObject = new JSONObject(nodeFromUrl);
									// "gallery_ad" holds a JSON string that is parsed again, and
									// its "content" array becomes the gallery data.
									JSONObject jsonObject2 = new JSONObject(jsonObject.getString("gallery_ad"));
									objGalleryArray = JsonUtils.getArray(jsonObject2,"content");
									if (objGalleryArray != null) {
										if (mData.handler != null) {
											mData.handler.sendEmptyMessage(7);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (statusCode == DataLoadTask.defaultResult) {
							// For the default result the cached copy is used; if there is no
							// cache, nothing changes.
							if (dataBean != null) {
								nodeFromUrl = dataBean.getData();
								JSONObject jsonObject = null;
								if (!isBackgroud) {
									try {
										jsonObject = new JSONObject(
												nodeFromUrl);
										JSONObject jsonObject2 = new JSONObject(
												jsonObject
														.getString("gallery_ad"));
										objGalleryArray = JsonUtils.getArray(jsonObject2,
														"content");
										if (objGalleryArray != null) {
											if (mData.handler != null) {
												mData.handler.sendEmptyMessage(7);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							// For any other status the cached copy is used; if there is no cache,
							// mNodeLoadFailed is set.
							if (dataBean != null) {
								nodeFromUrl = dataBean.getData();
								JSONObject jsonObject = null;
								if (!isBackgroud) {
									try {
										jsonObject = new JSONObject(
												nodeFromUrl);

										JSONObject jsonObject2 = new JSONObject(
												jsonObject
														.getString("gallery_ad"));
										objGalleryArray = JsonUtils.getArray(jsonObject2,
														"content");
										if (objGalleryArray != null) {
											if (mData.handler != null) {
												mData.handler.sendEmptyMessage(7);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else {
								mNodeLoadFailed = true;
							}
						}
					}
				});
		mNodeDataLoad.execute(host, null);
	}

	/**
	 * 点击排行或者分类按钮时赋值mTabHttp地址
	 * @param tabType 用来分别分类或者排行的标识
	 */
	public void setTabHttp(int tabType) {
		// Type 1 selects mHttp and type 2 selects rHttp. Any other value keeps the current cHttp,
		// which is copied to mData.tag in every case.
		if (tabType == 1) {
			cHttp = mHttp;
		} else if (tabType == 2) {
			cHttp = rHttp;
		}
		mData.tag = cHttp;
	}

	/**
	 * 创建播放音乐时底部音乐条上面的音乐分享和下载面板
	 */
	public void setMusicPanel() {
		Drawable shareIcon = this.activity.getResources().getDrawable(
				R.drawable.icon_share);
		
		Drawable downloadIcon = this.activity.getResources().getDrawable(
				R.drawable.icon_down);
		// The share icon is wired to onPickPhoto and the download icon to onTakePhoto.
		PhotoPickerPopup musicPanel = new PhotoPickerPopup(activity, shareIcon,
				downloadIcon) {

			@Override
			public void onPickPhoto() {
				dismiss();
				
				UmengShare_API shareApi = (UmengShare_API) activity.uiManager.getApi(UmengShare_API.INTERFACE_NAME);
				JSONObject jsonObject = new JSONObject();
				SongItem mSongItem = activity.uiManager.audioApi
						.getCurrentItem();
				try {
					jsonObject.put("message",mSongItem.getTitle() + " "+ mSongItem.getSinger());
					jsonObject.put("title", "音乐分享");
					String url = mSongItem.getPageUrl();
					
					if (url != null) {
						// Builds a share URL from the song's page URL. For example,
						// "p/musicplayer?appid=1&catid=3&cid=5" becomes
						// "p/fcshare_musicview?appid=1&cid=5". The part from "&catid=" up to
						// "&cid=" is removed only when both markers are present.
						if (url.contains("musicplayer")) {
							url = url.replace("musicplayer",
									"fcshare_musicview");
						}
						
						
						url = !url.contains("&catid=") || !url.contains("&cid=") ? url
								: url.substring(0, url.indexOf("&catid="))
								+ url.substring(url.indexOf("&cid="));
					}
					
					jsonObject.put("url",
							url);
					jsonObject.put("downloadurl",
							mSongItem.getUrl());
					jsonObject.put("img_url",
							mSongItem.getImageUrl());
					
					// The JSON also carries type 2 and a musiccontent object holding the singer
					// and title, with an empty play_url.
					jsonObject.put("type", 2);
					JSONObject content = new JSONObject();
					content.put("play_url", "");
					content.put("author", mSongItem
							.getSinger());
					content.put("title", mSongItem.getTitle());

					
					jsonObject.put("musiccontent", content);
					
					shareApi.setContent(jsonObject.toString());
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
				
				
				
				// setContent is then called again with an empty string, whether or not the JSON
				// step succeeded.
				shareApi.setContent("");
			}

			@Override
			public void onTakePhoto() {
				dismiss();
				// Delegates the download of the current song to the audio API.
				activity.uiManager.audioApi.downloadMusic();
			}
		};
		musicPanel.showAtLocation(this.mLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	
	@Override
	public void onResume(AppcloudActivity activity) {
		super.onResume(activity);
		String nowUrl = activity.layoutController.pageUrl; 
		// In comment mode, the music and finder flags are cleared, and a pending refresh reloads
		// the current page URL.
		if (activity.commentMode) {
			
			AppConfig.musicPageOpen = false;
			AppConfig.keepFinder = false;
			
			if (AppConfig.needRefresh) {
				if (nowUrl != null && !nowUrl.equals("")) {
					activity.dataLoader.load(nowUrl, null);
					AppConfig.needRefresh = false;
				}
			}
		} else {

			if (AppConfig.needRefresh) {
				if (nowUrl != null && !nowUrl.equals("")) {
					AppConfig.needRefresh = false;

					// A music player URL sets both music flags and keeps needRefresh true, so the
					// next resume refreshes again. A music detail URL sets the flags once. Any
					// other URL clears them, and refreshNode then decides what to load.
					if (nowUrl.contains("musicplayer?appid=")) {

						AppConfig.musicPageOpen = true;
						AppConfig.keepFinder = true;
						AppConfig.needRefresh = true;
					} else if (nowUrl.contains("musicdetails?appid=")) {
						AppConfig.musicPageOpen = true;
						AppConfig.keepFinder = true;
					} else {

						AppConfig.musicPageOpen = false;
						AppConfig.keepFinder = false;
					}

					refreshNode();
				}

			}
		}
		
		
	}
	
	@Override
	public void onPause(AppcloudActivity activity) {
	
		super.onPause(activity);
	}
	
	@Override
	public void onStop(AppcloudActivity activity) {
		
		super.onStop(activity);
		// Leaving comment mode with restoreMusicPage set marks the music page as open again and
		// consumes the flag.
		if (mActivity.commentMode && AppConfig.restoreMusicPage) {
			AppConfig.musicPageOpen = true;
			AppConfig.restoreMusicPage = false;
		}
	}
	
	
	
	
}
