/*
 * Builds layout configuration JSON in code for three built-in relatedId values, so those screens
 * can be shown without any other layout data. isLocalLayout tells a caller whether an id is one of
 * them. wrapLocalLayout then returns an AppDataBean whose json holds a toolbar section, a webview
 * section or both for that id. Both methods compare ids without regard to case.
 */
package com.obvanex.appcloud.core.layout;

import android.util.Log;

import com.obvanex.appcloud.core.appui.beans.AppDataBean;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.LayoutStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对本地有默认布局的节点进行封装，目前包括：
 *      1:default_layout 需要给toolbar添加两个按钮;
 *      2:only_webview_layout 只包含一个显示的webview节点;
 *      3:downloader_layout, 需要给toolbar添加删除按钮，需要添加一个downloaderView节点，webview节点初始化为不显示；
 *
 */
public final class LocalLayoutFactory {

    /**
     * relatedId must not be null. Matching ignores case, so "Default_Layout" also returns true.
     */
    public static boolean isLocalLayout(final String relatedId){
        if (relatedId.equalsIgnoreCase("default_layout")
                || relatedId.equalsIgnoreCase("only_webview_layout")
                || relatedId.equalsIgnoreCase("downloader_layout")){
            return true;
        }
        return false;
    }

    /**
     * Always returns a bean with relatedId set. For an id outside the three known ones, this
     * method never sets its json.
     */
    public static AppDataBean wrapLocalLayout(final String relatedId){
        final AppDataBean data = new AppDataBean();
        data.setRelatedId(relatedId);
        if (relatedId.equalsIgnoreCase("default_layout")) {
            Log.i("LocalNodeWrapper", "wrap default layout");
            final JSONObject config = new JSONObject();
            final JSONObject homeConfig = new JSONObject();
            final JSONObject menuConfig = new JSONObject();
            final JSONArray content = new JSONArray();
            final JSONObject bottom = new JSONObject();
            final JSONObject layout = new JSONObject();
            try
            {
                // The home entry uses viewId and layout 3 with buttonType 0, and the menu entry
                // uses 1 with buttonType 2. Both carry the toolbar context value.
                homeConfig.put("viewId", 3);
                homeConfig.put("layout", 3);
                homeConfig.put("buttonType", 0);
                homeConfig.put("context", AppConfig.toolbarContext);
                menuConfig.put("viewId", 1);
                menuConfig.put("layout", 1);
                menuConfig.put("buttonType", 2);
                menuConfig.put("context", AppConfig.toolbarContext);
                // The content array is ordered home then menu. The result nests as {toolbarKey:
                // {top: {type, content}}}.
                content.put(homeConfig);
                content.put(menuConfig);
                bottom.put("type", AppConfig.toolbarContext);
                bottom.put("content", content);
                layout.put("top", bottom);
                config.put(LayoutStyle.toolbarKey, layout);
            }
            catch (JSONException e){
                e.printStackTrace();
                Log.i("LocalNodeWrapper", "insert default node exception:" + e.getMessage());
            }
            data.setJson(config.toString());
        }
        else if (relatedId.equalsIgnoreCase("only_webview_layout")) {
            Log.i("LocalNodeWrapper", "wrap webview layout");
            final JSONObject config = new JSONObject();
            final JSONObject layout = new JSONObject();
            try {
                // Only a visible webview section with a fixed background colour string is added;
                // this layout has no toolbar section.
                layout.put("visible", true);
                layout.put("bgColor", "0xffffffff");
                config.put(LayoutStyle.webviewKey, layout);
            }
            catch (JSONException exception){
                exception.printStackTrace();
            }
            data.setJson(config.toString());
        }
        else if (relatedId.equalsIgnoreCase("downloader_layout")) {
            Log.i("LocalNodeWrapper", "wrap download_mgr layout");
            final JSONObject config = new JSONObject();
            final JSONObject homeConfig = new JSONObject();
            final JSONObject deleteConfig = new JSONObject();
            final JSONObject menuConfig = new JSONObject();
            final JSONArray content = new JSONArray();
            final JSONObject bottom = new JSONObject();
            final JSONObject layout = new JSONObject();
            try{
                homeConfig.put("viewId", 3);
                homeConfig.put("layout", 3);
                homeConfig.put("buttonType", 0);
                homeConfig.put("context", AppConfig.toolbarContext);
                // Unlike the default layout, the home entry here also carries a text label.
                homeConfig.put("text", "下载管理");
                // The delete entry runs downloader.delete() through the script prefix and shows
                // the delete icon. It sets no buttonType.
                deleteConfig.put("viewId", 2);
                deleteConfig.put("layout", 2);
                deleteConfig.put("context", AppConfig.toolbarContext);
                deleteConfig.put("href", AppConfig.scriptPrefix + "downloader.delete()");
                deleteConfig.put("icon", AppConfig.iconPrefix + "delete");
                menuConfig.put("viewId", 1);
                menuConfig.put("layout", 1);
                menuConfig.put("buttonType", 2);
                menuConfig.put("context", AppConfig.toolbarContext);
                // The content order here is home, menu, delete.
                content.put(homeConfig);
                content.put(menuConfig);
                content.put(deleteConfig);
                bottom.put("type", AppConfig.toolbarContext);
                bottom.put("content", content);
                layout.put("top", bottom);
                config.put(LayoutStyle.toolbarKey, layout);
            }
            catch (JSONException e){
                e.printStackTrace();
                Log.i("LocalNodeWrapper", "insert default node exception:" + e.getMessage());
            }
            // The toolbar config is stored first, then re-parsed from the bean so the downloader
            // and webview sections can be added on top of it.
            data.setJson(config.toString());
            JSONObject downloaderConfig1 = null;
            try{
                downloaderConfig1 = new JSONObject(data.getData());
                // An empty downloaderView section is added, along with a webview section whose
                // visible flag is false.
                downloaderConfig1.put(LayoutStyle.downloaderViewKey, new JSONObject());
                final JSONObject layout1 = new JSONObject();
                layout1.put("visible", false);
                downloaderConfig1.put(LayoutStyle.webviewKey, layout1);
            }
            catch (JSONException e){
                e.printStackTrace();
                Log.i("LocalNodeWrapper", "insert default node exception:" + e.getMessage());
            }
            // If re-parsing failed, downloaderConfig1 stays null and the bean keeps the
            // toolbar-only json. If a later put failed, the partly extended object is still
            // stored.
            if (downloaderConfig1 != null){
                data.setJson(downloaderConfig1.toString());
            }
        }
        return data;
    }
}
