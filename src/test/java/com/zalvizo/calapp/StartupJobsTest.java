/*
 * Robolectric tests of what MainActivity does at start-up, and of the SN tab. Start-up fills
 * DBHelper's database with abbreviations and exam data, syncs the oral bank from the server by the
 * version kept in the DataKeeper, and checks the account's status with a signed call. The SN test
 * opens the second tab and checks sorting, letter headers, the side bar jump and the filter box.
 * Results that arrive from background threads are polled with waitFor, and the oral DAO is reached
 * through reflection on a private field.
 */
package com.zalvizo.calapp;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBOralDao;
import com.zalvizo.calapp.model.DBShortWords;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.view.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zalvizo.calapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1's start-up work (abbreviations, exam papers, oral sync, account status) and J15, the SN tab. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    @Before
    public void setUp() throws Exception {
        // Ignores a BindException from a server already listening, and clears DBHelper's static
        // instance field.
        TestSupport.startServer();
        TestSupport.resetDatabase();
    }

    @Test
    public void firstStartFillsTheDatabaseAndSyncsTheOralBankByVersion() throws Exception {
        // The status check is a signed call, so an account must be logged in before the start.
        TestSupport.registerAndLogin();
        final DBHelper db = DBHelper.getInstance(CalApplication.getContext());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both jobs: all 42 abbreviations stored, and the kept oral version raised from
        // the default "0" to "12".
        waitFor(() -> db.getAllShortWords().size() == 42 && "12".equals(oralVersion()));
        assertEquals(14, db.getListBySubject(1001, 0).size());
        assertEquals(80, (int) db.getExamList(1001, 100101, 1001004).getExamNum());
        assertEquals(1003001, (int) db.getExamList(1003, 0, 0).getChapter());
        DBOralDao orals = oralDao(db);
        // A start with nothing kept gets all 12 oral rows.
        assertEquals(12, orals.count());
        // The status check (answered 4012 by the stand-in) leaves the licence gate shut and the user in.
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constants.isUnlock());
        assertTrue(Constants.isLogin());

        // The kept version is sent: a start with version 11 kept fetches only the newer row 12.
        orals.deleteAll();
        CalApplication.getDataKeeper().put("oral_version", "11");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "12".equals(oralVersion()));
        assertEquals(1, orals.count());
        assertEquals(12, (int) orals.loadAll().get(0).getVersion());
    }

    @Test
    public void aDisabledAccountIsToldAndLoggedOutAtStart() throws Exception {
        // This login is expected to succeed, so the user is logged in before the start.
        TestSupport.login("13900000000", "disabled1");
        assertTrue(Constants.isLogin());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The server answers the status check with 4011 for a disabled account; the start must
        // then log the user out.
        waitFor(() -> !Constants.isLogin());
        assertEquals("您的账号被禁用，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snTabListsSortedWithHeadersJumpsByLetterAndFilters() throws Exception {
        final DBHelper db = DBHelper.getInstance(CalApplication.getContext());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the abbreviations before the tab's list is read.
        waitFor(() -> db.getAllShortWords().size() == 42);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.sortlist);

        // names() reads getShortName from each row in adapter order.
        List<String> names = names(list.getAdapter());
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(42, names.size());
        // The list must already be in ascending String order.
        assertEquals(sorted, names);
        for (int i = 0; i < names.size(); i++) {
            TextView header = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sort_item_catalog);
            // A row opens a letter group when its first character differs from the previous row's,
            // and the first row always does.
            boolean first = i == 0 || names.get(i - 1).charAt(0) != names.get(i).charAt(0);
            assertEquals(names.get(i), first ? View.VISIBLE : View.GONE, header.getVisibility());
            if (first) {
                assertEquals(names.get(i).substring(0, 1), header.getText().toString());
            }
        }

        SideBar bar = (SideBar) main.findViewById(R.id.sidrbar);
        // Takes the side bar as 27 equal slots with A in slot 0, and aims at the middle of M's
        // slot. 'M' - 'A' is 12, so y = height × 12.5 / 27; for a height of 540 that gives 250.
        float y = bar.getHeight() * ('M' - 'A' + 0.5f) / 27;
        // A down event at x = 5, with zero down time, event time and meta state.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The jump must scroll the list so that MEL is the first visible row.
        assertEquals(names.indexOf("MEL"), list.getFirstVisiblePosition());

        EditText search = (EditText) main.findViewById(R.id.filter_edit);
        search.setText("TA");
        // The filter matches "TA" anywhere in a name, as in ETA and METAR, and keeps the sorted
        // order.
        assertEquals(Arrays.asList("ETA", "METAR", "NOTAM", "STAR", "TAF", "TAS"), names(list.getAdapter()));
        search.setText("");
        // Clearing the filter restores the full sorted list.
        assertEquals(sorted, names(list.getAdapter()));
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DBShortWords) adapter.getItem(i)).getShortName());
        }
        return names;
    }

    private static String oralVersion() {
        // Gives "0" while no version has been kept.
        return CalApplication.getDataKeeper().get("oral_version", "0");
    }

    private static DBOralDao oralDao(DBHelper db) throws Exception {
        // oralDao is a private field of DBHelper, read here only to count and load the stored
        // rows.
        Field field = DBHelper.class.getDeclaredField("oralDao");
        field.setAccessible(true);
        return (DBOralDao) field.get(db);
    }
}
