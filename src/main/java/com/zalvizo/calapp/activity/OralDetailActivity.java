/*
 * Lists the answers for the oral test items that OralActivity passes in the intent under "oral",
 * with a back action in the title bar that closes the screen.
 */
package com.zalvizo.calapp.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.adapter.OralAnswerAdapter;
import com.zalvizo.calapp.model.DBOral;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.util.ArrayList;
import java.util.List;

public class OralDetailActivity extends BaseActivity implements OnTitleBarClickListener {

    private TopbarView topbarView;
    private ListView listView;
    private List<DBOral> list = new ArrayList<>();
    private OralAnswerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oral_detail_layout);
        // Must run before initView, which hands this list to the adapter; it replaces the empty
        // list created with the field.
        list = (List<DBOral>) getIntent().getSerializableExtra("oral");
        initView();
    }

    private void initView() {
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        listView = (ListView) findViewById(R.id.oral_detail_lsv);
        adapter = new OralAnswerAdapter(list, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }
}
