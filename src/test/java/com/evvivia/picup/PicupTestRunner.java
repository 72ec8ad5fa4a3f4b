/*
 * Test runner that disables the keyguard before any test starts, so activities under test are not
 * hidden behind the lock screen.
 */
package com.evvivia.picup;

import android.app.KeyguardManager;
import android.content.Context;
import android.test.InstrumentationTestRunner;

public class PicupTestRunner extends InstrumentationTestRunner {

    @Override
    public void onStart() {
        KeyguardManager keyguardManager = (KeyguardManager) getTargetContext().getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyGuardLock = keyguardManager.newKeyguardLock("Picup testrunner");
        // Done before super.onStart, because the tests begin running from there.
        keyGuardLock.disableKeyguard();

        super.onStart();
    }


}
