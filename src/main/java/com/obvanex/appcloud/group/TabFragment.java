/*
 * Builds the discover tabs from the group manager's tab list: one page fragment per tab, shown in
 * the header's pager, plus a strip of radio buttons inside the header's scroll view. Tab selection
 * goes through `selectHandler`: it rebuilds the strip when moving to or from tab 0, clicks the
 * matching button, scrolls the strip and points the activity's layout controller at that tab's web
 * view. The constructor needs the header, and it creates the fragments before the pager adapter
 * and `TabPagerSync`, which use them.
 */
package com.obvanex.appcloud.group;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.search.SyncHorizontalScrollView;

import java.util.ArrayList;

// 应用发现
public final class TabFragment extends Fragment {

	public GroupHeaderLayout header;
	public RadioGroup tabGroup;
	/**
	 * Tab currently selected; the handler compares it with each request to decide whether the
	 * strip must be rebuilt.
	 */
	public int selectedIndex = 0;

	public ArrayList<TabContent> tabs;
	/**
	 * Created only when the tab list is non-empty; index i matches tab i and radio button i.
	 */
	protected ArrayList<BaseTabFragment> fragments;

	public TabPagerAdapter pagerAdapter;

	protected FragmentManager fragmentManager;
	public SyncHorizontalScrollView tabScroll;
	public TabPagerSync tabScrollHelper;
	public Handler selectHandler;
	public final int selectTabMsg = 9;
	private LayoutInflater tabInflater;
	private AppcloudActivity activity;
	public String tabUrl;
	public String tabScrollerUrl;
	
	public TabFragment() {
	}

	public TabFragment(GroupHeaderLayout header) {
		this.header = header;
		this.tabScroll = this.header.scrollView;
		this.tabGroup = new RadioGroup(this.header.activity);
		this.tabInflater = (LayoutInflater) this.header.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = this.header.activity;
		tabs = this.header.activity.uiManager.groupManager.tabs;
		this.header.activity.task1 = new BrowserView(this.header.getContext());
		this.header.activity.task2 = new BrowserView(this.header.getContext());
		this.header.activity.task3 = new BrowserView(this.header.getContext());
		selectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case selectTabMsg:
					// Tab 0 uses a different text color list, so the strip is rebuilt whenever
					// selection moves to or from tab 0.
					int count = Math.abs(selectedIndex - msg.arg1);
					if (msg.arg1 == 0 && selectedIndex != msg.arg1) {
						showTabs(msg.arg1);
					}else if(selectedIndex == 0 && selectedIndex != msg.arg1){
						showTabs(msg.arg1);
					}
					
					if (tabGroup != null
							&& tabGroup.getChildCount() > msg.arg1) {
						tabGroup.getChildAt(msg.arg1)
								.performClick();
					
						// With more than two tabs, the strip scrolls so the target sits where the
						// third button does. For example, with a 1080px screen each button is
						// 216px, so choosing tab 4 scrolls to 864 - 432 = 432. Tabs 0 and 1 give a
						// negative value, which scrolls to the start.
						if (tabGroup.getChildCount() > 2) {
							int offset = 0;
							if (msg.arg1 > 1) {
								offset = tabGroup
										.getChildAt(msg.arg1).getLeft();
							} else {
								offset = 0;
							}
							tabScroll.smoothScrollTo(offset
									- tabGroup
											.getChildAt(2).getLeft(), 0);
						}

					}
					// 控制器指向的层
					selectedIndex = msg.arg1;
					// If the index has no fragment, or the fragments were never built, the
					// exception is ignored and the controller stays unchanged.
					try {
						activity.layoutController = fragments.get(msg.arg1).webLayout;
					} catch (Exception e) {
					}
					break;
				}
			}
		};
		createTabFragments();
		fragmentManager = activity.getSupportFragmentManager();
		pagerAdapter = new TabPagerAdapter(
				fragmentManager, fragments);
		this.header.pager.setAdapter(pagerAdapter);
		tabScrollHelper = new TabPagerSync(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		if (!visible) {
			Log.v("Orin", "-------------------------------main fragment visible");
		}
	}

	/**
	 * 获取tab地址创建fragment
	 */
	private void createTabFragments() {
		if (tabs.size() != 0) {
			int fragmentCount = tabs.size();
			fragments = new ArrayList<BaseTabFragment>();

			// Every tab gets the same scroller URL, built from the server URL, scroller path, app
			// id and the discover node, but only the first fragment receives it.
			String urlHead = AppInfo.getInstance(activity).getServerUrl()
					+ AppConfig.scrollerPath;
			String scroller = urlHead + "&appid="+ AppInfo.getInstance(activity).getAppId() +"&node=discover";
			for (int i = 0; i < fragmentCount; i++) {
				tabUrl = tabs.get(i).getUrl();	
				tabScrollerUrl = scroller;
				// The first tab becomes the gallery fragment; each later tab is a browser fragment
				// tagged "discover_" plus its index.
				if(i == 0){
					BaseTabFragment frag = new GroupFragment(activity);
					frag.connector = UIServiceConnector.getInstance(WacoApplication.getContext());
					Bundle args = new Bundle();
					args.putString("url_arg", tabUrl);
					args.putString("scroller", tabScrollerUrl);
					frag.setArguments(args);
					fragments.add(frag);
				}else{
					BaseTabFragment frag = new BrowserFragment(activity, "discover_" + i);
					frag.connector = UIServiceConnector.getInstance(activity);
					Bundle args = new Bundle();
					args.putString("url_arg", tabUrl);
					frag.setArguments(args);
					fragments.add(frag);
				}			
			}
		}
	}

	/**
	 * 绑定标签栏滑动与页面切换
	 * 
	 * @param index
	 */
	public void showTabs(int index) {
		// Old buttons are removed so the strip is rebuilt from the current tab list.
		if (tabGroup.getChildCount() != 0) {
			View view = null;
			RadioGroup g = tabGroup;
			for (int i = 0; i < g.getChildCount(); i++) {
				view = g.getChildAt(i);
			}
			tabGroup.removeAllViews();
		}
		ArrayList<String> list = activity.uiManager.groupManager
				.getTabList();

		RadioButton rb = null;
		int w = DisplayUtils.screenWidth;
		Resources res = activity.getResources();
		ColorStateList tabTextColors = res.getColorStateList(R.drawable.rb_blue_bg);
		ColorStateList galleryTabTextColors = res.getColorStateList(R.drawable.rb_blue_bg_w);

		// One button per title, with its position as id and a fifth of the screen width, so five
		// buttons fill the screen width.
		for (int i = 0; i < list.size(); i++) {
			rb = (RadioButton) tabInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setBackground(null);
			rb.setId(i);
			rb.setTextSize(14f);
			rb.setTextColor(tabTextColors);
			rb.setText(list.get(i));
			// For index 0 every button uses the gallery color list and the first is checked;
			// otherwise the button at the index is checked.
			if (index == 0) {
				rb.setTextColor(galleryTabTextColors);
				if (i == 0) {
					rb.setChecked(true);
				}
			} else {
				rb.setTextColor(tabTextColors);
				if (i == index) {
					rb.setChecked(true);
				}
			}
			rb.setLayoutParams(new ViewGroup.LayoutParams(w / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
			tabGroup.setOrientation(LinearLayout.HORIZONTAL);
			tabGroup.addView(rb);
		}

		
		// `tabGroup` is moved back into an emptied scroll view, which then holds only this group.
		if(tabScroll.getChildCount() != 0){
			tabScroll.removeAllViews();
		}
		tabScroll.addView(tabGroup);
		tabScroll.setHorizontalScrollBarEnabled(false);

		tabScrollHelper.bindTabs(tabGroup, tabScroll);

		// The handler sets `selectedIndex` to this index, so this follow-up message clicks and
		// scrolls without rebuilding the strip again.
		Message msg = new Message();
		msg.what = selectTabMsg;
		msg.arg1 = index;
		selectHandler.sendMessage(msg);

		
	}

}
