/*
 * Builds a suite from every test package under this one except the functional test package, whose
 * name is taken from PicUpFunctionalTestSuite's class.
 */
package com.evvivia.picup;

import android.test.suitebuilder.TestSuiteBuilder;

import com.evvivia.picup.functional.PicUpFunctionalTestSuite;

import junit.framework.TestSuite;

public class PicUpTestSuite extends TestSuite {

    public static TestSuite suite() {
        TestSuiteBuilder testSuiteBuilder = new TestSuiteBuilder(PicUpTestSuite.class);
        String functionalTests = PicUpFunctionalTestSuite.class.getPackage().getName();
        return testSuiteBuilder.includeAllPackagesUnderHere().excludePackages(functionalTests).build();
    }

}
