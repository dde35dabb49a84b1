package com.obvanex.appcloud.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.obvanex.appcloud.core.appui.beans.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What uiManager.downloadManager holds: binds DownloadMgrService for the activity and hands it the
 * downloads (type 1 song, 2 video). Once bound, it hands the service to the download manager panel
 * (uiManager.downloaderView).
 */
public final class DownloadMgrConnection implements ServiceConnection {

	private final AppcloudActivity activity;
	private DownloadMgrService service;
	// Downloads asked for before the service was bound: {item, clearList, type}
	private final List<Object[]> pending = new ArrayList<Object[]>();

	public DownloadMgrConnection(AppcloudActivity activity) {
		this.activity = activity;
		// Binding starts here. The service arrives later in onServiceConnected, so downloads asked
		// for before then wait in pending.
		activity.bindService(new Intent(activity, DownloadMgrService.class), this, Context.BIND_AUTO_CREATE);
	}

	public void download(DownloadItem item, boolean clearList, int type) {
		if (service != null) {
			service.addDownload(item, clearList, type);
		} else {
			// Kept in order and handed over in that order once the service is bound.
			pending.add(new Object[] { item, clearList, type });
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log.i("DownloadMgrService", "connected");
		service = ((DownloadMgrService.DownloadBinder) binder).getService();
		// The panel gets the service before the waiting downloads are added.
		activity.uiManager.downloaderView.setService(service);
		for (Object[] p : pending) {
			service.addDownload((DownloadItem) p[0], (Boolean) p[1], (Integer) p[2]);
		}
		// Cleared so that a later reconnect does not add them twice.
		pending.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// From here on, downloads wait in pending again until the service reconnects.
		service = null;
	}

	/** From the activity's onDestroy: the service saves its lists when its last client leaves. */
	public void release() {
		activity.unbindService(this);
	}
}
