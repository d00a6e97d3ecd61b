/*
 * Keeps two private SharedPreferences files. The user file holds the profile fields and the token
 * that NDRequestManager writes. The setting file holds the server address, download path,
 * per-section pause flags and the message count. Every write uses commit, which blocks the caller
 * until the file is written. clearUser empties the whole user file, token included.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zalbezo.needs.app.bean.NeedsUser;

/**
 * The stored user (file Contants.USERINFO_FILE, the one the token is written to) and the app
 * settings (file "setting").
 */
public class NDSaveData {

	private static final String SETTING_FILE = "setting";

	private static SharedPreferences user(Context context) {
		return context.getSharedPreferences(Contants.USERINFO_FILE, Context.MODE_PRIVATE);
	}

	private static SharedPreferences setting(Context context) {
		return context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Only the five profile keys are written; the token and any other keys already in the file
	 * stay as they are.
	 */
	public static void saveUserInfo(NeedsUser user, Context context) {
		user(context).edit()
				.putString(Contants.UID, user.getId())
				.putString(Contants.NICKNAME, user.getNickname())
				.putString(Contants.EMAIL, user.getEmail())
				.putString(Contants.MOBILE, user.getMobile())
				.putString(Contants.PIC, user.getAvatar())
				.commit();
	}

	/** Never null: "" when the key is absent. */
	public static Object getUserInfo(String key, Context context) {
		// The value is returned as Object, so callers use toString(), as NDRequestManager does.
		return user(context).getString(key, "");
	}

	public static void EditUserInfo(String key, String value, Context context) {
		user(context).edit().putString(key, value).commit();
	}

	/** Logout: forgets the user and the token. */
	public static void clearUser(Context context) {
		user(context).edit().clear().commit();
	}

	/** Saved server host[:port]; "" when none. */
	public static String getServerIP(Context context) {
		return setting(context).getString("server_ip", "");
	}

	/**
	 * When no path was saved, the default is the external storage root.
	 */
	public static String getDownloadSDcardPath(Context context) {
		return setting(context).getString("sdcard_path",
				Environment.getExternalStorageDirectory().getPath());
	}

	public static boolean getDownloadPausedStatus(int sectionId, Context context) {
		// There is one key per section; section 42, for example, uses "paused_42". An absent key
		// means not paused.
		return setting(context).getBoolean("paused_" + sectionId, false);
	}

	/** The user paused (true) or resumed (false) the download of a section. */
	public static void setDownloadPausedStatus(int sectionId, boolean paused, Context context) {
		setting(context).edit().putBoolean("paused_" + sectionId, paused).commit();
	}

	/**
	 * The count is stored exactly as the string given; it is not parsed.
	 */
	public static void saveMessageNum(String num, Context context) {
		setting(context).edit().putString("message_num", num).commit();
	}
}
