/*
 * Checks the page bridge. open() reads the href prefix to either start a new window or load the
 * page in place. A param makes it start the window for a result and call that function when the
 * window comes back. setReturn closes the windows above a target page.
 */
package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.api.Activity_API;
import com.obvanex.appcloud.core.router.PageRouter;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/** page: open(json) by prefix and target, with a return callback; setReturn(target). */
@RunWith(RobolectricTestRunner.class)
public class PageApiTest extends BridgeCase {

	@Test
	public void openFollowsThePrefix() {
		Activity_API page = (Activity_API) api("page");
		String detail = server.rootPath() + "detail?appid=8045";
		// The newpage: prefix starts a new window whose url extra is the href with the prefix
		// removed.
		page.open("{\"href\":\"newpage:" + detail + "\"}");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppcloudActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(detail, next.getStringExtra(AppConfig.EXTRA_URL));
		page.open("{\"href\":\"self:" + detail + "\"}");
		idle();
		assertEquals(detail, activity.layoutController.pageUrl);
		assertEquals(detail, lastScript());
		// An empty href starts nothing.
		page.open("{\"href\":\"\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void openWithParamCallsTheParamWhenTheWindowReturns() {
		String detail = server.rootPath() + "detail?appid=8045";
		((Activity_API) api("page")).open("{\"href\":\"newpage:" + detail + "\",\"param\":\"onBack\"}");
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(detail, next.getStringExtra(AppConfig.EXTRA_URL));
		// Even a cancelled result calls the param function, with no arguments.
		shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("javascript:onBack()", lastScript());
	}

	@Test
	public void setReturnClosesTheWindowsAboveTheTarget() {
		ActivityController<AppcloudActivity> middle = open("detail?appid=8045");
		AppcloudActivity top = open("more?appid=8045").get();
		((Activity_API) api(top, "page")).setReturn("bridge_tab");
		assertTrue(top.isFinishing());
		// The middle window closes only when it resumes. The target window stays open, and the
		// router's target is cleared.
		middle.pause().resume();
		assertTrue(middle.get().isFinishing());
		controller.pause().resume();
		assertFalse(activity.isFinishing());
		assertNull(PageRouter.getInstance().target);
	}
}
