/*
 * Plays a playlist of videos full screen on the shared MediaPlayer from PlayerManager, with a seek
 * bar, previous/next buttons, a thumbnail Gallery and an end-of-video panel of upcoming items.
 * Creating the surface calls playIndex, which shows a loading dialog and calls
 * PlayerManager.preparePlayback. When MSG_PLAY_URL then reaches the handler, which is also
 * registered with PlayerManager, the item's address is resolved and handed to prepareAsync.
 * onPrepared sizes the surface, starts playback and runs a 500 ms timer that posts seek bar
 * updates. Errors, timeouts and auto-advance are all delayed handler messages, gated by the shared
 * flags prepared, ready, paused, playing and hasError.
 */
package com.obvanex.appcloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.widget.ToastHelper;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.NetworkUtils;
import com.obvanex.appcloud.download.VideoUrlParseTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.StatsReporter;
import com.obvanex.appcloud.layoutstyle.UrlParseTask;
import com.obvanex.appcloud.multimedia.PlayerManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	 /**
	  * Assigned to this in onCreate, and assigned again by the PlaylistAdapter constructor with
	  * the context it is given.
	  */
	 Context context;
	
	 /**
	  * Set by onError and cleared by playIndex and togglePlayPause; togglePlayPause restarts the
	  * item instead of resuming while it is true.
	  */
	 Boolean hasError = false;
	 String currentUrl = "";
    /**
     * Fallback frame size for onPrepared's scaling when the player reports 0 width or height;
     * after a good report it holds the last real size.
     */
    private int videoWidth = 320;
    private int videoHeight = 240;
    private SurfaceView surfaceView=null;
    /**
     * Handler message codes; each timeout, error or auto-advance step is one of these sent through
     * sendDelayedMessage.
     */
    private final int MSG_PROGRESS = 2;
    private final int MSG_HIDE_CONTROLS = 3;
    private static final int MSG_PLAY_URL = 10;
    private static final int MSG_SPEED_LOW = 11;
    private static final int MSG_PLAYBACK_TIME_OUT = 12;
    private static final int MSG_PLAY_ERROR = 13;
    private static final int MSG_PLAY_NET_ERROR = 14;
    private static final int MSG_PLAY_NEXT = 15;
    
    TextView titleView;
    Gallery gallery;
    private ImageButton previousButton = null;
    private ImageButton nextButton = null;
    private ImageButton playPauseButton = null;
    SeekBar seekBar=null;
    MediaPlayer mediaPlayer;
    /**
     * Set from getDuration in onPrepared; MSG_PROGRESS reads it again only while it is 0, e.g. a
     * stream that reported no length at prepare time.
     */
    int duration = -1;
	/**
	 * True from onPrepared until a track switch, error or completion; it gates progress updates
	 * and touch handling on the surface and gallery.
	 */
	boolean prepared;
	boolean playing = false;
    private boolean surfaceReady = false;
	Timer progressTimer = null;
	private Timer hideTimer = null;
	/**
	 * True while a finger is on the seek bar, so the progress timer skips its update and does not
	 * pull the thumb back.
	 */
	boolean userSeeking = false;
	RelativeLayout controlPanel=null;
	UrlParseTask urlParseTask;
    VideoUrlParseTask urlResolveTask;
    TableLayout completePanel;
    private ImageButton replayButton;
    private ImageButton favoriteButton;
    private ImageButton favoriteButtonAlt;
	PlaylistAdapter adapter;
	Handler handler = null;
	List<PlayListItem> playList = null;
	/**
	 * The same list as playList, assigned in the PlaylistAdapter constructor; the adapter and the
	 * stats report in playIndex read it.
	 */
	private List<PlayListItem> adapterItems;
	private SurfaceHolder surfaceHolder;
	int currentIndex = 0;
	/**
	 * Position in ms to resume from once the next item is prepared; -1 means start at the
	 * beginning. onPause stores it and onPrepared consumes it.
	 */
	int savedPosition;
	boolean isLocal;
	/**
	 * Set by onPause, by the playback timeout and by dismissing the dialog before the item is
	 * ready; most handler cases do nothing while it is set. playIndex clears it only when the
	 * network is available.
	 */
	boolean paused = false;
	boolean ready = false;
	/**
	 * Created by playIndex only when null; its dismiss listener sets it back to null, so each new
	 * load gets a fresh dialog.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Size of one gallery thumbnail; also part of the cache key for scaled thumbnails.
	 */
	private int itemWidth = DisplayUtils.dpToPx(54);
	private int itemHeight = DisplayUtils.dpToPx(36);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
    	// requestWindowFeature must come before setContentView, otherwise it throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setContentView(R.layout.mv_play);
    	
    	context=this;
    	
    	// Announces that the player opened; onKeyDown sends the matching close broadcast on Back.
    	Intent openIntent=new Intent(AppConfig.ACTION_VIDEO_PLAYER_OPEN);
    	context.sendBroadcast(openIntent);
    	
    	// Warns when data is flowing over a non-Wi-Fi connection.
    	if(NetworkUtils.isNetworkAvailable(this) && !DeviceInfo.isWifiConnected(this))
    	{
    		String tip=getString(R.string.wifi_tip);
    		new ToastHelper(this).show(tip,3000);
    	}
    	
    	Intent intent = getIntent();
    	playList = intent.getParcelableArrayListExtra("play_list");
    	// play_id is the starting index into play_list, 0 if absent.
    	currentIndex = intent.getIntExtra("play_id", 0);

        // The activity registers itself as the completion, error, prepared, seek and size listener
        // of the shared player.
        mediaPlayer = PlayerManager.getPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        
	    titleView=(TextView)findViewById(R.id.IDT_INFO);
	    seekBar=(SeekBar)findViewById(R.id.IDS_PLAY_PROGRESS);
	    previousButton=(ImageButton)findViewById(R.id.IDB_PRE_MV);
	    nextButton=(ImageButton)findViewById(R.id.IDB_NEXT_MV);
	    playPauseButton=(ImageButton)findViewById(R.id.IDB_PLAY_PAUSE_MV);
	    gallery=(Gallery)findViewById(R.id.IDS_BOTTOM);
	    adapter = new PlaylistAdapter(this, playList);
	    gallery.setAdapter(adapter);
	    controlPanel=(RelativeLayout)findViewById(R.id.IDL_CONTROL_PANEL);
	    completePanel = (TableLayout) findViewById(R.id.IDP_COMPLETE_PANEL);
	    replayButton = (ImageButton) findViewById(R.id.IDB_REPLAY);
	    favoriteButtonAlt = (ImageButton) findViewById(R.id.IDB_FAVORITE_1);
	    favoriteButtonAlt.setVisibility(View.GONE);
	    favoriteButton = (ImageButton) findViewById(R.id.IDI_FAVORITE);
	    favoriteButton.setVisibility(View.GONE);
	    
	    prepared = false;
		// Created on the main thread, so every case runs on the UI thread even when the progress
		// timer's thread sends the message.
		handler=new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
				
				case MSG_PROGRESS:	
					if (mediaPlayer != null && prepared) {
						// Re-reads the duration when it was 0 at prepare time, so the seek bar max
						// becomes the real length in ms.
						if (duration == 0) {
							Log.i(logTag,"currentPosition : DurationTime" + mediaPlayer.getDuration());
							duration = mediaPlayer.getDuration();
							seekBar.setMax(duration);
						}
						seekBar.setProgress(mediaPlayer.getCurrentPosition());
					}
					break;
					
				case MSG_HIDE_CONTROLS:
					// Leaves the controls visible while paused; otherwise fades them out over 2 s.
					if (paused) {
						break;
					}
					AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
					aa.setDuration(2000);
					controlPanel.setAnimation(aa);
					controlPanel.setVisibility(View.INVISIBLE);
					break;
					
				case MSG_PLAY_URL:
					if (paused) {
						break;
					}
					Log.v("handler", "MVPlayer.PREPARED");
					// Drops any pending low-speed check and hides the completion panel before
					// loading the new item.
					handler.removeMessages(MSG_SPEED_LOW);
					completePanel.setVisibility(View.INVISIBLE);
					showControlPanel();
					
					PlayListItem item = playList.get(currentIndex);
					titleView.setText(item.getTitle());
					currentUrl = item.getUrl();
					Log.i(logTag, "mCurrentUrl : " + currentUrl);
					isLocal = -1 == currentUrl.indexOf("://");
					if (!isLocal) {
						// Items of type "2" are resolved by VideoUrlParseTask; all other remote
						// items go through UrlParseTask.
						if (item.getType()!=null&&item.getType().equals("2")) {
							String url = currentUrl;
							// Addresses shorter than 4 characters after trimming fail at once with
							// MSG_PLAY_ERROR.
							if (url != null&&url.trim().length()>=4) {
								//clean old task
								if (urlResolveTask != null) {
									urlResolveTask.cancel(true);
									urlResolveTask = null;
								}
								String videoUrl = url;
							    if (videoUrl.contains("url=")) {
							    	videoUrl = videoUrl.substring(videoUrl.indexOf("url=")+4, videoUrl.length());
								}
							    urlResolveTask = new VideoUrlParseTask(VideoPlayerActivity.this, new VideoUrlParseTask.ParseCallback(){
							    	 @Override
							    	public void onResult(String playUrl) {
							    		try {
							    			Log.v("MVPlayActivity", "xxxplay url:" + playUrl);
							    			if (playUrl == null || playUrl.equals("")) {
												sendDelayedMessage(MSG_PLAY_ERROR, 0);
											}
							    			else {
							    				Uri uri = Uri.parse(playUrl.trim());
										     	// A result arrived, so the 30 s resolve fallback is
										     	// dropped and a 30 s prepare timeout takes its
										     	// place; onPrepared removes that timeout.
										     	handler.removeMessages(MSG_PLAY_ERROR);
												// Timeout check
												sendDelayedMessage(MSG_PLAYBACK_TIME_OUT, 30 * 1000);
												mediaPlayer.setDataSource(VideoPlayerActivity.this, uri);
												mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
												mediaPlayer.prepareAsync();
											}
										} catch (Exception e) {
											e.printStackTrace();
											sendDelayedMessage(MSG_PLAY_ERROR, 0);
										}
							    	}
							    });
							    urlResolveTask.execute(new String[]{videoUrl, "normal"});
							    // Fallback if the resolve callback never arrives within 30 s; the
							    // callback removes it on success.
							    sendDelayedMessage(MSG_PLAY_ERROR, 30 * 1000);
							}
							else {
								sendDelayedMessage(MSG_PLAY_ERROR, 0);
							}
						}
						else {
							String url = currentUrl;
							// Same flow as the type "2" branch, but the raw address goes to
							// UrlParseTask without the "url=" stripping.
							if (url != null&&url.trim().length()>=4) {
								//clean old task
								if (urlParseTask != null) {
									urlParseTask.cancel(true);
									urlParseTask = null;
								}
								urlParseTask = new UrlParseTask(VideoPlayerActivity.this, new UrlParseTask.UrlParseListener(){
							    	 @Override
							    	public void onParsed(String playUrl) {
							    		try {
							    			Log.v("MVPlayActivity", "xxxplay url:" + playUrl);
							    			if (playUrl == null || playUrl.equals("")) {
												sendDelayedMessage(MSG_PLAY_ERROR, 0);
											}
							    			else {
							    				Uri uri = Uri.parse(playUrl.trim());
										     	handler.removeMessages(MSG_PLAY_ERROR);
												// Timeout check
												sendDelayedMessage(MSG_PLAYBACK_TIME_OUT, 30 * 1000);
												mediaPlayer.setDataSource(VideoPlayerActivity.this, uri);
												mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
												mediaPlayer.prepareAsync();
											}
										} catch (Exception e) {
											e.printStackTrace();
											sendDelayedMessage(MSG_PLAY_ERROR, 0);
										}
							    	}
							    });
							    urlParseTask.execute(new String[]{url});
							    // Resolve fallback for this branch: if the callback has not
							    // removed it within 30 s, MSG_PLAY_ERROR runs.
							    sendDelayedMessage(MSG_PLAY_ERROR, 30 * 1000);
							}
							else {
								sendDelayedMessage(MSG_PLAY_ERROR, 0);
							}
						}
					}
					else {
						// Local files are prepared directly with no timeout; a failure here is
						// only logged, and player errors arrive later in onError.
						try {
							mediaPlayer.setDataSource(VideoPlayerActivity.this, Uri.parse(currentUrl));
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setScreenOnWhilePlaying(true);
							mediaPlayer.prepareAsync();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					
				case MSG_SPEED_LOW:
					if (paused) {
						break;
					}
					// Acts only on remote items, when PlayerManager reports it is not available.
					boolean internetOK = PlayerManager.isAvailable();
					if (!internetOK && !isLocal) {
						Log.v("handler", "MVPlayer.SPEED_LOW");
						dismissLoadingDialog();
						new ToastHelper(VideoPlayerActivity.this).show(getString(R.string.play_reset_err), 2000);
						playing = false;
						showControlPanel();
						updatePlayButton(false);
					}
					break;
					
				case MSG_PLAYBACK_TIME_OUT:
					if (paused) {
						break;
					}
					// Changes the UI only if the loading dialog is still up, but always sets
					// paused, so later queued messages for this item are ignored.
					if (( loadingDialog != null && loadingDialog.isShowing())) {
						dismissLoadingDialog();
						updatePlayButton(false);
						if (NetworkUtils.isNetworkAvailable(context)) {
							new ToastHelper(VideoPlayerActivity.this).showWithIcon(getString(R.string.play_time_out), R.drawable.net_not_cool, 1000);
						}
						else {
							new ToastHelper(VideoPlayerActivity.this).showWithIcon(getString(R.string.play_net_err), R.drawable.err_datasource_net, 1000);
						}
						showControlPanel();
						playing = false;
					}
					paused = true;
					break;
					
				case MSG_PLAY_ERROR:
					if (paused) {
						break;
					}
					// Error UI shows only while loading; the item is skipped 5 s later either way,
					// unless playIndex removes the pending MSG_PLAY_NEXT first.
					if (( loadingDialog != null && loadingDialog.isShowing())) {
						dismissLoadingDialog();
						updatePlayButton(false);
						new ToastHelper(VideoPlayerActivity.this).showWithIcon(getString(R.string.data_error), R.drawable.err_datasource_net, 1000);
						showControlPanel();
						playing = false;
					}
					sendDelayedMessage(MSG_PLAY_NEXT, 5 * 1000);
					break;
					
				case MSG_PLAY_NET_ERROR:
					// Not gated by paused, so the network toast shows even after onPause.
					if (( loadingDialog != null && loadingDialog.isShowing())) {
						dismissLoadingDialog();
						updatePlayButton(false);
						showControlPanel();
						playing = false;
					}
					new ToastHelper(VideoPlayerActivity.this).showWithIcon(getString(R.string.play_net_err), R.drawable.err_datasource_net, 1000);
					break;
					
				case MSG_PLAY_NEXT:
					// Stops progress updates for the old item before switching.
					if (progressTimer != null) {
						progressTimer.cancel();
						progressTimer = null;
						prepared = false;
					}
	    			// Wraps to the first item, e.g. with 3 items index 2 becomes -1 and then 0.
	    			if (currentIndex == playList.size()-1) {
	    				currentIndex = -1;
					}
	    			currentIndex = currentIndex+1;
	    			gallery.setSelection(currentIndex);
					savedPosition = -1;
					adapter.notifyDataSetChanged();
					playIndex(currentIndex);
					break;		
				}
			}
		};
		// Lets PlayerManager post to this handler; onDestroy clears it.
		PlayerManager.setHandler(handler);
		gallery.setSelection(currentIndex);
		savedPosition = -1;
	}
	
	@Override
	protected void onStart(){
		 // When the player exists but is not available, only a toast shows; the surface callback
		 // is not added, so surfaceCreated never starts playback.
		 if (mediaPlayer == null || !PlayerManager.isAvailable()) {
			new ToastHelper(this).showWithIcon(getString(R.string.play_time_out), R.drawable.net_not_cool, 2000);
			playing = false;
			super.onStart();
			if (mediaPlayer == null) {
				finish();
				return;
			}
		}
		else {
			
			surfaceView = (SurfaceView)findViewById(R.id.IDV_VIDEO);
			if(surfaceView != null){
				surfaceHolder = surfaceView.getHolder();
				// Playback starts from surfaceCreated once this callback is registered.
				surfaceHolder.addCallback(this);
				// Push buffers are needed for MediaPlayer output on old Android versions and are
				// ignored on newer ones.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				Log.v("play start","xxx play restart");
				
				playPauseButton.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) {
					  	togglePlayPause();
					  }
					});
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			    	@Override
			    	public final void onStopTrackingTouch(SeekBar seekBar) {
			    		// The seek bar max is the duration, so its progress is a position in ms.
			    		int currentPosition = seekBar.getProgress();
						Log.i(logTag,"currentPosition : " + currentPosition);
					    PlayerManager.seekTo(currentPosition);
			    		userSeeking = false;
			    	}
			    	@Override
			    	public final void onStartTrackingTouch(SeekBar seekBar) {
			    		userSeeking = true;
			    		Log.i(logTag,"currentPosition " + mediaPlayer.isPlaying());
			    	}
			    	@Override
			    	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				
				// A tap toggles the controls: down hides them at once when visible or shows them,
				// and up schedules a hide 5 s later.
				surfaceView.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!prepared) {
							return false;
						}
						if(event.getAction() == MotionEvent.ACTION_UP) {
							handler.removeMessages(MSG_HIDE_CONTROLS);
							scheduleHideControls(5*1000);
						}
						else if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if (controlPanel.getVisibility() == View.VISIBLE) {
								scheduleHideControls(0);
								return true;
							}
							else {
								showControlPanel();
								return true;
							}
						}
						return false;
					}
				});
				
				// Always returns false, so the gallery still scrolls and gets item clicks after
				// toggling the controls.
				gallery.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!prepared) {
							return false;
						}
						if(event.getAction() == MotionEvent.ACTION_UP) {
							return false;
						}
						else if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if (controlPanel.getVisibility() == View.VISIBLE) {
								scheduleHideControls(0);
							}
							else {
								showControlPanel();
							}
							return false;
						}
						return false;
					}
				});
				
			    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public final void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
			    		
						// Stops the old item's progress timer; onPrepared creates a new one only
						// when this is null.
						if (progressTimer != null) {
							progressTimer.cancel();
							progressTimer = null;
							prepared = false;
						}
						currentIndex = position;
						savedPosition = -1;
						((ImageView) view).setBackgroundColor(0xffa0d137);
			    		adapter.notifyDataSetChanged();
						playIndex(position);
					}
			    });
			    
			    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
			    	@Override
			        public final void onBufferingUpdate(MediaPlayer mp, int percent) {
			    		if(!isLocal) {
			    			// Maps the buffered percent onto the seek bar range, e.g. max 200000
			    			// ms and 37% gives 74000.
			    			int secondProgress = Math.round((float) seekBar.getMax()*percent/100.0f);
			    			seekBar.setSecondaryProgress(secondProgress);
			    		}
			    	}
			    });
			    
			    previousButton.setOnClickListener(new View.OnClickListener(){
			    	 @Override
					public final void onClick(View v) {
			    		if (progressTimer != null) {
							progressTimer.cancel();
							progressTimer = null;
							prepared = false;
						}
			    		// Wraps to the last item, e.g. index 0 in a 5-item list becomes 5 and then
			    		// 4.
			    		if (currentIndex == 0) {
			    			currentIndex = playList.size();
						}
			    		currentIndex--;
			    		savedPosition = -1;
						gallery.setSelection(currentIndex);
			    		adapter.notifyDataSetChanged();
			    		playIndex(currentIndex);
			    	}
			    });
			    
			    nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (progressTimer != null) {
							progressTimer.cancel();
							progressTimer = null;
							prepared = false;
						}
		    			// Same wrap to the first item as MSG_PLAY_NEXT.
		    			if (currentIndex == playList.size()-1) {
		    				currentIndex = -1;
						}
		    			currentIndex = currentIndex+1;
		    			gallery.setSelection(currentIndex);
		    			savedPosition = -1;
		    			adapter.notifyDataSetChanged();
		    			playIndex(currentIndex);
		    		}
			    });
	        	
			    replayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// Replays the current item from the start.
						savedPosition = -1;
						playIndex(currentIndex);
					}
			    });
			    
			}
			super.onStart();
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();

    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key returns false without passing it on to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.v("keymenu","mv play keymenu is click...................");
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Signals that the player closed, pairing with the open broadcast from onCreate.
			Intent closeIntent=new Intent(AppConfig.ACTION_VIDEO_PLAYER_CLOSE);
			context.sendBroadcast(closeIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onDestroy() {
		// Removes every queued message so delayed timeouts or auto-advance cannot run after
		// teardown.
		handler.removeCallbacksAndMessages(null);
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
			prepared = false;
		}
		if(mediaPlayer != null){
			mediaPlayer = null;
		}
		
		// Releases the shared player through PlayerManager; this activity only drops its own
		// reference.
		PlayerManager.release();
		PlayerManager.setHandler(null);
		dismissLoadingDialog();
		Log.v("play Activity","onDestroy");
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		// Setting paused first makes queued handler messages for the current item do nothing.
		paused = true;
		playing = false;
		try {
			// The position is kept so that playIndex, when surfaceCreated calls it again, resumes
			// from here; if the call throws, 0 is stored.
			savedPosition = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			savedPosition = 0;
		}
		PlayerManager.pause();
		mediaPlayer.stop();
		// Cancels both resolve tasks so a late result does not prepare the stopped player.
		if (urlParseTask != null) {
			urlParseTask.cancel(true);
			urlParseTask = null;
		}
		if (urlResolveTask != null) {
			urlResolveTask.cancel(true);
			urlResolveTask = null;
		}
		updatePlayButton(false);
		Log.v("play Activity","onPause");
		super.onPause();
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("surface size changed","xxx width:" + width + "  height:" + height);		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("surface size changed","xxx create:" );
		surfaceReady = true;
		// Attaches the new surface and reloads the current item; this runs again each time the
		// surface is recreated, picking up savedPosition.
		mediaPlayer.setDisplay(holder);	
		playIndex(currentIndex);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("surfaceDestroyed","xxx destroy:");
		surfaceReady = false;
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}
	
	@Override
    public void onSeekComplete(MediaPlayer mp) {}
	
    @Override
    public void onPrepared(MediaPlayer mp) {
		// The item prepared in time, so the 30 s timeout must not fire.
		if(handler.hasMessages(MSG_PLAYBACK_TIME_OUT)){
			handler.removeMessages(MSG_PLAYBACK_TIME_OUT);
		}
		dismissLoadingDialog();
    		
    	prepared = true;
    	ready = true;
    	playing = true;

    	// Hides the controls 1 s after playback starts.
    	scheduleHideControls(1000);
    	
    	duration = mediaPlayer.getDuration();
    	seekBar.setMax(duration);
		seekBar.setProgress(0);
		// Local files count as fully buffered; remote ones start at 0 and grow through
		// onBufferingUpdate.
		if(isLocal) { seekBar.setSecondaryProgress(duration); }
		else { seekBar.setSecondaryProgress(0); }
		playPauseButton.setImageResource(R.drawable.pause_btn);
    	
    	
 		//set correct video size
 		
 		int tempw = mediaPlayer.getVideoWidth();
 		int temph = mediaPlayer.getVideoHeight();
 		videoWidth = tempw > 0 ?  tempw : videoWidth;
 		videoHeight = temph > 0 ?  temph : videoHeight;
 		// Fits the frame inside the screen and keeps its aspect ratio. For a 1280x720 screen and a
 		// 640x480 video, wscale is 2 and hscale 1.5; 480*2=960 exceeds 720, so the view is 720
 		// high and 960 wide.
 		float wscale = (float)(DisplayUtils.screenWidth)/videoWidth;
 		float hscale = (float)(DisplayUtils.screenHeight)/videoHeight;
 		
 		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
 		lp.width = DisplayUtils.screenWidth;
 		lp.height = DisplayUtils.screenHeight;
 		if (videoHeight*wscale > DisplayUtils.screenHeight) {
			lp.height = DisplayUtils.screenHeight;
			lp.width = (int) (videoWidth*hscale + 0.5f);
		}
 		else if (videoWidth*hscale > DisplayUtils.screenWidth) {
			lp.width = DisplayUtils.screenWidth;
			lp.height = (int) (videoHeight*wscale + 0.5f);
		}
 		surfaceView.setLayoutParams(lp);
 		
		mediaPlayer.start();
		
		// Resumes a position saved by onPause, then marks it used.
		if(-1!=savedPosition){
			PlayerManager.seekTo(savedPosition);
			savedPosition=-1;
		}
		
		// One timer per prepared item; it ticks every 500 ms on its own thread and only posts
		// MSG_PROGRESS, so the seek bar is updated on the main thread.
		if (progressTimer == null) {
			progressTimer = new Timer();
			TimerTask timerTask=new TimerTask(){
				@Override
				public final void run(){
					if(userSeeking){
						return;
					}
					sendDelayedMessage(MSG_PROGRESS,0);
				}
			};
			progressTimer.schedule(timerTask, 0, 500);
		}
    }
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false means the info event is not handled here.
		return false;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.v("play Activity","onError");
		dismissLoadingDialog();
		hasError = true;
		prepared = false;
		showControlPanel();
		updatePlayButton(false);
		if(handler.hasMessages(MSG_PLAYBACK_TIME_OUT)){
			handler.removeMessages(MSG_PLAYBACK_TIME_OUT);
		}
		// Toasts are skipped while paused; the local and remote cases show different messages.
		if (!paused) {
			if(isLocal)
			{
				new ToastHelper(this).show(getString(R.string.local_data_err), 2000);
			}
			else
			{
				new ToastHelper(VideoPlayerActivity.this).showWithIcon(getString(R.string.data_error), R.drawable.err_datasource_net, 2000);	
			}
		}
		return true;
	}
	
    /**
     * Same UI steps as MSG_PLAY_NET_ERROR; togglePlayPause runs it through runOnUiThread when
     * offline.
     */
    class PlayNetErrorRunnable implements Runnable {
		final VideoPlayerActivity activity;
		PlayNetErrorRunnable(VideoPlayerActivity activity) {
			this.activity = activity;
		}
		@Override
		public final void run() {
			if (( activity.loadingDialog != null && activity.loadingDialog.isShowing())) {
				activity.dismissLoadingDialog();
				activity.updatePlayButton(false);
				activity.showControlPanel();
				activity.playing = false;
			}
			new ToastHelper(activity).showWithIcon(activity.getString(R.string.play_net_err), R.drawable.err_datasource_net, 1000);
		}
	}
    
	@Override
    public void onCompletion(MediaPlayer mp){
		playPauseButton.setImageResource(R.drawable.play_btn);
		// The player returns to the idle state, so the next item must set a data source again.
		mediaPlayer.reset();
		prepared = false;
		int total = playList.size();
		RelativeLayout[] childRelativeLayout=new RelativeLayout[]{(RelativeLayout)findViewById(R.id.ID_RECOMMEND_1),
														(RelativeLayout)findViewById(R.id.ID_RECOMMEND_2),
														(RelativeLayout)findViewById(R.id.ID_RECOMMEND_3),
														(RelativeLayout)findViewById(R.id.ID_RECOMMEND_4),};
		// Fills up to 4 recommendation slots with the items after the current one, wrapping. With
		// 6 items and currentIndex 4 they are 5, 0, 1, 2; with 2 items only two slots are filled,
		// the second being the current item.
		for (int i = 0, l = 0; i<total&&l<childRelativeLayout.length; i++, l++) {
			PlayListItem pli = playList.get((currentIndex+i+1)%total);
			String id = pli.getImageUrl();
			Bitmap bitmap = BitmapCache.getInstance(appContext).get(id);
			// An id without "//" made only of digits is read as a MediaStore video id, and its
			// micro thumbnail replaces the cache lookup.
			if (-1==id.indexOf("//")) {
				if (AppConfig.isNumeric(id)) {
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(
							getContentResolver(), Long.valueOf(id), MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}
			}
			if (bitmap != null) {
				bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(42), true);
 			}
			
			ImageView imageView = (ImageView)childRelativeLayout[l].findViewById(R.id.IDV_IMG);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			else {
				imageView.setImageResource(R.drawable.video_default_load);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(pli);
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public final void onClick(View view) {
					// Finds the item by its tag; indexOf compares with equals.
					int index = playList.indexOf(view.getTag());
					currentIndex = index;
					gallery.setSelection(currentIndex);
			    	adapter.notifyDataSetChanged();
					playIndex(index);
				}
			});
			TextView title= (TextView)childRelativeLayout[l].findViewById(R.id.TEXT_1);
			title.setTextSize(16);
			String info=pli.getTitle().trim();
			// Shortens titles longer than 7 characters, e.g. a 10-character title shows its first
			// 7 plus "...".
			if (info.length() > 7) {
				info= info.substring(0, 7) + "...";
			}
			title.setText(info);
		}
		completePanel.setVisibility(View.VISIBLE);
		
		// Auto-advances 5 s after completion unless playIndex runs first and removes this message.
		sendDelayedMessage(MSG_PLAY_NEXT, 5 * 1000);
		
    }
    
    /**
     * Supplies the bottom Gallery with one thumbnail ImageView per playlist item, reusing
     * convertView when given.
     */
    final class PlaylistAdapter extends BaseAdapter {
    	private Bitmap currentBitmap = null;
    	private PlayListItem currentItem = null;
    	
		public PlaylistAdapter(Context context, List<PlayListItem> list) {
			VideoPlayerActivity.this.context = context;
			adapterItems = list;
		}

		@Override
		public final int getCount() {
			return VideoPlayerActivity.this.adapterItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return VideoPlayerActivity.this.adapterItems.get(position);
		}

		@Override
		public final long getItemId(int id) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final int width=VideoPlayerActivity.this.itemWidth;
			final int height=VideoPlayerActivity.this.itemHeight;
			ImageView imageView;
			
			// Reuses the recycled view; its tag and image are overwritten below.
			if (convertView == null) {
				imageView = new ImageView(VideoPlayerActivity.this.context);
			}
			else {
				imageView = (ImageView)convertView;
			}

			currentItem = VideoPlayerActivity.this.adapterItems.get(position);
			String id = currentItem.getImageUrl();
			ImageLoadTask loadTask = null;
			
			imageView.setTag(currentItem);
			imageView.setPadding(2, 2, 2, 2);
			// The current item gets the green highlight and all others a white background.
			if (position == VideoPlayerActivity.this.currentIndex) {
				imageView.setBackgroundColor(0xffa0d137);
			}
			else {
				imageView.setBackgroundColor(Color.WHITE);
			}
			
			// check memory cache first: the scaled copy, else the original
			final String key = BitmapCache.cacheKey(id, width, height);
			Bitmap originalBitmap = null;
			currentBitmap = null;
			// Only addresses containing "//" are fetched; the scaled copy is tried first, then the
			// original. Other items show the default image.
			if (-1 != id.indexOf("//")) {//net image
				currentBitmap = BitmapCache.getInstance(appContext).get(key);
				originalBitmap = currentBitmap != null ? null : BitmapCache.getInstance(appContext).get(id);
				if (currentBitmap == null && originalBitmap == null) {
					loadTask = new ImageLoadTask(
						appContext, currentItem, originalBitmap == null, width, height, true, new HttpHelper.ResultListener() {
							@Override
							public final void onComplete(Object result, Object tag) {
								if (result == null) {
									return;
								}
									
								Bitmap b = (Bitmap) result;
								// Looks the view up by its item tag, since the Gallery may have
								// recycled the original view for another position by then.
								ImageView target = (ImageView) gallery.findViewWithTag(tag);
								if (target != null) {
									target.setLayoutParams(new Gallery.LayoutParams(width, height));
									target.setImageBitmap(b);
								}
							}
						}
					);
				}
			}
			if (originalBitmap != null) {
				// Scales the cached original and stores the scaled copy under the size key on a
				// background thread, so later calls hit the first lookup.
				currentBitmap = DisplayUtils.scaleBitmap(originalBitmap, width, height);
				final Bitmap scaled = currentBitmap;
				new Thread(new Runnable() {
					@Override
					public final void run() {
						BitmapCache.getInstance(appContext).put(key, scaled);
						Log.v("VideoPlayActivity put bitmap","put bitmap");
					}
				}).start();
			}
			if (currentBitmap != null) {
				imageView.setImageBitmap(currentBitmap);
			}
			else {
				imageView.setImageResource(R.drawable.video_default_load);
			}
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The download starts only after the view is set up, so the default image shows until
			// it finishes.
			if (loadTask != null) {
				loadTask.execute(new String[]{currentItem.getImageUrl()});
			}
			return imageView;
		}
	}
	
	private void updatePlayButton(boolean isPlaying) {
		if (isPlaying) {
			playPauseButton.setImageResource(R.drawable.pause_btn);
		}
		else {
			playPauseButton.setImageResource(R.drawable.play_btn);
		}
	}
	
	/**
	 * Dismissing runs the listener set in playIndex, which cancels resolve tasks, sets
	 * loadingDialog to null, and sets paused if ready is still false.
	 */
	final void dismissLoadingDialog(){
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setCancelable(true);
			loadingDialog.dismiss();
		}
	}
	
	// Toggles play/pause, or restarts the current item when it never became ready or failed
	private void togglePlayPause() {
		// With no network the play state and player are left alone, and only the network error UI
		// is shown.
		if (NetworkUtils.isNetworkAvailable(context)) {
			playing = !playing;
			if (!hasError && ready) {
				if (playing) {
					PlayerManager.resume();
				}
				else {
					PlayerManager.pause();
				}
				updatePlayButton(playing);
			}
			else {
				playIndex(currentIndex);
			}
		}
		else {
			runOnUiThread(new PlayNetErrorRunnable(this));
		}
		// Cleared on every call, so after a failed item one tap restarts it and the next toggles
		// normally.
		hasError = false;
	}
	
	private void playIndex(int index) {
		// A manual track change cancels any pending auto-advance.
		handler.removeMessages(MSG_PLAY_NEXT);
		hasError = false;
		ready = false;
		if (playList == null) {
			return;
		}
		int itemCount = playList.size();
		// Out-of-range indices are ignored, e.g. index 5 in a 5-item list.
		if (index < 0 || itemCount <= index) {
			return;
		}
		
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Reuses an open dialog when switching items quickly instead of stacking another one.
			if ( loadingDialog==null ) {
				loadingDialog=new ProgressDialog(this);
				loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public final void onDismiss(DialogInterface dialog) {
						if(urlParseTask!=null&&!urlParseTask.isCancelled()){
							urlParseTask.cancel(true);
							urlParseTask=null;
						}
						if(urlResolveTask!=null){
							urlResolveTask.cancel(true);
							urlResolveTask=null;
						}
						dialog.cancel();
						loadingDialog=null;
						// A dismissal before the item is ready counts as the user giving up, so
						// pending handler work is stopped through paused.
						if( ready == false ) {
							updatePlayButton(false);
							paused = true;
						}
					}
				});
				loadingDialog.setMessage(getResources().getString(R.string.connection_net));
				loadingDialog.show();
			}
			// currentIndex and paused change only when online; offline only the network error
			// message is sent.
			currentIndex = index;
			paused = false;
			
			// Starts the shared player's preparation; the item's address is set later in the
			// MSG_PLAY_URL case.
			PlayerManager.preparePlayback();
			StatsReporter.report(context, null, 3, "video_"+adapterItems.get(currentIndex).getTitle());
		}
		else {
			sendDelayedMessage(MSG_PLAY_NET_ERROR, 0);
		}
	}
	
	final void sendDelayedMessage(int what, int delay) {
		// Handler messages are queued to the main thread, so the progress timer thread can call
		// this too.
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessageDelayed(msg, delay);
	}
	
	private void scheduleHideControls(int delay) {
		// Queues no hide when the controls are already invisible.
		if (controlPanel.getVisibility() != View.INVISIBLE) {
			sendDelayedMessage(MSG_HIDE_CONTROLS, delay);
		}
	}

	final void showControlPanel() {
		if(controlPanel.getVisibility() != View.VISIBLE){
			// Posted through the handler; a 500 ms fade-in is set unless an animation is already
			// running. A hide that is already queued still runs.
			handler.post(new Runnable() {
				@Override
				public final void run() {
					AlphaAnimation aa=(AlphaAnimation) controlPanel.getAnimation();
					if(aa==null || !aa.hasStarted()){
						AlphaAnimation aa1 = new AlphaAnimation(0.0f, 1.0f);
						aa1.setDuration(500);
						controlPanel.setAnimation(aa1);
					}
					controlPanel.setVisibility(View.VISIBLE);
				}
			});
		}
		if(hideTimer!=null){
			hideTimer.cancel();
		}
	}
}
