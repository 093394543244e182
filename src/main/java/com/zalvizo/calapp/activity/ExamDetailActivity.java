/*
 * Shows the latest exam result for the chapter type passed in the intent, read from the local
 * database through DBHelper. A detail button opens ExerciseActivity to review that exam. The
 * record is loaded once in onCreate, after the views are bound, and kept in a field that the
 * button handler reads. When no record exists, the labels keep their layout text and the button
 * does nothing.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBExamRecord;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

/**
 * 考试成绩详情页
 */
public class ExamDetailActivity extends BaseActivity implements OnTitleBarClickListener,View.OnClickListener{

    private TopbarView topbarView;

    private TextView tvExamResult,tvRightNum,tvWrongNum,tvScore;
    private Button btnExamDetail;
    private Integer chapterType;
    /**
     * Stays null when the chapter has no stored exam record; onClick checks for this.
     */
    private DBExamRecord examRecord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_detail_layout);
        // Without the extra, the chapter type defaults to 1001001, which reaches the query as the
        // string "1001001".
        chapterType = getIntent().getIntExtra("chapter_type",1001001);
        // initView must run first, because initData writes into the text views it binds.
        initView();
        initData();
    }

    private void initView(){
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        tvExamResult = (TextView) findViewById(R.id.tv_exam_result);
        tvRightNum = (TextView) findViewById(R.id.tv_exam_right);
        tvWrongNum = (TextView) findViewById(R.id.tv_exam_wrong);
        tvScore = (TextView) findViewById(R.id.tv_exam_score);
        btnExamDetail = (Button) findViewById(R.id.btn_exam_detail);
        btnExamDetail.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        Intent intent = new Intent();
        // The caller gets an OK result when the user leaves through the title bar.
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onRightClick() {

    }

    private void initData(){
        examRecord = DBHelper.getInstance(getApplicationContext()).getLastExamRecord(chapterType.toString());
        if (examRecord != null) {
            tvScore.setText(examRecord.getScore().toString());
            // Counts get the 个 suffix, so 8 right answers display as "8个".
            tvRightNum.setText(examRecord.getRightNum() + "个");
            tvWrongNum.setText(examRecord.getWrongNum() + "个");
            // The pass flag alone picks between the two labels; the score is not compared here.
            if (examRecord.getIsPass()) {
                tvExamResult.setText("通过");
            } else {
                tvExamResult.setText("不通过");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_exam_detail:
                // 没有考试记录时无详情可看
                if (examRecord == null) {
                    break;
                }
                Intent detail = new Intent(ExamDetailActivity.this, ExerciseActivity.class);
                // The record id is narrowed to an int with intValue and sent under the
                // is_exam_detail key.
                detail.putExtra("is_exam_detail",examRecord.getId().intValue());
                detail.putExtra("exercise_type_name","考试详情");
                startActivity(detail);
                break;
        }
    }
}
