/*
 * Base LinearLayout for download list views. It holds a checked flag and a Callback that
 * subclasses reach through the protected field.
 */
package com.obvanex.appcloud.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvanex.appcloud.core.appui.beans.DownloadItem;

public class DownBaseView extends LinearLayout {

	private boolean checked;

	
	protected Callback callback;

	public DownBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DownBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownBaseView(Context context) {
		super(context);
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public final boolean isChecked() {
		return checked;
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Host-side actions a download view can request: play everything, play one item, or open the
	 * menu for one item.
	 */
	public interface Callback {

		public void playAll();

		public void showMenu(DownloadItem item);
		
		public void play(DownloadItem item);
		
	}
	
}
