/*
 * Pulls a readable message out of a server error body without ever throwing.
 */
package com.zalbezo.needs.app.common;

import org.json.JSONObject;

public class ErrorMessageUtils {

	/**
	 * The message of a server error answer {"error":{"code":"..","message":".."}}; a general
	 * failure text for anything else.
	 */
	public static String GetErrorMsgDes(String errorJson) {
		try {
			// Null, non-JSON, or a body without "error" throws here and is caught; a missing
			// message key gives an empty string, which also falls back.
			String msg = new JSONObject(errorJson).getJSONObject("error").optString("message");
			if (!StringUtils.isEmpty(msg)) {
				return msg;
			}
		} catch (Exception e) {
		}
		return "操作失败，请稍后重试";
	}
}
