/*
 * Runs one question-practice session. It loads questions from the local database, either through
 * subject, model, chapter, favourite and wrong-answer filters or as the results of one exam, and
 * shows each question on a page of a ViewPager. Answer events come back from the page fragments
 * through the subscriber field into uploadData. uploadData updates the question object and its
 * TestStatus at the same index, counts right and wrong answers and saves wrongly answered
 * questions. Turning pages refreshes the bottom bar and, in sequential mode, stores the page so
 * the next visit resumes there. The bottom bar also toggles favourites, opens the answer card
 * screen and posts comments to the server.
 */
package com.zalvizo.calapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.TestStatus;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.fragment.ExerciseFragmentAdapter;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.observer.ExerciseObserverData;
import com.zalvizo.calapp.service.QuestionCommentService;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.util.MD5Utils;
import com.zalvizo.calapp.util.StringUtils;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExerciseActivity extends BaseActivity implements OnTitleBarClickListener ,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = ExerciseActivity.class.getName();

    /**
     * These are the filters for initData: subjectType and modelType come from the app's stored
     * settings, and exerciseType comes from the intent's chapter_type extra.
     */
    private int subjectType;
    private int modelType;
    private int exerciseType;

    private TopbarView topbarView;

    /**
     * These counters are static, so they are shared by every instance of this screen. onCreate
     * sets RIGHT_NUM and WRONG_NUM back to 0, so they count the answers of the current visit.
     */
    private static int RIGHT_NUM = 0;
    private static int WRONG_NUM = 0;
    /**
     * Holds the number of questions loaded. initData and initExamData set it only when at least
     * one question is found, and onCreate does not reset it.
     */
    private static int ALL_NUM = 0;

    /**
     * Static and not reset in onCreate, so the mode chosen on one visit carries into the next one;
     * getExerciseModel exposes it.
     */
    private static int exerciseModel = 1;// 1练习模式 2考试模式

    private RelativeLayout exerciseInfoLayout;// 底部信息布局

    private ImageView shoucangIv;// 收藏按钮
    private TextView allNumTv;// 总题量

    private ViewPager viewPager;

    private ExerciseFragmentAdapter exerciseFragmentAdapter;

    // fragment 数据
    List<DBQuestionBank> questionBankList = new ArrayList<>();

    /**
     * Holds one entry per question, in the same order as questionBankList, so one index reaches
     * both lists; the list is also sent to the answer card screen.
     */
    List<TestStatus> testStatuses = new ArrayList<>();

    /**
     * Only two values change behaviour here: 2 shuffles the loaded questions, and 1 restores and
     * saves the current page.
     */
    private Integer doType = 1;// 练习类型 1顺序联系 2 乱序联系 3 模拟考试

    private String typeName;// 标题

    private ImageView commentIv;// 评论按钮
    private LinearLayout commentLayout;// 评论的布局
    private EditText commentEt;// 评论内容
    private Button commentBtn;// 评论按钮

    private TextView tvExerciseContent;// 底部的答题卡按钮

    private Integer isCollection;// 是否是收藏的题 0否 1是

    private Integer isDoWrong;// 是否是做错的题目 0否 1是

    /**
     * A non-zero value selects initExamData and is passed to listExamData as its argument; it also
     * blocks restoring the saved page.
     */
    private Integer isExamDetail;// 是否是考试详情跳转来的

    /**
     * 监听Fragement回调
     */
    Subscriber<ExerciseObserverData> subscriber = new Subscriber<ExerciseObserverData>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        // This subscriber is handed to ExerciseFragmentAdapter in initView, so each answer event
        // from a page arrives here. uploadData changes the question objects in place, and
        // notifyDataSetChanged then asks the adapter to refresh its pages.
        @Override
        public void onNext(ExerciseObserverData exerciseObserverData) {
            // 保存到本地数据库，收集到错题集中
            Log.d(TAG, exerciseObserverData.toString());
            uploadData(exerciseObserverData);
            exerciseFragmentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Loading runs before initView because the adapter is built over questionBankList and the
     * saved page is checked against its size. initBottomInfo comes last because it reads the
     * pager's current item.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The questions are loaded again below; pages restored by the system would have none.
        super.onCreate(null);
        setContentView(R.layout.exercise_layout);
        RIGHT_NUM = 0;
        WRONG_NUM = 0;

        typeName = getIntent().getStringExtra("exercise_type_name");
        subjectType = CalApplication.getDataKeeper().getInt("subject_type", 1001);
        modelType = CalApplication.getDataKeeper().getInt("model_type", 100101);
        exerciseType = getIntent().getIntExtra("chapter_type", 0);
        doType = getIntent().getIntExtra("do_type", 1);
        isCollection = getIntent().getIntExtra("is_collection", 0);
        isDoWrong = getIntent().getIntExtra("is_do_wrong", 0);
        isExamDetail = getIntent().getIntExtra("is_exam_detail", 0);

        // Exam results take a separate load path, with no filters, no shuffle and no empty-result
        // dialog.
        if (isExamDetail != 0) {
            initExamData();
        }else {
            initData();
        }
        initView();
        initBottomInfo();
    }

    /**
     * 初始化view
     */
    private void initView() {
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        topbarView.setTitle(typeName);

        // The right icon reflects the current mode: exam_model in mode 1 and answer_model in mode
        // 2. onRightClick swaps both the mode and the icon.
        if (exerciseModel == 1) {
            topbarView.getRightView().setImageResource(R.drawable.exam_model);
        } else {
            topbarView.getRightView().setImageResource(R.drawable.answer_model);
        }

        viewPager = (ViewPager) findViewById(R.id.vp_exercise);
        // Together with super.onCreate(null), this stops the pager's own page index from being
        // restored. The page is chosen below from the stored position instead.
        viewPager.setSaveEnabled(false);
        // The adapter receives the same list object and the subscriber through which the answers
        // come back.
        exerciseFragmentAdapter = new ExerciseFragmentAdapter(getSupportFragmentManager(), questionBankList, subscriber);
        viewPager.setAdapter(exerciseFragmentAdapter);
        viewPager.addOnPageChangeListener(this);

        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);

        commentIv = (ImageView) findViewById(R.id.iv_pinglun);
        commentIv.setOnClickListener(this);

        // 信息布局
        exerciseInfoLayout = (RelativeLayout) findViewById(R.id.rl_exercise_info);

        commentEt = (EditText) findViewById(R.id.et_pinglun);
        // textWatcher is a field initialised when the activity object is built, so it is already
        // set here even though it is declared further down.
        commentEt.addTextChangedListener(textWatcher);

        commentBtn = (Button) findViewById(R.id.btn_pinglun);
        commentBtn.setOnClickListener(this);

        shoucangIv = (ImageView) findViewById(R.id.iv_shoucang);
        shoucangIv.setOnClickListener(this);

        allNumTv = (TextView) findViewById(R.id.tv_exercise_content);

        tvExerciseContent = (TextView) findViewById(R.id.tv_exercise_content);
        Drawable exnumDrawble = ContextCompat.getDrawable(this, R.drawable.bottom_exercise);
        // setCompoundDrawables draws a drawable at its existing bounds, so the bounds must be set
        // first; here they are 50 by 50 pixels.
        exnumDrawble.setBounds(0, 0, 50, 50);
        tvExerciseContent.setCompoundDrawables(exnumDrawble, null, null, null);
        tvExerciseContent.setOnClickListener(this);

        // 定位上一次做的位置
        int position = CalApplication.getDataKeeper().getInt(exerciseType + "", 0);
        // position大于ListSize做容错处理
        if (isExamDetail == 0) {// 考试不能重定位
            // Only sequential practice resumes, because in a shuffled order the stored index would
            // point at a different question.
            if (doType == 1 && position <= questionBankList.size()) {
                viewPager.setCurrentItem(position);
            }
        }

    }

    /**
     * 根据章节类型加载练习数据
     */
    private void initData() {
        List<DBQuestionBank> questionBanks = DBHelper.getInstance(CalApplication.getContext())
                .listQuestionByType(String.valueOf(subjectType), String.valueOf(modelType), String.valueOf
                        (exerciseType), isCollection, isDoWrong);
        // With no questions, a dialog that cannot be cancelled is shown, and its only button
        // closes the screen. The favourite check comes before the wrong-answer check, so with both
        // flags set the favourite message is shown. The lists stay empty, and initBottomInfo and
        // the favourite and comment handlers check for that.
        if (questionBanks == null || questionBanks.size() == 0) {
            if (isCollection == 1) {
                final SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("收藏提示")
                        .setContentText("暂时没有收藏的题目")
                        .setConfirmText("关闭当前页面")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                ExerciseActivity.this.finish();
                            }
                        });
                sDialog.setCancelable(false);

                sDialog.show();
            } else if (isDoWrong == 1) {
                final SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("错题提示")
                        .setContentText("暂时没有错题收录")
                        .setConfirmText("关闭当前页面")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                ExerciseActivity.this.finish();
                            }
                        });
                sDialog.setCancelable(false);

                sDialog.show();
            } else {
                final SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("题库缺失")
                        .setContentText("请确保网络连接，重启程序同步网络题库")
                        .setConfirmText("关闭当前页面")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                ExerciseActivity.this.finish();
                            }
                        });
                sDialog.setCancelable(false);
                sDialog.show();
            }
        } else {
            ALL_NUM = questionBanks.size();
            // The shuffle happens before the copy into questionBankList and before the statuses
            // are built. Both lists therefore share the shuffled order, and index i names the same
            // question in each.
            if (doType == 2) {
                // 乱序练习
                Collections.shuffle(questionBanks);
            }
            questionBankList.addAll(questionBanks);
            // Each status starts from the saved done and right flags, so earlier results show on
            // the answer card.
            for (DBQuestionBank questionBank : questionBankList) {
                TestStatus testStatus = new TestStatus();
                testStatus.setDo(questionBank.getIsDo());
                testStatus.setRight(questionBank.getIsRight());
                testStatuses.add(testStatus);
            }
        }
    }

    /**
     * 加载考试后的结果
     */
    private void initExamData() {
        // When nothing is found, ALL_NUM keeps its value from an earlier load, and the screen
        // stays empty without a message.
        List<DBQuestionBank> questionBanks = DBHelper.getInstance(getApplicationContext()).listExamData(isExamDetail);
        questionBankList.addAll(questionBanks);
        if (questionBankList.size() > 0) {
            ALL_NUM = questionBankList.size();
            for (DBQuestionBank questionBank : questionBankList) {
                TestStatus testStatus = new TestStatus();
                testStatus.setDo(questionBank.getIsDo());
                testStatus.setRight(questionBank.getIsRight());
                testStatuses.add(testStatus);
            }
        }
    }

    /**
     * 底部信息加载
     */
    private void initBottomInfo() {
        // Called after initView and on every page change. It is skipped on an empty list, where
        // get on the current item would throw IndexOutOfBoundsException.
        if (questionBankList.size() != 0) {
            DBQuestionBank questionBank = questionBankList.get(viewPager.getCurrentItem());
            if (questionBank != null) {// 显示收藏信息
                // A null collection flag is shown as not collected.
                if (questionBank.getIsCollection() != null && questionBank.getIsCollection() == 1) {
                    shoucangIv.setImageResource(R.drawable.shoucang);
                } else {
                    shoucangIv.setImageResource(R.drawable.shoucang_default);
                }
            }
            allNumTv.setText(ALL_NUM + "");// 设置总题量

            // 设置下方导航栏
            tvExerciseContent.setText((viewPager.getCurrentItem() + 1) + "/" + questionBankList.size());
        }
    }

    /**
     * 保存到数据库，设置已做，正确，错题状态，且只有做过且做错才会收集到错题集中
     * tag 1-4 对应选项A-D，5 为提交多选答案
     *
     * @param exerciseObserverData
     */
    private void uploadData(ExerciseObserverData exerciseObserverData) {
        // 1. 找到当前做的题
        DBQuestionBank questionBank = questionBankList.get(exerciseObserverData.getPosition());

        // Both lookups use the position reported by the page, so they rely on the two lists
        // keeping the same order.
        TestStatus testStatus = testStatuses.get(exerciseObserverData.getPosition());

        // The flag is cleared first, so only a matching answer in this call leaves it true. A
        // wrong answer or a multi-choice toggle stores false.
        questionBank.setIsRight(false);
        // 单选题选中即算已做
        if (questionBank.getSelectType().equals("1")) {
            questionBank.setIsDo(true);
            testStatus.setDo(true);
        }

        // For single choice, tags 1 to 4 select and score at once, adding one to RIGHT_NUM or
        // WRONG_NUM on every call. For other question types they toggle a letter in the stored
        // selection: starting from nothing, taps on C, A and C again give C, then CA, then A.
        switch (exerciseObserverData.getTag()) {
            case 1:
                if (questionBank.getSelectType().equals("1")) {
                    questionBank.setSelectAnswer("A");
                    if (questionBank.getRightAnswer().equals("A")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                        RIGHT_NUM++;
                    } else {
                        WRONG_NUM++;
                    }
                } else {
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {
                        questionBank.setSelectAnswer("A");
                    } else {
                        if (!questionBank.getSelectAnswer().contains("A")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "A");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("A", ""));
                        }
                    }
                }
                break;
            case 2:
                if (questionBank.getSelectType().equals("1")) {
                    questionBank.setSelectAnswer("B");
                    if (questionBank.getRightAnswer().equals("B")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                        RIGHT_NUM++;
                    } else {
                        WRONG_NUM++;
                    }
                } else {
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {
                        questionBank.setSelectAnswer("B");
                    } else {
                        if (!questionBank.getSelectAnswer().contains("B")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "B");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("B", ""));
                        }
                    }
                }

                break;
            case 3:
                if (questionBank.getSelectType().equals("1")) {
                    questionBank.setSelectAnswer("C");
                    if (questionBank.getRightAnswer().equals("C")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                        RIGHT_NUM++;
                    } else {
                        WRONG_NUM++;
                    }
                } else {
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {
                        questionBank.setSelectAnswer("C");
                    } else {
                        if (!questionBank.getSelectAnswer().contains("C")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "C");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("C", ""));
                        }
                    }
                }
                break;
            case 4:
                if (questionBank.getSelectType().equals("1")) {
                    questionBank.setSelectAnswer("D");
                    if (questionBank.getRightAnswer().equals("D")) {
                        questionBank.setIsRight(true);
                        testStatus.setRight(true);
                        RIGHT_NUM++;
                    } else {
                        WRONG_NUM++;
                    }
                } else {
                    if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {
                        questionBank.setSelectAnswer("D");
                    } else {
                        if (!questionBank.getSelectAnswer().contains("D")) {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer() + "D");
                        } else {
                            questionBank.setSelectAnswer(questionBank.getSelectAnswer().replace("D", ""));
                        }
                    }
                }
                break;
            // Submitting a multi-choice answer sorts the letters before comparing. A selection
            // built as CA becomes AC and matches a right answer stored as AC. An empty selection
            // becomes an empty string and counts as wrong unless the right answer is also empty.
            case 5:
                questionBank.setIsDo(true);
                testStatus.setDo(true);

                // 未选择任何选项时按空答案处理
                String answer = questionBank.getSelectAnswer() == null ? "" : questionBank.getSelectAnswer();
                char[] anAry = answer.toCharArray();
                Arrays.sort(anAry);
                String answerStr = "";
                for (int i = 0; i < anAry.length; i++) {
                    answerStr += anAry[i];
                }
                questionBank.setSelectAnswer(answerStr);
                if (questionBank.getSelectAnswer().equals(questionBank.getRightAnswer())) {
                    questionBank.setIsRight(true);
                    testStatus.setRight(true);
                    RIGHT_NUM++;
                } else {
                    WRONG_NUM++;
                }

                break;
        }
        // Only the answer text is cleared, after scoring; the done and right flags set above stay
        // as they are.
        if (exerciseObserverData.getType() == 0) {
            // 清除选择的答案
            questionBank.setSelectAnswer("");
        }

        // Only questions marked as done are collected, so a multi-choice toggle on a question not
        // yet marked done is not saved as wrong.
        if (questionBank.getIsDo() && !questionBank.getIsRight()) {// 做过还做错了才收集
            // The page's copy is marked too, so a later favourite toggle keeps it in the wrong list.
            questionBank.setIsDoWrong(1);
            DBHelper.getInstance(getApplicationContext()).collectionQuestionBank(questionBank);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // 题目自动判卷，点切换回复显示正确答案，否则只记录用户选择的选项
        if (exerciseModel == 1) {
            topbarView.getRightView().setImageResource(R.drawable.answer_model);
            exerciseModel = 2;
        } else {
            topbarView.getRightView().setImageResource(R.drawable.exam_model);
            exerciseModel = 1;
        }

        // After the static mode changes, this asks the adapter to refresh its pages;
        // getExerciseModel returns the new value.
        exerciseFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TAG, "onPageScrolled ** position is ==" + position + ", positionOffset is =" + positionOffset + " ,  " +
                "positionOffsetPixels is =" + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected ** position is " + position);
        // Only sequential practice saves the page, matching the restore in initView. The value is
        // stored under the chapter type key and overwrites the previous value.
        if (doType == 1) {
            CalApplication.getDataKeeper().putInt(exerciseType + "", position);
        }
        initBottomInfo();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 获取当前练习的模式,提供给Adapter使用
     *
     * @return
     */
    public static int getExerciseModel() {
        // Static, so it can be read without a reference to the activity. It returns the mode last
        // set, even one set on an earlier visit.
        return exerciseModel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exercise_content:
                // 显示答题卡界面
                showPopActivity();
                break;
            case R.id.iv_shoucang:
                // 收藏题目
                DBQuestionBank questionBank = questionBankList.size() == 0 ? null : questionBankList.get(viewPager.getCurrentItem());
                if (questionBank != null) {// 显示收藏信息
                    if (questionBank.getIsCollection() != null && questionBank.getIsCollection() == 1) {
                        shoucangIv.setImageResource(R.drawable.shoucang_default);
                        questionBank.setIsCollection(0);
                    } else {
                        shoucangIv.setImageResource(R.drawable.shoucang);
                        questionBank.setIsCollection(1);
                    }
                    // The icon is switched first, and then the changed flag is written back
                    // through insertQuestionBank.
                    DBHelper.getInstance(getApplicationContext()).insertQuestionBank(questionBank);
                }

                break;
            case R.id.iv_pinglun:
                // 评论区切换
                commentLayout.setVisibility(View.VISIBLE);
                exerciseInfoLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_pinglun:
                // The keyboard is hidden in both outcomes, before the text is read.
                closeKeyboard();
                String commentContent = commentEt.getText().toString();
                // An empty comment, or a screen with no question to comment on, makes this button
                // act as "back", which simply closes the comment panel. This matches the label set
                // in textWatcher for an empty comment.
                if (StringUtils.isEmpty(commentContent) || questionBankList.size() == 0) {
                    commentLayout.setVisibility(View.GONE);
                    exerciseInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    // 发评论
                    publishComment(commentContent);
                }
                break;
        }
    }

    /**
     * 打开答题卡界面
     */
    private void showPopActivity() {
        Intent intent = new Intent(this, ExerciseNumActivity.class);
        // Passed as the list itself. The counters sent with it are the totals of this visit.
        intent.putExtra("list", (Serializable) testStatuses);
        intent.putExtra("right_num", RIGHT_NUM);
        intent.putExtra("wrong_num", WRONG_NUM);
        intent.putExtra("exercise_type", 1);

        // Request code 102 is matched in onActivityResult to jump to the question picked on the
        // answer card.
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (data != null) {
                // The default of -1 also covers a result that has no position extra.
                int position = data.getIntExtra("position", -1);// 题目索引
                if (position != -1) {// 未选择题目时返回-1
                    viewPager.setCurrentItem(position);
                }
            }
        }

    }

    /**
     * Only changes the key used by later page saves; the questions already loaded are not
     * reloaded.
     */
    public void setExerciseType(int exerciseType) {
        this.exerciseType = exerciseType;
    }

    /**
     * Switches the comment button label between back and publish as the text empties or fills. The
     * labels match the two branches of the btn_pinglun handler.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (StringUtils.isEmpty(str)) {
                commentBtn.setText("返 回");
            } else {
                commentBtn.setText("发 表");
            }
        }
    };

    /**
     * 发表评论
     *
     * @param comment 评论内容
     */
    private void publishComment(String comment) {
        // Uses the app's shared Retrofit instance. The request carries the stored login fields and
        // a sign made as the MD5 of phone followed by key.
        QuestionCommentService commentService = CalApplication.sRetrofit.create(QuestionCommentService.class);
        Map<String, Object> map = new HashMap<>();
        String phone = CalApplication.getDataKeeper().get("username", "");
        String key = CalApplication.getDataKeeper().get("user_key", "");
        Object customerId = CalApplication.getDataKeeper().get("customer_id");
        map.put("phone", phone);
        map.put("key", key);
        map.put("sign", MD5Utils.getMD5String(phone + key));

        map.put("content", comment);
        // The question id is read when the request is built, so the comment attaches to the
        // question on screen when the button was pressed. onClick has already checked that the
        // list is not empty.
        map.put("questionId", questionBankList.get(viewPager.getCurrentItem()).getId());
        map.put("userId", customerId);
        // The request starts on a new thread, and the observer is switched to the main thread, so
        // the toasts and the clearing of commentEt run on the UI thread.
        commentService.sendComment(map).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Head>() {
                    @Override
                    public void call(Head head) {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Head>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure shows the same retry toast and leaves the typed comment in
                        // place.
                        new Toastor(ExerciseActivity.this).showToast("请稍后重试");
                    }

                    @Override
                    public void onNext(Head head) {
                        if (head.isSuccess()) {
                            new Toastor(ExerciseActivity.this).showToast("发布成功");
                            // Clearing the text makes textWatcher set the button back to the back
                            // label, while the comment panel stays open.
                            commentEt.setText("");
                        } else {
                            // When the server refuses the comment, its info text is shown instead.
                            new Toastor(ExerciseActivity.this).showSingletonToast(head.getInfo());
                        }
                    }
                });

    }

    /**
     * 发布评论后关闭键盘
     */
    private void closeKeyboard() {
        // peekDecorView returns null before the window's decor view exists, and then there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
