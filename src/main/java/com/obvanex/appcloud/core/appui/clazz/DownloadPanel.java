/*
 * Builds the downloads screen: three tabs over one inflated layout that list finished songs,
 * finished videos and running downloads, all read from the download service. tabIndex is shared by
 * onClick, updateTabs and the message handler. It decides which list is visible and whether
 * progress messages redraw anything. Play, start, pause and delete actions from the lists go back
 * to the service. The service reports changes through the handler that setAttribute gives it. show
 * and hide add the panel to the activity layout's middle section and remove it.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.core.view.ConfirmDialog;
import com.obvanex.appcloud.core.view.DownBaseView;
import com.obvanex.appcloud.core.view.DownDowningView;
import com.obvanex.appcloud.core.view.DownMenuDialog;
import com.obvanex.appcloud.core.view.DownMusicView;
import com.obvanex.appcloud.core.view.DownVideoView;
import com.obvanex.appcloud.download.DownloadTask;
import com.obvanex.appcloud.multimedia.PlayListManager;

import java.util.List;

import org.json.JSONObject;

public final class DownloadPanel extends AppUiBase implements OnClickListener{
	private AppcloudActivity activity;
	private View panelView;
	private TextView musicTab;
	private TextView videoTab;
	private TextView downingTab;
	private DownMusicView musicView;
	private DownVideoView videoView;
	private DownDowningView downingView;
	
	/**
	 * Selected tab: 1 music, 2 video, 3 running downloads; starting at 1 makes the music list the
	 * first one shown.
	 */
	private int tabIndex = 1;
	/**
	 * Source of every list and download action; updateTabs reads it without a null check, so it
	 * must be set before any refresh, the constructor's included.
	 */
	private DownloadMgrService downloadService;
	/**
	 * One dialog is reused for every song; each showMenu call replaces its delete listener.
	 */
	private DownMenuDialog musicMenu;
	
	// 0: refresh the current tab, 1: refresh the running downloads if that tab is shown
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				updateTabs();
				break;
			
			case 1:
				// Progress on other tabs is dropped; the running list is rebuilt anyway when tab 3
				// is opened through updateTabs.
				if(tabIndex == 3){
					downingView.setData(downloadService.getActiveSongs(), downloadService.getActiveVideos());
				}
				break;
			}
		}
	};
	public DownloadPanel(AppcloudActivity activity,DownloadMgrService service) {
		super(activity);
		this.activity = activity;
		this.downloadService = service;
		// Inflated without a parent, so nothing is on screen until show() places it in the layout.
		panelView = View.inflate(this.activity, R.layout.view_download, null);
		musicTab = (TextView) panelView.findViewById(R.id.txt_music);
		videoTab = (TextView) panelView.findViewById(R.id.txt_video);
		downingTab = (TextView) panelView.findViewById(R.id.txt_downing);
		musicMenu = new DownMenuDialog(this.activity);
		
		musicView = (DownMusicView) panelView.findViewById(R.id.view_music);
		videoView = (DownVideoView) panelView.findViewById(R.id.view_video);
		downingView = (DownDowningView) panelView.findViewById(R.id.view_downing);
		
		musicTab.setOnClickListener(this);
		videoTab.setOnClickListener(this);
		downingTab.setOnClickListener(this);
		
		
		downingView.setListener(new DownDowningView.ActionListener() {
			
			@Override
			public void onStateClick(DownloadItem item, int groupPosition) {
				// Status 1 or 3 hands the item back to the service with its group position. Status
				// 2 cancels the item's running task and ignores a missing one. Any other status
				// does nothing.
				if(item.getStatus() == 1 || item.getStatus() == 3){
					Toast.makeText(DownloadPanel.this.activity, "开启下载", Toast.LENGTH_SHORT).show();
					downloadService.addDownload(item, true, groupPosition);
				}else if(item.getStatus() == 2){
					Toast.makeText(DownloadPanel.this.activity, "暂停下载", Toast.LENGTH_SHORT).show();
					DownloadTask task = downloadService.findTask(item);
					if(task!=null){
						downloadService.cancelTask(task);
					}
				}
			}
			
			@Override
			public void onDeleteClick(final DownloadItem item, final int groupPosition) {
				ConfirmDialog dialog = new ConfirmDialog(DownloadPanel.this.activity);
				dialog.setMessage("您确认删除正在下载的"+"内容？");
				dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {							
					@Override
					public void onConfirm() {						
						// Runs only after the user confirms; item and groupPosition are final so
						// this listener can use them.
						downloadService.deleteDownload(item, groupPosition);
					}
				});
				dialog.show();
			}
		});
		musicView.setCallback(new DownBaseView.Callback() {
			
			@Override
			public void playAll() {
				List<SongItem> items = downloadService.getFinishedSongs();
				if(items == null || items.isEmpty()){
					return;
				}
				// Walks from the last finished song to the first, so the list's first song is the
				// last one added before the playlist is saved and position 0 played.
				for(int i = items.size() -1 ; i >= 0; i--){
					SongItem item = items.get(i);
					PlayListManager.getInstance().addSong(item, true);
				}
				PlayListManager.getInstance().savePlaylist(PlayListManager.getInstance().getPlaylist());
				activity.uiManager.audioApi.playPos(0);
			}
			
			@Override
			public void play(DownloadItem item) {
				// Music tab items are SongItem instances, so the cast holds for them.
				SongItem songItem = (SongItem) item;
				PlayListManager.getInstance().addSong(songItem, true);
				PlayListManager.getInstance().savePlaylist(PlayListManager.getInstance().getPlaylist());
				activity.uiManager.audioApi.playPos(0);
				((Audio_API)activity.uiManager.getApi(Audio_API.INTERFACE_NAME)).expand();
			}
			
			@Override
			public void showMenu(DownloadItem item) {
				musicMenu.showMusic((SongItem) item);
				musicMenu.setDeleteListener(new DownMenuDialog.OnDeleteListener() {
					
					@Override
					public void onDelete(SongItem item) {
						// Menu deletions always pass group 1, unlike the running list, which
						// passes its own group position.
						downloadService.deleteDownload(item , 1);
					}
				});
			}
		});
		updateTabs();
	}
	
	
	public void show(){
		activity.layout.addViewToSection(SectionLayout.middleTag, -1, panelView);
	}
	
	public Handler getHandler(){
		return handler;
	}

	public void hide(){
		activity.layout.removeViewFromSection(SectionLayout.middleTag, panelView);
	}

	/**
	 * The layout's downloaderview node: the panel takes the middle section (once), shows the lists
	 * and from now on hears the service's changes and progress.
	 */
	public void setAttribute(JSONObject attributes){
		// A repeated call while attached skips show(), so the view is not added to the section
		// twice.
		if(panelView.getParent() == null){
			show();
		}
		if(downloadService != null){
			downloadService.setHandler(handler);
		}
		updateTabs();
	}

	/** The download service, once bound (DownloadMgrConnection): a panel already shown hears it from now on. */
	public void setService(DownloadMgrService service){
		downloadService = service;
		if(panelView.getParent() != null){
			// Reuses setAttribute to register the handler with the new service and redraw; a
			// detached panel waits for its next setAttribute.
			setAttribute(null);
		}
	}
	
	public static void release() {
	}

	public void refresh() {
		updateTabs();
	}

	/**
	 * Everything is hidden and unselected first, so exactly one list and tab end up shown for tab
	 * 1, 2 or 3; any other tabIndex leaves all hidden. Finished songs and videos are fetched on
	 * every call, even for tab 3.
	 */
	private void updateTabs(){
		musicView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		downingView.setVisibility(View.GONE);
		
		musicTab.setSelected(false);
		videoTab.setSelected(false);
		downingTab.setSelected(false);
		
		List<SongItem> musics = downloadService.getFinishedSongs();
		List<PlayListItem> videos = downloadService.getFinishedVideos();
		switch (tabIndex) {
		case 1:
			musicView.setItems(musics);
			musicView.setVisibility(View.VISIBLE);
			musicTab.setSelected(true);
			break;
		case 2:
			videoView.setItems(videos);
			videoTab.setSelected(true);
			videoView.setVisibility(View.VISIBLE);
			break;
		case 3:
			downingView.setData(downloadService.getActiveSongs(), downloadService.getActiveVideos());
			downingTab.setSelected(true);
			downingView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_music:
			// Returning early stops the same click from also toggling the checked mode of the
			// music list it just showed.
			if(tabIndex != 1){
				tabIndex = 1;
				updateTabs();
				return;
			}
			// clicking the active music tab toggles its checked mode
			musicView.setChecked(!musicView.isChecked());
			break;
		case R.id.txt_video:
			if(tabIndex != 2){
				tabIndex = 2;
				updateTabs();
			}
			break;
		case R.id.txt_downing:
			if(tabIndex != 3){
				tabIndex = 3;
				updateTabs();
			}
			break;
		}
	}
}
