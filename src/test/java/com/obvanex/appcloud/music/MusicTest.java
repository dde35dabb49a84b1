/*
 * Runs the app's music features against a local content server under Robolectric. setUp registers
 * fake media for two songs (A lasts 240 000 ms, B 180 000 ms), starts AppMain, follows the home
 * page's link to the music page and waits for its default playlist to play Song B. Tests then
 * drive playback through the page's Audio_API bridge, the mini bar's views, the player page opened
 * from the mini bar, or broadcasts handed to the registered receivers. After each step they poll
 * AudioPlayer's static play state and the current title. Robolectric keeps static fields between
 * tests, so end() and tearDown reset the player, panel and playlist statics by reflection, and
 * start() can run again to act as a new process.
 */
package com.obvanex.appcloud.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.AudioPanel;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.clazz.lyric.LyricView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.ShareHelper;
import com.obvanex.appcloud.multimedia.AudioControlReceiver;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlayListManager;

import contentserver.ContentServer;

/**
 * The music jobs from the start: AppMain, the home page's link to the music page (music.node.json: the mini bar
 * and its default playlist), the mini bar's link to the player page (musicplayer.node.json: the player style).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private ContentServer server;
	/**
	 * Base URL that every song, cover, lyric and page URL in these tests is built from.
	 */
	private String root;
	/**
	 * The AppMain window; its link opens the music page, and its destroy listener is what saves
	 * the playlist.
	 */
	private AppMain main;
	/** The music page's window and its audio bridge object. */
	private AppcloudActivity page;
	/**
	 * The music page's audio bridge, taken from its uiManager; most tests call it as the page's
	 * scripts would.
	 */
	private Audio_API audio;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		root = server.rootPath();
		// ShadowMediaPlayer can prepare only sources that have media info registered; the
		// durations are the ones the idle steps below run through to end a song.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + "music_song_a.mp3"), new ShadowMediaPlayer.MediaInfo(240000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + "music_song_b.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		start();
		// The default list plays its last song first, so Song B.
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// Resets the player first; the PlayListManager statics are cleared after it so the next
		// test starts without a list.
		end();
		set(PlayListManager.class, "instance", null);
		set(PlayListManager.class, "active", false);
	}

	/** The end of the process for the music: no player, no receivers, the panel's first state (Robolectric keeps the statics). */
	private static void end() throws Exception {
		// Creating and destroying the service runs its shutdown path before its statics are reset
		// below.
		Robolectric.buildService(AudioPlayer.class).create().destroy();
		// Receivers registered by earlier windows would otherwise still get the broadcasts from
		// deliver().
		shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
		set(AudioPlayer.class, "instance", null);
		set(AudioPlayer.class, "playMode", AudioPlayer.PlayMode.LIST_LOOP);
		set(AudioPanel.class, "needsInitialLoad", true);
		set(AudioPanel.class, "autoPlay", false);
		set(AudioPanel.class, "manualExpandSet", false);
	}

	/**
	 * Starts AppMain as in a new process (the playlist is read again once AppMain is there) and opens the music
	 * page from the home page; its default playlist plays (the last song first) unless one was saved.
	 */
	private void start() throws Exception {
		// Clears what a previous start left behind before AppMain comes up again.
		end();
		main = TestApp.startMain();
		set(PlayListManager.class, "instance", null);
		set(PlayListManager.class, "active", false);
		// The newpage link makes the home page start a new window; follow builds it.
		page = follow(main, "newpage:" + root + "music?appid=8045");
		audio = page.uiManager.audioApi;
	}

	/**
	 * Writes a static field by reflection, private ones included; the null target works because
	 * every field passed here is static.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Hands a link to the window's page (its WebViewClient) and opens the window it starts. */
	private AppcloudActivity follow(AppcloudActivity from, String href) {
		WebView web = from.layoutController.refreshWebView.getWebView();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
		return opened(from);
	}

	private AppcloudActivity opened(AppcloudActivity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the link started no window.
		assertNotNull(intent);
		return Robolectric.buildActivity(AppcloudActivity.class, intent).setup().get();
	}

	/** The player page: the mini bar's song opens its page, whose layout (loaded in the background) has the player style. */
	private AppcloudActivity openPlayer() throws Exception {
		// Tapping the mini bar's song starts the player window; its layout loads in the
		// background, so the wait ends only once tv_fav exists.
		page.findViewById(R.id.info_panel).performClick();
		final AppcloudActivity player = opened(page);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.findViewById(R.id.tv_fav) != null;
			}
		}));
		return player;
	}

	/** Hands a broadcast to the receivers with their window as context, as the device does (Robolectric hands its ContextImpl). */
	private void deliver(String action) throws Exception {
		// The receiver's private activity field supplies the window to pass as context.
		Field window = AudioControlReceiver.class.getDeclaredField("activity");
		window.setAccessible(true);
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers whose filter has the action get it, as with a real broadcast.
			if (w.intentFilter.hasAction(action)) {
				w.broadcastReceiver.onReceive((Context) window.get(w.broadcastReceiver), new Intent(action));
			}
		}
	}

	private String song(String id, String name) throws Exception {
		// For name "A" this gives "Song A", music_song_a.mp3 and music_cover_a.png; only A gets a
		// lyric URL, and org.json drops a key put with null, so the other songs have no lyricUrl.
		// nodehome is the player page with catid 9 and cid set to the id.
		return new JSONObject().put("singer", "Singer " + name).put("name", "Song " + name).put("url", root + "music_song_" + name.toLowerCase() + ".mp3")
				.put("songId", id).put("category", "9").put("lyricUrl", "A".equals(name) ? root + "music_song_a.lrc" : null)
				.put("imageUrl", root + "music_cover_" + name.toLowerCase() + ".png")
				.put("url_prefix", root).put("param", "songid=" + id).put("target", "newpage")
				.put("nodehome", root + "musicplayer?appid=8045&catid=9&cid=" + id).toString();
	}

	private String songs() throws Exception {
		// Song A (id 1) then Song B (id 2); tests cut off the "[" with substring(1) to put more
		// songs in front.
		return "[" + song("1", "A") + "," + song("2", "B") + "]";
	}

	/** Runs the looper until the player is in state with the song named. */
	private void waitFor(final int state, final String name) throws Exception {
		// Polls until both the static state and the current title match; the message below reports
		// what was found when it times out.
		boolean ok = TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AudioPlayer.playState == state && audio.getCurrentItem() != null && name.equals(audio.getCurrentItem().getTitle());
			}
		});
		assertTrue("expected " + state + " " + name + ", was " + AudioPlayer.playState + " "
				+ (audio.getCurrentItem() == null ? null : audio.getCurrentItem().getTitle()), ok);
	}

	private static String text(AppcloudActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playFromThePage() throws Exception {
		audio.setPlaylist(songs());
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		assertEquals(2, audio.getPlaylistSize());
		// pause toggles, so the second call resumes; stop leaves the state PAUSED and keeps the
		// current song.
		audio.pause();
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		audio.pause();
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		audio.stop();
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		audio.play();
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// The stored list is in reverse JSON order (index 0 is B), so next from B goes to A.
		audio.next();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		// Five seconds of play make the position under 1000 after restart show that it went back
		// to the start.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		audio.restart();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		assertTrue(audio.getPlayPosition() < 1000);
		// Index 0 of the reversed list is Song B.
		audio.playPos(0);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// a song the player can't play stops it
		audio.addPlaylist("[" + song("3", "C") + "]");
		// Song C has no registered media info, so the shadow player can't prepare it; the state is
		// STOPPED with C current, and C is still in the list.
		waitFor(AudioPlayer.STATE_STOPPED, "Song C");
		assertEquals(3, audio.getPlaylistSize());
	}

	@Test
	public void panelGoesBackKeepsTheListOnAutoPlayClearsItAndTakesThePlayerStyle() throws Exception {
		// JSON order A(3), A(1), B(2) is stored reversed as B, A, A; B at index 0 plays.
		audio.setPlaylist("[" + song("3", "A") + "," + songs().substring(1));
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// previous goes back one song, round from the first to the last
		audio.mAudioPanel.playPrevious();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		assertEquals(2, audio.getCurrentId());
		// Turning auto-play on keeps all three songs; clearPlaylist then empties the list.
		AudioPanel.setAutoPlay(true);
		assertEquals(3, audio.getPlaylistSize());
		audio.clearPlaylist();
		assertEquals(0, audio.getPlaylistSize());
		// a page with no panel yet asks for the player style without the music box flag
		AppcloudActivity detail = follow(main, "newpage:" + root + "detail?appid=8045");
		// Style 2 with visible true must build the player controls, so imgbtn_play appears on a
		// page that had no panel.
		detail.uiManager.audioApi.setStyle("{\"style\":2,\"visible\":true}");
		assertNotNull(detail.findViewById(R.id.imgbtn_play));
	}

	@Test
	public void playerSharesASongWhosePageHasNoCategory() throws Exception {
		// The static may still be true from an earlier test; it is reset so the share board can
		// show.
		ShareHelper.shareBoardShowing = false;
		// The same song B JSON with a nodehome that has no catid.
		audio.setPlaylist("[" + new JSONObject(song("7", "B")).put("nodehome", root + "musicplayer?appid=8045&cid=7") + "]");
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		AppcloudActivity player = openPlayer();
		// The dialog from before the taps, so the wait only passes for a new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		player.findViewById(R.id.imgbtn_playlist).performClick();
		// The playlist button opens a popup window; its btn_pick_photo is the button tapped to
		// bring up the dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
	}

	@Test
	public void usersSongsReplaceTheDefaultList() throws Exception {
		// the user's first song replaces the default (layout's) list, which then no longer loads over it
		audio.addPlaylist("[" + song("3", "C") + "]");
		// C alone replaces the default list (size 1), and the automatic list afterwards leaves it
		// at 1.
		assertEquals(1, audio.getPlaylistSize());
		audio.setPlaylistAuto(songs());
		assertEquals(1, audio.getPlaylistSize());
		StringBuilder many = new StringBuilder("[");
		// 101 songs, n0 to n100, all named N.
		for (int i = 0; i < 101; i++) {
			many.append(i > 0 ? "," : "").append(song("n" + i, "N"));
		}
		// the newest 100 stay; removePlaylist takes songs out
		audio.addPlaylist(many.append("]").toString());
		// Only 100 are kept: n0 is dropped, and newest first puts n100 at index 0 and n1 at index
		// 99.
		assertEquals(100, audio.getPlaylistSize());
		assertEquals("n1", PlayListManager.getPlaylist().get(99).getSongId());
		audio.removePlaylist("[{\"songId\":\"n100\",\"category\":\"9\"},{\"songId\":\"n50\",\"category\":\"9\"}]");
		// Removing n100 and n50 leaves 98, with n99 now at index 0.
		assertEquals(98, audio.getPlaylistSize());
		assertEquals("n99", PlayListManager.getPlaylist().get(0).getSongId());
	}

	@Test
	public void songEndMovesOnByPlayMode() throws Exception {
		audio.setPlaylist(songs());
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		AppcloudActivity player = openPlayer();
		// Idling B's full 180 s ends it; in the list-loop mode that end() restores, the last index
		// wraps to A.
		ShadowLooper.idleMainLooper(180000, TimeUnit.MILLISECONDS);
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		View mode = player.findViewById(R.id.imgbtn_mode);
		// Each tap on the mode button steps the static playMode: LIST_LOOP to SINGLE_LOOP, then to
		// SHUFFLE.
		mode.performClick();
		assertEquals(AudioPlayer.PlayMode.SINGLE_LOOP, AudioPlayer.playMode);
		// A's full 240 s in SINGLE_LOOP plays A again.
		ShadowLooper.idleMainLooper(240000, TimeUnit.MILLISECONDS);
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		mode.performClick();
		assertEquals(AudioPlayer.PlayMode.SHUFFLE, AudioPlayer.playMode);
		ShadowLooper.idleMainLooper(240000, TimeUnit.MILLISECONDS);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// previous goes round from the first song to the last
		player.findViewById(R.id.imgbtn_previous).performClick();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		// in shuffle the next button picks at random too: not every tap goes one down the list
		audio.setPlaylist("[" + song("3", "A") + "," + song("4", "B") + "," + song("5", "A") + "," + song("6", "B") + "," + songs().substring(1));
		int inOrder = 0;
		for (int i = 0; i < 12; i++) {
			int before = audio.getCurrentId();
			player.findViewById(R.id.imgbtn_next).performClick();
			// A tap counts as in order when the index moved exactly one on, with 5 wrapping to 0;
			// all 12 taps in order would mean next never picked at random.
			inOrder += audio.getCurrentId() == (before + 1) % 6 ? 1 : 0;
		}
		assertTrue(inOrder < 12);
	}

	@Test
	public void miniBarShowsTheSongAndItsButtonsWork() throws Exception {
		// After 2.5 s of B the progress bar has moved and the time reads a whole second from 00:01
		// to 00:09; the bar's max is B's 180 000 ms.
		TestApp.run(2500);
		assertEquals("Song B", text(page, R.id.btn_name));
		assertEquals("Singer B", text(page, R.id.singer));
		SeekBar progress = (SeekBar) page.findViewById(R.id.progress_bar);
		assertEquals(180000, progress.getMax());
		assertTrue(progress.getProgress() > 0);
		assertTrue(text(page, R.id.play_time).matches("00:0[1-9]"));
		page.findViewById(R.id.btn_play).performClick();
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		page.findViewById(R.id.btn_play).performClick();
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// A drag is start, a user change to 60 000 ms, then stop; the seek happens on stop, and
		// 100 ms later the position is at least 60 000.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(progress);
		seek.onProgressChanged(progress, 60000, true);
		seek.onStopTrackingTouch(progress);
		TestApp.run(100);
		assertTrue(audio.getPlayPosition() >= 60000);
		page.findViewById(R.id.btn_next).performClick();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		// The cover is loaded in the background, so the wait ends once its drawable holds a
		// bitmap.
		final ImageView cover = (ImageView) page.findViewById(R.id.image);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) cover.getDrawable()).getBitmap() != null;
			}
		}));
		// the close button folds the bar to its pill, a tap on the pill opens it again
		page.findViewById(R.id.btn_close).performClick();
		assertEquals(View.INVISIBLE, page.findViewById(R.id.info_panel).getVisibility());
		page.findViewById(R.id.panel_layout).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.info_panel).getVisibility());
		// the song opens its page
		page.findViewById(R.id.info_panel).performClick();
		// The mini bar now shows Song A (id 1), whose nodehome is the page started.
		assertEquals(root + "musicplayer?appid=8045&catid=9&cid=1", shadowOf(page).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));
	}

	@Test
	public void playerPageShowsPlaylistCoverAndLyric() throws Exception {
		audio.setPlaylist(songs());
		audio.next();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		final AppcloudActivity player = openPlayer();
		final ViewPager pager = (ViewPager) player.findViewById(R.id.viewpager);
		// The player page has three pages and opens on the middle one (index 1).
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(TestApp.labels(player.layout).contains("Song A"));
		final LyricView lyric = find(pager, LyricView.class);
		// The lyric view is given a size so its lines are laid out before drawing.
		lyric.layout(0, 0, 480, 800);
		// the cover in the circle and, blurred, behind the pages; the lyric line of the play time
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three must hold at once: the pager's parent has a bitmap background, the
				// highlighted lyric line is A's second line, and the popup image is no longer the
				// default.
				return ((View) pager.getParent()).getBackground() instanceof BitmapDrawable && "Second line of song A".equals(highlighted(lyric))
						&& shadowOf(((ImageView) player.findViewById(R.id.popup)).getDrawable()).getCreatedFromResId() != R.drawable.default_img;
			}
		}));
		// Four more seconds move the highlight to the refrain.
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Refrain of song A".equals(highlighted(lyric));
			}
		}));
		// the playlist page marks the playing row and plays a tapped one
		ViewGroup list = (ViewGroup) player.uiManager.playlistApi.getPlaylistView();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 0 is B (index 0), which is not playing, so its iv_more is hidden; row 1 is the
		// playing A, where it shows.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_more).getVisibility());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Song A", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_more).getVisibility());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// song B has no lyric file: no line; back on song A, its lyric again
		TestApp.run(1500);
		assertEquals(null, highlighted(lyric));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return highlighted(lyric) != null;
			}
		}));
		// The clear button empties the list, and the adapter shows it at once.
		list.findViewById(R.id.btn_clear).performClick();
		assertEquals(0, rows.getAdapter().getCount());
	}

	private static String highlighted(LyricView lyric) {
		// Draws the lyric on a canvas that only records text; any line not drawn in opaque white
		// counts as highlighted, the last such line is returned, and null means none.
		final String[] line = new String[1];
		lyric.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() != 0xFFFFFFFF) {
					line[0] = text;
				}
			}
		});
		return line[0];
	}

	/**
	 * Depth-first search from v itself; it returns the first view of the type in child order, or
	 * null when there is none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void playlistAndPositionRestoredOnNextStart() throws Exception {
		audio.setPlaylist(songs());
		audio.next();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		// what AppMain's onDestroy runs before the process ends
		main.layoutController.destroyListener.execute(main);
		start();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		assertEquals(2, audio.getPlaylistSize());
		assertEquals("Song A", text(page, R.id.btn_name));
	}

	@Test
	public void outsideControlsPauseAndResume() throws Exception {
		deliver(AppConfig.AUDIO_ACTION_PAUSE);
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		deliver(AppConfig.AUDIO_ACTION_PLAY);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// NEXT from B goes to A, and the PAUSE that follows arrives while A is still preparing.
		deliver(AppConfig.AUDIO_ACTION_NEXT);
		// a pause while the song prepares holds once it is ready
		deliver(AppConfig.AUDIO_ACTION_PAUSE);
		waitFor(AudioPlayer.STATE_PAUSED, "Song A");
		deliver(AppConfig.AUDIO_ACTION_PLAY);
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		// A is at index 1, so previous goes back to B at index 0.
		deliver(AppConfig.AUDIO_ACTION_PREV);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		deliver(AppConfig.ACTION_VIDEO_PLAYER_OPEN);
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		deliver(AppConfig.ACTION_VIDEO_PLAYER_CLOSE);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow telephony manager tells its listeners of the new call state: ringing pauses,
		// idle resumes.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		// a pause of the user's stays after the video
		audio.pause();
		waitFor(AudioPlayer.STATE_PAUSED, "Song B");
		deliver(AppConfig.ACTION_VIDEO_PLAYER_CLOSE);
		TestApp.run(300);
		// A pause the user chose is not undone by the video closing, even after 300 ms.
		assertEquals(AudioPlayer.STATE_PAUSED, AudioPlayer.playState);
	}

	@Test
	public void favouriteFromTheServerAndRingTone() throws Exception {
		// Marks song 1 as a favourite on the server before the player page asks for it.
		new URL(root + "favorites_ajax.php?songid=1&op=add&type=1&url=x&IMSI=0").openStream().close();
		AppcloudActivity player = openPlayer();
		ImageView fav = (ImageView) player.findViewById(R.id.tv_fav);
		audio.next();
		waitFor(AudioPlayer.STATE_PLAYING, "Song A");
		// Song A (id 1) shows the favourite icon and Song B (id 2) the plain one; the wait covers
		// the icon's background load.
		waitForIcon(fav, R.drawable.icon_fav_al);
		audio.next();
		waitFor(AudioPlayer.STATE_PLAYING, "Song B");
		waitForIcon(fav, R.drawable.icon_fav);
		player.findViewById(R.id.tv_phone).performClick();
		// The ringtone button opens the ring page for the current song, B (id 2).
		assertEquals(root + "/rings?songid=2&ringid=2&clienttype=keyboard", shadowOf(player).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));
	}

	private void waitForIcon(final ImageView view, final int icon) throws Exception {
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the resource id the shadow drawable was created from with the expected
				// icon.
				return shadowOf(view.getDrawable()).getCreatedFromResId() == icon;
			}
		}));
	}
}
