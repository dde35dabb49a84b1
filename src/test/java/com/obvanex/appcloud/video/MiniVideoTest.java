/*
 * Plays a videocontent page's mini video under Robolectric's ShadowMediaPlayer. setUp registers a
 * 60000 ms clip at the server's video_clip.mp4 url and opens the index page. It then dispatches a
 * new-page link to videocontent, builds the VideoContentActivity from the started intent, and
 * finds the VideoFragment tagged bbb. Each test fires the surface callbacks itself and writes the
 * video size into the shadow, then waits on the player state or on the current-time text. tearDown
 * takes the activity through pause, stop and destroy before it stops the server.
 */
package com.obvanex.appcloud.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.VideoContentActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Video_API;
import com.obvanex.appcloud.core.fragment.VideoFragment;
import com.obvanex.appcloud.layoutstyle.AppConfig;

import contentserver.ContentServer;

/** The in-page mini video of a videocontent page (video.PlayMiniVideo). */
@RunWith(RobolectricTestRunner.class)
public class MiniVideoTest {
	private ContentServer server;
	private ActivityController<VideoContentActivity> controller;
	private VideoContentActivity page;
	private VideoFragment fragment;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		// MediaInfo takes a duration of 60000 ms, so the total shows 00:01:00, and a preparation
		// delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.rootPath() + "video_clip.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppcloudActivity index = Robolectric.buildActivity(AppcloudActivity.class,
				new Intent().putExtra(AppConfig.EXTRA_URL, server.rootPath() + "index?appid=8045")).setup().get();
		// a link on the page opens the video page in a new window
		index.appLauncher.dispatch(server.rootPath() + "videocontent?appid=8045", AppConfig.TARGET_NEW_PAGE);
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(VideoContentActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is kept so that tearDown and configurationChange can drive this
		// activity's lifecycle.
		controller = Robolectric.buildActivity(VideoContentActivity.class, intent).setup();
		page = controller.get();
		fragment = (VideoFragment) page.getSupportFragmentManager().findFragmentByTag("bbb");
	}

	@After
	public void tearDown() {
		// The activity goes down in lifecycle order first, so its player is torn down while the
		// server is still up.
		controller.pause().stop().destroy();
		server.stop();
	}

	private String text(int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void playsInThePageWithControlsAndFullScreen() throws Exception {
		// the device makes the surface
		for (SurfaceHolder.Callback c : shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(fragment.surfaceView.getHolder());
		}
		// a third-party page: the parse service names the stream, the device reports the video's size
		((Video_API) page.uiManager.getApi("video")).PlayMiniVideo("[{\"url\":\"http://v.example.com/show/clip.html\",\"videotype\":\"2\"}]");
		final ShadowMediaPlayer mp = shadowOf(fragment.player.mediaPlayer);
		// The 32 by 24 size is written into the shadow's fields by reflection.
		ReflectionHelpers.setField(mp, "videoWidth", 32);
		ReflectionHelpers.setField(mp, "videoHeight", 24);
		// A time of 00:00:01 to 00:00:09 shows that playback has moved at least one second.
		waitForTime("00:00:0[1-9]");
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		assertEquals("00:01:00", text(R.id.total));

		View play = fragment.getView().findViewById(R.id.play_btn);
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, mp.getState());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		// the bar runs 0..100 over the whole video
		SeekBar seekBar = (SeekBar) fragment.getView().findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		// Progress 50 of 0..100 on a 60 s video is 30 s, so the current time then reads 00:00:3x.
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		waitForTime("00:00:3[0-9]");

		View web = fragment.getView().findViewById(R.id.web);
		// The change button asks for landscape and hides both the page's web part and the top
		// toolbar.
		fragment.getView().findViewById(R.id.change).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, page.layout.topContainer.getVisibility());
		// the device turns; BACK first leaves full screen, then the page
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange delivers the +land qualifiers to the running activity.
		controller.configurationChange();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void stoppedPlayerDropsItsQueuedTickAndPlaysAgain() throws Exception {
		for (SurfaceHolder.Callback c : shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(fragment.surfaceView.getHolder());
		}
		String clip = server.rootPath() + "video_clip.mp4";
		fragment.player.play(clip);
		waitForStart();
		// The sleep lets the progress timer queue a tick. stop followed by an idle then runs that
		// tick against the stopped player, and the second play must still reach STARTED.
		Thread.sleep(1200); // the progress timer queues a tick
		fragment.player.stop();
		shadowOf(Looper.getMainLooper()).idle();
		fragment.player.play(clip); // a new player, prepared and started as the first
		waitForStart();
	}

	private void waitForStart() throws Exception {
		// fragment.player.mediaPlayer is read at each call, so after a second play this watches
		// the new player.
		final ShadowMediaPlayer mp = shadowOf(fragment.player.mediaPlayer);
		ReflectionHelpers.setField(mp, "videoWidth", 32);
		ReflectionHelpers.setField(mp, "videoHeight", 24);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mp.getState() == ShadowMediaPlayer.State.STARTED;
			}
		}));
	}

	private void waitForTime(final String pattern) throws Exception {
		assertTrue(pattern, TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pattern must match the whole current-time text, not just a part of it.
				return text(R.id.current).matches(pattern);
			}
		}));
	}
}
