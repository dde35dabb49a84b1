/*
 * Polls a configured server on a repeating alarm and turns each reply into status-bar
 * notifications. refreshAlarm and setPushEnabled schedule the alarm, which fires a service intent
 * with this package's push action. onStartCommand checks the push switches and the network, then
 * requests the notification URL with the stored timestamp. processPushData parses the JSON reply,
 * moves the stored timestamp forward, may replace the poll interval and reschedule the alarm, and
 * builds one notification for each item newer than the timestamp read at the start of processing.
 * All settings live in one private SharedPreferences file named after the package.
 */
package com.obvanex.appcloud.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.obvanex.appcloud.download.NotificationTimes;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.HttpTask;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.download.NetworkUtils;
import com.obvanex.appcloud.download.PostTask;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 后台轮询，获取推送内容.
 */
public class PushService extends Service {
    /**
     * Set to the service itself in the constructor, so the static helpers that take a service use
     * it for preferences, resources and system services.
     */
    Context   context;
    private final long pollInterval = 120L; // 间隔

    NotificationManager notificationManager; // 通知管理器
    /**
     * The handler is created when the service is built, which for a service is on the main thread,
     * so notifications sent through it are posted there. Message 0 carries the id in arg1 and the
     * Notification in obj, and other what values are ignored. It relies on notificationManager
     * having been set in processPushData before the message arrives.
     */
    Handler             handler = new Handler() { // 在主线程处理消息
                                  @Override
                                  public final void handleMessage(Message msg) {
                                      switch (msg.what) {
                                          case 0:
                                              int id = msg.arg1;
                                              Notification notification = (Notification) msg.obj;
                                              notificationManager.notify(id, notification);
                                              break;
                                      }
                                  }
                              };

    public PushService() {
        super();
        context = this;
    }

    /**
     * A static counter gives each notification in this process its own id and PendingIntent
     * request code. It starts again at zero when the process restarts.
     */
    static int notifyCount = 0; // 全局变量

    /**
     * 解析轮询响应数据，处理推送内容：保存最后的时间戳和配置、弹出推送
     * 
     * @param service
     * @param data
     *            http请求结果
     */
    static void processPushData(PushService service, String data) {
        // Newest time saved so far: the stored one, then a newer "ts", then newer publish times.
        String lastAppPushAppTime = service.getTimestamp();
        // Parsing with this pattern also accepts the unpadded month and day used by the default
        // timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The start-of-run value lastTimeStamp stays fixed for the whole loop. Any parse or JSON
        // error jumps to the catch, which prints the trace and ends processing without reaching
        // the stopSelf at the end.
        try {
            // 日期转化
            long lastTimeStamp = sdf.parse(service.getTimestamp()).getTime();

            JSONObject jsonData = JsonUtils.parseObject(data);
            // An unparseable or empty reply stops the service before the stored timestamp or
            // interval is touched.
            if (jsonData == null || jsonData.length() == 0) {
                service.stopSelf();
                return;
            }

            // 日期保存
            if (jsonData.has("ts")) {
                String ts = JsonUtils.getString(jsonData, "ts", "1970-1-1 00:00:00");
                long temp = sdf.parse(ts).getTime();
                // ts is saved only when it is strictly newer than the stored value; an equal or
                // older ts is ignored.
                if (temp > lastTimeStamp) {
                    lastAppPushAppTime = ts;
                    service.saveTimestamp(lastAppPushAppTime);
                }
            }

            // 解析轮询配置
            if (jsonData.has("config")) {
                // config is the poll interval in seconds, since setAlarm multiplies it by 1000.
                // Zero, a negative value or the current rate leaves the alarm alone. A new value
                // such as 600 is stored, and the alarm is cancelled and set again to fire first
                // after 600 s and then every 600000 ms.
                long frequency = JsonUtils.getLong(jsonData, "config");
                if (frequency > 0 && frequency != getRate(service.context)) {
                    @SuppressWarnings("deprecation")
                    SharedPreferences mySharedPreferences = service.context.getSharedPreferences("localpreferece_"
                            + service.context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putLong("push_message_internal", frequency);
                    editor.commit();
                    Log.i("PushService", "save rate: " + frequency);
                    // The cancel finds the running alarm because createPendingIntent builds an
                    // equal intent each time: same package, action and request code 0.
                    cancelAlarm(service.context, createPendingIntent(service.context));
                    setAlarm(service.context, frequency, frequency, createPendingIntent(service.context));
                }
            }

            // 解析app内容
            JSONObject appJson = JsonUtils.getObject(jsonData, "app");
            // Without an app object the service stops, keeping any ts or config change already
            // applied above.
            if (appJson == null) {
                service.stopSelf();
                return;
            }
            // 获取通知管理器
            service.notificationManager = (NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // 遍历获得每个JSONObject对象
            Iterator<String> it = appJson.keys(); // 遍历JSONObject
            // JSONObject key order is not defined, so items may come in any order; the timestamp
            // logic below does not depend on it.
            while (it.hasNext()) {
                // 解析每个item
                JSONObject jo = JsonUtils.getObject(appJson, it.next());

                // An item without publictime gets the default value, which is never later than the
                // stored time, so that item is never notified.
                String appPushAppTime = JsonUtils.getString(jo, "publictime", "1970-1-1 00:00:00"); // 获得推送消息的发布时间
                String msgId = JsonUtils.getString(jo, "id", ""); // 获得推送消息的ID
                Log.i("PushService", "msgId--- : " + msgId);
                long lastPushTime = sdf.parse(appPushAppTime).getTime();
                // Keeps the stored timestamp at the newest time seen, whatever the key order.
                if (lastPushTime > sdf.parse(lastAppPushAppTime).getTime()) {
                    lastAppPushAppTime = appPushAppTime;
                    service.saveTimestamp(appPushAppTime);
                }
                // 日期比较，判断是否是新数据.
                if (lastPushTime > lastTimeStamp && appPushAppTime.length() > 0) {
                    Log.i("PushService", "appTime:" + appPushAppTime + "TimeStamp:" + lastPushTime + "lastTime:" + lastTimeStamp + "Timestamp:"
                            + service.getTimestamp());
                    // The id is read before the increment, so the first notification of a process
                    // gets id 0.
                    int notification_id = notifyCount++;
                    // Receipt of the message id is reported asynchronously to the URL configured
                    // under msgReceiving, before the notification is built.
                    postMessage(service.context, msgId, R.string.msgReceiving);

                    String packageName = service.context.getPackageName(); // 包名
                    // The cast at the image step requires this icon resource to be a bitmap
                    // drawable.
                    Drawable drawable = service.context.getResources().getDrawable(R.drawable.icon);
                    String appName = service.context.getString(R.string.app_name); // 应用的名字
                    if (appName == null) {
                        appName = service.getString(R.string.app_name);
                    }

                    // redirectype defaults to 2 when missing. Type 1 reads columnurl and every
                    // other type reads redirecturl, and an empty link turns any type into 0.
                    int redirectType = JsonUtils.getInt(jo, "redirectype", 2); // 跳转的类型
                    String link = redirectType == 1 ? JsonUtils.getString(jo, "columnurl", "") : JsonUtils.getString(jo,
                            "redirecturl", ""); // 跳转的链接
                    if (link.trim().length() == 0) // 模块和链接都没填
                        redirectType = 0;

                    String title = JsonUtils.getString(jo, "title", appName + ":消息"); // 标题
                    String text = JsonUtils.getString(jo, "content", ""); // 文本

                    // 产生一个Notification对象
                    long curTime = System.currentTimeMillis(); // 最终推送到通知栏的时间。
                    // The post time is recorded in the shared map under the message id. It is the
                    // same value given to the notification and to case 4's time extra.
                    NotificationTimes.timestamps.put(msgId, curTime);
                    // The small icon, the ticker text and the time are set here; the visible body
                    // comes from the custom contentView below.
                    Notification notification = new Notification(R.drawable.notification, appName, curTime);
                    RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification_bar); // 显示自定义布局
                    if (drawable != null) {
                        contentView.setImageViewBitmap(R.id.image, ((BitmapDrawable) drawable).getBitmap());
                    } else {
                        contentView.setImageViewResource(R.id.image, R.drawable.notification);
                    }
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, text);

                    // 通知标记
                    notification.contentView = contentView; // 绑定
                    // Auto-cancel removes the notification when it is tapped.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL; // 单击后自动消失

                    Intent firstIntent = new Intent();
                    // Cases 0, 1 and 2 start AppMain with the link and message id, and case 2 also
                    // asks for the notification target. Case 3 wraps a VIEW intent in a broadcast.
                    // Case 4 builds a download notification and posts it directly. Any other value
                    // leaves contentIntent unset and still posts.
                    switch (redirectType) {
                        case 0: // 跳转APP，启动并打开
                            // The component name is the context's package name plus "." plus
                            // AppMain's simple name, so the activity must be declared under
                            // exactly that name.
                            firstIntent.setComponent(new ComponentName(packageName, packageName + "." + AppMain.class.getSimpleName()));
                            firstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            firstIntent.putExtra(AppConfig.EXTRA_URL, link);
                            firstIntent.putExtra("notify_id", "" + msgId);
                            // Using the notification id as request code keeps each PendingIntent
                            // separate, so FLAG_UPDATE_CURRENT does not overwrite the extras of an
                            // earlier notification.
                            PendingIntent startAppIntent = PendingIntent.getActivity(service.context, notification_id, firstIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.contentIntent = startAppIntent;
                            break;
                        case 1: // 频道URL
                            firstIntent.setComponent(new ComponentName(packageName, packageName + "." + AppMain.class.getSimpleName()));
                            firstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            firstIntent.putExtra(AppConfig.EXTRA_URL, link);
                            firstIntent.putExtra("notify_id", "" + msgId);
                            PendingIntent columnIntent = PendingIntent.getActivity(service.context, notification_id, firstIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.contentIntent = columnIntent;
                            break;
                        case 2: // 消息通知页
                            firstIntent.setComponent(new ComponentName(packageName, packageName + "." + AppMain.class.getSimpleName()));
                            firstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            firstIntent.putExtra("target", AppConfig.TARGET_NOTIFY);
                            firstIntent.putExtra(AppConfig.EXTRA_URL, link);
                            firstIntent.putExtra("notify_id", "" + msgId);
                            PendingIntent msgIntent = PendingIntent.getActivity(service.context, notification_id, firstIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.contentIntent = msgIntent;
                            break;
                        case 3: // 外部URL
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // A tap sends a broadcast carrying the real VIEW intent and the
                            // message id; the link is opened only by whatever receives that
                            // broadcast.
                            Intent intentRealClick = new Intent("STATUS_BAR_COVER_CLICK_ACTION");
                            intentRealClick.putExtra("realIntent", viewIntent);
                            intentRealClick.putExtra("msgID", msgId);

                            PendingIntent outUrlIntent = PendingIntent.getBroadcast(service.context, notification_id, intentRealClick,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.contentIntent = outUrlIntent;
                            break;
                        case 4:
                            RemoteViews contentView2 = new RemoteViews(packageName, R.layout.download_app_notification_layout);
                            String imageUrl = JsonUtils.getString(jo, "icon", "");
                            Log.i("PushService", "imageUrl : " + imageUrl);
                            // The icon is fetched asynchronously at 30x30. On success it is set on
                            // the same RemoteViews, and the same id is notified again, which
                            // replaces the already posted notification in place.
                            if (imageUrl != null && !"".equals(imageUrl)) {
                                ImageLoadTask task = new ImageLoadTask(service.context, imageUrl, false, 30, 30, false,
                                        new HttpHelper.ResultListener() {
                                            @Override
                                            public void onComplete(Object result, Object t) {
                                                Bitmap bitmap = (Bitmap) result;
                                                if (bitmap != null) {
                                                    Log.i("PushService", "download icon");
                                                    contentView2.setImageViewBitmap(R.id.download_app_icon, bitmap);// 设置图标
                                                    service.notificationManager.notify(notification_id, notification);
                                                }
                                            }
                                        });
                                task.execute(new String[]{imageUrl});
                            }

                            contentView2.setTextViewText(R.id.download_app_name, title); // 设置标题
                            contentView2.setTextViewText(R.id.download_app_content, text);

                            // The receiver gets the link, the message id, the numeric notification
                            // id, the post time and the title.
                            Intent downloadIntent = new Intent(service.context, DownloadAppReceiver.class); // DownloadAppReceiver.class需要继承BroadcastReceiver
                            downloadIntent.putExtra(AppConfig.EXTRA_URL, link);
                            downloadIntent.putExtra("notify_id", "" + msgId);
                            downloadIntent.putExtra("id", notification_id);
                            downloadIntent.putExtra("time", curTime);
                            downloadIntent.putExtra("title", title);
                            downloadIntent.setAction(AppConfig.ACTION_DOWNLOAD_START);
                            downloadIntent.setAction(AppConfig.ACTION_DOWNLOAD_CLICK);
                            PendingIntent downloadAppIntent = PendingIntent.getBroadcast(service.context, notification_id, downloadIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            // Only the download button carries a PendingIntent in this layout.
                            contentView2.setOnClickPendingIntent(R.id.download_app_btn, downloadAppIntent);
                            notification.contentView = contentView2;
                            service.notificationManager.notify(notification_id, notification);
                            // continue skips the handler post below, because this case already
                            // notified directly.
                            continue;
                    }

                    // 发送消息
                    Message m = service.handler.obtainMessage(0, notification_id, 0, notification);
                    service.handler.sendMessage(m);
                }
            }

            // Reached only when every item was processed without an exception.
            service.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取配置的轮询间隔，如果配置文件不存在则为默认值
     * 
     * @param context
     * @return 轮询间隔
     */
    static long getRate(Context context) {
        @SuppressWarnings("deprecation")
        SharedPreferences mySharedPreferences = context.getSharedPreferences("localpreferece_" + context.getPackageName(),
                Context.MODE_PRIVATE);
        // The default of 3600 seconds polls hourly until the server sends a config value.
        long rate = mySharedPreferences.getLong("push_message_internal", 3600);
        Log.i("PushService", "get rate: " + rate);
        return rate;
    }

    /**
     * 获取最后轮询的时间戳，如果不存在则为默认值
     * 
     * @return 时间戳
     */
    @SuppressWarnings("deprecation")
    final String getTimestamp() {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("localpreferece_" + context.getPackageName(),
                Context.MODE_PRIVATE);
        // With no stored timestamp the first poll sends the default, so every item with a real
        // publictime counts as new.
        String timestamp = mySharedPreferences.getString("push_message_timestamp", "1970-1-1 00:00:00");
        return timestamp;
    }

    /**
     * 保存时间戳
     * 
     * @param timestamp
     */
    @SuppressWarnings("deprecation")
    private void saveTimestamp(String timestamp) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("localpreferece_" + context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("push_message_timestamp", timestamp);
        // commit writes synchronously, so the value is on disk before the next poll reads it.
        editor.commit();
        Log.i("PushService", "save timeStamp: " + timestamp);
    }

    /**
     * 取消定时器
     * 
     * @param context
     */
    private static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // AlarmManager cancels any alarm whose PendingIntent equals this one.
        alarmManager.cancel(pendingIntent);
        Log.i("PushService", "cancel alarm");
    }

    /**
     * 设置定时器
     * 
     * @param context
     * @param start
     *            比当前延迟的时间（秒）
     * @param period
     *            更新周期（秒）
     * @param pendingIntent
     */
    static void setAlarm(Context context, long start, long period, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // start is in seconds and is narrowed to int before being added to the current time.
        calendar.add(Calendar.SECOND, (int) start); // 首次轮询延迟一段时间
        // RTC alarms use wall-clock time and do not wake a sleeping device. For example,
        // refreshAlarm passes 10 and the default rate 3600, so the first poll comes after 10 s and
        // then every 3600000 ms.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), period * 1000, pendingIntent);
        Log.i("PushService", "set alarm. start:" + start + "s. period:" + period + "s");
    }

    /**
     * 创建延迟任务
     * 
     * @param context
     * @return
     */
    static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.obvanex.appcloud.app_imusicapp8045.pushservice_action");
        // Because the same intent and request code 0 are used every time, setRepeating replaces
        // the earlier alarm instead of adding a second one.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * 获取配置的推送,如果配置文件不存在则为默认开启开关
     * 
     * @param context
     * @return 推送开关
     */
    private static Boolean getPushEnabled(Context context) {
        @SuppressWarnings("deprecation")
        SharedPreferences mySharedPreferences = context.getSharedPreferences("localpreferece_" + context.getPackageName(),
                Context.MODE_PRIVATE);
        // Push is on by default when the user has never changed the switch.
        return mySharedPreferences.getBoolean("push_message", true);
    }

    /**
     * 保存配置的推送,更新当前推送的开关
     * 
     * @param context
     * @param enabled
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        @SuppressWarnings("deprecation")
        SharedPreferences mySharedPreferences = context.getSharedPreferences("localpreferece_" + context.getPackageName(),
                Context.MODE_PRIVATE);
        Boolean oldValue = mySharedPreferences.getBoolean("push_message", true);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("push_message", enabled);
        editor.commit();
        Log.i("PushService", "save boolean: " + enabled);
        // The alarm is rescheduled or cancelled only when the stored switch actually changes.
        if (enabled != oldValue)
            refreshAlarm(context); // 值改变则更新定时器
    }

    /**
     * 刷新定时任务，修改了推送开关后调用
     * 
     * @param c
     */
    public static void refreshAlarm(Context c) {
        // Network state is read once, at call time. If it is offline now, the alarm is cancelled,
        // and this method does not restore it later on its own.
        Boolean enabled = NetworkUtils.isNetworkAvailable(c);

        // 1.是否开放推送接口
        // 2.网络是否已经接入
        // 3.程序是否已经配置了推送开关
        if (AppConfig.ENABLE_PUSH && enabled && getPushEnabled(c))
            setAlarm(c, 10, getRate(c), createPendingIntent(c));
        else
            cancelAlarm(c, createPendingIntent(c));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("PushService", "onCreate: " + getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PushService", "onStart: " + getPackageName());

        // If any switch is off or there is no network, the alarm is cancelled, so polling stays
        // stopped until refreshAlarm schedules it again.
        if (!AppConfig.ENABLE_PUSH || !getPushEnabled(context) || !NetworkUtils.isNetworkAvailable(context)) {
            cancelAlarm(context, createPendingIntent(context));
            stopSelf();
        } else {
            String url = AppInfo.getInstance(context).getConfig().get("notification_url");
            if (url == null || url.trim().length() == 0) {
                Log.i("PushService", "push url is null");
                stopSelf();
            } else {
                // A null result stops the service here; a non-null result is handed to
                // processPushData, which stops the service itself on its normal paths.
                HttpTask task = new HttpTask(context, null, new HttpHelper.ResultListener() {
                    @Override
                    public void onComplete(Object result, Object tag) { // 返回的null
                        if (null == result) {
                            // 从后台没有获取到数据.

                            Log.i("PushService", "load Data is null");
                            stopSelf();
                            Log.i("PushService", "stopSelf");
                        } else {
                            // 轮询从后台获取到了数据
                            Log.i("PushService", "load end,load Data: " + result.toString());
                            processPushData(PushService.this, (String) result);
                            Log.i("PushService", "stopSelf");
                        }
                    }
                });
                DeviceInfo.init(context);
                // appid is appended directly, so the configured URL must already end with "?" or
                // "&". A base ending in "?" yields base?appid=ID&ts=encoded timestamp.
                url = url + "appid=" + AppInfo.getInstance(context).getAppId();
                // The one-argument encode uses the platform's default charset; the space becomes
                // "+" and each colon becomes "%3A".
                url += "&ts=" + URLEncoder.encode(getTimestamp()); // 时间戳编码
                Log.i("PushService", "do request：" + url);
                task.execute(new String[]{url});
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("PushService", "onDestroy: " + getPackageName());
        super.onDestroy();
    }

    /**
     * 回调msgid，不需要返回result
     * 
     * @param context
     * @param msgid
     */
    public static void postMessage(Context context, String msgid, int reportUrlId) {

        // The first two entries of getAccessParams are sent as access_token and timestamp,
        // together with the message id, as a POST; the server's answer is only logged.
        String url = AppConfig.getMessageUrl(context, reportUrlId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String[] pair = AppConfig.getAccessParams();
        params.add(new BasicNameValuePair("access_token", pair[0]));
        params.add(new BasicNameValuePair("timestamp", pair[1]));
        params.add(new BasicNameValuePair("messageid", msgid));
        Log.i("PushService", "message : " + url + "  " + msgid);
        new PostTask(context, params, new HttpHelper.ResultListener() {
            @Override
            public void onComplete(Object result, Object t) {
                // result is null when the report failed.
                Log.i("PushService", "post msg result =" + result);
            }
        }).execute(new String[]{url});
    }
}
