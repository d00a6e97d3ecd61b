/*
 * Fetches the newest version on a background thread and posts the result to the main looper. There
 * it is compared with the installed versionCode and either offered in a dialog or, for a manual
 * check, reported by toast. Each call starts its own thread and shares no state with other checks.
 */
package com.zalbezo.needs.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalbezo.needs.app.bean.Update;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.logic.NDMobileApiClient;

/**
 * Asks the server for the newest version and offers it when it is newer than the installed one.
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Checks in the background; a newer version opens a dialog with its update log. isShowMsg
	 * (the manual check) also reports "up to date" and a failed check.
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// Bound to the main looper, not the caller's, so showResult always runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Update update = null;
				// Any failure leaves update null, which showResult treats as a failed check.
				try {
					update = NDMobileApiClient.getEvvaNixApiClient().checkVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Update result = update;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(context, result, isShowMsg);
					}
				});
			}
		}).start();
	}

	private void showResult(final Context context, final Update update, boolean isShowMsg) {
		if (update == null) {
			if (isShowMsg) {
				UIHelper.ToastMessage(context, "无法获取版本信息");
			}
			return;
		}
		// Stays 0 if the package lookup fails, so any server versionCode above 0 is then offered.
		int current = 0;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Strictly greater: server 12 against installed 12 counts as up to date.
		if (update.getVersionCode() > current) {
			new AlertDialog.Builder(context)
					.setTitle("发现新版本 " + update.getVersionName())
					.setMessage(update.getUpdateLog())
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		} else if (isShowMsg) {
			UIHelper.ToastMessage(context, "已是最新版本");
		}
	}
}
