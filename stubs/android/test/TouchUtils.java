/* Stand-in of Android's test classes, on Robolectric: a tap is a DOWN and an UP event at the view's centre, through the UiAutomation. */
package android.test;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {

    public static void clickView(InstrumentationTestCase test, final View v) {
        final Instrumentation instrumentation = test.getInstrumentation();
        // The view is found where the screen shows it when the tap lands.
        instrumentation.runOnMainSync(new Runnable() {
            public void run() {
                int[] xy = new int[2];
                v.getLocationOnScreen(xy);
                long downTime = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                            xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0);
                    event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                    instrumentation.getUiAutomation().injectInputEvent(event, true);
                }
            }
        });
        // A device's clock runs on through the tap's timeouts and next frames; the host's is moved.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(16);
            instrumentation.waitForIdleSync();
        }
    }
}
