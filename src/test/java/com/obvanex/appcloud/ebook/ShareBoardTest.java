package com.obvanex.appcloud.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import com.obvanex.appcloud.activity.UmengShareBoardCustomActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;

/** The custom share board returns the tapped platform's choice code. */
@RunWith(RobolectricTestRunner.class)
public class ShareBoardTest {
	/** Opens the board (with or without a WeChat id), taps a view and returns the choice it gave back. */
	private int choose(String weixinId, int viewId) {
		// The board is built with or without the "weixin_id" extra.
		Activity board = Robolectric.buildActivity(UmengShareBoardCustomActivity.class,
				new Intent().putExtra("weixin_id", weixinId)).setup().get();
		board.findViewById(viewId).performClick();
		// Every tap answers RESULT_OK and closes the board, whether or not a platform was chosen.
		assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
		assertEquals(true, board.isFinishing());
		// -2 as the default, so a missing "choice" extra cannot pass for -1.
		return shadowOf(board).getResultIntent().getIntExtra("choice", -2);
	}

	@Test
	public void tappedPlatformGivesItsChoice() {
		assertEquals(UmengShare_API.CHOICE_SHARE_FRIENDS, choose("wx-app", R.id.share_friends));
		assertEquals(UmengShare_API.CHOICE_SHARE_WEIXIN, choose("wx-app", R.id.share_weixin));
		// The Renren button is there without a WeChat id.
		assertEquals(UmengShare_API.CHOICE_SHARE_RENREN, choose("", R.id.share_renren));
		// Views that stand for no platform give -1.
		assertEquals(-1, choose("", R.id.share_empty2));
		assertEquals(-1, choose("wx-app", R.id.empty));
		// Without a WeChat id the board has no WeChat buttons.
		assertNull(Robolectric.buildActivity(UmengShareBoardCustomActivity.class).setup().get().findViewById(R.id.share_weixin));
	}
}
