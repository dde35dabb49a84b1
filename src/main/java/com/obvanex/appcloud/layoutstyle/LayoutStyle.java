/*
 * Turns a layout description held as JSON into per-view style entries keyed by integer view ids
 * and pushes those styles onto the activity's UI components. mergeAttributes parses the layout
 * text and folds each top-level section (config, buttons, label, toolbars, audio, gallery, mask,
 * background image, webview, video, ads, comment bar, downloader) into a map of LayoutItem
 * entries, so new values win and stored ones fill the gaps. applyLayout fills the class-wide
 * globalStyles map directly, while loadLayout and reloadNodeLayout run a LayoutTask whose result
 * becomes this instance's nodeStyles. applyStyles or updateToolbar then push those styles to the
 * views, mostly through runOnUiThread. getGlobalStyles and getNodeStyles hand out copies of cloned
 * items, taken under one class-wide lock.
 */
package com.obvanex.appcloud.layoutstyle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.BaseApi;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.api.ToolPanelAPI;
import com.obvanex.appcloud.core.appui.beans.AppDataBean;
import com.obvanex.appcloud.core.appui.clazz.AppUiManager;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.layout.LocalLayoutFactory;
import com.obvanex.appcloud.core.layout.PlayListManager;
import com.obvanex.appcloud.group.TabContentParser;
import com.obvanex.appcloud.group.TabParser;
import com.obvanex.appcloud.group.UIServiceConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutStyle
{
    /**
     * Static, so every instance shares it. applyLayout rebuilds it and updatePlayerStyle edits its
     * audio entry; the rebuild and the copy in getGlobalStyles hold syncLock.
     */
    private static Map<Integer, LayoutItem> globalStyles = new HashMap<Integer, LayoutItem>();
    /**
     * Set by the first side-toolbar lookup in getToolPanel. Because it is static, that first
     * lookup through any instance sets it for all.
     */
    private static boolean toolbarMarked = false;

    /**
     * JSON keys read from the layout text. attributesKey and commentBarKey also name the wrapper
     * keys under which ads, downloader and comment-bar settings are stored, which applyStyles
     * unwraps again.
     */
    public static String attributesKey = "attributes";
    public static String buttonKey = "button";
    public static String toolbarKey = "toolbar";
    public static String contentKey = "content";
    public static String labelKey = "label";
    public static String audioKey = "audio";
    public static String galleryKey = "gallery";
    public static String bgImageKey = "bgimage";
    public static String maskKey = "mask";
    public static String webviewKey = "webview";
    public static String adsViewKey = "adsview";
    public static String videoKey = "video";
    public static String configKey = "config";
    /**
     * Read from a stored video style to decide whether a layout without a video section hides that
     * entry or drops it.
     */
    private static String singletonKey = "singleton";
    public static String slideKey = "slide";
    public static String commentBarKey = "commentBar";
    public static String downloaderViewKey = "downloaderview";
    /**
     * Per-instance styles. The loadLayout callback replaces the whole map, reloadNodeLayout
     * replaces it with the merged result, and refreshButtons edits it in place.
     */
    private Map<Integer, LayoutItem> nodeStyles = new HashMap<Integer, LayoutItem>();

    /**
     * The lock is the class object itself, so it is also the monitor of any static synchronized
     * method of LayoutStyle.
     */
    private static final Object syncLock = LayoutStyle.class;
    /**
     * At most one task is kept; loadLayout and reloadNodeLayout cancel the previous one before
     * starting another.
     */
    private LayoutTask loadTask = null;
    private final String tag = "LayoutStyle";

    /**
     * Set by mergeAttributes whenever the layout has a config section; null until then.
     */
    public TabContentParser groupConfig;

    AppcloudActivity activity;
    AppUiManager uiManager;
    UIServiceConnector groupManager;

    /**
     * Leaves activity, uiManager and groupManager null, so methods that touch the views or the tab
     * host need the activity constructor instead.
     */
    public LayoutStyle()
    {

    }

    public LayoutStyle(AppcloudActivity activity)
    {
        this.activity = activity;
        this.uiManager = activity.uiManager;

        // mergeToolbar later stores the bottom toolbar's tab data on this connector.
        this.groupManager = UIServiceConnector.getInstance(WacoApplication.getContext());

        if (this.nodeStyles != null)
        {
            this.nodeStyles.clear();
        }
    }

    /**
     * Rebuilds globalStyles from scratch and empties this instance's nodeStyles under the lock, so
     * a reader holding the lock never sees a half-merged map. A null bean leaves both maps as they
     * were. mergeAttributes also sets groupConfig as a side effect.
     */
    public final void applyLayout(AppDataBean appData)
    {
        if (appData != null)
        {
            synchronized (syncLock)
            {
                globalStyles.clear();

                this.nodeStyles.clear();

                mergeAttributes(globalStyles, appData);
            }
        }
    }

    /**
     * Returns the style of the given node, or null when nodeStyles has no entry for that id. It
     * reads the map without taking syncLock.
     */
    public final JSONObject getStyleJson(int layoutID)
    {
        JSONObject layoutJson = null;
        if (nodeStyles.containsKey(layoutID))
        {
            layoutJson = nodeStyles.get(layoutID).getStyle();
        }
        return layoutJson;
    }

    /**
     * Only the latest request counts, because a pending task is cancelled first. The splash view
     * shows 95 while the task runs. When a non-null result arrives for a live activity, the splash
     * reaches 100 and hides, the result becomes nodeStyles and applyStyles pushes it to the views,
     * all under syncLock. A null result or a destroyed activity leaves the splash and nodeStyles
     * untouched.
     */
    public final void loadLayout(AppDataBean layoutData)
    {

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        activity.uiManager.splashView.setProgress(95);
        loadTask = new LayoutTask(0, this, new LayoutTask.Callback()
        {

            @Override
            public void onResult(Object result)
            {
                if (result != null)
                {

                    if (!activity.destroyed)
                    {

                        synchronized (syncLock)
                        {
                            activity.uiManager.splashView.setProgress(100);
                            // Unchecked cast: a task started with type 0 is expected to deliver a
                            // map from node id to LayoutItem.
                            nodeStyles = (Map<Integer, LayoutItem>) result;
                            activity.uiManager.splashView.hide();
                            applyStyles();
                        }
                    }
                }

            }
        });

        loadTask.setLayoutData(layoutData);
        loadTask.execute();

    }

    /**
     * Pushes each section of nodeStyles to its view after uiManager.reset. A section missing from
     * the map is skipped, with two exceptions: a missing ads entry hides the ads view, and a
     * missing webview entry clears the stored webview style to null.
     */
    public final void applyStyles()
    {

        uiManager.reset();

        if (this.nodeStyles.containsKey(AppConfig.GALLERY))
        {
            LayoutItem layoutItem = this.nodeStyles.get(AppConfig.GALLERY);
            final Gallery_API gallery = uiManager.picViewer;
            final JSONObject galleryStyle = layoutItem.getStyle();

            boolean isCommentMode = activity.commentMode;
            // The gallery style is applied on the UI thread, as are most view updates below; its
            // toString runs there when the runnable executes.
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    gallery.setStyle(galleryStyle.toString());
                }
            });

        }

        // after the gallery: the title tab shows the picture the gallery opened on
        updateToolbar();

        LayoutItem tempItem, maskItem;
        // The background image and the mask are both optional. A missing entry leaves its JSON
        // null and adds nothing to the combined background style.
        tempItem = this.nodeStyles.containsKey(AppConfig.BG_IMAGE) ? this.nodeStyles.get(AppConfig.BG_IMAGE) : null;
        maskItem = this.nodeStyles.containsKey(AppConfig.MASK) ? this.nodeStyles.get(AppConfig.MASK) : null;
        JSONObject styleJson = tempItem != null ? tempItem.getStyle() : null;
        JSONObject maskJson = maskItem != null ? maskItem.getStyle() : null;
        // Background-image keys are copied first and mask keys second, so a key present in both
        // takes the mask's value. Example: {bgimage:a, visible:true} and {mask:m, visible:true}
        // give {bgimage:a, visible:true, mask:m}.
        final JSONObject backgroundStyle = new JSONObject();
        if (styleJson != null)
        {
            JSONArray names = styleJson.names();
            for (int i = 0; i < names.length(); i++)
            {
                try
                {
                    backgroundStyle.put(names.getString(i), styleJson.get(names.getString(i)));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (maskJson != null)
        {
            JSONArray names = maskJson.names();
            for (int i = 0; i < names.length(); i++)
            {
                try
                {
                    backgroundStyle.put(names.getString(i), maskJson.get(names.getString(i)));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }

        // Posted even when both entries are missing, in which case the background receives the
        // string of an empty object.
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                uiManager.background.setBackground(backgroundStyle.toString());

            }
        });

        // Set directly instead of through runOnUiThread. A missing webview entry stores null.
        if (this.nodeStyles.containsKey(AppConfig.WEBVIEW))
        {
            tempItem = this.nodeStyles.get(AppConfig.WEBVIEW);
            styleJson = tempItem.getStyle();
            activity.uiManager.webViewStyle.set(styleJson.toString());

        } else
        {
            activity.uiManager.webViewStyle.set(null);

        }
        if (this.nodeStyles.containsKey(AppConfig.VIDEO))
        {
            tempItem = this.nodeStyles.get(AppConfig.VIDEO);
            PlayListManager playListManager = this.uiManager.video.mVideoManager;

            // Passes the video entry's attributes to the static playlist method. mergeAttributes
            // gives them the shape {"attributes": [...]} when the layout lists video content.
            PlayListManager.addToPlayList(tempItem.getAttributes());

        }

        // Audio is styled only when the application is not in single-activity mode and the stored
        // style has an isMusicBox key; otherwise nothing is sent to the audio API.
        if (!WacoApplication.getInstance().isSingleActivity())
        {
            final Audio_API audio = activity.uiManager.audioApi;

            if (this.nodeStyles.containsKey(AppConfig.AUDIO))
            {
                tempItem = this.nodeStyles.get(AppConfig.AUDIO);
                styleJson = tempItem.getStyle();
                if (styleJson.has("isMusicBox"))
                {
                    final JSONObject audioStyle = styleJson;
                    final JSONObject mAudioAttributes = tempItem.getAttributes();
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            audio.setStyle(audioStyle);

                            if (mAudioAttributes != null)
                            {
                                // The playlist is filled from the layout only while the player
                                // holds no entries, so a playlist that is already loaded survives
                                // a restyle.
                                if (audio.getPlaylistSize() <= 0)
                                {
                                    JSONArray array = JsonUtils.getArray(mAudioAttributes, attributesKey);
                                    audio.setPlaylistAuto(array);
                                }
                            }
                        }
                    });
                }
            }
        }

        Log.i(tag, "start setAds");
        if (this.nodeStyles.containsKey(AppConfig.ADS_VIEW))
        {
            tempItem = this.nodeStyles.get(AppConfig.ADS_VIEW);
            styleJson = tempItem.getStyle();
            // mergeAttributes stores the ads section wrapped under attributesKey, so this unwraps
            // it back to the raw adsview object.
            styleJson = JsonUtils.getObject(styleJson, attributesKey);
            final JSONObject attributes = styleJson;
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.uiManager.adsView.applyConfig(attributes);
                }
            });

        } else
        {
            // With no ads entry the ads view is hidden instead of keeping an older configuration.
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.uiManager.adsView.hide();
                }
            });

        }

        if (this.nodeStyles.containsKey(AppConfig.COMMENT_BAR))
        {
            tempItem = this.nodeStyles.get(AppConfig.COMMENT_BAR);
            styleJson = tempItem.getStyle();
            // The comment bar's settings sit under commentBarKey in its stored style, while ads
            // and downloader use attributesKey.
            styleJson = JsonUtils.getObject(styleJson, commentBarKey);
            final JSONObject attributes = styleJson;
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.uiManager.commentBar.setAttribute(attributes);
                }
            });

        }

        Log.i(tag, "start setDownloaderView");
        if (this.nodeStyles.containsKey(AppConfig.DOWNLOADER_VIEW))
        {
            tempItem = this.nodeStyles.get(AppConfig.DOWNLOADER_VIEW);
            styleJson = tempItem.getStyle();
            styleJson = JsonUtils.getObject(styleJson, attributesKey);
            final JSONObject attributes = styleJson;
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.uiManager.downloaderView.setAttribute(attributes);

                }
            });

        }

    }

    /**
     * Walks every integer id from TOP_TOOLBAR through SIDE_TOOLBAR that has a stored entry. It
     * sends that entry's style and button array to the panel returned by getToolPanel; ids without
     * an entry send nothing.
     */
    public final void updateToolbar()
    {
        Log.i("setStyleToolbar", "setStyleToolbar start");
        for (int i = AppConfig.TOP_TOOLBAR; i < AppConfig.SIDE_TOOLBAR + 1; i++)
        {
            if (nodeStyles.containsKey(i))
            {
                LayoutItem item = nodeStyles.get(i);
                if (item != null)
                {
                    WebInterface layout = getToolPanel(i);
                    JSONObject style = item.getStyle();
                    JSONArray buttons = item.getButtonArray();

                    // In single-activity mode the bottom toolbar is forced visible. The flag is
                    // written into the object getStyle returned, before that object goes to the
                    // panel.
                    if (WacoApplication.getInstance().isSingleActivity() && i == AppConfig.BOTTOM_TOOLBAR)
                    {
                        try
                        {
                            style.put("visible", true);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    layout.setStyle(style, buttons);
                }
            }
        }
    }

    /**
     * Maps a toolbar id to its panel field on uiManager. An id equal to none of the five toolbar
     * constants yields null.
     */
    private WebInterface getToolPanel(int index)
    {

        BaseApi ret = null;
        if (index == AppConfig.TOP_TOOLBAR)
        {
            ret = uiManager.topToolbar;
        } else if (index == AppConfig.BOTTOM_TOOLBAR)
        {
            ret = uiManager.bottomToolbar;
        } else if (index == AppConfig.FLOAT_TOOLBAR)
        {
            ret = uiManager.floatToolbar;
        } else if (index == AppConfig.BUTTON_TOOLBAR)
        {
            ret = uiManager.buttonToolbar;
        } else if (index == AppConfig.SIDE_TOOLBAR)
        {
            ret = uiManager.sideToolbar;
            // Because the flag is static, it records the first side-toolbar lookup made through
            // any instance.
            if (!toolbarMarked)
            {
                toolbarMarked = true;
            }
        }
        return ret;
    }

    /**
     * Folds one layout document into nodes section by section. Each section has its own try block,
     * so a malformed section is logged and the later ones still merge. buttonsFrom and the label
     * section must run before mergeToolbar, because mergeViewButtons takes its button and label
     * templates from those entries. A missing section removes its entry from nodes, except that
     * the gallery is hidden instead and a video entry marked singleton is hidden too.
     */
    public final void mergeAttributes(Map<Integer, LayoutItem> nodes, AppDataBean layoutData)
    {
        JSONObject layoutJson;
        // Falls back to the bundled default layout until a layout parses
        while (true)
        {
            Log.i(tag, "start merge attri");
            try
            {
                // A null bean also throws here. It is caught, logged as "null", and triggers the
                // fallback.
                layoutJson = new JSONObject(layoutData.getData());
            } catch (Exception e1)
            {
                e1.printStackTrace();
                Log.e(tag, "parse error:" + (layoutData == null ? "null" : layoutData.getData()));
                layoutJson = null;
            }
            if (layoutJson != null)
            {
                break;
            }
            layoutData = LocalLayoutFactory.wrapLocalLayout("default_layout");
        }

        try
        {
            if (layoutJson.has(configKey))
            {
                JSONObject configJson = layoutJson.getJSONObject(configKey);
                if (!nodes.containsKey(AppConfig.CONFIG))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.CONFIG, layoutItem);
                }

                // The whole config section becomes the CONFIG node's style, replacing any earlier
                // one without merging.
                nodes.get(AppConfig.CONFIG).setStyle(configJson);

                // groupConfig is rebuilt from the config section on every merge, and a root gives
                // it a TabParser helper.
                groupConfig = new TabContentParser(configJson);
                if (groupConfig.root != null)
                {
                    groupConfig.helper = new TabParser(groupConfig.root);
                }
                if (groupConfig.helper.clientType)
                {
                    Log.v("Mark", "------------------------------------------new client");
                    // These static AppConfig flags are only ever set to true in this file.
                    // keepBottomToolbar later keeps mergeToolbar from pruning the bottom toolbar.
                    AppConfig.newClient = true;
                    AppConfig.keepBottomToolbar = true;
                }

                Log.i(tag, "has config");
            } else
            {
                Log.i(tag, "no config");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse config exception");
        }

        buttonsFrom(nodes, layoutJson);

        try
        {
            if (layoutJson.has(labelKey))
            {
                JSONObject labelJson = JsonUtils.getObject(layoutJson, labelKey);
                if (labelJson != null)
                {

                    // The label's node id comes from identifier, then from context, and is
                    // otherwise -1. When neither key is present an entry keyed -1 is created.
                    int index = JsonUtils.getInt(labelJson, "identifier", -1);
                    if (index < 0)
                    {
                        index = JsonUtils.getInt(labelJson, "context", -1);
                    }
                    if (!nodes.containsKey(index))
                    {
                        LayoutItem layoutItem = new LayoutItem();
                        nodes.put(index, layoutItem);

                    }

                    JSONObject style = nodes.get(index).getLabelStyle();
                    // New label values win; the stored label style only fills keys the new one
                    // lacks.
                    labelJson = mergeJson(style, labelJson);
                    nodes.get(index).setLabelStyle(labelJson);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        mergeToolbar(nodes, layoutJson);

        try
        {

            if (!layoutJson.has(audioKey))
            {
                nodes.remove(AppConfig.AUDIO);
                Log.i(tag, "no player, not singleton, remove");

            } else
            {
                Log.i(tag, "has player");
                // The content array is pulled out and removed from the section before merging. The
                // style then carries only display settings, and the list is kept apart in the
                // entry's attributes as {"attributes": [...]}.
                JSONObject audioJson = layoutJson.getJSONObject(audioKey);
                JSONArray mAudioAttributes = null;
                if (audioJson.has(contentKey))
                {
                    mAudioAttributes = JsonUtils.getArray(audioJson, contentKey);
                    audioJson.remove(contentKey);
                }

                if (!nodes.containsKey(AppConfig.AUDIO))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.AUDIO, layoutItem);
                }

                JSONObject style = nodes.get(AppConfig.AUDIO).getStyle();
                audioJson = mergeJson(style, audioJson);
                nodes.get(AppConfig.AUDIO).setStyle(audioJson);

                // Without a content array setAttributes is skipped, so any earlier attributes stay
                // on the entry.
                if (mAudioAttributes != null)
                {
                    JSONObject array = new JSONObject();
                    array.put(attributesKey, mAudioAttributes);
                    nodes.get(AppConfig.AUDIO).setAttributes(array);
                }

            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse player exception");
        }

        try
        {
            if (!layoutJson.has(galleryKey))
            {
                // With no gallery section the stored gallery style is kept but marked visible
                // false.
                JSONObject galleryCfg = nodes.get(AppConfig.GALLERY).getStyle();
                hideView(galleryCfg);

                Log.i(tag, "no gallery, not singleton, remove");

            } else
            {
                Log.i(tag, "has gallery");
                if (!nodes.containsKey(AppConfig.GALLERY))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.GALLERY, layoutItem);
                }
                JSONObject galleryJson = layoutJson.getJSONObject(galleryKey);
                JSONObject style = nodes.get(AppConfig.GALLERY).getStyle();
                style = mergeJson(style, galleryJson);
                // A fresh LayoutItem replaces the old one, and only the merged style is copied
                // over from the previous item.
                LayoutItem layoutItem = new LayoutItem();
                layoutItem.setStyle(style);
                nodes.put(AppConfig.GALLERY, layoutItem);
            }

        } catch (Exception e)
        {
            Log.i(tag, "parse gallery exception");
            e.printStackTrace();
        }

        try
        {
            if (!layoutJson.has(maskKey))
            {
                nodes.remove(AppConfig.MASK);
                Log.i(tag, "no Mask, not singleton, remove");
            } else
            {
                Log.i(tag, "has Mask");
                if (!nodes.containsKey(AppConfig.MASK))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.MASK, layoutItem);
                }

                // The mask value is read as a string, null when absent, and wrapped with visible
                // true. These two keys override the same keys in the stored style.
                String mask = JsonUtils.getString(layoutJson, maskKey, null);
                JSONObject curStyle;

                curStyle = new JSONObject();
                curStyle.put(maskKey, mask);

                curStyle.put("visible", true);
                JSONObject style = nodes.get(AppConfig.MASK).getStyle();
                style = mergeJson(style, curStyle);
                LayoutItem layoutItem = new LayoutItem();
                layoutItem.setStyle(style);
                nodes.put(AppConfig.MASK, layoutItem);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse mask exception");
        }

        try
        {
            if (!layoutJson.has(bgImageKey))
            {
                nodes.remove(AppConfig.BG_IMAGE);
                Log.i(tag, "no bgImage, not singleton, remove");
            } else
            {
                Log.i(tag, "has bgImage");
                if (!nodes.containsKey(AppConfig.BG_IMAGE))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.BG_IMAGE, layoutItem);
                }

                // Follows the same pattern as the mask, with an empty string as the default image
                // value.
                String bgImage = JsonUtils.getString(layoutJson, bgImageKey, "");
                JSONObject object = new JSONObject();
                object.put(bgImageKey, bgImage);
                object.put("visible", true);
                JSONObject style = nodes.get(AppConfig.BG_IMAGE).getStyle();
                style = mergeJson(style, object);
                LayoutItem layoutItem = new LayoutItem();
                layoutItem.setStyle(style);
                nodes.put(AppConfig.BG_IMAGE, layoutItem);

            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse bgImage exception");
        }

        try
        {
            if (!layoutJson.has(webviewKey))
            {
                nodes.remove(AppConfig.WEBVIEW);
                Log.i(tag, "no webview, not singleton, remove");
            } else
            {
                if (!nodes.containsKey(AppConfig.WEBVIEW))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.WEBVIEW, layoutItem);

                }

                // The webview object becomes the style itself, and the previous style fills its
                // missing keys.
                JSONObject webviewJson = JsonUtils.getObject(layoutJson, webviewKey);
                JSONObject style = nodes.get(AppConfig.WEBVIEW).getStyle();
                style = mergeJson(style, webviewJson);
                LayoutItem layoutItem = new LayoutItem();
                layoutItem.setStyle(style);
                nodes.put(AppConfig.WEBVIEW, layoutItem);

                Log.i(tag, "has webview");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse webview exception");
        }

        try
        {

            if (!layoutJson.has(videoKey))
            {
                if (nodes.containsKey(AppConfig.VIDEO))
                {

                    LayoutItem item = nodes.get(AppConfig.VIDEO);

                    JSONObject style = null;
                    Boolean singleton = false;
                    if (item != null && (style = item.getStyle()) != null)
                    {
                        // optBoolean gives false for a missing key, so only a style explicitly
                        // marked singleton survives a layout without video, and then only as
                        // hidden.
                        singleton = style.optBoolean(singletonKey);
                    }
                    if (singleton)
                    {
                        JSONObject videoCfg = nodes.get(AppConfig.VIDEO).getStyle();
                        hideView(videoCfg);
                        Log.i(tag, "no video, is singleton, set to false");
                    } else
                    {
                        nodes.remove(AppConfig.VIDEO);
                    }
                }
            } else
            {
                if (!nodes.containsKey(AppConfig.VIDEO))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.VIDEO, layoutItem);
                }

                // Split the same way as the audio section: content goes to attributes and
                // everything else merges into the style.
                JSONObject videoJson = layoutJson.getJSONObject(videoKey);
                JSONArray videoArray = null;
                if (videoJson.has(contentKey))
                {
                    videoArray = JsonUtils.getArray(videoJson, contentKey);
                    videoJson.remove(contentKey);
                }

                if (!nodes.containsKey(AppConfig.VIDEO))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.VIDEO, layoutItem);
                }

                JSONObject style = nodes.get(AppConfig.VIDEO).getStyle();
                videoJson = mergeJson(style, videoJson);
                nodes.get(AppConfig.VIDEO).setStyle(videoJson);

                if (videoArray != null)
                {
                    JSONObject array = new JSONObject();
                    array.put(attributesKey, videoArray);
                    nodes.get(AppConfig.VIDEO).setAttributes(array);
                }
                Log.i(tag, "has video");
            }

        } catch (Exception e)
        {
            e.printStackTrace();

        }

        try
        {
            if (!layoutJson.has(adsViewKey))
            {
                nodes.remove(AppConfig.ADS_VIEW);
                Log.i(tag, "no adsview, not singleton, remove");
            } else
            {
                if (!nodes.containsKey(AppConfig.ADS_VIEW))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.ADS_VIEW, layoutItem);
                }

                JSONObject adsJson = JsonUtils.getObject(layoutJson, adsViewKey);

                LayoutItem layoutItem = new LayoutItem();

                // The ads section is wrapped as {"attributes": adsJson} before the old style fills
                // missing top-level keys. A previous {attributes:{a:1}} meeting a new
                // {attributes:{b:2}} therefore yields {attributes:{b:2}}, with no key-by-key merge
                // inside.
                JSONObject arrayStyle = new JSONObject();
                arrayStyle.put(attributesKey, adsJson);

                JSONObject style = nodes.get(AppConfig.ADS_VIEW).getStyle();
                style = mergeJson(style, arrayStyle);

                layoutItem.setStyle(style);
                nodes.put(AppConfig.ADS_VIEW, layoutItem);

                Log.i(tag, "has adsview");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse adsview exception");
        }

        try
        {
            if (!layoutJson.has(commentBarKey))
            {
                nodes.remove(AppConfig.COMMENT_BAR);
            } else
            {
                if (!nodes.containsKey(AppConfig.COMMENT_BAR))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.COMMENT_BAR, layoutItem);
                }

                JSONObject commentJson = JsonUtils.getObject(layoutJson, commentBarKey);

                LayoutItem layoutItem = new LayoutItem();

                // Unlike ads, the raw section is first merged with the previous style and only
                // then wrapped as {"commentBar": merged}.
                JSONObject arrayStyle = new JSONObject();
                JSONObject style = nodes.get(AppConfig.COMMENT_BAR).getStyle();
                style = mergeJson(style, commentJson);

                arrayStyle = new JSONObject();
                arrayStyle.put(commentBarKey, style);
                layoutItem.setStyle(arrayStyle);
                nodes.put(AppConfig.COMMENT_BAR, layoutItem);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse adsview exception");
        }

        try
        {
            if (!layoutJson.has(downloaderViewKey))
            {
                nodes.remove(AppConfig.DOWNLOADER_VIEW);
            } else
            {
                if (!nodes.containsKey(AppConfig.DOWNLOADER_VIEW))
                {
                    LayoutItem layoutItem = new LayoutItem();
                    nodes.put(AppConfig.DOWNLOADER_VIEW, layoutItem);
                }

                JSONObject downloaderJson = JsonUtils.getObject(layoutJson, downloaderViewKey);

                LayoutItem layoutItem = new LayoutItem();

                JSONObject arrayStyle = new JSONObject();
                // Wrapped under attributesKey like the ads section, so a previous downloader
                // configuration is replaced whole instead of merged key by key.
                arrayStyle.put(attributesKey, downloaderJson);

                JSONObject style = nodes.get(AppConfig.DOWNLOADER_VIEW).getStyle();
                style = mergeJson(style, arrayStyle);

                layoutItem.setStyle(style);
                nodes.put(AppConfig.DOWNLOADER_VIEW, layoutItem);

                Log.i(tag, "has downloader");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(tag, "parse downloader exception");
        }
    }

    /**
     * Without a toolbar section every toolbar id in the range is dropped. Otherwise each entry of
     * the toolbar object, whatever its key, merges into the node given by its identifier, or by
     * its type when identifier is missing. Toolbars in the range that no entry named are removed
     * afterwards.
     */
    private void mergeToolbar(Map<Integer, LayoutItem> nodes, JSONObject layoutJson)
    {
        if (!layoutJson.has(toolbarKey))
        {
            for (int i = AppConfig.TOP_TOOLBAR; i < AppConfig.SIDE_TOOLBAR + 1; i++)
            {
                if (nodes.containsKey(i))
                {
                    nodes.remove(i);
                }
            }

        } else
        {
            try
            {
                List<Integer> hasList = new ArrayList<Integer>();

                JSONObject toolbarJson = JsonUtils.getObject(layoutJson, toolbarKey);
                String key;
                int index;
                JSONObject curStyle;
                JSONArray curContent;

                Iterator<?> keys = toolbarJson.keys();
                while (keys.hasNext())
                {
                    key = keys.next().toString();
                    curStyle = JsonUtils.getObject(toolbarJson, key);

                    index = JsonUtils.getInt(curStyle, "identifier", -1);
                    if (index < 0)
                    {
                        index = JsonUtils.getInt(curStyle, "type", -1);
                    }

                    Log.i(tag, "identifier:" + index);

                    // hasList decides which toolbars survive the pruning below. With
                    // keepBottomToolbar set, the bottom toolbar is added for every entry and so
                    // always survives.
                    hasList.add(index);
                    if (AppConfig.keepBottomToolbar)
                    {
                        hasList.add(AppConfig.BOTTOM_TOOLBAR);
                    }

                    if (!nodes.containsKey(index))
                    {
                        LayoutItem layoutItem = new LayoutItem();
                        nodes.put(index, layoutItem);
                    }

                    // curContent is null when the entry has no content array; both checks below
                    // must pass before buttons are merged.
                    curContent = JsonUtils.getArray(curStyle, contentKey);

                    if (curStyle.has(contentKey) && curContent != null)
                    {
                        mergeViewButtons(nodes, index, curContent);
                        // The entry keyed btm also builds the connector's tab host from its first
                        // content element. This happens only while tabHost is null, so later
                        // merges keep the existing tabs.
                        if (key.equals("btm"))
                        {
                            Log.i("Mark", "has btm");
                            if (groupManager.tabHost == null)
                            {
                                UIServiceConnector connector = this.groupManager;
                                JSONObject tabJson = curContent.getJSONObject(0);
                                connector.tabHost = new TabContentParser(tabJson);
                                connector.tabHost.parseTabs(connector.tabHost.root);
                                connector.tabs = connector.tabHost.tabs;
                            }
                        }

                        // The content has already been merged into the node's buttons, so it is
                        // removed here to keep the button list out of the style.
                        curStyle.remove(contentKey);

                    }

                    JSONObject style = nodes.get(index).getStyle();
                    style = mergeJson(style, curStyle);
                    nodes.get(index).setStyle(style);
                }

                for (int i = AppConfig.TOP_TOOLBAR; i < AppConfig.SIDE_TOOLBAR + 1; i++)
                {
                    if (nodes.containsKey(i) && !hasList.contains(i))
                    {

                        nodes.remove(i);
                    }

                }
            } catch (Exception e)
            {
                // A failure here stops the remaining entries and skips the pruning, leaving nodes
                // partly merged.
                Log.i(tag, "updateAttriToolbar 异常");
            }
        }
    }

    /**
     * Merges a content array into the buttons map of node type, keyed by viewId; an element
     * without viewId gets its 1-based position, so three such elements become ids 1, 2 and 3. A
     * new id takes defaults by buttonType: 0 uses the node's label style, 2 the DEFAULT_BUTTONS
     * node's button style, and any other value the node's own button style. A known id takes its
     * previous JSON as defaults, and incoming keys always win.
     */
    private static void mergeViewButtons(Map<Integer, LayoutItem> nodes, int type, JSONArray content) throws JSONException
    {
        JSONObject viewJson;

        List<Integer> hasList;
        if (null != content)
        {
            hasList = new ArrayList<Integer>();
            int viewId = -1;
            int buttonType = 1;
            for (int i = 0; i < content.length(); ++i)
            {
                viewJson = content.getJSONObject(i);
                if (viewJson == null)
                {
                    continue;
                }

                viewId = JsonUtils.getInt(viewJson, "viewId", (i + 1));
                if (!hasList.contains(viewId))
                {
                    hasList.add(viewId);
                }

                buttonType = JsonUtils.getInt(viewJson, "buttonType", 1);
                if (!nodes.get(type).getButtons().containsKey(viewId))
                {
                    if (buttonType == 0)
                    {
                        viewJson = mergeJson(nodes.get(type).getLabelStyle(), viewJson);
                    } else if (buttonType == 2)
                    {
                        viewJson = mergeJson(nodes.get(AppConfig.DEFAULT_BUTTONS).getButtonStyle(), viewJson);
                    } else
                    {
                        viewJson = mergeJson(nodes.get(type).getButtonStyle(), viewJson);
                    }
                } else
                {
                    viewJson = mergeJson(nodes.get(type).getButtons().get(viewId), viewJson);
                }

                nodes.get(type).getButtons().put(viewId, viewJson);

            }
            // Only the button toolbar drops ids missing from this content; other nodes keep
            // buttons the content did not mention.
            if (type == AppConfig.BUTTON_TOOLBAR)
            {
                Map<Integer, JSONObject> viewIds = nodes.get(type).getButtons();
                Set<Integer> keyids = viewIds.keySet();

                // The keys are copied to a list first, because removing from a map while iterating
                // its key set throws ConcurrentModificationException.
                List<Integer> remvoeKeys = new ArrayList<Integer>();
                for (Integer curkeyId : keyids)
                {
                    remvoeKeys.add(curkeyId);
                }

                for (Integer keyIdItem : remvoeKeys)
                {
                    if (!hasList.contains(keyIdItem))
                    {
                        viewIds.remove(keyIdItem);
                    }
                }
            }

        }
    }

    /**
     * Reads the top-level button array and merges each element into the button style of the node
     * named by identifier, else by context, with new keys winning. An element with neither id is
     * skipped. Any exception ends the loop, with earlier elements already applied.
     */
    private static void buttonsFrom(Map<Integer, LayoutItem> nodes, JSONObject layoutJson)
    {
        try
        {
            if (layoutJson.has(buttonKey))
            {
                JSONObject buttonJson;
                JSONArray buttonsConfig = JsonUtils.getArray(layoutJson, buttonKey);
                if (buttonsConfig != null && buttonsConfig.length() > 0)
                {
                    int index;
                    JSONObject style;
                    for (int i = 0; i < buttonsConfig.length(); ++i)
                    {
                        buttonJson = JsonUtils.getObjectAt(buttonsConfig, i);

                        index = JsonUtils.getInt(buttonJson, "identifier", -1);
                        if (index < 0)
                        {
                            index = JsonUtils.getInt(buttonJson, "context", -1);
                        }
                        if (index < 0)
                        {
                            continue;
                        }
                        if (!nodes.containsKey(index))
                        {
                            LayoutItem layoutItem = new LayoutItem();
                            nodes.put(index, layoutItem);
                        }
                        style = nodes.get(index).getButtonStyle();
                        style = mergeJson(style, buttonJson);
                        nodes.get(index).setButtonStyle(style);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * A partial version of loadLayout. The task starts with type 1 and no layout data, its result
     * is merged with subLayouts, and only updateToolbar runs afterwards; the splash view and
     * applyStyles are not involved.
     */
    public final void reloadNodeLayout(final JSONArray subLayouts)
    {
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LayoutTask(1, this, new LayoutTask.Callback()
        {

            @Override
            public void onResult(Object result)
            {
                if (result != null)
                {

                    if (!activity.destroyed)
                    {
                        Map<Integer, LayoutItem> nodesLayout = (Map<Integer, LayoutItem>) result;
                        nodeStyles = mergeNodeLayout(nodesLayout, subLayouts);
                        updateToolbar();
                    }
                }

            }
        });
        loadTask.execute();
    }

    /**
     * Merges each sub-layout into the node named by identifier, else by type (default 0), the same
     * way mergeToolbar handles a toolbar entry. It returns the map it was given, now modified. A
     * failure on one element stops the loop, and the map is still returned.
     */
    private static Map<Integer, LayoutItem> mergeNodeLayout(Map<Integer, LayoutItem> nodes, JSONArray subLayouts)
    {
        if (subLayouts != null)
        {
            try
            {
                int identifier = -1;
                for (int i = 0; i < subLayouts.length(); ++i)
                {
                    JSONObject subLayoutJson = JsonUtils.getObjectAt(subLayouts, i);
                    identifier = JsonUtils.getInt(subLayoutJson, "identifier", -1);
                    // A missing identifier reads as -1, which switches to type; an explicit
                    // identifier of -1 does the same.
                    if (identifier == -1)
                    {
                        identifier = JsonUtils.getInt(subLayoutJson, "type", 0);
                    }
                    if (!nodes.containsKey(identifier))
                    {
                        LayoutItem layoutItem = new LayoutItem();
                        nodes.put(identifier, layoutItem);
                    }

                    if (subLayoutJson.has(contentKey))
                    {
                        mergeViewButtons(nodes, identifier, JsonUtils.getArray(subLayoutJson, contentKey));
                        // The content is removed after its buttons are merged so it does not also
                        // end up in the node's style.
                        subLayoutJson.remove(contentKey);
                    }
                    JSONObject style = nodes.get(identifier).getStyle();
                    style = mergeJson(style, subLayoutJson);
                    nodes.get(identifier).setStyle(style);

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return nodes;
    }

    /**
     * Patches single buttons in nodeStyles in place, each addressed by context and viewId (both
     * default 0), with incoming keys winning over the stored button. An element whose context has
     * no node throws inside the try and is skipped. Afterwards the button arrays are pushed to the
     * panels.
     */
    public final void refreshButtons(JSONArray layoutArray)
    {
        if (layoutArray != null)
        {

            Map<Integer, LayoutItem> nodes = this.nodeStyles;

            JSONObject buttonJson = null;

            for (int i = 0; i < layoutArray.length(); i++)
            {
                buttonJson = JsonUtils.getObjectAt(layoutArray, i);
                if (buttonJson == null)
                {
                    continue;
                }
                try
                {
                    int context = JsonUtils.getInt(buttonJson, "context", 0);
                    int viewId = JsonUtils.getInt(buttonJson, "viewId", 0);
                    Log.v("Mark", "============>refresh btn :" + buttonJson);
                    if (nodes.get(context).getButtons().containsKey(viewId))
                    {
                        buttonJson = mergeJson(nodes.get(context).getButtons().get(viewId), buttonJson);

                    }

                    nodes.get(context).getButtons().put(viewId, buttonJson);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            // Covers ids from TOP_TOOLBAR up to, but not including, SIDE_TOOLBAR and skips the
            // bottom toolbar. Only panels that are ToolPanelAPI instances receive the new content.
            for (int i = AppConfig.TOP_TOOLBAR; i < AppConfig.SIDE_TOOLBAR; i++)
            {

                if (nodes.containsKey(i) && i != AppConfig.BOTTOM_TOOLBAR)
                {
                    final JSONArray contentArray = nodes.get(i).getButtonArray();
                    final WebInterface toolPanel = getToolPanel(i);
                    activity.runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            if (toolPanel instanceof ToolPanelAPI)
                            {
                                ((ToolPanelAPI) toolPanel).setContent(contentArray);

                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * Looks up the button named by gps.context and gps.viewId and returns a JSON string holding
     * only the properties listed in props. It returns an empty string when the action, gps.viewId,
     * gps.context or a non-empty props list is missing, and "{}" when the node or button is not
     * found. Example: props ["title"] against the button {title:"A", icon:"b"} gives
     * {"title":"A"}.
     */
    public final String runGpsAction(JSONObject actionJson)
    {

        JSONObject buttonJson = new JSONObject();
        if (actionJson == null)
        {
            return "";
        }
        JSONObject gpsJson = JsonUtils.getObject(actionJson, "gps");
        JSONArray properies = JsonUtils.getArray(actionJson, "props");
        String callback = JsonUtils.getString(actionJson, "onSuccess", null);

        if (gpsJson == null || gpsJson.isNull("viewId") || gpsJson.isNull("context") || properies == null || properies.length() == 0)
        {
            return "";
        }
        int context = JsonUtils.getInt(gpsJson, "context", 0);
        int viewId = JsonUtils.getInt(gpsJson, "viewId", 0);

        Map<Integer, LayoutItem> nodes = this.nodeStyles;
        if (nodes.containsKey(context))
        {
            if (nodes.get(context).getButtons().containsKey(viewId))
            {

                buttonJson = nodes.get(context).getButtons().get(viewId);
                JSONObject props = new JSONObject();
                String keys[] = new String[properies.length()];
                for (int i = 0; i < properies.length(); i++)
                {
                    keys[i] = properies.optString(i);
                    if (keys[i].length() > 0)
                    {
                        try
                        {
                            // opt returns null for a missing property, and org.json's put with a
                            // null value stores nothing, so unknown properties are left out of the
                            // result.
                            props.put(keys[i], buttonJson.opt(keys[i]));
                        } catch (Exception e)
                        {

                        }
                    }
                }
                buttonJson = props;
            }
        }

        // With an onSuccess name, the result is also sent as a javascript: URL that calls that
        // function with the JSON, e.g. cb({"title":"A"}). It is opened through the browser API
        // with an empty target, and failures there are ignored.
        if (null != callback && callback.length() > 0)
        {
            String script = "javascript:" + callback + "(" + buttonJson + ")";
            JSONObject hrefJson = new JSONObject();

            try
            {
                hrefJson.put("href", script);
                hrefJson.put("target", "");
                activity.uiManager.browserApi.open(hrefJson.toString());
            } catch (Exception e)
            {

            }

        }
        return buttonJson.toString();
    }

    /**
     * Sets visible to false on the given object in place and returns it, so a style fetched from a
     * stored item changes without being put back into the map.
     */
    private static JSONObject hideView(JSONObject attri)
    {
        if (attri == null)
        {
            return null;
        }
        try
        {
            attri.put("visible", false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return attri;
    }

    // Copies keys of srcJson that destJson lacks into destJson
    private static JSONObject mergeJson(JSONObject srcJson, JSONObject destJson)
    {
        // A null side returns the other object unchanged; otherwise destJson is modified in place
        // and returned. Example: src {a:1, b:2} and dest {b:5} leave dest as {b:5, a:1}.
        if (srcJson == null)
        {
            return destJson;
        }
        if (destJson == null)
        {
            return srcJson;
        }
        JSONArray names = srcJson.names();
        for (int i = 0; i < names.length(); i++)
        {
            try
            {
                if (!destJson.has(names.getString(i)))
                {
                    destJson.put(names.getString(i), srcJson.get(names.getString(i)));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return destJson;
    }

    /**
     * Fills gaps in the given attributes from the global audio style and stores the result as that
     * style, so the attributes win on shared keys. Any exception, including one from a missing
     * audio entry, is swallowed and leaves the global style unchanged.
     */
    public static void updatePlayerStyle(JSONObject attributes)
    {
        try
        {
            JSONObject jsonObject = mergeJson(globalStyles.get(AppConfig.AUDIO).getStyle(), attributes);
            globalStyles.get(AppConfig.AUDIO).setStyle(jsonObject);
        } catch (Exception e)
        {

        }
    }

    /**
     * Returns a new map of cloned items, copied under the lock. When the global map is empty it
     * first schedules AppMain through an RTC alarm 100 ms ahead, and it still returns the empty
     * copy.
     */
    public final Map<Integer, LayoutItem> getGlobalStyles()
    {
        Map<Integer, LayoutItem> items = new HashMap<Integer, LayoutItem>();

        if (globalStyles.isEmpty())
        {
            // No global styles: schedule a restart of the app
            Intent intent = new Intent(WacoApplication.getContext(), AppMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates
            // its extras instead of creating a second one.
            PendingIntent restartIntent = PendingIntent.getActivity(WacoApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) WacoApplication.getContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
        }

        synchronized (syncLock)
        {
            items = copyStyles(globalStyles);
            Log.i("LayoutStyle", "mGlobalLayoutItemList:" + globalStyles.toString());
        }

        return items;
    }

    /**
     * Works like getGlobalStyles but on this instance's nodeStyles, without the empty-map restart.
     */
    public final Map<Integer, LayoutItem> getNodeStyles()
    {
        Map<Integer, LayoutItem> items = new HashMap<Integer, LayoutItem>();

        synchronized (syncLock)
        {
            items = copyStyles(this.nodeStyles);
            Log.i("LayoutStyle", "mNodeLayoutItemList:" + nodeStyles.toString());
        }

        return items;
    }

    /**
     * Builds a new map holding a clone of each item under the same key. A null source gives an
     * empty map, and an exception stops the copy and returns the items copied so far.
     */
    private static Map<Integer, LayoutItem> copyStyles(Map<Integer, LayoutItem> source)
    {
        Map<Integer, LayoutItem> ret = new HashMap<Integer, LayoutItem>();

        try
        {
            if (source != null)
            {

                Iterator<Integer> keys = source.keySet().iterator();
                Integer keyItem;
                LayoutItem tempItem;
                while (keys.hasNext())
                {
                    keyItem = keys.next();
                    tempItem = (LayoutItem) source.get(keyItem).clone();
                    ret.put(keyItem, tempItem);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
