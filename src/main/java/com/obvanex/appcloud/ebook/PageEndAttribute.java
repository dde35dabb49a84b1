package com.obvanex.appcloud.ebook;

import java.io.Serializable;

/**
 * One button of the reader's end page: its target address, its label and whether it shows (1).
 */
public class PageEndAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private int showFlag;

	/**
	 * The setters take the attribute names (href, text, show), while the getters read back as url,
	 * title and showFlag.
	 */
	public void setHref(String href) {
		this.url = href;
	}

	public String getUrl() {
		return url;
	}

	public void setText(String text) {
		this.title = text;
	}

	public String getTitle() {
		return title;
	}

	public void setShow(int show) {
		this.showFlag = show;
	}

	public int getShowFlag() {
		return showFlag;
	}
}
