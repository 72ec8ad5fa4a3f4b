/* Stand-in of Android's test classes, on Robolectric: the device's test instrumentation; Robolectric runs the tests here. */
package android.test;

import android.app.Instrumentation;

public class InstrumentationTestRunner extends Instrumentation {
}
