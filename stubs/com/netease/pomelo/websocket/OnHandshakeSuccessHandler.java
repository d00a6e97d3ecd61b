/*
 * Small working replacement for the Pomelo push client (see PomeloClient): told when the server
 * has answered the handshake, with the server's "sys" info.
 */
package com.netease.pomelo.websocket;

import org.json.JSONObject;

public interface OnHandshakeSuccessHandler {

	void onSuccess(PomeloClient client, JSONObject sysinfo);
}
