package com.obvanex.appcloud.core.layout;

import android.widget.RelativeLayout;

import com.obvanex.appcloud.app_imusicapp8045.R;

final class FooterAboveBottomRunnable implements Runnable {
	final FooterView footerView;
	FooterAboveBottomRunnable(FooterView footerView) {
		this.footerView = footerView;
	}
	@Override
	public void run() {
		// Sets ABOVE and clears ALIGN_BOTTOM, so middleContainer sits just above layout_bottom instead
		// of overlapping it.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) footerView.middleContainer.getLayoutParams();
		param.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
		param.addRule(RelativeLayout.ALIGN_BOTTOM,0);
		footerView.middleContainer.setLayoutParams(param);
	
	}
}
