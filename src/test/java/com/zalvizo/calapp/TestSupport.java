package com.zalvizo.calapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server stand-in on the app's port, a fresh database per test and a
 * main-looper wait for background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the server stand-in on the port of the base_url setting, unless one is listening there
     * already (started earlier in this run, or by another run that may end first: hence each call).
     */
    public static synchronized void startServer() throws Exception {
        try {
            StubServer.start(8089);
        } catch (BindException alreadyRunning) {
            // Another test sandbox or run started it.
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

        login(phone, "secret1");
        return phone;
    }

    /** Logs an account in through LoginActivity, as a user does. */
    public static void login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /** Writes a 7x5 picture and lets the host's gallery hand it out; returns its file. */
    public static File setUpGallery() throws Exception {
        Gallery.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", Gallery.file);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return Gallery.file;
    }

    /** The host's media provider: every picked picture resolves to
     * the small image file on disk that setUpGallery writes, or to no path once file is null. */
    public static class Gallery extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file == null ? null : file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the main looper until the condition holds, or fails after thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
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
