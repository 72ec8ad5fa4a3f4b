/* Stand-in of Android's test classes, on Robolectric: a package's TestCases, each on AndroidTestRunner. */
package android.test.suitebuilder;

import android.test.AndroidTestRunner;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.JUnit4TestAdapterCache;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.runner.Runner;

public class TestSuiteBuilder {

    private final Class<?> contextClass;
    private final List<String> excludedPackages = new ArrayList<String>();

    public TestSuiteBuilder(Class<?> contextClass) {
        this.contextClass = contextClass;
    }

    /**
     * Returns this unchanged, unlike Android's builder, which adds the context class's package
     * here; build in this stub always takes that package and all packages under it.
     */
    public TestSuiteBuilder includeAllPackagesUnderHere() {
        return this;
    }

    public TestSuiteBuilder excludePackages(String... packageNames) {
        excludedPackages.addAll(Arrays.asList(packageNames));
        return this;
    }

    public TestSuite build() {
        TestSuite suite = new TestSuite(contextClass.getPackage().getName());
        try {
            Path root = Path.of(contextClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            Object[] files = Files.walk(root.resolve(suite.getName().replace('.', '/'))).sorted().toArray();
            for (Object file : files) {
                String name = root.relativize((Path) file).toString().replace('/', '.');
                if (name.endsWith(".class") && !name.contains("$")
                        && excludedPackages.stream().noneMatch(p -> name.startsWith(p + "."))) {
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, contextClass.getClassLoader());
                    if (TestCase.class.isAssignableFrom(c) && Modifier.isPublic(c.getModifiers())) {
                        final Runner runner = new AndroidTestRunner(c);
                        suite.addTest(new Test() {
                            public int countTestCases() {
                                return runner.testCount();
                            }

                            public void run(TestResult result) {
                                runner.run(JUnit4TestAdapterCache.getDefault().getNotifier(result, null));
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return suite;
    }
}
