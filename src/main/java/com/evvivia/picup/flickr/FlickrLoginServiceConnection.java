/*
 * Holds the FlickrLoginService given by a local bind. getFlickrLoginService returns null before
 * onServiceConnected and after onServiceDisconnected, so callers must check for null before they
 * use it.
 */
package com.evvivia.picup.flickr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvivia.picup.utils.LogUtils;

public class FlickrLoginServiceConnection implements ServiceConnection {

    private FlickrLoginService flickrLoginService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is the service's LocalBinder, so binding must be within the same process.
        flickrLoginService = ((FlickrLoginService.LocalBinder) service).getService();
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Flickr service connected");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Flickr service disconnected");
        }
        // Drops the reference so that a dead service is not used.
        flickrLoginService = null;
    }

    public FlickrLoginService getFlickrLoginService() {
        return flickrLoginService;
    }
}
