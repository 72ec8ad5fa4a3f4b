/*
 * Checks getPowerOfTwo rounding and that launching the camera from an application context does not
 * throw.
 */
package com.evvivia.picup.utils;

import android.test.AndroidTestCase;

public class UtilsTest extends AndroidTestCase {

    public void testGetPowerOfTwo() {
        // check zero value
        assertEquals(0, Utils.getPowerOfTwo(0));

        // check positive values
        assertEquals(1, Utils.getPowerOfTwo(1));
        assertEquals(2, Utils.getPowerOfTwo(2));
        // 3 is not a power of two, so highestOneBit gives 2 and the shift gives 4; zero yields 0
        // because highestOneBit(0) is 0.
        assertEquals(4, Utils.getPowerOfTwo(3));
        assertEquals(4, Utils.getPowerOfTwo(4));
        assertEquals(8, Utils.getPowerOfTwo(6));
        assertEquals(16, Utils.getPowerOfTwo(9));
    }

    public void testLaunchCameraAppFromApplication() {
        Utils.launchCameraApp(getContext().getApplicationContext());
    }
}
