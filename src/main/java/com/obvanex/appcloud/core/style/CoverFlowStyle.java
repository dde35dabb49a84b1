package com.obvanex.appcloud.core.style;

import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gallery style (the layout's "gallery" node or the page's gallery.setStyle): a cover flow,
 * or a grid when numColumns is above 0.
 */
public final class CoverFlowStyle {
	public boolean visible = true;
	public int selectedPosition;
	public int itemWidth;
	public int itemHeight;
	public JSONArray items;
	public int numColumns;

	public CoverFlowStyle(JSONObject json) {
		// visible stays true when the key is missing.
		visible = JsonUtils.getBoolean(json, "visible", visible);
		selectedPosition = JsonUtils.getInt(json, "selectedPosition", 0);
		// sizes are in dp like the other styles; 0 or less lets the view pick its default
		itemWidth = DisplayUtils.dpToPx(JsonUtils.getInt(json, "itemWidth", 0));
		itemHeight = DisplayUtils.dpToPx(JsonUtils.getInt(json, "itemHeight", 0));
		// 0 or less gives a cover flow, above 0 a grid.
		numColumns = JsonUtils.getInt(json, "numColumns", 0);
		items = JsonUtils.getArray(json, "items");
	}
}
