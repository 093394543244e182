/*
 * Robolectric tests for the circle tab, publishing, the mine tab and feedback. Each test is driven
 * from the UI against the test server, after setUp resets the database and prepares the gallery
 * picture. Data the UI must show is created directly through the Retrofit services, with forms
 * signed by signed() from the stored phone and key; results are then read back from adapters and
 * views. pickPicture answers the gallery pick on each screen that uses it. assertRefusals runs the
 * same three-step refusal sequence on the publish and feedback screens, with loginElsewhere
 * invalidating the stored key for the last step.
 */
package com.zalvizo.calapp;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.Gson;
import com.zalvizo.calapp.activity.AboutUsActivity;
import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.activity.MessageActivity;
import com.zalvizo.calapp.activity.PublishContentActivity;
import com.zalvizo.calapp.activity.SubjectSelectActivity;
import com.zalvizo.calapp.activity.UserFeedbackActivity;
import com.zalvizo.calapp.adapter.MessageAdapter;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBExamRecord;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.MessageService;
import com.zalvizo.calapp.service.vo.MessageVo;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.MD5Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zalvizo.calapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16/J17 (a message's comments), J18 (publishing), J19 (the 我的 tab) and J20 (feedback).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleAndMineJobsTest {

    /**
     * The gallery is prepared here because several tests pick pictures, and one test clears its
     * file to test the failure path.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetDatabase();
        TestSupport.setUpGallery();
    }

    @Test
    public void commentCountOpensTheMessageWhichListsAndPostsComments() throws Exception {
        TestSupport.registerAndLogin();
        final String text = "circle " + System.nanoTime();
        // The message is posted directly through MessageService, blocking on the first response,
        // so the circle list has a known row to find.
        assertTrue(CalApplication.sRetrofit.create(MessageService.class).send(signed("content", text))
                .toBlocking().first().isSuccess());
        // Tab 2 is the circle tab; its list loads asynchronously, so the row is waited for.
        MainActivity main = startMain(2);
        final MessageAdapter adapter = (MessageAdapter) ((ListView) main.findViewById(R.id.lv_message)).getAdapter();
        waitFor(() -> find(adapter.getData(), text) != null);
        int position = adapter.getData().indexOf(find(adapter.getData(), text));
        // The row view is built standalone from the adapter, and tapping its comment count starts
        // MessageActivity for that message.
        adapter.getView(position, null, null).findViewById(R.id.circle_pinglun).performClick();

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals(text, ((TextView) screen.findViewById(R.id.message_item_content)).getText().toString());
        final ListView comments = (ListView) screen.findViewById(R.id.lv_message_comment);
        // An empty comment is refused locally with a prompt.
        screen.findViewById(R.id.btn_pinglun).performClick();
        assertEquals("先写点什么吧！", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_pinglun)).setText("well said");
        screen.findViewById(R.id.btn_pinglun).performClick();
        // After a successful post, the screen reloads its comments, shows the new one and clears
        // the input.
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("well said", ((TextView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_pinglun)).getText().toString());
    }

    @Test
    public void onePushUpAtTheEndOfTheCircleLoadsOneMorePage() throws Exception {
        TestSupport.registerAndLogin();
        // 30 messages give three pages of 10, since the first load shows 10.
        for (int i = 0; i < 30; i++) {
            CalApplication.sRetrofit.create(MessageService.class).send(signed("content", "row " + i)).toBlocking().first();
        }
        MainActivity main = startMain(2);
        final ListView list = (ListView) main.findViewById(R.id.lv_message);
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        waitFor(() -> adapter.getCount() == 10);
        // Each pass pulls up once at the end of the list and expects one more page: 10 grows to
        // 20, then to 30.
        for (int rows : new int[]{20, 30}) {
            // Scrolling to the last row puts the list at its end, which is where a pull-up loads
            // the next page.
            list.setSelection(adapter.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            View layout = (View) list.getParent();
            // The gesture runs on the list's parent layout: it goes down 10 px above the bottom,
            // moves 300 px up in two steps, then lifts.
            float x = layout.getWidth() / 2f, y = layout.getHeight() - 10f;
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y - 150, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, y - 300, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x, y - 300, 0));
            waitFor(() -> adapter.getCount() >= rows);
            // The extra wait, followed by the exact count, catches a single gesture that loads
            // more than one page.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows, adapter.getCount());
        }
    }

    @Test
    public void commentOnAMissingMessageShowsTheServersRefusal() throws Exception {
        TestSupport.registerAndLogin();
        // A message with id -1 exists only on the device; posting a comment on it brings back the
        // server's missing-message refusal.
        MessageVo gone = new Gson().fromJson("{\"id\":-1}", MessageVo.class);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("message", gone)).setup().get();
        ((EditText) screen.findViewById(R.id.et_pinglun)).setText("hello?");
        screen.findViewById(R.id.btn_pinglun).performClick();
        waitFor(() -> "动态不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void publishesAMessageWithItsPictureFromTheCircleTitleBar() throws Exception {
        TestSupport.registerAndLogin();
        MainActivity main = startMain(2);
        // The circle title bar's right button starts PublishContentActivity.
        main.findViewById(R.id.topbar_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishContentActivity.class.getName(), open.getComponent().getClassName());
        final PublishContentActivity screen = Robolectric.buildActivity(PublishContentActivity.class, open).setup().get();

        pickPicture(screen, screen.findViewById(R.id.publish_pic));
        String text = "publish " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.publish_content_edit)).setText(text);
        screen.findViewById(R.id.topbar_right).performClick();
        waitFor(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Page 1 with a page size of 100 is large enough to include the new message among earlier
        // posts.
        Map<String, String> page = new HashMap<>();
        page.put("page", "1");
        page.put("pageSize", "100");
        MessageVo posted = find(CalApplication.sRetrofit.create(MessageService.class).listMessage(page)
                .toBlocking().first().getData(), text);
        assertNotNull(posted);
        // The stored picture must have the same byte length as the gallery file, checked through
        // the Content-Length of its URL.
        assertEquals(TestSupport.Gallery.file.length(), new URL(posted.getPicUrl()).openConnection().getContentLength());
    }

    @Test
    public void publishRefusesWhenLoggedOutEmptyOrRejected() throws Exception {
        assertRefusals(Robolectric.buildActivity(PublishContentActivity.class).setup().get(),
                "请先登录", "就不写点什么？");
    }

    @Test
    public void mineCountsRefreshOnResumeAndItsRowsOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first start's guide intent is discarded so later reads see the mine rows' intents.
        shadowOf(main).getNextStartedActivity();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The counts read wrong/exam records/favourites; a fresh database shows "0/0/0".
        assertEquals("0/0/0", counts(main));

        DBHelper db = DBHelper.getInstance(main);
        // Questions 1 and 2 are marked wrong and question 3 collected, so with one exam record the
        // counts become 2/1/1.
        for (long id = 1; id <= 3; id++) {
            DBQuestionBank question = new DBQuestionBank();
            question.setId(id);
            question.setIsDoWrong(id < 3 ? 1 : 0);
            question.setIsCollection(id == 3 ? 1 : 0);
            db.insertQuestionBank(question);
        }
        DBExamRecord record = new DBExamRecord();
        record.setExamTime(System.currentTimeMillis());
        db.insertExamRecord(record, Collections.<DBQuestionBank>emptyList());
        // Pausing and resuming is what refreshes the counts; no other action runs between the
        // inserts and the check.
        controller.pause().resume();
        assertEquals("2/1/1", counts(main));

        int[] rows = {R.id.ll_select_subject, R.id.ll_about_us, R.id.ll_user_feedback};
        Class<?>[] screens = {SubjectSelectActivity.class, AboutUsActivity.class, UserFeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The fragment list is copied before destroy tears the activity down, then every tab must
        // have left EventBus.
        List<Fragment> tabs = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        controller.pause().stop().destroy();
        for (Fragment tab : tabs) {
            assertFalse(EventBus.getDefault().isRegistered(tab));
        }
    }

    @Test
    public void mineLogsOutAndLogsBackInThroughItsLoginLink() throws Exception {
        String phone = TestSupport.registerAndLogin();
        MainActivity main = startMain(3);
        TextView name = (TextView) main.findViewById(R.id.tv_login);
        assertEquals(phone, name.getText().toString());
        // Logout resets the name to the login/register link and clears the login state.
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals("已退出登陆", ShadowToast.getTextOfLatestToast());
        assertEquals("登陆/注册", name.getText().toString());
        assertFalse(Constants.isLogin());

        name.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        // A new avatar is picked on the login screen before logging in, so main must show it after
        // the result comes back.
        pickPicture(login, login.findViewById(R.id.iv_photo_pic));
        waitFor(() -> width(((ImageView) login.findViewById(R.id.iv_photo_pic)).getDrawable()) == 7);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);

        // Passing the login result to main restores the phone as the name.
        shadowOf(main).receiveResult(open, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(phone, name.getText().toString());
        final ImageView avatar = (ImageView) main.findViewById(R.id.iv_photo);
        waitFor(() -> {
            // Picasso hands decoded pictures over in batches, after a delay on the host's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return width(avatar.getDrawable()) == 7;
        });
        // Logging in again does not turn on the unlock state.
        assertFalse(Constants.isUnlock());
    }

    @Test
    public void sendsFeedbackWithPictureAndContact() throws Exception {
        TestSupport.registerAndLogin();
        MainActivity main = startMain(3);
        main.findViewById(R.id.ll_user_feedback).performClick();
        final UserFeedbackActivity screen = Robolectric.buildActivity(UserFeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The feedback is sent with a picture, text and contact; the screen closes with the
        // thank-you toast.
        pickPicture(screen, screen.findViewById(R.id.iv_content));
        waitFor(() -> width(((ImageView) screen.findViewById(R.id.iv_content)).getDrawable()) == 7);
        ((EditText) screen.findViewById(R.id.publish_content_edit)).setText("more questions please");
        ((EditText) screen.findViewById(R.id.et_contact)).setText("me@example.org");
        screen.findViewById(R.id.topbar_right).performClick();
        waitFor(screen::isFinishing);
        assertEquals("您的反馈已提交谢谢！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedPictureWithoutAFilePathIsRefusedOnEachScreen() throws Exception {
        // With no gallery file, the picked picture has no file path, and each screen must refuse
        // it with the same toast.
        TestSupport.Gallery.file = null;
        Activity[] screens = {Robolectric.buildActivity(UserFeedbackActivity.class).setup().get(),
                Robolectric.buildActivity(PublishContentActivity.class).setup().get(),
                Robolectric.buildActivity(LoginActivity.class).setup().get()};
        int[] pickers = {R.id.iv_content, R.id.publish_pic, R.id.iv_photo_pic};
        for (int i = 0; i < screens.length; i++) {
            // Resetting the toasts keeps the previous screen's toast from passing the check.
            ShadowToast.reset();
            pickPicture(screens[i], screens[i].findViewById(pickers[i]));
            assertEquals("无法读取这张图片", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void feedbackRefusesWhenLoggedOutEmptyOrRejected() throws Exception {
        assertRefusals(Robolectric.buildActivity(UserFeedbackActivity.class).setup().get(),
                "先登录再反馈吧！", "先写点建议吧！");
    }

    /**
     * A send from the title bar: logged out, then empty, then with a key the server no longer
     * accepts; each shows its prompt and the screen stays open.
     */
    private static void assertRefusals(Activity screen, String loggedOut, String empty) throws Exception {
        // The content field and the title bar's send button share ids on both screens, so one
        // helper serves both.
        EditText content = (EditText) screen.findViewById(R.id.publish_content_edit);
        View send = screen.findViewById(R.id.topbar_right);
        content.setText("a wish");
        send.performClick();
        assertEquals(loggedOut, ShadowToast.getTextOfLatestToast());

        TestSupport.registerAndLogin();
        content.setText("");
        send.performClick();
        assertEquals(empty, ShadowToast.getTextOfLatestToast());

        // The stored key is invalidated, so the send reaches the server and comes back with the
        // expired-login refusal while the screen stays open.
        loginElsewhere();
        content.setText("a wish");
        send.performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
    }

    /** MainActivity with the given tab shown (the first start's guide set aside). */
    private static MainActivity startMain(int tab) {
        // The guide start must have happened; it is consumed here so the caller's next read sees
        // the tab's own intents.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the picture control and answers the gallery pick it starts with a picture of the media provider. */
    private static void pickPicture(Activity screen, View picker) {
        picker.performClick();
        // The pick is answered with item 1 of the collection URI the pick intent carried.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(pick.getData(), 1)));
    }

    /** The same account logs in on another device, so the key this app stored is no longer valid. */
    private static void loginElsewhere() {
        // The same account logs in again through CustomerService, using the stored phone and the
        // password registerAndLogin set.
        Map<String, String> form = new HashMap<>();
        form.put("username", CalApplication.getDataKeeper().get("username", ""));
        form.put("password", "secret1");
        assertTrue(CalApplication.sRetrofit.create(CustomerService.class).login(form).toBlocking().first().isSuccess());
    }

    /**
     * The form carries the stored phone and key, plus a sign that is the MD5 of phone followed by
     * key; for example, phone "13700000001" and key "k" are signed as MD5 of "13700000001k".
     */
    private static Map<String, String> signed(String name, String value) {
        String phone = CalApplication.getDataKeeper().get("username", "");
        String key = CalApplication.getDataKeeper().get("user_key", "");
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        form.put("key", key);
        form.put("sign", MD5Utils.getMD5String(phone + key));
        form.put(name, value);
        return form;
    }

    /**
     * Returns the first message whose text matches exactly, or null, which lets callers use it
     * inside waitFor.
     */
    private static MessageVo find(List<MessageVo> messages, String text) {
        for (MessageVo message : messages) {
            if (text.equals(message.getMessage())) {
                return message;
            }
        }
        return null;
    }

    /**
     * Joins the three mine counters in the order wrong, exam records, favourites.
     */
    private static String counts(MainActivity main) {
        return ((TextView) main.findViewById(R.id.my_wrong)).getText() + "/"
                + ((TextView) main.findViewById(R.id.my_exam_record)).getText() + "/"
                + ((TextView) main.findViewById(R.id.tv_my_favour)).getText();
    }

    private static int width(Drawable drawable) {
        // Returns -1 while no drawable is set, so the waits keep polling instead of failing on
        // null.
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }
}
