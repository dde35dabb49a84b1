/*
 * Shows a grid of image cells set up from a CoverFlowStyle, which supplies visibility, column
 * count and items. Cell width is derived from the screen width so the columns fill the space
 * inside 20dp margins. Tapping a cell reads the JSON item the adapter stored as the cell's tag.
 * With an "href", that item is run as a script call through the app launcher. Without one, a new
 * AppcloudActivity opens on the current page's detail URL.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.style.CoverFlowStyle;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

public final class GridImageView extends GridView {
	private GridImageAdapter adapter;
	private AppcloudActivity activity;
	public CoverFlowStyle config;
	
	public GridImageView(Context context, final CoverFlowStyle config) {
		super(context);
		this.config = config;
		this.activity = (AppcloudActivity) context;
		this.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parent.setSelection(position);
				JSONObject item = (JSONObject) view.getTag();
				if(item != null){
					String href = JsonUtils.getString(item, "href", null);
					String target = JsonUtils.getString(item, "target", null);
					if(href != null && href.length() > 0){
						Log.i("GridImage", "href:"+href);
						// call the script function with the position instead of its own arguments
						int i = href.indexOf("(");
						// With no "(" or one at the start, the whole href is the function name;
						// otherwise the text before it is, so "showPic(3)" tapped at position 5
						// dispatches "javascript:showPic(5)".
						if(i <= 0){
							activity.appLauncher.dispatch("javascript:"+href+"("+position+")", target);
						}else{
							String hrefVal = href.substring(0,i);
							activity.appLauncher.dispatch("javascript:"+hrefVal+"("+position+")", target);
						}
					}else{
						openDetail(position);
					}
				}
			}
		});
		adapter = new GridImageAdapter(activity);
		this.setAdapter(adapter);
		this.setVisibility(config.visible ? View.VISIBLE : View.GONE);
		this.setBackgroundDrawable(null);
		this.setNumColumns(config.numColumns);
		this.setVerticalSpacing(DisplayUtils.dpToPx(10));
		this.setHorizontalSpacing(DisplayUtils.dpToPx(10));
		this.setDrawSelectorOnTop(true);
		this.setSelector(R.drawable.shapedrawable_gridviewitem);
		
		if (config.numColumns > 0) {
			// Removes the gaps between columns and 20dp on each side, then splits the rest: a
			// 1080-pixel screen, 3 columns and dpToPx(10) = 30 give (1080 − 60 − 120) / 3 = 300,
			// used for both sides so cells are square.
			int width = DisplayUtils.screenWidth
					- (config.numColumns - 1)
					* DisplayUtils.dpToPx(10)
					- DisplayUtils.dpToPx(20) * 2;
			width = width / config.numColumns;
			adapter.setItemSize(width, width);
		}
		// Makes the adapter take this grid as its parent on its next getView.
		adapter.markStale();
		adapter.setItems(config.items);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.bottomMargin = DisplayUtils.dpToPx(20);
		layoutParams.topMargin = DisplayUtils.dpToPx(20);
		layoutParams.leftMargin = DisplayUtils.dpToPx(20);
		layoutParams.rightMargin = DisplayUtils.dpToPx(20);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.setLayoutParams(layoutParams);
	}
	
	public void openDetail(int pos){
		Intent intent = new Intent();
		intent.setClass(activity, AppcloudActivity.class);
		// The web view's current URL is the base; when it is null, the last URL the view was asked
		// to load is used.
		String historyUrl = ((AppcloudWebview)(activity.layout.browserView.refreshWebView.getWebView())).getUrl();
		if(historyUrl == null){
			historyUrl = ((AppcloudWebview)(activity.layout.browserView.refreshWebView.getWebView())).getLastLoadUrl();
		}
		String webViewUrl = historyUrl;
		intent.putExtra(AppConfig.KEY_OPEN_DETAIL, true);
		webViewUrl += AppConfig.DETAIL_URL_SUFFIX;
		// A pos past the end, or an item without infos or cid, leaves only the suffix; a cid
		// already in the URL is not added again.
		if(config.items != null && config.items.length() > pos){
			JSONObject item = config.items.optJSONObject(pos);
			if(item != null){
				JSONObject infos = item.optJSONObject("infos");
				if(infos != null){
					String cid = infos.optString("cid");
					if(!TextUtils.isEmpty(cid)&&!webViewUrl.contains("&cid=")){
						webViewUrl += "&cid="+cid;
					}
				}
			}
		}
		intent.putExtra(AppConfig.KEY_URL, webViewUrl);
		intent.putExtra(AppConfig.KEY_POSITION, pos);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	public void releaseItems(){
		if(adapter != null){
			adapter.recycle();
		}
	}

}
