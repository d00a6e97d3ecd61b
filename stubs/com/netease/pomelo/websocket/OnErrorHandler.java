/*
 * Small working replacement for the Pomelo push client (see PomeloClient): gets connection and
 * frame errors.
 */
package com.netease.pomelo.websocket;

public interface OnErrorHandler {

	void onError(Exception e);
}
