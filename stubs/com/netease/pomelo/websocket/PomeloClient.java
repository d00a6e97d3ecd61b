/*
 * Small working replacement for the Pomelo push client, over a WebSocket (Java-WebSocket), with a
 * JSON framing of its own (server side: stubs/server/PushServer.java), one JSON object per text
 * frame:
 *   client -> server  {"type":"handshake"}   sent when the socket opens
 *                     {"type":"request","id":N,"route":"...","body":{...}}
 *   server -> client  {"type":"handshake","sys":{...}}
 *                     {"type":"response","id":N,"route":"...","body":{...}}   answer to request N
 *                     {"type":"notify","route":"...","body":{...}}            a notice
 * Handlers are called on the socket's thread.
 */
package com.netease.pomelo.websocket;

import com.netease.pomelo.exception.PomeloException;
import com.netease.pomelo.protocol.PomeloMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PomeloClient {

	private final WebSocketClient socket;
	private final Map<Integer, OnDataHandler> handlers = new ConcurrentHashMap<Integer, OnDataHandler>();
	private final AtomicInteger nextId = new AtomicInteger(100);
	private OnHandshakeSuccessHandler onHandshake;
	private OnErrorHandler onError;
	private OnDataHandler onNotify;

	public PomeloClient(URI uri) {
		socket = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				send("{\"type\":\"handshake\"}");
			}

			@Override
			public void onMessage(String text) {
				dispatch(text);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
			}

			@Override
			public void onError(Exception e) {
				if (onError != null) {
					onError.onError(e);
				}
			}
		};
	}

	private void dispatch(String text) {
		try {
			JSONObject frame = new JSONObject(text);
			String type = frame.getString("type");
			JSONObject body = frame.has("body") ? frame.getJSONObject("body") : new JSONObject();
			if ("handshake".equals(type)) {
				if (onHandshake != null) {
					onHandshake.onSuccess(this, frame.getJSONObject("sys"));
				}
			} else if ("response".equals(type)) {
				OnDataHandler handler = handlers.remove(frame.getInt("id"));
				if (handler != null) {
					handler.onData(new PomeloMessage.Message(frame.getInt("id"), frame.optString("route"), body));
				}
			} else if ("notify".equals(type) && onNotify != null) {
				onNotify.onData(new PomeloMessage.Message(0, frame.optString("route"), body));
			}
		} catch (JSONException e) {
			if (onError != null) {
				onError.onError(e);
			}
		}
	}

	public void setOnHandshakeSuccessHandler(OnHandshakeSuccessHandler handler) {
		onHandshake = handler;
	}

	public void setOnErrorHandler(OnErrorHandler handler) {
		onError = handler;
	}

	public void setOnNotifyHander(OnDataHandler handler) {
		onNotify = handler;
	}

	public void connect() {
		socket.connect();
	}

	public void close() {
		socket.close();
	}

	public boolean isConnected() {
		return socket.isOpen();
	}

	/** Sends body msg (a JSON object) to route; handler gets the answer. */
	public void request(String route, String msg, OnDataHandler handler) throws PomeloException, JSONException {
		int id = nextId.getAndIncrement();
		handlers.put(id, handler);
		sendMessage(id, route, msg);
	}

	/** Sends body msg (a JSON object) to route as request reqId, without waiting for the answer. */
	public void sendMessage(int reqId, String route, String msg) throws PomeloException, JSONException {
		if (!socket.isOpen()) {
			throw new PomeloException("not connected");
		}
		JSONObject frame = new JSONObject();
		frame.put("type", "request");
		frame.put("id", reqId);
		frame.put("route", route);
		frame.put("body", new JSONObject(msg));
		socket.send(frame.toString());
	}
}
