/*
 * Robolectric tests that log in through LoginActivity and drive the circle tab of MainActivity
 * against the local HTTP server that TestSupport starts on port 8089. The helpers below register
 * accounts and post messages straight through the app's own Retrofit services
 * (CalApplication.sRetrofit). signed() builds each form from the login details kept in the
 * DataKeeper, so a login must succeed before any post. The circle tests check ten rows a page,
 * newest first, load-more, refresh, opening a message, a row with no picture, and a failed page
 * that is fetched again on the next try. The failure is made by pointing sRetrofit at a closed
 * port for one call. Every wait goes through TestSupport.waitFor, which idles the main looper
 * until the condition holds.
 */
package com.zalvizo.calapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.litesuits.common.data.DataKeeper;
import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.activity.MessageActivity;
import com.zalvizo.calapp.fragment.CircleFragment;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.MessageService;
import com.zalvizo.calapp.service.vo.CustomerVo;
import com.zalvizo.calapp.service.vo.MessageVo;
import com.zalvizo.calapp.util.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalvizo.calapp.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** J4 login and J16 circle listing against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The server is started once per run, and a BindException means one is already listening. The
     * server keeps its accounts and posts in memory, so posts from earlier tests stay listed;
     * clearing DBHelper's static instance field is what separates the tests on the database side.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetDatabase();
    }

    @Test
    public void loginStoresTheAccountTheServerIssued() throws Exception {
        // register() fixes the password to "secret1" and uses the phone as the user name, so
        // logging in with both finds this account.
        CustomerVo account = register();
        LoginActivity login = login(account.getUsername(), "secret1");
        // login() only clicks and idles once, while the server's reply comes back on another
        // thread, so poll until the activity finishes.
        waitFor(login::isFinishing);

        DataKeeper keeper = CalApplication.getDataKeeper();
        assertTrue(keeper.get("is_login", false));
        assertEquals(account.getUsername(), keeper.get("username", ""));
        // customer_id is kept as a string, so the numeric id is compared through String.valueOf.
        assertEquals(String.valueOf(account.getCustomerId()), keeper.get("customer_id"));
        assertNull("the password is not kept", keeper.get("password"));
        // signed() sends the kept phone and user_key with MD5(phone + key). The server matches
        // these against the key it issued at this login, so success shows that the kept key is
        // that one.
        assertTrue("the stored key signs requests", CalApplication.sRetrofit.create(CustomerService.class)
                .addFeedback(signed("content", "key check")).toBlocking().first().isSuccess());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(account.getUsername(), shadowOf(login).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void loginRefusalsPromptAndStoreNothing() throws Exception {
        // With both fields empty, the user-name prompt is expected, so the name is checked before
        // the password.
        LoginActivity login = login("", "");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000000");
        // Only the phone is filled this time, so the click now stops at the password check.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // The refusal comes back asynchronously, so poll for the toast instead of reading it once.
        login = login(register().getUsername(), "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the activity open and stores neither the login flag nor a key;
        // "is_login" falls back to false.
        assertFalse(login.isFinishing());
        assertFalse(CalApplication.getDataKeeper().get("is_login", false));
        assertNull(CalApplication.getDataKeeper().get("user_key"));
    }

    @Test
    public void circleListsNewestFirstTenAPageRefreshesLoadsMoreAndOpensAMessage() throws Exception {
        // Posting is a signed call, so an account must be logged in first.
        TestSupport.registerAndLogin();
        // The nanoTime tag singles out this test's posts among those that earlier tests left on
        // the server; ours() ignores every other row.
        String tag = "circle" + System.nanoTime() + " #";
        // Eleven posts are one more than a page of ten, so #1 can only appear on the second page.
        for (int i = 1; i <= 11; i++) {
            post(tag + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the guide's intent off the queue so that the later getNextStartedActivity returns
        // the one for the message screen.
        shadowOf(main).getNextStartedActivity(); // the guide of the first start
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Lets the fragment switch and its first request get going.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_message);
        // The server reverses its messages and slices pages of ten, so page one is #11 down to #2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        ours(list, tag, "11", "10", "9", "8", "7", "6", "5", "4", "3", "2");

        BGARefreshLayout refresh = (BGARefreshLayout) main.findViewById(R.id.bl_refresh);
        // Calls the fragment's load-more listener directly instead of scrolling to the end of the
        // list.
        circle(main).onBGARefreshLayoutBeginLoadingMore(refresh);
        // More than ten rows means page two was appended below page one rather than replacing it.
        waitFor(() -> list.getAdapter().getCount() > 10);
        ours(list, tag, "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1");

        // The new post #12 becomes the newest row; the refresh must reload page one in place of
        // both loaded pages.
        post(tag + 12);
        refresh.beginRefreshing();
        // A count of ten alone could still be the old page, so the top row must also be #12, which
        // leaves #12 down to #3.
        waitFor(() -> list.getAdapter().getCount() == 10 && ((MessageVo) list.getAdapter().getItem(0))
                .getMessage().equals(tag + 12));
        ours(list, tag, "12", "11", "10", "9", "8", "7", "6", "5", "4", "3");

        // getView with no recycled view builds row 0 afresh, and its circle_pinglun button is
        // clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.circle_pinglun).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // The opened screen receives the row's MessageVo as the serializable "message" extra.
        assertEquals(tag + 12, ((MessageVo) open.getSerializableExtra("message")).getMessage());
    }

    @Test
    public void circleRowsMayLackAPictureAndAFailedPageIsLoadedOnTheNextTry() throws Exception {
        TestSupport.registerAndLogin();
        String tag = "retry" + System.nanoTime() + " #";
        // Twenty posts plus the picture-less one make 21, so the first page is #21 to #12 and the
        // second is #11 to #2.
        for (int i = 1; i <= 20; i++) {
            post(tag + i);
        }
        // post() sends no "url" field, while this form sends an empty one; it becomes #21, the
        // newest row.
        Map<String, String> noPicture = signed("content", tag + 21);
        noPicture.put("url", "");
        assertTrue(CalApplication.sRetrofit.create(MessageService.class).send(noPicture).toBlocking().first().isSuccess());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_message);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Row 0 is #21, whose empty url must hide the picture view.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.message_item_pic).getVisibility());

        // Kept so the working client can be put back after the failed call.
        Retrofit server = CalApplication.sRetrofit;
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // newBuilder copies the client's setup and changes only the base URL.
        CalApplication.sRetrofit = server.newBuilder().baseUrl("http://127.0.0.1:" + closedPort + "/").build();
        // A one-element array lets the anonymous subclass below set a flag that the lambda can
        // read.
        boolean[] ended = {false};
        // A failure adds no rows, so the test waits for endLoadingMore on this throwaway layout
        // rather than for a count.
        circle(main).onBGARefreshLayoutBeginLoadingMore(new BGARefreshLayout(main) {
            @Override
            public void endLoadingMore() {
                ended[0] = true;
            }
        });
        waitFor(() -> ended[0]);
        // The second load must return page two, #11 to #2. If the failed try had moved the page
        // on, page three would come back with only #1, and the check below would fail.
        CalApplication.sRetrofit = server;
        circle(main).onBGARefreshLayoutBeginLoadingMore((BGARefreshLayout) main.findViewById(R.id.bl_refresh));
        waitFor(() -> list.getAdapter().getCount() > 10);
        ours(list, tag, "21", "20", "19", "18", "17", "16", "15", "14", "13", "12",
                "11", "10", "9", "8", "7", "6", "5", "4", "3", "2");
    }

    /** Checks that the listed messages of this test are exactly the given ones, in this order. */
    private static void ours(ListView list, String tag, String... numbers) {
        List<String> found = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = ((MessageVo) list.getAdapter().getItem(i)).getMessage();
            if (text != null && text.startsWith(tag)) {
                found.add(text);
            }
        }
        for (String n : numbers) {
            expected.add(tag + n);
        }
        assertEquals(expected, found);
    }

    /**
     * Returns the first added CircleFragment, and fails the test if the tab has not created one
     * yet.
     */
    private static CircleFragment circle(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                return (CircleFragment) f;
            }
        }
        throw new AssertionError("no circle fragment");
    }

    private static CustomerVo register() {
        // (nanoTime / 1000) % 90000000 lies in 0..89999999, and adding 10000000 always gives eight
        // digits. For example, 123456789 becomes 33456789, then 43456789, which gives
        // "13843456789".
        String phone = "138" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        // The server registers by phone but looks up a login by "username", so the two must be the
        // same.
        form.put("username", phone);
        form.put("password", "secret1");
        form.put("nickName", "j4");
        return CalApplication.sRetrofit.create(CustomerService.class).register(form).toBlocking().first().getData();
    }

    /**
     * Fills both fields, clicks and idles once without waiting for the reply; callers wait for the
     * outcome they expect.
     */
    private static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** A signed form as PublishContentActivity builds it, from the stored login. */
    private static Map<String, String> signed(String name, String value) {
        DataKeeper keeper = CalApplication.getDataKeeper();
        String phone = keeper.get("username", "");
        String key = keeper.get("user_key", "");
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("key", key);
        // The server recomputes MD5 of phone + key and compares it with this value, ignoring case.
        map.put("sign", MD5Utils.getMD5String(phone + key));
        // Concatenating with "" turns a missing id into the text "null" instead of throwing.
        map.put("customerId", keeper.get("customer_id") + "");
        map.put(name, value);
        return map;
    }

    private static void post(String content) {
        // Fails the test if the server refuses the form, for example when no login is kept.
        assertTrue(CalApplication.sRetrofit.create(MessageService.class).send(signed("content", content))
                .toBlocking().first().isSuccess());
    }
}
