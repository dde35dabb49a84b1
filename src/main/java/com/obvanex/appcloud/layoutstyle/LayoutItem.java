package com.obvanex.appcloud.layoutstyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The style of one layout node: its style, attributes, label and button styles and its buttons by viewId. */
public final class LayoutItem implements Cloneable {
	private JSONObject style;
	private JSONObject attributes;
	private JSONObject labelStyle;
	private JSONObject buttonStyle;
	/**
	 * Keyed by viewId. HashMap order is arbitrary, so callers that need a stable order use
	 * getButtonArray.
	 */
	private Map<Integer, JSONObject> buttons = new HashMap<Integer, JSONObject>();

	public JSONObject getStyle() {
		return style;
	}

	public void setStyle(JSONObject style) {
		this.style = style;
	}

	public JSONObject getAttributes() {
		return attributes;
	}

	public void setAttributes(JSONObject attributes) {
		this.attributes = attributes;
	}

	public JSONObject getLabelStyle() {
		return labelStyle;
	}

	public void setLabelStyle(JSONObject labelStyle) {
		this.labelStyle = labelStyle;
	}

	public JSONObject getButtonStyle() {
		return buttonStyle;
	}

	public void setButtonStyle(JSONObject buttonStyle) {
		this.buttonStyle = buttonStyle;
	}

	public Map<Integer, JSONObject> getButtons() {
		return buttons;
	}

	/** The buttons, in viewId order. */
	public JSONArray getButtonArray() {
		JSONArray array = new JSONArray();
		// Copying into a TreeMap sorts by viewId without changing the map itself, e.g. keys 3, 1,
		// 2 come out as buttons 1, 2, 3.
		for (JSONObject button : new TreeMap<Integer, JSONObject>(buttons).values()) {
			array.put(button);
		}
		return array;
	}

	/** A deep copy: the copy's JSON and buttons can be changed without touching this item. */
	@Override
	public Object clone() {
		LayoutItem item = new LayoutItem();
		item.style = copy(style);
		item.attributes = copy(attributes);
		item.labelStyle = copy(labelStyle);
		item.buttonStyle = copy(buttonStyle);
		for (Map.Entry<Integer, JSONObject> entry : buttons.entrySet()) {
			item.buttons.put(entry.getKey(), copy(entry.getValue()));
		}
		return item;
	}

	/**
	 * Goes through text so nested objects and arrays are new instances as well. Null stays null,
	 * and text that fails to parse back gives null.
	 */
	private static JSONObject copy(JSONObject json) {
		try {
			return json == null ? null : new JSONObject(json.toString());
		} catch (JSONException e) {
			return null;
		}
	}
}
