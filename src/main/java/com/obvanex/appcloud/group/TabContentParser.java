/*
 * Turns the "content" array of a JSON object into TabContent entries appended to the tabs list,
 * one per array element. Each entry gets a title made of its text and index, its href as the url,
 * and an extras map holding text mapped to href plus a viewId entry. The constructor only stores
 * the root object, so parseTabs must be called with the object to read, and each further call
 * keeps appending to the same list.
 */
package com.obvanex.appcloud.group;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据 获得需要的配置
 */
public final class TabContentParser {

    /**
     * 获取的url的键值对
     */
    public HashMap<String, String> tabParams;

    /**
     * 存放所有的tab
     */
    public ArrayList<TabContent> tabs;
    /**
     * 装载所有的JSON根数据
     */
    public JSONObject root;
    public int tabIndex;
    public TabContent currentTab;
    /**
     * 子节点
     */
    public JSONArray contentArray;
    public TabParser helper;

    public TabContentParser(JSONObject json) {
        tabs = new ArrayList<TabContent>();
        tabIndex = 0;
        root = json;
    }

    public JSONArray parseTabs(JSONObject json) {
        contentArray = com.obvanex.appcloud.layoutstyle.JsonUtils.getArray(json, "content");
        try {
            for (int i = 0; i < contentArray.length(); i++) {
                currentTab = new TabContent();
                JSONObject item = contentArray.getJSONObject(i);
                // The index keeps titles distinct, e.g. text "News" at index 2 gives the title
                // "News_2".
                currentTab.setTitle(item.getString("text") + "_" + i);
                // createPair makes a new map, and the viewId entry is added to that same map, so
                // the extras hold both.
                currentTab.setExtras(createPair(item.getString("text"), item.getString("href")));
                currentTab.extras.put("viewId", item.getString("viewId"));
                currentTab.setUrl(item
                        .getString("href"));
                tabs.add(currentTab);
                currentTab = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentArray;
    }

    /**
     * 插入键值对
     */
    private HashMap<String, String> createPair(String key, String value) {
        // A new map is made on every call, so after parsing, tabParams points at the last tab's
        // extras.
        tabParams = new HashMap<String, String>();
        tabParams.put(key, value);
        return tabParams;
    }

}
