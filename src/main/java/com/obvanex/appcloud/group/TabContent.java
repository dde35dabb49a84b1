/*
 * A parcelable tab entry holding a title, a url and a map of extra strings, so lists of tabs can
 * travel inside an Intent.
 */
package com.obvanex.appcloud.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TabContent implements Parcelable {

	public String title;
	public String url;

	public HashMap<String, String> extras;

	public TabContent() {

	}

	public TabContent(Parcel in) {
		title = in.readString();
		url = in.readString();
		// Fields are read in exactly the order writeToParcel writes them: title, url, then the
		// map.
		extras = in.readHashMap(HashMap.class.getClassLoader());
	}

	public final void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return this.title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeMap(extras);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild each parceled entry on the receiving
	 * side.
	 */
	public static final Parcelable.Creator<TabContent> CREATOR = new Creator<TabContent>() {

		@Override
		public TabContent createFromParcel(Parcel source) {
			return new TabContent(source);
		}

		@Override
		public TabContent[] newArray(int size) {
			return new TabContent[size];
		}
	};

}
