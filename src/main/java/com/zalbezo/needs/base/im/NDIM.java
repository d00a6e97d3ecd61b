/*
 * Connects to a Pomelo chat backend in two stages: a gate connection is asked for a connector host
 * and port, then a connector connection enters a room and receives pushed notifications. One
 * shared instance lives in a static field; newInstance creates it only when none exists, and
 * disconnect closes the connector and clears that field. Control runs from the constructor's gate
 * connect, to the gate handshake handler's entry request, to its reply building the connector, to
 * the connector handshake handler's enter request. Notifications whose inner type is "push" are
 * handed to the registered listener, and sendMessage does nothing until the gate reply has set
 * plClient.
 */
package com.zalbezo.needs.base.im;

import android.util.Log;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.netease.pomelo.exception.PomeloException;
import com.netease.pomelo.protocol.PomeloMessage;
import com.netease.pomelo.websocket.OnDataHandler;
import com.netease.pomelo.websocket.OnErrorHandler;
import com.netease.pomelo.websocket.OnHandshakeSuccessHandler;
import com.netease.pomelo.websocket.PomeloClient;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class NDIM {

	/**
	 * The one shared instance; disconnect sets it to null, and the gate reply compares itself
	 * against it before opening a connector.
	 */
	private static NDIM mNDIM;

	private IIMListener listener;

	String LOG_TAG = this.getClass().getSimpleName();
	private PomeloClient plClient = null;
	/**
	 * Overwritten by the constructor's Uid before any request reads it.
	 */
	String uid = "bwxt";
	String channel = Contants.BASE_DOMAIN;
	String route_gate = "gate.gateHandler.queryEntry";
	String route_con = "connector.entryHandler.enter";
	String route_chat = "chat.chatHandler.send";

	/**
	 * Only the first call's uri and Uid are used: newInstance(a, "u1") followed by newInstance(b,
	 * "u2") returns the u1 instance connecting to a, until disconnect clears the field.
	 */
	public static NDIM newInstance(String uri, String Uid) {
		if (mNDIM == null) {
			mNDIM = new NDIM(uri, Uid);
		}
		return mNDIM;
	}

	public boolean isConnected() {
		// False until the gate has replied with code 200, because plClient is assigned only then.
		return plClient == null ? false : plClient.isConnected();
	}

	public void disconnect() {
		if (plClient != null) {
			plClient.close();
		}

		// With the field cleared, the next newInstance builds a fresh instance instead of
		// returning this closed one.
		mNDIM = null;
		plClient = null;
	}

	/**
	 * Only newInstance calls this; connect() is asynchronous, so the constructor returns before
	 * any gate reply, and a malformed uri is only logged.
	 */
	private NDIM(String uri, String Uid) {

		this.uid = Uid;

		try {
			// Connect to the gate server first; it returns the connector address
			PomeloClient gateConnector = new PomeloClient(new URI(uri));
			gateConnector.setOnHandshakeSuccessHandler(onGateHandshakeSuccessHandler);
			gateConnector.setOnErrorHandler(onErrorHandler);
			gateConnector.connect();

		} catch (URISyntaxException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Runs once the connector handshake completes and sends the enter request carrying the user
	 * name and the room taken from channel.
	 */
	OnHandshakeSuccessHandler onConnectorHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

		@Override
		public void onSuccess(final PomeloClient plClient, JSONObject sysinfo) {
			JSONObject connectorJson = new JSONObject();
			try {
				connectorJson.put("username", uid);
				connectorJson.put("rid", channel);
				plClient.request(route_con, connectorJson.toString(), new OnDataHandler() {

					@Override
					public void onData(PomeloMessage.Message message) {
						Log.e(LOG_TAG, message.toString());
						// 链接成功
					}
				});

			} catch (JSONException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			} catch (PomeloException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * First step after the gate handshake: asks the gate route for an entry for this uid.
	 */
	OnHandshakeSuccessHandler onGateHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {
		@Override
		public void onSuccess(final PomeloClient gateClient, JSONObject sysinfo) {
			Log.d(LOG_TAG, "on gate handshake success!" + sysinfo.toString());
			try {
				JSONObject gateJson = new JSONObject();
				gateJson.put("uid", uid);
				gateClient.request(route_gate, gateJson.toString(), new OnDataHandler() {

					@Override
					public void onData(PomeloMessage.Message message) {
						JSONObject result = message.getBodyJson();
						// The gate is only needed for the connector address, so it is
						// closed once it has replied. An instance that disconnect() has
						// dropped opens no connector.
						gateClient.close();
						if (mNDIM != NDIM.this) {
							return;
						}
						try {
							// Any code other than 200 leaves plClient null and reports nothing; a
							// missing code, host or port throws JSONException, which is logged.
							if (result.getInt("code") == 200) {
								String host = result.getString("host");
								String port = result.getString("port");

								PomeloClient connector = new PomeloClient(new URI("ws://" + host + ":" + port));
								connector.setOnHandshakeSuccessHandler(onConnectorHandshakeSuccessHandler);
								connector.setOnErrorHandler(onErrorHandler);
								connector.setOnNotifyHander(onNotifyHandler);
								connector.connect();
								// Assigned only after connect() is called, so isConnected and
								// sendMessage see the connector from here on.
								plClient = connector;
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						} catch (URISyntaxException e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						}
					}
				});
			} catch (JSONException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			} catch (PomeloException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * Shared by the gate and the connector; errors are only logged and nothing reconnects.
	 */
	OnErrorHandler onErrorHandler = new OnErrorHandler() {

		@Override
		public void onError(Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	};

	/**
	 * Expects a body whose "msg" field is itself a JSON string:
	 * {"msg":"{\"type\":\"push\",\"body\":\"hi\"}"} calls the listener with ("push", "hi"). Other
	 * types are ignored, and a missing field is printed and dropped.
	 */
	OnDataHandler onNotifyHandler = new OnDataHandler() {
		@Override
		public void onData(PomeloMessage.Message msg) {
			String msgbody = msg.getBodyJson().toString();
			Log.i("aaaaa", msgbody);
			try {
				JSONObject jsonobj = new JSONObject(msgbody);
				String msgAll = jsonobj.getString("msg");
				if (StringUtils.isEmpty(msgAll)) {
					return;
				}
				JSONObject jobjMsg = new JSONObject(msgAll);
				String type = jobjMsg.getString("type");
				if ("push".equals(type)) {
					String body = jobjMsg.getString("body");
					if (listener != null) {
						listener.IMListener("push", body);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends on the chat route with a fixed first argument of 1; before the connector exists, or
	 * after disconnect, the call is silently skipped.
	 */
	public void sendMessage(String msg) {
		try {
			if (plClient != null) {
				plClient.sendMessage(1, route_chat, msg);
			}
		} catch (PomeloException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Receives pushed messages; in this code the action is always "push" and obj is the raw body
	 * string.
	 */
	public interface IIMListener {
		public void IMListener(String action, String obj);
	}

	public void setIIMListener(IIMListener l) {
		this.listener = l;
	}
}
