/*
 * Small working replacement for the app's push server (gate, connector and chat in one
 * WebSocket server, Java-WebSocket), speaking the JSON framing of the client replacement
 * stubs/com/netease/pomelo/websocket/PomeloClient.java. Routes:
 *   gate.gateHandler.queryEntry {uid}          -> {"code":200,"host":<host the client used>,"port":<this port>}
 *   connector.entryHandler.enter {username,rid} -> registers the user in room rid; {"code":200}
 *   chat.chatHandler.send {...}                 -> notify "onChat" (the body plus "from") to the room; {"code":200}
 * push(uid, json) sends that user notify "onPush" with body
 * {"msg":"{\"type\":\"push\",\"body\":\"<json>\"}"}, the form NDIM reads; a push for a user who is
 * not connected waits until the user enters.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Start waits up to ten seconds on a latch that onStart releases, or that onError releases with no
 * connection after recording the failure. onOpen stores the Host header without its port (colons
 * inside brackets are kept) in each connection's Session. push, onMessage and onClose share the
 * users and waiting maps under the server's lock. After each answered request whose connection has
 * a user, held pushes are sent again. onClose unmaps a user only if the map still points at the
 * closing connection.
 */
public class PushServer extends WebSocketServer {

	/** One connection: the host it reached us by, and once entered its user and room. */
	private static class Session {
		String host;
		String uid;
		String rid;
	}

	private final Map<String, WebSocket> users = new HashMap<String, WebSocket>();
	private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();
	private final CountDownLatch started = new CountDownLatch(1);
	private Exception startError;

	private PushServer(int port) {
		super(new InetSocketAddress(port));
		setReuseAddr(true);
	}

	public static PushServer start(int port) {
		PushServer server = new PushServer(port);
		server.start();
		try {
			if (!server.started.await(10, TimeUnit.SECONDS) || server.startError != null) {
				throw new IllegalStateException("push server did not start on port " + port, server.startError);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("push server on port " + port);
		return server;
	}

	@Override
	public void stop() {
		try {
			super.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void push(String uid, String json) {
		JsonObject inner = new JsonObject();
		inner.addProperty("type", "push");
		inner.addProperty("body", json);
		JsonObject body = new JsonObject();
		body.addProperty("msg", inner.toString());
		WebSocket conn = users.get(uid);
		if (conn != null && conn.isOpen()) {
			notify(conn, "onPush", body);
		} else {
			if (!waiting.containsKey(uid)) {
				waiting.put(uid, new ArrayList<String>());
			}
			waiting.get(uid).add(json);
		}
	}

	private static void notify(WebSocket conn, String route, JsonObject body) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", "notify");
		frame.addProperty("route", route);
		frame.add("body", body);
		conn.send(frame.toString());
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		Session session = new Session();
		String host = handshake.getFieldValue("Host");
		int colon = host.lastIndexOf(':');
		session.host = colon > host.lastIndexOf(']') ? host.substring(0, colon) : host;
		conn.setAttachment(session);
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Session session = conn.getAttachment();
		if (session != null && session.uid != null && users.get(session.uid) == conn) {
			users.remove(session.uid);
		}
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String text) {
		JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
		String type = frame.get("type").getAsString();
		if ("handshake".equals(type)) {
			JsonObject answer = new JsonObject();
			answer.addProperty("type", "handshake");
			answer.add("sys", new JsonObject());
			conn.send(answer.toString());
			return;
		}
		if (!"request".equals(type)) {
			return;
		}
		Session session = conn.getAttachment();
		String route = frame.get("route").getAsString();
		JsonObject body = frame.getAsJsonObject("body");
		JsonObject result = new JsonObject();
		result.addProperty("code", 200);
		if ("gate.gateHandler.queryEntry".equals(route)) {
			result.addProperty("host", session.host);
			result.addProperty("port", getPort());
		} else if ("connector.entryHandler.enter".equals(route)) {
			session.uid = body.get("username").getAsString();
			session.rid = body.get("rid").getAsString();
			users.put(session.uid, conn);
		} else if ("chat.chatHandler.send".equals(route) && session.rid != null) {
			body.addProperty("from", session.uid);
			for (WebSocket other : getConnections()) {
				Session s = other.getAttachment();
				if (s != null && session.rid.equals(s.rid)) {
					notify(other, "onChat", body);
				}
			}
		} else {
			result.addProperty("code", 500);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("type", "response");
		answer.addProperty("id", frame.get("id").getAsInt());
		answer.addProperty("route", route);
		answer.add("body", result);
		conn.send(answer.toString());
		List<String> held = session.uid == null ? null : waiting.remove(session.uid);
		if (held != null) {
			for (String json : held) {
				push(session.uid, json);
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.err.println("push server: " + ex);
		if (conn == null) {
			startError = ex;
			started.countDown();
		}
	}
}
