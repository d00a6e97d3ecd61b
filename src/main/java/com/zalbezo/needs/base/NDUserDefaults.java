/*
 * Wraps one private SharedPreferences file named by the caller, and each getUserDefaults call
 * makes a fresh wrapper. putString commits at once, so a value written here is seen by NDSaveData
 * reading the same file.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of one SharedPreferences file.
 */
public class NDUserDefaults {

	private SharedPreferences prefs;

	private NDUserDefaults(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static NDUserDefaults getUserDefaults(Context context, String file) {
		return new NDUserDefaults(context.getSharedPreferences(file, Context.MODE_PRIVATE));
	}

	/** "" when the key is absent. */
	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
