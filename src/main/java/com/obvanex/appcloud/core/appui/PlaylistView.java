/*
 * Builds the playlist panel: a list of PlayListManager's active songs that highlights the current
 * one and plays a song when its row is tapped. The panel and its adapter are created lazily, once,
 * by createPlaylistView, and every other method does nothing useful before that call. While
 * binding, the adapter remembers the "more" button of the selected row as selectedView.
 * startPlayAnimation attaches one shared four-frame looping animation to that button and runs or
 * stops it depending on whether audio is playing. refresh re-reads the list and the current song
 * id and rebinds the rows.
 */
package com.obvanex.appcloud.core.appui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.AppUiBase;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.view.CircleImageView;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.multimedia.PlayListManager;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistView extends AppUiBase {

	private LinearLayout playlistView;
	private ListView listView;
	private float margin;
	private PlaylistAdapter adapter;
	private DisplayImageOptions imageOptions;
	private List<Drawable> frames = new ArrayList<Drawable>();
	
	/**
	 * A single AnimationDrawable is reused for every row; it ends up on whichever view
	 * startPlayAnimation attached it to last.
	 */
	AnimationDrawable animation = new AnimationDrawable();
	AppcloudActivity activity;
	public PlaylistView(AppcloudActivity activity) {
		super(activity);
		this.activity = activity;
		// appContext has to be set before loadFrames, which reads the frame drawables through it.
		appContext = this.activity.getApplicationContext();
		loadFrames();
	}
	
	/**
	 * 开启播放动画
	 */
	public final void startPlayAnimation(){
		// Nothing happens until createPlaylistView has built the adapter and a row at selectedPos
		// has been bound and is visible.
		if(adapter != null && adapter.selectedView != null){
			final View view = adapter.selectedView;
			if(view.getVisibility() == View.VISIBLE){
				final AnimationDrawable animation = this.animation;
				Log.v("Mark","------------------...."+view+"///"+view.getVisibility());
				view.setBackgroundDrawable(animation);
				animation.setOneShot(false);
				final AppcloudActivity activity = this.activity;
				// Posted to the view's queue so the start or stop runs later on the UI thread;
				// isPlaying is checked at that moment, and a running animation is stopped first so
				// it restarts from its first frame.
				view.post(new Runnable() {
					
					@Override
					public void run() {
						if(activity.uiManager.audioApi.isPlaying()){
							if(animation.isRunning())
								animation.stop();
							animation.start();
						}else{
							animation.stop();
						}
					}
				});
			}
	
		}
	}
	
	private Context appContext;
	
	/**
	 * Re-reads the list and the current song id. Invalidating makes every visible row rebind, so
	 * selectedView is reassigned to the row now selected.
	 */
	public final void refresh(){
		if(this.adapter!= null){
			adapter.setSongs(PlayListManager.getInstance().getActiveList());
			adapter.setSelectedPos(appActivity.uiManager.audioApi.getCurrentId());
			adapter.notifyDataSetInvalidated();
			Log.v("Mark", "--------------------refresh view");
		}
	}
	
	private void loadFrames(){
		frames.clear();
		Drawable frame1 = appContext.getResources().getDrawable(R.drawable.icon_play1);
		Drawable frame2 = appContext.getResources().getDrawable(R.drawable.icon_play2);
		Drawable frame3 = appContext.getResources().getDrawable(R.drawable.icon_play3);
		Drawable frame4 = appContext.getResources().getDrawable(R.drawable.icon_play4);
		frames.add(frame1);
		frames.add(frame2);
		frames.add(frame3);
		frames.add(frame4);
		for (int i = 0; i < frames.size(); i++) {
			// Four frames at 300 ms each make one 1200 ms loop.
			animation.addFrame(frames.get(i), 300);
		}
		animation.setOneShot(false);
	}
	
	
	public final View createPlaylistView(){
		// Built only once; later calls return the same view, so the adapter and listeners are set
		// up only the first time.
		if(playlistView != null){
			return playlistView;
		}
		
		playlistView = (LinearLayout)LayoutInflater.from(appActivity).inflate(R.layout.layout_playlist, null);
		playlistView.findViewById(R.id.btn_close);

		Button btnClear = (Button)playlistView.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the list through the manager, then rebinds the adapter to the now-active
				// list; setSongs triggers the redraw.
				PlayListManager.getInstance().clearList(true);
				adapter.setSongs(PlayListManager.getInstance().getActiveList());
			}
		});
		
		margin = DisplayUtils.dpToPx(75);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int)margin;
		// The float is cast before doubling: 75dp on top and twice that, 150dp, at the bottom.
		params.bottomMargin = (int)margin*2;
		listView = (ListView)playlistView.findViewById(R.id.listview);
		listView.setLayoutParams(params);
		adapter = new PlaylistAdapter();
		adapter.setSongs(PlayListManager.getInstance().getActiveList());
		adapter.setSelectedPos(appActivity.uiManager.audioApi.getCurrentId());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used as the player's position too, so list order must match
				// the player's list; setSelectedPos does not notify, so the highlight moves on the
				// next rebind, such as a refresh.
				appActivity.uiManager.audioApi.playPos(position);
				adapter.setSelectedPos(position);
			}
		});
		// Scrolls the list to the playing song when the panel is first built.
		listView.setSelection(appActivity.uiManager.audioApi.getCurrentId());
		return playlistView;
	}
		
	public final class PlaylistAdapter extends BaseAdapter{

		private List<SongItem> songs;
		/**
		 * List index of the highlighted row, compared with each position in getView.
		 */
		public int selectedPos = 0;
		/**
		 * The "more" button of the row most recently bound at selectedPos; startPlayAnimation
		 * animates it.
		 */
		public View selectedView;
		
		public final void setSongs(List<SongItem> songs){
			this.songs = songs;
			this.notifyDataSetChanged();
		}

		public final void setSelectedPos(int pos){
			selectedPos = pos;
		}
		
		@Override
		public final int getCount() {
			// A null list counts as empty, so getView is not asked for rows.
			return songs == null ? 0 : songs.size() ;
		}

		@Override
		public final Object getItem(int location) {
			return songs != null ? songs.get(location) : null ;
		}

		@Override
		public final long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so the view lookups run only when a
			// row is first inflated.
			if(convertView == null){
				convertView = (RelativeLayout)LayoutInflater.from(appActivity).inflate(R.layout.playlist_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.tv_name);
				holder.singer = (TextView)convertView.findViewById(R.id.tv_singer);
				holder.index = (TextView)convertView.findViewById(R.id.tv_index);
				holder.downloadState = (TextView)convertView.findViewById(R.id.tv_download_state);
				holder.headerImage = (CircleImageView)convertView.findViewById(R.id.iv_header);
				holder.moreButton = (Button)convertView.findViewById(R.id.iv_more);
				holder.moreButton.setBackgroundResource(R.drawable.frame);;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			SongItem song = songs.get(position);
			holder.title.setText(song.getTitle());
			holder.singer.setText(song.getSinger());
			// Shown numbering is 1-based: position 0 displays "1".
			holder.index.setText((position + 1) + "");
			String imgUrl = song.getImageUrl();

			if(imgUrl != null){
				Bitmap bm = BitmapCache.getInstance(appActivity) .get(imgUrl);
				if (bm != null) {
					holder.headerImage.setImageDrawable(new BitmapDrawable(bm));
				} else {
					ImageLoader.getInstance().displayImage(imgUrl, holder.headerImage, imageOptions);
				}
				System.gc();	
			}
			// A fixed downloaded label appears for songs saved on the device; other songs get an
			// empty string.
			boolean saved = song.isDownloaded(appActivity);
			holder.downloadState.setText(saved ? "已下载" : "");
			
			// Recycled rows may carry another row's state, so each branch sets the button
			// visibility explicitly, and only the selected row becomes selectedView.
			if(position == selectedPos){
				holder.moreButton.setVisibility(View.VISIBLE);
				selectedView = holder.moreButton;
				holder.moreButton.setBackgroundResource(R.drawable.frame);;
			}else{
				
				holder.title.setTextColor(Color.WHITE);
				holder.singer.setTextColor(Color.WHITE);
				holder.index.setTextColor(Color.WHITE);
				holder.moreButton.setVisibility(View.GONE);
			}
			Log.i("playlist", "select pos：" + selectedPos);
			return convertView;
		}
	
		private final class ViewHolder{
			TextView title;
			TextView singer;
			TextView index;
			TextView downloadState;
			CircleImageView headerImage;
			Button moreButton;
		}
	}
}
