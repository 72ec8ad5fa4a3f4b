/*
 * Keeps the FriendFeedLoginService instance handed over when a client binds, so the client can
 * call login and register callbacks directly. getFriendFeedLoginService returns null before
 * connection and after disconnection, so callers must check it.
 */
package com.evvivia.picup.friendfeed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvivia.picup.utils.LogUtils;

public class FriendFeedLoginServiceConnection implements ServiceConnection {

	private FriendFeedLoginService friendFeedLoginService;

	public FriendFeedLoginService getFriendFeedLoginService() {
		return friendFeedLoginService;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast holds only for the in-process LocalBinder this service returns from onBind.
		friendFeedLoginService = ((FriendFeedLoginService.LocalBinder) service).getService();
		if (LogUtils.isDebugLog()) LogUtils.logDebug("FriendFeed service connected");
	}

	public void onServiceDisconnected(ComponentName className) {
		if (LogUtils.isDebugLog()) LogUtils.logDebug("FriendFeed service disconnected");
		friendFeedLoginService = null;
	}

}
