/*
 * Runs a timed mock exam: it looks up the exam settings for the stored subject and model and the
 * chapter type from the intent, draws a shuffled set of questions from the database and shows one
 * per page in a ViewPager. Answer events come in through a subscriber handed to the page adapter.
 * They update both the question objects and a list of TestStatus entries that shares their
 * indexes. Handing in, by button or when the countdown ends, scores the questions, stores an exam
 * record and opens the result screen, whose return closes this one. onCreate must load the exam
 * settings before building the views, and build the views before loading the questions.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.TestStatus;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.fragment.SimulationTestFragmentAdapter;
import com.zalvizo.calapp.model.DBExamList;
import com.zalvizo.calapp.model.DBExamRecord;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.observer.ExerciseObserverData;
import com.zalvizo.calapp.view.Anticlockwise;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

/**
 * Acts as its own listener for the title bar, page changes, clicks on the two bottom labels and
 * the end of the countdown.
 */
public class SimulationTestActivity extends BaseActivity implements OnTitleBarClickListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, Anticlockwise.OnTimeCompleteListener {
    private static final String TAG = SimulationTestActivity.class.getName();
    private TopbarView topbarView;
    private ViewPager testViewPager;
    private TextView exerciseContentTv;
    private TextView jiaojuanTv;
    private Anticlockwise chronometer;
    private SimulationTestFragmentAdapter testFragmentAdapter;
    /**
     * Read from the "chapter_type" extra, 0 when absent; it selects the exam settings, is stored
     * as the record's chapter and is passed on to the result screen.
     */
    private Integer testType;
    /**
     * Null when no settings match; then no countdown is started and initData shows an error dialog
     * that closes the screen.
     */
    private DBExamList examList;
    /**
     * Questions of this sitting, filled once in initData; an index here equals the pager position
     * and the position carried by answer events.
     */
    List<DBQuestionBank> questionBankList = new ArrayList<>();
    /**
     * One TestStatus per question in the same order, so an event position indexes both lists; this
     * list is what the question-number screen receives.
     */
    List<TestStatus> testStatuses = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The questions are drawn again below; pages restored by the system would have none.
        super.onCreate(null);
        setContentView(R.layout.simulation_test_layout);
        testType = getIntent().getIntExtra("chapter_type", 0);
        // Settings first, because initView reads examList to start the timer; views next, because
        // initData writes to the adapter and the count label.
        getExamList();
        initView();
        initData();
        // Turns the count label into "current/total", e.g. "1/100"; when nothing was loaded it
        // keeps the plain count "0".
        if (questionBankList.size() > 0) {
            exerciseContentTv.setText("1/" + questionBankList.size());
        }
    }

    private void initView() {
        jiaojuanTv = (TextView) findViewById(R.id.tv_jiaojuan);
        Drawable image1 = getResources().getDrawable(R.drawable.jiaojuan);
        // setCompoundDrawables draws a drawable using its own bounds, so each icon gets an
        // explicit 44x44 box first.
        image1.setBounds(0, 0, 44, 44);
        jiaojuanTv.setCompoundDrawables(image1, null, null, null);
        exerciseContentTv = (TextView) findViewById(R.id.tv_exercise_content);
        Drawable image = getResources().getDrawable(R.drawable.bottom_exercise);
        image.setBounds(0, 0, 44, 44);
        exerciseContentTv.setCompoundDrawables(image, null, null, null);
        testViewPager = (ViewPager) findViewById(R.id.vp_simulation_test);
        // The pager keeps no saved state, in line with onCreate passing null, so a recreated
        // screen starts from a fresh draw.
        testViewPager.setSaveEnabled(false);
        // The adapter gets the very list object that initData fills later, plus the subscriber
        // that receives answer events.
        testFragmentAdapter = new SimulationTestFragmentAdapter(getSupportFragmentManager(),
                questionBankList, subscriber);
        testViewPager.setAdapter(testFragmentAdapter);
        testViewPager.addOnPageChangeListener(this);
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        exerciseContentTv.setText(String.valueOf(questionBankList.size()));
        jiaojuanTv.setOnClickListener(this);
        exerciseContentTv.setOnClickListener(this);
        if (examList != null) {
            chronometer = (Anticlockwise) findViewById(R.id.clock_timer);
            chronometer.setTimeFormat("mm:ss");
            // The countdown starts at the exam time times 60 plus 60, e.g. an exam time of 45
            // gives 2760.
            chronometer.initTime(examList.getExamTime() * 60 + 60);
            chronometer.reStart();
            chronometer.setOnTimeCompleteListener(this);
        }
    }

    private void initData() {
        if (examList == null) {
            // No settings for this subject, model and chapter: the only way out is the confirm
            // button, which closes the screen.
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("提示")
                    .setContentText("没有该考试类型!")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            SimulationTestActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            // The progress dialog is shown and cancelled within this one call, so the database
            // read below runs on the main thread while it is up.
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("初始化考题数据...");
            pDialog.setCancelable(false);
            pDialog.show();
            List<DBQuestionBank> questionBanks = DBHelper.getInstance(CalApplication.getContext()).
                    loadExam(examList.getChapter().toString(), examList.getModel().toString());
            if (questionBanks != null) {
                // Shuffling before the cut below makes the kept questions a random subset rather
                // than the first rows stored.
                Collections.shuffle(questionBanks);
            }

            if (questionBanks != null && questionBanks.size() != 0) {
                //初始化测试题目数据
                for (DBQuestionBank bank : questionBanks) {
                    // Every question starts with an empty answer, so it begins unanswered and the
                    // contains, replace and toCharArray calls in uploadData start from a non-null
                    // string.
                    bank.setSelectAnswer("");
                }
                // With 200 questions loaded and an exam size of 100, only the first 100 shuffled
                // ones are kept; with 80 loaded, all 80 are used.
                if (questionBanks.size() > examList.getExamNum()) {
                    questionBankList.addAll(questionBanks.subList(0, examList.getExamNum()));
                } else
                    questionBankList.addAll(questionBanks);
                for (DBQuestionBank bank : questionBankList) {
                    TestStatus status = new TestStatus();
                    status.setDo(false);
                    status.setRight(false);
                    testStatuses.add(status);
                }
                // The list was filled in place rather than replaced, so this call is what makes
                // the pager read the new questions.
                testFragmentAdapter.notifyDataSetChanged();
                exerciseContentTv.setText(String.valueOf(questionBankList.size()));
            } else {
                new SweetAlertDialog(SimulationTestActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("题库缺失")
                        .setContentText("请确保网络连接，重启程序同步网络题库")
                        .setConfirmText("关闭当前页面")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                SimulationTestActivity.this.finish();
                            }
                        })
                        .show();
            }
            // Reached on both branches, so the progress dialog never stays open.
            pDialog.cancel();
        }
    }

    /**
     * Each event names a question position and a choice tag; the question and its status are
     * updated, then every page is refreshed.
     */
    Subscriber<ExerciseObserverData> subscriber = new Subscriber<ExerciseObserverData>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(ExerciseObserverData exerciseObserverData) {
            Log.d(TAG, exerciseObserverData.toString());
            uploadData(exerciseObserverData);
            testFragmentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Tags 1 to 4 stand for choices A to D and tag 5 confirms a multiple-choice answer; a single
     * choice replaces the answer, while a multiple choice toggles its letter.
     */
    private void uploadData(ExerciseObserverData exerciseObserverData) {
        DBQuestionBank questionBank = questionBankList.get(exerciseObserverData.getPosition());
        TestStatus testStatus = testStatuses.get(exerciseObserverData.getPosition());
        //如果是单选题，客观评价
        if (questionBank.getSelectType().equals("1")) {
            questionBank.setIsDo(true);
            testStatus.setDo(true);
        }
        // Cleared on every event, so only the latest single pick or the latest confirm decides how
        // confirmTest counts this question.
        questionBank.setIsRight(false);
        questionBank.setIsDo(true);
        switch (exerciseObserverData.getTag()) {
            case 1:
                if (questionBank.getSelectType().equals("1")) {     //单选A
                    questionBank.setSelectAnswer("A");
                    if (questionBank.getRightAnswer().equals("A")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                    }
                } else {      //多选A
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {   //如果是第一个选中的选项，直接赋值
                        questionBank.setSelectAnswer("A");
                    } else {
                        //如果当前选项未被选中则加上"A",否则去掉
                        if (!questionBank.getSelectAnswer().contains("A")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "A");
                        } else {
                            // replace drops the letter wherever it sits, e.g. "ACB" with tag 2
                            // becomes "AC", and tag 2 again gives "ACB" back.
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("A", ""));
                        }
                    }
                }
                break;
            case 2:
                if (questionBank.getSelectType().equals("1")) {     //单选B
                    questionBank.setSelectAnswer("B");
                    if (questionBank.getRightAnswer().equals("B")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                    }
                } else {      //多选B
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {   //如果是第一个选中的选项，直接赋值
                        questionBank.setSelectAnswer("B");
                    } else {
                        //如果当前选项未被选中则加上"B",否则去掉
                        if (!questionBank.getSelectAnswer().contains("B")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "B");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("B", ""));
                        }
                    }
                }
                break;
            case 3:
                if (questionBank.getSelectType().equals("1")) {     //单选C
                    questionBank.setSelectAnswer("C");
                    if (questionBank.getRightAnswer().equals("C")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                    }
                } else {      //多选C
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {   //如果是第一个选中的选项，直接赋值
                        questionBank.setSelectAnswer("C");
                    } else {
                        //如果当前选项未被选中则加上"C",否则去掉
                        if (!questionBank.getSelectAnswer().contains("C")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "C");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("C", ""));
                        }
                    }
                }
                break;
            case 4:
                if (questionBank.getSelectType().equals("1")) {     //单选D
                    questionBank.setSelectAnswer("D");
                    if (questionBank.getRightAnswer().equals("D")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                    }
                } else {      //多选D
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {   //如果是第一个选中的选项，直接赋值
                        questionBank.setSelectAnswer("D");
                    } else {
                        //如果当前选项未被选中则加上"D",否则去掉
                        if (!questionBank.getSelectAnswer().contains("D")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "D");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("D", ""));
                        }
                    }
                }
                break;
            // Confirming a multiple choice marks the question and its status as done, whatever
            // letters are picked.
            case 5:
                questionBank.setIsDo(true);
                testStatus.setDo(true);
                String answer = questionBank.getSelectAnswer();
                char[] anAry = answer.toCharArray();
                // Sorting makes the result independent of click order, e.g. picks "CA" become "AC"
                // before the comparison.
                Arrays.sort(anAry);
                String answerStr = "";
                for (int i = 0; i < anAry.length; i++) {
                    answerStr += anAry[i];
                }
                questionBank.setSelectAnswer(answerStr);
                // Only an exact match counts, so "A" against a right answer of "AC" stays wrong;
                // an empty selection is compared as an empty string.
                if (questionBank.getSelectAnswer().equals(questionBank.getRightAnswer())) {
                    questionBank.setIsRight(true);
                    testStatus.setRight(true);
                }
                break;
        }
        //查看上一题会重置多选的选项值
        if (exerciseObserverData.getType() == 0) {
            questionBank.setSelectAnswer("");
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so position 2 of 100 shows "3/100".
        exerciseContentTv.setText((position + 1) + "/" + questionBankList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The count label opens the question-number screen; the hand-in label asks for
        // confirmation first.
        switch (v.getId()) {
            case R.id.tv_exercise_content:
                showPopActivity();
                break;
            case R.id.tv_jiaojuan:
                // Only the confirm button hands in; the cancel button just closes the dialog and
                // the exam goes on.
                new SweetAlertDialog(SimulationTestActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定要交卷吗?")
                        .setContentText("交卷后将退出考试")
                        .setCancelText("再看看")
                        .setConfirmText("确认交卷")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                handIn();
                            }
                        })
                        .show();
                break;
        }
    }

    private void showPopActivity() {
        Intent i = new Intent(SimulationTestActivity.this, ExerciseNumActivity.class);
        // testStatuses is an ArrayList, so the Serializable cast holds; request code 102 is
        // matched in onActivityResult to jump to a chosen page.
        i.putExtra("list", (Serializable) testStatuses);
        i.putExtra("right_num", 0);
        i.putExtra("wrong_num", 0);
        i.putExtra("exercise_type", 2);
        startActivityForResult(i, 102);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing or -1 position means no question was picked, so the current page stays.
        if (requestCode == 102 && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                testViewPager.setCurrentItem(position);
            }
        }
        // Any return from the result screen closes this one, whatever the result code or data.
        if (requestCode == 1024) {
            finish();
        }
    }

    @Override
    public void onTimeComplete() {
        // When time runs out the paper is handed in at once, with no confirmation dialog.
        handIn();
    }

    private void handIn() {
        // The record is written before the result screen starts.
        confirmTest();
        DBHelper.getInstance(getApplicationContext()).listExamRecord();
        Intent intent = new Intent(SimulationTestActivity.this, ExamDetailActivity.class);
        intent.putExtra("chapter_type", testType);
        // Request code 1024 makes the return from the result screen close this activity.
        startActivityForResult(intent, 1024);
    }

    private void getExamList() {
        // Defaults apply when the data keeper holds no stored subject or model type; confirmTest
        // reads the same keys with the same defaults.
        Integer subjectType = CalApplication.getDataKeeper().getInt("subject_type", 1001);
        Integer modelType = CalApplication.getDataKeeper().getInt("model_type", 100101);
        examList = DBHelper.getInstance(getApplicationContext()).getExamList(subjectType, modelType, testType);
    }

    private void confirmTest() {
        Integer subjectType = CalApplication.getDataKeeper().getInt("subject_type", 1001);
        Integer modelType = CalApplication.getDataKeeper().getInt("model_type", 100101);
        DBExamRecord examRecord = new DBExamRecord();
        examRecord.setSubject(subjectType.toString());
        examRecord.setModel(modelType.toString());
        examRecord.setChapter(testType.toString());
        examRecord.setExamTime(System.currentTimeMillis());
        //计算对错题数
        int rightNum = 0;
        int wrongNum = 0;
        // Each question lands in exactly one count, so their sum equals the number of questions
        // drawn.
        for (DBQuestionBank questionBank : questionBankList) {
            if (questionBank.getIsRight())
                ++rightNum;
            else
                ++wrongNum;
        }
        examRecord.setRightNum(rightNum);
        examRecord.setWrongNum(wrongNum);
        int total = rightNum + wrongNum;
        // Integer division rounds down, e.g. 7 right of 9 gives 700 / 9 = 77; with no questions
        // the score is 0 instead of a division by zero.
        int score = total == 0 ? 0 : 100 * rightNum / total;
        examRecord.setScore(score);
        // A score equal to the pass mark passes.
        examRecord.setIsPass(score >= examList.getPassScore());
        // The record is stored together with the questions, each holding its final answer and
        // right flag.
        DBHelper.getInstance(getApplicationContext()).insertExamRecord(examRecord, questionBankList);
    }
}
