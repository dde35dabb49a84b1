/*
 * Tests the util bridge through its callbacks: each picker or action is driven by hand, and
 * callback() parses the script the page got last. It covers the region picker screen, date rules
 * on a date dialog, and the time and hour-period dialogs. It also covers clearing chosen cache
 * folders, version and installed-app checks, and the open, download, share and version-check
 * actions.
 */
package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Spinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Util_API;
import com.obvanex.appcloud.core.appui.clazz.region.RegionSelectActivity;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

/** util: links, intents, app values, the region picker, the cache and the date/time pickers. */
@RunWith(RobolectricTestRunner.class)
public class UtilApiTest extends BridgeCase {
	Util_API util;

	@Before
	public void findUtil() {
		util = (Util_API) api("util");
	}

	/** The argument the page's callback got. */
	JSONObject callback(String name) throws Exception {
		// Parses the JSON argument of the last javascript:name(...) script, and fails if the last
		// script was for another name.
		String script = lastScript();
		assertTrue(script, script.startsWith("javascript:" + name + "("));
		// 12 is the length of "javascript:" plus "(": for onTime, the prefix "javascript:onTime("
		// is 18 characters long, and the final ")" is dropped.
		return new JSONObject(script.substring(name.length() + 12, script.length() - 1));
	}

	@Test
	public void getRegionCallsBackWithThePickedRegion() throws Exception {
		util.getRegion("{\"callback\":\"onRegion\"}");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker runs as its own activity built from the started intent, and its result is
		// passed back to the window by hand below.
		RegionSelectActivity picker = Robolectric.buildActivity(RegionSelectActivity.class, pick).setup().get();
		idle();
		((Spinner) picker.findViewById(R.id.province_spinner)).setSelection(2);
		idle();
		((Spinner) picker.findViewById(R.id.city_spinner)).setSelection(1);
		idle();
		((Spinner) picker.findViewById(R.id.county_spinner)).setSelection(1);
		idle();
		picker.findViewById(R.id.btn_ok).performClick();
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		JSONObject region = callback("onRegion");
		assertEquals("广东省", region.getString("provinceName"));
		assertEquals("深圳市", region.getString("cityName"));
		assertEquals("南山区", region.getString("countyName"));
		// countyIndex is the position picked in the county spinner, 1 here.
		assertEquals(1, region.getInt("countyIndex"));
		// Cancelled: the page is not called.
		util.getRegion("{\"callback\":\"again\"}");
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idle();
		// Still onRegion: the cancelled pick loaded no "again" script.
		callback("onRegion");
	}

	JSONObject pickDate(String json, Calendar day) throws Exception {
		util.getDate(json);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the dialog's date and confirms it, as a user tapping the positive button would.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		return callback("onDate");
	}

	@Test
	public void getDateRefusesPastDaysOtherWeekdaysAndDaysOutOfRange() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Moves a week ahead and then to Wednesday within that week, which lands a few days in the
		// future.
		Calendar wednesday = Calendar.getInstance();
		wednesday.add(Calendar.DATE, 7);
		wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		Calendar saturday = (Calendar) wednesday.clone();
		saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -2);
		// The range runs from two days ago to that Wednesday, with workdays "12345".
		String rules = "{\"callback\":\"onDate\",\"workdays\":\"12345\",\"startDate\":\"" + f.format(past.getTime())
				+ "\",\"endDate\":\"" + f.format(wednesday.getTime()) + "\"}";
		JSONObject ok = pickDate(rules, wednesday);
		// Status 1 means the day was accepted and 0 that it was refused, as the asserts below use
		// it.
		assertEquals(1, ok.getInt("status"));
		// Calendar months start at 0 and the reply's month starts at 1.
		assertEquals(wednesday.get(Calendar.MONTH) + 1, ok.getInt("month"));
		assertEquals(wednesday.get(Calendar.DATE), ok.getInt("dayOfMonth"));
		// Refused: two days ago is in the past, even though it is the start date.
		assertEquals(0, pickDate(rules, past).getInt("status"));
		assertEquals(0, pickDate(rules, saturday).getInt("status"));
		Calendar later = (Calendar) wednesday.clone();
		later.add(Calendar.DATE, 7);
		// Refused: one week after the end date.
		assertEquals(0, pickDate(rules, later).getInt("status"));
	}

	@Test
	public void getTimeAndGetPeriodCallBack() throws Exception {
		util.getTime("{\"callback\":\"onTime\"}");
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		JSONObject t = callback("onTime");
		assertEquals(9, t.getInt("hourOfDay"));
		assertEquals(30, t.getInt("minute"));
		util.getPeriod("{\"callback\":\"onPeriod\",\"startDayPart\":9,\"endDayPart\":12}");
		AlertDialog period = (AlertDialog) ShadowDialog.getLatestDialog();
		// Day parts 9 to 12 give three one-hour items, so item 1 is 10:00-11:00.
		assertEquals(3, period.getListView().getCount());
		shadowOf(period).clickOnItem(1);
		period.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		JSONObject p = callback("onPeriod");
		assertEquals(1, p.getInt("status"));
		assertEquals("10:00-11:00", p.getString("period"));
		// This time the dialog is cancelled, and the reply carries status 0.
		util.getPeriod("{\"callback\":\"onPeriod\"}");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, callback("onPeriod").getInt("status"));
	}

	@Test
	public void clearCacheDeletesTheChosenCachesOnly() throws Exception {
		final File image = new File(StorageUtil.getDirPath(activity, StorageUtil.IMAGES), "a.png");
		File song = new File(StorageUtil.getDirPath(activity, StorageUtil.PLAYER), "b.json");
		image.getParentFile().mkdirs();
		song.getParentFile().mkdirs();
		// One file goes in each folder, and only the images folder is chosen for clearing below.
		assertTrue(image.createNewFile() && song.createNewFile());
		util.clearCache("{\"images\":true,\"player\":false}");
		// The toast marks the end of the clearing, so the test waits for it before checking the
		// files.
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		assertEquals(activity.getString(R.string.clear_cache_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(image.exists());
		assertTrue(song.exists());
	}

	@Test
	public void appValuesAndInstalledApps() {
		assertEquals("1.0", util.getVersion());
		assertEquals(1, util.getVersionCode());
		assertTrue(util.isinstalled(activity.getPackageName()));
		assertFalse(util.isinstalled("com.example.absent"));
		// A package with no activities counts as not installed, and start() with an unknown
		// package starts nothing.
		PackageInfo service = new PackageInfo();
		service.packageName = "com.example.nolauncher";
		shadowOf(activity.getPackageManager()).installPackage(service);
		assertFalse(util.isinstalled("com.example.nolauncher"));
		util.start(activity.getPackageName());
		assertEquals(AppMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		util.start("com.example.absent");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void openDownloadShareAndCheckVersion() throws Exception {
		String detail = server.rootPath() + "detail?appid=8045";
		util.open("{\"href\":\"newpage:" + detail + "\"}");
		idle();
		// util.open passes the href with its prefix stripped, under the "url" extra.
		assertEquals(detail, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		util.download(server.rootPath() + "dl_song.mp3");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.rootPath() + "dl_song.mp3", view.getDataString());
		util.showShareDialog("标题", "内容");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("内容", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		util.checkVersion();
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The version check shows up as a request to preindex carrying the app's version
				// code 1.
				return server.requests.toString().contains("preindex?appid=8045&IMSI=&versioncode=1");
			}
		}));
	}
}
