/*
 * Builds, fills and shows a themed dialog in one call, and hands it back so the caller can dismiss
 * it later.
 */
package com.needs.uikit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class NDDialog {

	/** Shows a dialog of the given theme whose content is view, and returns it. */
	public static Dialog show(View view, int themeResId, Context context) {
		Dialog dialog = new Dialog(context, themeResId);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}
}
