package com.obvanex.appcloud.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.domob.android.ads.DomobAdView;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.AppConfig;

import contentserver.ContentServer;

/** The ad banner follows the adsview node of the page's layout: top, bottom, or hidden. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	/**
	 * Looks only at direct children and returns null when no banner is among them.
	 */
	private static DomobAdView find(ViewGroup section) {
		for (int i = 0; i < section.getChildCount(); i++) {
			if (section.getChildAt(i) instanceof DomobAdView) {
				return (DomobAdView) section.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for the banner in a section (after the page's node has loaded and been applied). */
	private static DomobAdView waitForAd(final ViewGroup section) throws Exception {
		// If the wait times out, null is returned and the caller's check fails.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(section) != null;
			}
		});
		return find(section);
	}

	@Test
	public void adsviewNodePlacesMovesAndHidesBanner() throws Exception {
		ContentServer server = TestApp.startServer();
		AppcloudActivity page = Robolectric.buildActivity(AppcloudActivity.class,
				new Intent().putExtra(AppConfig.EXTRA_URL, server.rootPath() + "ebook_ads_top")).setup().get();
		// The top page's node places the banner in the top container.
		final DomobAdView ad = waitForAd(page.layout.topContainer);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The next page's node moves it (its id is kept), a node without adsview hides it.
		page.layoutController.openUrl(server.rootPath() + "ebook_ads_bottom");
		// It is the same instance that moves, not a new banner.
		assertSame(ad, waitForAd(page.layout.bottomContainer));
		assertNull(find(page.layout.topContainer));
		page.layoutController.openUrl(server.rootPath() + "ebook_shelf");
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Hidden means GONE: the view stays attached.
				return ad.getVisibility() == View.GONE;
			}
		}));
		server.stop();
	}
}
