/*
 * Wraps org.json parsing and lookups so that a null object or array, a malformed string or a
 * missing key gives a default instead of an exception. Each reader checks for null itself, then
 * defers to the opt* methods.
 */
package com.obvanex.appcloud.layoutstyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读取工具, 参数为null或取值失败时返回默认值
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	public static JSONObject parseObject(String json) {
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray parseArray(String json) {
		try {
			return json == null ? null : new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getString(JSONObject json, String key, String def) {
		// isNull is checked first so that an explicit JSON null gives def rather than the text
		// "null" that optString would return.
		return json == null || json.isNull(key) ? def : json.optString(key, def);
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static long getLong(JSONObject json, String key) {
		// There is no default parameter: a null object, or a key that is missing or not a number,
		// gives 0.
		return json == null ? 0 : json.optLong(key);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def) {
		return json == null ? def : json.optBoolean(key, def);
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONObject getObjectAt(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static int optIntAt(JSONArray array, int index, int def) {
		return array == null ? def : array.optInt(index, def);
	}

	/** 数组第一个元素的字符串值 */
	public static String getFirstString(JSONArray array) {
		// Null for a null or empty array.
		return array == null || array.length() == 0 ? null : array.optString(0, null);
	}

	public static int[] toIntArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			// Elements that are not numbers become 0, so the result always has the array's length.
			values[i] = array.optInt(i);
		}
		return values;
	}
}
