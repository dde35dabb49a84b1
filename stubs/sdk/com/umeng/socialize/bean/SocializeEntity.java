// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

/** One share as it was posted: the service, the platform and the content sent to it. */
public class SocializeEntity {
	public final String descriptor;
	public final SHARE_MEDIA platform;
	public final BaseShareContent content;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform, BaseShareContent content) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.content = content;
	}
}
