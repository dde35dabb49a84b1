// Stand-in for the Domob ads SDK's banner view (cn.domob.android.ads): a plain placeholder banner of the
// requested size that tells its listener an ad was received once it is shown; no ad service is reached.
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DomobAdView extends RelativeLayout {
	private DomobAdEventListener listener;

	/** adSize is "WIDTHxHEIGHT" in dp, e.g. "320x50". */
	public DomobAdView(Context context, String publisherId, String adSize) {
		super(context);
		String[] size = adSize.split("x");
		float density = context.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (Integer.parseInt(size[0]) * density));
		setMinimumHeight((int) (Integer.parseInt(size[1]) * density));
		setBackgroundColor(Color.LTGRAY);
		TextView label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setText("AD " + publisherId);
		addView(label);
	}

	public void setAdEventListener(DomobAdEventListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onDomobAdReturned(this);
		}
	}
}
