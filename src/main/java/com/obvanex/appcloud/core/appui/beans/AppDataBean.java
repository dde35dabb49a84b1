package com.obvanex.appcloud.core.appui.beans;

import java.io.Serializable;

/** One loaded JSON document (app data, page node or layout) with its cache key. */
public class AppDataBean implements Serializable {
	/**
	 * Fixed so that stored beans still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String key;
	private String json;
	private String relatedId;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the text stored by setJson.
	 */
	public String getData() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/** The built-in layout this bean was made from. */
	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}
}
