/*
 * Gathers every test in this package and its subpackages into one JUnit suite.
 */
package com.evvivia.picup.functional;

import android.test.suitebuilder.TestSuiteBuilder;

import junit.framework.TestSuite;

public class PicUpFunctionalTestSuite extends TestSuite {
	public static TestSuite suite() {
		return new TestSuiteBuilder(PicUpFunctionalTestSuite.class).includeAllPackagesUnderHere().build();
	}
}
