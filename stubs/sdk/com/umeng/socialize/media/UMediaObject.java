// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.media;

/** Something a share carries: its address, title and thumbnail. */
public abstract class UMediaObject {
	public String url;
	public String title;
	public String thumb;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
