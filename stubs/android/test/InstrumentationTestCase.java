/* Stand-in of Android's test classes, on Robolectric: a TestCase beside the main looper. */
package android.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

@RunWith(AndroidTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class InstrumentationTestCase extends TestCase {

    /**
     * Android's class returns the instrumentation passed to injectInstrumentation; this stub
     * always takes the one from InstrumentationRegistry.
     */
    public Instrumentation getInstrumentation() {
        return InstrumentationRegistry.getInstrumentation();
    }

    @SuppressWarnings("unchecked")
    public final <T extends Activity> T launchActivity(String pkg, Class<T> activityCls, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(pkg, activityCls.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        T activity = (T) getInstrumentation().startActivitySync(intent);
        getInstrumentation().waitForIdleSync();
        return activity;
    }
}
