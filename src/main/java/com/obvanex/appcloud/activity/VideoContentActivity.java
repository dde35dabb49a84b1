/*
 * Hosts a VideoFragment that plays the URL passed in the start intent, inside the AppcloudActivity
 * layout. Back leaves fullscreen first, destroying the activity stops and releases the fragment's
 * player, and a new pending URL is handed to the fragment before the main handler is signalled.
 */
package com.obvanex.appcloud.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.obvanex.appcloud.core.fragment.VideoFragment;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/**
 * 视频播放页面
 * 
 */
public class VideoContentActivity extends AppcloudActivity {
    
	public final int MODE_1=1;
	public final int MODE_2=2;
	public final int MODE_3=3;
	public final int MODE_4=4;
	public final int MODE_5=5;
	public final int MODE_6=6;
	
    VideoFragment player;
	private boolean autoPlay = true;
    private String videoUrl="";
    private String videoTitle="";
    private String videoId="";

  
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		String url=getIntent().getStringExtra(AppConfig.EXTRA_URL);
		// A missing URL extra is passed to the fragment as null.
		player=new VideoFragment(url);
		layout.addFragment("middle", player, "bbb");

	}
    @Override
    protected void onStop() {
        super.onStop();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In fullscreen, Back only leaves fullscreen; otherwise it returns to the previous
			// window. false is returned for every key, Back included.
			if(player.fullscreen){
				player.toggleFullscreen();
			}else{
				this.uiManager.navigator.goBackToWindow();
			}
		}
		return false;
		
	}

	@Override
	protected void onDestroy() {
		Log.v("Mark", "---------------------------------destrioy video activity");
		// 退出activity时释放播放器
		if(player.player!=null){
			Log.v("Mark", "---------------------------------destrioy video");
			player.player.stop();
			player.player.release();
			player.player=null;
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public final void setPendingUrl(final String url) {
		super.setPendingUrl(url);
		player.url=url;
		// Message 1 is sent after the fragment's url is updated, so the handler sees the new URL.
		this.mainHandler.sendEmptyMessage(1);
	}

}
