/*
 * Holds a FriendFeed nickname and remote key with no setters; isEnabled is true only when both are
 * non-null, so empty strings still count as enabled.
 */
package com.evvivia.picup.friendfeed;

public class FriendFeedUserSession {
	
	private String nickname;
	private String remoteKey;

	public FriendFeedUserSession(String nickname, String remoteKey) {
		this.nickname = nickname;
		this.remoteKey = remoteKey;
	}

	public String toString() {
		return "nickname=" + nickname + "; remoteKey=" + remoteKey;
	}

	public boolean isEnabled() {
		return nickname != null && remoteKey != null;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemoteKey() {
		return remoteKey;
	}

}
