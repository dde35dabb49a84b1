package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obvanex.appcloud.core.appui.api.PopupWindow_API;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/** popwindow: a page in a popup that reaches the same bridge objects and hands data back. */
@RunWith(RobolectricTestRunner.class)
public class PopupWindowApiTest extends BridgeCase {

	PopupWindow shownPopup() {
		idle();
		// show is posted to the main thread, so run the looper before looking for the popup.
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void showSetDataSetReturnAndClose() {
		PopupWindow_API pop = (PopupWindow_API) api("popwindow");
		String href = server.rootPath() + "bridge_tab?appid=8045&pop=1";
		pop.show("{\"href\":\"" + href + "\",\"callback\":\"onPopData\"}");
		PopupWindow window = shownPopup();
		assertTrue(window.isShowing());
		WebView popupPage = (WebView) window.getContentView();
		assertEquals(href, shadowOf(popupPage).getLastLoadedUrl());
		// The popup's page reaches this same PopupWindow_API instance under "popwindow".
		assertSame(pop, shadowOf(popupPage).getJavascriptInterface("popwindow"));
		// The popup's page hands data to the page that opened it.
		pop.setData("选好了");
		idle();
		// setData calls the callback given to show, in the page that opened the popup.
		assertEquals("javascript:onPopData(\"选好了\")", lastScript());
		// setReturn closes the popup and opens the link in the window below.
		String detail = server.rootPath() + "detail?appid=8045";
		// The link takes the same prefixes as page.open.
		pop.setReturn("newpage:" + detail);
		idle();
		assertFalse(window.isShowing());
		assertEquals(detail, shadowOf(activity).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));
		pop.showHtml("<p>提示</p>");
		window = shownPopup();
		// showHtml loads the markup as data, not as a url.
		assertEquals("<p>提示</p>", shadowOf((WebView) window.getContentView()).getLastLoadDataWithBaseURL().data);
		pop.close();
		idle();
		assertFalse(window.isShowing());
	}
}
