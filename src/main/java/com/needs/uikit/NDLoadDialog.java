/*
 * Builds an untitled dialog in code, without a layout file, holding a spinner beside a line of
 * text; the caller shows and dismisses it.
 */
package com.needs.uikit;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NDLoadDialog {

	/** A not yet shown "logging in" dialog: a spinner and a line of text. */
	public static Dialog createLoginLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// Converts 16 dp to pixels, truncating: density 1.5 gives 24.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在登录...");
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// An outside touch won't close it; the dialog's cancelable setting is left unchanged.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
