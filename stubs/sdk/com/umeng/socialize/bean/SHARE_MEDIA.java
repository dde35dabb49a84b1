// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.bean;

/** The share platforms, in the share board's default order. */
public enum SHARE_MEDIA {
	SINA, WEIXIN, TENCENT, WEIXIN_CIRCLE, SMS, QQ, QZONE, RENREN, DOUBAN, EMAIL
}
