/*
 * Tests the batch screen for finished downloads, opened with a type extra. It covers selecting all
 * and none, deleting after a confirmation dialog, and closing with an error when the type is 0.
 * Items are downloaded through a directly built service before the screen opens, so the screen
 * shows the finished lists from its creation.
 */
package com.obvanex.appcloud.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.activity.NodifyDownActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;

@RunWith(RobolectricTestRunner.class)
public class NodifyDownTest extends DownloadsTestBase {

	/**
	 * Starts the activity with the given type as its extra and idles the main looper, so work
	 * posted during creation has run.
	 */
	private NodifyDownActivity open(int type) {
		NodifyDownActivity activity = Robolectric.buildActivity(NodifyDownActivity.class,
				new Intent(app, NodifyDownActivity.class).putExtra("type", type)).setup().get();
		idle();
		return activity;
	}

	private static String text(NodifyDownActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void selectsAllOrNoneAndDeletesAfterConfirming() throws Exception {
		DownloadMgrService service = Robolectric.buildService(DownloadMgrService.class).create().get();
		PlayListItem first = video("v61", "dl_video.mp4");
		// The second video's URL is the song file; any served file will do, since only the list
		// and the saved files are checked.
		PlayListItem second = video("v62", "dl_song.mp3");
		service.addDownload(first, true, 2);
		service.addDownload(second, true, 2);
		waitFor(finished(first));
		waitFor(finished(second));

		NodifyDownActivity activity = open(2);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The first click selects every row and turns the button into select none; the second
		// clears the selection and restores the title.
		activity.findViewById(R.id.txt_select).performClick();
		assertEquals("已选择2个", text(activity, R.id.txt_title));
		assertEquals("全不选", text(activity, R.id.txt_select));
		activity.findViewById(R.id.txt_select).performClick();
		assertEquals("批量操作", text(activity, R.id.txt_title));
		activity.findViewById(R.id.txt_del).performClick();
		// Delete with nothing selected only shows a toast.
		assertEquals("您没有选中删除文件", ShadowToast.getTextOfLatestToast());

		// The position comes from the finished list, so the clicked row is the first video
		// whatever order the downloads finished in.
		list.performItemClick(null, DownloadMgrService.getFinishedVideos().indexOf(first), 0);
		assertEquals("已选择1个", text(activity, R.id.txt_title));
		activity.findViewById(R.id.txt_del).performClick();
		// Cancelling the dialog keeps both videos.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
		assertEquals(2, DownloadMgrService.getFinishedVideos().size());
		activity.findViewById(R.id.txt_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(DownloadMgrService.getFinishedVideos().contains(second));
		assertFalse(DownloadMgrService.getFinishedVideos().contains(first));
		// Confirming removes the chosen video's file and keeps the other one.
		assertFalse(new File(first.getSavePath(app)).exists());
		assertTrue(new File(second.getSavePath(app)).exists());
	}

	@Test
	public void withoutATypeItShowsAnErrorAndCloses() {
		// With type 0 the activity shows the failure toast and finishes at once.
		NodifyDownActivity activity = open(0);
		assertEquals("获取失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
