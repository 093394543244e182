/*
 * Robolectric tests that drive the account screens through the UI: home-tab gating, picking an
 * avatar, registering with an SMS code, refusing an unlock code, and choosing a subject. Before
 * each test, setUp starts the test server, resets the database and rebuilds the shared Retrofit
 * client with an interceptor. The interceptor records every request as "path?body" in calls, and
 * sent() searches that list to check what the app transmitted. Screens are built one at a time.
 * Each intent an activity starts is taken from its shadow with started(), and results are handed
 * back with receiveResult, just as the system would deliver them.
 */
package com.zalvizo.calapp;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.zalvizo.calapp.activity.AboutUsActivity;
import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.activity.RegisterActivity;
import com.zalvizo.calapp.activity.SubjectSelectActivity;
import com.zalvizo.calapp.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 home gates, J4 avatar, J5 register, J6 unlock refusal, J7 subject choice. Requests to the
 * server stand-in are recorded ("path?form") to see what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * The interceptor runs on whatever thread executes the HTTP call, while sent() iterates on the
     * test thread. A copy-on-write list lets both proceed without a
     * ConcurrentModificationException. JUnit creates a new instance for each test, so the record
     * starts empty every time.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Order matters here: the server and database are reset first, and the client is replaced
     * before any activity creates a service from sRetrofit.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetDatabase();
        // client() replaces the whole client instead of adding to it. Running setUp again
        // therefore leaves one recording interceptor, not a stack of them.
        CalApplication.sRetrofit = CalApplication.sRetrofit.newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The body is copied into a separate buffer so it can be read as text; the
                    // request itself is then sent on unchanged by proceed.
                    Buffer body = new Buffer();
                    chain.request().body().writeTo(body);
                    // A form POST of code=A1B2C3 to /customer/unlock is recorded as
                    // "/customer/unlock?code=A1B2C3", plus any other fields joined by "&".
                    calls.add(chain.request().url().encodedPath() + "?" + body.readUtf8());
                    return chain.proceed(chain.request());
                }).build()).build();
    }

    @Test
    public void homeEntryAsksForLoginThenForUnlock() throws Exception {
        // Tab 3 is visited before returning to tab 0, so the mine tab's views exist when tv_login
        // is read at the end of the test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(3);
        bar.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.lv_model_type)).performItemClick(null, 0, 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The intent is kept so the login result can later be delivered against it.
        Intent toLogin = started(main, LoginActivity.class);

        // registerAndLogin creates an account whose password is "secret1", which is then typed
        // into the login form.
        String phone = TestSupport.registerAndLogin();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        text(login, R.id.et_phone_number, phone);
        text(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        // Handing LoginActivity's result back to main makes it send /customer/checkstatus with the
        // phone. waitFor polls the recorded calls until that request appears.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestSupport.waitFor(() -> sent("/customer/checkstatus", "phone=" + phone));
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_login)).getText().toString());

        // Now logged in but not unlocked, the tap shows the unlock prompt and starts
        // AboutUsActivity.
        main.findViewById(R.id.rl_hkgz).performClick();
        assertEquals("请先解锁题库", ShadowToast.getTextOfLatestToast());
        started(main, AboutUsActivity.class);
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedShownAndSentWithTheLogin() throws Exception {
        String phone = TestSupport.registerAndLogin();
        // The returned file is the picture the gallery serves; its bytes are compared below with
        // what the server stored.
        File file = TestSupport.setUpGallery();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView photo = (ImageView) login.findViewById(R.id.iv_photo_pic);
        photo.performClick();
        Intent pick = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with item 1 of the collection URI the pick intent carried.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(pick.getData(), 1)));
        // The avatar is loaded asynchronously, so the test waits until the rounded drawable's
        // bitmap has the 7 px width of the gallery picture.
        TestSupport.waitFor(() -> ((RoundedDrawable) photo.getDrawable()).getSourceBitmap().getWidth() == 7);

        text(login, R.id.et_phone_number, phone);
        text(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        // After login, the stored PHOTO_URL is fetched with a plain OkHttpClient that bypasses the
        // recording interceptor, and its bytes must equal the picked file.
        String url = CalApplication.getDataKeeper().get(Constants.PHOTO_URL, "");
        assertArrayEquals(Files.readAllBytes(file.toPath()), new OkHttpClient().newCall(
                new Request.Builder().url(url).build()).execute().body().bytes());
    }

    @Test
    public void registerWithTheSmsCodeFillsTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Intent toRegister = started(login, RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // (nanoTime/1000) % 90000000 lies in 0..89999999; adding 10000000 always gives eight
        // digits. For example, 123456789012 becomes 66789012 + 10000000 = 76789012, giving
        // "13776789012", an 11-digit number unlikely to repeat across runs.
        String phone = "137" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        text(register, R.id.et_phone_number, phone);
        Button codeButton = (Button) register.findViewById(R.id.btn_get_code);
        codeButton.performClick();
        // Idling runs the posted countdown start: the button shows 30 seconds left and refuses
        // taps.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30 S", codeButton.getText().toString());
        assertFalse(codeButton.isClickable());
        assertEquals("验证码已成功发送", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper clock by 30 s runs the countdown to its end, which restores
        // the label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        // The code is read from the log the SMS layer wrote for this phone, so it is the one the
        // server expects.
        text(register, R.id.et_code_number, smsCode(phone));
        text(register, R.id.et_nickname, "dispatcher");
        text(register, R.id.et_password, "secret2");
        chooseOccupation(register, "签派");
        register.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(register::isFinishing);
        // Choosing this occupation sends occupationCode Z002 in the register form.
        assertTrue(sent("/customer/register", "occupationCode=Z002"));
        assertNull("the password is not kept", CalApplication.getDataKeeper().get("password"));

        // Registration's result carries the phone and password back into the login screen's
        // fields.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals("secret2", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void registerPromptsForEachMissingFieldAndShowsTheRefusals() throws Exception {
        // Validation is checked one field at a time: each send shows the prompt for the first
        // empty field, in the order phone, code, nickname, occupation.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View send = register.findViewById(R.id.btn_register);
        register.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        send.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        text(register, R.id.et_phone_number, "136" + (10000000 + (System.nanoTime() / 1000) % 90000000));
        send.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        text(register, R.id.et_code_number, "12345");
        send.performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        text(register, R.id.et_nickname, "mechanic");
        send.performClick();
        assertEquals("请选择专业", ShadowToast.getTextOfLatestToast());

        // With every checked field filled but a made-up code, the server's code refusal arrives
        // after the main looper is drained.
        chooseOccupation(register, "机务");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // An already registered phone with a valid code draws the duplicate-phone refusal, and the
        // screen stays open.
        String taken = TestSupport.registerAndLogin();
        text(register, R.id.et_phone_number, taken);
        register.findViewById(R.id.btn_get_code).performClick();
        text(register, R.id.et_code_number, smsCode(taken));
        text(register, R.id.et_password, "secret3");
        send.performClick();
        TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void unlockNeedsLoginAndACodeAndTheLicenceServerRefuses() throws Exception {
        // Unlocking checks login first, then an empty code, and only then contacts the server.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        View unlock = about.findViewById(R.id.btn_unlock_exam);
        unlock.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        TestSupport.registerAndLogin();
        unlock.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        text(about, R.id.et_check_code, "A1B2C3");
        unlock.performClick();
        TestSupport.waitFor(() -> "解锁码无效".equals(ShadowToast.getTextOfLatestToast()));
        // The code reached the server and was refused, so the stored unlock state stays off.
        assertTrue(sent("/customer/unlock", "code=A1B2C3"));
        assertFalse(Constants.isUnlock());
    }

    @Test
    public void subjectChoiceIsStoredHighlightedAndSwitchesTheHomeSection() {
        // Tab 3 holds the select-subject row that starts SubjectSelectActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_select_subject).performClick();
        Intent toSelect = started(main, SubjectSelectActivity.class);
        SubjectSelectActivity select = Robolectric.buildActivity(SubjectSelectActivity.class, toSelect).setup().get();
        // With no stored choice, the CAAC AV row is highlighted.
        assertHighlighted(select, R.id.ll_caac_av);

        // One tap stores subject 1003 and model 100301 and updates main, which stays alive,
        // switching its home title and visible section at once.
        select.findViewById(R.id.ll_qianpai).performClick();
        assertHighlighted(select, R.id.ll_qianpai);
        assertEquals(1003, CalApplication.getDataKeeper().getInt(Constants.SUBJECT_TYPE, 0));
        assertEquals(100301, CalApplication.getDataKeeper().getInt(Constants.MODEL_TYPE, 0));
        assertEquals("签派", ((TextView) main.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_qp).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_caac).getVisibility());
        // The confirm button of the dialog the tap opened closes the selection screen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(select.isFinishing());

        // A fresh selection screen reads the stored choice back and highlights the same row.
        assertHighlighted(Robolectric.buildActivity(SubjectSelectActivity.class).setup().get(), R.id.ll_qianpai);
    }

    /**
     * Matches on the exact path, because "?" must follow it, and on a substring of the body, so
     * the order of form fields does not matter.
     */
    private boolean sent(String path, String field) {
        for (String call : calls) {
            if (call.startsWith(path + "?") && call.contains(field)) {
                return true;
            }
        }
        return false;
    }

    private static void text(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The next screen of that class that the activity started (the guide may come first). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Started intents are drained in order until one targets the requested class; anything
        // else started first, such as the guide, is skipped.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        // Reaching the end of the queue leaves intent null and fails here with the screen's name.
        assertNotNull(screen.getSimpleName() + " started", intent);
        return intent;
    }

    /** The last code the SMS stand-in logged for the phone. */
    private static String smsCode(String phone) {
        // Every matching log line overwrites code, so the last code sent to the phone wins.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.startsWith("code for " + phone + ": ")) {
                // The code is the text after the last space, e.g. "code for 13700000001: 4821"
                // gives "4821".
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        // Fails if no code was ever logged for this phone.
        assertNotNull(code);
        return code;
    }

    /**
     * Tapping the field opens the occupation sheet; the label is then tapped there and must appear
     * in the field.
     */
    private static void chooseOccupation(RegisterActivity register, String name) {
        register.findViewById(R.id.et_occupation).performClick();
        assertTrue(clickText(register.findViewById(R.id.register_sheet), name));
        assertEquals(name, ((TextView) register.findViewById(R.id.et_occupation)).getText().toString());
    }

    /**
     * Searches depth first, in child order, for the first TextView, including buttons, that shows
     * exactly this text and has a click listener. It returns performClick's result; a matching
     * view with no listener is passed over.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Of the seven subject rows only the given one has the highlight colour. */
    private static void assertHighlighted(Activity select, int row) {
        // Each of the seven rows must have a ColorDrawable background: the highlight colour for
        // the given row and light grey for the rest.
        int[] rows = {R.id.ll_primary_license, R.id.ll_business_license, R.id.ll_meter_license, R.id.ll_caac_av,
                R.id.ll_caac_me, R.id.ll_qianpai, R.id.ll_faa};
        for (int id : rows) {
            int colour = ContextCompat.getColor(select, id == row ? R.color.home_bottom_color : R.color.lightgray);
            assertEquals(colour, ((ColorDrawable) select.findViewById(id).getBackground()).getColor());
        }
    }
}
