/*
 * Holds static keys and settings read across the app. The non-final fields can be changed at run
 * time, while the path strings are built once when the class loads.
 */
package com.zalbezo.needs.base;

import android.os.Environment;

/**
 * Keys, paths, broadcast actions and server address shared by the app.
 */
public class Contants {

	/** Server host[:port] without scheme; NDManger replaces it with the saved server IP. */
	public static String BASE_DOMAIN = "localhost:8360";
	/** Tourist browsing; set from the server config at start. */
	public static boolean isSupportTourist = false;

	// user info (SharedPreferences file USERINFO_FILE)
	public static final String USERINFO_FILE = "user_info";
	/**
	 * Keys inside the USERINFO_FILE store; NDLogin writes the same "token" key after a third-party
	 * sign-in.
	 */
	public static final String TOKEN = "token";
	public static final String UID = "uid";
	public static final String NICKNAME = "nickname";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String PIC = "pic";
	public static final String IMUID = "imuid";
	public static final int DEFAULT_UID = -1;

	// paths
	public static final String BASE_FOLDER_PATH = "/zzzedu";
	/**
	 * Read from external storage when the class loads, so it keeps the storage path of that
	 * moment.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + BASE_FOLDER_PATH;
	public static String BASE_VIDEO_PATH = BASE_PATH;
	/**
	 * Built from BASE_VIDEO_PATH when the class loads; a later change to BASE_VIDEO_PATH does not
	 * update it, so both must be reassigned together.
	 */
	public static String VIDEO_PATH = BASE_VIDEO_PATH + "/video";
	public static final String IMAGE_PATH = BASE_PATH + "/image";
	public static final String APK_PATH = BASE_PATH + "/apk";

	// broadcast actions
	public static final String USER_LOGIN_ACTION = "com.zzzedu.app.USER_LOGIN";
	public static final String USER_LOGOUT_ACTION = "com.zzzedu.app.USER_LOGOUT";
	public static final String NETWORK_CHANGED_ACTION = "com.zzzedu.app.NETWORK_CHANGED";

	// course list extras
	public static final String ACADEMY_ID = "academyId";
	/**
	 * Intent extra keys; MyCourseFragment reads ACADEMY_ID and CATEGORY_ID from its activity's
	 * extras.
	 */
	public static final String CATEGORY_ID = "categoryId";
	public static final String ACADEMY_NAME = "academyName";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String RECOMMENDED = "recommended";

	/** lesson.mediaSource of a Polyv live lesson. */
	public static final String POLYVLIVE = "polyvlive";
}
