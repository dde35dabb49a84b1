// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {
	public UMVideo(String url) {
		this.url = url;
	}
}
