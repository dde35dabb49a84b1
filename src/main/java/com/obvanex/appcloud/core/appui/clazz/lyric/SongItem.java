/*
 * Holds a song from a page's song JSON on top of DownloadItem. Name, artist and url go through the
 * inherited setters; the other fields are public strings. Identity is the pair songId and
 * category: equals compares both with TextUtils.equals, which treats two nulls as equal, so songs
 * with the same pair are equal whatever their other fields.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import android.text.TextUtils;

import com.obvanex.appcloud.core.appui.beans.DownloadItem;

/**
 * 歌曲: 页面歌曲JSON的各项, 以songId+category区分; 名称和歌手即下载项的name/artist
 */
public class SongItem extends DownloadItem {

	private static final long serialVersionUID = 1L;

	public String songId;
	public String category;
	public String target;
	public String lyricUrl;
	public String imageUrl;
	public String urlPrefix;
	public String param;
	public String nodeHome;
	public String nodeSongLrc;
	public String nodeReview;

	/** 参数顺序同歌曲JSON: singer, name, url, songId, category, target, lyricUrl, imageUrl, url_prefix, param, nodehome, nodesonglrc, nodereview */
	public SongItem(String singer, String name, String url, String songId, String category, String target,
			String lyricUrl, String imageUrl, String urlPrefix, String param, String nodeHome, String nodeSongLrc,
			String nodeReview) {
		setArtist(singer);
		setName(name);
		setUrl(url);
		this.songId = songId;
		this.category = category;
		this.target = target;
		this.lyricUrl = lyricUrl;
		this.imageUrl = imageUrl;
		this.urlPrefix = urlPrefix;
		this.param = param;
		this.nodeHome = nodeHome;
		this.nodeSongLrc = nodeSongLrc;
		this.nodeReview = nodeReview;
	}

	public String getTitle() {
		return getName();
	}

	public String getSinger() {
		return getArtist();
	}

	public String getSongId() {
		return songId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** 歌曲页地址 */
	public String getPageUrl() {
		// The page address is the nodeHome field.
		return nodeHome;
	}

	/** 收藏状态等缓存的键 */
	public String getKey() {
		// Null parts become the text "null", so songId "42" with a null category gives "42_null".
		return songId + "_" + category;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SongItem)) {
			return false;
		}
		SongItem other = (SongItem) o;
		return TextUtils.equals(songId, other.songId) && TextUtils.equals(category, other.category);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal songs share songId and category and so hash the same key.
		return getKey().hashCode();
	}
}
