package com.obvanex.appcloud.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.search.SearchActivity;
import com.obvanex.appcloud.search.SyncHorizontalScrollView;

import contentserver.ContentServer;

/** The search screen, opened by a page's search link: category tabs, keyword pages, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private ContentServer server;
	private AppcloudActivity page;
	private ActivityController<SearchActivity> search;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own content server, which records every request it answers in
		// server.requests.
		server = TestApp.startServer();
		// The page the search link comes from. Only its WebView and the activity it starts are
		// used.
		page = Robolectric.buildActivity(AppcloudActivity.class,
				new Intent().putExtra(AppConfig.EXTRA_URL, server.rootPath() + "ebook_shelf")).setup().get();
		// Every test starts on a freshly built search screen with no query made yet.
		open();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Hands the page's search link (as the WebView gives it, url-encoded) to its WebViewClient and builds the screen. */
	private void open() throws Exception {
		String root = server.rootPath();
		// Two categories give two tabs. Each url already has a query, so the keyword is added as
		// "&keyword=…", as the tab checks below expect.
		JSONArray categories = new JSONArray().put(new JSONObject().put("name", "图书").put("url", root + "ebook_find?type=book"))
				.put(new JSONObject().put("name", "作者").put("url", root + "ebook_find?type=author"));
		// "sum" matches the number of categories. The search request is postUrl with "&keyword=…"
		// added.
		String json = new JSONObject().put("sum", "2").put("style", "").put("searchData", categories.toString())
				.put("postUrl", root + "ebook_search?appid=1").toString();
		WebView web = page.layoutController.refreshWebView.getWebView();
		// The JSON goes into the link url-encoded. True means the client took the link instead of
		// letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "search:" + Uri.encode(json)));
		// getNextStartedActivity hands out the started intent only once, so the screen is built
		// from that single intent.
		search = Robolectric.buildActivity(SearchActivity.class, shadowOf(page).getNextStartedActivity()).setup();
	}

	/** Searches from the search box and waits for the server's answer, which picks the tab shown (1). */
	private void query(String text) throws Exception {
		final ViewPager pager = (ViewPager) search.get().findViewById(R.id.mViewPager);
		// Back to tab 0 first, so the wait below only ends on this query's answer and not on a tab
		// left from the last one.
		pager.setCurrentItem(0);
		EditText edit = (EditText) search.get().findViewById(R.id.title_ed);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Tab 1 ("作者") is the one the server's answer picks.
				return pager.getCurrentItem() == 1;
			}
		}));
	}

	/** The urls the tab pages loaded. */
	private List<String> tabPages() {
		ViewPager pager = (ViewPager) search.get().findViewById(R.id.mViewPager);
		List<String> urls = new ArrayList<String>();
		// Only the pages the pager has built are children. With two tabs, both are built.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The fragment's view (SectionLayout) in its frame; the tab page is its last child.
			ViewGroup section = (ViewGroup) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			BrowserView view = (BrowserView) section.getChildAt(section.getChildCount() - 1);
			urls.add(shadowOf(view.refreshWebView.getWebView()).getLastLoadedUrl());
		}
		// Pager children do not follow tab order, so the urls are sorted. "type=author" then comes
		// before "type=book".
		Collections.sort(urls);
		return urls;
	}

	/** A history row: its text (taps search again) and its delete icon. */
	private ViewGroup historyRow(int position) {
		GridView grid = (GridView) search.get().findViewById(R.id.search_histroty);
		// A null convertView asks the adapter for a new row instead of reusing one.
		return (ViewGroup) grid.getAdapter().getView(position, null, grid);
	}

	private int historySize() {
		return ((GridView) search.get().findViewById(R.id.search_histroty)).getAdapter().getCount();
	}

	private void reopen() throws Exception {
		// The old screen is destroyed first, so the history the new one shows must come from what
		// was stored.
		search.pause().stop().destroy();
		open();
	}

	@Test
	public void queryFillsTabsAndKeepsHistory() throws Exception {
		RadioGroup tabs = (RadioGroup) search.get().findViewById(R.id.rg_nav_content);
		assertEquals(2, tabs.getChildCount());
		assertEquals("作者", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		query("雨");
		// %E9%9B%A8 is the UTF-8 bytes of "雨", percent-escaped.
		assertTrue(server.requests.contains("GET /app/ebook_search?appid=1&keyword=%E9%9B%A8"));
		String root = server.rootPath();
		assertEquals(Arrays.asList(root + "ebook_find?type=author&keyword=%E9%9B%A8", root + "ebook_find?type=book&keyword=%E9%9B%A8"), tabPages());
		// The tab the server picked is the page the window's links and scripts go to.
		assertEquals(root + "ebook_find?type=author&keyword=%E9%9B%A8", shadowOf(search.get().layoutController.refreshWebView.getWebView()).getLastLoadedUrl());
		query("blue sky"); // characters a URI does not take are sent escaped
		assertTrue(server.requests.contains("GET /app/ebook_search?appid=1&keyword=blue%20sky"));
		query("R&B"); // one keyword, not a second parameter
		assertTrue(server.requests.contains("GET /app/ebook_search?appid=1&keyword=R%26B"));
		assertEquals(Arrays.asList(root + "ebook_find?type=author&keyword=R%26B", root + "ebook_find?type=book&keyword=R%26B"), tabPages());
		// Together with the three searches above that makes 11. Only the last 8 are kept, so "雨",
		// "blue sky" and "R&B" drop out.
		for (int i = 1; i <= 8; i++) {
			query("q" + i);
		}
		// The last 8 queries, oldest first, also after the screen is opened again.
		reopen();
		assertEquals(8, historySize());
		assertEquals("q1", ((TextView) historyRow(0).getChildAt(0)).getText().toString());
		assertEquals("q8", ((TextView) historyRow(7).getChildAt(0)).getText().toString());
		historyRow(1).getChildAt(0).performClick();
		// Gives the search started by the history row time to reload both tabs.
		TestApp.run(300);
		assertEquals(Arrays.asList(root + "ebook_find?type=author&keyword=q2", root + "ebook_find?type=book&keyword=q2"), tabPages());
		// A deleted entry stays deleted.
		historyRow(0).getChildAt(1).performClick();
		reopen();
		// 8 entries minus the deleted one.
		assertEquals(7, historySize());
		// The deleted row held q1, the oldest, so q2 moves up to the first row.
		assertEquals("q2", ((TextView) historyRow(0).getChildAt(0)).getText().toString());
	}

	/** The tab pages the framework makes again after a configuration change load as before. */
	@Test
	public void tabPagesComeBackAfterRecreate() throws Exception {
		query("雨");
		// The activity and its fragments are rebuilt from saved state, without the query being
		// made again.
		search.recreate();
		String root = server.rootPath();
		assertEquals(Arrays.asList(root + "ebook_find?type=author&keyword=%E9%9B%A8", root + "ebook_find?type=book&keyword=%E9%9B%A8"), tabPages());
	}

	/** The tab strip's indicator is drawn where the pager's scroll put it, however often it is drawn. */
	@Test
	public void indicatorStaysPutOnRedraw() {
		final List<Float> drawnAt = new ArrayList<Float>();
		// Records only the x of each circle drawn; nothing is painted.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawnAt.add(cx);
			}
		};
		SyncHorizontalScrollView strip = new SyncHorizontalScrollView(search.get(), 1);
		strip.addView(new View(search.get()));
		// With these values both draws must put the circle at 288. If drawing moved it, the second
		// value would differ.
		strip.circleX = 144;
		strip.itemWidth = 144;
		strip.smoothFactor = 0.5f;
		strip.draw(canvas);
		strip.draw(canvas);
		assertEquals(Arrays.asList(288f, 288f), drawnAt);
	}

	@Test
	public void emptyQueryDoesNotSearch() throws Exception {
		int before = server.requests.size();
		EditText edit = (EditText) search.get().findViewById(R.id.title_ed);
		// Text that is only spaces counts as empty.
		edit.setText("   ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search button is held to the same rule as the keyboard's search key.
		search.get().findViewById(R.id.right_search).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Gives a request time to go out, so that an unchanged count means none was sent.
		TestApp.run(300);
		assertEquals(before, server.requests.size());
		assertEquals(0, historySize());
		// The result area stays hidden when no search was made.
		assertEquals(View.GONE, search.get().findViewById(R.id.layout_result).getVisibility());
	}
}
