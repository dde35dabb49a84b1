/*
 * Base adapter over a JSONArray: subclasses read items by position in getView and size cells with
 * itemWidth and itemHeight. setItems and setItemSize both call notifyDataSetChanged, so the
 * attached view redraws after either one. recycle cancels and drops every image task held in
 * holders.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class JsonListAdapter extends BaseAdapter {
	protected JSONArray items;
	protected ArrayList<ItemHolder> holders=new ArrayList<ItemHolder>();
	protected AppcloudActivity activity;
	protected int itemWidth;
	protected int itemHeight;
	protected int screenWidth;
	protected int screenHeight;
	public final int getItemWidth() {
		return itemWidth;
	}
	public final int getItemHeight() {
		return itemHeight;
	}	
	public JsonListAdapter(AppcloudActivity activity) {
		this.activity=activity;
		screenWidth=DisplayUtils.screenWidth;
		screenHeight=DisplayUtils.screenHeight;
	}
	public final void setItems(JSONArray items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	// sizes that are not positive fall back to the screen size
	public final void setItemSize(int width,int height){
		if(width>0){
			itemWidth=width;
		}else{
			itemWidth=DisplayUtils.screenWidth;
		}
		if(height>0){
			itemHeight=height;
		}else{
			itemHeight=DisplayUtils.screenHeight;
		}
		
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null array counts as empty, so nothing is drawn before setItems.
		return items == null ? 0 : items.length();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object; subclasses fetch the object from items
		// themselves.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gives no view; the grid and gallery adapters override it.
		return null;
	}
	public final void recycle() {
		// Removing through the iterator empties holders as it cancels, so a second recycle finds
		// nothing to cancel.
		Iterator<ItemHolder>iterator=holders.iterator();
		while(iterator.hasNext()){
			ItemHolder holder=iterator.next();
			holder.imageTask.cancel(true);
			holder.imageTask=null;		
			iterator.remove();
		}	
		

	}
	final class ItemHolder {
		ImageLoadTask imageTask;
	}
}
