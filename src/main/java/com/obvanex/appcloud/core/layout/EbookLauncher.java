/*
 * Turns a JSON description of an e-book into an EbookInfo record and starts EbookReaderActivity
 * with it. openEbook copies the book URL, the title and the optional button and footer settings
 * into the ebookInfo field. It wraps each button's settings in a PageEndAttribute and passes
 * everything as intent extras. The AppcloudActivity given to the constructor both builds the
 * intent and starts it.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.EbookReaderActivity;
import com.obvanex.appcloud.core.data.EbookInfo;
import com.obvanex.appcloud.ebook.PageEndAttribute;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

public final class EbookLauncher {

    public static String ebookType = "ebook";

    private AppcloudActivity activity;

    /**
     * The same object is reused by every openEbook call. When a later JSON omits bookoptions or a
     * button, the fields it would have set keep their earlier values.
     */
    public EbookInfo ebookInfo;

    public EbookLauncher(AppcloudActivity activity){
        this.activity = activity;
        this.ebookInfo = new EbookInfo(activity);
    }

    public final void openEbook(JSONObject json) {
        // A null json does nothing, and no activity is started.
        if (json!=null) {
            EbookInfo info = this.ebookInfo;

            // A missing bookUrl is stored as null. A missing title falls back to a fixed default
            // string.
            String url = JsonUtils.getString(json, "bookUrl", (String) null);
            info.bookUrl = url;

            String title = JsonUtils.getString(json, "bookTitle", "随意阅读");
            info.bookTitle = title;

            // When bookoptions is absent, the footer and button fields are not touched.
            JSONObject options = JsonUtils.getObject(json, "bookoptions");
            if(options != null){
                JSONObject btn1 = JsonUtils.getObject(options, "client_download_button");
                JSONObject btn2 = JsonUtils.getObject(options, "book_link_button");

                // show_footer_page and each button's show flag read as 0 when absent.
                int showFooter = JsonUtils.getInt(options, "show_footer_page", 0);
                info.showFooterPage = showFooter;

                if(btn1 != null){
                    String href = JsonUtils.getString(btn1, "href", (String)null);
                    info.downloadHref = href;

                    String text = JsonUtils.getString(btn1, "text", (String)null);
                    info.downloadText = text;

                    int show = JsonUtils.getInt(btn1, "show", 0);
                    info.downloadShow = show;
                }
                if(btn2 != null){
                    String href = JsonUtils.getString(btn2, "href", (String)null);
                    info.linkHref = href;

                    String text = JsonUtils.getString(btn2, "text", (String)null);
                    info.linkText = text;

                    int show = JsonUtils.getInt(btn2, "show", 0);
                    info.linkShow = show;
                }
            }

            this.ebookInfo = info;

            // Each button's href, text and show flag are packed into one PageEndAttribute so the
            // reader gets them as a single extra.
            PageEndAttribute downloadButton = new PageEndAttribute();
            PageEndAttribute linkButton = new PageEndAttribute();

            downloadButton.setHref(this.ebookInfo.downloadHref);
            downloadButton.setText(this.ebookInfo.downloadText);
            downloadButton.setShow(this.ebookInfo.downloadShow);

            linkButton.setHref(this.ebookInfo.linkHref);
            linkButton.setText(this.ebookInfo.linkText);
            linkButton.setShow(this.ebookInfo.linkShow);

            // The extras use the same keys as the JSON fields they came from.
            Intent intent = new Intent(activity, EbookReaderActivity.class);
            intent.putExtra("bookUrl", this.ebookInfo.bookUrl);
            intent.putExtra("bookTitle", this.ebookInfo.bookTitle);
            intent.putExtra("client_download_button", downloadButton);
            intent.putExtra("book_link_button", linkButton);
            intent.putExtra("show_footer_page", this.ebookInfo.showFooterPage);

            activity.startActivity(intent);
            // Called right after startActivity, so the move into the reader uses the platform
            // slide animations.
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
