package com.obvanex.appcloud.download;

import java.util.HashMap;
import java.util.Map;

/** When each push message (by its id) reached the notification bar. */
public final class NotificationTimes {

	/**
	 * A plain HashMap with no locking. Callers on more than one thread have to synchronize
	 * themselves.
	 */
	public static final Map<String, Long> timestamps = new HashMap<String, Long>();
}
