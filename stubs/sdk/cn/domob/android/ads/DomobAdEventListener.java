// Stand-in for the Domob ads SDK's banner event listener (cn.domob.android.ads); no ad service is reached.
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {
	Context onDomobAdRequiresCurrentContext();

	void onDomobAdClicked(DomobAdView adView);

	void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode);

	void onDomobAdOverlayDismissed(DomobAdView adView);

	void onDomobAdOverlayPresented(DomobAdView adView);

	void onDomobAdReturned(DomobAdView adView);

	void onDomobLeaveApplication(DomobAdView adView);
}
