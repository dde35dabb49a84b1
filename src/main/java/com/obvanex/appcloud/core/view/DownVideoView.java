/*
 * A downloaded-videos panel: a grid of cover-and-title cells, a count label and a more button.
 * setItems supplies the list the adapter reads. Tapping a cell starts the video player on that one
 * video, and more opens the downloads activity with type 2. Cells have no menu or check icon.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.NodifyDownActivity;
import com.obvanex.appcloud.activity.VideoPlayerActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;

import java.util.ArrayList;
import java.util.List;

public class DownVideoView extends DownBaseView implements View.OnClickListener{
	private GridView gridView;
	private TextView countText;
	private VideoAdapter adapter;
	private List<PlayListItem> items;
	private DisplayImageOptions imageOptions;
	
	public DownVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DownVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownVideoView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Builds the image options on the first call and reuses them afterwards: a placeholder icon
	 * while loading, memory and disk caching, and RGB_565 bitmaps.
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
		// Passing this view as root attaches the inflated layout to the panel, so the grid and the
		// count label are its children.
		View view = View.inflate(getContext(), R.layout.view_item_down_video, this);
		countText = (TextView)view.findViewById(R.id.txt_count);
		gridView = (GridView)view.findViewById(R.id.gridview);
		adapter = new VideoAdapter();
		gridView.setAdapter(adapter);
		// Only the more button is wired here; cell taps go through the grid's item listener below.
		view.findViewById(R.id.txt_more).setOnClickListener(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The player gets a list holding only the tapped item and index 0 in it, so it
				// starts on that video with nothing queued after it.
				PlayListItem item = items.get(position);
				ArrayList<PlayListItem> play_list = new ArrayList<PlayListItem>();
				play_list.add(item);
				Intent mIntent = new Intent(getContext(),
						VideoPlayerActivity.class);
				mIntent.putParcelableArrayListExtra("play_list", play_list);
				mIntent.putExtra("play_id", 0);
				getContext().startActivity(mIntent);
			}

		});
		
	}
	
	
	/**
	 * Stores the list by reference and redraws. Null or empty shows " / 共0个", a filled list its
	 * size, e.g. 5 videos gives " / 共5个".
	 */
	public void setItems(List<PlayListItem> items){
		this.items = items;
		adapter.notifyDataSetChanged();
		if(this.items == null || this.items.isEmpty()){
			countText.setText(" / 共0个");
		}else{
			countText.setText(String.format(" / 共%d个", this.items.size()));
		}
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Cells draw nothing from the checked state, so this only refreshes them.
		adapter.notifyDataSetChanged();
	}



	final class VideoAdapter extends BaseAdapter{

		
		public int getCount() {
			// A null list gives zero cells, so the grid stays empty until setItems is called.
			return items != null ? items.size() : 0;
		}

		/**
		 * Out-of-range positions return null instead of throwing.
		 */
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
		 * Recycles cells through the holder in the tag and resets the cover to the icon. It then
		 * loads the cover URL only when that URL is non-empty, so a reused cell does not start
		 * with the previous video's image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder viewHolder;
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.adapter_down_video, null);
				viewHolder = new VideoViewHolder();
				viewHolder.coverImage = (ImageView)convertView.findViewById(R.id.iv_cover);
				viewHolder.titleText = (TextView)convertView.findViewById(R.id.txt_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (VideoViewHolder)convertView.getTag();
			}
			PlayListItem playListItem = items.get(position);
			String coverUrl = playListItem.getImageUrl();
			viewHolder.coverImage.setImageResource(R.drawable.icon);
			if(coverUrl != null && !"".equals(coverUrl)){
				ImageLoader.getInstance().displayImage(coverUrl, viewHolder.coverImage, imageOptions);
			}
			viewHolder.titleText.setText(playListItem.getTitle());
			return convertView;
		}
		
	}
	
	
	final class VideoViewHolder{
		ImageView coverImage;
		TextView titleText;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_more: {
			Intent intent = new Intent(getContext(), NodifyDownActivity.class);
			// Passes type 2, where the song panel passes 1, so the opened activity can tell which
			// panel launched it.
			intent.putExtra("type", 2);
			getContext().startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

}
