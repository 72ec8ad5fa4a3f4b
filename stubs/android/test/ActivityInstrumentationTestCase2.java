/* Stand-in of Android's test classes, on Robolectric: an activity started when first asked for. */
package android.test;

import android.app.Activity;

public class ActivityInstrumentationTestCase2<T extends Activity> extends InstrumentationTestCase {

    private final String pkg;
    private final Class<T> activityClass;
    private T activity;

    public ActivityInstrumentationTestCase2(String pkg, Class<T> activityClass) {
        this.pkg = pkg;
        this.activityClass = activityClass;
    }

    /**
     * Unlike Android's class, this launches with no custom intent or initial touch mode.
     */
    public T getActivity() {
        if (activity == null) {
            activity = launchActivity(pkg, activityClass, null);
        }
        return activity;
    }

    protected void setActivity(T activity) {
        this.activity = activity;
    }

    @Override
    protected void tearDown() throws Exception {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        super.tearDown();
    }
}
