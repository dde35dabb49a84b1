package com.obvanex.appcloud.core.event;

/** Told the viewId of a clicked TabButton before its dispatcher runs. */
public interface ClickListener {
	void onClick(int viewId);
}
