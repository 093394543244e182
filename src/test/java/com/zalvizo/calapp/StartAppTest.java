/*
 * Robolectric tests of MainActivity's launch: the bottom bar labels and home tab contents, the
 * guide started on the first launch only, and tab switching that hides fragments instead of
 * replacing them. Native graphics mode makes drawing real, so the first test can render the window
 * to target/screen.png. Three helpers walk the views: one gathers visible texts, one gathers
 * clickable tab views in layout order, and one finds the single added, unhidden fragment.
 */
package com.zalvizo.calapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zalvizo.calapp.activity.GuideActivity;
import com.zalvizo.calapp.fragment.HomeFragment;
import com.zalvizo.calapp.fragment.MineFragment;
import com.zalvizo.calapp.fragment.SnFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 and J2: MainActivity starts with its bottom bar and home tab, opens the guide once, and each
 * tab shows and keeps its fragment. Also the README's start command: it writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void setUp() throws Exception {
        // Ignores a BindException from a server already listening, and clears DBHelper's static
        // instance field.
        TestSupport.startServer();
        TestSupport.resetDatabase();
    }

    @Test
    public void startsWithFourTabsAndTheCaacHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationBar bar = (BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar);
        List<String> labels = new ArrayList<>();
        // The depth-first walk yields the labels in layout order, left to right.
        collectTexts(bar, labels);
        assertEquals(Arrays.asList("首页", "SN", "民航圈", "我的"), labels);
        assertEquals("CAAC", ((TextView) activity.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_caac).getVisibility());
        // The home grid must hold exactly 13 entries.
        assertEquals(13, ((GridView) activity.findViewById(R.id.lv_model_type)).getAdapter().getCount());

        View screen = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; Bitmap.createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void opensTheGuideOnTheFirstStartOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first intent started on this launch must be the one for GuideActivity.
        assertEquals(GuideActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test must start nothing, because the first one already took
        // the guide.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void eachTabShowsItsFragmentAndKeepsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<View> tabs = new ArrayList<>();
        // Gathers the tab views that carry click listeners, in the same order as the labels.
        collectTabs(activity.findViewById(R.id.bottom_navigation_bar), tabs);

        // Index 1 is the second tab.
        tabs.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sn = visibleFragment(activity);
        assertTrue(sn instanceof SnFragment);

        tabs.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleFragment(activity) instanceof MineFragment);
        // Switching away hides the previous fragment without removing it.
        assertTrue(sn.isHidden());

        tabs.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance comes back, not a new one.
        assertSame(sn, visibleFragment(activity));

        tabs.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleFragment(activity) instanceof HomeFragment);
    }

    /**
     * Adds the text of each TextView that is not empty and descends into ViewGroups; other views
     * add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Stops at the first view on each branch that has a click listener, so views inside a tab are
     * not counted twice.
     */
    private static void collectTabs(View view, List<View> tabs) {
        if (view.hasOnClickListeners()) {
            tabs.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    /**
     * Fails if more than one fragment is added and not hidden, and returns null if none is.
     */
    private static Fragment visibleFragment(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment visible = null;
        for (Fragment fragment : fragments) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                assertNull("one fragment shown at a time", visible);
                visible = fragment;
            }
        }
        return visible;
    }
}
