/*
 * Tests the uMengShare bridge. setContent with a share JSON loads the image and then shows the
 * share board, and picking a platform finishes the share. The test picks board items by their text
 * and checks the page callback and the toast. The SMS path is checked to call nothing.
 */
package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.ShareHelper;

/** uMengShare: setContent shares through ShareHelper and the Umeng stand-in's board. */
@RunWith(RobolectricTestRunner.class)
public class UmengShareApiTest extends BridgeCase {
	UmengShare_API share;
	String image;

	@Before
	public void findShare() {
		// A board left open by an earlier share in this process would hold the next share back.
		ShareHelper.shareBoardShowing = false;
		share = (UmengShare_API) api("uMengShare");
		image = server.rootPath() + "bridge_share.png";
	}

	/**
	 * Builds the share JSON with a song on the server as play_url. Only type varies: the music
	 * test uses 2 and the SMS test uses 0.
	 */
	String content(int type) {
		return "{\"message\":\"好歌\",\"title\":\"音乐分享\",\"url\":\"" + server.rootPath() + "bridge_tab?appid=8045\","
				+ "\"img_url\":\"" + image + "\",\"callback_fun\":\"onShared\",\"type\":" + type + ","
				+ "\"musiccontent\":{\"play_url\":\"" + server.rootPath() + "music_song_a.mp3\",\"author\":\"歌手\",\"title\":\"歌名\"}}";
	}

	/** Picks a platform on the share board that is showing. */
	static void pick(String platform) {
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(board.isShowing());
		ListAdapter items = board.getListView().getAdapter();
		// Matches board items by their text; a platform missing from the board fails the test
		// instead of clicking nothing.
		for (int i = 0; i < items.getCount(); i++) {
			if (platform.equals(items.getItem(i).toString())) {
				shadowOf(board).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError(platform + " not on the board");
	}

	@Test
	public void sharesMusicOnceTheImageIsLoadedAndCallsThePageBack() throws Exception {
		share.setContent(content(2));
		// The board appears only after the image has loaded, so the test waits for the dialog.
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}));
		// By then the loading bar is hidden again and the image is held in BitmapCache.
		assertEquals(View.GONE, activity.layout.loadingBar.getVisibility());
		assertNotNull(BitmapCache.getInstance(activity).get(image));
		pick("QQ");
		// The callback gets an empty string in single quotes, and the toast text ends in a space.
		assertEquals("javascript:onShared('')", lastScript());
		assertEquals("分享成功 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyInputDoesNothingAndSmsSharesWithoutCallback() {
		share.setContent("");
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		// With the image already cached, a single idle is enough for the board to show.
		BitmapCache.getInstance(activity).put(image, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		String page = lastScript();
		share.setContent(content(0));
		idle();
		pick("SMS");
		// SMS leaves the last script unchanged and shows no toast, so no callback ran.
		assertEquals(page, lastScript());
		assertNull(ShadowToast.getLatestToast());
	}
}
