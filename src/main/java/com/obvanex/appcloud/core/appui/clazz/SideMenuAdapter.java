/*
 * Turns each JSON object in the array passed to setData into a styled TabButton and serves those
 * buttons as the grid's cells. getView hands back the stored button itself and ignores
 * convertView, so each position always shows the same view instance.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.TabButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Grid adapter of the side menu: one styled TabButton per item, kept in menuButtons for lookups by name. */
public class SideMenuAdapter extends BaseAdapter {
	/**
	 * Static, so all adapter instances share one list; every setData call empties it before
	 * refilling.
	 */
	public static List<TabButton> menuButtons = new ArrayList<TabButton>();
	private final AppcloudActivity activity;

	public SideMenuAdapter(AppcloudActivity activity) {
		this.activity = activity;
	}

	public void setData(JSONArray data) {
		menuButtons.clear();
		// Entries that are not JSON objects are skipped, so positions count only the objects: an
		// array of an object, a string and an object gives 2 buttons at positions 0 and 1.
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				TabButton button = new TabButton(activity);
				button.parseStyle(item);
				button.applyStyle();
				menuButtons.add(button);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menuButtons.size();
	}

	@Override
	public Object getItem(int position) {
		return menuButtons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return menuButtons.get(position);
	}
}
