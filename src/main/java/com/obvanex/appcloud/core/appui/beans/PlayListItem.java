/*
 * Adds video fields to the download item and makes it Parcelable, so a play list can pass between
 * activities. writeToParcel and CREATOR move the base fields through their getters and setters,
 * then the four video fields, in one fixed order.
 */
package com.obvanex.appcloud.core.appui.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of the video play list (video.addPlaylist) and of the video downloads. Parcelable:
 * VideoPlayerActivity gets the list as "play_list". videotype "2" is a third-party page URL.
 */
public class PlayListItem extends DownloadItem implements Parcelable {

	private static final long serialVersionUID = 1L;

	private String videoType;
	private String img;
	private String category;
	private String movieId;

	public String getTitle() {
		return getName();
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getType() {
		return videoType;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImageUrl() {
		return img;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getMovieId() {
		return movieId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getUrl());
		out.writeString(getName());
		out.writeString(getArtist());
		out.writeString(getSuffix());
		out.writeInt(getStatus());
		out.writeLong(getTotalSize());
		out.writeLong(getDownloadedSize());
		out.writeString(videoType);
		out.writeString(img);
		out.writeString(category);
		out.writeString(movieId);
	}

	public static final Parcelable.Creator<PlayListItem> CREATOR = new Parcelable.Creator<PlayListItem>() {
		@Override
		public PlayListItem createFromParcel(Parcel in) {
			// Builds the item with the no-argument constructor. The base fields are private to
			// DownloadItem, so they are set through setters.
			PlayListItem item = new PlayListItem();
			item.setUrl(in.readString());
			item.setName(in.readString());
			item.setArtist(in.readString());
			item.setSuffix(in.readString());
			item.setStatus(in.readInt());
			item.setTotalSize(in.readLong());
			item.setDownloadedSize(in.readLong());
			item.videoType = in.readString();
			item.img = in.readString();
			item.category = in.readString();
			item.movieId = in.readString();
			return item;
		}

		@Override
		public PlayListItem[] newArray(int size) {
			return new PlayListItem[size];
		}
	};
}
