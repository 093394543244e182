/*
 * Shows a list of oral test items from the local database for the stored subject and model, with
 * one button that opens the answers for the same items and one that reloads them. subject and
 * model are read once in onCreate from stored settings, defaulting to 1001 and 100101, and every
 * reload reuses them. The list field is shared with the adapter, so initData clears and refills it
 * in place.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.adapter.OralTestAdapter;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBOral;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OralActivity extends BaseActivity implements OnTitleBarClickListener, View.OnClickListener {

    private TopbarView topbarView;
    private Button oralAnswer;
    private Button oralRandom;
    private ListView oralListView;

    /**
     * Passed to the adapter in initView and never reassigned, so it stays the ArrayList created
     * here.
     */
    private List<DBOral> oralList = new ArrayList<>();
    private OralTestAdapter adapter;

    private Integer subject;
    private Integer model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oral_layout);
        // Read once; a change to the stored values while this screen is open is not seen by later
        // reloads.
        subject = CalApplication.getDataKeeper().getInt("subject_type", 1001);
        model = CalApplication.getDataKeeper().getInt("model_type", 100101);
        initView();
        initData();
    }

    private void initView() {
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        oralAnswer = (Button) findViewById(R.id.oral_test_answer);
        oralAnswer.setOnClickListener(this);
        oralRandom = (Button) findViewById(R.id.oral_test_random);
        oralRandom.setOnClickListener(this);
        oralListView = (ListView) findViewById(R.id.oral_lsv);
        adapter = new OralTestAdapter(oralList, this);
        oralListView.setAdapter(adapter);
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
            case R.id.oral_test_answer:
                // Sends the list now on screen, so the answers shown match the items shown; the
                // Serializable cast holds because the field is always the ArrayList it was created
                // as.
                Intent intent = new Intent(this, OralDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("oral", (Serializable) oralList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.oral_test_random:
                // Reruns the same database query for the same subject and model; whether the items
                // change depends on what getOralBySubject returns.
                initData();
                break;
        }
    }

    private void initData() {
        // Clear then addAll keeps the adapter's reference to this list, which is why
        // notifyDataSetChanged alone refreshes the view.
        oralList.clear();
        List<DBOral> orals = DBHelper.getInstance(this).getOralBySubject(subject, model);
        oralList.addAll(orals);
        adapter.notifyDataSetChanged();
    }

}
