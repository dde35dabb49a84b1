package com.obvanex.appcloud.core.layout;

import android.widget.RelativeLayout;

import com.obvanex.appcloud.app_imusicapp8045.R;

final class FooterAlignBottomRunnable implements Runnable {
	final FooterView footerView;
	FooterAlignBottomRunnable(FooterView footerView) {
		this.footerView = footerView;
	}
	@Override
	public void run() {
		// Clears ABOVE and sets ALIGN_BOTTOM, so middleContainer lies over the bottom of layout_bottom.
		// The cast needs a RelativeLayout parent.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) footerView.middleContainer.getLayoutParams();
		param.addRule(RelativeLayout.ABOVE	,0);
		param.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.layout_bottom);
		footerView.middleContainer.setLayoutParams(param);
	
	}
}
