/*
 * Tests push message polling. An alarm scheduled by the app, or by PushService.refreshAlarm,
 * starts PushService. The service fetches messages from the content server, posts one notification
 * per message and reports each received message back with a POST. The tests inspect the scheduled
 * alarm, the notifications' tap intents, the posts and the stored preferences. They also check
 * click reports, the package download from a message button, and switching push off and on.
 */
package com.obvanex.appcloud.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obvanex.appcloud.activity.DownloadAppReceiver;
import com.obvanex.appcloud.activity.PushService;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends DownloadsTestBase {

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the service as the alarm's intent starts it, until it is done and the reports sent reach posts. */
	private List<Notification> poll(Intent alarmIntent, int posts) throws Exception {
		// The alarm's intent must resolve to PushService through the package manager, as a real
		// alarm would.
		assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(alarmIntent, 0).serviceInfo.name);
		// The service gets a copy of the intent and one start command with start id 1; the wait
		// ends when it stops itself.
		final PushService service = Robolectric.buildService(PushService.class, new Intent(alarmIntent)).create().startCommand(0, 1).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(service).isStoppedBySelf();
			}
		});
		reports(posts);
		// A copy is returned, so later polls do not change a list a test still holds.
		return new ArrayList<Notification>(notifications().getAllNotifications());
	}

	private void reports(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches only the exact count of posts.
				return server.posts.size() == count;
			}
		});
	}

	private Intent tap(Notification n) {
		return Shadows.shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The message's notification: its title is in the message layout, or in the app download layout. */
	private Notification byTitle(List<Notification> all, String title) {
		for (Notification n : all) {
			View v = n.contentView.apply(app, null);
			// Message notifications carry the title view; app download notifications carry
			// download_app_name instead.
			View t = v.findViewById(R.id.title) != null ? v.findViewById(R.id.title) : v.findViewById(R.id.download_app_name);
			if (t != null && title.equals(((TextView) t).getText().toString())) {
				return n;
			}
		}
		// A null return means no shown notification has that title, as is checked after the app
		// download.
		return null;
	}

	@Test
	public void alarmPollShowsMessagesByRedirectTypeAndStoresTimeAndPeriod() throws Exception {
		startMain();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// startMain schedules the alarm asynchronously, hence the wait.
				return alarms().peekNextScheduledAlarm() != null;
			}
		});
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Before any poll, the repeat interval is one hour in milliseconds.
		assertEquals(3600 * 1000L, alarm.interval);
		Intent alarmIntent = Shadows.shadowOf(alarm.operation).getSavedIntent();
		// Six messages give six notifications and six receipt posts.
		List<Notification> all = poll(alarmIntent, 6);
		assertEquals(6, all.size());
		// Each redirect type gets its own tap intent: a URL with notify_id, a URL with no target,
		// the notify target, an action for the external link, or a plain AppMain start.
		assertEquals(root + "index?appid=8045", tap(byTitle(all, "应用")).getStringExtra("url"));
		assertEquals("m0", tap(byTitle(all, "应用")).getStringExtra("notify_id"));
		assertEquals(root + "detail?appid=8045", tap(byTitle(all, "栏目")).getStringExtra("url"));
		assertNull(tap(byTitle(all, "栏目")).getStringExtra("target"));
		assertEquals("notify", tap(byTitle(all, "通知")).getStringExtra("target"));
		assertEquals("STATUS_BAR_COVER_CLICK_ACTION", tap(byTitle(all, "外链")).getAction());
		// A message without a link only opens the app.
		assertTrue(tap(byTitle(all, "无链接")).getComponent().getClassName().endsWith(".AppMain"));
		for (int i = 0; i < 6; i++) {
			// Each receipt is a POST to message_receiving, and together they name m0 to m5.
			assertTrue(server.posts.get(i).startsWith("/app/message_receiving?") && server.posts.toString().contains("messageid=m" + i));
		}
		SharedPreferences prefs = app.getSharedPreferences("localpreferece_" + app.getPackageName(), Context.MODE_PRIVATE);
		// The reply's server time is stored as the timestamp and its period of 600 as the
		// interval. The alarm is rescheduled at 600 × 1000 ms, replacing the hourly one, so only
		// one alarm remains.
		assertEquals("2024-01-05 08:00:00", prefs.getString("push_message_timestamp", null));
		assertEquals(600L, prefs.getLong("push_message_internal", 0));
		assertEquals(600 * 1000L, alarms().peekNextScheduledAlarm().interval);
		assertEquals(1, alarms().getScheduledAlarms().size());

		// The next poll asks for what is newer than the stored time: nothing new is shown.
		assertEquals(6, poll(alarmIntent, 6).size());
		// The stored timestamp is sent form-encoded as ts, and the notification and post counts
		// stay at six.
		assertTrue(server.requests.toString().contains("ts=2024-01-05+08%3A00%3A00"));
		// Opening a message reports the click.
		mainController.newIntent(tap(byTitle(all, "应用")));
		// Delivering the tap intent to AppMain sends the click report as the seventh post.
		reports(7);
		assertTrue(server.posts.get(6).startsWith("/app/message_refernum?") && server.posts.get(6).endsWith("messageid=m0"));
	}

	@Test
	public void messagesOfAReplyWithoutAServerTimeAreShownAndTheNewestTimeIsStored() throws Exception {
		// Points the configured notification URL at a reply without a server time; refreshAlarm
		// then schedules the alarm this poll reads.
		AppInfo.getInstance(app).getConfig().put("notification_url", root + "push_untimed.json?");
		PushService.refreshAlarm(app);
		List<Notification> all = poll(Shadows.shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent(), 2);
		assertEquals(2, all.size());
		SharedPreferences prefs = app.getSharedPreferences("localpreferece_" + app.getPackageName(), Context.MODE_PRIVATE);
		// With no server time, the newest message's time is stored.
		assertEquals("2024-02-02 08:00:00", prefs.getString("push_message_timestamp", null));
	}

	@Test
	public void linkAndAppDownloadClicksReportAndSwitchingOffCancelsTheAlarm() throws Exception {
		// Schedules the alarm directly, without starting the app.
		PushService.refreshAlarm(app);
		List<Notification> all = poll(Shadows.shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent(), 6);

		// Sending the external link's pending intent starts an activity with the link as its data
		// and reports the click for m3.
		byTitle(all, "外链").contentIntent.send();
		reports(7);
		assertEquals("http://www.example.com/news", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(server.posts.get(6).startsWith("/app/message_refernum?") && server.posts.get(6).endsWith("messageid=m3"));

		// The app message's button downloads the package and offers it to the installer.
		View button = byTitle(all, "新应用").contentView.apply(app, null).findViewById(R.id.download_app_btn);
		// Clicking the inflated button fires its pending intent; the download runs in the
		// background, so the wait is for the installer activity.
		button.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
		// The installer gets the downloaded file with the package archive type, and its content
		// must equal the served package.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(served("dl_app.apk"), read(new File(installer.getData().getPath())));
		reports(8);
		assertTrue(server.posts.get(7).startsWith("/app/message_refernum?") && server.posts.get(7).endsWith("messageid=m4"));
		// Once the package is downloaded, its notification is no longer shown.
		assertNull(byTitle(notifications().getAllNotifications(), "新应用"));

		// A package that can't be had is no download: a message, no installer.
		app.sendBroadcast(new Intent(AppConfig.ACTION_DOWNLOAD_CLICK).setClass(app, DownloadAppReceiver.class).putExtra("url", root + "dl_missing.apk"));
		// The broadcast goes straight to DownloadAppReceiver with a URL the server lacks, and the
		// wait ends on the failure toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// No installer is started for the failed package.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());

		PushService.setPushEnabled(app, false);
		// Switching push off leaves no alarm; switching it on schedules exactly one again.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		PushService.setPushEnabled(app, true);
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
