/*
 * Stand-in for the live-class SDK's room (not rebuilt): joining always succeeds; the room then
 * holds me (node = my numeric IM user id, -1 without one) and its teacher (node 0, which no user
 * has; userId "room" + room id), who is host and presenter.
 */
package com.threebody.common;

import org.st.Room;
import org.st.User;

import java.util.ArrayList;
import java.util.List;

public class RoomCommon {

	public interface RoomCallback {
		void onJoin(int result);

		void onLeave(int reason);

		void onUserJoin(User user);

		void onUserLeave(User user);

		void onUserUpdate(User user);

		void onUpdateStatus(int nodeId, User.Status status);

		void onUpdateRole(int nodeId, User.Role newRole);

		void onConnectionChange(Room.ConnectionStatus status);

		void onUpdateUserData(int nodeId, String userData);
	}

	private final RoomCallback callback;
	private final String roomId;
	private final List<User> users = new ArrayList<User>();
	private User me;
	private User teacher;
	AudioCommon audioCommon;
	VideoCommon videoCommon;

	public RoomCommon(RoomCallback callback, String roomId) {
		this.callback = callback;
		this.roomId = roomId;
	}

	public boolean join(String userId, String userName, String pwd) {
		me = new User(userId.matches("\\d+") ? Integer.parseInt(userId) : -1, userId, userName);
		teacher = new User(0, "room" + roomId, "主讲老师");
		users.clear();
		users.add(teacher);
		users.add(me);
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onJoin(0);
			}
		});
		return true;
	}

	public void leave() {
		users.clear();
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onLeave(0);
			}
		});
	}

	/** The live list: it changes as members come and go. */
	public List<User> getUsers() {
		return users;
	}

	public User findUserById(int nodeId) {
		for (User user : users) {
			if (user.getNodeId() == nodeId) {
				return user;
			}
		}
		return null;
	}

	public User getMe() {
		return me;
	}

	public User getHost() {
		return teacher;
	}

	public User getPresenter() {
		return teacher;
	}

	public AudioCommon getAudioCommon() {
		return audioCommon;
	}

	public VideoCommon getVideoCommon() {
		return videoCommon;
	}
}
