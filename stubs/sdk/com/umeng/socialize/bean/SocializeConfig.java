// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The platforms of the share board, their handlers and the listeners of the shares. */
public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	private final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
	private final Map<SHARE_MEDIA, UMSsoHandler> ssoHandlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
	/** The listener of the shares from the open board, kept until cleanListeners. */
	public SocializeListeners.SnsPostListener listener;

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	/** The given platforms come first on the board, in this order. */
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		List<SHARE_MEDIA> first = Arrays.asList(platforms);
		order.removeAll(first);
		order.addAll(0, first);
	}

	/** The platforms the board offers, in order. */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(order);
		platforms.removeAll(removed);
		return platforms;
	}

	/** Adds the handler's platform back to the board. */
	public void addSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.platform, handler);
		removed.remove(handler.platform);
	}

	public void removeSsoHandler(SHARE_MEDIA platform) {
		ssoHandlers.remove(platform);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : ssoHandlers.values()) {
			if (handler.getRequestCode() == requestCode)
				return handler;
		}
		return null;
	}

	public void cleanListeners() {
		listener = null;
	}
}
