/*
 * Stand-in for the share/sign-in SDK (not rebuilt): nothing to set up, since the stand-in reaches
 * no platform; getPlatform gives a Platform for a platform name ("QQ", "Wechat", ...).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context, String appKey, boolean statistics) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
