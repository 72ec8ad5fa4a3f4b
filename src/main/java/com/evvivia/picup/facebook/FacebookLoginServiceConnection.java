package com.evvivia.picup.facebook;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvivia.picup.utils.LogUtils;

/**
 * A service connection to the {@link FacebookLoginService}.
 */
public class FacebookLoginServiceConnection implements ServiceConnection {

    /**
     * This is null until onServiceConnected runs and again after onServiceDisconnected.
     */
    private FacebookLoginService facebookLoginService;

    /**
     * Returns the connected service.
     * @return the connected service, or null if not connected
     */
    public FacebookLoginService getFacebookLoginService() {
        return facebookLoginService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a LocalBinder from FacebookLoginService in the same process.
        facebookLoginService = ((FacebookLoginService.LocalBinder) service).getService();

        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Facebook service connected");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Facebook service disconnected");
        }

        facebookLoginService = null;
    }

}
