/*
 * Fills the fragment with a full-size WebView that runs JavaScript and loads the bundled
 * error.html page, optionally exposing a Java helper object to the page's scripts.
 */
package com.obvanex.appcloud.core.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class ErrorFragment extends Fragment {

    private JsErrorHelper errorHelper;

    public ErrorFragment(JsErrorHelper errorHelper) {
        super();
        this.errorHelper = errorHelper;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // The helper is optional: with null nothing is bound, and errHelper is undefined on the
        // page.
        if (errorHelper != null) {
            webView.addJavascriptInterface(errorHelper, "errHelper");
        }
        webView.loadUrl("file:///android_asset/error.html");

        return webView;
    }

    public interface JsErrorHelper {
    }
}
