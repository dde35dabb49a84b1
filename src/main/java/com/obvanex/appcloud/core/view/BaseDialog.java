/*
 * Dialog in the R.style.my_dialog theme whose window is stretched to fill its parent in both
 * directions.
 */
package com.obvanex.appcloud.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.obvanex.appcloud.app_imusicapp8045.R;

/**
 * 全屏透明对话框
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.my_dialog);
		// Set in the constructor, so every instance has the full size before it is shown.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
