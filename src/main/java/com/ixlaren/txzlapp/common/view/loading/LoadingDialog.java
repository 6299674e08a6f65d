/*
 * Centered loading dialog showing a message, which closes itself as soon as its window loses
 * focus.
 */
package com.ixlaren.txzlapp.common.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, String strMessage) {
		super(context, R.style.loading_dialog_style);
		setContentView(R.layout.loading_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		 lp.gravity = Gravity.CENTER;
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus to another window dismisses the dialog instead of leaving it behind.
		if (!hasFocus) {
			dismiss();
		}
	}
}
