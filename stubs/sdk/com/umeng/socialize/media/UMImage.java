// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends UMediaObject {
	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, File file) {
		this.url = file.getAbsolutePath();
	}
}
