/*
 * Offers the practice modes for one chapter and keeps that chapter's local question bank in step
 * with the server. onCreate reads the chapter id and title from the Intent, wires each entry to
 * onClick, then calls syncQuestionBank behind a non-cancelable progress dialog. The sync sends the
 * last stored version for the chapter, applies each returned record to the local database as an
 * insert, update or delete on an IO thread, and then on the main thread saves the newest version
 * and closes the dialog. Each practice entry starts ExerciseActivity or SimulationTestActivity
 * with the chapter id plus flags that pick the mode.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.enums.SubjectType;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.service.QuestionBankService;
import com.zalvizo.calapp.service.response.QuestionBankResponse;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LearnModelActivity extends BaseActivity implements OnTitleBarClickListener,View.OnClickListener {
    private static final String TAG = LearnModelActivity.class.getName();
    private TopbarView topbar;
    private LinearLayout orderExercise;
    private LinearLayout randomExercise;
    private LinearLayout examExercise;

    /**
     * Holds the "chapter_type" extra, default 0, and is passed on as "chapter_type" to every
     * screen this menu opens.
     */
    private int exerciseType;
    /**
     * The "exercise_type_name" extra, shown as the title and forwarded to the ordered and random
     * practice screens.
     */
    private String typeName;

    private RelativeLayout rlCollection;
    private RelativeLayout rlWrong;
    private RelativeLayout rlExamRecord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.learn_model_layout);

        exerciseType = getIntent().getIntExtra("chapter_type", 0);
        typeName = getIntent().getStringExtra("exercise_type_name");
        initView();

        topbar.setClickListener(this);
        topbar.setTitle(typeName);

        //同步题库
        syncQuestionBank();

    }

    private void initView() {
        topbar = (TopbarView) findViewById(R.id.top_bar);
        topbar.setClickListener(this);

        orderExercise = (LinearLayout)findViewById(R.id.ll_model_shunxulianxi);
        randomExercise = (LinearLayout) findViewById(R.id.ll_model_suijilianxi);
        examExercise = (LinearLayout) findViewById(R.id.ll_model_monikaoshi);
        rlCollection = (RelativeLayout) findViewById(R.id.rl_collection);
        rlWrong = (RelativeLayout) findViewById(R.id.rl_wrong);
        rlExamRecord = (RelativeLayout) findViewById(R.id.rl_exam_record);

        orderExercise.setOnClickListener(this);
        randomExercise.setOnClickListener(this);
        examExercise.setOnClickListener(this);
        rlCollection.setOnClickListener(this);
        rlWrong.setOnClickListener(this);
        rlExamRecord.setOnClickListener(this);

        // The simulation test entry is hidden when the stored "subject_type" is DISPATCHER or
        // FLYLICENSE, so those subjects offer only practice, collection and wrong-answer lists.
        if(CalApplication.getDataKeeper().getInt("subject_type", 0) == SubjectType.DISPATCHER.getValue()||
                CalApplication.getDataKeeper().getInt("subject_type",0)==SubjectType.FLYLICENSE.getValue()) {
            examExercise.setVisibility(View.GONE);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_model_shunxulianxi:
                Intent orderIntent = new Intent(this, ExerciseActivity.class);
                orderIntent.putExtra("chapter_type", exerciseType);
                orderIntent.putExtra("exercise_type_name", typeName);
                // "do_type" 1 starts ordered practice and 2 starts random practice; both use the
                // same chapter and title.
                orderIntent.putExtra("do_type", 1);
                startActivity(orderIntent);
                break;
            case R.id.ll_model_suijilianxi:
                Intent randomIntent = new Intent(this, ExerciseActivity.class);
                randomIntent.putExtra("chapter_type", exerciseType);
                randomIntent.putExtra("exercise_type_name", typeName);
                randomIntent.putExtra("do_type", 2);
                startActivity(randomIntent);
                break;
            case R.id.ll_model_monikaoshi:
                Intent testIntent = new Intent(this, SimulationTestActivity.class);
                testIntent.putExtra("chapter_type", exerciseType);
                startActivity(testIntent);
                break;
            case R.id.rl_collection:
                Intent collectionIntent = new Intent(this, ExerciseActivity.class);
                collectionIntent.putExtra("chapter_type", exerciseType);
                // Collection and wrong-answer lists reuse ExerciseActivity with a fixed title and
                // an "is_collection" or "is_do_wrong" flag of 1 instead of "do_type".
                collectionIntent.putExtra("exercise_type_name", "收藏");
                collectionIntent.putExtra("is_collection", 1);
                startActivity(collectionIntent);
                break;
            case R.id.rl_wrong:
                Intent wrongIntent = new Intent(this, ExerciseActivity.class);
                wrongIntent.putExtra("chapter_type", exerciseType);
                wrongIntent.putExtra("exercise_type_name", "错题");
                wrongIntent.putExtra("is_do_wrong", 1);
                startActivity(wrongIntent);
                break;
            case R.id.rl_exam_record:
                // The exam record entry only shows a notice dialog and opens no screen.
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("温馨提示")
                        .setContentText("下个版本开启，敬请期待！");
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps this chapter's question bank current by version. The stored version lives under
     * "VERSION" plus the chapter id and defaults to "0", so a first run for chapter 12 sends
     * version "0" and chapter "12". Database changes happen in doOnNext on an IO thread; only the
     * version update and dialog dismissal run on the main thread afterwards.
     */
    private void syncQuestionBank() {

        final SweetAlertDialog freshDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        freshDialog.setTitleText("正在加载题库，请稍后");
        // The dialog cannot be dismissed by the user, so it closes only in onNext or onError;
        // onCompleted does nothing.
        freshDialog.setCancelable(false);
        freshDialog.show();
        final String excersizeType = String.valueOf(exerciseType);
        QuestionBankService questionBankService = CalApplication.sRetrofit.create(QuestionBankService.class);
        String version = CalApplication.getDataKeeper().get("VERSION"+excersizeType, "0");

        Map<String, String> map = new HashMap<String, String>();
        map.put("version", version);
        map.put("chapter", excersizeType);
        questionBankService.checkVersion(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<QuestionBankResponse>() {
            @Override
            public void call(QuestionBankResponse o) {
                List<DBQuestionBank> questionBankList = o.getData();
                // Each record carries its own change kind, so one response can mix inserts,
                // updates and deletes, applied in list order.
                for(DBQuestionBank questionBank : questionBankList) {
                    // 1: insert, 2: update, 3: delete
                    switch (Integer.parseInt(questionBank.getModifyType())) {
                        case 1:
                            DBHelper.getInstance(getApplicationContext()).insertQuestionBank(questionBank);
                            break;
                        case 2:
                            DBHelper.getInstance(getApplicationContext()).updateQuestionBank(questionBank);
                            break;
                        case 3:
                            DBHelper.getInstance(getApplicationContext()).deleteQuestionBank(questionBank);
                            break;
                        default:
                            break;
                    }
                }
                Log.d(TAG,o.toString());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionBankResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG,e.toString());
                        freshDialog.cancel();
                    }

                    @Override
                    public void onNext(QuestionBankResponse questionBankResponse) {
                        Log.d(TAG,questionBankResponse.toString());
                        List<DBQuestionBank> questionBankList = questionBankResponse.getData();
                        // An empty or null list leaves the stored version unchanged, so the next
                        // sync asks from the same version.
                        if(questionBankList!=null&&questionBankList.size()>0) {
                            // The version of the last record in the list becomes the stored
                            // version, so list order decides it; records with versions 3 then 5
                            // store "5".
                            DBQuestionBank questionBank = questionBankList.get(questionBankList.size()-1);
                            CalApplication.getDataKeeper().put("VERSION"+excersizeType, ""+questionBank.getVersion());
                        }
                        freshDialog.cancel();

                    }
                });
    }
}
