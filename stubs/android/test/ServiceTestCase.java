/* Stand-in of Android's test classes, on Robolectric: a service created and started on the main thread. */
package android.test;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

public class ServiceTestCase<T extends Service> extends AndroidTestCase {

    private final Class<T> serviceClass;
    private T service;

    public ServiceTestCase(Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    protected void startService(final Intent intent) {
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                // Each call here builds a new service; Android's ServiceTestCase creates its
                // service once, then later calls only run onStartCommand.
                service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
            }
        });
    }

    public T getService() {
        return service;
    }

    public Context getSystemContext() {
        return getContext();
    }
}
