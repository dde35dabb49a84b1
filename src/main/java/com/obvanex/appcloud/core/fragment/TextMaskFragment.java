/*
 * Shows the "desc" string from the bound JSON's "infos" object in a scrollable, fixed-height strip
 * near the bottom, and hides the strip when there is no text.
 */
package com.obvanex.appcloud.core.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

public final class TextMaskFragment extends BaseFragment {

	public TextMaskFragment(AppcloudActivity activity) {
		super(activity);
	}

	public TextMaskFragment() {
		super();
	}

	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		textView = (TextView) inflater.inflate(R.layout.textview_masking, null,
				false);
		// Text taller than the 80dp height scrolls inside the view instead of being clipped.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.dpToPx(80));
		// Placed above the view with id layout_bottom, with a 42dp bottom margin.
		params.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
		params.bottomMargin = DisplayUtils.dpToPx(42);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		textView.setLayoutParams(params);
		bindData(null);
		return textView;
	}

	private String text;

	@Override
	public void bindData(JSONObject data) {
		text = JsonUtils.getString(JsonUtils.getObject(data,
				"infos"), "desc", "");
		// Null or empty text clears the view and removes it from layout with GONE; a missing key
		// yields "" and lands here.
		if (text == null || text.length() == 0) {
			textView.setText("");
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
}
