/*
 * Keeps one process-wide play list of PlayListItem entries built from JSON "attributes" arrays,
 * and starts the video player on that list. addToPlayList and removeFromPlayList are static and
 * edit the shared list. playMovie and downloadMovie need an instance bound to an AppcloudActivity.
 * Entries are keyed by movieId: adding an id that is already listed moves it to the end. playMovie
 * hands the whole list, plus the position of the requested id, to VideoPlayerActivity.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.VideoPlayerActivity;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayListManager {
	/**
	 * Shared by all instances and by the static calls. Each item is added only after its movieId
	 * passes the non-empty check, and the equals calls in the search loops rely on that.
	 */
	public static ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
	public static String VIDEO_TYPE = "video";
	public AppcloudActivity activity;
	
	/***
	 * 构造方法
	 * @param activity
	 */
	public PlayListManager(AppcloudActivity activity) {
		this.activity = activity;
	}
	
	/***
	 * 向播放列表中添加电影，如果已经在列表将其删除后再重新添加
	 * @param dataset
	 */
	public static void addToPlayList(JSONObject dataset) {
		if(dataset != null) {
			try {
				// getJSONArray throws when "attributes" is missing or is not an array; the catch
				// below then prints the trace and nothing is added.
				JSONArray attributes = dataset.getJSONArray("attributes");
				if(attributes == null || attributes.length() == 0) {
					return;
				}

				JSONObject temp = null;				
				for(int i=0; i<attributes.length(); i++) {
					temp = JsonUtils.getObjectAt(attributes, i);
					if(temp == null) {
						continue;
					}
					
					// 创建播放电影实体
					PlayListItem item = new PlayListItem();
					
					// 设置电影实体属性
					item.setVideoType(temp.optString("videotype"));
					item.setArtist(temp.optString("singer"));
					item.setImg(temp.optString("img"));
					if (item.getType() != null && item.getType().equals("2")) {
						//http视频不添加imsi
						item.setUrl(temp.optString("url"));
					}else {
						// The IMSI is appended with "&", so a url "v?id=7" becomes "v?id=7&imsi="
						// followed by the IMSI.
						item.setUrl(temp.optString("url") + "&imsi=" + DeviceInfo.getImsi());
					}
					item.setName(temp.optString("name"));
					item.setCategory(temp.optString("category"));
					item.setMovieId(temp.optString("movieId"));
					// An item without movieId is skipped; the later attributes are still added.
					if(item.getMovieId() == null || item.getMovieId().length() == 0) {
						continue;
					}
					
					// 查找播放列表中是否存在，如果存在删除
					for(int k = 0; k < playList.size(); k++) {
						// Only the first match is removed, and every add removes the old entry
						// first, so an id appears at most once. For example, adding B to [A,B,C]
						// gives [A,C,B].
						if(playList.get(k).getMovieId().equals(item.getMovieId())) {
							playList.remove(k);
							break;
						}
					}
					
					// 添加电影
					playList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 播放电影
	 * @param dataset
	 */
	public void playMovie(JSONObject dataset) {
		if(dataset == null) {
			return;
		}

		String movieId = JsonUtils.getString(dataset, "movieId", "");
		if(movieId.length() <= 0) {
			return;
		}
		
		int selPosition = -1;	// 当前选中的电影
		for(int i=0; i<playList.size(); i++) {
			// Linear search for the first entry with this id: with list [A,B,C] and movieId B,
			// selPosition becomes 1. An id that is not in the list leaves -1, and no activity is
			// started.
			if(playList.get(i).getMovieId().equals(movieId)) {
				selPosition = i;
				break;
			}
		}
		
		if(selPosition >= 0) {
			Intent intent =new Intent(activity, VideoPlayerActivity.class);
			// The whole list goes into the intent, and play_id marks the start position within it.
			intent.putParcelableArrayListExtra("play_list", playList);
			intent.putExtra("play_id", selPosition);
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	/***
	 * 从播放列表中删除影片
	 * @param dataset
	 */
	public static void removeFromPlayList(JSONObject dataset) {
		if(dataset != null) {
			try {
				JSONObject movieId = new JSONObject();
				JSONArray attributes = dataset.getJSONArray("attributes");
				if(attributes == null) {
					return;
				}

				JSONObject temp = null;				
				for(int i=0; i<attributes.length(); i++) {
					temp = JsonUtils.getObjectAt(attributes, i);
					// isNull is true both for a missing key and for a JSON null, so such entries
					// are skipped.
					if(temp != null && !temp.isNull("movieId")) {
						String MOVIE_ID = JsonUtils.getString(temp, "movieId", "");
						for(int k = 0; k < playList.size(); k++) {
							if(playList.get(k).getMovieId().equals(MOVIE_ID)) {
								playList.remove(k);
								break;
							}
						}					
					}
				}
			} catch (Exception e) {
				// Any exception, not only JSONException, ends the loop; removals already done
				// before it stay in effect.
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 下载电影
	 * @param attr
	 */
	public void downloadMovie(JSONObject attr) {
		if(attr == null) {
			return;
		}
		
		PlayListItem item = new PlayListItem();
			
		// 设置电影实体属性
		item.setArtist(attr.optString("singer"));
		item.setImg(attr.optString("img"));
		item.setUrl(attr.optString("url"));
		item.setName(attr.optString("name"));
		item.setCategory(attr.optString("category"));
		item.setMovieId(attr.optString("movieId"));
		
		// 电影MOVIE_ID为空时返回
		if(item.getMovieId() == null || item.getMovieId().length() == 0) {
			return;
		}
		
		// 在播放列表中删除
		for(int k = 0; k < playList.size(); k++) {
			if(playList.get(k).getMovieId().equals(item.getMovieId())) {
				this.playList.remove(k);
				break;
			}
		}
			
		// 下载(不弹提示框)
		this.activity.uiManager.downloadManager.download(item, false, 2);
	}
}
