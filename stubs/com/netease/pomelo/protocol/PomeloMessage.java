/*
 * Small working replacement for the Pomelo push client (see websocket/PomeloClient): a response
 * or notice as the handlers get it.
 */
package com.netease.pomelo.protocol;

import org.json.JSONObject;

public class PomeloMessage {

	public static class Message {

		private final int id;
		private final String route;
		private final JSONObject body;

		public Message(int id, String route, JSONObject body) {
			this.id = id;
			this.route = route;
			this.body = body;
		}

		public JSONObject getBodyJson() {
			return body;
		}

		@Override
		public String toString() {
			return "Message{id=" + id + ", route=" + route + ", body=" + body + "}";
		}
	}
}
