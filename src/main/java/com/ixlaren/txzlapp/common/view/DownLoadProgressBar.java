/*
 * Non-cancelable dialog showing a download progress bar, a percent label, an optional title and an
 * optional bottom button, built through the nested Builder. Set the title and button on the
 * Builder, call create(), then update progress through getProgressBar() and getPercentTv() on that
 * same Builder; both return null until create() has run.
 */
package com.ixlaren.txzlapp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;

public class DownLoadProgressBar extends Dialog {

	public DownLoadProgressBar(Context context) {
		super(context);
	}

	public DownLoadProgressBar(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each create() makes a new dialog and repoints progressBar and percent to that dialog's
	 * views, so the getters follow the most recently created dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private ProgressBar progressBar;
		private TextView percent;
		/**
		 * 设置标题
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title){
			this.title = (String) context.getText(title);
			return this;
		}
		public Builder setTitle(String title){
			this.title = title;
			return this;
		}
		
		/**
		 * 设置底部按钮文本
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			// The listener is a DialogInterface.OnClickListener; with null the button text is
			// still shown but a tap does nothing.
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder(Context activity) {
			this.context = activity;
		}
		public ProgressBar getProgressBar() {
			return progressBar;
		}
		public TextView getPercentTv() {
			return percent;
		}
		public DownLoadProgressBar create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DownLoadProgressBar dialog = new DownLoadProgressBar(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.common_download_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			percent = (TextView) layout.findViewById(R.id.percent);
			// Without a title the titleText view keeps the layout's own content.
			if(title!=null){
				((TextView) layout.findViewById(R.id.titleText)).setText(title);
			}
			// The bottom text, its divider line and the rounded-top header background are switched
			// on only when button text was given; otherwise the layout's defaults stay.
			if (negativeButtonText != null) {
				((TextView)layout.findViewById(R.id.bottomText)).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.delLine)).setVisibility(View.VISIBLE);
				((RelativeLayout)layout.findViewById(R.id.header)).setBackgroundResource(R.drawable.bg_corners_top_white);
				((TextView) layout.findViewById(R.id.bottomText))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.bottomText))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener gets the dialog and BUTTON_NEGATIVE; nothing
									// here dismisses the dialog, so the listener has to do that if
									// the dialog should close.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} 
			dialog.setContentView(layout);
			// Back press and outside taps cannot close it, so code such as the negative button
			// listener must dismiss it.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
