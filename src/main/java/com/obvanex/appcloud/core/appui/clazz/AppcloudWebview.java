/*
 * A WebView subclass that records a destroyed flag and ignores chrome-client changes, reloads,
 * page loads and touches once it is set. Reloads and page loads are posted to the view's message
 * queue instead of running at once. When NetworkUtil.useProxy() is true, each load also sends a
 * header map built from the URL and device values. Touch streams are split between the WebView and
 * the layout of the hosting AppcloudActivity: a down goes to both, a horizontal move past a
 * threshold hands the gesture to the layout, and up and cancel reach the layout only after such a
 * handoff.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.NetworkUtil;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.UrlUtils;
import com.obvanex.appcloud.core.layout.LocalLayoutFactory;

import java.util.HashMap;
import java.util.Map;

public class AppcloudWebview extends WebView {
    /**
     * Kept so getChromeClient can return it; after destroy, new clients are dropped and the last
     * accepted one stays here.
     */
    private WebChromeClient chromeClient = null;
    private boolean destroyed = false; // Destroy标志位
    /**
     * Set at once, before the load is posted, so it already holds the URL while the load is still
     * waiting in the queue. Rejected URLs leave it unchanged.
     */
    public String lastLoadUrl = ""; // 标识最后一个loadUrl

    public final String getLastLoadUrl() {
        return lastLoadUrl;
    }

    public AppcloudWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 记录 Chrome Client
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (!destroyed) {
            chromeClient = client;
            super.setWebChromeClient(chromeClient);
        }
    }

    public final WebChromeClient getChromeClient() {
        return chromeClient;
    }

    // 析构（标注）
    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    // 重载
    @Override
    public void reload() {
        if (!destroyed) {
            this.post(new Runnable() {
                @Override
                public final void run() {
                    // The qualified super call reaches WebView.reload directly; calling the
                    // overridden reload here would post again and never load.
                    AppcloudWebview.super.reload();
                }
            });
        }
    }

    // 是否已销毁
    public final boolean isDestroyed() {
        return destroyed;
    }

    // <<< 重载一下，配合代理使用
    @Override
    public void loadUrl(final String url) {
        // Null URLs, URLs shorter than four characters (for example "abc") and URLs that
        // LocalLayoutFactory.isLocalLayout accepts are dropped without any log or load.
        if (!destroyed && url != null && url.length() >= 4 && !LocalLayoutFactory.isLocalLayout(url)) {
            lastLoadUrl = url;
            this.post(new Runnable() {
                @Override
                public final void run() {
                    Log.i("AppcloudWebview", "finally loadUrl:" + url);
                    if (NetworkUtil.useProxy()) { // <<< 必须代理
                        // The headers are built when the runnable runs, not when it is posted, so
                        // the timestamp and token match the moment of the actual request.
                        AppcloudWebview.super.loadUrl(url, buildRequestHeaders(url));
                    } else {
                        AppcloudWebview.super.loadUrl(url); // <<< 直接加载
                    }
                }
            });
        }
    }

    // 自动构建 Header
    public static Map<String, String> buildRequestHeaders(String url) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The timestamp is in whole seconds: 12345678 ms becomes "12345". The same string goes
        // into the timestamp header and into the token, so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // String.replace swaps every occurrence of the host text in the URL for the fixed address,
        // not only the first; " HTTP/1.1" is appended.
        extraHeaders.put("Get", url.replace(UrlUtils.getHost(url), "203.0.113.10") + " HTTP/1.1");
        extraHeaders.put("spid", "YOUR_SPID");
        extraHeaders.put("Host", UrlUtils.getHost(url));
        extraHeaders.put("x-up-calling-line-id", NetworkUtil.getCallingLineId());
        extraHeaders.put("User-Agent", android.os.Build.MODEL);
        extraHeaders.put("timestamp", timestamp);
        extraHeaders.put("token", NetworkUtil.generateToken(timestamp, url));
        extraHeaders.put("imsi", DeviceInfo.getImsi());
        return extraHeaders;
    }

    // <<< Touch事件 >>>
    private float downX;
    private float downY;
    private boolean touchInProgress = false; // 事件捕获成功，事件派发中
    /**
     * When false, a down is not forwarded and moves are never classified. touchInProgress then
     * stays true after a down, so up and cancel never reach the layout either.
     */
    private boolean interceptTouch = true; // 拦截布局的Touch事件[可选]

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!destroyed) {
            // WebView always handles the event first, whatever is forwarded below, and its result
            // is what this method returns.
            final boolean result = super.onTouchEvent(event);

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchInProgress = true;

                // 给布局
                if (interceptTouch) {
                    // The context must be an AppcloudActivity; any other context makes this cast
                    // throw.
                    AppcloudActivity activity = (AppcloudActivity) getContext();
                    activity.layout.onTouchEvent(event);

                    // 为拦截布局 touch记录坐标值
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!touchInProgress) { // 被别人处理了
                    // 给布局
                    AppcloudActivity activity = (AppcloudActivity) getContext();
                    activity.layout.onTouchEvent(event);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (interceptTouch) { // 支持拦截布局 touch

                    final float moveX = event.getRawX();
                    final float moveY = event.getRawY();
                    final float distanceX = Math.abs(moveX - downX);
                    final float distanceY = Math.abs(moveY - downY);

                    // X轴滑动长度 超过阈值，并且大于y轴，则认为是横向滑动
                    int minDistance = DisplayUtils.dpToPx(100); // 最小滑动距离
                    // Example: if dpToPx(100) gives 200, a move of 250 across and 40 down counts
                    // as horizontal; 150 across does not. The classification is redone on every
                    // move, so a later move can hand the gesture back to the WebView.
                    if (distanceX > minDistance && distanceX > distanceY) { // 横向滑动
                        // 给布局
                        touchInProgress = false;

                        AppcloudActivity activity = (AppcloudActivity) getContext();
                        activity.layout.onTouchEvent(event);
                    } else { // 垂直滑动
                        // 给WebView
                        touchInProgress = true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (!touchInProgress) { // 被别人处理了
                    // 给布局
                    AppcloudActivity activity = (AppcloudActivity) getContext();
                    activity.layout.onTouchEvent(event);
                }
                break;
            }
            default:
                break;
            }

            return result;
        }
        // After destroy, no event reaches WebView or the layout, and the view reports every event
        // as unhandled.
        return false;
    }

    public final void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }
}
