/*
 * Listener for the three possible outcomes of a FriendFeed login.
 */
package com.evvivia.picup.friendfeed;

public interface FriendFeedLoginServiceCallback {

	public void loginFailed();
	public void loginSuccessful(FriendFeedUserSession userSession);
	public void loginCancelled();

}
