/*
 * Builds a three-page swipeable player screen (playlist, round cover, lyrics) over a blurred copy
 * of the current song's cover, and mounts it in the activity's middle section. The constructor
 * wires the pages and their indicator dots, opens on the cover page, and reads the current song
 * and play state from audioApi. Callers then push changes through setCurrentItem, updateCover,
 * onLyricDownloaded and onPlayStateChanged. While the state is playing, a Timer polls the play
 * position every second and feeds it to the lyric view. The background comes from the bitmap cache
 * when it can, otherwise from an async load that is blurred and cached; release stops the timer
 * and drops the views.
 */
package com.obvanex.appcloud.core.appui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.appui.clazz.AppUiBase;
import com.obvanex.appcloud.core.appui.clazz.ViewPagerAdapter;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.LyricView;
import com.obvanex.appcloud.core.layout.PullToRefreshWebView;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.core.view.CircleImageView;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.BitmapBlur;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.multimedia.AudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Player view layout
 *
 */
public final class PlayerView extends AppUiBase {

	private ViewPager viewPager;
	private FrameLayout rootLayout;
	private PullToRefreshWebView webView;
	/**
	 * pages and selectors are index-aligned: the indicator for page i is selectors.get(i), and
	 * onPageSelected relies on both lists holding the same three entries.
	 */
	private ArrayList<View> pages = new ArrayList<View>();
	private ArrayList<View> selectors = new ArrayList<View>();
	private LinearLayout selectorsLayout;
	/**
	 * Stays -1 until the first onPageSelected call; updateTopTitle and togglePage treat -1 as "no
	 * page selected yet".
	 */
	private int currentPage = -1;
	private TextView singerText;
	private CircleImageView coverImage;
	LyricView lyricView;
	private DisplayImageOptions imageOptions;
	private View playlistView;
	private LinearLayout topCircleLayout;
	/**
	 * Pixel offset shared by several views: indicators at 100dp, singer label at 100-40 = 60dp,
	 * cover at 100+50 = 150dp from the top.
	 */
	private float topOffset;
	
	public PlayerView(AppcloudActivity activity) {
		super(activity);
		LayoutInflater inflater = LayoutInflater.from(appActivity);
		rootLayout = (FrameLayout) inflater.inflate(R.layout.viewpager,null);
		viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);
		selectorsLayout = (LinearLayout) rootLayout.findViewById(R.id.selectors);
		singerText = (TextView) rootLayout.findViewById(R.id.singer);
		
		//get playlist view to add.
		playlistView = appActivity.uiManager.playlistApi.getPlaylistView();
		lyricView = (LyricView) inflater.inflate(R.layout.lyric_view, null);

		//cover circle page
		topCircleLayout = (LinearLayout) inflater.inflate(R.layout.topcircle_view, null);

		topOffset = DisplayUtils.dpToPx(100);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		//set layout params.
		topParams.topMargin = (int)topOffset;
		selectorsLayout.setLayoutParams(topParams);
		params.topMargin = (int) topOffset - DisplayUtils.dpToPx(40);
		singerText.setLayoutParams(params);
		
		//set Params of cycle view of cover
		LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(
				DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(240));
		coverParams.topMargin = (int) topOffset + DisplayUtils.dpToPx(50);
		coverParams.gravity = Gravity.CENTER_HORIZONTAL;
		coverImage = (CircleImageView) topCircleLayout.findViewById(R.id.popup);
		coverImage.setLayoutParams(coverParams);
		
		//page order:
		//1. playlist view, 2. cycle view of cover , 3. lyric view
		pages.add(playlistView);
		pages.add(topCircleLayout);
		pages.add(lyricView);
		
		//set indicator views.
		View selector1 = rootLayout.findViewById(R.id.selector1);
		View selector2 = rootLayout.findViewById(R.id.selector2);
		View selector3 = rootLayout.findViewById(R.id.selector3);
		selectors.add(selector1);
		selectors.add(selector2);
		selectors.add(selector3);

		//set adapter for viewpager
		ViewPagerAdapter adapter = new ViewPagerAdapter(this.pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Opens on index 1, the round cover page.
		viewPager.setCurrentItem(1);

		lyricView.setPadding(0, DisplayUtils.dpToPx(100), 0, DisplayUtils.dpToPx(70));
		
		if(rootLayout != null)
		    appActivity.layout.removeViewFromSection(SectionLayout.middleTag, rootLayout);
		
		appActivity.layout.addViewToSection(SectionLayout.middleTag, -1, rootLayout);

		SongItem currentSong = appActivity.uiManager.audioApi.getCurrentItem();
		lyricView.setSong(currentSong);
		if(currentSong != null) {
			currentItem = currentSong;
			updateTopTitle(currentPage);
		}

		// Syncs the progress timer with the state at construction, so a track that is already
		// playing starts driving the lyrics right away.
		onPlayStateChanged(appActivity.uiManager.audioApi.getPlayState());
		updateBackground(currentSong);
	}
	
	/**
	 *  update background image from the item's cover
	 * @param item
	 */
	private void updateBackground(final SongItem item){

		// Without a cover URL the current background is left unchanged.
		if(item == null || item.getImageUrl() == null) return;
		
		// The blurred bitmap is cached under the URL plus "_blur" and the raw one under the URL
		// itself, so both live in one cache without clashing; lookup tries blurred first, then
		// raw, then the network.
		String key = item.getImageUrl() + "_blur";
		Bitmap bm = BitmapCache.getInstance(appActivity).get(key);
		if(bm != null) {
			rootLayout.setBackgroundDrawable(new BitmapDrawable(bm));
		}else{
			bm = BitmapCache.getInstance(appActivity) .get(item.getImageUrl());
			if(bm != null){
				applyBlur(bm, item);
			}
			else {
				// At most one cover load is kept in flight: an earlier unfinished load is
				// cancelled before the load for this song starts.
				if(imageLoader!=null){
					imageLoader.cancel(true);
					imageLoader = null;
				}
				imageLoader = new ImageLoadTask(appActivity,item,(bm==null?true:false),0,0,false,new HttpHelper.ResultListener() {
					
					@Override
					public void onComplete(Object result, Object attach) {
						// The song handed back as attach supplies the blur cache key, and the raw
						// bitmap is cached before blurring.
						SongItem loaded = (SongItem)attach;
						Bitmap img = (Bitmap)result;
						String key = item.getImageUrl();
						BitmapCache.getInstance(appActivity).put(key, img);
						applyBlur(img, loaded);
					}
				});
				imageLoader.execute(new String[]{item.getImageUrl()});
			}
		}
		
	}
	private ImageLoadTask imageLoader = null;
	
	/**
	 * After blurring, the result is cached under the blur key, so the next call for the same song
	 * takes the fast path and does not blur again.
	 */
	private void applyBlur(Bitmap normal, SongItem item){
		if(normal == null){return ;}
		Bitmap blurBm = BitmapBlur.blur(normal);
		String blurKey = item.getImageUrl() + "_blur";
		BitmapCache.getInstance(appActivity).put(blurKey, blurBm);
		rootLayout.setBackgroundDrawable(new BitmapDrawable(blurBm));
	}
	
	/**
	 * updates the page indicators and the title when the page changes
	 *
	 */
	public final class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			for (int i = 0; i < selectors.size(); i++) {
				selectors.get(i).setPressed(false);
			}
			// position indexes selectors directly, so it must stay within 0..2, the three pages
			// added in the constructor.
			selectors.get(position).setPressed(true);
			updateTopTitle(position);
			appActivity.uiManager.audioApi.onViewPagerSwitchPos(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
	
	/**
	 * set current page of viewpager
	 * @param page
	 */
	public final void setPage(int page){
		viewPager.setCurrentItem(page);
	}
	
	/**
	 * toggle page playlist <-> cover
	 */
	public final void togglePage(){
		// Does nothing before any page is selected; from the playlist (0) it goes to the cover
		// (1), and from the cover or lyrics (1 or 2) it goes back to the playlist.
		if(currentPage != -1){
			if(currentPage == 0){
				setPage(1);
			}else{
				setPage(0);
			}
		}
	}
	
	private void updateTopTitle(int position) {
		if (position < 0)
			return;
		// Looks up the activity's top bar and the view with id 3 in it; a failed lookup or cast is
		// swallowed, leaving btn null and the title unchanged.
		RelativeLayout topBar = (RelativeLayout) appActivity
				.findViewById(R.id.top);
		TabButton btn = null;
		try {
			btn = (TabButton) topBar.findViewById(3);
		} catch (Exception e) {
		}
		if (btn != null) {
			// With no current song, a fixed player label is shown instead of a title.
			String name = currentItem == null ? "播放器" : currentItem.getTitle();
			btn.label.setTextColor(Color.WHITE);
			btn.setLabel(name);
			btn.requestLayout();
		}
	}
	
	private SongItem currentItem;
	
	/**
	 * set current item of playlist 
	 * @param song
	 */
	public final void setCurrentItem(SongItem song){
		this.currentItem = song;
		lyricView.setSong(song);
		updateTopTitle(currentPage);
		updateBackground(song);
	}
	/**
	 * called when lyric downloaded
	 * @param f
	 * @param song
	 */
	public final void onLyricDownloaded(File f, SongItem song){
		SongItem current = appActivity.uiManager.audioApi.getCurrentItem();
		// song must be non-null; the lyric is loaded only when it belongs to the song now playing,
		// so a download that finishes after the track changed is dropped.
		if(current != null && song.equals(current)){
			
			// Loads into the static lyric holder on LyricView, not through the lyricView field.
			LyricView.lyric.load(f);
		}
	}

	private TimerTask progressTask;
	private Timer progressTimer;
	
	/**
	 * called when play state change
	 * @param state
	 */
	public final void onPlayStateChanged(int state){
		// Each listed state stops any running timer first, so at most one progress timer exists;
		// only PLAYING starts a new one, and an unlisted state leaves the current timer as it is.
		if (state == AudioPlayer.STATE_STOPPED) {
			stopTimers();
		} else if (state == AudioPlayer.STATE_PREPARING || state == AudioPlayer.STATE_PAUSED
				|| state == AudioPlayer.STATE_COMPLETED) {
			stopTimers();
		} else if (state == AudioPlayer.STATE_PLAYING) {
			stopTimers();
			// start progress update timer
			progressTimer = new Timer();
			progressTask = new TimerTask() {
				@Override
				public void run() {
					long pos = appActivity.uiManager.audioApi.getPlayPosition();
					// A reported position of 0 is passed on as 100.
					if (pos == 0)
						pos = 100;
					lyricView.updateTime(pos);
					// The task runs on the Timer's thread, so the redraw is requested with
					// postInvalidate rather than invalidate.
					lyricView.postInvalidate();
				}
			};
			// The first tick comes 1000 ms after scheduling, then one every 1000 ms.
			progressTimer.schedule(progressTask, 1000, 1000);
		}
	}
	
	/**
	 * Created with the looper of the thread that builds PlayerView; message 1 comes from
	 * updateCover and redraws the cover on that thread.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.v("Mark", "----------------------->sas>>>"+coverImage.getDrawable());
				coverImage.invalidate();
				break;
			}
			
			
		};
	};
	
	/**
	 * release all reference
	 */
	public final void release(){
		// The timer is stopped before lyricView is cleared, so no later tick runs against the
		// cleared field.
		stopTimers();
		viewPager = null;
		webView = null;
		
		if(lyricView != null){
			lyricView.release();
			lyricView = null;
		}
	}
	
	private void stopTimers(){
		// A cancelled Timer cannot be rescheduled, so both objects are nulled; onPlayStateChanged
		// then creates fresh ones, and a second stopTimers call does nothing.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}
	
	/**
	 * Shows the song's cover and, when it has one, its singer.
	 */
	public final void updateCover(SongItem song){
		if (song != null) {
			if(singerText!=null){
				String singer = song.getArtist();
				// A null or empty artist leaves the previously shown singer text in place.
				if(singer!=null && !"".equals(singer)){
					singerText.setText(singer);
				}
			}
			String coverUrl = song.getImageUrl();
			Bitmap cover = BitmapCache.getInstance(
					WacoApplication.getContext()).get(
							coverUrl);
			// A cached cover is set directly and followed by message 1 for a redraw; otherwise,
			// when the URL is non-empty, the image loader fetches it into coverImage
			// asynchronously, and a null or empty URL leaves the cover unchanged.
			if (cover != null) {
				coverImage.setImageDrawable(new BitmapDrawable(cover));
				handler.sendEmptyMessage(1);
			}else if(coverUrl!=null && !"".equals(coverUrl)){
				ImageLoader.getInstance().displayImage(coverUrl, coverImage,
						imageOptions);
			}
		}
	}
}
