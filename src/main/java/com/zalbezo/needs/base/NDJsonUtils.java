/*
 * Turns JSON object text into a generic HashMap with Gson; the TypeToken subclass carries the
 * generic type to Gson.
 */
package com.zalbezo.needs.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class NDJsonUtils {

	/** A JSON object as a map (nested objects become maps, numbers Doubles). */
	public static HashMap<String, Object> fromJson(String json) {
		return new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
	}
}
