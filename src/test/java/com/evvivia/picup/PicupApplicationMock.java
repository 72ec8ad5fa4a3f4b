/*
 * Test application whose Facebook connection counts down a one-shot latch after the normal connect
 * handling, so a test can block until the service is actually bound.
 */
package com.evvivia.picup;

import android.content.ComponentName;
import android.os.IBinder;

import com.evvivia.picup.facebook.FacebookLoginServiceConnection;

import java.util.concurrent.CountDownLatch;

public class PicupApplicationMock extends PicupApplication {
    CountDownLatch latch = new CountDownLatch(1);

    @Override
    FacebookLoginServiceConnection getFacebookLoginServiceConnection() {
        return new FacebookLoginServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // super runs first so the service is stored before any waiter wakes and reads it.
                super.onServiceConnected(name, service);
                latch.countDown();
            }
        };
    }
}
