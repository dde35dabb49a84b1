/*
 * Checks a remote endpoint for the app's launch status and any newer build, then acts on the
 * reply. checkUpdate builds a query from the configured root path, app id, IMSI and installed
 * version code, and sends it through an HttpTask. Its listener parses the JSON reply into this
 * object's fields, opens the home or redirect page, and may show an install or new-version dialog.
 * The package-private fields are shared with the dialog listeners, which read upgradeMode,
 * appFileName and appSize only after a reply has filled them. Outcomes that show no dialog are
 * reported through showStatusMessage.
 */
package com.obvanex.appcloud.core.appui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.AppUiBase;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.HttpTask;
import com.obvanex.appcloud.download.NetworkUtils;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

public final class UpdateChecker extends AppUiBase {

	public static String TAG = "UpdateSoftware";

	private String redirectUrl;
	/**
	 * Status field from the last reply; it stays -1 until a reply has been parsed.
	 */
	private int updateStatus = -1;
	
    private String homeUrl;
    String appFileName;
    String appSize;
    private String updateTime;
    private String version;
    private String versionCode;
    private String featureText;
    /**
     * Read by the dialog listeners: in mode 1 the cancel button is hidden, the dialog cannot be
     * cancelled, and the back key exits the app.
     */
    int upgradeMode = 0;
    /**
     * Set only when a matching package already sits in the download directory; the install
     * listener reads it.
     */
    String installFilePath;
    
    /**
     * When set, every status outcome is sent to it as empty message 0 instead of being shown as a
     * toast.
     */
    private Handler handler;
    
    
    public UpdateChecker(AppcloudActivity ctx) {
    	super(ctx);
    }
    
    public final void checkUpdate(Handler h){
    	handler = h;
    	
    	AppInfo appInfo = AppInfo.getInstance(activity);

    	final String rootUrl = appInfo.getConfig().get("root_path");
    	String url = rootUrl + "preindex?appid="+appInfo.getAppId()+"&IMSI="+DeviceInfo.getImsi();
    	
		// The installed version code is sent to the server; it is 0 if the package lookup fails.
		final int vcode=getVersionCode();
		final String checkUrl = url + "&versioncode=" + vcode;     
		
		// Without a network, status 1 (network error) is reported and no request is sent.
		if(checkUrl == null || checkUrl.length() == 0 || !NetworkUtils.isNetworkAvailable(activity)){
			showStatusMessage(1);
			return;
		}
		
		 Log.i(TAG, "start to check version."+checkUrl);
    	new HttpTask(activity, null, new HttpHelper.ResultListener(){

			@Override
			public void onComplete(Object result, Object object) {

				Log.i(TAG, "finish check version. result is null:"+(result==null));
				
				// Splash progress advances on every completion, including a failed request.
				activity.uiManager.splashView.addProgress(30);
				
				if(result == null){
					showStatusMessage(0);
					return;
				}
				boolean hasUpdate = false;
				
				JSONObject json = JsonUtils.parseObject((String)result);
				JSONObject list = JsonUtils.getObject(json, "list");
				
				// A missing status defaults to 0, which only opens the home page.
				updateStatus = JsonUtils.getInt(json, "status", 0);
				
				redirectUrl = JsonUtils.getString(list, "redrecturl", null);
				appSize = JsonUtils.getString(list, "appsize", "");
				updateTime = JsonUtils.getString(list, "updatetime", ""); 
				version = JsonUtils.getString(list, "version", "");
				versionCode = JsonUtils.getString(list, "versioncode", "");
				homeUrl = JsonUtils.getString(list, "homeurl",null);
				appFileName = JsonUtils.getString(list, "appfilename", "");
				featureText  = URLDecoder.decode(JsonUtils.getString(list, "feature", ""));
				// A missing upgrademode defaults to 1, the mode with no cancel button.
				upgradeMode = JsonUtils.getInt(list, "upgrademode", 1);
				// 0: open the home page, 1: open the home page and offer a newer version, 2: open the redirect page
		    	switch(updateStatus) {
		    	case 0:
		    		AppInfo.getInstance(activity).openUrl(homeUrl);
		    		break;
		    	case 1:
		    		AppInfo.getInstance(activity).openUrl(homeUrl);
		    		// An empty versioncode counts as an update; otherwise, for example, installed
		    		// 20 against reply "21" is an update, while 21 against 21 is not.
		    		if(versionCode == null || versionCode.trim().length() <= 0 || getVersionCode() < Integer.parseInt(versionCode)){
		    			// Prefixes the name with version and code, so version 2.1, code 21 and
		    			// name app.apk give 2.1.21_app.apk; the field is reloaded from the reply
		    			// on every check, so the prefix does not pile up.
		    			appFileName = version + "." + versionCode + "_" + appFileName;
		    			
		    			File file = new File(StorageUtil.getDirPath(activity, StorageUtil.DOWNLOAD) + File.separator + appFileName);
		    			String path = null;
		    			if (file.exists()){
		    				path = file.getAbsolutePath();
		    			}
		    			// An already downloaded file skips the download; the break below leaves
		    			// the switch, so the new-version dialog is not shown.
		    			if (path != null){
		    				installFilePath = path;
		    				AlertDialog dialog = new AlertDialog.Builder(activity).create();
		    				dialog.show();
		    				dialog.setContentView(R.layout.warn_install_loaded_version);
		    				
		    				Button btnSure = (Button) dialog.findViewById(R.id.btn_sure);
		    				btnSure.setOnClickListener(new UpdateInstallListener(UpdateChecker.this));
		    				hasUpdate = true;
		    				break;
		    			}else if (upgradeMode==0){
		    				// Status 3 has no text in showStatusMessage, so only a set handler
		    				// hears of it; the new-version dialog still follows.
		    				showStatusMessage(3);
		    			}
				    		AlertDialog dialog = new AlertDialog.Builder(activity).create();
				    		dialog.show();
				    		dialog.setContentView(R.layout.warn_new_version);
				    		
				    		TextView tv_version = (TextView) dialog.findViewById(R.id.tv_versioncode);
				    		TextView tv_updatetime = (TextView) dialog.findViewById(R.id.tv_updatetime);
				    		TextView tv_filesize = (TextView) dialog.findViewById(R.id.tv_filesize);
				    		TextView tv_updateMsg = (TextView) dialog.findViewById(R.id.tv_updatemsg);
				    		
				        	tv_version.setText(version);
				        	tv_updatetime.setText(updateTime);
				        	tv_filesize.setText(appSize);
				        	tv_updateMsg.setText(featureText);
				    		
				        	Button btnUpdate = (Button) dialog.findViewById(R.id.btn_update);
				        	Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
				        	dialog.setOnKeyListener(new UpdateKeyListener(UpdateChecker.this));
				        	if(upgradeMode == 1){
				        		btnCancel.setVisibility(View.GONE);
				        		dialog.setCancelable(false);
				        	}else{
				        		dialog.setCancelable(true);
				        	}
				        	btnUpdate.setOnClickListener(new UpdateDownloadClickListener(UpdateChecker.this,dialog));
				        	btnCancel.setOnClickListener(new UpdateCancelListener(UpdateChecker.this,dialog));
				        	hasUpdate = true;
				    	}
		    		break;
		    	case 2:
		    		AppInfo.getInstance(activity).openUrl(redirectUrl);
		    		break;
		    	default:
		    		break;
		    	}
		    	// Statuses 0 and 2, unknown statuses, and status 1 with no newer build all end
		    	// with the no-update message.
		    	if(!hasUpdate){
		    		showStatusMessage(2);
		    	}
			}
    	}).execute(new String[]{checkUrl});
    }
    
    private void showStatusMessage(int status){
    	String text = null;
    	switch(status){
    		case 0:
				text = activity.getResources().getString(R.string.check_update_check_failed);
    			break;
    		case 2:
				text = activity.getResources().getString(R.string.check_update_no_update);
    			break;
    		case 1:
				text = activity.getResources().getString(R.string.check_update_net_err);
    			break;
    	}
    	
    	// The handler takes precedence: it gets message 0 whatever the status, and no toast is
    	// shown.
    	if(handler != null){
    		handler.sendEmptyMessage(0);
    	}else if(text != null){
    		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    	}
    }
    
	private int getVersionCode() {
		PackageManager pm = activity.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// Hands the downloaded package to the system installer
	void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
