/*
 * Small working replacement for the IM SDK's groups (see IMMyselfGroup): a group's members.
 */
package imsdk.data.group;

import java.util.ArrayList;

public class IMGroupInfo {

	private final ArrayList<String> memberList;

	IMGroupInfo(ArrayList<String> memberList) {
		this.memberList = memberList;
	}

	public ArrayList<String> getMemberList() {
		return memberList;
	}
}
