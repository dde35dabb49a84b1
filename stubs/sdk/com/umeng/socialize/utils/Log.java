// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.utils;

/** The SDK's log switch: with it on, the stand-in logs each share it reports. */
public class Log {
	public static boolean LOG = false;
}
