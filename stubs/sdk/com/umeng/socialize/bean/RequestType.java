// Stand-in for the Umeng social SDK (com.umeng.socialize), written for this app: no network.
package com.umeng.socialize.bean;

/** The kind of service a descriptor asks for. */
public enum RequestType {
	SOCIAL
}
