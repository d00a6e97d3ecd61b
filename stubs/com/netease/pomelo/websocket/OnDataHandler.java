/*
 * Small working replacement for the Pomelo push client (see PomeloClient): gets a response or a
 * notice.
 */
package com.netease.pomelo.websocket;

import com.netease.pomelo.protocol.PomeloMessage;

public interface OnDataHandler {

	void onData(PomeloMessage.Message message);
}
