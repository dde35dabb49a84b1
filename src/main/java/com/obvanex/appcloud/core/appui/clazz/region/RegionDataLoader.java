/*
 * Reads a bundled JSON region asset once, in the constructor, and answers name lists for three
 * nesting levels: top-level entries, the entries in each one's "sub" array, and the entries one
 * level further down. The getters take positions from lists they returned before, so a province
 * index given to getCities or getCounties must come from getProvinces. A top-level entry whose
 * "type" is 0 has no middle level: it serves as its own single city, and its "sub" holds the
 * counties directly.
 */
package com.obvanex.appcloud.core.appui.clazz.region;

import android.content.Context;

import com.obvanex.appcloud.layoutstyle.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域数据加载器
 */
public final class RegionDataLoader {
    private JSONArray regions = null;

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it with the platform
     * default charset. If opening or reading throws, the stack trace is printed and data is still
     * null when handed to parseArray.
     */
    public RegionDataLoader(Context context) {
        String data = null;
        try {
            InputStream is = context.getAssets().open("region_china.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            data = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        regions = JsonUtils.parseArray(data);
    }

    /**
     * 获取省份列表
     */
    public final List<String> getProvinces() {

        List<String> provinces = new ArrayList<String>();

        if (regions != null) {
            int len = regions.length();
            JSONObject obj;

            // Every element adds exactly one name, "" when the key is missing, so list positions
            // match array indexes.
            for (int i = 0; i < len; i++) {
                obj = JsonUtils.getObjectAt(regions, i);
                provinces.add(JsonUtils.getString(obj, "name", ""));
            }
        }

        return provinces;
    }

    /**
     * 获取城市列表
     */
    public final List<String> getCities(int provinceIndex) {

        List<String> cities = new ArrayList<String>();
        JSONObject row;
        JSONArray sub;

        row = JsonUtils.getObjectAt(regions, provinceIndex);

        // A missing "type" counts as 1, so only an explicit 0 takes the single-name path;
        // {"type":0,"name":"A"} yields ["A"].
        if (JsonUtils.getInt(row, "type", 1) == 0) {

            cities.add(JsonUtils.getString(row, "name", ""));

        } else {

            sub = JsonUtils.getArray(row, "sub");

            if (sub != null) {
                int len = sub.length();

                for (int j = 0; j < len; j++) {
                    row = JsonUtils.getObjectAt(sub, j);
                    cities.add(JsonUtils.getString(row, "name",
                            ""));
                }
            }
        }

        return cities;
    }

    /**
     * 获取区县列表
     */
    public final List<String> getCounties(int provinceIndex, int cityIndex) {

        List<String> counties = new ArrayList<String>();
        JSONObject row;
        JSONArray sub;

        row = JsonUtils.getObjectAt(regions, provinceIndex);

        // For type 0 cityIndex is ignored, which matches the one-item city list; otherwise
        // cityIndex picks a child of the province's "sub", and that child's "sub" gives the
        // counties.
        if (JsonUtils.getInt(row, "type", 1) == 0) {
            sub = JsonUtils.getArray(row, "sub");
        } else {
            row = JsonUtils.getObjectAt(JsonUtils.getArray(
                    row, "sub"), cityIndex);
            sub = JsonUtils.getArray(row, "sub");
        }

        if (sub != null) {
            int len = sub.length();

            for (int j = 0; j < len; j++) {
                row = JsonUtils.getObjectAt(sub, j);
                counties.add(JsonUtils.getString(row, "name", ""));
            }
        }

        return counties;
    }

}
