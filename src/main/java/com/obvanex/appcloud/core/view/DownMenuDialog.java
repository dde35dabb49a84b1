/*
 * A full-screen action menu for one song in the downloads list. showMusic stores the song and
 * shows the menu. Each button tap first dismisses the menu and then does one of four things:
 * shares the song through the share API, posts an add-to-favorites request and toasts the server's
 * notice, opens a ringtone URL through the activity's launcher, or hands the song to the delete
 * listener. Share and ring cast the context to AppcloudActivity, so the dialog must be built with
 * that activity.
 */
package com.obvanex.appcloud.core.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.HttpTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownMenuDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private SongItem music;
	private OnDeleteListener listener;
	
	public DownMenuDialog(final Context context) {
		super(context,R.style.my_dialog);
		this.context = context;
		View view = View.inflate(context, R.layout.popupwindow_down_menu, null);
		// Both the content view and the window are set to match parent, so the menu fills the
		// screen instead of wrapping its buttons.
		setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.txt_share).setOnClickListener(this);
		view.findViewById(R.id.txt_store).setOnClickListener(this);
		view.findViewById(R.id.txt_del).setOnClickListener(this);
		view.findViewById(R.id.txt_ring).setOnClickListener(this);
		view.findViewById(R.id.txt_cancel).setOnClickListener(this);
		view.findViewById(R.id.root).setOnClickListener(this);
		
		
	}
	
	/**
	 * Call this rather than show(), because every action reads the stored song.
	 */
	public void showMusic(SongItem music) {
		this.music = music;
		show();
	}
	
	
	public void onClick(View v) {
		// Dismissing before the switch means cancel and the root layout need no case of their own,
		// since all they do is close the menu.
		dismiss();
		switch (v.getId()) {
		case R.id.txt_share: {
			UmengShare_API umengshare = (UmengShare_API) ((AppcloudActivity) context).uiManager
					.getApi("uMengShare");
			JSONObject params = new JSONObject();
			final String title = "音乐分享";
			try {
				params.put("message", music.getTitle() + " " + music.getSinger());
				params.put("title", title);
				params.put("url", music.getUrl());
				params.put("downloadurl", music.getUrl());
				params.put("img_url", music.getImageUrl());
				params.put("type", 2);

				JSONObject cmsInfo = new JSONObject();
				cmsInfo.put("play_url", music.getUrl());
				cmsInfo.put("author", music.getSinger());
				cmsInfo.put("title", music.getTitle());
				params.put("musiccontent", cmsInfo);

				umengshare.setContent(params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			umengshare.setContent("");
			break;
		}
		case R.id.txt_store: {
			// Builds the favorites request from the song's prefix and query parameters, the
			// URL-encoded song URL and the device IMSI; for example, prefix P and param a=1 give
			// P/favorites_ajax.php?a=1&op=add&type=1&url=...&IMSI=...
			String collectUrl = music.urlPrefix + "/favorites_ajax.php?"
					+ music.param
					+ "&op=add&type=1&url="
					+ URLEncoder.encode(music.getUrl()) + "&IMSI="
					+ DeviceInfo.getImsi();
			new HttpTask(context, "", new HttpHelper.ResultListener() {

				public void onComplete(Object result, Object args) {
					if (null != result) {
						JSONObject jsonObj;
						try {
							// The response is parsed as a JSON string, and its notice field is
							// shown, or a fixed fallback text when that field is absent; a parse
							// error shows no toast.
							jsonObj = new JSONObject((String) result);
							Toast.makeText(
									context,
									jsonObj.optString("notice",
											"收藏失败"),
									Toast.LENGTH_SHORT).show();
							Log.e("DD", "result=" + URLDecoder.decode(jsonObj.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			}).execute(new String[]{collectUrl});
			break;
		}
		case R.id.txt_ring: {
			// The ringtone URL joins the prefix, the query parameters and the song id, and the
			// activity's launcher opens it in ring mode.
			String url = music.urlPrefix + "/rings?"
					+ music.param + "&ringid="
					+ music.getSongId();
			((AppcloudActivity)context).appLauncher.dispatch(url, AppConfig.RING_MODE);
			break;
		}
		case R.id.txt_del: {
			if(listener != null){
				listener.onDelete(music);
			}
			break;
		}
		}
	}
	
	public void setDeleteListener(OnDeleteListener listener){
		this.listener = listener;
	}

	
	
	
	public interface OnDeleteListener{
		public void onDelete(SongItem item);
	}
}
