/*
 * A downloaded-songs panel: a list of songs with cover, title and singer, plus a count label and
 * play-all and more buttons. setItems supplies the list, and the adapter reads it directly. Row
 * taps, play-all and each row's more icon go to the callback from the base view, while more opens
 * the downloads activity with type 1. Toggling the checked state redraws the rows so their check
 * icons show or hide.
 */
package com.obvanex.appcloud.core.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.NodifyDownActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;

import java.util.List;

public class DownMusicView extends DownBaseView implements View.OnClickListener{
							
	private ListView listView;
	private TextView countText;
	private MusicAdapter adapter;
	private List<SongItem> items;
	private DisplayImageOptions imageOptions;
	
	public DownMusicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DownMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownMusicView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Builds the image options once and returns the same instance afterwards: a placeholder icon
	 * while loading, memory and disk caching, and RGB_565 bitmaps, which use two bytes per pixel
	 * instead of four.
	 */
	private DisplayImageOptions getImageOptions(){
    	if(imageOptions == null){
    		synchronized (this) {
    			if(imageOptions == null){
    		imageOptions = new DisplayImageOptions.Builder()
    				.showImageOnLoading(R.drawable.icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
    			}
			}
    	}
    	return imageOptions;
    }
	
	
	private void init(){
		imageOptions = getImageOptions();
		// Inflating with this view as root attaches the layout to the panel itself, so the views
		// found below are its children.
		View view = View.inflate(getContext(), R.layout.view_item_down_music, this);
		listView = (ListView)view.findViewById(R.id.listview);
		countText = (TextView)view.findViewById(R.id.txt_count);
		adapter = new MusicAdapter();
		listView.setAdapter(adapter);
		view.findViewById(R.id.txt_play_all).setOnClickListener(this);
		view.findViewById(R.id.txt_more).setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Plays the tapped song only when a callback is set; the position indexes items
				// directly.
				if(callback != null){
					callback.play(items.get(position));
				}
			}
		});
	}
	
	
	/**
	 * The list is kept by reference, not copied, so later changes to it appear on the next redraw.
	 * Null or empty gives a count of 0; for example, 12 songs gives " / 共12首".
	 */
	public void setItems(List<SongItem> items){
		this.items = items;
		adapter.notifyDataSetChanged();
		if(this.items == null || this.items.isEmpty()){
			countText.setText(" / 共0首");
		}else{
			countText.setText(String.format(" / 共%d首", this.items.size()));
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		adapter.notifyDataSetChanged();
	}

	final class MusicViewHolder{
		ImageView headerImage;
		TextView titleText,singerText;
		ImageView moreIcon,checkIcon;
	}
	
	
	final class MusicAdapter extends BaseAdapter{

		
		
		public int getCount() {
			// A null list reports zero rows, so the list shows nothing before setItems is called.
			return items != null ? items.size() : 0;
		}

		
		public Object getItem(int position) {
			if(position < 0 || position >= items.size()){
				return null;
			}
			return items.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		/**
		 * Reuses recycled rows through the holder kept in the tag. The cover is reset to the icon
		 * before loading, so a recycled row does not start with the previous song's picture, and a
		 * null or empty URL leaves the icon in place.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicViewHolder viewHolder;
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.adapter_down_music, null);
				viewHolder = new MusicViewHolder();
				viewHolder.headerImage = (ImageView)convertView.findViewById(R.id.iv_header);
				viewHolder.titleText = (TextView)convertView.findViewById(R.id.txt_title);
				viewHolder.singerText = (TextView)convertView.findViewById(R.id.txt_singer);
				viewHolder.moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
				viewHolder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_check);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (MusicViewHolder)convertView.getTag();
			}
			SongItem song = items.get(position);
			viewHolder.headerImage.setImageResource(R.drawable.icon);
			String headerUrl = song.getImageUrl();
			if(headerUrl != null && !"".equals(headerUrl)){
				ImageLoader.getInstance().displayImage(headerUrl, viewHolder.headerImage, imageOptions);
			}
			viewHolder.titleText.setText(song.getTitle());
			viewHolder.singerText.setText(song.getSinger());
			// The row position is stored on the more icon so onClick can find the song; the panel
			// itself is the click listener.
			viewHolder.moreIcon.setTag(position);
			viewHolder.moreIcon.setOnClickListener(DownMusicView.this);
			if(isChecked()){
				viewHolder.checkIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.checkIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_play_all:
			if(callback != null){
				callback.playAll();
			}
			break;
		case R.id.iv_more:
			// Reads back the position stored by getView to pick the song for the menu.
			int position = (Integer)v.getTag();
			if(callback != null){
				callback.showMenu(items.get(position));
			}
			break;
		case R.id.txt_more:
			Intent intent  = new Intent(getContext(),NodifyDownActivity.class);
	        intent.putExtra("type", 1);
	        getContext().startActivity(intent);
	        
			break;
			
		}
	}
	
	

}
