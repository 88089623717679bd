package com.calrarex.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import papa.stub.BackendServer;

import java.util.concurrent.Callable;

/** Test helper: one stand-in back end per test sandbox, reached through the JVM's proxy settings. */
public final class Backend {
    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start();
        }
        server.routeHttpThrough();
        return server;
    }

    /** Runs the main looper until the condition holds (worker threads answer meanwhile), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
