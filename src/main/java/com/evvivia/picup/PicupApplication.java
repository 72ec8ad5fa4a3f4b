/*
 * Holds one service connection per upload service (Facebook, FriendFeed, Twitpic, Flickr) for the
 * application's lifetime. onCreate builds each connection through a package-private factory method
 * and binds the matching service with BIND_AUTO_CREATE. onTerminate unbinds all four with the same
 * objects. The public getters read the service from the stored connection; binding completes
 * asynchronously, so a getter may run before the connection callback has fired. The factory
 * methods let a subclass substitute its own connection, as the test mock does for Facebook.
 */
package com.evvivia.picup;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evvivia.picup.facebook.FacebookLoginService;
import com.evvivia.picup.facebook.FacebookLoginServiceConnection;
import com.evvivia.picup.flickr.FlickrLoginService;
import com.evvivia.picup.flickr.FlickrLoginServiceConnection;
import com.evvivia.picup.friendfeed.FriendFeedLoginService;
import com.evvivia.picup.friendfeed.FriendFeedLoginServiceConnection;
import com.evvivia.picup.twitpic.TwitpicLoginService;
import com.evvivia.picup.twitpic.TwitpicLoginServiceConnection;
import com.evvivia.picup.utils.LogUtils;

/** Handles things that should be kept between activities in the application-instance.*/
public class PicupApplication extends Application {
    private FacebookLoginServiceConnection facebookLoginServiceConnection;
    private FriendFeedLoginServiceConnection friendFeedLoginServiceConnection;
    private TwitpicLoginServiceConnection twitpicLoginServiceConnection;
    private FlickrLoginServiceConnection flickrLoginServiceConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        // Enables logging process-wide through a static flag before any service is bound.
        LogUtils.loggingEnabled = true;
        // Stored in a field because unbindService and the getter need the same instance that is
        // passed to bindService.
        facebookLoginServiceConnection = getFacebookLoginServiceConnection();

        bindService(new Intent(this, FacebookLoginService.class), facebookLoginServiceConnection, Context.BIND_AUTO_CREATE);

        friendFeedLoginServiceConnection = getFriendFeedLoginServiceConnection();
        bindService(new Intent(this, FriendFeedLoginService.class), friendFeedLoginServiceConnection, Context.BIND_AUTO_CREATE);

        twitpicLoginServiceConnection = getTwitpicLoginServiceConnection();
        bindService(new Intent(this, TwitpicLoginService.class), twitpicLoginServiceConnection, Context.BIND_AUTO_CREATE);

        flickrLoginServiceConnection = getFlickrLoginServiceConnection();
        bindService(new Intent(this, FlickrLoginService.class), flickrLoginServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        // Each call passes the exact connection object given to bindService in onCreate.
        unbindService(facebookLoginServiceConnection);
        unbindService(friendFeedLoginServiceConnection);
        unbindService(twitpicLoginServiceConnection);
        unbindService(flickrLoginServiceConnection);
        super.onTerminate();
    }

    public FacebookLoginService getFacebookLoginService() {
        return facebookLoginServiceConnection.getFacebookLoginService();
    }

    /**
     * Overridden by the test mock to add a latch to the connect callback.
     */
    FacebookLoginServiceConnection getFacebookLoginServiceConnection() {
        return new FacebookLoginServiceConnection();
    }

    public FriendFeedLoginService getFriendFeedLoginService() {
        return friendFeedLoginServiceConnection.getFriendFeedLoginService();
    }

    FriendFeedLoginServiceConnection getFriendFeedLoginServiceConnection() {
        return new FriendFeedLoginServiceConnection();
    }

    TwitpicLoginServiceConnection getTwitpicLoginServiceConnection() {
        return new TwitpicLoginServiceConnection();
    }

    public TwitpicLoginService getTwitpicLoginService() {
        return twitpicLoginServiceConnection.getTwitpicLoginService();
    }

    FlickrLoginServiceConnection getFlickrLoginServiceConnection() {
        return new FlickrLoginServiceConnection();
    }

    public FlickrLoginService getFlickrLoginService() {
        return flickrLoginServiceConnection.getFlickrLoginService();
    }

}
