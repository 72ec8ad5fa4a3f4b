/*
 * Checks that SizeChangedReportingTextView calls its callback when its size changes inside a
 * running MainActivity. The view is added and resized on the UI thread while the test thread waits
 * on a latch.
 */
package com.evvivia.picup;

import android.test.ActivityInstrumentationTestCase2;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SizeChangedReportingTextViewTest extends
        ActivityInstrumentationTestCase2<MainActivity> {

    public SizeChangedReportingTextViewTest() {
        super(MainActivity.class.getPackage().getName(), MainActivity.class);
    }

    public void testCallbackCalledWhenSizeChanges() throws Exception {
        final SizeChangedReportingTextView textView = new SizeChangedReportingTextView(getActivity());
        // A one-element array lets the anonymous callback set a flag that the test method can
        // read.
        final boolean[] sizeChangedCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        textView.setOnSizeChangedCallback(new SizeChangedReportingTextView.OnSizeChangedCallback() {
            @Override
            public void sizeChanged(int w, int h, int oldw, int oldh) {
                sizeChangedCalled[0] = true;
                latch.countDown();
            }
        });

        // -1 for both dimensions is MATCH_PARENT, so the view fills the content area.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        ((MainActivity)this.getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)SizeChangedReportingTextViewTest.this.getActivity()).addContentView(textView, layoutParams);
                // change the size
                textView.setMinHeight(textView.getHeight() + 100);
            }
        });
        // await returns false if the callback has not run within five seconds, so the test fails
        // instead of hanging.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertTrue(sizeChangedCalled[0]);
    }
}
