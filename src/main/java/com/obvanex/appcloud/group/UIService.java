/*
 * A bound service that hands its own instance to clients through ServiceBinder and broadcasts the
 * tab list as the "tabname" extra. getInstance keeps one lazily created instance holding the given
 * context, and updateTabs uses that context to send the broadcast.
 */
package com.obvanex.appcloud.group;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

public class UIService extends Service {
    private static UIService instance;
    private Context context;

    public final class ServiceBinder extends Binder {
        public final UIService getService() {
            return UIService.this;
        }
    }

    private boolean ready = true;
    public int lastTabCount = 0;
    public ArrayList<TabContent> tabList = new ArrayList<TabContent>();
    public final IBinder binder = new ServiceBinder();
    public ArrayList<TabContent> tabs;

    public UIService(Context c) {
        context = c;
    }

    public static UIService getInstance(final Context c) {
        if (instance == null) {
            instance = new UIService(c);
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(final Intent i) {
        return binder;
    }

    /**
     * 服务解绑
     */
    @Override
    public boolean onUnbind(final Intent i) {
        return super.onUnbind(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void updateTabs(ArrayList<TabContent> toptabs) {
        tabs = toptabs;
        Intent intent = new Intent();
        intent.setAction("com.wocosoft.ui.action.service");
        intent.putExtra("tabname", tabs);

        // toptabs must not be null. A broadcast is sent only when the last count was 0 or differs
        // from the new size. For example, 4 tabs and then 4 again sends once, and a later 5 sends
        // again; an empty list resends on every call.
        if (lastTabCount == 0 || lastTabCount != tabs.size()) {

            context.sendBroadcast(intent);

        }

        lastTabCount = tabs.size();
    }

}
