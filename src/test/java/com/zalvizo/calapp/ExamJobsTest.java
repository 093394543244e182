/*
 * Robolectric tests for exams: the timed simulation exam with its answer card, marking and review;
 * automatic hand-in when time runs out; recreation; the dialogs for a missing paper or missing
 * questions; the paper list; the oral draw; paper lookup in DBHelper; and the pass mark boundary.
 * A test first stores a subject and model and starts MainActivity with startApp, which fills the
 * papers. sync then opens a chapter's module page and waits for its questions. startExam opens
 * SimulationTestActivity, answerRight taps the right options, found by matching question text in
 * the database, and handIn confirms the hand-in dialog and builds the result screen.
 */
package com.zalvizo.calapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvizo.calapp.activity.ExamDetailActivity;
import com.zalvizo.calapp.activity.ExerciseActivity;
import com.zalvizo.calapp.activity.ExerciseNumActivity;
import com.zalvizo.calapp.activity.GenerateExamActivity;
import com.zalvizo.calapp.activity.LearnModelActivity;
import com.zalvizo.calapp.activity.OralActivity;
import com.zalvizo.calapp.activity.OralDetailActivity;
import com.zalvizo.calapp.activity.SimulationTestActivity;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBExamList;
import com.zalvizo.calapp.model.DBOral;
import com.zalvizo.calapp.model.DBQuestionBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12 simulation exam, J13 exam papers, J14 oral exam, and the paper lookup, score and pass mark
 * they rest on. Chapter 1001004 of the seed holds 6 questions for model 100101 (after one delete)
 * and 2 for model 100102.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

    /**
     * Indexed by answer letter minus 'A', so 'A' selects the first option and 'D' the fourth.
     */
    private static final int[] OPTIONS = {R.id.layout_selecta, R.id.layout_selectb,
            R.id.layout_selectc, R.id.layout_selectd};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetDatabase();
    }

    @Test
    public void simulationExamIsTimedMarkedAndReviewed() throws Exception {
        // Model 100101 with chapter 1001004 gives six questions, as the "1/6" counter shows.
        startApp(1001, 100101);
        sync(1001004);
        SimulationTestActivity exam = startExam(1001004);
        TextView clock = (TextView) exam.findViewById(R.id.clock_timer);
        // The paper's time starts at 97:00; one second on the main looper clock makes it 96:59.
        assertEquals("97:00", clock.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("96:59", clock.getText().toString());
        assertEquals("1/6", text(exam, R.id.tv_exercise_content));

        exam.findViewById(R.id.tv_exercise_content).performClick();
        Intent card = shadowOf(exam).getNextStartedActivity();
        assertEquals(6, ((List<?>) card.getSerializableExtra("list")).size());
        ExerciseNumActivity cardScreen = Robolectric.buildActivity(ExerciseNumActivity.class, card).setup().get();
        GridView grid = (GridView) cardScreen.findViewById(R.id.lv_exercise_list);
        // Position 3 on the answer card is the fourth question, so the returned result moves the
        // exam to "4/6".
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        shadowOf(exam).receiveResult(card, Activity.RESULT_OK, shadowOf(cardScreen).getResultIntent());
        assertEquals("4/6", text(exam, R.id.tv_exercise_content));

        // Five of six answered right and the sixth left blank: 5/6 = 83.3%, shown as 83, one
        // wrong, passed. The blank counts as wrong.
        answerRight(exam, 5);
        ExamDetailActivity detail = handIn(exam);
        assertEquals("83", text(detail, R.id.tv_exam_score));
        assertEquals("5个", text(detail, R.id.tv_exam_right));
        assertEquals("1个", text(detail, R.id.tv_exam_wrong));
        assertEquals("通过", text(detail, R.id.tv_exam_result));

        detail.findViewById(R.id.btn_exam_detail).performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        // The review intent carries a positive is_exam_detail, and the review opens on the first
        // of the six questions.
        assertTrue(review.getIntExtra("is_exam_detail", 0) > 0);
        ExerciseActivity reviewScreen = Robolectric.buildActivity(ExerciseActivity.class, review).setup().get();
        assertEquals("1/6", text(reviewScreen, R.id.tv_exercise_content));

        // Backing out of the result screen and routing its result to the exam finishes the exam as
        // well.
        detail.findViewById(R.id.top_bar).findViewById(R.id.topbar_back).performClick();
        shadowOf(exam).receiveResult(new Intent(exam, ExamDetailActivity.class), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        assertTrue(exam.isFinishing());
    }

    @Test
    public void examIsHandedInWhenTheClockReachesZero() throws Exception {
        startApp(1001, 100101);
        sync(1001004);
        SimulationTestActivity exam = startExam(1001004);
        answerRight(exam, 1);
        // 120 minutes is more than the 97-minute paper, so the timer hands the exam in on its own,
        // starting the result screen for a result with request code 1024.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(120));
        ShadowActivity.IntentForResult handedIn = shadowOf(exam).getNextStartedActivityForResult();
        assertEquals(1024, handedIn.requestCode);
        ExamDetailActivity screen = Robolectric.buildActivity(ExamDetailActivity.class, handedIn.intent).setup().get();
        assertEquals("1个", text(screen, R.id.tv_exam_right));
    }

    @Test
    public void examPagesSurviveRecreationAndAReviewWithoutQuestionsTakesItsBarsTaps() throws Exception {
        startApp(1001, 100101);
        sync(1001004);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimulationTestActivity.class)
                .putExtra("chapter_type", 1001004);
        // The exam is destroyed and rebuilt; the counter and the current page's question must
        // survive.
        SimulationTestActivity exam = Robolectric.buildActivity(SimulationTestActivity.class, intent).setup().recreate().get();
        assertEquals("1/6", text(exam, R.id.tv_exercise_content));
        assertFalse(((TextView) currentPage(exam).findViewById(R.id.tv_question)).getText().toString().isEmpty());

        // 404 opens a review with no questions; taps on the favourite, comment and send controls
        // must still leave the info panel showing.
        ExerciseActivity review = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(exam, ExerciseActivity.class).putExtra("is_exam_detail", 404)).setup().get();
        review.findViewById(R.id.iv_shoucang).performClick();
        review.findViewById(R.id.iv_pinglun).performClick();
        ((EditText) review.findViewById(R.id.et_pinglun)).setText("no question here");
        review.findViewById(R.id.btn_pinglun).performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.rl_exercise_info).getVisibility());
    }

    @Test
    public void examWithoutPaperOrQuestionsShowsADialogThatClosesIt() throws Exception {
        startApp(1001, 100101);
        // Chapter 1001012 has no paper for this model, so a dialog says the exam type is missing,
        // and confirming it finishes the screen.
        SimulationTestActivity noPaper = startExam(1001012);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有该考试类型!", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(noPaper.isFinishing());

        // Chapter 1001005 has a paper but no synced questions, so the question bank missing dialog
        // appears instead.
        SimulationTestActivity noQuestions = startExam(1001005);
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("题库缺失", dialog.getTitleText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(noQuestions.isFinishing());
    }

    @Test
    public void examPapersOfTheStoredModelOpenTheirExam() throws Exception {
        // Model 100102 lists 10 papers; the M4 row shows 28 questions and 34 minutes.
        startApp(1001, 100102);
        sync(1001004);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GenerateExamActivity.class)
                .putExtra("subjectType", 1001);
        GenerateExamActivity papers = Robolectric.buildActivity(GenerateExamActivity.class, start).setup().get();
        ListView list = (ListView) papers.findViewById(R.id.exam_list);
        assertEquals(10, list.getAdapter().getCount());
        View row = null;
        for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if ("M4".equals(((TextView) view.findViewById(R.id.tv_exam_subject)).getText().toString())) {
                row = view;
            }
        }
        assertEquals("28题", ((TextView) row.findViewById(R.id.tv_exam_num)).getText().toString());
        assertEquals("34分钟", ((TextView) row.findViewById(R.id.tv_exam_time)).getText().toString());

        row.findViewById(R.id.btn_exam_start).performClick();
        Intent open = shadowOf(papers).getNextStartedActivity();
        assertEquals(SimulationTestActivity.class.getName(), open.getComponent().getClassName());
        SimulationTestActivity exam = Robolectric.buildActivity(SimulationTestActivity.class, open).setup().get();
        // The opened exam's clock and its "1/2" counter are checked; the chapter holds only two
        // questions for this model, so the exam draws those two, not the paper's 28.
        assertEquals("35:00", text(exam, R.id.clock_timer));
        assertEquals("1/2", text(exam, R.id.tv_exercise_content));
    }

    @Test
    public void oralExamDrawsASetOfEachTypeAgainAndShowsItsAnswers() throws Exception {
        startApp(1003, 100301);
        // The oral set is ready once the first start has stored an oral_version other than "0".
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0".equals(CalApplication.getDataKeeper().get("oral_version", "0"));
            }
        });
        OralActivity oral = Robolectric.buildActivity(OralActivity.class).setup().get();
        ListView list = (ListView) oral.findViewById(R.id.oral_lsv);
        List<Long> first = oralIds(list);
        List<Long> drawn = first;
        // Draws are random and may repeat the set, so up to 50 draws are tried until it changes.
        for (int i = 0; i < 50 && drawn.equals(first); i++) {
            oral.findViewById(R.id.oral_test_random).performClick();
            drawn = oralIds(list);
        }
        assertNotEquals(first, drawn);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DBOral item = (DBOral) list.getAdapter().getItem(i);
            assertEquals(Integer.valueOf(1003), item.getSubject());
            types.add(item.getOralType());
        }
        Collections.sort(types);
        // Every drawn item belongs to subject 1003, with one each of types 100101 to 100103 and
        // two of 100104.
        assertEquals(Arrays.asList("100101", "100102", "100103", "100104", "100104"), types);

        oral.findViewById(R.id.oral_test_answer).performClick();
        Intent answers = shadowOf(oral).getNextStartedActivity();
        OralDetailActivity detail = Robolectric.buildActivity(OralDetailActivity.class, answers).setup().get();
        ListView answerList = (ListView) detail.findViewById(R.id.oral_detail_lsv);
        assertEquals(5, answerList.getAdapter().getCount());
        // The answers screen lists the same five items in the same order, so row 4 shows the fifth
        // drawn item's question and answer.
        DBOral shown = (DBOral) list.getAdapter().getItem(4);
        View row = answerList.getAdapter().getView(4, null, answerList);
        assertEquals(shown.getQuestion(), ((TextView) row.findViewById(R.id.oral_answer_question)).getText().toString());
        assertEquals(shown.getAnswer(), ((TextView) row.findViewById(R.id.oral_answer_answer)).getText().toString());
    }

    @Test
    public void paperLookupFiltersCaacByModelAndIgnoresTheDispatcherChapter() {
        startApp(1001, 100101);
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // CAAC papers depend on the model: chapter 1001004 gives paper 3 for model 100101 and 4
        // for model 100102. Subject 1003 ignores the chapter, so chapter 0 and 1003002 both give
        // paper 19.
        assertEquals(Long.valueOf(3), db.getExamList(1001, 100101, 1001004).getId());
        assertEquals(Long.valueOf(4), db.getExamList(1001, 100102, 1001004).getId());
        assertEquals(Long.valueOf(1), db.getExamList(1001, 100102, 1001003).getId());
        assertNull(db.getExamList(1001, 100101, 1001012));
        assertEquals(Long.valueOf(17), db.getExamList(1002, 100201, 1002002).getId());
        assertEquals(Long.valueOf(19), db.getExamList(1003, 100301, 0).getId());
        assertEquals(Long.valueOf(19), db.getExamList(1003, 100301, 1003002).getId());
    }

    @Test
    public void dispatcherExamFromHomeTakesItsPaperAndTheWholeModel() throws Exception {
        startApp(1003, 100301);
        sync(1003002);
        // With no chapter extra, the dispatcher exam takes its subject's paper (121:00) and every
        // question of the model (six).
        SimulationTestActivity exam = Robolectric.buildActivity(SimulationTestActivity.class).setup().get();
        assertEquals("121:00", text(exam, R.id.clock_timer));
        assertEquals("1/6", text(exam, R.id.tv_exercise_content));
    }

    @Test
    public void examDrawsUpToExamNumAndPassesFromThePassScoreOnward() throws Exception {
        startApp(1001, 100101);
        sync(1001004);
        // Three questions, two right: 66 (integer percent of 66.7).
        setPaper(3, 66);
        ExamDetailActivity detail = examWithTwoRight();
        assertEquals("66", text(detail, R.id.tv_exam_score));
        assertEquals("通过", text(detail, R.id.tv_exam_result));

        setPaper(3, 67);
        detail = examWithTwoRight();
        // The score is still 66, and the unanswered third question counts as the one wrong answer.
        assertEquals("66", text(detail, R.id.tv_exam_score));
        assertEquals("1个", text(detail, R.id.tv_exam_wrong));
        assertEquals("不通过", text(detail, R.id.tv_exam_result));
    }

    private ExamDetailActivity examWithTwoRight() {
        // After setPaper, the exam draws only examNum questions, three of the six available.
        SimulationTestActivity exam = startExam(1001004);
        assertEquals("1/3", text(exam, R.id.tv_exercise_content));
        answerRight(exam, 2);
        return handIn(exam);
    }

    private static void setPaper(int examNum, int passScore) {
        // Loads the stored paper, edits it and writes it back, so later exams of this chapter use
        // the new count and pass mark.
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        DBExamList paper = db.getExamList(1001, 100101, 1001004);
        paper.setExamNum(examNum);
        paper.setPassScore(passScore);
        db.insertOrReplaceExamList(paper);
    }

    /** The stored choice as SubjectSelectActivity writes it, then the first start that fills the papers. */
    private static void startApp(int subject, int model) {
        // These keys are read by the screens started afterwards; MainActivity's first start then
        // fills the papers.
        CalApplication.getDataKeeper().putInt("subject_type", subject);
        CalApplication.getDataKeeper().putInt("model_type", model);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Syncs a chapter's questions as the module page does when it opens. */
    private static void sync(final int chapter) throws Exception {
        // Opening the module page starts the question sync; the stored "VERSION" plus chapter key,
        // e.g. "VERSION1001004", leaving "0" marks it done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnModelActivity.class)
                .putExtra("chapter_type", chapter).putExtra("exercise_type_name", "M4");
        Robolectric.buildActivity(LearnModelActivity.class, intent).setup();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0".equals(CalApplication.getDataKeeper().get("VERSION" + chapter, "0"));
            }
        });
    }

    private static SimulationTestActivity startExam(int chapter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimulationTestActivity.class)
                .putExtra("chapter_type", chapter);
        return Robolectric.buildActivity(SimulationTestActivity.class, intent).setup().get();
    }

    /** Answers the first pages right, a multiple choice tapped in reverse order; the rest stay unanswered. */
    private static void answerRight(SimulationTestActivity exam, int pages) {
        ViewPager pager = (ViewPager) exam.findViewById(R.id.vp_simulation_test);
        for (int i = 0; i < pages; i++) {
            // Jumping straight to page i, then idling, lets the pager show that page before its
            // question is read.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            String question = ((TextView) currentPage(exam).findViewById(R.id.tv_question)).getText().toString();
            String right = null;
            // The right answer is found by matching question text against every stored question;
            // the last match wins.
            for (DBQuestionBank bank : DBHelper.getInstance(exam).loadAll()) {
                if (bank.getQuestion().equals(question)) {
                    right = bank.getRightAnswer();
                }
            }
            // Letters are tapped from the last to the first, e.g. "AC" taps C then A, so the
            // marking cannot depend on tap order.
            for (int k = right.length() - 1; k >= 0; k--) {
                currentPage(exam).findViewById(OPTIONS[right.charAt(k) - 'A']).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The submit button is only visible on multiple-choice pages; single-choice pages are
            // answered by the tap alone.
            View submit = currentPage(exam).findViewById(R.id.btn_multiselect);
            if (submit.getVisibility() == View.VISIBLE) {
                submit.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static View currentPage(SimulationTestActivity exam) {
        // The page the pager shows is the fragment with the user-visible hint set and a created
        // view.
        for (Fragment page : exam.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static ExamDetailActivity handIn(SimulationTestActivity exam) {
        exam.findViewById(R.id.tv_jiaojuan).performClick();
        // Handing in asks for confirmation first; the result screen is then built from the intent
        // the exam started.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent detail = shadowOf(exam).getNextStartedActivity();
        return Robolectric.buildActivity(ExamDetailActivity.class, detail).setup().get();
    }

    private static List<Long> oralIds(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((DBOral) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
