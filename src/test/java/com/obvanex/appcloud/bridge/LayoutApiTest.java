/*
 * Exercises the layout bridge against real windows. It sets the title, reads button properties,
 * hides a toolbar and changes the background on the main window. It then shows dialogs and tips,
 * closes windows and returns to the main one. Views are found through button(), which walks the
 * view tree for a TabButton by its style's viewId.
 */
package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.core.appui.api.UI_API;
import com.obvanex.appcloud.core.layout.TabButton;

/** layout: toolbars, buttons, title, background, dialogs and going back. */
@RunWith(RobolectricTestRunner.class)
public class LayoutApiTest extends BridgeCase {

	/** The toolbar button with viewId below root, or null. */
	static TabButton button(View root, int viewId) {
		// A TabButton is treated as a leaf: when its viewId does not match, its children are not
		// searched.
		if (root instanceof TabButton) {
			return ((TabButton) root).getStyle().viewId == viewId ? (TabButton) root : null;
		}
		// Walks the children depth first and the first match wins; for a view that is not a
		// ViewGroup, the loop ends at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TabButton b = button(((ViewGroup) root).getChildAt(i), viewId);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void titleButtonsToolbarAndBackgroundChangeTheMainWindow() throws Exception {
		final AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		// The toolbar is filled after setup returns, so the test waits for the title button
		// (viewId 3) before using it.
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button(main.layout.topContainer, 3) != null;
			}
		}));
		UI_API ui = (UI_API) api(main, "layout");
		ui.setTitle("新标题");
		idle();
		final TabButton title = button(main.layout.topContainer, 3);
		assertEquals("新标题", title.label.getText().toString());
		// getButton returns only the requested props as JSON. It also loads the onSuccess
		// callback, which is checked after the idle below.
		assertEquals("{\"text\":\"新标题\"}", ui.getButton("{\"gps\":{\"context\":1,\"viewId\":3},\"props\":[\"text\"],\"onSuccess\":\"onButton\"}"));
		idle();
		assertEquals("javascript:onButton({\"text\":\"新标题\"})", shadowOf(page(main)).getLastLoadedUrl());
		ui.setToolbar("{\"identifier\":1,\"visible\":false}");
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Hiding toolbar 1 sets the title button's parent container to GONE, not the
				// button itself.
				return ((View) button(main.layout.topContainer, 3).getParent()).getVisibility() == View.GONE;
			}
		}));
		ui.setBackground("{\"mask\":\"#ff00ff00\"}");
		idle();
		assertEquals(0xff00ff00, ((ColorDrawable) main.layout.getBackground()).getColor());
	}

	@Test
	public void setDialogShowsADialogOrATip() {
		UI_API ui = (UI_API) api("layout");
		ui.setDialog("{\"type\":\"show\",\"title\":\"标题\",\"message\":\"内容\"}");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("内容", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		ui.setDialog("{\"message\":\"提示\"}");
		idle();
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
		// Cleared so that a null latest toast shows the unknown type showed nothing.
		ShadowToast.reset();
		ui.setDialog("{\"type\":\"other\",\"message\":\"无\"}");
		idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void goBackClosesTheWindowAndGoBackToMainReturnsToTheMainWindow() {
		((UI_API) api("layout")).goBack();
		assertTrue(activity.isFinishing());
		// A second window is opened on another page, so goBackToWindow and goBackToMain act on it
		// rather than on the already finishing first window.
		UI_API other = (UI_API) api(open("detail?appid=8045").get(), "layout");
		other.goBackToWindow();
		assertTrue(other.getCtx().isFinishing());
		other.goBackToMain();
		Intent intent = shadowOf(other.getCtx()).getNextStartedActivity();
		assertEquals(AppMain.class.getName(), intent.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings the existing main window to the front and closes the
		// windows above it.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
