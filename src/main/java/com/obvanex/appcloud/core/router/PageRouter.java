package com.obvanex.appcloud.core.router;

/** The window to return to: windows above it close as they come back to the front. */
public final class PageRouter {
	/**
	 * One shared instance, so every window reads and sets the same target.
	 */
	private static final PageRouter instance = new PageRouter();
	/** Part of the url of the window to return to, or null. */
	public String target;

	public static PageRouter getInstance() {
		return instance;
	}
}
