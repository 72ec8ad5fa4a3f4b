/* Stand-in of Android's test classes, on Robolectric: runs a JUnit3 TestCase in the sandbox. */
package android.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;

/**
 * Unlike Android's AndroidTestRunner, which extends JUnit3's BaseTestRunner and runs the test
 * given to setTest, this stub is a Robolectric JUnit4 runner made for one test class.
 */
public class AndroidTestRunner extends RobolectricTestRunner {

    public AndroidTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected List<FrameworkMethod> computeTestMethods() {
        return testMethods(getTestClass());
    }

    /** The public void no-argument test* methods. */
    static List<FrameworkMethod> testMethods(TestClass testClass) {
        List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
        for (Method m : testClass.getJavaClass().getMethods()) {
            if (m.getName().startsWith("test") && m.getParameterTypes().length == 0 && m.getReturnType() == void.class) {
                methods.add(new FrameworkMethod(m));
            }
        }
        return methods;
    }

    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrapped) throws InitializationError {
        return new HelperTestRunner(bootstrapped) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return testMethods(getTestClass());
            }

            @Override
            protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        Set<Thread> before = Thread.getAllStackTraces().keySet();
                        // The sandbox loads junit.framework itself, so TestCase is reached by name.
                        test.getClass().getMethod("setName", String.class).invoke(test, method.getName());
                        try {
                            test.getClass().getMethod("runBare").invoke(test);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        } finally {
                            // A device keeps the app alive after a test; here the app's threads
                            // (Thread-N) end, and their posts run, before the host is reset.
                            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                                    thread.join(10000);
                                }
                            }
                            Object instrumentation = test.getClass().getClassLoader().loadClass(
                                    "androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation").invoke(null);
                            instrumentation.getClass().getMethod("waitForIdleSync").invoke(instrumentation);
                        }
                    }
                };
            }
        };
    }
}
