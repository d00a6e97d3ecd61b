/*
 * Stand-in for the live-class SDK's chat (not rebuilt): my public messages go to list 0 of the
 * message map and reach every member, me included (echo through onReceivePublicMessage); my private
 * messages go to list 0 as well. The stand-in teacher answers a request for the microphone
 * (data {"msgId":1000,...} sent to the host) with the private grant {"msgId":2000,"msgData":"ok"}.
 */
package com.threebody.common;

import com.threebody.domain.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatCommon {

	public interface ChatCallback {
		void onReceivePublicMessage(int nodeId, String msg);

		void onReceiveData(int nodeId, String data);

		void onReceivePrivateMessage(int userNodeId, String msg);
	}

	private final RoomCommon room;
	private final ChatCallback callback;
	private final Map<Integer, List<MessageBean>> messageMap = new HashMap<Integer, List<MessageBean>>();

	public ChatCommon(RoomCommon room, ChatCallback callback) {
		this.room = room;
		this.callback = callback;
		messageMap.put(0, new ArrayList<MessageBean>());
	}

	public Map<Integer, List<MessageBean>> getMessageMap() {
		return messageMap;
	}

	private void keepMine(String msg, boolean isPublic) {
		String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
		messageMap.get(0).add(new MessageBean(room.getMe().getUserName(), msg, time, true, isPublic));
	}

	public boolean sendPublicMessage(final String msg) {
		keepMine(msg, true);
		final int me = room.getMe().getNodeId();
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onReceivePublicMessage(me, msg);
			}
		});
		return true;
	}

	public boolean sendPrivateMessage(int nodeId, String msg) {
		if (room.findUserById(nodeId) == null) {
			return false;
		}
		keepMine(msg, false);
		return true;
	}

	public boolean sendData(int nodeId, String data) {
		return room.findUserById(nodeId) != null;
	}

	public boolean sendDataspecial(int nodeId, String data) {
		final int host = room.getHost().getNodeId();
		try {
			if (nodeId == host && new JSONObject(data).optInt("msgId") == 1000) {
				STSystem.post(new Runnable() {
					@Override
					public void run() {
						callback.onReceivePrivateMessage(host, "{\"msgId\":2000,\"msgData\":\"ok\"}");
					}
				});
			}
		} catch (JSONException e) {
			// not a request the teacher answers
		}
		return room.findUserById(nodeId) != null;
	}
}
