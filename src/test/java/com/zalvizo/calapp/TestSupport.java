package com.zalvizo.calapp;

import android.os.Looper;
import android.widget.EditText;

import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.stub.StubServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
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
                serverStarted = true;
            } catch (BindException alreadyRunning) {
                // Another test sandbox or run holds it for now; the next test tries again.
            }
        }
    }

    /** DBHelper keeps one database for the process; each test gets its own, in its own files. */
    public static void resetDatabase() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Registers a new account on the server stand-in and logs it in through LoginActivity, as a
     * user does; returns its phone number (also its user name).
     */
    public static String registerAndLogin() throws Exception {
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        form.put("username", phone);
        form.put("password", "secret1");
        form.put("nickName", "tester" + phone.substring(7));
        form.put("occupationName", "机务");
        form.put("occupationCode", "Z001");
        assertTrue(CalApplication.sRetrofit.create(CustomerService.class).register(form)
                .toBlocking().first().isSuccess());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        final LoginActivity screen = login;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        return phone;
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
