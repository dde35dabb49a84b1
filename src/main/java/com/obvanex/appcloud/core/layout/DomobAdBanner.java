/*
 * Shows a Domob banner ad in the activity's top or bottom layout section, according to JSON
 * settings. applyConfig merges the id, visible and location keys into the stored fields. It
 * creates the ad view once, when an id is set and visible is true, and moves the view between
 * sections when the location changes. currentLocation records where the view was last added, which
 * keeps a repeated call from adding it twice. hide only makes the view gone and leaves it
 * attached.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.AppUiBase;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

public final class DomobAdBanner extends AppUiBase {
	private String adId;
	private boolean visible;
	private String location;
	private DomobAdView adView;
	/**
	 * Holds the section the view was last added to. It is null until the first placement and is
	 * compared with location without regard to case.
	 */
	private String currentLocation;
	
	public DomobAdBanner(AppcloudActivity activity) {
		super(activity);
		this.adId = null;
		this.visible = true;
		this.location = "bottom";
		this.currentLocation = null;
	}
	
	public final void applyConfig(JSONObject json) {
		// Each getter receives the stored value as its default, so settings from earlier calls
		// serve as fallbacks.
		this.adId = JsonUtils.getString(json, "id", this.adId);
		this.visible = JsonUtils.getBoolean(json, "visible", this.visible);
		this.location = JsonUtils.getString(json, "location", this.location);
		
		// When there is no id or visible is false, nothing changes; hide() is what makes an
		// existing view gone.
		if (this.adId != null && this.visible) {
			// The view is built once and reused by later calls.
			if (this.adView == null) {
				// Fixed 320x50 banner size.
				this.adView = new DomobAdView(this.appActivity, this.adId, "320x50");
				this.adView.setGravity(Gravity.CENTER);
				this.adView.setAdEventListener(new DomobAdEventListener() {
					@Override
					public final Context onDomobAdRequiresCurrentContext() {
						// The ad view gets the owning activity whenever it asks for a context.
						return DomobAdBanner.this.appActivity;
					}
					@Override
					public final void onDomobAdClicked(DomobAdView adView) {
						Log.i("AdsView", "onDomobAdClicked");
					}
					@Override
					public final void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode) {
						Log.i("AdsView", "onDomobAdFailed");
					}
					@Override
					public final void onDomobAdOverlayDismissed(DomobAdView adView) {
						Log.i("AdsView", "Overrided be dismissed");
					}
					@Override
					public final void onDomobAdOverlayPresented(DomobAdView adView) {
						Log.i("AdsView", "overlayPresented");
					}
					@Override
					public final void onDomobAdReturned(DomobAdView adView) {
						Log.i("AdsView", "onDomobAdReturned");
					}
					@Override
					public final void onDomobLeaveApplication(DomobAdView adView) {
						Log.i("AdsView", "onDomobLeaveApplication");
					}
				});
			}
			// Inside this branch visible is true, so this always sets VISIBLE.
			this.adView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
			// The location changed since the last placement: the view is detached from its old
			// section before being re-added. Any value other than "top" counts as bottom.
			if (this.currentLocation != null && !this.currentLocation.equalsIgnoreCase(this.location)) {
				if (this.currentLocation.equalsIgnoreCase("top")) {
					this.appActivity.layout.removeViewFromSection(SectionLayout.topTag, this.adView);
				} else {
					this.appActivity.layout.removeViewFromSection(SectionLayout.bottomTag, this.adView);
				}
			} else {
				// Same location as before: the view is already attached, so the method returns
				// before adding it again.
				if (currentLocation != null) {
					return;
				}
			}
			// For example, "TOP" inserts at index 0 of the top section, while "bottom" or any
			// other value goes to the bottom section with index -1.
			if (this.location.equalsIgnoreCase("top")) {
				this.appActivity.layout.addViewToSection(SectionLayout.topTag, 0, this.adView);
			} else {
				this.appActivity.layout.addViewToSection(SectionLayout.bottomTag, -1, this.adView);
			}
			this.currentLocation = this.location;
		}
		
	}
	
	/**
	 * The view stays attached and currentLocation stays set, so a later applyConfig with the same
	 * location sets it VISIBLE and returns without re-adding it.
	 */
	public final void hide() {
		if (this.adView != null) {
			this.adView.setVisibility(View.GONE);
		}
	}
}
