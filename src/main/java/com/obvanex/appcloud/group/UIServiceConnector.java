/*
 * Process-wide holder of shared tab state, such as the state code and the current page name, plus
 * a connection that swaps in the bound UIService. The holder class creates the instance lazily on
 * the first getInstance call.
 */
package com.obvanex.appcloud.group;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

public final class UIServiceConnector {
    private static final class InstanceHolder {
        private static final UIServiceConnector instance = new UIServiceConnector();
    }

    private static Context appContext;

    public static final UIServiceConnector getInstance(final Context c) {
        // appContext is set before InstanceHolder is touched, so the first call's context is the
        // one UIService.getInstance receives when the instance is built.
        appContext = c;

        return InstanceHolder.instance;
    }

    public int state; // 保存图标集合的状态
    public String name;
    public int count;
    public String tag;
    public String url;
    public Handler handler;
    public TabContentParser tabHost;
    public ArrayList<TabContent> tabs;
    public UIService service = UIService.getInstance(appContext);

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            service = null;
            appContext.unbindService(connection);
        }

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            UIServiceConnector.this.service = ((UIService.ServiceBinder) service).getService();

        }
    };

}
