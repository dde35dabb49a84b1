/*
 * Lists finished downloads for batch selection and deletion, showing songs when the "type" extra
 * is 1 or videos when it is 2. onCreate binds DownloadMgrService, and onServiceConnected fetches
 * the finished list and calls refresh(), which creates the matching adapter and updates the select
 * button label and the title count. Tapping a row toggles it in the selection list, the select
 * button switches between all and none, and the delete button asks for confirmation before calling
 * deleteDownload for each selected item. The item lists stay null until the service connects, so
 * the select and delete paths depend on that callback having run.
 */
package com.obvanex.appcloud.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载文件批量选择与删除页面
 * 
 */

public class NodifyDownActivity extends BaseActivity implements OnClickListener {
	private TextView titleText;
	private TextView selectButton;
	private TextView doneButton;
	private TextView deleteButton;
	private ListView listView;
	/**
	 * 1 selects the song mode and 2 the video mode; any other value ends the activity, both in
	 * onCreate and in onServiceConnected.
	 */
	int type = 0;
	/**
	 * Filled from the service in onServiceConnected and null before that; the selected lists hold
	 * the chosen items, and contains() matches them with their equals().
	 */
	List<SongItem> songs;
	List<SongItem> selectedSongs;
	List<PlayListItem> videoItems;
	List<PlayListItem> selectedVideos;
	MusicAdapter musicAdapter;
	private VideoAdapter videoAdapter;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		imageOptions = getImageOptions();
		selectedSongs = new ArrayList<SongItem>();
		selectedVideos = new ArrayList<PlayListItem>();
		// Binding is asynchronous, so the data arrives later in onServiceConnected; onDestroy
		// unbinds with the same connection.
		bindService(new Intent(NodifyDownActivity.this, DownloadMgrService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.activity_nodify_down);
		type = getIntent().getIntExtra("type", 0);
		
		// finish() does not return from onCreate, so the view setup below still runs for a bad
		// type.
		if (type == 0) {
			showToast("获取失败，请重试");
			finish();
		}
		titleText = (TextView) findViewById(R.id.txt_title);
		selectButton = (TextView) findViewById(R.id.txt_select);
		doneButton = (TextView) findViewById(R.id.txt_done);
		deleteButton = (TextView) findViewById(R.id.txt_del);
		listView = (ListView) findViewById(R.id.listview);
		selectButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles membership: an item already selected is removed, otherwise it is added,
				// e.g. tapping a selected row on a list with 2 of 5 selected leaves 1 selected;
				// refresh() then redraws check marks and labels.
				if (type == 1) {
					SongItem item = songs.get(position);
					if (selectedSongs.contains(item)) {
						selectedSongs.remove(item);
					} else {
						selectedSongs.add(item);
					}
					refresh();
					musicAdapter.notifyDataSetChanged();
				} else if (type == 2) {
					PlayListItem item = videoItems.get(position);
					if (selectedVideos.contains(item)) {
						selectedVideos.remove(item);
					} else {
						selectedVideos.add(item);
					}
					refresh();
				}
			}
		});
	}

	final class MusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the list is still null.
			return songs != null ? songs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicHolder holder;
			// A freshly inflated row gets a holder stored as its tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {

				convertView = View.inflate(NodifyDownActivity.this, R.layout.adapter_nodify_down_music, null);
				holder = new MusicHolder();

				holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
				holder.title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.singer = (TextView) convertView.findViewById(R.id.txt_singer);
				convertView.setTag(holder);

			} else {
				holder = (MusicHolder) convertView.getTag();

			}
			SongItem item = songs.get(position);
			holder.title.setText(item.getTitle());
			holder.singer.setText(item.getSinger());
			String imageUrl = item.getImageUrl();
			if (imageUrl != null && !"".equals(imageUrl))
				ImageLoader.getInstance().displayImage(imageUrl, holder.headerImage, imageOptions);

			// The check icon shows through the selected state, so it reflects the selection on
			// every redraw.
			holder.checkBox.setSelected(selectedSongs.contains(item));
			return convertView;
		}

	}

	final class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoItems != null ? videoItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return videoItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoHolder holder;
			if (convertView == null) {

				convertView = View.inflate(NodifyDownActivity.this, R.layout.adapter_nodify_down_video, null);
				holder = new VideoHolder();
				holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.title = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);

			} else {
				holder = (VideoHolder) convertView.getTag();

			}
			PlayListItem item = videoItems.get(position);
			holder.title.setText(item.getTitle());
			String imageUrl = item.getImageUrl();
			if (imageUrl != null && !"".equals(imageUrl))
				ImageLoader.getInstance().displayImage(imageUrl, holder.coverImage, imageOptions);

			holder.checkBox.setSelected(selectedVideos.contains(item));
			return convertView;
		}

	}

	/**
	 * Caches one row's child views in the tag of that row.
	 */
	final class MusicHolder {
		ImageView checkBox;
		ImageView headerImage;
		TextView title;
		TextView singer;

	}

	final class VideoHolder {
		ImageView checkBox;
		ImageView coverImage;
		TextView title;

	}

	/**
	 * Creates the adapter on the first call and only notifies it afterwards, then derives the
	 * labels: with 5 songs and 2 selected the button reads "全选" and the title "已选择2个"; with 5 of 5
	 * it reads "全不选"; with nothing selected the title is "批量操作".
	 */
	final void refresh() {
		if (type == 1) {
			if (musicAdapter == null) {
				musicAdapter = new MusicAdapter();
				listView.setAdapter(musicAdapter);
			} else {
				musicAdapter.notifyDataSetChanged();
			}
			// Compares sizes only, which matches "all selected" because the selection is built
			// only from items of this list.
			if (selectedSongs != null && songs.size() != selectedSongs.size()) {
				selectButton.setText("全选");
			} else {
				selectButton.setText("全不选");
			}
			if (selectedSongs != null && !selectedSongs.isEmpty()) {
				titleText.setText(String.format("已选择%d个", selectedSongs.size()));
			} else {
				titleText.setText("批量操作");

			}
		} else if (type == 2) {
			if (videoAdapter == null) {
				videoAdapter = new VideoAdapter();
				listView.setAdapter(videoAdapter);
			} else {
				videoAdapter.notifyDataSetChanged();
			}
			if (selectedVideos != null && videoItems.size() != selectedVideos.size()) {
				selectButton.setText("全选");
			} else {
				selectButton.setText("全不选");
			}
			if (selectedVideos != null && !selectedVideos.isEmpty()) {
				titleText.setText(String.format("已选择%d个", selectedVideos.size()));
			} else {
				titleText.setText("批量操作");

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(serviceConnection);
	}

	/**
	 * Builds the options once: the icon is shown while loading, images are cached in memory and on
	 * disk, and RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions getImageOptions() {
		synchronized (this) {
			if (imageOptions == null)

				return imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			return imageOptions;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
			Log.i(logTag, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DownloadMgrService.DownloadBinder to reach the service
			// instance.
			downloadService = ((DownloadMgrService.DownloadBinder) service).getService();
			Log.i(logTag, "onServiceConnected");
			if (type == 1) {
				// The first refresh() here creates the adapter, so rows appear only after the
				// service connects.
				songs = downloadService.getFinishedSongs();
				refresh();
			} else if (type == 2) {
				videoItems = downloadService.getFinishedVideos();
				refresh();
			} else {
				showToast("获取失败，请重试");
				finish();
			}

		}
	};
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; the delete path calls it
	 * directly.
	 */
	private DownloadMgrService downloadService = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_done:
			finish();
			break;
		case R.id.txt_select:

			if (type == 1 && songs != null) { // 服务连接前列表尚未取得
				// If every item is already selected, the selection is cleared; otherwise it is
				// replaced by the whole list, e.g. 3 of 5 becomes 5 of 5.
				if (songs.size() == selectedSongs.size()) {
					selectedSongs.clear();

				} else {
					selectedSongs.clear();
					selectedSongs.addAll(songs);
				}
				refresh();
			} else if (type == 2 && videoItems != null) {
				if (videoItems.size() == selectedVideos.size()) {
					selectedVideos.clear();
				} else {
					selectedVideos.clear();
					selectedVideos.addAll(videoItems);
				}
				refresh();
			}
			break;
		case R.id.txt_del:// 删除操作

			// The dialog opens if either selection is non-empty, but on confirm only the selection
			// that matches type is processed.
			if (!selectedSongs.isEmpty() || !selectedVideos.isEmpty()) {
				ConfirmDialog dialog = new ConfirmDialog(NodifyDownActivity.this);
				dialog.setMessage("确认删除所选文件");
				dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {

					@Override
					public void onConfirm() {
						// Each selected item goes to the service with 1 for songs or 2 for videos,
						// then the selection is cleared so the title falls back to "批量操作".
						if (type == 1) {

							if (selectedSongs != null && !selectedSongs.isEmpty()) {
								for (SongItem item : selectedSongs) {
									downloadService.deleteDownload(item, 1);

								}
								selectedSongs.clear();
								refresh();
							}
						} else if (type == 2) {
							if (selectedVideos != null && !selectedVideos.isEmpty()) {

								for (PlayListItem item : selectedVideos) {
									downloadService.deleteDownload(item, 2);

								}
								selectedVideos.clear();
								refresh();
							}
						}
					}
				});

				dialog.show();

			} else {
				showToast("您没有选中删除文件");
			}
			break;

		default:
			break;
		}
	}

}
