/*
 * Drives the e-book reader the way a shelf page opens it. Each test starts a local content server
 * and a shelf window, hands a "native:ebook:" link to the page's WebViewClient, and builds the
 * reader from the intent the page started. The reader's reading position is read back from its
 * shared preferences around a pause, so the main test can compare offsets across taps, a swipe to
 * the end page and a second open. It then counts the server's requests to show the book was
 * downloaded only once. The other test opens a missing book and expects a toast and a finishing
 * reader.
 */
package com.obvanex.appcloud.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.EbookReaderActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.download.EBookCache;
import com.obvanex.appcloud.layoutstyle.AppConfig;

import contentserver.ContentServer;

/** The e-book reader, opened by a page's native ebook link: download once, paging, position, end page. */
@RunWith(RobolectricTestRunner.class)
public class EbookReaderTest {
	private ContentServer server;
	private AppcloudActivity page;
	private ActivityController<EbookReaderActivity> reader;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		page = Robolectric.buildActivity(AppcloudActivity.class,
				new Intent().putExtra(AppConfig.EXTRA_URL, server.rootPath() + "ebook_shelf")).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Hands the page's ebook link to its WebViewClient and builds the reader it starts. */
	private void open(String bookUrl) throws Exception {
		// The end page's "more books" button; its href is the page URL that read_skip must start
		// later, and show=1 lets it appear.
		JSONObject button = new JSONObject().put("href", server.rootPath() + "ebook_more").put("text", "更多好书").put("show", 1);
		JSONObject options = new JSONObject().put("show_footer_page", 1).put("book_link_button", button)
				.put("client_download_button", new JSONObject().put("href", server.rootPath() + "app.apk").put("text", "下载客户端").put("show", 1));
		// bookTitle is what the end page's book_name must show; the whole JSON is url-encoded into
		// the link below.
		String json = new JSONObject().put("bookUrl", bookUrl).put("bookTitle", "雨后的书店").put("bookoptions", options).toString();
		WebView web = page.layoutController.refreshWebView.getWebView();
		// The link only counts as handled when shouldOverrideUrlLoading returns true; the reader
		// is then built from the intent the page started, not created directly.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native:ebook:" + Uri.encode(json)));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(EbookReaderActivity.class.getName(), started.getComponent().getClassName());
		reader = Robolectric.buildActivity(EbookReaderActivity.class, started).setup();
		// open returns only after the reader's latest dialog has closed, so the position and cache
		// checks run after that point.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** The reading position the reader keeps (saved when it pauses). */
	private int position() {
		// The preferences file is named like the cached book (the URL through AppConfig.toFileName
		// plus ".txt"); -1 means no position was saved.
		return reader.get().getSharedPreferences(AppConfig.toFileName(server.rootPath() + "ebook_book.txt") + ".txt", 0).getInt("bufBegin", -1);
	}

	private int pausedPosition() {
		// Pausing makes the reader write its position, so it is read between pause and resume;
		// resume leaves the reader ready for the next touch.
		reader.pause();
		int p = position();
		reader.resume();
		return p;
	}

	/**
	 * Equal x values make a tap (down then up at one point); different ones add a move halfway and
	 * make a swipe. All events are at y=200 within 40 ms.
	 */
	private void touch(float fromX, float toX) {
		View widget = reader.get().findViewById(R.id.read_view);
		long t = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		if (fromX != toX) {
			widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		}
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void nativeLinkOpensReaderThatPagesKeepsPositionAndEnds() throws Exception {
		String book = server.rootPath() + "ebook_book.txt";
		open(book);
		// The download is stored in EBookCache's book directory under the same derived name as the
		// preferences file.
		assertTrue(new File(EBookCache.getBookDir(), AppConfig.toFileName(book) + ".txt").isFile());
		// A newly opened book starts at offset 0.
		assertEquals(0, pausedPosition());
		// The page shown is drawn on the reader's page background.
		Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// Robolectric's shadow bitmap records drawing as text, so the check looks for the
		// background drawable's name in it.
		reader.get().findViewById(R.id.read_view).draw(new Canvas(shot));
		assertTrue(shadowOf(shot).getDescription().contains("drawable/bg"));
		// A tap near the right edge (x=300) turns forward and a tap near the left edge (x=20)
		// turns back; going back must restore exactly the second page's offset.
		touch(300, 300);
		int second = pausedPosition();
		assertTrue(second > 0);
		touch(300, 300);
		int third = pausedPosition();
		assertTrue(third > second);
		touch(20, 20);
		assertEquals(second, pausedPosition());
		// Forward again to the third page, whose offset is the one the reopen expects to find
		// saved.
		touch(300, 300);
		// Past the last page a leftward swipe shows the end page with its buttons.
		touch(300, 40);
		assertEquals(View.VISIBLE, reader.get().findViewById(R.id.read_next).getVisibility());
		assertEquals("雨后的书店", ((TextView) reader.get().findViewById(R.id.book_name)).getText().toString());
		// read_skip starts a page window on the button's href; read_download starts a view of the
		// apk URI.
		reader.get().findViewById(R.id.read_skip).performClick();
		assertEquals(server.rootPath() + "ebook_more", shadowOf(reader.get()).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));
		reader.get().findViewById(R.id.read_download).performClick();
		assertEquals(Uri.parse(server.rootPath() + "app.apk"), shadowOf(reader.get()).getNextStartedActivity().getData());
		// The full shutdown lets the reader save its position before the second open.
		reader.pause().stop().destroy();
		// Opened again: the book comes from the cache and the reader goes back to where it was.
		open(book);
		assertEquals(third, pausedPosition());
		// Counts requests for the book file over both opens; one means the second open read the
		// cached copy.
		int downloads = 0;
		for (String r : server.requests) {
			downloads += r.endsWith("ebook_book.txt") ? 1 : 0;
		}
		assertEquals(1, downloads);
	}

	@Test
	public void failedDownloadTellsAndCloses() throws Exception {
		// The server has no such file, so the download fails.
		open(server.rootPath() + "ebook_missing.txt");
		assertEquals("电子书下载失败，请稍后重试!", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.get().isFinishing());
	}
}
