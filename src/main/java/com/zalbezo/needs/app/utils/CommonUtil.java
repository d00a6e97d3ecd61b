/*
 * Screen metric helpers and the filling of parameters shared by every request.
 */
package com.zalbezo.needs.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;

import java.util.Map;

public class CommonUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Adds the parameters every request carries: the stored "token" (when there is one),
	 * "platform" and the app's "version" name.
	 */
	public static Map<String, String> PreprocessParams(Map<String, String> params, Context context) {
		// The given map is changed in place and the same map is returned.
		String token = NDSaveData.getUserInfo(Contants.TOKEN, context).toString();
		if (!StringUtils.isEmpty(token)) {
			params.put("token", token);
		}
		params.put("platform", "android");
		try {
			params.put("version", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the request goes out without "version".
			e.printStackTrace();
		}
		return params;
	}
}
