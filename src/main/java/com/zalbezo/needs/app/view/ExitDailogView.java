/*
 * Inflates the given layout into itself and routes its two buttons to one IExitListener: the ok
 * button calls exit, and any other click calls cancel. Clicks before setIExitListener is called do
 * nothing.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zzzedu.app.R;

/**
 * Dialog body asking whether to leave the app. The layout given must hold the buttons
 * exit_dialog_ok and exit_dialog_cancel (R.layout.normal_exit_dialog does).
 */
public class ExitDailogView extends LinearLayout implements View.OnClickListener {

	private IExitListener listener;

	public ExitDailogView(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this);
		// Both ids must exist in the inflated layout; if one is missing, findViewById returns null
		// here.
		findViewById(R.id.exit_dialog_ok).setOnClickListener(this);
		findViewById(R.id.exit_dialog_cancel).setOnClickListener(this);
	}

	public void setIExitListener(IExitListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.exit_dialog_ok) {
			listener.exit();
		} else {
			listener.cancel();
		}
	}

	public interface IExitListener {
		public void exit();
		public void cancel();
	}
}
