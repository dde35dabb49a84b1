/*
 * Checks how the toolbars in a page's layout become TabButtons in the window's containers, and how
 * taps, keys, swipes and page calls act on them. Before each test, openPage starts the content
 * server, clears the static layout styles and opens a window on the toolbars page. It then waits
 * until the side menu wraps the layout. Touch supplies the window, taps, swipes and label lists.
 * lastLoaded idles the main looper before it reads the web view's last url, so loads posted by a
 * tap are counted. The server is stopped after each test.
 */
package com.obvanex.appcloud.toolbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.ToolPanelAPI;
import com.obvanex.appcloud.core.layout.MineHorizontalScrollView;
import com.obvanex.appcloud.core.layout.PopupMenuLayout;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.core.layout.SideMenuLayout;
import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.group.DividerView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.LayoutStyle;
import com.umeng.analytics.MobclickAgent;

import contentserver.ContentServer;

/** The toolbars of a page's layout (toolbars.node.json): top, share (bottom), float, button and side. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarsTest {
	private ContentServer server;
	private String root;
	/**
	 * The window under test, opened afresh before every test, so no test sees another's taps or
	 * pages.
	 */
	private AppcloudActivity a;

	@Before
	public void openPage() throws Exception {
		server = TestApp.startServer();
		root = server.rootPath();
		// No app layout yet, as in a fresh process whose first window is this page.
		ReflectionHelpers.<Map<?, ?>>getStaticField(LayoutStyle.class, "globalStyles").clear();
		// Touch.open runs the activity through setup. The wait below then polls until the layout's
		// first child is a SideMenuLayout, and a false result fails the setup.
		a = Touch.open(root + "toolbars?appid=8045");
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.layout.getChildAt(0) instanceof SideMenuLayout;
			}
		}));
	}

	@After
	public void stop() {
		// Stopping the server after each test lets the next openPage start its own.
		server.stop();
	}

	/** The last url the page shown loaded (AppcloudWebview posts its loads). */
	private String lastLoaded() {
		// Idling runs the tasks the taps posted, so the url read next includes any queued load and
		// not an earlier one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a.layoutController.refreshWebView.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void layoutToolbarsBecomeTabButtons() throws Exception {
		// The top toolbar is the first child of topContainer. Touch.labels reads its buttons in
		// view order, so the string also checks their order.
		ViewGroup top = (ViewGroup) a.layout.topContainer.getChildAt(0);
		assertEquals("返回,更多,工具栏", Touch.labels(top));
		assertEquals("微信,朋友圈,微博,QQ,空间,短信", Touch.labels(a.layout.bottomContainer.getChildAt(0)));
		assertEquals("收藏", Touch.labels(a.layout.bottomContainer.getChildAt(1)));
		assertEquals("首页,搜索,设置,退出", Touch.labels(a.uiManager.popupMenu.menuTable));
		// Only a prefix is checked, because the side menu's labels come first and the wrapped
		// window's own buttons follow.
		assertTrue(Touch.labels(a.layout.getChildAt(0)).startsWith("排行,歌单,返回")); // the side menu, then the window

		// The layout's viewId becomes the button's view id, which is why findViewById(2) finds 更多.
		TabButton more = (TabButton) top.findViewById(2);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertTrue(more.label.getCompoundDrawables()[0] != null); // its icon, left of the text
		// One tap does two things: it starts a new window on the more page's url, and it runs
		// onMore in this page. Both are asserted below.
		Touch.tap(more);
		assertTrue(more.isActive() && more.label.isSelected());
		assertEquals(root + "toolbars_more?appid=8045", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		assertEquals("javascript:onMore()", lastLoaded());

		// The next page's layout has none of these toolbars: they go.
		a.layoutController.openUrl(root + "tb_discover?appid=8045");
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.layout.topContainer.getChildCount() == 0 && a.layout.bottomContainer.getChildCount() == 0;
			}
		}));
	}

	@Test
	public void shareBarReportsClickAndHeaderDocksTabs() throws Exception {
		View share = a.layout.bottomContainer.getChildAt(0);
		assertEquals(2, ((RadioGroup) share.findViewById(R.id.indicator)).getChildCount());
		TabButton second = Touch.buttons(share).get(1);
		// The recorded calls are cleared first, so the list below holds only the event from this
		// tap.
		MobclickAgent.calls.clear();
		Touch.tap(second);
		assertEquals("[event:type_1:javascript:share(2)]", MobclickAgent.calls.toString());
		assertEquals("javascript:share(2)", lastLoaded());
		assertTrue(second.isActive());
		// A second tap on the active share tab turns it off again.
		Touch.tap(second);
		assertFalse(second.isActive());

		// The page sets the header's tabs: the music tab, and tabs docked beside the left and right ones.
		((ToolPanelAPI) a.uiManager.getApi("header")).setContent(new JSONArray("[{identifier:1,visible:true,viewId:1,layout:1,text:'返回'},"
				+ "{identifier:1,visible:true,viewId:2,layout:2,text:'音乐',href:'MiniMusic?appid=8045'},"
				+ "{identifier:1,visible:true,viewId:4,layout:4,text:'左'},{identifier:1,visible:true,viewId:5,layout:5,text:'右'}]"));
		ViewGroup top = (ViewGroup) a.layout.topContainer.getChildAt(0);
		assertEquals("返回,音乐,左,右", Touch.labels(top));
		// The entry with href MiniMusic is tagged music and keeps its viewId 2.
		assertEquals(2, top.findViewWithTag("music").getId());
		int[] left = ((RelativeLayout.LayoutParams) top.findViewById(4).getLayoutParams()).getRules();
		int[] right = ((RelativeLayout.LayoutParams) top.findViewById(5).getLayoutParams()).getRules();
		// getRules maps each anchor rule to a view id, and 0 means the rule is unset. The tab with
		// layout 4 sits right of view 1. The tab with layout 5 sits left of view 2 and has no
		// right-of rule.
		assertEquals(1, left[RelativeLayout.RIGHT_OF]);
		assertEquals(2, right[RelativeLayout.LEFT_OF]);
		assertEquals(0, right[RelativeLayout.RIGHT_OF]);

		// On a page whose layout has no top toolbar, the header's tabs make one.
		a.layoutController.openUrl(root + "tb_discover?appid=8045");
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.layout.topContainer.getChildCount() == 0;
			}
		}));
		((ToolPanelAPI) a.uiManager.getApi("header")).setContent(new JSONArray("[{identifier:1,visible:true,viewId:1,layout:1,text:'返回'}]"));
		// With no top toolbar left, setContent builds a new one in topContainer rather than
		// dropping the tabs.
		assertEquals("返回", Touch.labels(a.layout.topContainer.getChildAt(0)));
	}

	@Test
	public void menuKeyTogglesPopupMenu() throws Exception {
		PopupMenuLayout popup = a.uiManager.popupMenu;
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// MENU toggles the popup: the first press shows it, the second hides it, and the third
		// shows it again for the tap below.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertTrue(popup.popupWindow.isShowing());
		assertEquals("设置,退出", Touch.labels(popup.menuTable.getChildAt(1)));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(popup.popupWindow.isShowing());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		// Tapping the first entry, 首页, closes the popup and opens the index page in a new window.
		Touch.tap(Touch.buttons(popup.menuTable).get(0));
		assertFalse(popup.popupWindow.isShowing());
		assertEquals(root + "index?appid=8045", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void sideMenuOpensAndClosesByFlingAndToggle() throws Exception {
		// The side menu's first child is the drawer. The window's parentLayout sits two levels
		// inside it, as the next line asserts.
		MineHorizontalScrollView drawer = (MineHorizontalScrollView) ((ViewGroup) a.layout.getChildAt(0)).getChildAt(0);
		assertTrue(a.layout.parentLayout.getParent().getParent() == drawer);
		TestApp.run(1200); // the peek: open at 500 ms, closed again at 1000 ms
		assertFalse(drawer.isOpen());
		// A 120 dp swipe to the right opens the drawer, and the content shifts by a left padding.
		Touch.swipe(drawer, DisplayUtils.dpToPx(120));
		assertTrue(drawer.isOpen());
		assertTrue(a.layout.parentLayout.getPaddingLeft() > 0);
		// A 60 dp swipe to the left is enough to close it, and the padding returns to 0.
		Touch.swipe(drawer, -DisplayUtils.dpToPx(60));
		assertFalse(drawer.isOpen());
		assertEquals(0, a.layout.parentLayout.getPaddingLeft());
		drawer.toggle();
		assertTrue(drawer.isOpen());

		// An app: link to a side menu column opens in this window.
		String rank = root + "toolbars?appid=8045&node=rank";
		// An app: link is handled here. pageUrl takes the url, and no activity is started.
		a.appLauncher.handleHref("app:" + rank);
		assertEquals(rank, a.layoutController.pageUrl);
		assertEquals(null, shadowOf(a).getNextStartedActivity());

	}

	@Test
	public void shareBarPagesHoldTheirColumnsOfTabs() throws Exception {
		List<TabButton> tabs = Touch.buttons(a.layout.bottomContainer.getChildAt(0));
		// Idling lets the layout passes run, so the buttons' left and right edges are final when
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// 6 tabs in 5 columns: five on the first screen, the sixth on the second.
		assertTrue(tabs.get(4).getRight() <= DisplayUtils.screenWidth);
		assertTrue(tabs.get(5).getLeft() >= DisplayUtils.screenWidth);
	}

	@Test
	public void sideMenuShowsTheItemsOfItsNextLoad() throws Exception {
		SideMenuLayout side = (SideMenuLayout) a.layout.getChildAt(0);
		// One column with one item. After the idle, the new item 新歌 comes before the window's own
		// labels.
		side.loadLayout(new JSONObject("{column:1}"),
				new JSONArray("[{viewId:1,visible:true,text:'新歌',font:['',12,0],padding:[0,0,0,0]}]"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Touch.labels(side).startsWith("新歌,返回"));
	}

	@Test
	public void sectionsShowViewsBelowTheBrowserAndOnTheRight() throws Exception {
		TextView strip = new TextView(a);
		strip.setText("底部");
		// Index -1 is passed for both sections. The asserts check that each view gets a size and
		// lines up with the edge of its container.
		a.layout.addViewToSection(SectionLayout.alignBottomOfBrowserTag, -1, strip);
		TextView right = new TextView(a);
		right.setText("右");
		a.layout.addViewToSection(SectionLayout.rightTag, -1, right);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(strip.getHeight() > 0);
		assertEquals(a.layout.middleContainer.getHeight(), a.layout.middleBottomContainer.getBottom());
		assertTrue(right.isShown() && right.getWidth() > 0);
		assertEquals(a.layout.getWidth(), a.layout.rightContainer.getRight());
	}

	@Test
	public void headerStyledTwiceInDetailsModeKeepsOneDivider() throws Exception {
		// These are static flags. The finally block resets them so that later tests in the same
		// process run with them false.
		AppConfig.musicPlayerMode = AppConfig.showMusicBar = AppConfig.detailsMode = true;
		try {
			ToolPanelAPI header = (ToolPanelAPI) a.uiManager.getApi("header");
			// Applying the same style twice must not add a second DividerView to topContainer. The
			// loop below counts them.
			header.setAttribute(new JSONObject("{type:1,visible:true,bgColor:'#f0f0f0',height:48}"));
			header.setAttribute(new JSONObject("{type:1,visible:true,bgColor:'#f0f0f0',height:48}"));
			shadowOf(Looper.getMainLooper()).idle();
			int dividers = 0;
			for (int i = 0; i < a.layout.topContainer.getChildCount(); i++) {
				dividers += a.layout.topContainer.getChildAt(i) instanceof DividerView ? 1 : 0;
			}
			assertEquals(1, dividers);
		} finally {
			AppConfig.musicPlayerMode = AppConfig.showMusicBar = AppConfig.detailsMode = false;
		}
	}

	/** At a density above 1, so sizes and colours differ once converted. */
	@Test
	@Config(qualifiers = "hdpi")
	public void buttonStyleKeepsActiveWhiteBorderColourAndStateIcons() throws Exception {
		TabButton b = new TabButton(a);
		b.parseStyle(new JSONObject("{visible:true,textAlign:4,text:'更多',textColor:'#333333',textActiveColor:'#ffffff',"
				+ "icon:'drawable://icon',toggleIcon:'drawable://icon_fav',clickIcon:'drawable://icon_share',"
				+ "border:[1,12,{color:[255,0,0,255]}]}"));
		b.applyStyle();
		// After applyStyle, the top and left sides of the border colour both read 255.
		assertEquals(255, b.style.border.color.top);
		assertEquals(255, b.style.border.color.left);
		// Pressed shows clickIcon, and active shows toggleIcon. Constant states are compared so
		// that drawables from the same resource match.
		b.setPressedState(true);
		assertSame(a.getResources().getDrawable(R.drawable.icon_share).getConstantState(),
				b.label.getCompoundDrawables()[0].getConstantState());
		b.setPressedState(false);
		b.setActive(true);
		assertSame(a.getResources().getDrawable(R.drawable.icon_fav).getConstantState(),
				b.label.getCompoundDrawables()[0].getConstantState());
		// The selected text colour is textActiveColor #ffffff, read with full alpha as 0xffffffff.
		assertEquals(0xffffffff, b.label.getTextColors().getColorForState(new int[] { android.R.attr.state_selected }, 0));
	}
}
