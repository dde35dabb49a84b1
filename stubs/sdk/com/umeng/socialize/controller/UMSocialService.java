// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.Log;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the share content, shows a board of the configured platforms and, for the platform
 * picked, reports that platform and the content meant for it to the share listener.
 */
public class UMSocialService {
	public final String descriptor;
	private String shareContent;
	private UMediaObject shareMedia;
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Map<SHARE_MEDIA, String> webSites = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private SocializeConfig config = SocializeConfig.getSocializeConfig();
	private SocializeListeners.UMShareBoardListener boardListener;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	/** The text shared where a platform has no content of its own. */
	public void setShareContent(String content) {
		shareContent = content;
	}

	/** A platform's content is kept for that platform; any other media is the default. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent)
			platformContents.put(((BaseShareContent) media).platform, (BaseShareContent) media);
		else
			shareMedia = media;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		webSites.put(platform, url);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
		boardListener = listener;
	}

	/** Shows the share board; the platform picked is shared at once. */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		config.listener = listener;
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = platforms.get(i).toString();
		AlertDialog board = new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postShare(platforms.get(which));
			}
		}).create();
		board.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (boardListener != null)
					boardListener.onShow();
			}
		});
		board.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (boardListener != null)
					boardListener.onDismiss();
			}
		});
		board.show();
	}

	/** Posts the platform's content (or the default text, link and media) to the board's listener. */
	public void postShare(SHARE_MEDIA platform) {
		BaseShareContent content = platformContents.get(platform);
		if (content == null) {
			content = new BaseShareContent(platform);
			content.setShareContent(shareContent);
			content.setTargetUrl(webSites.get(platform));
			content.setShareMedia(shareMedia);
		}
		if (Log.LOG)
			android.util.Log.i("umeng", "share to " + platform + ": " + content.shareContent);
		SocializeListeners.SnsPostListener listener = config.listener;
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, 200, new SocializeEntity(descriptor, platform, content));
		}
	}

	/** The user's page: the platforms an account could be bound on (no sign-in here). */
	public void openUserCenter(Context context, int... options) {
		List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = platforms.get(i).toString();
		new AlertDialog.Builder(context).setTitle(descriptor).setItems(names, null).show();
	}
}
