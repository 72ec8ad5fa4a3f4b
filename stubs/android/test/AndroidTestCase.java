/* Stand-in of Android's test classes, on Robolectric: a TestCase with the app's context. */
package android.test;

import android.content.Context;

public class AndroidTestCase extends InstrumentationTestCase {

    protected Context getContext() {
        return getInstrumentation().getTargetContext();
    }
}
