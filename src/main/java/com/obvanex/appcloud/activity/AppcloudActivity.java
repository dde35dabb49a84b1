/*
 * Hosts one web-app window. onCreate builds a SectionLayout around a BrowserView, creates the
 * shared managers, registers four broadcast receivers, and then passes the launch intent to
 * handleIntent, which subclasses replace. The intent's URL sets global AppConfig flags for comment
 * and bottom-bar modes before it is opened. onResume and finishWithTarget together close stacked
 * windows until the one whose URL matches a target, using the PageRouter singleton as shared
 * state. onDestroy undoes onCreate by unregistering receivers, releasing the extra browser views
 * and clearing references, with destroyed set last.
 */
package com.obvanex.appcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;
import com.obvanex.appcloud.core.appui.clazz.AppUiManager;
import com.obvanex.appcloud.core.control.exit.ExitNotifier;
import com.obvanex.appcloud.core.router.PageRouter;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.group.TabFragment;
import com.obvanex.appcloud.group.UiStatusReceiver;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DataLoader;
import com.obvanex.appcloud.layoutstyle.SchemaProcessor;
import com.obvanex.appcloud.layoutstyle.ShareHelper;
import com.obvanex.appcloud.multimedia.AudioControlReceiver;
import com.obvanex.appcloud.multimedia.AudioPlayer;

public class AppcloudActivity extends BaseActivity {
	
	public AppcloudActivity self = this;
	public BrowserView layoutController;
	public TabFragment groupManager;
	public AppUiManager uiManager;
	public DataLoader dataLoader;
	
	public SectionLayout layout;
	public boolean commentMode = false;
	
	public SchemaProcessor appLauncher;
	
	AudioControlReceiver audioReceiver;
	AudioControlReceiver phoneStateReceiver;
	DownloadAppReceiver downloadReceiver;
	UiStatusReceiver uiStatusReceiver;
	
	/**
	 * Static, so one handler is shared by every instance; set only through setMainHandler.
	 */
	public static Handler mainHandler;

	
	/**
	 * Extra browser views, released and cleared in onDestroy when they have been set.
	 */
	public BrowserView task1;
	public BrowserView task2;
	public BrowserView task3;

	public String url;

	public String pendingUrl;

	/**
	 * Set only at the end of onDestroy; volatile so other threads see the change.
	 */
	public volatile boolean destroyed = false;

	/** The window's controller: its exitNotifier runs its callbacks when the window ends. */
	public final Controller appController = new Controller();
	/** The window's stored settings (the play position). */
	public final Settings settings = new Settings();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WacoApplication app = WacoApplication.getInstance();
		app.incrementActivityCount();
		Log.e(logTag, "request node : -------- AppcloudActivity create");
		// From KitKat on, the status bar is translucent; the fitsSystemWindows choice below
		// decides which view is padded beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		layout = new SectionLayout(this);
		setContentView(layout);
		AppConfig.currentActivity = this;
		layoutController = layout.browserView;
		
		// Without a transparent status bar only the top container is padded; with one, the whole
		// layout is.
		if (!AppConfig.statusBarTransparent) {
			layout.topContainer.setFitsSystemWindows(true);
		} else {
			layout.setFitsSystemWindows(true);
		}
		// Must run before onResume and onPause, which call CookieSyncManager.getInstance and would
		// throw if no instance existed.
		CookieSyncManager.createInstance(this);
		appLauncher = new SchemaProcessor(this);
		uiManager = new AppUiManager(this);
		dataLoader = new DataLoader(this);
		IntentFilter filter = null;
		audioReceiver = new AudioControlReceiver(this);
		filter = new IntentFilter();
		filter.addAction(AudioPlayer.ACTION_AUDIO_STATE);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(AppConfig.AUDIO_ACTION_PLAY);
		filter.addAction(AppConfig.AUDIO_ACTION_PAUSE);
		filter.addAction(AppConfig.AUDIO_ACTION_NEXT);
		filter.addAction(AppConfig.AUDIO_ACTION_PREV);
		filter.addAction(AppConfig.ACTION_VIDEO_PLAYER_OPEN);
		filter.addAction(AppConfig.ACTION_VIDEO_PLAYER_CLOSE);
		filter.addAction(AppConfig.ACTION_WHISPER_PLAY);
		filter.addAction(AppConfig.ACTION_WHISPER_STOP);
		registerReceiver(audioReceiver, filter);
		// A second instance of the same receiver class takes phone-state changes at the highest
		// priority.
		phoneStateReceiver = new AudioControlReceiver(this);
		filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(phoneStateReceiver, filter);

		downloadReceiver = new DownloadAppReceiver();
		filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_DOWNLOAD_START);
		filter.addAction(AppConfig.ACTION_DOWNLOAD_CLICK);
		registerReceiver(downloadReceiver, filter);
		uiStatusReceiver = new UiStatusReceiver(this);
		filter = new IntentFilter("com.wocosoft.ui.action.service");
		registerReceiver(uiStatusReceiver, filter);
		// Runs last because it uses uiManager, the picture viewer and the layout created above.
		handleIntent();
	}

	

	@SuppressLint("NewApi")
	protected void handleIntent() {
		// Single-picture mode defaults to false and the picture index to -1 when the intent lacks
		// them.
		uiManager.picViewer.setViewSinglePicFlag(getIntent().getBooleanExtra(AppConfig.EXTRA_SINGLE_PIC, false));
		uiManager.picViewer.setViewPicIndex(getIntent().getIntExtra(AppConfig.EXTRA_PIC_INDEX, -1));
		url = getIntent().getStringExtra(AppConfig.EXTRA_URL);

		 // Both bottom-bar flags are reset before the URL is inspected.
		 AppConfig.bottomBarHidden = false;
		 if (AppConfig.bottomBarShown) {
		 AppConfig.bottomBarShown = false;
		 }
		Log.v("Mark","-------------------------findurl-----"+url);
		if (url != null) {
			 // URLs other than music details or player pages clear the comment overlay and turn
			 // comment mode on; music pages keep the overlay flag as it was.
			 if (url.contains("musicdetails?appid=") ||
					 url.contains("musicplayer?appid=")) {
			
			 } else {
			 AppConfig.commentOverlay = false;
			 AppConfig.bottomBarHidden = false;
			 commentMode = true;
			 }
			
			// With the overlay on, the bottom bar is hidden and comment mode is off unless the URL
			// is a ring or add-comment page, which restores the bar and uses a transparent, padded
			// status bar. Example: a musicplayer?appid= URL with the overlay set ends with
			// bottomBarHidden true and commentMode false.
			if (AppConfig.commentOverlay) {
				AppConfig.bottomBarHidden = true;
				AppConfig.bottomBarShown = false;
				commentMode = false;
				if (url.contains("ringid=") || url.contains("add_comment")) {
					commentMode = true;
					AppConfig.statusBarTransparent = true;
					AppConfig.bottomBarHidden = false;
					layout.setFitsSystemWindows(true);
				}
			} else {
				 // Without the overlay, ring and add-comment URLs get the same transparent status
				 // bar handling.
				 if (url.contains("ringid=") || url.contains("add_comment")) {
				 commentMode = true;
				 AppConfig.statusBarTransparent = true;
				 AppConfig.bottomBarHidden = false;
				 layout.setFitsSystemWindows(true);
				 }
			}
		}
		// Called even when the intent carried no URL.
		layout.browserView.openUrl(url);

		if (url != null && url.contains("musicplayer?appid")) {
			// Player pages keep the browser view hidden after starting their load.
			layout.browserView.setVisibility(View.GONE);
		}
		AppConfig.pendingReload = false;
		setStatusBarDarkMode(this, true);
	}

	protected void onResume() {
		super.onResume();
		AppConfig.currentActivity = this;
		// Windows above the one to return to (finishWithTarget) close as they come back.
		String target = PageRouter.getInstance().target;
		// Any window that is not the main activity and whose URL does not contain the target
		// finishes itself, so resumed windows close one by one. Example: with target list, windows
		// close until one with a URL such as .../list?id=3, which clears the target.
		if (target != null) {
			if (this instanceof AppcloudMainActivity || (url != null && url.contains(target))) {
				PageRouter.getInstance().target = null;
			} else {
				finish();
			}
		}
		// Syncing stops while the window is in front and resumes in onPause, so cookies are
		// flushed when the window leaves the screen.
		CookieSyncManager.getInstance().stopSync();
		layoutController.resumeListener.execute(self);
	}

	protected void onPause() {
		super.onPause();
		layoutController.pauseListener.execute(self);
		CookieSyncManager.getInstance().sync();
	}

	protected void onDestroy() {
		super.onDestroy();
		
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(phoneStateReceiver != null) {
			unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (uiStatusReceiver != null) {
			unregisterReceiver(uiStatusReceiver);
			uiStatusReceiver = null;
		}
		if (task1 != null) {
			task1.release();
		}
		if (task2 != null) {
			task2.release();
		}
		if (task3 != null) {
			task3.release();
		}
		// Exit callbacks and the destroy listener run while layoutController and uiManager are
		// still set; the references are cleared only afterwards.
		appController.exitNotifier.notifyExit(this);
		layoutController.destroyListener.execute(self);
		uiManager.downloadManager.release();
		layout = null;
		layoutController = null;
		destroyed = true;
		task1 = null;
		task2 = null;
		task3 = null;
		url = null;
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back goes through the navigator instead of the default finish, also resetting the share
		// board flag and freeing image memory; menu toggles the popup; both return true.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			uiManager.navigator.goBack();
			ShareHelper.shareBoardShowing = false;
			ImageLoader.getInstance().clearMemoryCache();
			break;
		case KeyEvent.KEYCODE_MENU:
			uiManager.popupMenu.toggle();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 返回上一窗口
	 * @return
	 */
	public final boolean goBack(){
		// Moves the navigator to the previous window, then passes a synthetic back key-down to the
		// base class's handler, skipping this class's onKeyDown, and returns its result.
		uiManager.navigator.goBackToWindow();
		return super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * 跳转到目标窗口
	 * @param target
	 */
	public final void finishWithTarget(String target) {
		// Only records the target and finishes; the windows below do the rest in onResume.
		PageRouter.getInstance().target = target;
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Adds the push animation to every start that comes through this two-argument method.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override    
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
	     super.onActivityResult(requestCode, resultCode, data); 
	     // Results go to the UI manager first; only request codes with an SSO handler registered
	     // in the Umeng controller are also passed to Umeng.
	     uiManager.handleActivityResult(requestCode, resultCode, data);
	     // 友盟SSO授权回调
	     UMSsoHandler ssoHandler = UmengShare_API.mController.getConfig().getSsoHandler(requestCode) ; 
	     if(ssoHandler != null){
	        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	     }
	 }   

	 @Override  
      public void onWindowFocusChanged(boolean hasFocus) {  
         super.onWindowFocusChanged(hasFocus);  
         Rect r = new Rect();  
         View view = getWindow().getDecorView(); //decor view就是window顶级view  
         view.getWindowVisibleDisplayFrame(r);  
         //获取到主屏幕窗体尺寸   
         int screenWidth = r.width();  
         int screenHeight = r.height();
      }  
	 
	public void setPendingUrl(String url) {
		pendingUrl = url;
	}

	public final class Controller {
		public final ExitNotifier exitNotifier = new ExitNotifier();
	}

	public final class Settings {
		public final Prefs prefs = new Prefs();
	}

	public final class Prefs {
		public void putInt(String key, int value) {
			// Each call opens the private settings file; commit writes synchronously, so the
			// caller waits for the write.
			getSharedPreferences("settings", MODE_PRIVATE).edit().putInt(key, value).commit();
		}

		public int getInt(String key, int defValue) {
			return getSharedPreferences("settings", MODE_PRIVATE).getInt(key, defValue);
		}
	}

	public static void setMainHandler(Handler handler) {
		AppcloudActivity.mainHandler = handler;
	}
	/**
	 * 通过反射设置MIUI状态栏深色字体图标
	 * @param activity
	 * @param darkmode 是否把状态栏字体及图标颜色设置为深色
	 * @return 成功执行返回true
	 */
	public static boolean setStatusBarDarkMode(Activity activity,
			boolean darkmode) {
		// Looks up the MIUI flag and the window's setExtraFlags by reflection; where they are
		// missing, the lookup throws and the method returns false. Passing the flag as both value
		// and mask sets it, and passing 0 with the mask clears it.
		Class<? extends Window> clazz = activity.getWindow().getClass();
		int result = -1;
		try {
			Class<?> layoutParams = Class
					.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams
					.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method setExtraFlags = clazz.getMethod("setExtraFlags",
					int.class, int.class);
			if (darkmode) {
				// 状态栏黑色字体
				setExtraFlags
						.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);
			} else {
				// 恢复状态栏白色字体
				setExtraFlags.invoke(activity.getWindow(), 0, darkModeFlag);
			}
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result == 0;
	}


	
}
