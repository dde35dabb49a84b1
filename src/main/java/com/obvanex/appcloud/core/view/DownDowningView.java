/*
 * Shows music and video downloads still in progress in two ListViews inflated from
 * view_item_downing. setData swaps in both lists and refreshes the adapters and the count labels.
 * The adapters read the outer lists directly, and each row shows title, image, percent, a progress
 * bar and a state button. Taps on the delete or state button find the item through the row
 * position stored as the button's tag, then reach ActionListener with type 1 for music or 2 for
 * video.
 */
package com.obvanex.appcloud.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;

import java.util.List;

public class DownDowningView extends DownBaseView implements View.OnClickListener {

	public DownDowningView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public DownDowningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DownDowningView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * The caller's lists are kept by reference, so later changes show only after setData is called
	 * again and refreshes the adapters.
	 */
	private List<DownloadItem> downingMusic;

	private List<DownloadItem> downingVideo;

	private ListView musicList;

	private ListView videoList;

	private MusicAdapter musicAdapter;

	private VideoAdapter videoAdapter;

	private TextView musicCountText;

	private TextView videoCountText;

	/**
	 * May be null; row taps are then ignored.
	 */
	private ActionListener listener;

	private DisplayImageOptions imageOptions;

	private void initViews() {

		// Built once and shared by both adapters: the app icon while loading, memory and disk
		// caching, and RGB_565 bitmaps.
		imageOptions = getImageOptions();
		
		// Passing this as parent attaches the inflated children straight to this layout.
		View.inflate(getContext(), R.layout.view_item_downing, this);
		musicList = (ListView) findViewById(R.id.lv_music);
		videoList = (ListView) findViewById(R.id.lv_video);

		musicCountText = (TextView) findViewById(R.id.txt_music_count);
		videoCountText = (TextView) findViewById(R.id.txt_video_count);

		musicAdapter = new MusicAdapter();
		musicList.setAdapter(musicAdapter);

		videoAdapter = new VideoAdapter();
		videoList.setAdapter(videoAdapter);

	}

	/**
	 * Null or empty lists are allowed; the adapters then report zero rows and the labels show 0.
	 */
	public final void setData(List<DownloadItem> music, List<DownloadItem> video) {
		this.downingMusic = music;
		this.downingVideo = video;
		musicAdapter.notifyDataSetChanged();
		videoAdapter.notifyDataSetChanged();
		if (downingMusic == null || downingMusic.isEmpty()) {
			musicCountText.setText(" / 共0首正在下载");
		} else {
			// Three items give " / 共3首正在下载".
			musicCountText.setText(String.format(" / 共%d首正在下载", downingMusic.size()));
		}

		if (downingVideo == null || downingVideo.isEmpty()) {
			videoCountText.setText(" / 共0个正在下载");
		} else {
			videoCountText.setText(String.format(" / 共%d个正在下载", downingVideo.size()));
		}
	}

	private DisplayImageOptions getImageOptions() {
		// Locks on the view so the options object is built only once.
		synchronized (this) {
		if(imageOptions==null){	
			imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			}
		}
		return imageOptions;
	}
	
	
	@Override
	public void onClick(View v) {

	}

	final class MusicAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return downingMusic != null ? downingMusic.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list return null.
			return position >= 0 && position < downingMusic.size() ? downingMusic.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicHolder holder = null;
			// A row view gets its holder once at inflation; reused views bring the holder back
			// from the tag and are rebound below.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.adapter_downing_music, null);
				holder = new MusicHolder();

				holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
				holder.singerText = (TextView) convertView.findViewById(R.id.txt_singer);

				holder.progressText = (TextView) convertView.findViewById(R.id.txt_progress);
				holder.failText = (TextView) convertView.findViewById(R.id.txt_fail);

				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);

				holder.stateText = (TextView) convertView.findViewById(R.id.txt_state);

				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);

				convertView.setTag(holder);

			} else {
				holder = (MusicHolder) convertView.getTag();
			}
			// Music entries must be SongItem instances or this cast throws ClassCastException.
			SongItem item = (SongItem) downingMusic.get(position);
			// The row position is stored as a tag so the one shared listener, this adapter, can
			// find the tapped item.
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(this);
			holder.stateText.setTag(position);
			holder.stateText.setOnClickListener(this);

			// Resetting to the icon first keeps a reused row from showing the previous song's
			// picture while loading or when there is no image URL.
			holder.header.setImageResource(R.drawable.icon);
			String audioHead = item.getImageUrl();

			if (audioHead != null && !"".equals(audioHead)) {
				ImageLoader.getInstance().displayImage(audioHead, holder.header, imageOptions);
			}
			holder.titleText.setText(item.getTitle());
			holder.singerText.setText(item.getSinger());

			String progress = "0%";
			// The percentage is downloaded*100/total, computed only when the total is nonzero, so
			// an unknown size shows 0%.
			if (item.getTotalSize() != 0) {
				progress = item.getDownloadedSize() * 100 / item.getTotalSize() + "%";
			}
			holder.progressText.setText(progress);

			// Raw byte counts are used as max and progress, so the bar's fill matches the
			// percentage.
			holder.progressBar.setMax((int) item.getTotalSize());
			holder.progressBar.setProgress((int) item.getDownloadedSize());

			// 状态：1 暂停，2 下载中，3 失败
			int state = item.getStatus();
			// State 3 swaps the percent text for the failure text and uses the failure bar
			// drawable.
			if (state == 3) {
				holder.progressText.setVisibility(View.GONE);
				holder.failText.setVisibility(View.VISIBLE);
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.drawable_pb_down_fail));
			} else {
				holder.progressText.setVisibility(View.VISIBLE);
				holder.failText.setVisibility(View.GONE);
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.drawable_pb_down));
			}
			// The label names the action a tap requests: retry after a failure, continue while
			// paused, pause while downloading.
			switch (state) {
			case 3:
				holder.stateText.setText("重试");
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.icon_retry), null, null);
				break;
			case 1:
				holder.stateText.setText("继续");
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.icon_continue), null, null);
				break;
			case 2:
				holder.stateText.setText("暂停");
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.icon_pause), null, null);
				break;
			default:
				break;
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Views without a tag stay at -1 and are ignored.
			int pos = -1;
			if (v.getTag() != null) {
				pos = (Integer) v.getTag();
			}

			if (pos != -1) {
				SongItem item = (SongItem) downingMusic.get(pos);
				switch (v.getId()) {
				case R.id.iv_del:
					if (listener != null) {
						// Type 1 tells the listener the item came from the music list.
						listener.onDeleteClick(item, 1);
					}
					break;
				case R.id.txt_state:
					if (listener != null) {
						listener.onStateClick(item, 1);
					}
					break;
				}
			}
		}
	};

	final class MusicHolder {
		ImageView header;
		TextView titleText;
		TextView singerText;
		TextView progressText;
		TextView failText;
		ProgressBar progressBar;
		TextView stateText;
		ImageView deleteButton;
	}

	/**
	 * Mirrors MusicAdapter for PlayListItem entries, adds a formatted total size and reports taps
	 * with type 2.
	 */
	final class VideoAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return downingVideo != null ? downingVideo.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < downingVideo.size() ? downingVideo.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.adapter_downing_video, null);

				holder = new VideoHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);
				holder.stateText = (TextView) convertView.findViewById(R.id.txt_state);
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
				holder.progressText = (TextView) convertView.findViewById(R.id.txt_progress);
				holder.sizeText = (TextView) convertView.findViewById(R.id.txt_size);
				holder.failText = (TextView) convertView.findViewById(R.id.txt_fail);

				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
				convertView.setTag(holder);
			} else {
				holder = (VideoHolder) convertView.getTag();
			}

			// Video entries must be PlayListItem instances or this cast throws ClassCastException.
			PlayListItem item = (PlayListItem) downingVideo.get(position);

			holder.titleText.setText(item.getTitle());

			String url = item.getImageUrl();

			if (url != null && !"".equals(url)) {
				ImageLoader.getInstance().displayImage(url, holder.cover, imageOptions);
			}

			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(this);
			holder.stateText.setTag(position);
			holder.stateText.setOnClickListener(this);

			String progress = "0%";
			if (item.getTotalSize() != 0) {
				progress = item.getDownloadedSize() * 100 / item.getTotalSize() + "%";
			}
			// Shows the total size in B, KB, M or G from formatSize.
			holder.sizeText.setText(DownDowningView.formatSize(item.getTotalSize()));
			holder.progressText.setText(progress);

			holder.progressBar.setMax((int) item.getTotalSize());
			holder.progressBar.setProgress((int) item.getDownloadedSize());

			int state = item.getStatus();
			if (state == 3) {
				holder.progressText.setVisibility(View.GONE);
				holder.failText.setVisibility(View.VISIBLE);
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.drawable_pb_down_fail));
			} else {
				holder.progressText.setVisibility(View.VISIBLE);
				holder.failText.setVisibility(View.GONE);
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.drawable_pb_down));
			}
			switch (state) {
			case 3:
				holder.stateText.setText("重试");
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.icon_retry), null, null);
				break;
			case 1:
				holder.stateText.setText("继续");
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.icon_continue), null, null);
				break;
			case 2:
				holder.stateText.setText("暂停");
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.icon_pause), null, null);
				break;
			default:
				break;
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int pos = -1;
			if (v.getTag() != null) {
				pos = (Integer) v.getTag();
			}

			if (pos != -1) {
				PlayListItem item = (PlayListItem) downingVideo.get(pos);
				switch (v.getId()) {
				case R.id.iv_del:
					if (listener != null) {
						// Type 2 marks a video item.
						listener.onDeleteClick(item, 2);
					}
					break;
				case R.id.txt_state:
					if (listener != null) {
						listener.onStateClick(item, 2);
					}
					break;
				}
			}
		}
	}

	final class VideoHolder {
		ImageView cover;
		TextView titleText;
		TextView progressText;
		TextView sizeText;
		TextView stateText;
		TextView failText;
		ImageView deleteButton;
		ProgressBar progressBar;
	}

	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the tapped item with its list type, 1 for music or 2 for video, from the delete
	 * button or the state button.
	 */
	public interface ActionListener {
		public void onStateClick(DownloadItem item, int type);

		public void onDeleteClick(DownloadItem item, int type);
	}

	/**
	 * Divides by 1024 until the value is under 1024. Bytes are printed raw as a double (512 gives
	 * "512.0B"), KB with no decimals, and M and G with one decimal (1572864 gives "1.5M").
	 * String.format uses the default locale's decimal separator.
	 */
	public static String formatSize(double size) {

		if ((size / 1024) < 1) {
			return size + "B";
		} else {
			size = size / 1024;
		}

		if ((size / 1024) < 1) {
			return String.format("%.0fKB", size);
		} else {
			size = size / 1024;
		}

		if ((size / 1024) < 1) {
			return String.format("%.1fM", size);
		}

		return String.format("%.1fG", size / 1024);
	}
}
