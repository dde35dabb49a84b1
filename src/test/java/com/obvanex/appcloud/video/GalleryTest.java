package com.obvanex.appcloud.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.GalleryManager;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.clazz.CoverFlowGallery;
import com.obvanex.appcloud.core.appui.clazz.GridImageView;
import com.obvanex.appcloud.layoutstyle.AppConfig;

import contentserver.ContentServer;

/** The picture gallery: the layout's gallery node or the page's gallery.setStyle. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private ContentServer server;
	private String root;

	@Before
	public void setUp() throws Exception {
		// a spinner tells its selection after layout, as on the device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = TestApp.startServer();
		root = server.rootPath();
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so this one is cleared to keep it out of later
		// tests.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	private static AppcloudActivity open(Intent intent) {
		return Robolectric.buildActivity(AppcloudActivity.class, intent).setup().get();
	}

	/** The view of the given class that the gallery put in the page's middle, once it is there. */
	private static <T extends View> T shown(final AppcloudActivity page, final Class<T> type) throws Exception {
		// A one-element array, because the anonymous Callable can only write through a final
		// reference.
		final View[] found = new View[1];
		assertTrue(type.getSimpleName(), TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// If several children are of the type, the last one is kept.
				for (int i = 0; i < page.layout.middleMiddleContainer.getChildCount(); i++) {
					if (type.isInstance(page.layout.middleMiddleContainer.getChildAt(i))) {
						found[0] = page.layout.middleMiddleContainer.getChildAt(i);
					}
				}
				return found[0] != null;
			}
		}));
		return type.cast(found[0]);
	}

	private static void tap(AdapterView<?> view, int position) {
		// getChildAt counts only the children on screen, so the adapter position is shifted by the
		// first visible one. The position also serves as the id.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void gridRunsThePageScriptOrOpensThePicturePage() throws Exception {
		AppcloudActivity page = open(new Intent().putExtra(AppConfig.EXTRA_URL, root + "gallery?appid=8045"));
		GridImageView grid = shown(page, GridImageView.class);
		assertEquals(2, grid.getChildCount());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imageview_badge).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.imageview_badge).getVisibility());

		// an item without one: the picture page of this page
		tap(grid, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		// The picture page is this page's address with detail=1 and the item's cid added. It is
		// flagged as a single picture and starts at index 0.
		assertEquals(root + "gallery?appid=8045&detail=1&cid=7", detail.getStringExtra(AppConfig.EXTRA_URL));
		assertTrue(detail.getBooleanExtra(AppConfig.EXTRA_SINGLE_PIC, false));
		assertEquals(0, detail.getIntExtra(AppConfig.EXTRA_PIC_INDEX, -1));
		// an item with a script function: the function, called with the item's position
		tap(grid, 1);
		// Gives the queued script call 100 ms to reach the web view.
		TestApp.run(100);
		assertEquals("javascript:showPic(1)", shadowOf(page.layoutController.refreshWebView.getWebView()).getLastLoadedUrl());

		AppcloudActivity pictures = open(detail);
		shown(pictures, GalleryManager.PreviewView.class);
		// the title tab shows the picture's title
		TextView title = (TextView) ((ViewGroup) pictures.layout.topContainer.findViewById(3)).getChildAt(0);
		assertEquals("Lake", title.getText().toString());
		Gallery_API gallery = (Gallery_API) pictures.uiManager.getApi("gallery");
		gallery.preview();
		assertTrue(gallery.isPlaying());
		// 3100 ms is enough for the running preview to move on one picture, from Lake to Hill.
		TestApp.run(3100);
		assertEquals("Hill", gallery.getViewPicTitle());
		gallery.pausePreview();
		assertFalse(gallery.isPlaying());
	}

	@Test
	public void coverFlowShowsTheSelectedItemAndOpensItsLink() throws Exception {
		final AppcloudActivity page = open(new Intent().putExtra(AppConfig.EXTRA_URL, root + "index?appid=8045"));
		// the page's script runs once its layout is in (a new layout clears the gallery)
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Toolbar labels show that the layout is in; a style set earlier would be cleared
				// by it.
				return !TestApp.labels(page.layout.topContainer).isEmpty();
			}
		}));
		// selectedPosition 1 picks the second item, so Hill and its time are expected.
		String style = "{\"selectedPosition\":1,\"items\":[" + cover("gallery_a", "Lake", "2020-01-01") + "," + cover("gallery_b", "Hill", "2021-02-02") + "]}";
		// the page may hand the style over in Base64
		((Gallery_API) page.uiManager.getApi("gallery")).setStyle(Base64.encodeToString(style.getBytes("UTF-8"), Base64.NO_WRAP));
		CoverFlowGallery cover = shown(page, CoverFlowGallery.class);
		TestApp.run(100);
		assertEquals("Hill", cover.mAlbumName.getText().toString());
		assertEquals("2021-02-02", cover.mAlbumTime.getText().toString());

		// Item 0 is not the selected one and starts no window; the selected item 1 opens its href.
		tap(cover, 0);
		assertNull(shadowOf(page).getNextStartedActivity());
		tap(cover, 1);
		assertEquals(root + "gallery_b?appid=8045", shadowOf(page).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));
		// a style that is neither JSON nor Base64 JSON is passed over
		((Gallery_API) page.uiManager.getApi("gallery")).setStyle("no style");
		// The bad style leaves the shown cover as it was.
		assertEquals("Hill", cover.mAlbumName.getText().toString());
	}

	private String cover(String name, String album, String time) {
		// target "newpage" makes the href open in a new window, seen through
		// getNextStartedActivity.
		return "{\"url\":\"" + root + name + ".png\",\"albumName\":\"" + album + "\",\"publishTime\":\"" + time + "\",\"href\":\"" + root + name
				+ "?appid=8045\",\"target\":\"newpage\"}";
	}
}
