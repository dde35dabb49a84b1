package com.obvanex.appcloud.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.VideoPlayerActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Video_API;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.layout.PlayListManager;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.multimedia.PlayerManager;

import contentserver.ContentServer;

/** The playlist video player, opened by the page's video.addPlaylist and video.play. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	private ContentServer server;
	private String root;
	private AppcloudActivity page;
	private Video_API video;
	private ActivityController<VideoPlayerActivity> controller;
	private VideoPlayerActivity player;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		root = server.rootPath();
		// playList is static and outlives a test, so each test starts from just these three items.
		PlayListManager.playList.clear();
		page = Robolectric.buildActivity(AppcloudActivity.class, new Intent().putExtra(AppConfig.EXTRA_URL, root + "index?appid=8045")).setup().get();
		video = (Video_API) page.uiManager.getApi("video");
		video.addPlaylist("[" + item("m1", "1", "One", root + "video_clip.mp4?n=1") + "," + item("m2", "2", "Two", "http://v.example.com/show/clip.html") + ","
				+ item("m3", "1", "The third clip", root + "video_clip.mp4?n=3") + "]");
		// The plain clip is the stream the parse service names. The list URLs are read back after
		// addPlaylist because the app's own ones gain an imsi parameter, and the registered source
		// must equal the stored URL.
		media(root + "video_clip.mp4");
		for (PlayListItem i : PlayListManager.playList) {
			media(i.getUrl());
		}
	}

	@After
	public void tearDown() {
		// controller stays null in a test that never opens the player.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	private String item(String id, String type, String name, String url) {
		// videotype "2" marks a third-party page whose stream the parse service names; "1" is
		// played as given.
		return "{\"movieId\":\"" + id + "\",\"videotype\":\"" + type + "\",\"name\":\"" + name + "\",\"img\":\"" + root + "video_thumb.png\",\"url\":\"" + url + "\"}";
	}

	private static void media(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The page's video.play; the device then makes the player's surface. */
	private void open(String movieId) {
		// Playing by movieId starts VideoPlayerActivity. The surface is then created by hand, as
		// the device would create it.
		video.play("{\"movieId\":\"" + movieId + "\"}");
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		player = controller.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.IDV_VIDEO);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
	}

	private static ShadowMediaPlayer mp() {
		// Fetched on each call, since the player behind PlayerManager can change between items.
		return shadowOf(PlayerManager.getPlayer());
	}

	private void assertPlays(String title, final String url) throws Exception {
		assertTrue(title, TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// State and source are both checked, so a player still running the previous item
				// does not count.
				return mp().getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(mp().getDataSource());
			}
		}));
		assertEquals(title, ((TextView) player.findViewById(R.id.IDT_INFO)).getText().toString());
	}

	private View view(int id) {
		return player.findViewById(id);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void playsTheChosenItemAndStepsThroughTheList() throws Exception {
		open("m3");
		assertTrue(broadcasts().contains(AppConfig.ACTION_VIDEO_PLAYER_OPEN));
		assertPlays("The third clip", PlayListManager.playList.get(2).getUrl());
		SeekBar seekBar = (SeekBar) view(R.id.IDS_PLAY_PROGRESS);
		// The bar's maximum is the registered duration in milliseconds.
		assertEquals(60000, seekBar.getMax());

		view(R.id.IDB_PLAY_PAUSE_MV).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, mp().getState());
		view(R.id.IDB_PLAY_PAUSE_MV).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, mp().getState());
		// 30000 of 60000 seeks to the middle of the clip.
		seekBar.setProgress(30000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		TestApp.run(100);
		assertTrue(PlayerManager.getPlayer().getCurrentPosition() >= 30000);

		// the thumbnail strip shows each item's picture from the server
		BitmapDrawable thumb = (BitmapDrawable) ((ImageView) ((Gallery) view(R.id.IDS_BOTTOM)).getChildAt(0)).getDrawable();
		assertEquals(0xff2060c0, thumb.getBitmap().getPixel(2, 2));

		// Next after the last item wraps to the first, and back before the first wraps to the
		// last: index 2, then 0, then 2, then 1.
		view(R.id.IDB_NEXT_MV).performClick();
		assertPlays("One", PlayListManager.playList.get(0).getUrl());
		view(R.id.IDB_PRE_MV).performClick();
		assertPlays("The third clip", PlayListManager.playList.get(2).getUrl());
		// a third-party page is resolved to its stream by the parse service
		view(R.id.IDB_PRE_MV).performClick();
		assertPlays("Two", root + "video_clip.mp4");
		// The page's URL reaches the parse service URL-encoded as its url parameter.
		assertTrue(server.requests.toString().contains("parse_ios.php?url=http%3A%2F%2Fv.example.com%2Fshow%2Fclip.html"));

		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(broadcasts().contains(AppConfig.ACTION_VIDEO_PLAYER_CLOSE));
		assertTrue(player.isFinishing());
	}

	@Test
	public void failedItemMovesOnAndFinishedItemOffersTheNext() throws Exception {
		// m4 becomes the fourth item, index 3.
		video.addPlaylist("[" + item("m4", "2", "Gone", "http://v.example.com/show/gone.html") + "]");
		open("m4");
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("无法解析该视频地址");
			}
		}));
		// five seconds after the failure the list goes on, from the last item to the first
		assertPlays("One", PlayListManager.playList.get(0).getUrl());

		SeekBar seekBar = (SeekBar) view(R.id.IDS_PLAY_PROGRESS);
		// 59900 of 60000 leaves 100 ms, so the clip completes and the panel appears.
		seekBar.setProgress(59900);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view(R.id.IDP_COMPLETE_PANEL).getVisibility() == View.VISIBLE;
			}
		}));
		View second = view(R.id.ID_RECOMMEND_2);
		// "The third clip" is cut to seven characters and "..."; the short "Gone" stays whole.
		assertEquals("The thi...", ((TextView) second.findViewById(R.id.TEXT_1)).getText().toString());
		assertEquals("Gone", ((TextView) view(R.id.ID_RECOMMEND_3).findViewById(R.id.TEXT_1)).getText().toString());
		second.findViewById(R.id.IDV_IMG).performClick();
		assertPlays("The third clip", PlayListManager.playList.get(2).getUrl());
	}

	@Test
	public void closingTheLoadingDialogStopsTheLoadUntilPlayIsTapped() throws Exception {
		// the parse service answers only after the user has closed the dialog
		final List<Runnable> held = new ArrayList<Runnable>();
		// The held tasks run only after the dialog is dismissed.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				held.add(r);
			}
		});
		open("m2");
		// Lets the loading dialog show before it is dismissed.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable r : held) {
			r.run();
		}
		TestApp.run(500);
		// IDLE means no stream was set, even though the parse answer came.
		assertEquals(ShadowMediaPlayer.State.IDLE, mp().getState());

		// Restores the normal executor, so the tap below loads as usual.
		ShadowPausedAsyncTask.reset();
		view(R.id.IDB_PLAY_PAUSE_MV).performClick();
		assertPlays("Two", root + "video_clip.mp4");
	}

	@Test
	public void playlistKeepsOneEntryPerMovie() throws Exception {
		List<PlayListItem> list = PlayListManager.playList;
		// the app's own addresses carry the IMSI, a third-party page stays as it is
		assertTrue(list.get(0).getUrl().startsWith(root + "video_clip.mp4?n=1&imsi="));
		assertEquals("http://v.example.com/show/clip.html", list.get(1).getUrl());
		// The same movieId replaces the old entry and goes to the end: the size stays 3 and "One
		// again" is at index 2.
		video.addPlaylist("[" + item("m1", "1", "One again", "x?") + "]");
		assertEquals(3, list.size());
		assertEquals("One again", list.get(2).getTitle());
		// an entry without movieId is skipped, the ones after it are added
		video.addPlaylist("[" + item("", "1", "No id", "x?") + "," + item("m9", "1", "Nine", "x?") + "]");
		assertEquals(4, list.size());
		assertEquals("Nine", list.get(3).getTitle());
		// The list is m2, m3, m1, m9; removing m2 leaves m3 first.
		video.removePlaylist("[{\"movieId\":\"m2\"}]");
		assertEquals("The third clip", list.get(0).getTitle());
		// A removed movie starts no player.
		video.play("{\"movieId\":\"m2\"}");
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
