/* Stand-in of Android's test classes, on Robolectric: an activity created alone (onCreate only). */
package android.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;

public class ActivityUnitTestCase<T extends Activity> extends InstrumentationTestCase {

    private final Class<T> activityClass;
    private T activity;

    public ActivityUnitTestCase(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    protected T startActivity(final Intent intent, final Bundle savedInstanceState, Object lastNonConfigurationInstance) {
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                activity = Robolectric.buildActivity(activityClass, intent).create(savedInstanceState).get();
            }
        });
        return activity;
    }

    public T getActivity() {
        return activity;
    }

    /** The activity runs in the host's application. */
    public void setApplication(Application application) {
    }
}
