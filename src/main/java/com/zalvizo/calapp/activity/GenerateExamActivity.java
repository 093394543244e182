/*
 * Lists the exams for one subject and opens a simulation test for the chapter of the exam whose
 * component is clicked. The subject comes from the "subjectType" extra, default 1001; initData
 * loads the list from the local database before initView hands that same list to the adapter.
 * Clicks reach onComponentClick through the adapter's listener, which looks up the clicked
 * position in the same list.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.adapter.ExamListAdapter;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.listener.OnComponentClickListener;
import com.zalvizo.calapp.model.DBExamList;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成试卷
 */
public class GenerateExamActivity extends BaseActivity implements OnTitleBarClickListener, OnComponentClickListener {

    private TopbarView topbarView;

    private ListView examListView;

    /**
     * Starts empty; initData replaces it only for subject 1001, so any other subject shows an
     * empty list.
     */
    private List<DBExamList> examLists = new ArrayList<DBExamList>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate_exam_layout);

        Integer subject = getIntent().getIntExtra("subjectType", 1001);

        // Must run before initView, because the adapter is built from whatever list examLists
        // holds at that moment.
        initData(subject);

        initView();
    }

    private void initView() {
        topbarView = (TopbarView)findViewById(R.id.top_bar);

        topbarView.setClickListener(this);

        examListView = (ListView)findViewById(R.id.exam_list);
        // Row taps do nothing here; exam selection arrives through onComponentClick instead.
        examListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        ExamListAdapter adapter = new ExamListAdapter(examLists, this);
        adapter.setOnComponentClickListener(this);
        examListView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    private void initData(Integer subject) {
        switch (subject) {
            case 1001:
                // The stored "model_type" preference, default 100101, narrows the exams loaded for
                // this subject.
                int model = CalApplication.getDataKeeper().getInt("model_type",100101);
                examLists = DBHelper.getInstance(getApplicationContext()).getListBySubject(subject, model);

                break;
            default:
                break;
        }
    }

    @Override
    public void onComponentClick(int position, String tag) {
        // The position indexes the same list the adapter was given, so the two stay in step only
        // while examLists is not reassigned after initView.
        DBExamList examList = examLists.get(position);
        Intent intent = new Intent(this, SimulationTestActivity.class);
        intent.putExtra("chapter_type", examList.getChapter());
        startActivity(intent);
    }
}
