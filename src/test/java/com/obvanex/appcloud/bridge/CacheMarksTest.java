/*
 * Checks the red-dot marks on the bottom tabs. The test ages a tab's page file on disk, reloads
 * the tab bar through the sharebar bridge, waits for a fresh datalist request, and then reads
 * which tabs carry the mark. A tab is marked when its page changed after it was last opened, and
 * the mark is cleared again once the tab is opened.
 */
package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.SharePanelAPI;
import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.core.layout.webcache.WebviewCacheNotifier;

/** Page cache marks: the datalist change times mark the bottom tabs whose page changed since it was seen. */
@RunWith(RobolectricTestRunner.class)
public class CacheMarksTest extends BridgeCase {

	/**
	 * Searches depth first for an ImageView whose drawable was created from shape_red_circle, and
	 * returns true on the first hit.
	 */
	static boolean marked(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.shape_red_circle) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (marked(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	TabButton tab(int viewId) {
		return LayoutApiTest.button(activity.layout.bottomContainer, viewId);
	}

	/** The tab bar's buttons are (re)loaded, and the notifier checks the datalist. */
	void loadTabs() throws Exception {
		// Counted before setContent, so the wait below ends only on a datalist request made after
		// this reload.
		final int checks = count();
		((SharePanelAPI) api("sharebar")).setContent(new JSONArray("[{\"viewId\":1,\"text\":\"频道\",\"href\":\""
				+ server.rootPath() + "bridge_tab?appid=8045\"},{\"viewId\":2,\"text\":\"首页\",\"href\":\"" + server.rootPath() + "index?appid=8045\"}]"));
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count() > checks;
			}
		}));
		// Gives the reply to that request time to be handled on the main looper before any mark is
		// read.
		TestApp.run(200);
	}

	int count() {
		int n = 0;
		for (String r : server.requests.toArray(new String[0])) {
			n += r.contains("/datalist?appid=8045") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aChangedPageMarksItsTabUntilItIsOpened() throws Exception {
		WebviewCacheNotifier.getInstance().release();
		File page = new File("stubs/server/content/app/bridge_tab");
		// Moving the time back 600000 ms makes the page file ten minutes old, so it is older than
		// the visit made just after.
		page.setLastModified(System.currentTimeMillis() - 600000);
		loadTabs();
		tab(1).fireClick();
		idle();
		assertEquals(server.rootPath() + "bridge_tab?appid=8045", activity.layoutController.pageUrl);
		loadTabs();
		assertFalse(marked(tab(1)));
		// Touching the file now makes the page newer than that visit, so tab 1 is expected to be
		// marked and tab 2 not.
		page.setLastModified(System.currentTimeMillis());
		loadTabs();
		assertTrue(marked(tab(1)));
		assertFalse(marked(tab(2)));
		tab(1).fireClick();
		idle();
		assertFalse(marked(tab(1)));
		loadTabs();
		assertFalse(marked(tab(1)));
	}
}
