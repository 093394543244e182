/*
 * Robolectric tests that drive the module page, the practice pager, the answer card, the favourite
 * and wrong-question lists and the comment panel against the test server, then check started
 * intents, view states, dialogs, toasts and database rows. Each test starts from a restarted
 * server and a reset database. Screens that read questions need the chapter synced first: sync
 * opens the module page and polls the stored VERSION key. The private helpers build activities
 * from intents, idle the main looper around taps, and read back pager pages and database rows.
 */
package com.zalvizo.calapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvizo.calapp.activity.ExerciseActivity;
import com.zalvizo.calapp.activity.ExerciseNumActivity;
import com.zalvizo.calapp.activity.LearnModelActivity;
import com.zalvizo.calapp.activity.SimulationTestActivity;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBQuestionBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 to J11: the module page behind the unlock gate, practice, favourites and wrong questions, and
 * question comments; then the grading rules and the wrong-question collection they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    /**
     * Runs before every test, so favourites, wrong marks and synced rows from one test never reach
     * the next.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetDatabase();
    }

    /**
     * A sync yields rows 7 to 11 and 13, and stores version "9"; the second visit must not bring
     * back a locally deleted row.
     */
    @Test
    public void modulePageSyncsTheChapterAndKeepsItsVersion() throws Exception {
        LearnModelActivity page = learnModel(1001004);
        // Read right after setup, the latest dialog is the one the page opened while creating
        // itself, so the cast to SweetAlertDialog is part of what is tested.
        SweetAlertDialog progress = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, progress.getAlerType());
        assertEquals("正在加载题库，请稍后", progress.getTitleText());
        waitForVersion(1001004);
        // Inserted, id 8 updated later, id 12 deleted; the last version is kept.
        assertEquals(Arrays.asList(7L, 8L, 9L, 10L, 11L, 13L), ids(bank("1001004")));
        assertEquals("硅二极管的正向导通压降典型值约为：", bank("1001004").get(1).getQuestion());
        assertEquals("9", CalApplication.getDataKeeper().get("VERSION1001004", ""));
        assertFalse(progress.isShowing());

        // The kept version is sent next time: a row removed here does not come back.
        DBHelper.getInstance(page).deleteQuestionBank(bank("1001004").get(0));
        learnModel(1001004);
        // VERSION1001004 is already "9" here, so waitForVersion would return at once; waiting for
        // the new page's dialog to close is the only sign its sync finished.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(Arrays.asList(8L, 9L, 10L, 11L, 13L), ids(bank("1001004")));
    }

    /**
     * The module page's entries, each checked through the intent it starts; click returns null
     * when nothing was started.
     */
    @Test
    public void modulePageEntriesOpenTheirScreens() throws Exception {
        LearnModelActivity page = learnModel(1001008);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_model_monikaoshi).getVisibility());
        Intent order = click(page, R.id.ll_model_shunxulianxi);
        assertEquals(ExerciseActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1001008, order.getIntExtra("chapter_type", 0));
        // learnModel derives the name from the last two digits: 1001008 % 100 = 8, giving "m8".
        assertEquals("m8", order.getStringExtra("exercise_type_name"));
        assertEquals(1, order.getIntExtra("do_type", 0));
        assertEquals(2, click(page, R.id.ll_model_suijilianxi).getIntExtra("do_type", 0));
        Intent exam = click(page, R.id.ll_model_monikaoshi);
        assertEquals(SimulationTestActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1001008, exam.getIntExtra("chapter_type", 0));
        assertEquals(1, click(page, R.id.rl_collection).getIntExtra("is_collection", 0));
        assertEquals(1, click(page, R.id.rl_wrong).getIntExtra("is_do_wrong", 0));
        // The record entry starts no activity and only shows a dialog, so getNextStartedActivity
        // must be null.
        page.findViewById(R.id.rl_exam_record).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("下个版本开启，敬请期待！", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        // Stored before the page is built; with subject 1003 the exam entry is hidden, while the
        // chapter still syncs its 6 rows.
        CalApplication.getDataKeeper().putInt("subject_type", 1003);
        LearnModelActivity dispatcher = learnModel(1003002);
        assertEquals(View.GONE, dispatcher.findViewById(R.id.ll_model_monikaoshi).getVisibility());
        waitForVersion(1003002);
        assertEquals(6, bank("1003002").size());
    }

    /**
     * Walks one sequential session, with the wrong list queried after each step to show when an
     * answer is collected.
     */
    @Test
    public void sequentialPracticeGradesJumpsTogglesAndResumes() throws Exception {
        sync(1001003);
        ExerciseActivity practice = exercise(1001003, 1);
        ViewPager pager = (ViewPager) practice.findViewById(R.id.vp_exercise);
        TextView card = (TextView) practice.findViewById(R.id.tv_exercise_content);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("1/6", card.getText().toString());
        assertEquals("单选题", text(page(practice), R.id.select_type_tv));

        // Single choice: graded on the tap; a wrong answer shows the analysis and is collected.
        tap(practice, R.id.layout_selectb);
        assertEquals(View.VISIBLE, page(practice).findViewById(R.id.ll_answer_fenxi).getVisibility());
        // With collection 0 and wrong 1, chapter returns the wrongly answered rows; the wrong tap
        // on the first page gives id 1.
        assertEquals(Arrays.asList(1L), ids(chapter(1001003, 0, 1)));

        // The answer card jumps to question 5, the multiple choice one.
        card.performClick();
        Intent cardIntent = shadowOf(practice).getNextStartedActivity();
        ExerciseNumActivity numbers = Robolectric.buildActivity(ExerciseNumActivity.class, cardIntent).setup().get();
        GridView grid = (GridView) numbers.findViewById(R.id.lv_exercise_list);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 4 is zero-based, so it picks the fifth question, and the card finishes itself
        // at once.
        grid.performItemClick(null, 4, 4);
        assertTrue(numbers.isFinishing());
        // Robolectric does not route results between activities, so the card's result intent is
        // handed back by hand; the pager then moves to index 4 and shows "5/6".
        shadowOf(practice).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
        assertEquals(4, pager.getCurrentItem());
        assertEquals("5/6", card.getText().toString());
        assertEquals("多选题", text(page(practice), R.id.select_type_tv));

        // Multiple choice: options are toggled, then submitted.
        tap(practice, R.id.layout_selecta);
        tap(practice, R.id.layout_selectb);
        tap(practice, R.id.layout_selectc);
        assertEquals(View.GONE, page(practice).findViewById(R.id.ll_answer_fenxi).getVisibility());
        tap(practice, R.id.btn_multiselect);
        assertEquals(View.VISIBLE, page(practice).findViewById(R.id.ll_answer_fenxi).getVisibility());
        // The wrong list is still only id 1 after the submit, so this A, B, C answer was not
        // collected.
        assertEquals(Arrays.asList(1L), ids(chapter(1001003, 0, 1)));

        // Answer mode shows every page's answer and takes no taps; practice mode hides it again.
        pager.setCurrentItem(3);
        View right = practice.findViewById(R.id.topbar_right);
        right.performClick();
        assertEquals(View.VISIBLE, page(practice).findViewById(R.id.ll_answer_fenxi).getVisibility());
        tap(practice, R.id.layout_selecta);
        right.performClick();
        assertEquals(View.GONE, page(practice).findViewById(R.id.ll_answer_fenxi).getVisibility());
        assertEquals(Arrays.asList(1L), ids(chapter(1001003, 0, 1)));

        // The favourite toggle is stored, on and off.
        View star = practice.findViewById(R.id.iv_shoucang);
        star.performClick();
        // Collection 1 with wrong 0 gives the favourites; the star acted on the shown page, index
        // 3, which is id 4.
        assertEquals(Arrays.asList(4L), ids(chapter(1001003, 1, 0)));
        star.performClick();
        assertEquals(0, chapter(1001003, 1, 0).size());

        // Sequential practice resumes where it was left; random practice starts at the first page.
        ExerciseActivity again = exercise(1001003, 1);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.vp_exercise)).getCurrentItem());
        assertEquals("4/6", text(again.getWindow().getDecorView(), R.id.tv_exercise_content));
        ExerciseActivity random = exercise(1001003, 2);
        assertEquals(0, ((ViewPager) random.findViewById(R.id.vp_exercise)).getCurrentItem());
    }

    /**
     * Checks three things: the card's counts cover only the current visit, a recycled grid cell is
     * reset, and restored pages still render after recreation.
     */
    @Test
    public void theCardCountsThisVisitOnlyResetsRecycledCellsAndPagesSurviveRecreation() throws Exception {
        sync(1001003);
        ExerciseActivity first = exercise(1001003, 1);
        tap(first, R.id.layout_selectb);
        ExerciseNumActivity card = card(first);
        assertEquals("1", text(card.getWindow().getDecorView(), R.id.tv_cuo_content));
        GridView grid = (GridView) card.findViewById(R.id.lv_exercise_list);
        // Cell 0's view is passed as convertView for position 1, so the adapter must reset alpha
        // on reuse; 1 means no leftover state from cell 0.
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(1f, cell.findViewById(R.id.iv_background).getAlpha(), 0f);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("chapter_type", 1001003).putExtra("do_type", 1);
        // recreate() destroys the activity and builds it again, so the pager's fragments come back
        // from saved state rather than a fresh setup.
        ExerciseActivity again = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().recreate().get();
        assertEquals("单选题", text(page(again), R.id.select_type_tv));
        card = card(again);
        // The card opened from the recreated screen counts nothing, since no answer was given
        // during this visit.
        assertEquals("0/0", text(card.getWindow().getDecorView(), R.id.tv_dui_content) + "/"
                + text(card.getWindow().getDecorView(), R.id.tv_cuo_content));
    }

    /**
     * An empty favourites list shows a dialog whose confirm button closes the screen; the later
     * screens each list only their own marked question.
     */
    @Test
    public void favouritesAndWrongQuestionsListTheirOwnOrCloseTheScreen() throws Exception {
        sync(1001003);
        ExerciseActivity none = Robolectric.buildActivity(ExerciseActivity.class,
                list(1001003, "is_collection")).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("暂时没有收藏的题目", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(none.isFinishing());

        ExerciseActivity practice = exercise(1001003, 1);
        tap(practice, R.id.layout_selectd);
        ((ViewPager) practice.findViewById(R.id.vp_exercise)).setCurrentItem(1);
        practice.findViewById(R.id.iv_shoucang).performClick();

        ExerciseActivity wrong = Robolectric.buildActivity(ExerciseActivity.class,
                list(1001003, "is_do_wrong")).setup().get();
        assertEquals(1, ((ViewPager) wrong.findViewById(R.id.vp_exercise)).getAdapter().getCount());
        // The expected texts are the first and second rows that listQuestionByType returns for
        // this chapter with both flags 0.
        assertEquals(chapter(1001003, 0, 0).get(0).getQuestion(), text(page(wrong), R.id.tv_question));
        ExerciseActivity favourites = Robolectric.buildActivity(ExerciseActivity.class,
                list(1001003, "is_collection")).setup().get();
        assertEquals(1, ((ViewPager) favourites.findViewById(R.id.vp_exercise)).getAdapter().getCount());
        assertEquals(chapter(1001003, 0, 0).get(1).getQuestion(), text(page(favourites), R.id.tv_question));
    }

    /**
     * Tapping B on the first page is a wrong answer; starring that page then gives a row with both
     * flags set, so it is listed under collection 1 and wrong 1.
     */
    @Test
    public void aWrongQuestionMadeAFavouriteStaysInTheWrongList() throws Exception {
        sync(1001003);
        ExerciseActivity practice = exercise(1001003, 1);
        tap(practice, R.id.layout_selectb);
        practice.findViewById(R.id.iv_shoucang).performClick();
        assertEquals(Arrays.asList(1L), ids(chapter(1001003, 1, 1)));
    }

    /**
     * Posting a comment needs a logged-in user, so this test registers one first; a later page for
     * the same question must then list it.
     */
    @Test
    public void questionCommentsAreListedAndPostedFromThePanel() throws Exception {
        TestSupport.registerAndLogin();
        sync(1001008);
        final ExerciseActivity practice = exercise(1001008, 1);
        View panel = practice.findViewById(R.id.ll_comment);
        practice.findViewById(R.id.iv_pinglun).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.rl_exercise_info).getVisibility());

        // nanoTime makes the text unique, so the last row can only match this post and not one
        // kept on the server from an earlier run.
        final String comment = "标准大气 " + System.nanoTime();
        final EditText field = (EditText) practice.findViewById(R.id.et_pinglun);
        field.setText(comment);
        TextView send = (TextView) practice.findViewById(R.id.btn_pinglun);
        assertEquals("发 表", send.getText().toString());
        send.performClick();
        // The field is cleared once the post succeeds, so an empty field is the wait condition
        // before the toast is checked.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.getText().length() == 0;
            }
        });
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // A page made afterwards lists the comment.
        final ExerciseActivity later = exercise(1001008, 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) page(later).findViewById(R.id.lv_question_comment)).getCount() > 0;
            }
        });
        ListView comments = (ListView) page(later).findViewById(R.id.lv_question_comment);
        // The test takes the last row as the newest comment.
        View row = comments.getAdapter().getView(comments.getCount() - 1, null, comments);
        assertEquals(comment, ((TextView) row.findViewById(R.id.tv_question_content)).getText().toString());

        // Empty text turns the button into "back", which closes the panel.
        assertEquals("返 回", send.getText().toString());
        send.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, practice.findViewById(R.id.rl_exercise_info).getVisibility());
    }

    /**
     * Tapping A, the right answer, grades the question; the tap on B that follows changes nothing,
     * so the analysis stays hidden and nothing is collected.
     */
    @Test
    public void singleChoiceIsGradedOnTheFirstTapOnly() throws Exception {
        sync(1001003);
        ExerciseActivity practice = exercise(1001003, 1);
        tap(practice, R.id.layout_selecta);
        tap(practice, R.id.layout_selectb);
        View page = page(practice);
        assertEquals(View.GONE, page.findViewById(R.id.ll_answer_fenxi).getVisibility());
        assertEquals(R.drawable.select_right, icon(page, R.id.iv_selecta));
        assertEquals(R.drawable.b, icon(page, R.id.iv_selectb));
        assertEquals(0, chapter(1001003, 0, 1).size());
    }

    @Test
    public void multipleChoiceIsGradedOnSubmitWhateverTheOrderOfTaps() throws Exception {
        sync(1001004);
        ExerciseActivity practice = exercise(1001004, 1);
        ViewPager pager = (ViewPager) practice.findViewById(R.id.vp_exercise);
        pager.setCurrentItem(3);
        tap(practice, R.id.btn_multiselect);
        // Submitting with no option chosen only shows a toast.
        assertEquals("请选择答案再提交", ShadowToast.getTextOfLatestToast());
        // ABD tapped as D, B, C, A and C again (off).
        for (int option : new int[]{R.id.layout_selectd, R.id.layout_selectb, R.id.layout_selectc,
                R.id.layout_selecta, R.id.layout_selectc}) {
            tap(practice, option);
        }
        // The second tap on C cleared it, so C is back to its plain icon while D keeps its
        // selected one; the A, B, D submission is not collected.
        assertEquals(R.drawable.c, icon(page(practice), R.id.iv_selectc));
        assertEquals(R.drawable.d_select, icon(page(practice), R.id.iv_selectd));
        tap(practice, R.id.btn_multiselect);
        assertEquals(0, chapter(1001004, 0, 1).size());

        // A partial answer is only collected once submitted.
        pager.setCurrentItem(5);
        tap(practice, R.id.layout_selecta);
        tap(practice, R.id.layout_selectb);
        assertEquals(0, chapter(1001004, 0, 1).size());
        tap(practice, R.id.btn_multiselect);
        assertEquals(Arrays.asList(13L), ids(chapter(1001004, 0, 1)));
    }

    /**
     * setup() takes the activity through create, start and resume, so the page's sync has already
     * begun when this returns.
     */
    private static LearnModelActivity learnModel(int chapter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnModelActivity.class);
        intent.putExtra("chapter_type", chapter);
        intent.putExtra("exercise_type_name", "m" + (chapter % 100));
        return Robolectric.buildActivity(LearnModelActivity.class, intent).setup().get();
    }

    /**
     * Exercise screens read rows from the database, so this has to run before exercise() in every
     * test that practises.
     */
    private static void sync(int chapter) throws Exception {
        learnModel(chapter);
        waitForVersion(chapter);
    }

    private static void waitForVersion(final int chapter) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Defaults to "0" so that a missing key counts as not yet synced; any other stored
                // value ends the wait.
                return !CalApplication.getDataKeeper().get("VERSION" + chapter, "0").equals("0");
            }
        });
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Robolectric records the start but does not launch the activity; callers inspect or build
        // it from the returned intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ExerciseActivity exercise(int chapter, int doType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class);
        intent.putExtra("chapter_type", chapter);
        intent.putExtra("exercise_type_name", "m" + (chapter % 100));
        // do_type 1 is sequential practice and 2 is random, as the tests use them.
        intent.putExtra("do_type", doType);
        return Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
    }

    private static ExerciseNumActivity card(ExerciseActivity practice) {
        practice.findViewById(R.id.tv_exercise_content).performClick();
        // The answer card opens through the counter text; its intent is built into a live activity
        // here because Robolectric never starts it.
        return Robolectric.buildActivity(ExerciseNumActivity.class, shadowOf(practice).getNextStartedActivity()).setup().get();
    }

    private static Intent list(int chapter, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class);
        intent.putExtra("chapter_type", chapter);
        // No do_type is set; the flag alone, set to 1, picks the favourites or the wrong list.
        intent.putExtra(flag, 1);
        return intent;
    }

    /** The shown question page's view, as the ViewPager holds it. */
    private static View page(ExerciseActivity activity) {
        // Pending main-looper work, such as fragment transactions and posted updates, runs first,
        // so the page view exists and shows the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_exercise);
        // For a fragment pager adapter, instantiateItem returns the fragment already held for that
        // position, so this yields the shown page rather than a new one.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void tap(ExerciseActivity activity, int option) {
        page(activity).findViewById(option).performClick();
        // Idling after the click lets any work the click posted finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View page, int id) {
        // The shadow records which drawable resource the image came from, so icons compare as
        // resource ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The chapter's questions as the practice screen queries them (subject 1001, model 100101). */
    private static List<DBQuestionBank> chapter(int chapter, int collection, int wrong) {
        // The subject and model ids are fixed; collection and wrong are passed through as given,
        // and the tests use 1 to ask for marked rows.
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).listQuestionByType("1001", "100101",
                String.valueOf(chapter), collection, wrong);
    }

    private static List<DBQuestionBank> bank(String chapter) {
        // Every stored row of the chapter, found by its chapter string.
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).loadByType(chapter);
    }

    /**
     * Ids are kept in query order, so the list comparisons in the tests check the order as well as
     * the members.
     */
    private static List<Long> ids(List<DBQuestionBank> questions) {
        List<Long> ids = new ArrayList<>();
        for (DBQuestionBank question : questions) {
            ids.add(question.getId());
        }
        return ids;
    }
}
