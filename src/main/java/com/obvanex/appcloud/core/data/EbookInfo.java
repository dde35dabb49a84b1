package com.obvanex.appcloud.core.data;

import android.content.Context;

/**
 * The book settings EbookLauncher copies from a native ebook link and hands to the reader.
 */
public final class EbookInfo {
	public String bookUrl;
	public String bookTitle;
	public int showFooterPage;
	public String downloadHref;
	public String downloadText;
	public int downloadShow;
	public String linkHref;
	public String linkText;
	public int linkShow;

	/**
	 * The context is not used; every field starts as null or 0.
	 */
	public EbookInfo(Context context) {
	}
}
