// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** What one platform gets: text, title, link and one media (an image, music or a video). */
public class BaseShareContent extends UMediaObject {
	public final SHARE_MEDIA platform;
	public String shareContent;
	public String targetUrl;
	public UMediaObject shareMedia;

	public BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareImage(UMImage image) {
		shareMedia = image;
	}
}
