/*
 * A Robolectric runner that starts the stub backend when it is built, loads org.apache.http and
 * stubserver classes from outside the sandbox, and waits after each test for the app's background
 * threads to go quiet. appRunsElsewhere is also used by App.leave.
 */
package com.lannovik.trafficbank;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Robolectric host of the app. httpclient 4.5 and the stub backend are loaded outside the sandbox:
 * android-all holds old org.apache.http classes that would clash with httpclient, and the server
 * must bind its ports once per JVM, not once per sandbox.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StubServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }

    /** Lets the app's background work of a test end within it, so that its replies reach no later test. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        long end = System.currentTimeMillis() + 10000;
        // Needs three 20 ms checks in a row with no app work on another thread. After 10 s it
        // stops waiting without failing.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = appRunsElsewhere() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }

    static boolean appRunsElsewhere() {
        // The calling thread is excluded. Any other thread with a frame from the app's package or
        // from AsyncTask counts as busy.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.lannovik.trafficbank.")
                        || f.getClassName().startsWith("android.os.AsyncTask")));
    }
}
