/*
 * A yes/no dialog with one message: cancel or a tap on the root layout only closes it, while OK
 * closes it and then calls the optional confirm listener.
 */
package com.obvanex.appcloud.core.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp8045.R;

public final class ConfirmDialog extends BaseDialog implements View.OnClickListener{

	private TextView infoText;
	private OnConfirmListener listener;
	
	public ConfirmDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_confirm);
		infoText = (TextView) findViewById(R.id.txt_info);
		findViewById(R.id.txt_cancel).setOnClickListener(this);
		findViewById(R.id.txt_ok).setOnClickListener(this);
		
    	// Taps on the root layout close the dialog without confirming, the same as cancel.
    	findViewById(R.id.root).setOnClickListener(this);
	}


	public void setMessage(String message){
		infoText.setText(message);
	}
	
	
	public void setConfirmListener(OnConfirmListener listener){
		this.listener = listener;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			dismiss();
			break;
		// OK dismisses first, so the listener runs with the dialog already closed; with no
		// listener set, OK acts like cancel.
		case R.id.txt_ok:
			dismiss();
			if(listener!=null){
				listener.onConfirm();
			}
			break;
    	case R.id.root:
    		dismiss();
    		break;
		}
	}
	
	
	public interface OnConfirmListener{
		public void onConfirm();
	}

}
