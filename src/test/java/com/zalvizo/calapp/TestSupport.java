package com.zalvizo.calapp;

import android.os.Looper;

import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.stub.StubServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server stand-in on the app's port, a fresh database per test and a
 * main-looper wait for background work.
 */
public final class TestSupport {

    private static boolean serverStarted;

    private TestSupport() {
    }

    /** Starts the server stand-in once for the whole run, on the port of the base_url setting. */
    public static synchronized void startServer() throws Exception {
        if (!serverStarted) {
            try {
                StubServer.start(8089);
            } catch (BindException alreadyRunning) {
                // Another test sandbox of this run started it.
            }
            serverStarted = true;
        }
    }

    /** DBHelper keeps one database for the process; each test gets its own, in its own files. */
    public static void resetDatabase() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
