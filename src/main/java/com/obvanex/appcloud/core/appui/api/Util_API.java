/*
 * Exposes utility operations to web pages under the interface name "util": opening pages by href,
 * system downloads and sharing, package and version queries, cache clearing, and native date,
 * time, period and region pickers. The picker methods take a JSON parameter string holding a
 * "callback" name and reply by dispatching "javascript:callback(json)" through mSchemaProcessing,
 * with "status" 1 for a choice and 0 for a cancel or a rejected date. Region selection is
 * asynchronous: getRegion stores a listener and starts the picker with request code 5, and
 * onActivityResult hands the returned Intent to that listener. Dates are handled as yyyy-MM-dd
 * strings through parseDate, which getWeekday and inPeriod share.
 */
package com.obvanex.appcloud.core.appui.api;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources.NotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StorageUtil;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.appui.clazz.region.RegionSelectActivity;
import com.obvanex.appcloud.core.appui.UpdateChecker;
import com.obvanex.appcloud.core.listener.ActivityResultListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Util_API extends BaseApi {
	public static String TAG = Util_API.class.getSimpleName();
	public static String INTERFACE_NAME = "util";

	public Util_API(AppcloudActivity activity) {
		super(activity);
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	/**
	 * Set by getRegion and read by onActivityResult; it holds at most one pending region request,
	 * so a second getRegion call replaces the first listener.
	 */
	private ActivityResultListener mOnActivityResultListener;
	/**
	 * Created on the first checkVersion call and reused afterwards.
	 */
	UpdateChecker versionChecker;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 matches the one getRegion passes to startActivityForResult; results for
		// other codes are ignored here.
		if (5 == requestCode) {// 选择地区
			if (mOnActivityResultListener != null) {
				mOnActivityResultListener.onResult(data);
			}
		}

	}

	public WebInterface getInheritInterface(WebView webView) {
		// 继承
		return null;
	}

	public WebInterface getNewInterface(WebView webView) {
		// 换新
		return null;
	}

	/**
	 * 启动activity
	 * 
	 * @param schema
	 *            , 将启动的目标窗口的afUrl配置信息
	 */
	public void open(final String schema) {
		// Posts to the UI thread so the href is handled there whatever thread the page call
		// arrives on.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openSchema(schema);
			}
		});
	}

	/**
	 * Expects a JSON object with an "href" field; input that is not valid JSON is dropped silently
	 * and nothing opens.
	 */
	private void openSchema(String schema) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(schema);
		} catch (Exception e) {
		}
		if (obj != null) {
			String href = JsonUtils.getString(obj, "href", null);
			mSchemaProcessing.handleHref(href);
		}
	}

	/**
	 * 打开应用对应的页面
	 * 
	 * @param activity
	 * @param schemaEntryURL
	 */
	public void open(final AppcloudActivity activity, final String schemaEntryURL) {
		// Runs on the caller's thread, not via runOnUiThread, and the activity argument is not
		// used.
		openSchema(schemaEntryURL);
	}

	/**
	 * 调用系统下载
	 * 
	 * @param url
	 */
	public void download(String url) {
		// Null or empty URLs are ignored; otherwise the URL is handed to whatever app handles
		// ACTION_VIEW for it.
		if (url != null && url.length() > 0) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = null;

			try {
				uri = Uri.parse(url);
			} catch (Exception e) {
			}

			if (null != uri) {
				intent.setData(uri);
				getCtx().startActivity(intent);
				getCtx().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
	}

	/**
	 * 获得IMSI号
	 * 
	 * @return
	 */
	public String getImsi() {
		// 传递当前手机的IMSI号
		return DeviceInfo.getImsi();
	}

	/**
	 * HTML5在线更新
	 */
	public void checkVersion() {
		checkVersion(null);
	}

	/**
	 * hd may be null; it is passed straight to the reused UpdateChecker.
	 */
	public void checkVersion(Handler hd) {
		if (versionChecker == null) {
			versionChecker = new UpdateChecker(mActivity);
		}
		versionChecker.checkUpdate(hd);
	}

	public void showShareDialog(String title, String content) {
		// Null title and content become empty strings, so the chooser title and extras are never
		// null.
		if (title == null)
			title = "";
		if (content == null)
			content = "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		getCtx().startActivity(Intent.createChooser(intent, title));
		getCtx().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public void showShareDialog(String title, String content, String image) {
		if (title == null)
			title = "";
		if (content == null)
			content = "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The content is also put under "sms_body" so messaging apps pick up the text.
		intent.putExtra("sms_body", content);
		if (image != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
		intent.setType("image/*");
		getCtx().startActivity(Intent.createChooser(intent, title));
		getCtx().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Returns true only when the package exists and has at least one launcher activity; a package
	 * with no launcher entry counts as not installed.
	 */
	public boolean isinstalled(String target) {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo packageInfo = null;
		boolean ret = false;
		try {
			packageInfo = pm.getPackageInfo(target, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return ret;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageInfo.packageName);
		List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(resolveIntent, 0);
		if (!resolveinfoList.isEmpty()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns an empty string if the app's own package info cannot be read.
	 */
	public String getVersion() {
		PackageManager manager = mActivity.getPackageManager();
		String versionName = "";
		try {
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public int getVersionCode() {
		PackageManager manager = mActivity.getPackageManager();
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getPlatformVersion() {
		return DeviceInfo.getConfigValue(mActivity, "platform_version");
	}

	/**
	 * If the package has no launch intent, such as when it is not installed, the call does
	 * nothing.
	 */
	public void start(String packageName) {
		PackageManager packageManager = mActivity.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null)
			return;
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public void getRegion(final String params) {
		// The listener keeps the params string and parses it only when the result arrives, not
		// when the request is made.
		mOnActivityResultListener = new ActivityResultListener() {

			@Override
			public void onResult(Intent data) {
				if (data != null) {
					JSONObject paramsObj = JsonUtils.parseObject(params);
					String callback = JsonUtils.getString(paramsObj, "callback", null);
					// Without a callback name a toast is shown and the listener stays registered
					// for the next result.
					if (callback == null) {
						Toast.makeText(mActivity, "参数错误.", Toast.LENGTH_SHORT).show();
					} else {
						// The picker returns its choice as separate extras; the page gets them as one object.
						Bundle extras = data.getExtras();
						Map<String, Object> region = new HashMap<String, Object>();
						// Each extra returned by the picker becomes one key of the JSON object
						// sent to the page; this assumes the result Intent carries extras.
						for (String key : extras.keySet()) {
							region.put(key, extras.get(key));
						}
						String result = new JSONObject(region).toString();
						String script = "javascript:" + callback + "(" + result + ")";
						mSchemaProcessing.dispatch(script, "");
						// Cleared after a successful dispatch so a later result with code 5 is not
						// routed to this page callback.
						mOnActivityResultListener = null;
					}
				}
			}
		};
		Intent intent = new Intent(mActivity, RegionSelectActivity.class);
		mActivity.startActivityForResult(intent, 5);
	}

	/**
	 * 清除缓存
	 * 
	 * @param params
	 */
	public void clearCache(String params) {
		// Each category defaults to false, so a missing or unparsable params string clears nothing
		// but still shows the finish toast.
		JSONObject paramsObj = JsonUtils.parseObject(params);
		final boolean clearImages = JsonUtils.getBoolean(paramsObj, "images", false);
		final boolean clearCookies = JsonUtils.getBoolean(paramsObj, "cookies", false);
		final boolean clearNodes = JsonUtils.getBoolean(paramsObj, "nodes", false);
		final boolean clearPlayer = JsonUtils.getBoolean(paramsObj, "player", false);
		final boolean clearDownload = JsonUtils.getBoolean(paramsObj, "download", false);
		final boolean clearOthers = JsonUtils.getBoolean(paramsObj, "others", false);
		// Directory deletion runs on a new background thread so the caller returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (clearImages) {// 删除显示的图片
					String filePath = StorageUtil.getDirPath(mActivity, StorageUtil.IMAGES);

					CacheUtil.deleteDir(filePath);

				}
				if (clearPlayer) {// 删除部分播放列表
					String filePath = StorageUtil.getDirPath(mActivity, StorageUtil.PLAYER);

					CacheUtil.deleteDir(filePath);
				}
				if (clearNodes) {// 删除节点数据
					String filePath = StorageUtil.getDirPath(mActivity, StorageUtil.NODES);

					CacheUtil.deleteDir(filePath);
				}
				if (clearDownload) {// 删除已下载的文件
					String filePath = StorageUtil.getDirPath(mActivity, StorageUtil.DOWNLOAD);

					CacheUtil.deleteDir(filePath);
				}
				// Cookies are cleared by deleting the two WebView databases by name.
				if (clearCookies) {// 清除数据库（webview.db和webviewCache.db）
					mActivity.deleteDatabase("webview.db");
					mActivity.deleteDatabase("webviewCache.db");
				}
				// 删除提示
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shown through runOnUiThread because this code runs on the background
						// thread.
						Toast.makeText(mActivity, R.string.clear_cache_finish, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 日期选择器
	 * 
	 * @param params
	 */
	public void getDate(String params) {
		// 解析参数
		final JSONObject paramsObj = JsonUtils.parseObject(params);
		// The callback is required; without it a toast is shown and no dialog opens.
		final String callback = JsonUtils.getString(paramsObj, "callback", null);
		if (callback == null) {
			Toast.makeText(mActivity, "调用参数有误。", Toast.LENGTH_SHORT).show();
			return;
		}
		// workdays is a string of weekday digits as returned by getWeekday, for example "12345"
		// for Monday to Friday.
		final String workdays = JsonUtils.getString(paramsObj, "workdays", "");
		final String startDate = JsonUtils.getString(paramsObj, "startDate", "");
		final String endDate = JsonUtils.getString(paramsObj, "endDate", "");
		final String initialDate = JsonUtils.getString(paramsObj, "initialDate", null);
		// If initialDate cannot be parsed, parseDate yields the current time, so the dialog opens
		// on today; the null check covers the case where it returns nothing.
		Calendar c = parseDate(initialDate);
		if (c == null) {
			c = Calendar.getInstance();
		}
		// 响应方法
		OnDateSetListener listener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				JSONObject json = new JSONObject();
				boolean flag = true;
				// 今天
				Calendar c = Calendar.getInstance();
				// Today is rebuilt through parseDate so its time of day is midnight, like the
				// selected date; comparing against the raw current time would reject today itself.
				Calendar today = parseDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE));
				// 选中日
				Calendar selected = parseDate(year + "-" + (month + 1) + "-" + dayOfMonth);
				// A negative result means the selection is before today, which makes flag false;
				// today and later dates pass this check.
				int result = selected.compareTo(today);
				// 未来
				flag = result < 0 ? false : true;
				// 工作日
				if (workdays.length() > 0) {
					// For example, with workdays "12345" a Saturday gives "6", which is not
					// contained, so the date is rejected.
					String currentWorkday = getWeekday(year + "-" + (month + 1) + "-" + dayOfMonth) + "";
					if (!workdays.contains(currentWorkday)) {
						flag = false;
					}
				}
				// 开始结束时间
				if (startDate.length() > 0 && endDate.length() > 0) {
					// The range applies only when both startDate and endDate are given, and both
					// ends are inclusive.
					if (!inPeriod(startDate, endDate, year + "-" + (month + 1) + "-" + dayOfMonth)) {
						flag = false;
					}
				}
				// 返回数据
				if (flag) {
					// month is 0-based from the picker, so 1 is added; January is sent as 1.
					try {
						json.putOpt("status", 1);
						json.putOpt("year", year);
						json.putOpt("month", month + 1);
						json.putOpt("dayOfMonth", dayOfMonth);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						json.putOpt("status", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(mActivity, "日期超出范围", Toast.LENGTH_SHORT).show();
				}
				// Rejected dates still call back, with status 0 only, after the out-of-range
				// toast.
				final String script = "javascript:" + callback + "(" + json + ")";
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSchemaProcessing.dispatch(script, "");
					}
				});
			}
		};
		// 日期选择框
		DatePickerDialog mDialog = new DatePickerDialog(mActivity, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		// The dialog opened on initialDate, whose month is already 0-based in Calendar, as the
		// picker expects.
		mDialog.setTitle(R.string.alert_dialog_pick_date);
		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the added cancel button reports status 0; dismissing the dialog in other
				// ways sends no callback.
				if (which == AlertDialog.BUTTON_NEGATIVE) {
					JSONObject json = new JSONObject();
					try {
						json.putOpt("status", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String script = "javascript:" + callback + "(" + json + ")";
					mSchemaProcessing.dispatch(script, "");
				}
			}
		};
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), cancelListener);
		mDialog.show();
	}

	/**
	 * 时间选择框
	 */
	public void getTime(String params) {
		// Same callback rule as getDate: a missing name shows a toast and no dialog opens.
		JSONObject paramsObj = JsonUtils.parseObject(params);
		final String callback = JsonUtils.getString(paramsObj, "callback", null);
		if (callback == null) {
			Toast.makeText(mActivity, "调用参数有误。", Toast.LENGTH_SHORT).show();
			return;
		}
		// 当前时间
		Calendar c = Calendar.getInstance();
		// Dispatches directly in the dialog callback rather than through runOnUiThread as getDate
		// does.
		OnTimeSetListener listener = new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				JSONObject json = new JSONObject();
				try {
					json.putOpt("status", 1);
					json.putOpt("minute", minute);
					json.putOpt("hourOfDay", hourOfDay);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String script = "javascript:" + callback + "(" + json + ")";
				mSchemaProcessing.dispatch(script, "");
			}
		};
		// Opens on the current hour and minute, in 12-hour display since the last argument is
		// false.
		TimePickerDialog mDialog = new TimePickerDialog(mActivity, listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
		mDialog.setTitle(R.string.alert_dialog_pick_time);
		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_NEGATIVE) {
					JSONObject json = new JSONObject();
					try {
						json.putOpt("status", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String script = "javascript:" + callback + "(" + json + ")";
					mSchemaProcessing.dispatch(script, "");
				}
			}
		};
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), cancelListener);
		mDialog.show();
	}

	public void getPeriod(String params) {
		// 解析参数
		JSONObject paramsObj = JsonUtils.parseObject(params);
		// 回调方法名称
		final String callback = JsonUtils.getString(paramsObj, "callback", null);
		// 时间段
		final int startDayPart = JsonUtils.getInt(paramsObj, "startDayPart", 0);
		// startDayPart and endDayPart are hours, defaulting to the whole day from 0 to 24, and
		// they bound the slots offered.
		final int endDayPart = JsonUtils.getInt(paramsObj, "endDayPart", 24);
		if (callback == null) {
			Toast.makeText(mActivity, "调用参数有误。", Toast.LENGTH_SHORT).show();
			return;
		}
		// 默认选项
		final JSONObject result = new JSONObject();
		// The default period is the first entry of the time_period_list resource, and "status" is
		// not set until an item is picked or the dialog is cancelled.
		try {
			List<String> items = Arrays.asList(mActivity.getResources().getStringArray(R.array.time_period_list));
			String option = items.get(0);
			result.put("period", option);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 弹出单选框
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(R.string.alert_dialog_pick_period).setSingleChoiceItems(buildTimeSlots(startDayPart, endDayPart), -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					result.put("status", 1);
					// The index is offset by startDayPart; with startDayPart 9, picking index 2
					// gives "11:00-12:00", matching the label shown.
					String option = (startDayPart + whichButton) + ":00" + "-" + (startDayPart + whichButton + 1) + ":00";

					result.put("period", option);
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		OnClickListener okListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends whatever result holds; confirming without picking sends the default period
				// with no status field.
				final String script = "javascript:" + callback + "(" + String.valueOf(result) + ")";
				mSchemaProcessing.dispatch(script, "");
			}
		};
		builder.setPositiveButton(R.string.sure, okListener);
		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The shared result object is reused, so a period picked before cancelling
					// stays in the reply with status 0.
					result.put("status", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String script = "javascript:" + callback + "(" + String.valueOf(result) + ")";
				mSchemaProcessing.dispatch(script, "");
			}
		};
		builder.setNegativeButton(R.string.cancel, cancelListener);
		builder.create().show();
	}

	/**
	 * 星期一到星期天，对应1~7
	 * 
	 * @param date
	 * @return
	 */
	public static int getWeekday(String date) {
		// Calendar numbers Sunday as 1 and Monday as 2; subtracting 1 gives Monday 1 through
		// Saturday 6, and Sunday is moved to 7.
		Calendar c = parseDate(date);
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		if (weekday != Calendar.SUNDAY) {
			weekday = weekday - 1;
		} else {
			weekday = 7;
		}
		return weekday;
	}

	/**
	 * 时间字符串转化为时间格式
	 * 
	 * @param date
	 * @return
	 */
	private static Calendar parseDate(String date) {
		// A new formatter is made per call; SimpleDateFormat instances are not thread-safe, so
		// this keeps the static helper usable from any thread.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(simpleDateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On null or unparsable input the catch blocks leave c at the current date and time, so
		// callers always get a non-null Calendar.
		return c;
	}

	/**
	 * 是否在期间内
	 * 
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param date
	 *            需检测时间
	 * @return
	 */
	public static boolean inPeriod(String start, String end, String date) {
		// All three strings go through parseDate, so comparison is by calendar day, inclusive at
		// both ends.
		Calendar startday = parseDate(start);
		Calendar endday = parseDate(end);
		Calendar nowday = parseDate(date);
		// 是否在期间内
		if (nowday.compareTo(startday) >= 0 && nowday.compareTo(endday) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 构建时间段的选择项 比如，传入9，13 会构建：9:00-10:00,10:00-11:00,11:00-12:00,12:00-13:00
	 * 字符数组
	 * 
	 * @param startPart
	 * @param endPart
	 * @return
	 */
	private static String[] buildTimeSlots(int startPart, int endPart) {
		String option;
		String[] options = null;
		// A reversed range returns null instead of an array.
		if (endPart < startPart) {
			return null;
		} else {
			// One slot per hour: start 9 and end 13 give 4 entries, and equal bounds give an empty
			// array.
			options = new String[endPart - startPart];
			int value = 0;
			for (int i = startPart; i < endPart; i++) {
				option = i + ":00" + "-" + (i + 1) + ":00";
				options[value] = new StringBuffer(option).toString();
				value++;
			}
		}
		return options;
	}

}
