/*
 * Keeps the login service reference obtained when a bind completes and drops it on disconnect, so
 * getTwitpicLoginService returns null before connection and after the service goes away; callers
 * must check for null.
 */
package com.evvivia.picup.twitpic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvivia.picup.utils.LogUtils;

public class TwitpicLoginServiceConnection implements ServiceConnection {

    private TwitpicLoginService twitpicLoginService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast only holds for the in-process LocalBinder that the service returns from onBind.
        twitpicLoginService = ((TwitpicLoginService.LocalBinder) service).getService();
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Twitpic service connected");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Twitpic service disconnected");
        }
        twitpicLoginService = null;
    }

    public TwitpicLoginService getTwitpicLoginService() {
        return twitpicLoginService;
    }

}
