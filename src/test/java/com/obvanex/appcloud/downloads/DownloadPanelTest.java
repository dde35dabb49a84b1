/*
 * Drives the download manager page from end to end under Robolectric. Each test starts the app and
 * downloads items from the base class's content server through the app's download manager. It then
 * opens the page the way a notification tap does, clicks tabs, rows and dialogs, and checks
 * labels, started intents and the service's static lists. Songs are always passed with type 1 and
 * videos with type 2. Downloads run off the main thread, so every check that depends on them goes
 * through waitFor rather than a single idle.
 */
package com.obvanex.appcloud.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.activity.NodifyDownActivity;
import com.obvanex.appcloud.activity.VideoPlayerActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;

@RunWith(RobolectricTestRunner.class)
public class DownloadPanelTest extends DownloadsTestBase {
	/**
	 * Set by openManagerPage in each test before text or row are used, since both helpers
	 * dereference it.
	 */
	private AppcloudActivity page;

	/**
	 * Reads a label on the current page; the id must name a TextView there or the cast fails.
	 */
	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The list's row at position, as the list shows it (with its click handlers). */
	private View row(int listId, int position) {
		ListView list = (ListView) page.findViewById(listId);
		// A null convert view makes the adapter build a new row on each call, so a row read inside
		// waitFor reflects the adapter's current data rather than a stale view.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void managerPageShowsTabsPlaysAndOpensMore() throws Exception {
		AppMain main = startMain();
		SongItem song = song("71", "dl_song.mp3");
		PlayListItem clip = video("v71", "dl_video.mp4");
		// Both items must reach the finished lists before the page is opened, because the page
		// shows those lists when it is built.
		main.uiManager.downloadManager.download(song, false, 1);
		main.uiManager.downloadManager.download(clip, false, 2);
		waitFor(finished(song));
		waitFor(finished(clip));
		page = openManagerPage();
		// One finished song gives the song tab a count of 1.
		assertEquals(" / 共1首", text(R.id.txt_count));
		// Play all hands the finished songs to the audio API, which makes this song its current
		// item.
		page.findViewById(R.id.txt_play_all).performClick();
		assertEquals(song, ((Audio_API) page.uiManager.getApi("audio")).getCurrentItem());
		page.findViewById(R.id.txt_more).performClick();
		// getNextStartedActivity consumes the intent, so later checks see only what the next click
		// starts.
		assertEquals(1, Shadows.shadowOf(page).getNextStartedActivity().getIntExtra("type", 0));

		page.findViewById(R.id.txt_video).performClick();
		// The count is read inside view_video because the song tab has a view with the same
		// txt_count id.
		assertEquals(" / 共1个", ((TextView) page.findViewById(R.id.view_video).findViewById(R.id.txt_count)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview);
		// Clicks the grid's first item without a view; the checks below expect a player opened at
		// index 0 of a one-item play list.
		grid.performItemClick(null, 0, 0);
		Intent player = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		ArrayList<PlayListItem> list = player.getParcelableArrayListExtra("play_list");
		assertEquals(clip, list.get(0));
		assertEquals(0, player.getIntExtra("play_id", -1));
		page.findViewById(R.id.view_video).findViewById(R.id.txt_more).performClick();
		// peek leaves the intent queued, so the getNext that follows reads the same intent for its
		// type extra.
		assertEquals(NodifyDownActivity.class.getName(), Shadows.shadowOf(page).peekNextStartedActivity().getComponent().getClassName());
		assertEquals(2, Shadows.shadowOf(page).getNextStartedActivity().getIntExtra("type", 0));
	}

	@Test
	public void runningDownloadsPauseResumeRetryAndDelete() throws Exception {
		AppMain main = startMain();
		// The socket is bound to loopback with a backlog of 5 and never accepts. The system queues
		// the connection but no reply ever comes, so the song keeps running while the socket is
		// open.
		ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			final SongItem running = new SongItem("歌手", "慢歌", "http://127.0.0.1:" + stalled.getLocalPort() + "/slow.mp3", "72", "9", null, null, null,
					null, null, null, null, null);
			final SongItem failing = song("73", "dl_missing.mp3");
			main.uiManager.downloadManager.download(running, false, 1);
			main.uiManager.downloadManager.download(failing, false, 1);
			// Waits for status 2 on the stalled song and 3 on the failing one, the states the row
			// labels below are checked against.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return running.getStatus() == 2 && failing.getStatus() == 3;
				}
			});
			page = openManagerPage();
			page.findViewById(R.id.txt_downing).performClick();
			// Both songs count as downloading, the failed one included.
			assertEquals(" / 共2首正在下载", text(R.id.txt_music_count));
			// Row 1 is the failed song and shows the retry label; row 0, the stalled song, shows
			// pause.
			assertEquals("重试", ((TextView) row(R.id.lv_music, 1).findViewById(R.id.txt_state)).getText());
			View state = row(R.id.lv_music, 0).findViewById(R.id.txt_state);
			assertEquals("暂停", ((TextView) state).getText());
			// Pausing turns the label to the continue text, and the service then holds no task for
			// the song.
			state.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "继续".equals(((TextView) row(R.id.lv_music, 0).findViewById(R.id.txt_state)).getText());
				}
			});
			assertNull(DownloadMgrService.findTask(running));
			// Clicking the label again resumes: a task exists again and the song returns to status
			// 2.
			row(R.id.lv_music, 0).findViewById(R.id.txt_state).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return running.getStatus() == 2;
				}
			});
			assertTrue(DownloadMgrService.findTask(running) != null);
			// Retry asks the server again.
			row(R.id.lv_music, 1).findViewById(R.id.txt_state).performClick();
			// Only a second request for the missing file counts, since lastIndexOf exceeds indexOf
			// only when two matching entries exist.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return failing.getStatus() == 3 && server.requests.lastIndexOf("GET /app/dl_missing.mp3") > server.requests.indexOf("GET /app/dl_missing.mp3");
				}
			});
			// Delete, after the confirmation.
			row(R.id.lv_music, 0).findViewById(R.id.iv_del).performClick();
			// The delete takes effect only on the dialog's OK; idle then runs the main-thread work
			// that refreshes the count.
			ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
			idle();
			assertEquals(" / 共1首正在下载", text(R.id.txt_music_count));
			// Deleting a running song removes it from the active list and drops its task.
			assertFalse(DownloadMgrService.getActiveSongs().contains(running));
			assertNull(DownloadMgrService.findTask(running));
		} finally {
			stalled.close();
		}
	}

	@Test
	public void songMenuSharesStoresSetsRingAndDeletes() throws Exception {
		AppMain main = startMain();
		SongItem song = song("74", "dl_song.mp3");
		main.uiManager.downloadManager.download(song, false, 1);
		waitFor(finished(song));
		page = openManagerPage();
		// With no video downloaded the video tab shows a zero count; switching back to songs
		// brings the song list forward again.
		page.findViewById(R.id.txt_video).performClick();
		assertEquals(" / 共0个", ((TextView) page.findViewById(R.id.view_video).findViewById(R.id.txt_count)).getText().toString());
		page.findViewById(R.id.txt_music).performClick();

		// Each action below reopens the row's more menu and picks one entry from the latest
		// dialog.
		row(R.id.listview, 0).findViewById(R.id.iv_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_store).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The favourite carries the extra parameter song() gave the song, and the request names
		// type 1 and the form-encoded file URL.
		assertTrue(server.favourites.contains("{songid=74}"));
		assertTrue(server.requests.toString().contains("op=add&type=1&url=" + URLEncoder.encode(root + "dl_song.mp3", "UTF-8")));

		row(R.id.listview, 0).findViewById(R.id.iv_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_ring).performClick();
		Intent ring = Shadows.shadowOf(page).getNextStartedActivity();
		// The ring page URL is built from the server root, with the song id as both songid and
		// ringid.
		assertEquals(root + "rings?songid=74&ringid=74", ring.getStringExtra("url"));

		row(R.id.listview, 0).findViewById(R.id.iv_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_share).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The share choice appears asynchronously, so the test waits until that alert
				// dialog is showing before picking its first item.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The newest entry logged under that tag must contain the song's file URL.
		assertTrue(ShadowLog.getLogsForTag("umeng").get(ShadowLog.getLogsForTag("umeng").size() - 1).msg.contains(root + "dl_song.mp3"));

		row(R.id.listview, 0).findViewById(R.id.iv_more).performClick();
		// No confirmation is clicked for this delete; idle lets the list and the count refresh.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_del).performClick();
		idle();
		assertEquals(" / 共0首", text(R.id.txt_count));
		// The saved file is removed from disk as well as from the list.
		assertFalse(new File(song.getSavePath(page)).exists());
	}
}
