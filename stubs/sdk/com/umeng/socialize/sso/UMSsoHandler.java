// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** A platform's handler; added to the SDK, it puts its platform on the share board. */
public class UMSsoHandler {
	public SHARE_MEDIA platform;
	public final String appId;

	public UMSsoHandler(SHARE_MEDIA platform, String appId) {
		this.platform = platform;
		this.appId = appId;
	}

	/** The request code of the platform's sign-in activity. */
	public int getRequestCode() {
		return 5650 + platform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().addSsoHandler(this);
	}

	/** The stand-in starts no sign-in activity, so no result is its own. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
