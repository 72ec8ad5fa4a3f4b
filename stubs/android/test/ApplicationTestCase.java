/* Stand-in of Android's test classes, on Robolectric: a new application of the class, on the host's context. */
package android.test;

import android.app.Application;
import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

public class ApplicationTestCase<T extends Application> extends AndroidTestCase {

    private final Class<T> applicationClass;
    private T application;

    public ApplicationTestCase(Class<T> applicationClass) {
        this.applicationClass = applicationClass;
    }

    protected final void createApplication() throws Exception {
        application = applicationClass.getDeclaredConstructor().newInstance();
        // Application.attach is hidden, as it is on a device but for the test framework.
        ReflectionHelpers.callInstanceMethod(Application.class, application, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, getContext()));
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                application.onCreate();
            }
        });
    }

    public T getApplication() {
        return application;
    }
}
