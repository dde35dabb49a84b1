/*
 * Tests the download service itself. The downloads are asked for through the audio and video
 * bridge APIs, or added to a directly built service. The tests resume from a partial ".temp" file
 * with and without range support on the server, and they cover failures, duplicate asks and
 * notifications. They also check that the download lists are saved and restored across a simulated
 * restart. Saved files are compared with the server's own copies read through served, and
 * notification contents are read by inflating their remote views.
 */
package com.obvanex.appcloud.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.Video_API;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends DownloadsTestBase {

	/**
	 * Joins the control button text and the item text of the notification posted under the given
	 * id with a space, for example "下载完成 100%" for a finished download.
	 */
	private String notificationText(int id) {
		// apply with a null parent inflates the RemoteViews into a detached view that can be
		// searched by id.
		View v = notifications().getNotification(id).contentView.apply(app, null);
		return ((TextView) v.findViewById(R.id.download_notification_btn_control)).getText() + " "
				+ ((TextView) v.findViewById(R.id.download_notification_item_tv)).getText();
	}

	/** A song whose ".temp" file already holds 100 bytes ("x"s) of it. */
	private SongItem partial(String id) throws Exception {
		SongItem item = song(id, "dl_song.mp3");
		item.setSuffix(".mp3");
		// The total size is the served file's text length, so the service sees 100 of those units
		// as already downloaded.
		item.setTotalSize(served("dl_song.mp3").length());
		item.setDownloadedSize(100);
		FileOutputStream out = new FileOutputStream(item.getSavePath(app) + ".temp");
		// A 100-char array is all '\0'; replacing that with 'x' gives 100 ASCII bytes, matching
		// the downloaded size set above.
		out.write(new String(new char[100]).replace('\0', 'x').getBytes("UTF-8"));
		out.close();
		return item;
	}

	@Test
	public void songAndVideoDownloadThroughTheBridge() throws Exception {
		AppMain main = startMain();
		Audio_API audio = (Audio_API) main.uiManager.getApi("audio");
		JSONObject asked = new JSONObject().put("singer", "歌手").put("name", "下载歌").put("url", root + "dl_song.mp3")
				.put("songId", "81").put("category", "9");
		JSONArray songs = new JSONArray().put(asked).put(asked); // the same song twice in one ask: one task
		// The count taken before the ask lets the check below prove exactly two toasts: one
		// accepting the song and one reporting the duplicate.
		int toasts = ShadowToast.shownToastCount();
		audio.download(songs.toString());
		assertTrue(ShadowToast.showedToast("已加入下载列表"));
		assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		Video_API video = (Video_API) main.uiManager.getApi("video");
		JSONObject asks = new JSONObject().put("name", "视频v81").put("url", root + "dl_video.mp4").put("movieId", "v81");
		// the video the page names is downloaded, not the first of the list
		video.addPlaylist(new JSONArray().put(new JSONObject(asks.toString()).put("name", "视频v80").put("movieId", "v80")).put(asks).toString());
		// The ask carries v81's fields, while the playlist holds v80 first and v81 second.
		video.downloadVideo(asks.toString());
		// New items with the same fields are built only to wait on; finished matches them through
		// the lists' contains.
		SongItem song = song("81", "dl_song.mp3");
		PlayListItem clip = video("v81", "dl_video.mp4");
		waitFor(finished(song));
		waitFor(finished(clip));
		SongItem saved = DownloadMgrService.getFinishedSongs().get(0);
		// The saved file must match the served file as text.
		assertEquals(served("dl_song.mp3"), read(new File(saved.getSavePath(main))));
		assertTrue(song.isDownloaded(main));
		assertEquals(served("dl_video.mp4"), read(new File(DownloadMgrService.getFinishedVideos().get(0).getSavePath(main))));
		// The notification is posted under the item's hashCode.
		assertEquals("下载完成 100%", notificationText(saved.hashCode()));
		// The intent saved in the tap targets the download manager page, with the app id in its
		// URL.
		Intent tap = Shadows.shadowOf(notifications().getNotification(saved.hashCode()).contentIntent).getSavedIntent();
		assertEquals("downloadmgr", tap.getStringExtra("target"));
		assertEquals(root + "downloadmgr?appid=8045", tap.getStringExtra("url"));
		// Asking again after the song has finished gives another toast and adds no second entry.
		audio.download(songs.toString());
		assertEquals("已经下载过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DownloadMgrService.getFinishedSongs().size());
		// Only one GET for the song file proves that neither the duplicate in the first ask nor
		// the later repeat fetched it again.
		int requests = 0;
		for (String r : server.requests.toArray(new String[0])) {
			requests += r.startsWith("GET /app/dl_song.mp3") ? 1 : 0;
		}
		assertEquals(1, requests);
	}

	@Test
	public void resumesWithRangeKeepsFailuresAndRunsOneTaskPerItem() throws Exception {
		// The service is built without the app, so downloads start only through addDownload.
		DownloadMgrService service = Robolectric.buildService(DownloadMgrService.class).create().get();
		// Resume: what the ".temp" file holds stays, the server sends the rest.
		SongItem partial = partial("82");
		service.addDownload(partial, false, 1);
		waitFor(finished(partial));
		// The first 100 characters are still the x's from the temp file, and the rest is the
		// served file from offset 100 on. So the existing part was kept and only the remainder was
		// requested.
		assertEquals(new String(new char[100]).replace('\0', 'x') + served("dl_song.mp3").substring(100), read(new File(partial.getSavePath(app))));
		// A server that ignores the range sends the whole file: it is written from the start.
		server.ignoreRange = true;
		SongItem whole = partial("86");
		service.addDownload(whole, false, 1);
		waitFor(finished(whole));
		// The x's are gone, so the file was written again from offset 0.
		assertEquals(served("dl_song.mp3"), read(new File(whole.getSavePath(app))));
		// An error reply fails the item: it stays in the running list, with no file.
		SongItem missing = song("83", "dl_missing.mp3");
		service.addDownload(missing, false, 1);
		// Copied to a final local so that the anonymous Callable can read it.
		final SongItem stored = missing;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stored.getStatus() == 3;
			}
		});
		assertTrue(DownloadMgrService.getActiveSongs().contains(missing));
		assertFalse(DownloadMgrService.getFinishedSongs().contains(missing));
		assertFalse(new File(missing.getSavePath(app)).exists());
		// A failed item's notification shows the failure text at 0%.
		assertEquals("下载失败 0%", notificationText(missing.hashCode()));
		// A download that is running is not started twice.
		ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			// The copy below shares only this URL with the running video, yet it is still refused
			// as a duplicate.
			final PlayListItem running = new PlayListItem();
			running.setUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/slow.mp4");
			service.addDownload(running, false, 2);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return running.getStatus() == 2;
				}
			});
			PlayListItem copy = new PlayListItem();
			copy.setUrl(running.getUrl());
			service.addDownload(copy, false, 2);
			// The second ask is refused with the already-listed toast, and the active videos keep
			// one entry.
			assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
			assertEquals(1, DownloadMgrService.getActiveVideos().size());
		} finally {
			stalled.close();
		}
	}

	@Test
	public void listsSurviveARestartAndUnfinishedOnesStartAgain() throws Exception {
		AppMain main = startMain();
		SongItem done = song("84", "dl_song.mp3");
		PlayListItem clip = video("v84", "dl_video.mp4");
		main.uiManager.downloadManager.download(done, false, 1);
		main.uiManager.downloadManager.download(clip, false, 2);
		waitFor(finished(done));
		waitFor(finished(clip));
		// The app exits (AppMain's onDestroy saves the lists) while a download runs.
		SongItem unfinished = song("85", "dl_video.mp4");
		// The song's URL is the video file, so its expected content is dl_video.mp4.
		main.uiManager.downloadManager.download(unfinished, false, 1);
		DownloadMgrService.cleanUp();
		Thread.sleep(1000); // the process ends: its main looper runs no more
		// The next start: the service restores the lists and starts the unfinished download again.
		DownloadMgrService service = Robolectric.buildService(DownloadMgrService.class).create().get();
		// The restored lists hold the items that finished before the exit.
		assertTrue(DownloadMgrService.getFinishedSongs().contains(done));
		assertTrue(DownloadMgrService.getFinishedVideos().contains(clip));
		// The unfinished song completes without being asked for again, so creating the service
		// restarted it.
		waitFor(finished(unfinished));
		assertEquals(served("dl_video.mp4"), read(new File(DownloadMgrService.getFinishedSongs().get(DownloadMgrService.getFinishedSongs().indexOf(unfinished)).getSavePath(app))));
		// An emptied list is saved too: the deleted video does not come back after the next restart.
		service.deleteDownload(clip, 2);
		// cleanUp saves the lists again, including the now empty video list, and the next service
		// loads them back.
		DownloadMgrService.cleanUp();
		Robolectric.buildService(DownloadMgrService.class).create();
		assertTrue(DownloadMgrService.getFinishedVideos().isEmpty());
		// Both songs stay: the one finished first and the one restarted.
		assertEquals(2, DownloadMgrService.getFinishedSongs().size());
	}
}
