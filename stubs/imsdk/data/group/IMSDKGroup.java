/*
 * Small working replacement for the IM SDK's groups (see IMMyselfGroup): every group is open to
 * all signed-in users, so its members are the users signed in.
 */
package imsdk.data.group;

import imsdk.data.IMMyself;

public class IMSDKGroup {

	public static IMGroupInfo getGroupInfo(String groupID) {
		return new IMGroupInfo(IMMyself.getSignedInUsers());
	}
}
