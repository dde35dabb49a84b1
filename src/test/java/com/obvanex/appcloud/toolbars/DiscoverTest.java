package com.obvanex.appcloud.toolbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Page_API;
import com.obvanex.appcloud.core.appui.api.ToolPanelAPI;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.core.layout.FooterView;
import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.group.BaseTabFragment;
import com.obvanex.appcloud.group.GroupFragment;
import com.obvanex.appcloud.group.UIService;
import com.obvanex.appcloud.group.UIServiceConnector;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

import contentserver.ContentServer;

/**
 * The bottom tab bar a page sets (sharebar.setContent) and the discover pager its tab 1000 opens, with the
 * discover tabs of the page's layout (tb_discover.node.json) and the scroller data (datalist_discover.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	private ContentServer server;
	private String root;
	private AppcloudActivity main;
	private AppcloudActivity d;
	private Page_API group;

	@Before
	public void openDiscoverPage() throws Exception {
		// Each test runs its own content server, which stop() shuts down after the test.
		server = TestApp.startServer();
		root = server.rootPath();
		Context app = RuntimeEnvironment.getApplication();
		// The process's tab state starts afresh, as after a launch.
		FooterView.lastSelected = -1;
		// These are process-wide singletons, so values left by an earlier test would otherwise
		// carry into this one.
		UIService.getInstance(app).lastTabCount = 0;
		UIServiceConnector.getInstance(app).tabHost = null;
		// tb_home was seen before its last change on the server: its tab gets a badge.
		app.getSharedPreferences("webcache_timestamp", 0).edit().putString("apptb_home?appid=8045", "2000-01-01 00:00:00").commit();
		main = TestApp.startMain(); // the main window stays under the page's window
		d = Touch.open(root + "tb_discover?appid=8045");
		group = d.uiManager.groupManager;
		// The assert makes a timeout fail the setup, so no test runs on a half-applied layout.
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.layout.getBackground() != null; // the layout is applied
			}
		}));
		((ToolPanelAPI) d.uiManager.getApi("sharebar")).setContent(new JSONArray("[{viewId:1,text:'首页',href:'" + root + "tb_home?appid=8045'},"
				+ "{viewId:1000,text:'发现'},{viewId:1001,text:'分类',href:'" + root + "tb_cat?appid=8045'},"
				+ "{viewId:1002,text:'排行',href:'" + root + "tb_rank?appid=8045'},"
				+ "{viewId:5,text:'我的',filter:'node=mine',href:'" + root + "tb_mine?appid=8045'},{viewId:6,text:'设置',href:'" + root + "tb_set?appid=8045',target:'newpage'}]".replace("}", ",visible:true}")));
		// Both tests read the discover pager, so the setup waits until the window has built its
		// adapter.
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.groupManager != null && d.groupManager.pagerAdapter != null;
			}
		}));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Runs posted main-looper work first, so a load queued by the last tap counts as loaded.
	 */
	private static String lastLoaded(BrowserView browser) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(browser.refreshWebView.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void tabBarOpensTabsAndSwitchesDiscoverPager() throws Exception {
		View bar = d.layout.bottomContainer.getChildAt(0);
		assertEquals("首页,发现,分类,排行,我的,设置", Touch.labels(bar));
		RadioGroup dots = (RadioGroup) bar.findViewById(R.id.indicator);
		assertEquals(2, dots.getChildCount()); // 5 tabs a page
		// Swiping left by 100 dp moves the bar to its second screen, which checks the second dot.
		Touch.swipe(bar.findViewById(R.id.footer_container), -DisplayUtils.dpToPx(100));
		assertEquals(dots.getChildAt(1).getId(), dots.getCheckedRadioButtonId());
		final TabButton home = (TabButton) bar.findViewById(1);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the page change check
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A single child here is the badge given to tb_home by the old timestamp stored in
				// the setup.
				return ((ViewGroup) home.getChildAt(1)).getChildCount() == 1;
			}
		}));
		Touch.tap(home); // the first tap opens the tab's page and its node, as later taps do
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting on this request shows the tap fetched the tab's node as well as its
				// page.
				return server.requests.contains("GET /app/tb_home.node.json?appid=8045");
			}
		}));
		assertEquals(root + "tb_home?appid=8045", lastLoaded(d.layoutController));
		assertTrue(home.isActive());
		// Opening the tab clears its badge.
		assertEquals(0, ((ViewGroup) home.getChildAt(1)).getChildCount());

		Touch.tap(bar.findViewById(1001));
		// A tab with an href hides the discover pager and hands the links back to the window's own
		// browser view.
		assertEquals(View.GONE, group.mFinder.getVisibility());
		assertSame(d.layout.browserView, d.layoutController);
		assertEquals(root + "tb_cat?appid=8045", lastLoaded(d.layoutController));
		// The connector's tag follows the url of the tab last opened.
		assertEquals(root + "tb_cat?appid=8045", UIServiceConnector.getInstance(d).tag);
		// Tab 1000 has no href: it only brings the discover pager back.
		Touch.tap(bar.findViewById(1000));
		assertEquals(View.VISIBLE, group.mFinder.getVisibility());
		Touch.tap(bar.findViewById(1002));
		assertEquals(root + "tb_rank?appid=8045", UIServiceConnector.getInstance(d).tag);

		// A page whose url names a tab's filter, first or later in its query, makes that tab the selected one.
		WebView web = d.layoutController.refreshWebView.getWebView();
		shadowOf(web).getWebViewClient().onPageStarted(web, root + "tb_list?node=mine&appid=8045", null);
		assertTrue(((TabButton) bar.findViewById(5)).isActive());
		assertEquals(root + "tb_mine?appid=8045", lastLoaded(d.layoutController));
		// Home is made active first, so the check that follows proves the second url selected tab
		// 5 again.
		Touch.tap(home);
		shadowOf(web).getWebViewClient().onPageStarted(web, root + "tb_list?appid=8045&node=mine", null);
		assertTrue(((TabButton) bar.findViewById(5)).isActive());

		// A tab with a target opens there alone: 设置 in a new window, while this window keeps its page.
		String shown = lastLoaded(d.layoutController);
		Touch.tap(bar.findViewById(6));
		// The new window gets the tab's href as its url extra.
		assertEquals(root + "tb_set?appid=8045", shadowOf(d).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));
		assertEquals(shown, lastLoaded(d.layoutController));
	}

	@Test
	public void discoverPagerFollowsTabStripAndOpensGalleryItem() throws Exception {
		final ViewPager pager = group.mFinder.pager;
		RadioGroup strip = d.groupManager.tabGroup;
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("推荐,歌手,排行", ((RadioButton) strip.getChildAt(0)).getText() + "," + ((RadioButton) strip.getChildAt(1)).getText()
				+ "," + ((RadioButton) strip.getChildAt(2)).getText());

		// Tab 0: the gallery of the scroller data; it turns every 5 s, and a tap opens the item's link.
		final GroupFragment first = (GroupFragment) d.groupManager.pagerAdapter.getItem(0);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two pages and two loaded images are needed before the gallery can turn.
				return first.viewPager != null && first.viewPager.getChildCount() == 2 && first.imageHolder.bitmaps.size() == 2;
			}
		}));
		assertEquals(first.groupView.getHeight(), first.footLayout.getHeight()); // the page below the gallery fits the view
		// One 5 s turn moves the gallery from item 0 to item 1.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, first.viewPager.getCurrentItem());
		Touch.tap(first.viewPager);
		// The tap opens the link of item 1, the item shown after the turn.
		assertEquals(root + "tb_singer?appid=8045", lastLoaded(d.layoutController));
		// The tap caught the gallery while it turned; its release ends the drag on a page.
		assertEquals(first.viewPager.getCurrentItem() * first.viewPager.getWidth(), first.viewPager.getScrollX());

		// The strip moves the pager, and the tab shown takes the window's links and loads its page.
		((RadioButton) strip.getChildAt(2)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		BaseTabFragment third = (BaseTabFragment) d.groupManager.pagerAdapter.getItem(2);
		// The tab shown becomes the window's layout controller, so links open in its web layout.
		assertSame(third.webLayout, d.layoutController);
		assertEquals(root + "tb_tab2?appid=8045", lastLoaded(third.webLayout));
		// The pager moves the strip.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The strip's buttons take their pager positions as ids.
		assertEquals(1, strip.getCheckedRadioButtonId());
	}
}
