/*
 * Handles WebView chrome events for a BrowserView. It ends the pull-to-refresh state when loading
 * reaches 100, doubles the app cache quota on request, passes page titles to the activity, and
 * plays HTML5 video full screen. For video, onShowCustomView takes the focused VideoView out of
 * the supplied frame, switches to landscape and makes the video the activity's content.
 * exitCustomView reverses this by restoring portrait and the activity layout. videoView and
 * customViewCallback are non-null only while a video is shown.
 */
package com.obvanex.appcloud.core.layout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obvanex.appcloud.app_imusicapp8045.R;

/**
WebChrome事件
*/

public final class WebChromeHandler extends WebChromeClient {
    /**
     * onReceivedTitle accepts a null owner.
     */
    private final BrowserView owner;
    private final PullToRefreshWebView webView;
    
    /**
     * The constructor is package-private, so only classes in this package can create the handler.
     */
    WebChromeHandler(BrowserView owner, PullToRefreshWebView webView) {
        this.owner = owner;
        this.webView = webView;
    }
    
    /**通知应用当前页面的载入进度，载入完成时值为100*/
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            // Earlier progress values are only logged and leave the refresh indicator running.
            webView.onRefreshComplete();
        }
        Log.i("TAG", "page loading progress : " + newProgress);
        super.onProgressChanged(view, newProgress);
    }
    
    @Override
    public final void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(spaceNeeded, quota, quotaUpdater);
        // For example, a request that needs 5 MB sets a quota of 10 MB.
        quotaUpdater.updateQuota(2L * spaceNeeded);
    }
    
    /**通知应用当前网页的标题*/
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // The activity title uses the view's current title, or an empty string, while the title
        // bar below gets the title argument.
        String pageTitle = view.getTitle();
        if (pageTitle == null) {
            pageTitle = "";
        }
        Log.i("TAG", "error------------: " + (owner == null));
        if (owner != null) {
            this.owner.activity.setTitle(pageTitle);
            // When the current node equals the external-link node string, ignoring case, the title
            // bar also shows the page title.
            String pageCall = owner.activity.dataLoader.currentNode;
            if (pageCall != null) {
                if (pageCall.equalsIgnoreCase(owner.activity.getString(R.string.external_link_node))) { // 打开外链
                    owner.activity.uiManager.titleBar.setTitle(title);
                }
            }
        }
        super.onReceivedTitle(view, title);
    }
    
    /**全屏播放视频*/
    private VideoView videoView;
    /**
     * Kept from onShowCustomView until exitCustomView so the WebView can be told that the custom
     * view closed.
     */
    WebChromeClient.CustomViewCallback customViewCallback = null;
    public final boolean isCustomViewShowing() {
        // True only from the moment onShowCustomView takes a video until exitCustomView releases
        // it.
        return videoView != null;
    }
    @Override
    public final void onHideCustomView() {
        super.onHideCustomView();
        // super runs first and the local teardown follows; exitCustomView does nothing when no
        // video is held.
        exitCustomView();
    }
    
    public final void exitCustomView() {
        if (videoView != null) {
            // The WebView is notified first, and then the video view is taken out of the
            // activity's content frame.
            customViewCallback.onCustomViewHidden();
            ViewGroup frame = (ViewGroup) owner.activity.findViewById(android.R.id.content);
            for (int i = 0; i < frame.getChildCount(); i++) {
                if (frame.getChildAt(i) == videoView) {
                    frame.removeView(videoView);
                }
            }
            ((Activity) videoView.getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Setting the activity's main layout as content again replaces the full-screen video.
            owner.activity.setContentView(owner.activity.layout);
            // Clearing both fields makes a repeated call a no-op, for example completion after
            // onHideCustomView.
            videoView = null;
            customViewCallback = null;
        }
    }
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
        // Only a FrameLayout whose focused child is a VideoView is handled; any other custom view
        // is ignored once super has run.
        if (!(view instanceof FrameLayout)) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) view;
        if (!(frameLayout.getFocusedChild() instanceof VideoView)) {
            return;
        }
        // A video that is already showing is torn down first, so at most one is held.
        if (videoView != null) {
            exitCustomView();
        }
        this.customViewCallback = customViewCallback;
        videoView = (VideoView) frameLayout.getFocusedChild();
        // The video has to leave its frame before it can become the activity's content, because a
        // view can have only one parent.
        frameLayout.removeView(videoView);

        ((Activity) view.getContext()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        owner.activity.setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the normal layout is restored.
                exitCustomView();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                exitCustomView();
                // Returning false makes the player also call its completion listener; that second
                // exitCustomView is then a no-op because the fields are already cleared.
                return false;
            }
        });
        videoView.start();
    }
}
